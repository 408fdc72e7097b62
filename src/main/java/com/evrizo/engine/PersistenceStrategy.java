/*
 * Wraps a native key-value persistence strategy that Java can extend, with typed bool, int and
 * string reads and writes plus a presence check. The public constructor creates and owns the
 * native object, then connects this instance so overrides can serve native requests. Every method
 * picks between two native entry points by testing whether the runtime class is exactly
 * PersistenceStrategy. Ownership can move with swigReleaseOwnership and swigTakeOwnership, and
 * delete frees the native object only while this wrapper owns it.
 */
package com.evrizo.engine;

public class PersistenceStrategy {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PersistenceStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersistenceStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PersistenceStrategy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the flag on the Java side first, so a later delete will not free the native object,
   * then informs native code of the change.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.PersistenceStrategy_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PersistenceStrategy_change_ownership(this, swigCPtr, true);
  }

  public boolean hasValueForKey(String key) {
    // An instance of exactly this class calls the plain native method; a subclass instance calls
    // the SwigExplicit variant, whether or not it overrides this method.
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_hasValueForKey(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_hasValueForKeySwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public void writeBoolValue(String key, boolean value) {
    // The key and value are passed through unchanged, with the same class test selecting the
    // native method.
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeBoolValue(swigCPtr, this, key, value); else enginesdkJNI.PersistenceStrategy_writeBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, value);
  }

  public void writeIntValue(String key, int value) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeIntValue(swigCPtr, this, key, value); else enginesdkJNI.PersistenceStrategy_writeIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, value);
  }

  public void writeStringValue(String key, String value) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeStringValue(swigCPtr, this, key, value); else enginesdkJNI.PersistenceStrategy_writeStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, value);
  }

  public boolean readBoolValue(String key) {
    // The read methods return whatever the selected native method returns; this wrapper adds no
    // default or checks for a missing key.
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readBoolValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public int readIntValue(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readIntValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public String readStringValue(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readStringValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public PersistenceStrategy() {
    this(enginesdkJNI.new_PersistenceStrategy(), true);
    // Connection runs after this(...) so the handle and ownership flag it passes are already set.
    enginesdkJNI.PersistenceStrategy_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
