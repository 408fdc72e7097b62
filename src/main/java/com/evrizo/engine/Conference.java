/*
 * Holds a handle to a conference record. The setters and getters pass strings and numbers straight
 * to and from enginesdkJNI. The frequency travels as the int from Frequency.swigValue and returns
 * through Frequency.swigToEnum. The organizer, participants and dial-in numbers go in as handles
 * and come back as non-owning wrappers. Organizer extends Participant and keeps its own handle
 * next to the parent's, so its delete frees its part and then lets the parent clear its own
 * handle.
 */
package com.evrizo.engine;

public class Conference {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Conference(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Conference obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees only when owned. Zeroing the handle afterwards makes a repeated delete and a later
   * finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Conference(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a new underlying conference that this wrapper owns and frees on delete or collection.
   */
  public Conference() {
    this(enginesdkJNI.new_Conference(), true);
  }

  public void setId(String id) {
    enginesdkJNI.Conference_setId(swigCPtr, this, id);
  }

  public void setName(String name) {
    enginesdkJNI.Conference_setName(swigCPtr, this, name);
  }

  public void setStartTime(String startTime) {
    enginesdkJNI.Conference_setStartTime(swigCPtr, this, startTime);
  }

  public void setEndTime(String endTime) {
    enginesdkJNI.Conference_setEndTime(swigCPtr, this, endTime);
  }

  public void setReminderTimeout(long reminderTimeout) {
    enginesdkJNI.Conference_setReminderTimeout(swigCPtr, this, reminderTimeout);
  }

  public void setSmsTimeout(long smsTimeout) {
    enginesdkJNI.Conference_setSmsTimeout(swigCPtr, this, smsTimeout);
  }

  public void setFrequency(Frequency frequency) {
    // A null frequency throws NullPointerException before anything is sent. Otherwise its int is
    // passed, for example 2 for Weekly.
    enginesdkJNI.Conference_setFrequency(swigCPtr, this, frequency.swigValue());
  }

  public void setMeetingNote(String meetingNote) {
    enginesdkJNI.Conference_setMeetingNote(swigCPtr, this, meetingNote);
  }

  public void setTimezone(String timezone) {
    enginesdkJNI.Conference_setTimezone(swigCPtr, this, timezone);
  }

  public void setPincode(String pincode) {
    enginesdkJNI.Conference_setPincode(swigCPtr, this, pincode);
  }

  public void setBinderId(String binderId) {
    enginesdkJNI.Conference_setBinderId(swigCPtr, this, binderId);
  }

  public void setWebMeetAllowed(String webMeetAllowed) {
    enginesdkJNI.Conference_setWebMeetAllowed(swigCPtr, this, webMeetAllowed);
  }

  public void setMeetId(String meetId) {
    enginesdkJNI.Conference_setMeetId(swigCPtr, this, meetId);
  }

  public void setOrganizer(Conference.Organizer organizer) {
    // A null organizer is sent as handle 0 together with the null object.
    enginesdkJNI.Conference_setOrganizer(swigCPtr, this, Organizer.getCPtr(organizer), organizer);
  }

  public void setParticipants(Participants participants) {
    enginesdkJNI.Conference_setParticipants(swigCPtr, this, Participants.getCPtr(participants), participants);
  }

  public void setDialInNumbers(DialInNumbers dialInNumbers) {
    enginesdkJNI.Conference_setDialInNumbers(swigCPtr, this, DialInNumbers.getCPtr(dialInNumbers), dialInNumbers);
  }

  public String getId() {
    return enginesdkJNI.Conference_getId(swigCPtr, this);
  }

  public String getName() {
    return enginesdkJNI.Conference_getName(swigCPtr, this);
  }

  public String getStartTime() {
    return enginesdkJNI.Conference_getStartTime(swigCPtr, this);
  }

  public String getEndTime() {
    return enginesdkJNI.Conference_getEndTime(swigCPtr, this);
  }

  public String getMeetingNote() {
    return enginesdkJNI.Conference_getMeetingNote(swigCPtr, this);
  }

  public String getTimezone() {
    return enginesdkJNI.Conference_getTimezone(swigCPtr, this);
  }

  public String getPincode() {
    return enginesdkJNI.Conference_getPincode(swigCPtr, this);
  }

  public Conference.Organizer getOrganizer() {
    // Each call returns a new wrapper that does not own its object, so deleting it only zeroes its
    // handles and never frees the organizer.
    return new Organizer(enginesdkJNI.Conference_getOrganizer(swigCPtr, this), false);
  }

  public Conference.Frequency getFrequency() {
    // Maps the returned int back to a constant. An int that no constant carries throws
    // IllegalArgumentException.
    return Frequency.swigToEnum(enginesdkJNI.Conference_getFrequency(swigCPtr, this));
  }

  public long getReminderTimeout() {
    return enginesdkJNI.Conference_getReminderTimeout(swigCPtr, this);
  }

  public long getSMSTimeout() {
    return enginesdkJNI.Conference_getSMSTimeout(swigCPtr, this);
  }

  public Participants getParticipants() {
    return new Participants(enginesdkJNI.Conference_getParticipants(swigCPtr, this), false);
  }

  public DialInNumbers getDialInNumbers() {
    return new DialInNumbers(enginesdkJNI.Conference_getDialInNumbers(swigCPtr, this), false);
  }

  public String getBinderId() {
    return enginesdkJNI.Conference_getBinderId(swigCPtr, this);
  }

  public String getWebMeetAllowed() {
    return enginesdkJNI.Conference_getWebMeetAllowed(swigCPtr, this);
  }

  public String getMeetId() {
    return enginesdkJNI.Conference_getMeetId(swigCPtr, this);
  }

  /**
   * Adds only its own handle and delete on top of Participant. All participant setters and getters
   * reach it through the upcast handle given to the parent.
   */
  public static class Organizer extends Conference.Participant {
    /**
     * Typed handle for the organizer. It hides the parent's private field of the same name, which
     * holds the upcast value instead.
     */
    private transient long swigCPtr;

    protected Organizer(long cPtr, boolean cMemoryOwn) {
      // The parent needs the upcast handle so its inherited methods address the participant part.
      // The ownership flag is stored only once, in the parent.
      super(enginesdkJNI.Conference_Organizer_SWIGUpcast(cPtr), cMemoryOwn);
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Conference.Organizer obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    /**
     * The shared flag is cleared before the organizer's free call. super.delete then finds it
     * false and only zeroes the parent's handle, so the object is not freed twice. When the
     * wrapper owns nothing, both handles are simply zeroed.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          enginesdkJNI.delete_Conference_Organizer(swigCPtr);
        }
        swigCPtr = 0;
      }
      super.delete();
    }

    public Organizer() {
      this(enginesdkJNI.new_Conference_Organizer(), true);
    }

  }

  /**
   * Holds a handle to one participant's contact fields, and each setter and getter is a single
   * forwarding call.
   */
  public static class Participant {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Participant(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Conference.Participant obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    /**
     * Organizer reaches this through super.delete after clearing the shared flag, so for it only
     * the handle is zeroed here.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          enginesdkJNI.delete_Conference_Participant(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public void setId(String id) {
      enginesdkJNI.Conference_Participant_setId(swigCPtr, this, id);
    }

    public void setFirstName(String firstName) {
      enginesdkJNI.Conference_Participant_setFirstName(swigCPtr, this, firstName);
    }

    public void setLastName(String lastName) {
      enginesdkJNI.Conference_Participant_setLastName(swigCPtr, this, lastName);
    }

    public void setEmail(String email) {
      enginesdkJNI.Conference_Participant_setEmail(swigCPtr, this, email);
    }

    public void setBusinessPhone(String businessPhone) {
      enginesdkJNI.Conference_Participant_setBusinessPhone(swigCPtr, this, businessPhone);
    }

    public void setMobilePhone(String mobilePhone) {
      enginesdkJNI.Conference_Participant_setMobilePhone(swigCPtr, this, mobilePhone);
    }

    public String getId() {
      return enginesdkJNI.Conference_Participant_getId(swigCPtr, this);
    }

    public String getFirstName() {
      return enginesdkJNI.Conference_Participant_getFirstName(swigCPtr, this);
    }

    public String getLastName() {
      return enginesdkJNI.Conference_Participant_getLastName(swigCPtr, this);
    }

    public String getEmail() {
      return enginesdkJNI.Conference_Participant_getEmail(swigCPtr, this);
    }

    public String getBusinessPhone() {
      return enginesdkJNI.Conference_Participant_getBusinessPhone(swigCPtr, this);
    }

    public String getMobilePhone() {
      return enginesdkJNI.Conference_Participant_getMobilePhone(swigCPtr, this);
    }

    public Participant() {
      this(enginesdkJNI.new_Conference_Participant(), true);
    }

  }

  /**
   * Every constant uses the no-argument constructor, so the values follow declaration order: Never
   * 0, Daily 1, Weekly 2, Biweekly 3, Monthly 4.
   */
  public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly;

    public final int swigValue() {
      return swigValue;
    }

    public static Frequency swigToEnum(int swigValue) {
      Frequency[] swigValues = Frequency.class.getEnumConstants();
      // When a value equals its position it is also the array index, so swigToEnum(3) returns
      // Biweekly without a search.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      // Linear search for values that differ from their position, which happens only when a
      // constant carries an explicit value.
      for (Frequency swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Frequency.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Frequency() {
      // Takes the running counter and advances it, so Never gets 0 and leaves 1 for Daily.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Frequency(int swigValue) {
      this.swigValue = swigValue;
      // Continues numbering after an explicit value, so a following no-argument constant would get
      // swigValue + 1.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Frequency(Frequency swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter sits in a nested class because an enum constructor may not use the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
