/*
 * Immutable value of eight Android device descriptors, any of which may be null. The nested
 * builder stores whatever each setter receives, and build() passes all eight to the private
 * constructor without checks, so unset fields stay null. equals, hashCode and toString each cover
 * all eight fields in the same order.
 */
package com.google.android.datatransport.cct.model;

final class AndroidClientInfoValue extends AndroidClientInfo {

  private final Integer sdkVersion;
  private final String model;
  private final String hardware;
  private final String device;
  private final String product;
  private final String osBuild;
  private final String manufacturer;
  private final String fingerprint;

  /**
   * Private, so instances come only from the builder's build(); fields are stored exactly as
   * given.
   */
  private AndroidClientInfoValue(
      Integer sdkVersion,
      String model,
      String hardware,
      String device,
      String product,
      String osBuild,
      String manufacturer,
      String fingerprint) {

    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
  }

  /**
   * @return the value for device
   */
  @Override
  public String getDevice() {
    // Getters return the stored references unchanged, or null when the builder never set that
    // field.
    return device;
  }

  /**
   * @return the value for fingerprint
   */
  @Override
  public String getFingerprint() {
    return fingerprint;
  }

  /**
   * @return the value for hardware
   */
  @Override
  public String getHardware() {
    return hardware;
  }

  /**
   * @return the value for manufacturer
   */
  @Override
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * @return the value for model
   */
  @Override
  public String getModel() {
    return model;
  }

  /**
   * @return the value for osBuild
   */
  @Override
  public String getOsBuild() {
    return osBuild;
  }

  /**
   * @return the value for product
   */
  @Override
  public String getProduct() {
    return product;
  }

  /**
   * @return the value for sdkVersion
   */
  @Override
  public Integer getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public boolean equals(Object o) {
    // An identity match skips all the field comparisons.
    if (o == this) {
      return true;
    }
    // Any AndroidClientInfo passes this check and is then cast to this class, with the other side
    // read through its getters. Two null fields count as equal, and the first field that differs
    // ends the chain.
    if (o instanceof AndroidClientInfo) {
      AndroidClientInfoValue that = (AndroidClientInfoValue) o;
      return ((this.sdkVersion == null)
              ? (that.getSdkVersion() == null)
              : this.sdkVersion.equals(that.getSdkVersion()))
          && ((this.model == null) ? (that.getModel() == null) : this.model.equals(that.getModel()))
          && ((this.hardware == null)
              ? (that.getHardware() == null)
              : this.hardware.equals(that.getHardware()))
          && ((this.device == null)
              ? (that.getDevice() == null)
              : this.device.equals(that.getDevice()))
          && ((this.product == null)
              ? (that.getProduct() == null)
              : this.product.equals(that.getProduct()))
          && ((this.osBuild == null)
              ? (that.getOsBuild() == null)
              : this.osBuild.equals(that.getOsBuild()))
          && ((this.manufacturer == null)
              ? (that.getManufacturer() == null)
              : this.manufacturer.equals(that.getManufacturer()))
          && ((this.fingerprint == null)
              ? (that.getFingerprint() == null)
              : this.fingerprint.equals(that.getFingerprint()));
    }
    // Anything that is not an AndroidClientInfo, including null, is unequal.
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in equals order, multiplies by 1000003 and then XORs in that
    // field's hash, with null adding 0 and int overflow wrapping. Example: h becomes 1000003
    // (0xF4243); an sdkVersion of 30 (0x1E) flips only low bits, giving 0xF425D, which is 1000029.
    int h = 1;
    h *= 1000003;
    h ^= (sdkVersion == null) ? 0 : this.sdkVersion.hashCode();
    h *= 1000003;
    h ^= (model == null) ? 0 : this.model.hashCode();
    h *= 1000003;
    h ^= (hardware == null) ? 0 : this.hardware.hashCode();
    h *= 1000003;
    h ^= (device == null) ? 0 : this.device.hashCode();
    h *= 1000003;
    h ^= (product == null) ? 0 : this.product.hashCode();
    h *= 1000003;
    h ^= (osBuild == null) ? 0 : this.osBuild.hashCode();
    h *= 1000003;
    h ^= (manufacturer == null) ? 0 : this.manufacturer.hashCode();
    h *= 1000003;
    h ^= (fingerprint == null) ? 0 : this.fingerprint.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // String concatenation prints unset fields as the text null.
    return "AndroidClientInfo{"
        + "sdkVersion=" + sdkVersion + ", "
        + "model=" + model + ", "
        + "hardware=" + hardware + ", "
        + "device=" + device + ", "
        + "product=" + product + ", "
        + "osBuild=" + osBuild + ", "
        + "manufacturer=" + manufacturer + ", "
        + "fingerprint=" + fingerprint
        + "}";
  }

  /**
   * Mutable and reusable: each build() makes a new value from the current fields, and later setter
   * calls do not change values that were already built.
   */
  static final class AndroidClientInfoBuilder extends AndroidClientInfo.Builder {
    private Integer sdkVersion;
    private String model;
    private String hardware;
    private String device;
    private String product;
    private String osBuild;
    private String manufacturer;
    private String fingerprint;

    /**
     * Each setter returns this so calls can be chained; setting a field again overwrites it, and
     * passing null clears it.
     */
    @Override
    public AndroidClientInfo.Builder setSdkVersion(Integer sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setDevice(String device) {
      this.device = device;
      return this;
    }

    @Override
    public AndroidClientInfo build() {
      // Arguments must follow the constructor's parameter order; most are Strings, so a swap would
      // still compile.
      return
          new AndroidClientInfoValue(
              this.sdkVersion,
              this.model,
              this.hardware,
              this.device,
              this.product,
              this.osBuild,
              this.manufacturer,
              this.fingerprint);
    }

    @Override
    public AndroidClientInfo.Builder setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setHardware(String hardware) {
      this.hardware = hardware;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setManufacturer(String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setModel(String model) {
      this.model = model;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setOsBuild(String osBuild) {
      this.osBuild = osBuild;
      return this;
    }

    @Override
    public AndroidClientInfo.Builder setProduct(String product) {
      this.product = product;
      return this;
    }

  }

}
