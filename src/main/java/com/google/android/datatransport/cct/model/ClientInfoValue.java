/*
 * Immutable pair of a client type and optional Android client details, produced only by the nested
 * builder's build(). Either field may be null, and equals, hashCode and toString treat null
 * consistently.
 */
package com.google.android.datatransport.cct.model;

final class ClientInfoValue extends ClientInfo {

  private final ClientType clientType;
  private final AndroidClientInfo androidClientInfo;

  private ClientInfoValue(ClientType clientType, AndroidClientInfo androidClientInfo) {

    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  /**
   * @return the value for androidClientInfo
   */
  @Override
  public AndroidClientInfo getAndroidClientInfo() {
    return androidClientInfo;
  }

  /**
   * @return the value for clientType
   */
  @Override
  public ClientType getClientType() {
    return clientType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ClientInfo passes the check and is cast to this class; androidClientInfo is compared
    // with its own equals, so two AndroidClientInfoValue details compare field by field.
    if (o instanceof ClientInfo) {
      ClientInfoValue that = (ClientInfoValue) o;
      return ((this.clientType == null)
              ? (that.getClientType() == null)
              : this.clientType.equals(that.getClientType()))
          && ((this.androidClientInfo == null)
              ? (that.getAndroidClientInfo() == null)
              : this.androidClientInfo.equals(that.getAndroidClientInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as AndroidClientInfoValue: start at 1, multiply by 1000003, then XOR in each
    // field's hash, with null counting as 0. With both fields null, h is 1000003 squared wrapped
    // to int.
    int h = 1;
    h *= 1000003;
    h ^= (clientType == null) ? 0 : this.clientType.hashCode();
    h *= 1000003;
    h ^= (androidClientInfo == null) ? 0 : this.androidClientInfo.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ClientInfo{"
        + "clientType=" + clientType + ", "
        + "androidClientInfo=" + androidClientInfo
        + "}";
  }

  /**
   * Setters overwrite and return this for chaining; build() can be called repeatedly, each time
   * making a new value from the current fields.
   */
  static final class ClientInfoBuilder extends ClientInfo.Builder {
    private ClientType clientType;
    private AndroidClientInfo androidClientInfo;

    @Override
    public ClientInfo.Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
      this.androidClientInfo = androidClientInfo;
      return this;
    }

    @Override
    public ClientInfo.Builder setClientType(ClientType clientType) {
      this.clientType = clientType;
      return this;
    }

    @Override
    public ClientInfo build() {
      return
          new ClientInfoValue(
              this.clientType,
              this.androidClientInfo);
    }

  }

}
