/*
 * Opaque holder for an untyped native pointer; it never frees the address, so it has no delete()
 * or finalizer.
 */
package com.evrizo.engine;

public class SWIGTYPE_p_void {
  private transient long swigCPtr;

  /**
   * The boolean parameter is ignored.
   */
  protected SWIGTYPE_p_void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
