/*
 * Wraps a native path strategy that Java can extend. The public constructor creates an owned
 * native object and connects this instance to it. getUserPath uses one native entry point for a
 * plain PathStrategy and another for subclasses.
 */
package com.evrizo.engine;

public class PathStrategy {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PathStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathStrategy obj) {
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
        enginesdkJNI.delete_PathStrategy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.PathStrategy_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PathStrategy_change_ownership(this, swigCPtr, true);
  }

  public String getUserPath() {
    // Chooses the native entry point by exact runtime class, so any subclass, even one not
    // overriding this method, takes the second path.
    return (getClass() == PathStrategy.class) ? enginesdkJNI.PathStrategy_getUserPath(swigCPtr, this) : enginesdkJNI.PathStrategy_getUserPathSwigExplicitPathStrategy(swigCPtr, this);
  }

  public PathStrategy() {
    this(enginesdkJNI.new_PathStrategy(), true);
    // Connection follows this(...) because it needs the stored handle and ownership flag.
    enginesdkJNI.PathStrategy_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
