/*
 * Wraps a native list of Conference.Participant by handle, with size, capacity, reserve, clear,
 * add, get and set operations that each forward to native code. Sizes are long, while indexes
 * passed to get and set are int.
 */
package com.evrizo.engine;

public class Participants {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Participants(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Participants obj) {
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
        enginesdkJNI.delete_Participants(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Participants() {
    this(enginesdkJNI.new_Participants__SWIG_0(), true);
  }

  public Participants(long size) {
    // Takes the size as a long and passes it unchanged to the native constructor.
    this(enginesdkJNI.new_Participants__SWIG_1(size), true);
  }

  public long size() {
    return enginesdkJNI.Participants_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Participants_capacity(swigCPtr, this);
  }

  public void reserve(long newCap) {
    enginesdkJNI.Participants_reserve(swigCPtr, this, newCap);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Participants_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Participants_clear(swigCPtr, this);
  }

  public void add(Conference.Participant x) {
    enginesdkJNI.Participants_add(swigCPtr, this, Conference.Participant.getCPtr(x), x);
  }

  /**
   * The returned Participant is created with ownership false, so calling delete on it never frees
   * the native element.
   */
  public Conference.Participant get(int i) {
    return new Conference.Participant(enginesdkJNI.Participants_get(swigCPtr, this, i), false);
  }

  public void set(int i, Conference.Participant val) {
    // val is passed as its handle, and a null val becomes handle 0.
    enginesdkJNI.Participants_set(swigCPtr, this, i, Conference.Participant.getCPtr(val), val);
  }

}
