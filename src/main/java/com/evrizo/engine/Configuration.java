/*
 * Holds client settings in a native object, such as credentials, server address, naming and header
 * values, certificate options, a call limit and device activation info. Each setter and getter
 * passes the stored native address straight to a native accessor, so the values live on the native
 * side and this class keeps no copies. After delete the address is 0, and any later accessor call
 * passes 0 to native code.
 */
package com.evrizo.engine;

public class Configuration {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Configuration(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Configuration obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The address is reset even when ownership is not held, so a non-owning wrapper is simply
   * detached and its native object is left alone.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Configuration(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setUsername(String username) {
    enginesdkJNI.Configuration_setUsername(swigCPtr, this, username);
  }

  public void setPassword(String password) {
    enginesdkJNI.Configuration_setPassword(swigCPtr, this, password);
  }

  public void setServerUrl(String serverUrl) {
    enginesdkJNI.Configuration_setServerUrl(swigCPtr, this, serverUrl);
  }

  /**
   * The wrapper's native address is passed along with the Java object, and a null info passes
   * address 0.
   */
  public void setDeviceActivationInfo(DeviceActivationInfo info) {
    enginesdkJNI.Configuration_setDeviceActivationInfo(swigCPtr, this, DeviceActivationInfo.getCPtr(info), info);
  }

  public void setApplicationName(String applicationName) {
    enginesdkJNI.Configuration_setApplicationName(swigCPtr, this, applicationName);
  }

  public void setVendorName(String vendorName) {
    enginesdkJNI.Configuration_setVendorName(swigCPtr, this, vendorName);
  }

  public void setUserAgentHeader(String userAgentHeader) {
    enginesdkJNI.Configuration_setUserAgentHeader(swigCPtr, this, userAgentHeader);
  }

  public void setCertificateStorePath(String certificateStorePath) {
    enginesdkJNI.Configuration_setCertificateStorePath(swigCPtr, this, certificateStorePath);
  }

  public void setValidateCertificates(boolean validateCertificates) {
    enginesdkJNI.Configuration_setValidateCertificates(swigCPtr, this, validateCertificates);
  }

  /**
   * The int goes to the native side unchanged, with no range check in Java, so zero and negative
   * values are passed as given.
   */
  public void setIncomingCallsLimit(int incomingCallsLimit) {
    enginesdkJNI.Configuration_setIncomingCallsLimit(swigCPtr, this, incomingCallsLimit);
  }

  public void setPushNotificationUri(String pushNotificationUri) {
    enginesdkJNI.Configuration_setPushNotificationUri(swigCPtr, this, pushNotificationUri);
  }

  public void setAuthenticationToken(String token) {
    enginesdkJNI.Configuration_setAuthenticationToken(swigCPtr, this, token);
  }

  public String getUsername() {
    return enginesdkJNI.Configuration_getUsername(swigCPtr, this);
  }

  public String getPassword() {
    return enginesdkJNI.Configuration_getPassword(swigCPtr, this);
  }

  public String getServerUrl() {
    return enginesdkJNI.Configuration_getServerUrl(swigCPtr, this);
  }

  /**
   * Lets a caller test for activation info first, because getDeviceActivationInfo always builds a
   * new owning wrapper and never returns null.
   */
  public boolean hasDeviceActivationInfo() {
    return enginesdkJNI.Configuration_hasDeviceActivationInfo(swigCPtr, this);
  }

  public DeviceActivationInfo getDeviceActivationInfo() {
    // The wrapper owns its native object, so deleting or collecting it frees that object
    // independently of this configuration.
    return new DeviceActivationInfo(enginesdkJNI.Configuration_getDeviceActivationInfo(swigCPtr, this), true);
  }

  public String getApplicationName() {
    return enginesdkJNI.Configuration_getApplicationName(swigCPtr, this);
  }

  public String getVendorName() {
    return enginesdkJNI.Configuration_getVendorName(swigCPtr, this);
  }

  public String getUserAgentHeader() {
    return enginesdkJNI.Configuration_getUserAgentHeader(swigCPtr, this);
  }

  public String getCertificateStorePath() {
    return enginesdkJNI.Configuration_getCertificateStorePath(swigCPtr, this);
  }

  public boolean getValidateCertificates() {
    return enginesdkJNI.Configuration_getValidateCertificates(swigCPtr, this);
  }

  public int getIncomingCallsLimit() {
    return enginesdkJNI.Configuration_getIncomingCallsLimit(swigCPtr, this);
  }

  public String getPushNotificationUri() {
    return enginesdkJNI.Configuration_getPushNotificationUri(swigCPtr, this);
  }

  public String getAuthenticationToken() {
    return enginesdkJNI.Configuration_getAuthenticationToken(swigCPtr, this);
  }

  /**
   * This class has no matching setter, so this value can only come from the native side.
   */
  public String getSipInstanceId() {
    return enginesdkJNI.Configuration_getSipInstanceId(swigCPtr, this);
  }

}
