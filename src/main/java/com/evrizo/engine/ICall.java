/*
 * Handle onto one native call. Getters read its state, parties, timing and failure or termination
 * details, and actions answer, decline, end, hold, mute, transfer or send tones, all by forwarding
 * the stored native pointer through JNI. Integer codes coming back are turned into the nested
 * enums by swigToEnum, and enum arguments go out as their swigValue. A listener is registered with
 * setCallStateListener.
 */
package com.evrizo.engine;

public class ICall {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ICall(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ICall obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native call only while this wrapper owns it; later calls find a zero pointer and do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ICall(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * swigToEnum throws IllegalArgumentException if the native side returns a code that no CallState
   * carries; the other enum getters behave the same.
   */
  public CallState getCallState() {
    return CallState.swigToEnum(enginesdkJNI.ICall_getCallState(swigCPtr, this));
  }

  public String getUniqueId() {
    return enginesdkJNI.ICall_getUniqueId(swigCPtr, this);
  }

  public String getCallId() {
    return enginesdkJNI.ICall_getCallId(swigCPtr, this);
  }

  public String getRemotePartyDisplayName() {
    return enginesdkJNI.ICall_getRemotePartyDisplayName(swigCPtr, this);
  }

  public String getRemotePartyDisplayNumber() {
    return enginesdkJNI.ICall_getRemotePartyDisplayNumber(swigCPtr, this);
  }

  public String getRemotePartyId() {
    return enginesdkJNI.ICall_getRemotePartyId(swigCPtr, this);
  }

  /**
   * Duration and start time come back as long exactly as the native side reports them; no
   * conversion happens here.
   */
  public long getDuration() {
    return enginesdkJNI.ICall_getDuration(swigCPtr, this);
  }

  public long getStartTime() {
    return enginesdkJNI.ICall_getStartTime(swigCPtr, this);
  }

  public CallFailure getLastCallFailure() {
    return CallFailure.swigToEnum(enginesdkJNI.ICall_getLastCallFailure(swigCPtr, this));
  }

  public String getLastCallFailureReason() {
    return enginesdkJNI.ICall_getLastCallFailureReason(swigCPtr, this);
  }

  public TerminatedReason getTerminatedReason() {
    return TerminatedReason.swigToEnum(enginesdkJNI.ICall_getTerminatedReason(swigCPtr, this));
  }

  public TerminatedReasonCause getTerminatedReasonCause() {
    return TerminatedReasonCause.swigToEnum(enginesdkJNI.ICall_getTerminatedReasonCause(swigCPtr, this));
  }

  public void answer() {
    enginesdkJNI.ICall_answer(swigCPtr, this);
  }

  public void decline() {
    enginesdkJNI.ICall_decline(swigCPtr, this);
  }

  public void hangup() {
    enginesdkJNI.ICall_hangup(swigCPtr, this);
  }

  public void hold() {
    enginesdkJNI.ICall_hold(swigCPtr, this);
  }

  public void resume() {
    enginesdkJNI.ICall_resume(swigCPtr, this);
  }

  public void mute() {
    enginesdkJNI.ICall_mute(swigCPtr, this);
  }

  public void unmute() {
    enginesdkJNI.ICall_unmute(swigCPtr, this);
  }

  /**
   * Transfers to a URI string; the overload below passes the target call's pointer instead, or 0
   * when the target is null.
   */
  public void transferTo(String uri) {
    enginesdkJNI.ICall_transferTo__SWIG_0(swigCPtr, this, uri);
  }

  public void transferTo(ICall target) {
    enginesdkJNI.ICall_transferTo__SWIG_1(swigCPtr, this, ICall.getCPtr(target), target);
  }

  /**
   * A null tone throws NullPointerException before the native call.
   */
  public void sendDtmf(DtmfTone tone) {
    enginesdkJNI.ICall_sendDtmf(swigCPtr, this, tone.swigValue());
  }

  public void playAlertSound(String sound) {
    enginesdkJNI.ICall_playAlertSound(swigCPtr, this, sound);
  }

  public boolean isMuted() {
    return enginesdkJNI.ICall_isMuted(swigCPtr, this);
  }

  public boolean isIncoming() {
    return enginesdkJNI.ICall_isIncoming(swigCPtr, this);
  }

  public boolean isReferred() {
    return enginesdkJNI.ICall_isReferred(swigCPtr, this);
  }

  /**
   * A null listener is passed as pointer 0 with null.
   */
  public void setCallStateListener(CallStateListener listener) {
    enginesdkJNI.ICall_setCallStateListener(swigCPtr, this, CallStateListener.getCPtr(listener), listener);
  }

  /**
   * Codes come from the no-argument constructor counting up from 0 in declaration order, so
   * DtmfTone0 is 0, DtmfTone9 is 9, DtmfToneStar is 10 and DtmfToneHash is 11.
   */
  public enum DtmfTone {
    DtmfTone0,
    DtmfTone1,
    DtmfTone2,
    DtmfTone3,
    DtmfTone4,
    DtmfTone5,
    DtmfTone6,
    DtmfTone7,
    DtmfTone8,
    DtmfTone9,
    DtmfToneStar,
    DtmfToneHash;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * First uses the value as an array index and keeps that constant only if it carries the same
     * value; otherwise scans all constants, and throws if none match. For 10 the index check
     * returns DtmfToneStar at once.
     */
    public static DtmfTone swigToEnum(int swigValue) {
      DtmfTone[] swigValues = DtmfTone.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (DtmfTone swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + DtmfTone.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private DtmfTone() {
      // Each constant takes the shared counter and then increments it, so numbering follows
      // declaration order.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private DtmfTone(int swigValue) {
      this.swigValue = swigValue;
      // Moves the counter to value+1 so any following no-argument constants continue after an
      // explicit value.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private DtmfTone(DtmfTone swigEnum) {
      // Reuses another constant's code, and numbering continues after it.
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter sits in a nested class because enum constructors may not read their own enum's
     * static fields; it starts at 0 before the first constant is built.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Each constant sets its code explicitly, so the codes are 0, 200 and 603, not positions.
   */
  public enum TerminatedReasonCause {
    None(0),
    CallCompletedElsewhere(200),
    CallDeclinedElsewhere(603);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * For 200 the index check fails because 200 is not below the length 3, so the scan returns
     * CallCompletedElsewhere; for 0 the index check returns None directly.
     */
    public static TerminatedReasonCause swigToEnum(int swigValue) {
      TerminatedReasonCause[] swigValues = TerminatedReasonCause.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (TerminatedReasonCause swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + TerminatedReasonCause.class + " with value " + swigValue);
    }

    private TerminatedReasonCause() {
      this.swigValue = SwigNext.next++;
    }

    private TerminatedReasonCause(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private TerminatedReasonCause(TerminatedReasonCause swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Codes are positions: Error is 0, LocalBye 3, Referred 8.
   */
  public enum TerminatedReason {
    Error,
    Timeout,
    Replaced,
    LocalBye,
    RemoteBye,
    LocalCancel,
    RemoteCancel,
    Rejected,
    Referred;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Every code is at its own index, so any value from 0 to 8 is found without scanning, and
     * anything else throws.
     */
    public static TerminatedReason swigToEnum(int swigValue) {
      TerminatedReason[] swigValues = TerminatedReason.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (TerminatedReason swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + TerminatedReason.class + " with value " + swigValue);
    }

    private TerminatedReason() {
      this.swigValue = SwigNext.next++;
    }

    private TerminatedReason(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private TerminatedReason(TerminatedReason swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Codes run from Forbidden at 0 to UnknownFailure at 4, matching positions.
   */
  public enum CallFailure {
    Forbidden,
    UserNotFound,
    UserUnavailable,
    NotAcceptableHere,
    UnknownFailure;

    public final int swigValue() {
      return swigValue;
    }

    public static CallFailure swigToEnum(int swigValue) {
      CallFailure[] swigValues = CallFailure.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CallFailure swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CallFailure.class + " with value " + swigValue);
    }

    private CallFailure() {
      this.swigValue = SwigNext.next++;
    }

    private CallFailure(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private CallFailure(CallFailure swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Codes are positions from Connecting at 0 to Terminated at 18; for example Connected is 7 and
   * Idle is 11.
   */
  public enum CallState {
    Connecting,
    Calling,
    CallingWithEarlyMedia,
    Ringing,
    Busy,
    Declined,
    Failed,
    Connected,
    OnHold,
    Holding,
    Resuming,
    Idle,
    Disconnecting,
    Disconnected,
    Declining,
    RemoteHold,
    Transferring,
    BlindTransferring,
    Terminated;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * swigToEnum(7) passes the index check because 7 is below 19 and the constant there carries 7,
     * so Connected returns without a scan; -1 fails both steps and throws
     * IllegalArgumentException.
     */
    public static CallState swigToEnum(int swigValue) {
      CallState[] swigValues = CallState.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CallState swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CallState.class + " with value " + swigValue);
    }

    private CallState() {
      this.swigValue = SwigNext.next++;
    }

    private CallState(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private CallState(CallState swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
