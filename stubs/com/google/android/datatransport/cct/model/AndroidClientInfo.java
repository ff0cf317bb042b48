// Stand-in for the data-transport library's AndroidClientInfo model class, which no registry here
// serves: the abstract value that AndroidClientInfoValue implements.
package com.google.android.datatransport.cct.model;

public abstract class AndroidClientInfo {
  public abstract Integer getSdkVersion();

  public abstract String getModel();

  public abstract String getHardware();

  public abstract String getDevice();

  public abstract String getProduct();

  public abstract String getOsBuild();

  public abstract String getManufacturer();

  public abstract String getFingerprint();

  public static Builder builder() {
    // The real class builds its AutoValue implementation instead.
    return new AndroidClientInfoValue.AndroidClientInfoBuilder();
  }

  public abstract static class Builder {
    public abstract Builder setSdkVersion(Integer sdkVersion);

    public abstract Builder setModel(String model);

    public abstract Builder setHardware(String hardware);

    public abstract Builder setDevice(String device);

    public abstract Builder setProduct(String product);

    public abstract Builder setOsBuild(String osBuild);

    public abstract Builder setManufacturer(String manufacturer);

    public abstract Builder setFingerprint(String fingerprint);

    public abstract AndroidClientInfo build();
  }
}
