// Stand-in for the data-transport library's ClientInfo model class, which no registry here
// serves: the abstract value that ClientInfoValue implements, with its ClientType.
package com.google.android.datatransport.cct.model;

public abstract class ClientInfo {
  public enum ClientType {
    UNKNOWN,
    ANDROID_FIREBASE
  }

  public abstract ClientType getClientType();

  public abstract AndroidClientInfo getAndroidClientInfo();

  public static Builder builder() {
    // The real class builds its AutoValue implementation.
    return new ClientInfoValue.ClientInfoBuilder();
  }

  public abstract static class Builder {
    public abstract Builder setClientType(ClientType clientType);

    public abstract Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo);

    public abstract ClientInfo build();
  }
}
