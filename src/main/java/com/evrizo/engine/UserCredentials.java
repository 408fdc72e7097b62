/*
 * Wraps a native credential object holding a username and password, held by its address. The
 * public constructor creates an owned native object from both strings, the getters read them back
 * from native code, and delete frees it at most once.
 */
package com.evrizo.engine;

public class UserCredentials {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected UserCredentials(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserCredentials obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while owned, then zeroes the address so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_UserCredentials(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UserCredentials(String username, String password) {
    this(enginesdkJNI.new_UserCredentials(username, password), true);
  }

  public String getUsername() {
    // Each call fetches the string from the native object rather than from a Java field.
    return enginesdkJNI.UserCredentials_getUsername(swigCPtr, this);
  }

  public String getPassword() {
    return enginesdkJNI.UserCredentials_getPassword(swigCPtr, this);
  }

}
