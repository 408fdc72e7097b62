package com.evrizo.engine;

/**
 * Stands in for the native library's JNI class (enginesdkJNI of the phone engine). Each method does
 * in Java what the native entry point did: data objects and lists live in {@link Heap}, under the
 * pointers that the wrappers hold; the engine's work (sign-in, calls, conferences, shortcuts,
 * diversions, contacts, device activation) is done in {@link NativeEngine}. Director classes
 * (listeners that Java subclasses) are connected to their pointers so that the stand-in calls them
 * back; their base methods do nothing, as in the native base classes.
 */
public class enginesdkJNI {

  public final static void ApiAccessStrategy_change_ownership(ApiAccessStrategy a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ApiAccessStrategy_director_connect(ApiAccessStrategy a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static String ApiAccessStrategy_getDomain(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getDomainSwigExplicitApiAccessStrategy(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getServer(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getServerSwigExplicitApiAccessStrategy(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getTicket(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getTicketSwigExplicitApiAccessStrategy(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getUserId(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static String ApiAccessStrategy_getUserIdSwigExplicitApiAccessStrategy(long a0, ApiAccessStrategy a1) {
    return "";
  }

  public final static void AsyncTransactionListener_change_ownership(AsyncTransactionListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void AsyncTransactionListener_director_connect(AsyncTransactionListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void AsyncTransactionListener_onFailure(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static void AsyncTransactionListener_onFailureSwigExplicitAsyncTransactionListener(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static void AsyncTransactionListener_onSuccess(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static void AsyncTransactionListener_onSuccessSwigExplicitAsyncTransactionListener(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static void AsyncTransactionListener_onTimeout(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static void AsyncTransactionListener_onTimeoutSwigExplicitAsyncTransactionListener(long a0, AsyncTransactionListener a1, long a2, AsyncTransaction a3) {
    // the base class does nothing
  }

  public final static int AsyncTransaction_getResultCode(long a0, AsyncTransaction a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static void BooleanAsyncResultListener_change_ownership(BooleanAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void BooleanAsyncResultListener_director_connect(BooleanAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void BooleanAsyncResultListener_onFailure(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static void BooleanAsyncResultListener_onFailureSwigExplicitBooleanAsyncResultListener(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static void BooleanAsyncResultListener_onSuccess(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static void BooleanAsyncResultListener_onSuccessSwigExplicitBooleanAsyncResultListener(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static void BooleanAsyncResultListener_onTimeout(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static void BooleanAsyncResultListener_onTimeoutSwigExplicitBooleanAsyncResultListener(long a0, BooleanAsyncResultListener a1, long a2, BooleanAsyncResult a3) {
    // the base class does nothing
  }

  public final static int BooleanAsyncResult_getResultCode(long a0, BooleanAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static boolean BooleanAsyncResult_getValue(long a0, BooleanAsyncResult a1) {
    return Heap.bool(a0, "value");
  }

  public final static void CallLifecycleListener_change_ownership(CallLifecycleListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void CallLifecycleListener_director_connect(CallLifecycleListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void CallLifecycleListener_onCallCreated(long a0, CallLifecycleListener a1, long a2, Call a3) {
    // the base class does nothing
  }

  public final static void CallLifecycleListener_onCallCreatedSwigExplicitCallLifecycleListener(long a0, CallLifecycleListener a1, long a2, Call a3) {
    // the base class does nothing
  }

  public final static void CallLifecycleListener_onCallTerminated(long a0, CallLifecycleListener a1, long a2, Call a3) {
    // the base class does nothing
  }

  public final static void CallLifecycleListener_onCallTerminatedSwigExplicitCallLifecycleListener(long a0, CallLifecycleListener a1, long a2, Call a3) {
    // the base class does nothing
  }

  public final static long CallService_getCalls(long a0, CallService a1) {
    return NativeEngine.CallService_getCalls(a0, a1);
  }

  public final static boolean CallService_isPlaceCallAllowed(long a0, CallService a1) {
    return NativeEngine.CallService_isPlaceCallAllowed(a0, a1);
  }

  public final static long CallService_placeCall__SWIG_0(long a0, CallService a1, String a2, int a3) {
    return NativeEngine.CallService_placeCall__SWIG_0(a0, a1, a2, a3);
  }

  public final static long CallService_placeCall__SWIG_1(long a0, CallService a1, String a2) {
    return NativeEngine.CallService_placeCall__SWIG_1(a0, a1, a2);
  }

  public final static void CallService_setCallLifecycleListener(long a0, CallService a1, long a2, CallLifecycleListener a3) {
    Heap.set(a0, "calllifecyclelistener", a3);
  }

  public final static void CallService_setCallStateListener(long a0, CallService a1, long a2, CallStateListener a3) {
    Heap.set(a0, "callstatelistener", a3);
  }

  public final static void CallStateListener_change_ownership(CallStateListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void CallStateListener_director_connect(CallStateListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void CallStateListener_onCallStateChanged(long a0, CallStateListener a1, long a2, Call a3, int a4) {
    // the base class does nothing
  }

  public final static void CallStateListener_onCallStateChangedSwigExplicitCallStateListener(long a0, CallStateListener a1, long a2, Call a3, int a4) {
    // the base class does nothing
  }

  public final static long Call_SWIGUpcast(long a0) {
    return a0;
  }

  public final static void Calls_add(long a0, Calls a1, long a2, Call a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long Calls_capacity(long a0, Calls a1) {
    return Heap.list(a0).size();
  }

  public final static void Calls_clear(long a0, Calls a1) {
    Heap.list(a0).clear();
  }

  public final static long Calls_get(long a0, Calls a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean Calls_isEmpty(long a0, Calls a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void Calls_reserve(long a0, Calls a1, long a2) {
    // lists grow as needed
  }

  public final static void Calls_set(long a0, Calls a1, int a2, long a3, Call a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long Calls_size(long a0, Calls a1) {
    return Heap.list(a0).size();
  }

  public final static void ConferenceAsyncResultListener_change_ownership(ConferenceAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ConferenceAsyncResultListener_director_connect(ConferenceAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void ConferenceAsyncResultListener_onFailure(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferenceAsyncResultListener_onFailureSwigExplicitConferenceAsyncResultListener(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferenceAsyncResultListener_onSuccess(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferenceAsyncResultListener_onSuccessSwigExplicitConferenceAsyncResultListener(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferenceAsyncResultListener_onTimeout(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferenceAsyncResultListener_onTimeoutSwigExplicitConferenceAsyncResultListener(long a0, ConferenceAsyncResultListener a1, long a2, ConferenceAsyncResult a3) {
    // the base class does nothing
  }

  public final static int ConferenceAsyncResult_getResultCode(long a0, ConferenceAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long ConferenceAsyncResult_getValue(long a0, ConferenceAsyncResult a1) {
    return Heap.objProp(a0, "value", "Conference");
  }

  public final static long ConferenceService_createConference(long a0, ConferenceService a1, long a2, Conference a3, long a4, ConferenceAsyncResultListener a5) {
    return NativeEngine.ConferenceService_createConference(a0, a1, a2, a3, a4, a5);
  }

  public final static long ConferenceService_deleteConference(long a0, ConferenceService a1, String a2, long a3, AsyncTransactionListener a4) {
    return NativeEngine.ConferenceService_deleteConference(a0, a1, a2, a3, a4);
  }

  public final static long ConferenceService_getConference(long a0, ConferenceService a1, String a2, long a3, ConferenceAsyncResultListener a4) {
    return NativeEngine.ConferenceService_getConference(a0, a1, a2, a3, a4);
  }

  public final static long ConferenceService_getConferences(long a0, ConferenceService a1, long a2, ConferencesAsyncResultListener a3) {
    return NativeEngine.ConferenceService_getConferences(a0, a1, a2, a3);
  }

  public final static long ConferenceService_joinConference__SWIG_0(long a0, ConferenceService a1, String a2, int a3, long a4, AsyncTransactionListener a5) {
    return NativeEngine.ConferenceService_joinConference__SWIG_0(a0, a1, a2, a3, a4, a5);
  }

  public final static long ConferenceService_joinConference__SWIG_1(long a0, ConferenceService a1, String a2, String a3, long a4, AsyncTransactionListener a5) {
    return NativeEngine.ConferenceService_joinConference__SWIG_1(a0, a1, a2, a3, a4, a5);
  }

  public final static long ConferenceService_updateConference(long a0, ConferenceService a1, long a2, Conference a3, long a4, ConferenceAsyncResultListener a5) {
    return NativeEngine.ConferenceService_updateConference(a0, a1, a2, a3, a4, a5);
  }

  public final static long Conference_Organizer_SWIGUpcast(long a0) {
    return a0;
  }

  public final static String Conference_Participant_getBusinessPhone(long a0, Conference.Participant a1) {
    return Heap.str(a0, "businessphone");
  }

  public final static String Conference_Participant_getEmail(long a0, Conference.Participant a1) {
    return Heap.str(a0, "email");
  }

  public final static String Conference_Participant_getFirstName(long a0, Conference.Participant a1) {
    return Heap.str(a0, "firstname");
  }

  public final static String Conference_Participant_getId(long a0, Conference.Participant a1) {
    return Heap.str(a0, "id");
  }

  public final static String Conference_Participant_getLastName(long a0, Conference.Participant a1) {
    return Heap.str(a0, "lastname");
  }

  public final static String Conference_Participant_getMobilePhone(long a0, Conference.Participant a1) {
    return Heap.str(a0, "mobilephone");
  }

  public final static void Conference_Participant_setBusinessPhone(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "businessphone", a2);
  }

  public final static void Conference_Participant_setEmail(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "email", a2);
  }

  public final static void Conference_Participant_setFirstName(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "firstname", a2);
  }

  public final static void Conference_Participant_setId(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "id", a2);
  }

  public final static void Conference_Participant_setLastName(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "lastname", a2);
  }

  public final static void Conference_Participant_setMobilePhone(long a0, Conference.Participant a1, String a2) {
    Heap.set(a0, "mobilephone", a2);
  }

  public final static String Conference_getBinderId(long a0, Conference a1) {
    return Heap.str(a0, "binderid");
  }

  public final static long Conference_getDialInNumbers(long a0, Conference a1) {
    return Heap.objProp(a0, "dialinnumbers", "DialInNumbers");
  }

  public final static String Conference_getEndTime(long a0, Conference a1) {
    return Heap.str(a0, "endtime");
  }

  public final static int Conference_getFrequency(long a0, Conference a1) {
    return Heap.integer(a0, "frequency");
  }

  public final static String Conference_getId(long a0, Conference a1) {
    return Heap.str(a0, "id");
  }

  public final static String Conference_getMeetId(long a0, Conference a1) {
    return Heap.str(a0, "meetid");
  }

  public final static String Conference_getMeetingNote(long a0, Conference a1) {
    return Heap.str(a0, "meetingnote");
  }

  public final static String Conference_getName(long a0, Conference a1) {
    return Heap.str(a0, "name");
  }

  public final static long Conference_getOrganizer(long a0, Conference a1) {
    return Heap.objProp(a0, "organizer", "Organizer");
  }

  public final static long Conference_getParticipants(long a0, Conference a1) {
    return Heap.objProp(a0, "participants", "Participants");
  }

  public final static String Conference_getPincode(long a0, Conference a1) {
    return Heap.str(a0, "pincode");
  }

  public final static long Conference_getReminderTimeout(long a0, Conference a1) {
    return Heap.lng(a0, "remindertimeout");
  }

  public final static long Conference_getSMSTimeout(long a0, Conference a1) {
    return Heap.lng(a0, "smstimeout");
  }

  public final static String Conference_getStartTime(long a0, Conference a1) {
    return Heap.str(a0, "starttime");
  }

  public final static String Conference_getTimezone(long a0, Conference a1) {
    return Heap.str(a0, "timezone");
  }

  public final static String Conference_getWebMeetAllowed(long a0, Conference a1) {
    return Heap.str(a0, "webmeetallowed");
  }

  public final static void Conference_setBinderId(long a0, Conference a1, String a2) {
    Heap.set(a0, "binderid", a2);
  }

  public final static void Conference_setDialInNumbers(long a0, Conference a1, long a2, DialInNumbers a3) {
    Heap.set(a0, "dialinnumbers", Heap.ref(Heap.copy(a2)));
  }

  public final static void Conference_setEndTime(long a0, Conference a1, String a2) {
    Heap.set(a0, "endtime", a2);
  }

  public final static void Conference_setFrequency(long a0, Conference a1, int a2) {
    Heap.set(a0, "frequency", a2);
  }

  public final static void Conference_setId(long a0, Conference a1, String a2) {
    Heap.set(a0, "id", a2);
  }

  public final static void Conference_setMeetId(long a0, Conference a1, String a2) {
    Heap.set(a0, "meetid", a2);
  }

  public final static void Conference_setMeetingNote(long a0, Conference a1, String a2) {
    Heap.set(a0, "meetingnote", a2);
  }

  public final static void Conference_setName(long a0, Conference a1, String a2) {
    Heap.set(a0, "name", a2);
  }

  public final static void Conference_setOrganizer(long a0, Conference a1, long a2, Conference.Organizer a3) {
    Heap.set(a0, "organizer", Heap.ref(Heap.copy(a2)));
  }

  public final static void Conference_setParticipants(long a0, Conference a1, long a2, Participants a3) {
    Heap.set(a0, "participants", Heap.ref(Heap.copy(a2)));
  }

  public final static void Conference_setPincode(long a0, Conference a1, String a2) {
    Heap.set(a0, "pincode", a2);
  }

  public final static void Conference_setReminderTimeout(long a0, Conference a1, long a2) {
    Heap.set(a0, "remindertimeout", a2);
  }

  public final static void Conference_setSmsTimeout(long a0, Conference a1, long a2) {
    Heap.set(a0, "smstimeout", a2);
  }

  public final static void Conference_setStartTime(long a0, Conference a1, String a2) {
    Heap.set(a0, "starttime", a2);
  }

  public final static void Conference_setTimezone(long a0, Conference a1, String a2) {
    Heap.set(a0, "timezone", a2);
  }

  public final static void Conference_setWebMeetAllowed(long a0, Conference a1, String a2) {
    Heap.set(a0, "webmeetallowed", a2);
  }

  public final static void ConferencesAsyncResultListener_change_ownership(ConferencesAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ConferencesAsyncResultListener_director_connect(ConferencesAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void ConferencesAsyncResultListener_onFailure(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferencesAsyncResultListener_onFailureSwigExplicitConferencesAsyncResultListener(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferencesAsyncResultListener_onSuccess(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferencesAsyncResultListener_onSuccessSwigExplicitConferencesAsyncResultListener(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferencesAsyncResultListener_onTimeout(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ConferencesAsyncResultListener_onTimeoutSwigExplicitConferencesAsyncResultListener(long a0, ConferencesAsyncResultListener a1, long a2, ConferencesAsyncResult a3) {
    // the base class does nothing
  }

  public final static int ConferencesAsyncResult_getResultCode(long a0, ConferencesAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long ConferencesAsyncResult_getValue(long a0, ConferencesAsyncResult a1) {
    return Heap.objProp(a0, "value", "Conferences");
  }

  public final static void Conferences_add(long a0, Conferences a1, long a2, Conference a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long Conferences_capacity(long a0, Conferences a1) {
    return Heap.list(a0).size();
  }

  public final static void Conferences_clear(long a0, Conferences a1) {
    Heap.list(a0).clear();
  }

  public final static long Conferences_get(long a0, Conferences a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean Conferences_isEmpty(long a0, Conferences a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void Conferences_reserve(long a0, Conferences a1, long a2) {
    // lists grow as needed
  }

  public final static void Conferences_set(long a0, Conferences a1, int a2, long a3, Conference a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long Conferences_size(long a0, Conferences a1) {
    return Heap.list(a0).size();
  }

  public final static String Configuration_getApplicationName(long a0, Configuration a1) {
    return Heap.str(a0, "applicationname");
  }

  public final static String Configuration_getAuthenticationToken(long a0, Configuration a1) {
    return Heap.str(a0, "authenticationtoken");
  }

  public final static String Configuration_getCertificateStorePath(long a0, Configuration a1) {
    return Heap.str(a0, "certificatestorepath");
  }

  public final static long Configuration_getDeviceActivationInfo(long a0, Configuration a1) {
    return Heap.objProp(a0, "deviceactivationinfo", "DeviceActivationInfo");
  }

  public final static int Configuration_getIncomingCallsLimit(long a0, Configuration a1) {
    return Heap.integer(a0, "incomingcallslimit");
  }

  public final static String Configuration_getPassword(long a0, Configuration a1) {
    return Heap.str(a0, "password");
  }

  public final static String Configuration_getPushNotificationUri(long a0, Configuration a1) {
    return Heap.str(a0, "pushnotificationuri");
  }

  public final static String Configuration_getServerUrl(long a0, Configuration a1) {
    return Heap.str(a0, "serverurl");
  }

  public final static String Configuration_getSipInstanceId(long a0, Configuration a1) {
    return Heap.str(a0, "sipinstanceid");
  }

  public final static String Configuration_getUserAgentHeader(long a0, Configuration a1) {
    return Heap.str(a0, "useragentheader");
  }

  public final static String Configuration_getUsername(long a0, Configuration a1) {
    return Heap.str(a0, "username");
  }

  public final static boolean Configuration_getValidateCertificates(long a0, Configuration a1) {
    return Heap.bool(a0, "validatecertificates");
  }

  public final static String Configuration_getVendorName(long a0, Configuration a1) {
    return Heap.str(a0, "vendorname");
  }

  public final static boolean Configuration_hasDeviceActivationInfo(long a0, Configuration a1) {
    return Heap.has(a0, "deviceactivationinfo");
  }

  public final static void Configuration_setApplicationName(long a0, Configuration a1, String a2) {
    Heap.set(a0, "applicationname", a2);
  }

  public final static void Configuration_setAuthenticationToken(long a0, Configuration a1, String a2) {
    Heap.set(a0, "authenticationtoken", a2);
  }

  public final static void Configuration_setCertificateStorePath(long a0, Configuration a1, String a2) {
    Heap.set(a0, "certificatestorepath", a2);
  }

  public final static void Configuration_setDeviceActivationInfo(long a0, Configuration a1, long a2, DeviceActivationInfo a3) {
    Heap.set(a0, "deviceactivationinfo", Heap.ref(Heap.copy(a2)));
  }

  public final static void Configuration_setIncomingCallsLimit(long a0, Configuration a1, int a2) {
    Heap.set(a0, "incomingcallslimit", a2);
  }

  public final static void Configuration_setPassword(long a0, Configuration a1, String a2) {
    Heap.set(a0, "password", a2);
  }

  public final static void Configuration_setPushNotificationUri(long a0, Configuration a1, String a2) {
    Heap.set(a0, "pushnotificationuri", a2);
  }

  public final static void Configuration_setServerUrl(long a0, Configuration a1, String a2) {
    Heap.set(a0, "serverurl", a2);
  }

  public final static void Configuration_setUserAgentHeader(long a0, Configuration a1, String a2) {
    Heap.set(a0, "useragentheader", a2);
  }

  public final static void Configuration_setUsername(long a0, Configuration a1, String a2) {
    Heap.set(a0, "username", a2);
  }

  public final static void Configuration_setValidateCertificates(long a0, Configuration a1, boolean a2) {
    Heap.set(a0, "validatecertificates", a2);
  }

  public final static void Configuration_setVendorName(long a0, Configuration a1, String a2) {
    Heap.set(a0, "vendorname", a2);
  }

  public final static void ContactDocumentAsyncResultListener_change_ownership(ContactDocumentAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ContactDocumentAsyncResultListener_director_connect(ContactDocumentAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void ContactDocumentAsyncResultListener_onFailure(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ContactDocumentAsyncResultListener_onFailureSwigExplicitContactDocumentAsyncResultListener(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ContactDocumentAsyncResultListener_onSuccess(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ContactDocumentAsyncResultListener_onSuccessSwigExplicitContactDocumentAsyncResultListener(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ContactDocumentAsyncResultListener_onTimeout(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ContactDocumentAsyncResultListener_onTimeoutSwigExplicitContactDocumentAsyncResultListener(long a0, ContactDocumentAsyncResultListener a1, long a2, ContactDocumentAsyncResult a3) {
    // the base class does nothing
  }

  public final static int ContactDocumentAsyncResult_getResultCode(long a0, ContactDocumentAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long ContactDocumentAsyncResult_getValue(long a0, ContactDocumentAsyncResult a1) {
    return Heap.objProp(a0, "value", "ContactDocument");
  }

  public final static long ContactDocument_SWIGUpcast(long a0) {
    return a0;
  }

  public final static String ContactDocument_cid_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "cid");
  }

  public final static void ContactDocument_cid_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "cid", a2);
  }

  public final static String ContactDocument_city_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "city");
  }

  public final static void ContactDocument_city_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "city", a2);
  }

  public final static String ContactDocument_company_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "company");
  }

  public final static void ContactDocument_company_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "company", a2);
  }

  public final static String ContactDocument_contactStatus_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "contactstatus");
  }

  public final static void ContactDocument_contactStatus_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "contactstatus", a2);
  }

  public final static String ContactDocument_country_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "country");
  }

  public final static void ContactDocument_country_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "country", a2);
  }

  public final static String ContactDocument_department_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "department");
  }

  public final static void ContactDocument_department_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "department", a2);
  }

  public final static String ContactDocument_email_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "email");
  }

  public final static void ContactDocument_email_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "email", a2);
  }

  public final static boolean ContactDocument_equals(long a0, ContactDocument a1, long a2, ContactDocument a3) {
    return NativeEngine.ContactDocument_equals(a0, a1, a2, a3);
  }

  public final static String ContactDocument_firstName_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "firstname");
  }

  public final static void ContactDocument_firstName_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "firstname", a2);
  }

  public final static String ContactDocument_lastName_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "lastname");
  }

  public final static void ContactDocument_lastName_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "lastname", a2);
  }

  public final static String ContactDocument_ownerType_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "ownertype");
  }

  public final static void ContactDocument_ownerType_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "ownertype", a2);
  }

  public final static long ContactDocument_phoneNumbers_get(long a0, ContactDocument a1) {
    return Heap.lng(a0, "phonenumbers");
  }

  public final static void ContactDocument_phoneNumbers_set(long a0, ContactDocument a1, long a2, PhoneNumbers a3) {
    Heap.set(a0, "phonenumbers", Heap.ref(Heap.copy(a2)));
  }

  public final static String ContactDocument_postalCode_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "postalcode");
  }

  public final static void ContactDocument_postalCode_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "postalcode", a2);
  }

  public final static boolean ContactDocument_showInContactList_get(long a0, ContactDocument a1) {
    return Heap.bool(a0, "showincontactlist");
  }

  public final static void ContactDocument_showInContactList_set(long a0, ContactDocument a1, boolean a2) {
    Heap.set(a0, "showincontactlist", a2);
  }

  public final static String ContactDocument_speedDial_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "speeddial");
  }

  public final static void ContactDocument_speedDial_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "speeddial", a2);
  }

  public final static String ContactDocument_street_get(long a0, ContactDocument a1) {
    return Heap.str(a0, "street");
  }

  public final static void ContactDocument_street_set(long a0, ContactDocument a1, String a2) {
    Heap.set(a0, "street", a2);
  }

  public final static long ContactListService_addContact(long a0, ContactListService a1, String a2, long a3, AsyncTransactionListener a4) {
    return NativeEngine.ContactListService_addContact(a0, a1, a2, a3, a4);
  }

  public final static long ContactListService_isFavoriteContact(long a0, ContactListService a1, String a2, long a3, BooleanAsyncResultListener a4) {
    return NativeEngine.ContactListService_isFavoriteContact(a0, a1, a2, a3, a4);
  }

  public final static long ContactListService_removeContact(long a0, ContactListService a1, String a2, long a3, AsyncTransactionListener a4) {
    return NativeEngine.ContactListService_removeContact(a0, a1, a2, a3, a4);
  }

  public final static long ContactListService_setContactStatus(long a0, ContactListService a1, String a2, int a3, long a4, AsyncTransactionListener a5) {
    return NativeEngine.ContactListService_setContactStatus(a0, a1, a2, a3, a4, a5);
  }

  public final static void DeviceActivationAsyncResultListener_change_ownership(DeviceActivationAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void DeviceActivationAsyncResultListener_director_connect(DeviceActivationAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void DeviceActivationAsyncResultListener_onFailure(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static void DeviceActivationAsyncResultListener_onFailureSwigExplicitDeviceActivationAsyncResultListener(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static void DeviceActivationAsyncResultListener_onSuccess(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static void DeviceActivationAsyncResultListener_onSuccessSwigExplicitDeviceActivationAsyncResultListener(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static void DeviceActivationAsyncResultListener_onTimeout(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static void DeviceActivationAsyncResultListener_onTimeoutSwigExplicitDeviceActivationAsyncResultListener(long a0, DeviceActivationAsyncResultListener a1, long a2, DeviceActivationAsyncResult a3) {
    // the base class does nothing
  }

  public final static int DeviceActivationAsyncResult_getResultCode(long a0, DeviceActivationAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long DeviceActivationAsyncResult_getValue(long a0, DeviceActivationAsyncResult a1) {
    return Heap.objProp(a0, "value", "DeviceActivationInfo");
  }

  public final static String DeviceActivationInfo_baseUrl_get(long a0, DeviceActivationInfo a1) {
    return Heap.str(a0, "baseurl");
  }

  public final static void DeviceActivationInfo_baseUrl_set(long a0, DeviceActivationInfo a1, String a2) {
    Heap.set(a0, "baseurl", a2);
  }

  public final static String DeviceActivationInfo_domain_get(long a0, DeviceActivationInfo a1) {
    return Heap.str(a0, "domain");
  }

  public final static void DeviceActivationInfo_domain_set(long a0, DeviceActivationInfo a1, String a2) {
    Heap.set(a0, "domain", a2);
  }

  public final static String DeviceActivationInfo_ticket_get(long a0, DeviceActivationInfo a1) {
    return Heap.str(a0, "ticket");
  }

  public final static void DeviceActivationInfo_ticket_set(long a0, DeviceActivationInfo a1, String a2) {
    Heap.set(a0, "ticket", a2);
  }

  public final static String DeviceActivationInfo_userId_get(long a0, DeviceActivationInfo a1) {
    return Heap.str(a0, "userid");
  }

  public final static void DeviceActivationInfo_userId_set(long a0, DeviceActivationInfo a1, String a2) {
    Heap.set(a0, "userid", a2);
  }

  public final static long DeviceActivationService_activateDeviceWithActivationCode(long a0, DeviceActivationService a1, String a2, String a3, String a4, int a5, String a6, long a7, DeviceActivationAsyncResultListener a8) {
    return NativeEngine.DeviceActivationService_activateDeviceWithActivationCode(a0, a1, a2, a3, a4, a5, a6, a7, a8);
  }

  public final static long DeviceActivationService_activateDeviceWithPassword(long a0, DeviceActivationService a1, String a2, String a3, String a4, int a5, String a6, long a7, DeviceActivationAsyncResultListener a8) {
    return NativeEngine.DeviceActivationService_activateDeviceWithPassword(a0, a1, a2, a3, a4, a5, a6, a7, a8);
  }

  public final static long DeviceActivationService_requestActivationCode(long a0, DeviceActivationService a1, String a2, String a3, String a4, int a5, long a6, AsyncTransactionListener a7) {
    return NativeEngine.DeviceActivationService_requestActivationCode(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  public final static void DialInNumbers_add(long a0, DialInNumbers a1, String a2) {
    Heap.list(a0).add(a2);
  }

  public final static long DialInNumbers_capacity(long a0, DialInNumbers a1) {
    return Heap.list(a0).size();
  }

  public final static void DialInNumbers_clear(long a0, DialInNumbers a1) {
    Heap.list(a0).clear();
  }

  public final static String DialInNumbers_get(long a0, DialInNumbers a1, int a2) {
    return (String) Heap.list(a0).get(a2);
  }

  public final static boolean DialInNumbers_isEmpty(long a0, DialInNumbers a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void DialInNumbers_reserve(long a0, DialInNumbers a1, long a2) {
    // lists grow as needed
  }

  public final static void DialInNumbers_set(long a0, DialInNumbers a1, int a2, String a3) {
    Heap.list(a0).set(a2, a3);
  }

  public final static long DialInNumbers_size(long a0, DialInNumbers a1) {
    return Heap.list(a0).size();
  }

  public final static void DiversionMappingServiceListener_OnDiversionsUpdated(long a0, DiversionMappingServiceListener a1, long a2, Diversions a3) {
    // the base class does nothing
  }

  public final static void DiversionMappingServiceListener_OnQueryDiversionsMapping(long a0, DiversionMappingServiceListener a1, int a2, long a3, OperationResult a4) {
    // the base class does nothing
  }

  public final static void DiversionMappingServiceListener_OnSetDiversionsMapping(long a0, DiversionMappingServiceListener a1, int a2, long a3, OperationResult a4) {
    // the base class does nothing
  }

  public final static void DiversionMappingServiceListener_change_ownership(DiversionMappingServiceListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void DiversionMappingServiceListener_director_connect(DiversionMappingServiceListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void DiversionMappingService_AddDiversionMappingListener(long a0, DiversionMappingService a1, long a2, DiversionMappingServiceListener a3) {
    NativeEngine.DiversionMappingService_AddDiversionMappingListener(a0, a1, a2, a3);
  }

  public final static long DiversionMappingService_GetDiversions(long a0, DiversionMappingService a1) {
    return Heap.objProp(a0, "diversions", "Diversions");
  }

  public final static void DiversionMappingService_QueryDiversions(long a0, DiversionMappingService a1, String a2, String a3, String a4, String a5) {
    NativeEngine.DiversionMappingService_QueryDiversions(a0, a1, a2, a3, a4, a5);
  }

  public final static void DiversionMappingService_RemoveDiversionMappingListener(long a0, DiversionMappingService a1, long a2, DiversionMappingServiceListener a3) {
    NativeEngine.DiversionMappingService_RemoveDiversionMappingListener(a0, a1, a2, a3);
  }

  public final static void DiversionMappingService_SetDiversions(long a0, DiversionMappingService a1, String a2, String a3, String a4, String a5, long a6, Diversions a7) {
    NativeEngine.DiversionMappingService_SetDiversions(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  public final static String DiversionMapping_GetActivityId(long a0, DiversionMapping a1) {
    return Heap.str(a0, "activityid");
  }

  public final static String DiversionMapping_GetPhoneNumber(long a0, DiversionMapping a1) {
    return Heap.str(a0, "phonenumber");
  }

  public final static void DiversionMapping_SetActivityId(long a0, DiversionMapping a1, String a2) {
    Heap.set(a0, "activityid", a2);
  }

  public final static void DiversionMapping_SetPhoneNumber(long a0, DiversionMapping a1, String a2) {
    Heap.set(a0, "phonenumber", a2);
  }

  public final static boolean DiversionMapping_equals(long a0, DiversionMapping a1, long a2, DiversionMapping a3) {
    return NativeEngine.DiversionMapping_equals(a0, a1, a2, a3);
  }

  public final static void DiversionServiceListener_OnDiversionStatusChanged(long a0, DiversionServiceListener a1, String a2) {
    // the base class does nothing
  }

  public final static void DiversionServiceListener_OnGetRequestStatusChanged(long a0, DiversionServiceListener a1, int a2, long a3, OperationResult a4) {
    // the base class does nothing
  }

  public final static void DiversionServiceListener_OnSetRequestStatusChanged(long a0, DiversionServiceListener a1, int a2, long a3, OperationResult a4) {
    // the base class does nothing
  }

  public final static void DiversionServiceListener_change_ownership(DiversionServiceListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void DiversionServiceListener_director_connect(DiversionServiceListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void DiversionService_AddDiversionServiceListener(long a0, DiversionService a1, long a2, DiversionServiceListener a3) {
    NativeEngine.DiversionService_AddDiversionServiceListener(a0, a1, a2, a3);
  }

  public final static String DiversionService_GetDiversionPhoneNumber(long a0, DiversionService a1) {
    return Heap.str(a0, "diversionphonenumber");
  }

  public final static int DiversionService_GetQueryDiversionRequestStatus(long a0, DiversionService a1) {
    return Heap.integer(a0, "querydiversionrequeststatus");
  }

  public final static int DiversionService_GetSetDiversionRequestStatus(long a0, DiversionService a1) {
    return Heap.integer(a0, "setdiversionrequeststatus");
  }

  public final static void DiversionService_QueryDiversionPhoneNumber(long a0, DiversionService a1, String a2, String a3, String a4, String a5) {
    NativeEngine.DiversionService_QueryDiversionPhoneNumber(a0, a1, a2, a3, a4, a5);
  }

  public final static void DiversionService_RemoveDiversionServiceListener(long a0, DiversionService a1, long a2, DiversionServiceListener a3) {
    NativeEngine.DiversionService_RemoveDiversionServiceListener(a0, a1, a2, a3);
  }

  public final static void DiversionService_SetDiversionPhoneNumber__SWIG_0(long a0, DiversionService a1, String a2, String a3, String a4, String a5, String a6, boolean a7) {
    NativeEngine.DiversionService_SetDiversionPhoneNumber__SWIG_0(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  public final static void DiversionService_SetDiversionPhoneNumber__SWIG_1(long a0, DiversionService a1, String a2, String a3, String a4, String a5, String a6) {
    NativeEngine.DiversionService_SetDiversionPhoneNumber__SWIG_1(a0, a1, a2, a3, a4, a5, a6);
  }

  public final static void Diversions_add(long a0, Diversions a1, long a2, DiversionMapping a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long Diversions_capacity(long a0, Diversions a1) {
    return Heap.list(a0).size();
  }

  public final static void Diversions_clear(long a0, Diversions a1) {
    Heap.list(a0).clear();
  }

  public final static long Diversions_get(long a0, Diversions a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean Diversions_isEmpty(long a0, Diversions a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void Diversions_reserve(long a0, Diversions a1, long a2) {
    // lists grow as needed
  }

  public final static void Diversions_set(long a0, Diversions a1, int a2, long a3, DiversionMapping a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long Diversions_size(long a0, Diversions a1) {
    return Heap.list(a0).size();
  }

  public final static void EngineListener_change_ownership(EngineListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void EngineListener_director_connect(EngineListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void EngineListener_onSignedIn(long a0, EngineListener a1) {
    // the base class does nothing
  }

  public final static void EngineListener_onSignedInSwigExplicitEngineListener(long a0, EngineListener a1) {
    // the base class does nothing
  }

  public final static void EngineListener_onSignedOut(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static void EngineListener_onSignedOutSwigExplicitEngineListener(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningIn(long a0, EngineListener a1) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningInFailed(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningInFailedSwigExplicitEngineListener(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningInSwigExplicitEngineListener(long a0, EngineListener a1) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningOut(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static void EngineListener_onSigningOutSwigExplicitEngineListener(long a0, EngineListener a1, int a2) {
    // the base class does nothing
  }

  public final static long Engine_getCallService(long a0, Engine a1) {
    return Heap.objProp(a0, "callservice", "CallService");
  }

  public final static long Engine_getConferenceService(long a0, Engine a1) {
    return Heap.objProp(a0, "conferenceservice", "ConferenceService");
  }

  public final static long Engine_getConfiguration(long a0, Engine a1) {
    return Heap.objProp(a0, "configuration", "Configuration");
  }

  public final static long Engine_getContactListService(long a0, Engine a1) {
    return Heap.objProp(a0, "contactlistservice", "ContactListService");
  }

  public final static long Engine_getDeviceActivationService(long a0, Engine a1) {
    return Heap.objProp(a0, "deviceactivationservice", "DeviceActivationService");
  }

  public final static long Engine_getDiversionMappingService(long a0, Engine a1) {
    return Heap.objProp(a0, "diversionmappingservice", "DiversionMappingService");
  }

  public final static long Engine_getDiversionService(long a0, Engine a1) {
    return Heap.objProp(a0, "diversionservice", "DiversionService");
  }

  public final static long Engine_getInstance() {
    return NativeEngine.Engine_getInstance();
  }

  public final static long Engine_getInternal(long a0, Engine a1) {
    return Heap.lng(a0, "internal");
  }

  public final static long Engine_getKeepAliveService(long a0, Engine a1) {
    return Heap.objProp(a0, "keepaliveservice", "KeepAliveService");
  }

  public final static long Engine_getNetworkService(long a0, Engine a1) {
    return Heap.objProp(a0, "networkservice", "NetworkService");
  }

  public final static long Engine_getPersonalContactService(long a0, Engine a1) {
    return Heap.objProp(a0, "personalcontactservice", "PersonalContactService");
  }

  public final static long Engine_getPhoneLabelService(long a0, Engine a1) {
    return Heap.objProp(a0, "phonelabelservice", "PhoneLabelService");
  }

  public final static long Engine_getShortcutService(long a0, Engine a1) {
    return Heap.objProp(a0, "shortcutservice", "ShortcutService");
  }

  public final static long Engine_getVersion(long a0, Engine a1) {
    return Heap.objProp(a0, "version", "Version");
  }

  public final static boolean Engine_isLoggedIn(long a0, Engine a1) {
    return Heap.bool(a0, "loggedin");
  }

  public final static boolean Engine_isStarted(long a0, Engine a1) {
    return Heap.bool(a0, "started");
  }

  public final static void Engine_login__SWIG_0(long a0, Engine a1, long a2, UserCredentials a3) {
    NativeEngine.Engine_login__SWIG_0(a0, a1, a2, a3);
  }

  public final static void Engine_login__SWIG_1(long a0, Engine a1, long a2, DeviceActivationInfo a3) {
    NativeEngine.Engine_login__SWIG_1(a0, a1, a2, a3);
  }

  public final static void Engine_logout(long a0, Engine a1) {
    NativeEngine.Engine_logout(a0, a1);
  }

  public final static void Engine_resumeLogging(long a0, Engine a1) {
    NativeEngine.Engine_resumeLogging(a0, a1);
  }

  public final static void Engine_setApiAccessStrategy(long a0, Engine a1, long a2, ApiAccessStrategy a3) {
    Heap.set(a0, "apiaccessstrategy", a3);
  }

  public final static void Engine_setEngineListener(long a0, Engine a1, long a2, EngineListener a3) {
    Heap.set(a0, "enginelistener", a3);
  }

  public final static void Engine_setExecutor(long a0, Executor a1) {
    NativeEngine.Engine_setExecutor(a0, a1);
  }

  public final static void Engine_setLoggerListener(long a0, Engine a1, long a2, LoggerListener a3) {
    Heap.set(a0, "loggerlistener", a3);
  }

  public final static void Engine_setPathStrategy(long a0, Engine a1, long a2, PathStrategy a3) {
    Heap.set(a0, "pathstrategy", a3);
  }

  public final static void Engine_setPersistenceStrategy(long a0, Engine a1, long a2, PersistenceStrategy a3) {
    Heap.set(a0, "persistencestrategy", a3);
  }

  public final static void Engine_start__SWIG_0(long a0, Engine a1) {
    NativeEngine.Engine_start__SWIG_0(a0, a1);
  }

  public final static void Engine_start__SWIG_1(long a0, Engine a1, int a2) {
    NativeEngine.Engine_start__SWIG_1(a0, a1, a2);
  }

  public final static void Engine_stop(long a0, Engine a1) {
    NativeEngine.Engine_stop(a0, a1);
  }

  public final static void Engine_suspendLogging(long a0, Engine a1) {
    NativeEngine.Engine_suspendLogging(a0, a1);
  }

  public final static void Executor_cancel(long a0, Executor a1, String a2) {
    // the base class does nothing
  }

  public final static void Executor_cancelSwigExplicitExecutor(long a0, Executor a1, String a2) {
    // the base class does nothing
  }

  public final static void Executor_change_ownership(Executor a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void Executor_director_connect(Executor a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static String Executor_post(long a0, Executor a1, long a2, Runnable a3) {
    return "";
  }

  public final static String Executor_postDelayed(long a0, Executor a1, long a2, Runnable a3, int a4) {
    return "";
  }

  public final static String Executor_postDelayedSwigExplicitExecutor(long a0, Executor a1, long a2, Runnable a3, int a4) {
    return "";
  }

  public final static String Executor_postSwigExplicitExecutor(long a0, Executor a1, long a2, Runnable a3) {
    return "";
  }

  public final static void ICall_answer(long a0, ICall a1) {
    NativeEngine.ICall_answer(a0, a1);
  }

  public final static void ICall_decline(long a0, ICall a1) {
    NativeEngine.ICall_decline(a0, a1);
  }

  public final static String ICall_getCallId(long a0, ICall a1) {
    return Heap.str(a0, "callid");
  }

  public final static int ICall_getCallState(long a0, ICall a1) {
    return Heap.integer(a0, "callstate");
  }

  public final static long ICall_getDuration(long a0, ICall a1) {
    return NativeEngine.ICall_getDuration(a0, a1);
  }

  public final static int ICall_getLastCallFailure(long a0, ICall a1) {
    return Heap.integer(a0, "lastcallfailure");
  }

  public final static String ICall_getLastCallFailureReason(long a0, ICall a1) {
    return Heap.str(a0, "lastcallfailurereason");
  }

  public final static String ICall_getRemotePartyDisplayName(long a0, ICall a1) {
    return Heap.str(a0, "remotepartydisplayname");
  }

  public final static String ICall_getRemotePartyDisplayNumber(long a0, ICall a1) {
    return Heap.str(a0, "remotepartydisplaynumber");
  }

  public final static String ICall_getRemotePartyId(long a0, ICall a1) {
    return Heap.str(a0, "remotepartyid");
  }

  public final static long ICall_getStartTime(long a0, ICall a1) {
    return Heap.lng(a0, "starttime");
  }

  public final static int ICall_getTerminatedReason(long a0, ICall a1) {
    return Heap.integer(a0, "terminatedreason");
  }

  public final static int ICall_getTerminatedReasonCause(long a0, ICall a1) {
    return Heap.integer(a0, "terminatedreasoncause");
  }

  public final static String ICall_getUniqueId(long a0, ICall a1) {
    return Heap.str(a0, "uniqueid");
  }

  public final static void ICall_hangup(long a0, ICall a1) {
    NativeEngine.ICall_hangup(a0, a1);
  }

  public final static void ICall_hold(long a0, ICall a1) {
    NativeEngine.ICall_hold(a0, a1);
  }

  public final static boolean ICall_isIncoming(long a0, ICall a1) {
    return Heap.bool(a0, "incoming");
  }

  public final static boolean ICall_isMuted(long a0, ICall a1) {
    return Heap.bool(a0, "muted");
  }

  public final static boolean ICall_isReferred(long a0, ICall a1) {
    return Heap.bool(a0, "referred");
  }

  public final static void ICall_mute(long a0, ICall a1) {
    NativeEngine.ICall_mute(a0, a1);
  }

  public final static void ICall_playAlertSound(long a0, ICall a1, String a2) {
    NativeEngine.ICall_playAlertSound(a0, a1, a2);
  }

  public final static void ICall_resume(long a0, ICall a1) {
    NativeEngine.ICall_resume(a0, a1);
  }

  public final static void ICall_sendDtmf(long a0, ICall a1, int a2) {
    NativeEngine.ICall_sendDtmf(a0, a1, a2);
  }

  public final static void ICall_setCallStateListener(long a0, ICall a1, long a2, CallStateListener a3) {
    Heap.set(a0, "callstatelistener", a3);
  }

  public final static void ICall_transferTo__SWIG_0(long a0, ICall a1, String a2) {
    NativeEngine.ICall_transferTo__SWIG_0(a0, a1, a2);
  }

  public final static void ICall_transferTo__SWIG_1(long a0, ICall a1, long a2, ICall a3) {
    NativeEngine.ICall_transferTo__SWIG_1(a0, a1, a2, a3);
  }

  public final static void ICall_unmute(long a0, ICall a1) {
    NativeEngine.ICall_unmute(a0, a1);
  }

  public final static void KeepAliveService_forceInitialRegistration(long a0, KeepAliveService a1, String a2) {
    NativeEngine.KeepAliveService_forceInitialRegistration(a0, a1, a2);
  }

  public final static void KeepAliveService_forceKeepAlive(long a0, KeepAliveService a1) {
    NativeEngine.KeepAliveService_forceKeepAlive(a0, a1);
  }

  public final static void KeepAliveService_forceReregistration(long a0, KeepAliveService a1) {
    NativeEngine.KeepAliveService_forceReregistration(a0, a1);
  }

  public final static int KeepAliveService_getKeepAliveInterval(long a0, KeepAliveService a1) {
    return Heap.integer(a0, "keepaliveinterval");
  }

  public final static void KeepAliveService_setKeepAliveInterval(long a0, KeepAliveService a1, int a2) {
    Heap.set(a0, "keepaliveinterval", a2);
  }

  public final static String LoggerListener_AdditionalInfo_file_get(long a0, LoggerListener.AdditionalInfo a1) {
    return Heap.str(a0, "file");
  }

  public final static void LoggerListener_AdditionalInfo_file_set(long a0, LoggerListener.AdditionalInfo a1, String a2) {
    Heap.set(a0, "file", a2);
  }

  public final static String LoggerListener_AdditionalInfo_function_get(long a0, LoggerListener.AdditionalInfo a1) {
    return Heap.str(a0, "function");
  }

  public final static void LoggerListener_AdditionalInfo_function_set(long a0, LoggerListener.AdditionalInfo a1, String a2) {
    Heap.set(a0, "function", a2);
  }

  public final static int LoggerListener_AdditionalInfo_line_get(long a0, LoggerListener.AdditionalInfo a1) {
    return Heap.integer(a0, "line");
  }

  public final static void LoggerListener_AdditionalInfo_line_set(long a0, LoggerListener.AdditionalInfo a1, int a2) {
    Heap.set(a0, "line", a2);
  }

  public final static String LoggerListener_AdditionalInfo_useCase_get(long a0, LoggerListener.AdditionalInfo a1) {
    return Heap.str(a0, "usecase");
  }

  public final static void LoggerListener_AdditionalInfo_useCase_set(long a0, LoggerListener.AdditionalInfo a1, String a2) {
    Heap.set(a0, "usecase", a2);
  }

  public final static void LoggerListener_change_ownership(LoggerListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void LoggerListener_director_connect(LoggerListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void LoggerListener_onLogMessage(long a0, LoggerListener a1, int a2, String a3, String a4, long a5, String a6, long a7, LoggerListener.AdditionalInfo a8) {
    // the base class does nothing
  }

  public final static void LoggerListener_onLogMessageSwigExplicitLoggerListener(long a0, LoggerListener a1, int a2, String a3, String a4, long a5, String a6, long a7, LoggerListener.AdditionalInfo a8) {
    // the base class does nothing
  }

  public final static void NetworkListener_change_ownership(NetworkListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void NetworkListener_director_connect(NetworkListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void NetworkListener_onConnectionStateChanged(long a0, NetworkListener a1, int a2) {
    // the base class does nothing
  }

  public final static void NetworkListener_onConnectionStateChangedSwigExplicitNetworkListener(long a0, NetworkListener a1, int a2) {
    // the base class does nothing
  }

  public final static void NetworkListener_onIpChanged(long a0, NetworkListener a1, String a2) {
    // the base class does nothing
  }

  public final static void NetworkListener_onIpChangedSwigExplicitNetworkListener(long a0, NetworkListener a1, String a2) {
    // the base class does nothing
  }

  public final static int NetworkService_getConnectionState(long a0, NetworkService a1) {
    return Heap.integer(a0, "connectionstate");
  }

  public final static String NetworkService_getLocalIpAddress(long a0, NetworkService a1) {
    return NativeEngine.NetworkService_getLocalIpAddress(a0, a1);
  }

  public final static int NetworkService_getNetworkPolicy(long a0, NetworkService a1) {
    return Heap.integer(a0, "networkpolicy");
  }

  public final static void NetworkService_setNetworkListener(long a0, NetworkService a1, long a2, NetworkListener a3) {
    Heap.set(a0, "networklistener", a3);
  }

  public final static void NetworkService_setNetworkPolicy(long a0, NetworkService a1, int a2) {
    Heap.set(a0, "networkpolicy", a2);
  }

  public final static int OperationResult_curlCode__get(long a0, OperationResult a1) {
    return Heap.integer(a0, "curlcode_");
  }

  public final static void OperationResult_curlCode__set(long a0, OperationResult a1, int a2) {
    Heap.set(a0, "curlcode_", a2);
  }

  public final static int OperationResult_httpResponseCode__get(long a0, OperationResult a1) {
    return Heap.integer(a0, "httpresponsecode_");
  }

  public final static void OperationResult_httpResponseCode__set(long a0, OperationResult a1, int a2) {
    Heap.set(a0, "httpresponsecode_", a2);
  }

  public final static void Participants_add(long a0, Participants a1, long a2, Conference.Participant a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long Participants_capacity(long a0, Participants a1) {
    return Heap.list(a0).size();
  }

  public final static void Participants_clear(long a0, Participants a1) {
    Heap.list(a0).clear();
  }

  public final static long Participants_get(long a0, Participants a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean Participants_isEmpty(long a0, Participants a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void Participants_reserve(long a0, Participants a1, long a2) {
    // lists grow as needed
  }

  public final static void Participants_set(long a0, Participants a1, int a2, long a3, Conference.Participant a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long Participants_size(long a0, Participants a1) {
    return Heap.list(a0).size();
  }

  public final static void PathStrategy_change_ownership(PathStrategy a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void PathStrategy_director_connect(PathStrategy a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static String PathStrategy_getUserPath(long a0, PathStrategy a1) {
    return "";
  }

  public final static String PathStrategy_getUserPathSwigExplicitPathStrategy(long a0, PathStrategy a1) {
    return "";
  }

  public final static void PersistenceStrategy_change_ownership(PersistenceStrategy a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void PersistenceStrategy_director_connect(PersistenceStrategy a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static boolean PersistenceStrategy_hasValueForKey(long a0, PersistenceStrategy a1, String a2) {
    return false;
  }

  public final static boolean PersistenceStrategy_hasValueForKeySwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2) {
    return false;
  }

  public final static boolean PersistenceStrategy_readBoolValue(long a0, PersistenceStrategy a1, String a2) {
    return false;
  }

  public final static boolean PersistenceStrategy_readBoolValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2) {
    return false;
  }

  public final static int PersistenceStrategy_readIntValue(long a0, PersistenceStrategy a1, String a2) {
    return 0;
  }

  public final static int PersistenceStrategy_readIntValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2) {
    return 0;
  }

  public final static String PersistenceStrategy_readStringValue(long a0, PersistenceStrategy a1, String a2) {
    return "";
  }

  public final static String PersistenceStrategy_readStringValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2) {
    return "";
  }

  public final static void PersistenceStrategy_writeBoolValue(long a0, PersistenceStrategy a1, String a2, boolean a3) {
    // the base class does nothing
  }

  public final static void PersistenceStrategy_writeBoolValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2, boolean a3) {
    // the base class does nothing
  }

  public final static void PersistenceStrategy_writeIntValue(long a0, PersistenceStrategy a1, String a2, int a3) {
    // the base class does nothing
  }

  public final static void PersistenceStrategy_writeIntValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2, int a3) {
    // the base class does nothing
  }

  public final static void PersistenceStrategy_writeStringValue(long a0, PersistenceStrategy a1, String a2, String a3) {
    // the base class does nothing
  }

  public final static void PersistenceStrategy_writeStringValueSwigExplicitPersistenceStrategy(long a0, PersistenceStrategy a1, String a2, String a3) {
    // the base class does nothing
  }

  public final static long PersonalContactService_createPersonalContact(long a0, PersonalContactService a1, long a2, ContactDocument a3, long a4, ContactDocumentAsyncResultListener a5) {
    return NativeEngine.PersonalContactService_createPersonalContact(a0, a1, a2, a3, a4, a5);
  }

  public final static long PersonalContactService_deletePersonalContact(long a0, PersonalContactService a1, String a2, long a3, AsyncTransactionListener a4) {
    return NativeEngine.PersonalContactService_deletePersonalContact(a0, a1, a2, a3, a4);
  }

  public final static long PersonalContactService_getPersonalContact(long a0, PersonalContactService a1, String a2, long a3, ContactDocumentAsyncResultListener a4) {
    return NativeEngine.PersonalContactService_getPersonalContact(a0, a1, a2, a3, a4);
  }

  public final static long PersonalContactService_updatePersonalContact(long a0, PersonalContactService a1, long a2, ContactDocument a3, long a4, AsyncTransactionListener a5) {
    return NativeEngine.PersonalContactService_updatePersonalContact(a0, a1, a2, a3, a4, a5);
  }

  public final static long PhoneLabelService_getLabels(long a0, PhoneLabelService a1, String a2, long a3, PhoneLabelsAsyncResultListener a4) {
    return NativeEngine.PhoneLabelService_getLabels(a0, a1, a2, a3, a4);
  }

  public final static String PhoneLabel_first_get(long a0, PhoneLabel a1) {
    return Heap.str(a0, "first");
  }

  public final static void PhoneLabel_first_set(long a0, PhoneLabel a1, String a2) {
    Heap.set(a0, "first", a2);
  }

  public final static String PhoneLabel_second_get(long a0, PhoneLabel a1) {
    return Heap.str(a0, "second");
  }

  public final static void PhoneLabel_second_set(long a0, PhoneLabel a1, String a2) {
    Heap.set(a0, "second", a2);
  }

  public final static void PhoneLabelsAsyncResultListener_change_ownership(PhoneLabelsAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void PhoneLabelsAsyncResultListener_director_connect(PhoneLabelsAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void PhoneLabelsAsyncResultListener_onFailure(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void PhoneLabelsAsyncResultListener_onSuccess(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void PhoneLabelsAsyncResultListener_onTimeout(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(long a0, PhoneLabelsAsyncResultListener a1, long a2, PhoneLabelsAsyncResult a3) {
    // the base class does nothing
  }

  public final static int PhoneLabelsAsyncResult_getResultCode(long a0, PhoneLabelsAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long PhoneLabelsAsyncResult_getValue(long a0, PhoneLabelsAsyncResult a1) {
    return Heap.objProp(a0, "value", "PhoneLabels");
  }

  public final static void PhoneLabels_add(long a0, PhoneLabels a1, long a2, PhoneLabel a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long PhoneLabels_capacity(long a0, PhoneLabels a1) {
    return Heap.list(a0).size();
  }

  public final static void PhoneLabels_clear(long a0, PhoneLabels a1) {
    Heap.list(a0).clear();
  }

  public final static long PhoneLabels_get(long a0, PhoneLabels a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean PhoneLabels_isEmpty(long a0, PhoneLabels a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void PhoneLabels_reserve(long a0, PhoneLabels a1, long a2) {
    // lists grow as needed
  }

  public final static void PhoneLabels_set(long a0, PhoneLabels a1, int a2, long a3, PhoneLabel a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long PhoneLabels_size(long a0, PhoneLabels a1) {
    return Heap.list(a0).size();
  }

  public final static String PhoneNumber_abbreviatedNumber_get(long a0, PhoneNumber a1) {
    return Heap.str(a0, "abbreviatednumber");
  }

  public final static void PhoneNumber_abbreviatedNumber_set(long a0, PhoneNumber a1, String a2) {
    Heap.set(a0, "abbreviatednumber", a2);
  }

  public final static boolean PhoneNumber_equals(long a0, PhoneNumber a1, long a2, PhoneNumber a3) {
    return NativeEngine.PhoneNumber_equals(a0, a1, a2, a3);
  }

  public final static String PhoneNumber_phoneNumber_get(long a0, PhoneNumber a1) {
    return Heap.str(a0, "phonenumber");
  }

  public final static void PhoneNumber_phoneNumber_set(long a0, PhoneNumber a1, String a2) {
    Heap.set(a0, "phonenumber", a2);
  }

  public final static boolean PhoneNumber_preferredNumber_get(long a0, PhoneNumber a1) {
    return Heap.bool(a0, "preferrednumber");
  }

  public final static void PhoneNumber_preferredNumber_set(long a0, PhoneNumber a1, boolean a2) {
    Heap.set(a0, "preferrednumber", a2);
  }

  public final static String PhoneNumber_type_get(long a0, PhoneNumber a1) {
    return Heap.str(a0, "type");
  }

  public final static void PhoneNumber_type_set(long a0, PhoneNumber a1, String a2) {
    Heap.set(a0, "type", a2);
  }

  public final static void PhoneNumbers_add(long a0, PhoneNumbers a1, long a2, PhoneNumber a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long PhoneNumbers_capacity(long a0, PhoneNumbers a1) {
    return Heap.list(a0).size();
  }

  public final static void PhoneNumbers_clear(long a0, PhoneNumbers a1) {
    Heap.list(a0).clear();
  }

  public final static long PhoneNumbers_get(long a0, PhoneNumbers a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean PhoneNumbers_isEmpty(long a0, PhoneNumbers a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void PhoneNumbers_reserve(long a0, PhoneNumbers a1, long a2) {
    // lists grow as needed
  }

  public final static void PhoneNumbers_set(long a0, PhoneNumbers a1, int a2, long a3, PhoneNumber a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long PhoneNumbers_size(long a0, PhoneNumbers a1) {
    return Heap.list(a0).size();
  }

  public final static void Runnable_change_ownership(Runnable a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void Runnable_director_connect(Runnable a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void Runnable_run(long a0, Runnable a1) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_change_ownership(ShortcutAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ShortcutAsyncResultListener_director_connect(ShortcutAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void ShortcutAsyncResultListener_onFailure(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_onFailureSwigExplicitShortcutAsyncResultListener(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_onSuccess(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_onSuccessSwigExplicitShortcutAsyncResultListener(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_onTimeout(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutAsyncResultListener_onTimeoutSwigExplicitShortcutAsyncResultListener(long a0, ShortcutAsyncResultListener a1, long a2, ShortcutAsyncResult a3) {
    // the base class does nothing
  }

  public final static int ShortcutAsyncResult_getResultCode(long a0, ShortcutAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long ShortcutAsyncResult_getValue(long a0, ShortcutAsyncResult a1) {
    return Heap.objProp(a0, "value", "Shortcut");
  }

  public final static long ShortcutService_createShortcut(long a0, ShortcutService a1, long a2, Shortcut a3, long a4, ShortcutAsyncResultListener a5) {
    return NativeEngine.ShortcutService_createShortcut(a0, a1, a2, a3, a4, a5);
  }

  public final static long ShortcutService_deleteShortcut(long a0, ShortcutService a1, String a2, long a3, AsyncTransactionListener a4) {
    return NativeEngine.ShortcutService_deleteShortcut(a0, a1, a2, a3, a4);
  }

  public final static String ShortcutService_getApproxUtcTime(long a0, ShortcutService a1, long a2) {
    return NativeEngine.ShortcutService_getApproxUtcTime(a0, a1, a2);
  }

  public final static long ShortcutService_getShortcut(long a0, ShortcutService a1, String a2, long a3, ShortcutAsyncResultListener a4) {
    return NativeEngine.ShortcutService_getShortcut(a0, a1, a2, a3, a4);
  }

  public final static long ShortcutService_getShortcuts__SWIG_0(long a0, ShortcutService a1, long a2, ShortcutsAsyncResultListener a3) {
    return NativeEngine.ShortcutService_getShortcuts__SWIG_0(a0, a1, a2, a3);
  }

  public final static long ShortcutService_getShortcuts__SWIG_1(long a0, ShortcutService a1) {
    return NativeEngine.ShortcutService_getShortcuts__SWIG_1(a0, a1);
  }

  public final static long ShortcutService_updateShortcut(long a0, ShortcutService a1, long a2, Shortcut a3, long a4, ShortcutAsyncResultListener a5) {
    return NativeEngine.ShortcutService_updateShortcut(a0, a1, a2, a3, a4, a5);
  }

  public final static int Shortcut_GetActivityDiversionMode(long a0, Shortcut a1) {
    return Heap.integer(a0, "activitydiversionmode");
  }

  public final static void Shortcut_SetActivityDiversionMode(long a0, Shortcut a1, int a2) {
    Heap.set(a0, "activitydiversionmode", a2);
  }

  public final static String Shortcut_getActivityId(long a0, Shortcut a1) {
    return Heap.str(a0, "activityid");
  }

  public final static int Shortcut_getAvailability(long a0, Shortcut a1) {
    return Heap.integer(a0, "availability");
  }

  public final static String Shortcut_getDiversionPhoneNumber(long a0, Shortcut a1) {
    return Heap.str(a0, "diversionphonenumber");
  }

  public final static int Shortcut_getDuration(long a0, Shortcut a1) {
    return Heap.integer(a0, "duration");
  }

  public final static long Shortcut_getDurationMinutes(long a0, Shortcut a1) {
    return Heap.lng(a0, "durationminutes");
  }

  public final static String Shortcut_getId(long a0, Shortcut a1) {
    return Heap.str(a0, "id");
  }

  public final static String Shortcut_getImageId(long a0, Shortcut a1) {
    return Heap.str(a0, "imageid");
  }

  public final static String Shortcut_getName(long a0, Shortcut a1) {
    return Heap.str(a0, "name");
  }

  public final static long Shortcut_getOrder(long a0, Shortcut a1) {
    return Heap.lng(a0, "order");
  }

  public final static void Shortcut_setActivityId(long a0, Shortcut a1, String a2) {
    Heap.set(a0, "activityid", a2);
  }

  public final static void Shortcut_setAvailability(long a0, Shortcut a1, int a2) {
    Heap.set(a0, "availability", a2);
  }

  public final static void Shortcut_setDiversionPhoneNumber(long a0, Shortcut a1, String a2) {
    Heap.set(a0, "diversionphonenumber", a2);
  }

  public final static void Shortcut_setDuration(long a0, Shortcut a1, int a2) {
    Heap.set(a0, "duration", a2);
  }

  public final static void Shortcut_setDurationMinutes(long a0, Shortcut a1, long a2) {
    Heap.set(a0, "durationminutes", a2);
  }

  public final static void Shortcut_setId(long a0, Shortcut a1, String a2) {
    Heap.set(a0, "id", a2);
  }

  public final static void Shortcut_setImageId(long a0, Shortcut a1, String a2) {
    Heap.set(a0, "imageid", a2);
  }

  public final static void Shortcut_setName(long a0, Shortcut a1, String a2) {
    Heap.set(a0, "name", a2);
  }

  public final static void Shortcut_setOrder(long a0, Shortcut a1, long a2) {
    Heap.set(a0, "order", a2);
  }

  public final static void ShortcutsAsyncResultListener_change_ownership(ShortcutsAsyncResultListener a0, long a1, boolean a2) {
    // ownership is not tracked
  }

  public final static void ShortcutsAsyncResultListener_director_connect(ShortcutsAsyncResultListener a0, long a1, boolean a2, boolean a3) {
    Heap.connect(a1, a0);
  }

  public final static void ShortcutsAsyncResultListener_onFailure(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutsAsyncResultListener_onFailureSwigExplicitShortcutsAsyncResultListener(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutsAsyncResultListener_onSuccess(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutsAsyncResultListener_onSuccessSwigExplicitShortcutsAsyncResultListener(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutsAsyncResultListener_onTimeout(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static void ShortcutsAsyncResultListener_onTimeoutSwigExplicitShortcutsAsyncResultListener(long a0, ShortcutsAsyncResultListener a1, long a2, ShortcutsAsyncResult a3) {
    // the base class does nothing
  }

  public final static int ShortcutsAsyncResult_getResultCode(long a0, ShortcutsAsyncResult a1) {
    return Heap.integer(a0, "resultcode");
  }

  public final static long ShortcutsAsyncResult_getValue(long a0, ShortcutsAsyncResult a1) {
    return Heap.objProp(a0, "value", "Shortcuts");
  }

  public final static void Shortcuts_add(long a0, Shortcuts a1, long a2, Shortcut a3) {
    Heap.list(a0).add(Heap.ref(Heap.copy(a2)));
  }

  public final static long Shortcuts_capacity(long a0, Shortcuts a1) {
    return Heap.list(a0).size();
  }

  public final static void Shortcuts_clear(long a0, Shortcuts a1) {
    Heap.list(a0).clear();
  }

  public final static long Shortcuts_get(long a0, Shortcuts a1, int a2) {
    return Heap.ptr(Heap.list(a0).get(a2));
  }

  public final static boolean Shortcuts_isEmpty(long a0, Shortcuts a1) {
    return Heap.list(a0).isEmpty();
  }

  public final static void Shortcuts_reserve(long a0, Shortcuts a1, long a2) {
    // lists grow as needed
  }

  public final static void Shortcuts_set(long a0, Shortcuts a1, int a2, long a3, Shortcut a4) {
    Heap.list(a0).set(a2, Heap.ref(Heap.copy(a3)));
  }

  public final static long Shortcuts_size(long a0, Shortcuts a1) {
    return Heap.list(a0).size();
  }

  public final static String UserCredentials_getPassword(long a0, UserCredentials a1) {
    return Heap.str(a0, "password");
  }

  public final static String UserCredentials_getUsername(long a0, UserCredentials a1) {
    return Heap.str(a0, "username");
  }

  public final static String Version_GetApiVersion(long a0, Version a1) {
    return NativeEngine.Version_GetApiVersion(a0, a1);
  }

  public final static String Version_GetCoreVersion(long a0, Version a1) {
    return NativeEngine.Version_GetCoreVersion(a0, a1);
  }

  public final static void delete_ApiAccessStrategy(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_AsyncTransaction(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_AsyncTransactionListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_BooleanAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_BooleanAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Call(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_CallLifecycleListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_CallService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_CallStateListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Calls(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Conference(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ConferenceAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ConferenceAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ConferenceService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Conference_Organizer(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Conference_Participant(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Conferences(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ConferencesAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ConferencesAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Configuration(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ContactDocument(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ContactDocumentAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ContactDocumentAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ContactListService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DeviceActivationAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DeviceActivationAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DeviceActivationInfo(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DeviceActivationService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DialInNumbers(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DiversionMapping(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DiversionMappingService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DiversionMappingServiceListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DiversionService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DiversionServiceListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Diversions(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_DocumentObject(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_EngineListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Executor(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ICall(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_KeepAliveService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_LoggerListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_LoggerListener_AdditionalInfo(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_NetworkListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_NetworkService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_OperationResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Participants(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PathStrategy(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PersistenceStrategy(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PersonalContactService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneLabel(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneLabelService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneLabels(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneLabelsAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneLabelsAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneNumber(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_PhoneNumbers(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Runnable(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Shortcut(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ShortcutAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ShortcutAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ShortcutService(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Shortcuts(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ShortcutsAsyncResult(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_ShortcutsAsyncResultListener(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_UserCredentials(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static void delete_Version(long a0) {
    // the stand-in heap keeps objects for as long as the process runs
  }

  public final static long new_ApiAccessStrategy() {
    return Heap.create("ApiAccessStrategy");
  }

  public final static long new_AsyncTransactionListener() {
    return Heap.create("AsyncTransactionListener");
  }

  public final static long new_BooleanAsyncResultListener() {
    return Heap.create("BooleanAsyncResultListener");
  }

  public final static long new_CallLifecycleListener() {
    return Heap.create("CallLifecycleListener");
  }

  public final static long new_CallStateListener() {
    return Heap.create("CallStateListener");
  }

  public final static long new_Calls__SWIG_0() {
    return Heap.create("Calls");
  }

  public final static long new_Calls__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_Conference() {
    return Heap.create("Conference");
  }

  public final static long new_ConferenceAsyncResultListener() {
    return Heap.create("ConferenceAsyncResultListener");
  }

  public final static long new_Conference_Organizer() {
    return Heap.create("Conference_Organizer");
  }

  public final static long new_Conference_Participant() {
    return Heap.create("Conference_Participant");
  }

  public final static long new_ConferencesAsyncResultListener() {
    return Heap.create("ConferencesAsyncResultListener");
  }

  public final static long new_Conferences__SWIG_0() {
    return Heap.create("Conferences");
  }

  public final static long new_Conferences__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_ContactDocumentAsyncResultListener() {
    return Heap.create("ContactDocumentAsyncResultListener");
  }

  public final static long new_ContactDocument__SWIG_0() {
    return Heap.create("ContactDocument");
  }

  public final static long new_ContactDocument__SWIG_1(long a0, ContactDocument a1) {
    return Heap.copy(a0);
  }

  public final static long new_DeviceActivationAsyncResultListener() {
    return Heap.create("DeviceActivationAsyncResultListener");
  }

  public final static long new_DeviceActivationInfo() {
    return Heap.create("DeviceActivationInfo");
  }

  public final static long new_DialInNumbers__SWIG_0() {
    return Heap.create("DialInNumbers");
  }

  public final static long new_DialInNumbers__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_DiversionMappingServiceListener() {
    return Heap.create("DiversionMappingServiceListener");
  }

  public final static long new_DiversionMapping__SWIG_0() {
    return Heap.create("DiversionMapping");
  }

  public final static long new_DiversionMapping__SWIG_1(long a0, DiversionMapping a1) {
    return Heap.copy(a0);
  }

  public final static long new_DiversionMapping__SWIG_2(String a0, String a1) {
    return NativeEngine.new_DiversionMapping__SWIG_2(a0, a1);
  }

  public final static long new_DiversionServiceListener() {
    return Heap.create("DiversionServiceListener");
  }

  public final static long new_Diversions__SWIG_0() {
    return Heap.create("Diversions");
  }

  public final static long new_Diversions__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_DocumentObject() {
    return Heap.create("DocumentObject");
  }

  public final static long new_EngineListener() {
    return Heap.create("EngineListener");
  }

  public final static long new_Executor() {
    return Heap.create("Executor");
  }

  public final static long new_LoggerListener() {
    return Heap.create("LoggerListener");
  }

  public final static long new_LoggerListener_AdditionalInfo() {
    return Heap.create("LoggerListener_AdditionalInfo");
  }

  public final static long new_NetworkListener() {
    return Heap.create("NetworkListener");
  }

  public final static long new_OperationResult() {
    return Heap.create("OperationResult");
  }

  public final static long new_Participants__SWIG_0() {
    return Heap.create("Participants");
  }

  public final static long new_Participants__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_PathStrategy() {
    return Heap.create("PathStrategy");
  }

  public final static long new_PersistenceStrategy() {
    return Heap.create("PersistenceStrategy");
  }

  public final static long new_PhoneLabel__SWIG_0() {
    return Heap.create("PhoneLabel");
  }

  public final static long new_PhoneLabel__SWIG_1(String a0, String a1) {
    return NativeEngine.new_PhoneLabel__SWIG_1(a0, a1);
  }

  public final static long new_PhoneLabel__SWIG_2(long a0, PhoneLabel a1) {
    return Heap.copy(a0);
  }

  public final static long new_PhoneLabelsAsyncResultListener() {
    return Heap.create("PhoneLabelsAsyncResultListener");
  }

  public final static long new_PhoneLabels__SWIG_0() {
    return Heap.create("PhoneLabels");
  }

  public final static long new_PhoneLabels__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_PhoneNumber__SWIG_0() {
    return Heap.create("PhoneNumber");
  }

  public final static long new_PhoneNumber__SWIG_1(long a0, PhoneNumber a1) {
    return Heap.copy(a0);
  }

  public final static long new_PhoneNumbers__SWIG_0() {
    return Heap.create("PhoneNumbers");
  }

  public final static long new_PhoneNumbers__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_Runnable() {
    return Heap.create("Runnable");
  }

  public final static long new_ShortcutAsyncResultListener() {
    return Heap.create("ShortcutAsyncResultListener");
  }

  public final static long new_Shortcut__SWIG_0() {
    return Heap.create("Shortcut");
  }

  public final static long new_Shortcut__SWIG_1(long a0, Shortcut a1) {
    return Heap.copy(a0);
  }

  public final static long new_ShortcutsAsyncResultListener() {
    return Heap.create("ShortcutsAsyncResultListener");
  }

  public final static long new_Shortcuts__SWIG_0() {
    return Heap.create("Shortcuts");
  }

  public final static long new_Shortcuts__SWIG_1(long a0) {
    return Heap.createList((int) a0);
  }

  public final static long new_UserCredentials(String a0, String a1) {
    return NativeEngine.new_UserCredentials(a0, a1);
  }
}
