/*
 * Wraps a native logger-listener object, held as the long handle swigCPtr, and forwards every call
 * through static methods on enginesdkJNI. The public constructor creates and owns a native object,
 * then connects this Java instance to it, so a subclass overriding onLogMessage can receive log
 * calls. The swigCMemOwn flag decides whether delete frees the native object. delete, finalize and
 * swigDirectorDisconnect all end in delete, which zeroes the handle. Severity turns integer codes
 * into constants, and AdditionalInfo is a separately owned native record of file, line, function
 * and use case.
 */
package com.evrizo.engine;

public class LoggerListener {
  /**
   * True while this wrapper must free the native object. swigReleaseOwnership and
   * swigTakeOwnership flip it, and delete clears it before freeing.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected LoggerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper yields handle 0, which is how a null argument reaches native calls.
   */
  protected static long getCPtr(LoggerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero handle means already deleted, so repeat calls do nothing. An unowned handle is
    // dropped without being freed.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_LoggerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enum Severity {
    Trace,
    Warning,
    Error,
    Debug,
    Info,
    Message,
    Fatal;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Every constant here uses the default constructor, so each code equals its ordinal and the
     * indexed lookup hits first. For example, swigToEnum(2) returns Error. The loop covers codes
     * set explicitly, and an unknown code such as 9 throws.
     */
    public static Severity swigToEnum(int swigValue) {
      Severity[] swigValues = Severity.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Severity swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Severity.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Severity() {
      // The counter sits in a nested class because an enum constructor cannot read the enum's own
      // non-constant static fields. Each default constant takes the next number: Trace 0 through
      // Fatal 6.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Severity(int swigValue) {
      this.swigValue = swigValue;
      // An explicit code resets the counter, so later default constants continue from code plus
      // one.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Severity(Severity swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public static class AdditionalInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AdditionalInfo(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(AdditionalInfo obj) {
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
          enginesdkJNI.delete_LoggerListener_AdditionalInfo(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public void setFile(String value) {
      enginesdkJNI.LoggerListener_AdditionalInfo_file_set(swigCPtr, this, value);
    }

    public String getFile() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_file_get(swigCPtr, this);
    }

    public void setLine(int value) {
      enginesdkJNI.LoggerListener_AdditionalInfo_line_set(swigCPtr, this, value);
    }

    public int getLine() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_line_get(swigCPtr, this);
    }

    public void setFunction(String value) {
      enginesdkJNI.LoggerListener_AdditionalInfo_function_set(swigCPtr, this, value);
    }

    public String getFunction() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_function_get(swigCPtr, this);
    }

    public void setUseCase(String value) {
      enginesdkJNI.LoggerListener_AdditionalInfo_useCase_set(swigCPtr, this, value);
    }

    public String getUseCase() {
      return enginesdkJNI.LoggerListener_AdditionalInfo_useCase_get(swigCPtr, this);
    }

    public AdditionalInfo() {
      this(enginesdkJNI.new_LoggerListener_AdditionalInfo(), true);
    }

  }

  /**
   * Clears ownership before calling delete, so only the handle is dropped and the native object is
   * not freed from here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.LoggerListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.LoggerListener_change_ownership(this, swigCPtr, true);
  }

  public void onLogMessage(LoggerListener.Severity severity, String component, String format, long timestamp, String threadName, LoggerListener.AdditionalInfo additionalInfo) {
    // Picks one of two native entry points by whether the runtime class is exactly LoggerListener
    // or a subclass. Severity travels as its integer code, and a null severity throws
    // NullPointerException. A null additionalInfo passes handle 0.
    if (getClass() == LoggerListener.class) enginesdkJNI.LoggerListener_onLogMessage(swigCPtr, this, severity.swigValue(), component, format, timestamp, threadName, LoggerListener.AdditionalInfo.getCPtr(additionalInfo), additionalInfo); else enginesdkJNI.LoggerListener_onLogMessageSwigExplicitLoggerListener(swigCPtr, this, severity.swigValue(), component, format, timestamp, threadName, LoggerListener.AdditionalInfo.getCPtr(additionalInfo), additionalInfo);
  }

  public LoggerListener() {
    this(enginesdkJNI.new_LoggerListener(), true);
    // Runs after this(...) has stored the handle and ownership flag, because both are passed to
    // the connect call along with this instance.
    enginesdkJNI.LoggerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
