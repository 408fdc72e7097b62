/*
 * Wraps a native list of Shortcut objects, held by its address, with size, capacity, reserve,
 * clear, add and indexed get and set. The public constructors create an owned list, either empty
 * or built from n, and delete frees it at most once.
 */
package com.evrizo.engine;

public class Shortcuts {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Shortcuts(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Shortcuts obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Only an owned list is freed; the address is zeroed either way, so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Shortcuts(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Shortcuts() {
    this(enginesdkJNI.new_Shortcuts__SWIG_0(), true);
  }

  public Shortcuts(long n) {
    this(enginesdkJNI.new_Shortcuts__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.Shortcuts_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Shortcuts_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Shortcuts_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Shortcuts_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Shortcuts_clear(swigCPtr, this);
  }

  public void add(Shortcut x) {
    enginesdkJNI.Shortcuts_add(swigCPtr, this, Shortcut.getCPtr(x), x);
  }

  /**
   * Indices are int here while size returns long, so only int-range positions can be reached.
   */
  public Shortcut get(int i) {
    // The returned wrapper does not own the element, so deleting it leaves the list unchanged.
    return new Shortcut(enginesdkJNI.Shortcuts_get(swigCPtr, this, i), false);
  }

  public void set(int i, Shortcut val) {
    enginesdkJNI.Shortcuts_set(swigCPtr, this, i, Shortcut.getCPtr(val), val);
  }

}
