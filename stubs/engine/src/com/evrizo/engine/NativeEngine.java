package com.evrizo.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the core of the native phone engine (behind enginesdkJNI): start and stop, sign-in
 * checked against the users of the phone server stand-in (GET {server}/stub/users), sign-out, calls
 * with their states (one connected at a time), hold, mute, DTMF and transfer, incoming calls ({@link enginesdk#receiveCall}),
 * ended calls logged on the phone server (and the end of a GSM call told to it),
 * conferences, shortcuts, personal contacts, favourites, diversions and their mappings kept in
 * memory, and device activation through the phone server stand-in. Results reach the Java
 * listeners through the Executor that the app gives the engine, as the native engine posts them.
 */
public final class NativeEngine {

    private static final String API_VERSION = "4.3.0";
    private static final String CORE_VERSION = "4.3.0-standin";
    /** How long the far end of an outgoing call rings before it answers, in milliseconds. */
    static final int ANSWER_DELAY_MS = 2000;

    private static long engine;
    private static Executor executor;
    private static int sequence;
    private static JSONObject signedInUser;
    private static final List<Long> calls = new ArrayList<>();
    private static final List<String[]> pendingInvites = new ArrayList<>();
    private static final Map<String, Long> conferences = new LinkedHashMap<>();
    private static final Map<String, Long> shortcuts = new LinkedHashMap<>();
    private static final Map<String, Long> contacts = new LinkedHashMap<>();
    private static final Set<String> favourites = new HashSet<>();
    private static final Map<String, Integer> contactStatus = new HashMap<>();
    private static final Map<String, String> diversionNumbers = new HashMap<>();
    private static final Map<String, Long> diversionMappings = new HashMap<>();

    private NativeEngine() {
    }

    // ---- engine -------------------------------------------------------------------------------

    /** A new process (the engine is given a new Android context) starts with nothing in memory. */
    static void reset() {
        engine = 0;
        signedInUser = null;
        calls.clear();
        pendingInvites.clear();
        conferences.clear();
        shortcuts.clear();
        contacts.clear();
        favourites.clear();
        contactStatus.clear();
        diversionNumbers.clear();
        diversionMappings.clear();
    }

    static long Engine_getInstance() {
        if (engine == 0) engine = Heap.create("Engine");
        return engine;
    }

    static void Engine_setExecutor(long ptr, Executor e) {
        executor = e;
    }

    static void Engine_start__SWIG_0(long ptr, Engine self) {
        Heap.set(ptr, "started", true);
        // The engine keeps the last account in its persistence, so a restarted process can sign in.
        PersistenceStrategy store = persistence();
        long config = config();
        if (store != null && store.hasValueForKey("account/username") && Heap.str(config, "username").isEmpty()) {
            Heap.set(config, "username", store.readStringValue("account/username"));
            Heap.set(config, "password", store.readStringValue("account/password"));
        }
    }

    static void Engine_start__SWIG_1(long ptr, Engine self, int timeout) {
        Engine_start__SWIG_0(ptr, self);
    }

    static void Engine_stop(long ptr, Engine self) {
        if (Heap.bool(ptr, "loggedin")) Engine_logout(ptr, self);
        Heap.set(ptr, "started", false);
    }

    static void Engine_suspendLogging(long ptr, Engine self) {
        Heap.set(ptr, "loggingsuspended", true);
    }

    static void Engine_resumeLogging(long ptr, Engine self) {
        Heap.set(ptr, "loggingsuspended", false);
    }

    static void Engine_login__SWIG_0(long ptr, Engine self, long credentials, UserCredentials c) {
        // A configured device activation (servers from 4.3) signs in with its ticket, not with the user's password.
        if (Heap.has(config(), "deviceactivationinfo")) {
            long info = Heap.objProp(config(), "deviceactivationinfo", "DeviceActivationInfo");
            signIn(Heap.str(info, "userid"), Heap.str(info, "ticket"), true);
            return;
        }
        signIn(Heap.str(credentials, "username"), Heap.str(credentials, "password"), false);
    }

    static void Engine_login__SWIG_1(long ptr, Engine self, long info, DeviceActivationInfo i) {
        signIn(Heap.str(info, "userid"), Heap.str(info, "ticket"), true);
    }

    private static void signIn(final String username, final String secret, final boolean byTicket) {
        if (!Heap.bool(engine, "started") || Heap.bool(engine, "loggedin")) return;
        final EngineListener listener = (EngineListener) Heap.get(engine, "enginelistener");
        post(new java.lang.Runnable() {
            public void run() {
                if (listener != null) listener.onSigningIn();
            }
        }, 0);
        SigningInFailure failure = null;
        JSONObject user = null;
        try {
            JSONArray users = new JSONArray(http("GET", server() + "/stub/users", null));
            for (int i = 0; i < users.length() && user == null; i++) {
                JSONObject u = users.getJSONObject(i);
                boolean named = username.equals(u.optString("userId")) || username.equals(u.optString("extension")) || username.equals(u.optString("phoneNumber"));
                String expected = byTicket ? u.optString("ticket") : u.optString("sipPassword", u.optString("password"));
                if (named && !secret.isEmpty() && secret.equals(expected)) user = u;
            }
            if (user == null) failure = SigningInFailure.SigningInFailureAuthenticationFailed;
        } catch (Exception e) {
            failure = SigningInFailure.SigningInFailureConnectionFailed;
        }
        final SigningInFailure result = failure;
        final JSONObject account = user;
        post(new java.lang.Runnable() {
            public void run() {
                if (result != null) {
                    if (listener != null) listener.onSigningInFailed(result);
                    return;
                }
                signedInUser = account;
                Heap.set(engine, "loggedin", true);
                long config = config();
                Heap.set(config, "username", username);
                Heap.set(config, "password", byTicket ? "" : secret);
                if (Heap.str(config, "sipinstanceid").isEmpty()) Heap.set(config, "sipinstanceid", UUID.randomUUID().toString());
                PersistenceStrategy store = persistence();
                if (store != null) {
                    store.writeStringValue("account/username", username);
                    store.writeStringValue("account/password", byTicket ? "" : secret);
                    store.writeStringValue("server/instance", Heap.str(config, "sipinstanceid"));
                }
                if (listener != null) listener.onSignedIn();
                List<String[]> invites = new ArrayList<>(pendingInvites);
                pendingInvites.clear();
                for (String[] invite : invites) receiveCall(invite[0], invite[1]);
            }
        }, 0);
    }

    static void Engine_logout(long ptr, Engine self) {
        if (!Heap.bool(ptr, "loggedin")) return;
        final EngineListener listener = (EngineListener) Heap.get(ptr, "enginelistener");
        if (listener != null) listener.onSigningOut(SignoutReason.SignoutReasonUnknown);
        for (Long call : new ArrayList<>(calls)) end(call, ICall.CallState.Disconnected);
        Heap.set(ptr, "loggedin", false);
        signedInUser = null;
        PersistenceStrategy store = persistence();
        if (store != null) store.writeStringValue("account/password", "");
        post(new java.lang.Runnable() {
            public void run() {
                if (listener != null) listener.onSignedOut(SignoutReason.SignoutReasonUnknown);
            }
        }, 0);
    }

    static String Version_GetApiVersion(long ptr, Version self) {
        return API_VERSION;
    }

    static String Version_GetCoreVersion(long ptr, Version self) {
        return CORE_VERSION;
    }

    static String NetworkService_getLocalIpAddress(long ptr, NetworkService self) {
        return "127.0.0.1";
    }

    static void KeepAliveService_forceKeepAlive(long ptr, KeepAliveService self) {
        Heap.set(ptr, "lastkeepalive", System.currentTimeMillis());
    }

    static void KeepAliveService_forceReregistration(long ptr, KeepAliveService self) {
        Heap.set(ptr, "lastkeepalive", System.currentTimeMillis());
    }

    static void KeepAliveService_forceInitialRegistration(long ptr, KeepAliveService self, String ip) {
        Heap.set(ptr, "lastkeepalive", System.currentTimeMillis());
    }

    // ---- calls --------------------------------------------------------------------------------

    static boolean CallService_isPlaceCallAllowed(long ptr, CallService self) {
        return Heap.bool(engine, "loggedin");
    }

    static long CallService_getCalls(long ptr, CallService self) {
        return Heap.newList(calls);
    }

    static long CallService_placeCall__SWIG_1(long ptr, CallService self, String number) {
        return CallService_placeCall__SWIG_0(ptr, self, number, 0);
    }

    static long CallService_placeCall__SWIG_0(long ptr, CallService self, String number, int line) {
        if (!CallService_isPlaceCallAllowed(ptr, self) || number == null || number.isEmpty()) return 0;
        holdOthers(0);
        final long call = newCall(number, nameOf(number), false, ICall.CallState.Connecting);
        post(new java.lang.Runnable() {
            public void run() {
                if (state(call) == ICall.CallState.Connecting) setState(call, ICall.CallState.Calling);
            }
        }, 0);
        post(new java.lang.Runnable() {
            public void run() {
                if (state(call) == ICall.CallState.Calling) setState(call, ICall.CallState.Connected);
            }
        }, ANSWER_DELAY_MS);
        return call;
    }

    /** A call that reaches this device: it rings if signed in, else it waits for the sign-in. */
    static void receiveCall(String number, String name) {
        if (!Heap.bool(engine, "loggedin")) {
            pendingInvites.add(new String[]{number, name});
            return;
        }
        int incoming = 0;
        for (Long call : calls) if (Heap.bool(call, "incoming")) incoming++;
        int limit = Heap.integer(config(), "incomingcallslimit");
        if (limit > 0 && incoming >= limit) return;
        newCall(number, name == null || name.isEmpty() ? nameOf(number) : name, true, ICall.CallState.Ringing);
    }

    static void ICall_answer(long call, ICall self) {
        if (state(call) != ICall.CallState.Ringing) return;
        holdOthers(call);
        setState(call, ICall.CallState.Connected);
    }

    /** One call is connected at a time, as on a phone system: the others are put on hold. */
    private static void holdOthers(long call) {
        for (Long other : new ArrayList<>(calls)) if (other != call) ICall_hold(other, null);
    }

    static void ICall_decline(long call, ICall self) {
        if (state(call) != ICall.CallState.Ringing) return;
        setState(call, ICall.CallState.Declining);
        later(call, ICall.CallState.Declined);
    }

    static void ICall_hangup(long call, ICall self) {
        if (!calls.contains(call)) return;
        setState(call, ICall.CallState.Disconnecting);
        later(call, ICall.CallState.Disconnected);
    }

    static void ICall_hold(final long call, ICall self) {
        if (state(call) != ICall.CallState.Connected) return;
        setState(call, ICall.CallState.Holding);
        post(new java.lang.Runnable() {
            public void run() {
                if (state(call) == ICall.CallState.Holding) setState(call, ICall.CallState.OnHold);
            }
        }, 0);
    }

    static void ICall_resume(final long call, ICall self) {
        if (state(call) != ICall.CallState.OnHold) return;
        holdOthers(call);
        setState(call, ICall.CallState.Resuming);
        post(new java.lang.Runnable() {
            public void run() {
                if (state(call) == ICall.CallState.Resuming) setState(call, ICall.CallState.Connected);
            }
        }, 0);
    }

    static void ICall_mute(long call, ICall self) {
        Heap.set(call, "muted", true);
    }

    static void ICall_unmute(long call, ICall self) {
        Heap.set(call, "muted", false);
    }

    static void ICall_sendDtmf(long call, ICall self, int tone) {
        String digits = "0123456789*#";
        Heap.set(call, "dtmf", Heap.str(call, "dtmf") + digits.charAt(tone));
    }

    static void ICall_playAlertSound(long call, ICall self, String sound) {
        Heap.set(call, "alertsound", sound);
    }

    static void ICall_transferTo__SWIG_0(long call, ICall self, String uri) {
        ICall.CallState s = state(call);
        if (s != ICall.CallState.Connected && s != ICall.CallState.OnHold) return;
        Heap.set(call, "transferredto", uri);
        setState(call, ICall.CallState.BlindTransferring);
        later(call, ICall.CallState.Disconnected);
    }

    static void ICall_transferTo__SWIG_1(long call, ICall self, long target, ICall t) {
        if (!calls.contains(call) || !calls.contains(target)) return;
        Heap.set(call, "transferredto", Heap.str(target, "remotepartydisplaynumber"));
        setState(call, ICall.CallState.Transferring);
        later(call, ICall.CallState.Disconnected);
        later(target, ICall.CallState.Disconnected);
    }

    static long ICall_getDuration(long call, ICall self) {
        long start = Heap.lng(call, "starttime");
        return start == 0 ? 0 : (android.os.SystemClock.elapsedRealtime() - start) / 1000;
    }

    private static long newCall(String number, String name, boolean incoming, ICall.CallState first) {
        long call = Heap.create("Call");
        Heap.set(call, "uniqueid", UUID.randomUUID().toString());
        Heap.set(call, "callid", "call-" + (++sequence));
        Heap.set(call, "remotepartydisplaynumber", number);
        Heap.set(call, "remotepartyid", number);
        Heap.set(call, "remotepartydisplayname", name);
        Heap.set(call, "incoming", incoming);
        Heap.set(call, "created", System.currentTimeMillis());
        Heap.set(call, "lastcallfailure", ICall.CallFailure.UnknownFailure.swigValue());
        Heap.set(call, "callstate", first.swigValue());
        calls.add(call);
        CallLifecycleListener lifecycle = (CallLifecycleListener) Heap.get(callService(), "calllifecyclelistener");
        if (lifecycle != null) lifecycle.onCallCreated(new Call(call, false));
        setState(call, first);
        return call;
    }

    private static ICall.CallState state(long call) {
        return calls.contains(call) ? ICall.CallState.swigToEnum(Heap.integer(call, "callstate")) : ICall.CallState.Terminated;
    }

    private static void setState(long call, ICall.CallState s) {
        Heap.set(call, "callstate", s.swigValue());
        if (s == ICall.CallState.Connected && Heap.lng(call, "starttime") == 0) Heap.set(call, "starttime", android.os.SystemClock.elapsedRealtime());
        Call wrapper = new Call(call, false);
        CallStateListener all = (CallStateListener) Heap.get(callService(), "callstatelistener");
        if (all != null) all.onCallStateChanged(wrapper, s);
        CallStateListener own = (CallStateListener) Heap.get(call, "callstatelistener");
        if (own != null) own.onCallStateChanged(wrapper, s);
        if (s == ICall.CallState.Terminated) {
            calls.remove(call);
            CallLifecycleListener lifecycle = (CallLifecycleListener) Heap.get(callService(), "calllifecyclelistener");
            if (lifecycle != null) lifecycle.onCallTerminated(wrapper);
        }
    }

    /** The call reaches the given end state next, then is terminated. */
    private static void later(final long call, final ICall.CallState endState) {
        post(new java.lang.Runnable() {
            public void run() {
                end(call, endState);
            }
        }, 0);
    }

    private static void end(long call, ICall.CallState endState) {
        if (!calls.contains(call)) return;
        setState(call, endState);
        logCall(call);
        setState(call, ICall.CallState.Terminated);
    }

    /** The phone system logs the ended call in the communication logs (POST {server}/stub/call), before the app hears of its end. */
    private static void logCall(long call) {
        long start = Heap.lng(call, "starttime"), now = android.os.SystemClock.elapsedRealtime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            http("POST", server() + "/stub/call", new JSONObject().put("userId", signedInUser.optString("userId")).put("number", Heap.str(call, "remotepartydisplaynumber"))
                    .put("incoming", Heap.bool(call, "incoming")).put("answered", start != 0).put("startTime", format.format(new Date(Heap.lng(call, "created"))))
                    .put("duration", String.valueOf(start == 0 ? 0 : (now - start) / 1000)).toString());
        } catch (Exception e) {
            // the phone server is gone: the call is not logged
        }
    }

    /**
     * The engine watches the device's telephony, as the native engine does through its Telephony object. The phone system
     * carries the user's GSM calls: when one ends, it hears of it (POST {server}/stub/gsm-call-ended) and ends what it
     * was doing with that call (a transfer).
     */
    static void watchTelephony(Object context) {
        android.content.Context app = ((android.content.Context) context).getApplicationContext();
        ((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).listen(new android.telephony.PhoneStateListener() {
            private boolean inCall;

            @Override
            public void onCallStateChanged(int state, String number) {
                ApiAccessStrategy access = engine == 0 ? null : (ApiAccessStrategy) Heap.get(engine, "apiaccessstrategy");
                if (state == android.telephony.TelephonyManager.CALL_STATE_IDLE && inCall && access != null) {
                    try {
                        http("POST", server() + "/stub/gsm-call-ended", new JSONObject().put("userId", access.getUserId()).toString());
                    } catch (Exception e) {
                        // the phone server is gone
                    }
                }
                inCall = state == android.telephony.TelephonyManager.CALL_STATE_OFFHOOK || inCall && state != android.telephony.TelephonyManager.CALL_STATE_IDLE;
            }
        }, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
    }

    // ---- conferences --------------------------------------------------------------------------

    static long ConferenceService_createConference(long ptr, ConferenceService self, long conference, Conference c, long lp, final ConferenceAsyncResultListener listener) {
        long copy = Heap.copy(conference);
        if (Heap.str(copy, "id").isEmpty()) Heap.set(copy, "id", "conf-" + (++sequence));
        if (Heap.str(copy, "pincode").isEmpty()) Heap.set(copy, "pincode", String.valueOf(100000 + (sequence * 7919) % 900000));
        Heap.set(copy, "webmeetallowed", "true"); // the stand-in server's users all have web meetings (collaboration)
        long organizer = Heap.objProp(copy, "organizer", "Organizer");
        ApiAccessStrategy access = (ApiAccessStrategy) Heap.get(engine, "apiaccessstrategy");
        if (Heap.str(organizer, "id").isEmpty() && access != null) {
            Heap.set(organizer, "id", access.getUserId() + "@" + access.getDomain()); // the API's user, as the app compares it (user@domain)
        }
        JSONObject user = access == null ? null : user(access.getUserId());
        if (Heap.str(organizer, "firstname").isEmpty() && user != null) {
            String[] name = user.optString("displayName").split(" ", 2);
            Heap.set(organizer, "firstname", name[0]);
            Heap.set(organizer, "lastname", name.length > 1 ? name[1] : "");
            Heap.set(organizer, "businessphone", user.optString("phoneNumber"));
        }
        conferences.put(Heap.str(copy, "id"), copy);
        return conferenceResult(200, copy, listener);
    }

    /** A conference's name, as the phone server names its web meet (null: no such conference). */
    public static String conferenceName(String id) {
        Long conference = conferences.get(id);
        return conference == null ? null : Heap.str(conference, "name");
    }

    static long ConferenceService_updateConference(long ptr, ConferenceService self, long conference, Conference c, long lp, ConferenceAsyncResultListener listener) {
        String id = Heap.str(conference, "id");
        if (!conferences.containsKey(id)) return conferenceResult(404, 0, listener);
        long copy = Heap.copy(conference);
        conferences.put(id, copy);
        return conferenceResult(200, copy, listener);
    }

    static long ConferenceService_getConference(long ptr, ConferenceService self, String id, long lp, ConferenceAsyncResultListener listener) {
        Long conference = conferences.get(id);
        return conferenceResult(conference == null ? 404 : 200, conference == null ? 0 : conference, listener);
    }

    static long ConferenceService_getConferences(long ptr, ConferenceService self, long lp, final ConferencesAsyncResultListener listener) {
        List<Long> sorted = new ArrayList<>(conferences.values());
        Collections.sort(sorted, (a, b) -> Heap.str(a, "starttime").compareTo(Heap.str(b, "starttime")));
        final long result = Heap.create("ConferencesAsyncResult");
        Heap.set(result, "resultcode", 200);
        Heap.set(result, "value", Heap.ref(Heap.copy(Heap.newList(sorted))));
        post(new java.lang.Runnable() {
            public void run() {
                listener.onSuccess(new ConferencesAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    static long ConferenceService_deleteConference(long ptr, ConferenceService self, String id, long lp, AsyncTransactionListener listener) {
        return transaction(conferences.remove(id) != null ? 200 : 404, listener);
    }

    static long ConferenceService_joinConference__SWIG_0(long ptr, ConferenceService self, String id, int place, long lp, AsyncTransactionListener listener) {
        final Long conference = conferences.get(id);
        if (conference == null) return transaction(404, listener);
        AnswerPlace answerPlace = AnswerPlace.swigToEnum(place);
        if (answerPlace == AnswerPlace.AnswerPlaceAll || answerPlace == AnswerPlace.AnswerPlaceSoftphone) {
            // The conference bridge calls the user back on this device.
            post(new java.lang.Runnable() {
                public void run() {
                    receiveCall(Heap.str(conference, "pincode"), Heap.str(conference, "name"));
                }
            }, 0);
        }
        return transaction(200, listener);
    }

    static long ConferenceService_joinConference__SWIG_1(long ptr, ConferenceService self, String id, String number, long lp, AsyncTransactionListener listener) {
        return transaction(conferences.containsKey(id) && number != null && !number.isEmpty() ? 200 : 404, listener);
    }

    private static long conferenceResult(int code, long conference, final ConferenceAsyncResultListener listener) {
        final long result = Heap.create("ConferenceAsyncResult");
        Heap.set(result, "resultcode", code);
        if (conference != 0) Heap.set(result, "value", Heap.ref(Heap.copy(conference)));
        post(new java.lang.Runnable() {
            public void run() {
                if (Heap.integer(result, "resultcode") == 200) listener.onSuccess(new ConferenceAsyncResult(result, false));
                else listener.onFailure(new ConferenceAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    // ---- shortcuts ----------------------------------------------------------------------------

    static long ShortcutService_createShortcut(long ptr, ShortcutService self, long shortcut, Shortcut s, long lp, ShortcutAsyncResultListener listener) {
        long copy = Heap.copy(shortcut);
        if (Heap.str(copy, "id").isEmpty()) Heap.set(copy, "id", "shortcut-" + (++sequence));
        if (Heap.lng(copy, "order") == 0) Heap.set(copy, "order", (long) shortcuts.size() + 1);
        shortcuts.put(Heap.str(copy, "id"), copy);
        return shortcutResult(200, copy, listener);
    }

    static long ShortcutService_updateShortcut(long ptr, ShortcutService self, long shortcut, Shortcut s, long lp, ShortcutAsyncResultListener listener) {
        String id = Heap.str(shortcut, "id");
        if (!shortcuts.containsKey(id)) return shortcutResult(404, 0, listener);
        long copy = Heap.copy(shortcut);
        shortcuts.put(id, copy);
        return shortcutResult(200, copy, listener);
    }

    static long ShortcutService_getShortcut(long ptr, ShortcutService self, String id, long lp, ShortcutAsyncResultListener listener) {
        Long shortcut = shortcuts.get(id);
        return shortcutResult(shortcut == null ? 404 : 200, shortcut == null ? 0 : shortcut, listener);
    }

    static long ShortcutService_getShortcuts__SWIG_0(long ptr, ShortcutService self, long lp, final ShortcutsAsyncResultListener listener) {
        final long result = Heap.create("ShortcutsAsyncResult");
        Heap.set(result, "resultcode", 200);
        Heap.set(result, "value", Heap.ref(ShortcutService_getShortcuts__SWIG_1(ptr, self)));
        post(new java.lang.Runnable() {
            public void run() {
                listener.onSuccess(new ShortcutsAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    static long ShortcutService_getShortcuts__SWIG_1(long ptr, ShortcutService self) {
        List<Long> sorted = new ArrayList<>(shortcuts.values());
        Collections.sort(sorted, (a, b) -> Long.compare(Heap.lng(a, "order"), Heap.lng(b, "order")));
        return Heap.copy(Heap.newList(sorted));
    }

    static long ShortcutService_deleteShortcut(long ptr, ShortcutService self, String id, long lp, AsyncTransactionListener listener) {
        return transaction(shortcuts.remove(id) != null ? 200 : 404, listener);
    }

    static String ShortcutService_getApproxUtcTime(long ptr, ShortcutService self, long deltaFromNowSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + deltaFromNowSeconds * 1000));
    }

    private static long shortcutResult(int code, long shortcut, final ShortcutAsyncResultListener listener) {
        final long result = Heap.create("ShortcutAsyncResult");
        Heap.set(result, "resultcode", code);
        if (shortcut != 0) Heap.set(result, "value", Heap.ref(Heap.copy(shortcut)));
        post(new java.lang.Runnable() {
            public void run() {
                if (Heap.integer(result, "resultcode") == 200) listener.onSuccess(new ShortcutAsyncResult(result, false));
                else listener.onFailure(new ShortcutAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    // ---- contacts -----------------------------------------------------------------------------

    static long PersonalContactService_getPersonalContact(long ptr, PersonalContactService self, String id, long lp, ContactDocumentAsyncResultListener listener) {
        Long contact = contacts.get(id);
        return contactResult(contact == null ? 404 : 200, contact == null ? 0 : contact, listener);
    }

    static long PersonalContactService_createPersonalContact(long ptr, PersonalContactService self, long contact, ContactDocument c, long lp, ContactDocumentAsyncResultListener listener) {
        long copy = Heap.copy(contact);
        Heap.set(copy, "cid", "contact-" + (++sequence));
        contacts.put(Heap.str(copy, "cid"), copy);
        return contactResult(200, copy, listener);
    }

    static long PersonalContactService_updatePersonalContact(long ptr, PersonalContactService self, long contact, ContactDocument c, long lp, AsyncTransactionListener listener) {
        String id = Heap.str(contact, "cid");
        if (!contacts.containsKey(id)) return transaction(404, listener);
        contacts.put(id, Heap.copy(contact));
        return transaction(200, listener);
    }

    static long PersonalContactService_deletePersonalContact(long ptr, PersonalContactService self, String id, long lp, AsyncTransactionListener listener) {
        return transaction(contacts.remove(id) != null ? 200 : 404, listener);
    }

    static long ContactListService_addContact(long ptr, ContactListService self, String id, long lp, AsyncTransactionListener listener) {
        favourites.add(id);
        return transaction(200, listener);
    }

    static long ContactListService_removeContact(long ptr, ContactListService self, String id, long lp, AsyncTransactionListener listener) {
        return transaction(favourites.remove(id) ? 200 : 404, listener);
    }

    static long ContactListService_setContactStatus(long ptr, ContactListService self, String id, int status, long lp, AsyncTransactionListener listener) {
        contactStatus.put(id, status);
        return transaction(200, listener);
    }

    static long ContactListService_isFavoriteContact(long ptr, ContactListService self, String id, long lp, final BooleanAsyncResultListener listener) {
        final long result = Heap.create("BooleanAsyncResult");
        Heap.set(result, "resultcode", 200);
        Heap.set(result, "value", favourites.contains(id));
        post(new java.lang.Runnable() {
            public void run() {
                listener.onSuccess(new BooleanAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    static long PhoneLabelService_getLabels(long ptr, PhoneLabelService self, String at, long lp, final PhoneLabelsAsyncResultListener listener) {
        long labels = Heap.create("PhoneLabels");
        String[][] table = {{"work", "Work"}, {"mobile", "Mobile"}, {"home", "Home"}, {"other", "Other"}};
        for (String[] row : table) Heap.list(labels).add(Heap.ref(new_PhoneLabel__SWIG_1(row[0], row[1])));
        final long result = Heap.create("PhoneLabelsAsyncResult");
        Heap.set(result, "resultcode", 200);
        Heap.set(result, "value", Heap.ref(labels));
        post(new java.lang.Runnable() {
            public void run() {
                listener.onSuccess(new PhoneLabelsAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    private static long contactResult(int code, long contact, final ContactDocumentAsyncResultListener listener) {
        final long result = Heap.create("ContactDocumentAsyncResult");
        Heap.set(result, "resultcode", code);
        if (contact != 0) Heap.set(result, "value", Heap.ref(Heap.copy(contact)));
        post(new java.lang.Runnable() {
            public void run() {
                if (Heap.integer(result, "resultcode") == 200) listener.onSuccess(new ContactDocumentAsyncResult(result, false));
                else listener.onFailure(new ContactDocumentAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    // ---- device activation --------------------------------------------------------------------

    static long DeviceActivationService_requestActivationCode(long ptr, DeviceActivationService self, String server, String uid, String instanceId, int type, long lp, AsyncTransactionListener listener) {
        int code;
        try {
            http("POST", server + "/stub/activation-code", new JSONObject().put("phoneNumber", uid).toString());
            code = 200;
        } catch (HttpError e) {
            code = e.code;
        } catch (Exception e) {
            code = 408;
        }
        return transaction(code, listener);
    }

    static long DeviceActivationService_activateDeviceWithActivationCode(long ptr, DeviceActivationService self, String server, String uid, String instanceId, int type, String activationCode, long lp, DeviceActivationAsyncResultListener listener) {
        return activate(server, "phoneNumber", uid, "activationCode", activationCode, listener);
    }

    static long DeviceActivationService_activateDeviceWithPassword(long ptr, DeviceActivationService self, String server, String uid, String instanceId, int type, String password, long lp, DeviceActivationAsyncResultListener listener) {
        return activate(server, "userId", uid, "password", password, listener);
    }

    private static long activate(String server, String idKey, String id, String secretKey, String secret, final DeviceActivationAsyncResultListener listener) {
        final long result = Heap.create("DeviceActivationAsyncResult");
        try {
            JSONObject info = new JSONObject(http("POST", server + "/stub/activate", new JSONObject().put(idKey, id).put(secretKey, secret).toString()));
            long value = Heap.create("DeviceActivationInfo");
            Heap.set(value, "userid", info.optString("userId"));
            Heap.set(value, "domain", info.optString("domain"));
            Heap.set(value, "ticket", info.optString("ticket"));
            Heap.set(value, "baseurl", info.optString("baseUrl"));
            Heap.set(result, "value", Heap.ref(value));
            Heap.set(result, "resultcode", 200);
        } catch (HttpError e) {
            Heap.set(result, "resultcode", e.code);
        } catch (Exception e) {
            Heap.set(result, "resultcode", 408);
        }
        post(new java.lang.Runnable() {
            public void run() {
                if (Heap.integer(result, "resultcode") == 200) listener.onSuccess(new DeviceActivationAsyncResult(result, false));
                else listener.onFailure(new DeviceActivationAsyncResult(result, false));
            }
        }, 0);
        return result;
    }

    // ---- diversions ---------------------------------------------------------------------------

    static void DiversionService_AddDiversionServiceListener(long ptr, DiversionService self, long lp, DiversionServiceListener listener) {
        List<DiversionServiceListener> listeners = Heap.listeners(ptr, "listeners");
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    static void DiversionService_RemoveDiversionServiceListener(long ptr, DiversionService self, long lp, DiversionServiceListener listener) {
        Heap.listeners(ptr, "listeners").remove(listener);
    }

    static void DiversionService_QueryDiversionPhoneNumber(final long ptr, DiversionService self, String baseUrl, String tenantId, final String subscriberId, String token) {
        Heap.set(ptr, "querydiversionrequeststatus", RequestStatus.IN_PROGRESS.swigValue());
        post(new java.lang.Runnable() {
            public void run() {
                String number = diversionNumbers.containsKey(subscriberId) ? diversionNumbers.get(subscriberId) : "";
                Heap.set(ptr, "diversionphonenumber", number);
                Heap.set(ptr, "querydiversionrequeststatus", RequestStatus.DONE.swigValue());
                for (DiversionServiceListener l : new ArrayList<DiversionServiceListener>(Heap.<DiversionServiceListener>listeners(ptr, "listeners"))) {
                    l.OnGetRequestStatusChanged(RequestStatus.DONE, ok());
                    l.OnDiversionStatusChanged(number);
                }
            }
        }, 0);
    }

    static void DiversionService_SetDiversionPhoneNumber__SWIG_1(long ptr, DiversionService self, String baseUrl, String tenantId, String subscriberId, String token, String phoneNumber) {
        DiversionService_SetDiversionPhoneNumber__SWIG_0(ptr, self, baseUrl, tenantId, subscriberId, token, phoneNumber, true);
    }

    static void DiversionService_SetDiversionPhoneNumber__SWIG_0(final long ptr, DiversionService self, String baseUrl, String tenantId, final String subscriberId, String token, final String phoneNumber, boolean async) {
        Heap.set(ptr, "setdiversionrequeststatus", RequestStatus.IN_PROGRESS.swigValue());
        post(new java.lang.Runnable() {
            public void run() {
                diversionNumbers.put(subscriberId, phoneNumber);
                Heap.set(ptr, "diversionphonenumber", phoneNumber);
                Heap.set(ptr, "setdiversionrequeststatus", RequestStatus.DONE.swigValue());
                for (DiversionServiceListener l : new ArrayList<DiversionServiceListener>(Heap.<DiversionServiceListener>listeners(ptr, "listeners"))) {
                    l.OnSetRequestStatusChanged(RequestStatus.DONE, ok());
                    l.OnDiversionStatusChanged(phoneNumber);
                }
            }
        }, 0);
    }

    static void DiversionMappingService_AddDiversionMappingListener(long ptr, DiversionMappingService self, long lp, DiversionMappingServiceListener listener) {
        List<DiversionMappingServiceListener> listeners = Heap.listeners(ptr, "listeners");
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    static void DiversionMappingService_RemoveDiversionMappingListener(long ptr, DiversionMappingService self, long lp, DiversionMappingServiceListener listener) {
        Heap.listeners(ptr, "listeners").remove(listener);
    }

    static void DiversionMappingService_QueryDiversions(final long ptr, DiversionMappingService self, String baseUrl, String tenantId, final String subscriberId, String token) {
        post(new java.lang.Runnable() {
            public void run() {
                Long mappings = diversionMappings.get(subscriberId);
                long current = mappings == null ? Heap.create("Diversions") : Heap.copy(mappings);
                Heap.set(ptr, "diversions", Heap.ref(current));
                for (DiversionMappingServiceListener l : new ArrayList<DiversionMappingServiceListener>(Heap.<DiversionMappingServiceListener>listeners(ptr, "listeners"))) {
                    l.OnQueryDiversionsMapping(RequestStatus.DONE, ok());
                    l.OnDiversionsUpdated(new Diversions(current, false));
                }
            }
        }, 0);
    }

    static void DiversionMappingService_SetDiversions(final long ptr, DiversionMappingService self, String baseUrl, String tenantId, final String subscriberId, String token, long diversions, Diversions d) {
        final long copy = Heap.copy(diversions);
        post(new java.lang.Runnable() {
            public void run() {
                diversionMappings.put(subscriberId, copy);
                Heap.set(ptr, "diversions", Heap.ref(Heap.copy(copy)));
                for (DiversionMappingServiceListener l : new ArrayList<DiversionMappingServiceListener>(Heap.<DiversionMappingServiceListener>listeners(ptr, "listeners"))) {
                    l.OnSetDiversionsMapping(RequestStatus.DONE, ok());
                    l.OnDiversionsUpdated(new Diversions(copy, false));
                }
            }
        }, 0);
    }

    private static OperationResult ok() {
        OperationResult result = new OperationResult();
        result.setHttpResponseCode_(200);
        return result;
    }

    // ---- values -------------------------------------------------------------------------------

    static long new_UserCredentials(String username, String password) {
        long ptr = Heap.create("UserCredentials");
        Heap.set(ptr, "username", username);
        Heap.set(ptr, "password", password);
        return ptr;
    }

    static long new_DiversionMapping__SWIG_2(String activityId, String phoneNumber) {
        long ptr = Heap.create("DiversionMapping");
        Heap.set(ptr, "activityid", activityId);
        Heap.set(ptr, "phonenumber", phoneNumber);
        return ptr;
    }

    static long new_PhoneLabel__SWIG_1(String first, String second) {
        long ptr = Heap.create("PhoneLabel");
        Heap.set(ptr, "first", first);
        Heap.set(ptr, "second", second);
        return ptr;
    }

    static boolean ContactDocument_equals(long a, ContactDocument x, long b, ContactDocument y) {
        return Heap.equal(a, b);
    }

    static boolean DiversionMapping_equals(long a, DiversionMapping x, long b, DiversionMapping y) {
        return Heap.equal(a, b);
    }

    static boolean PhoneNumber_equals(long a, PhoneNumber x, long b, PhoneNumber y) {
        return Heap.equal(a, b);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static long config() {
        return Heap.objProp(Engine_getInstance(), "configuration", "Configuration");
    }

    private static long callService() {
        return Heap.objProp(Engine_getInstance(), "callservice", "CallService");
    }

    private static PersistenceStrategy persistence() {
        return (PersistenceStrategy) Heap.get(Engine_getInstance(), "persistencestrategy");
    }

    /** The phone server: the API access strategy's server, else the configured server URL. */
    private static String server() {
        ApiAccessStrategy access = (ApiAccessStrategy) Heap.get(engine, "apiaccessstrategy");
        String server = access == null ? "" : access.getServer();
        if (server == null || server.isEmpty()) server = Heap.str(config(), "serverurl");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /** The display name of the user with this number or extension, else the number itself. */
    private static String nameOf(String number) {
        JSONObject u = user(number);
        // a far end outside the phone server is shown by its number
        return u == null ? number : u.optString("displayName", number);
    }

    /** The phone server's user with this user id, number or extension, or null. */
    private static JSONObject user(String id) {
        try {
            JSONArray users = new JSONArray(http("GET", server() + "/stub/users", null));
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (id.equals(u.optString("userId")) || id.equals(u.optString("extension")) || id.equals(u.optString("phoneNumber"))) return u;
            }
        } catch (Exception e) {
            // the phone server is not reached
        }
        return null;
    }

    private static long transaction(int code, final AsyncTransactionListener listener) {
        final long result = Heap.create("AsyncTransaction");
        Heap.set(result, "resultcode", code);
        post(new java.lang.Runnable() {
            public void run() {
                if (Heap.integer(result, "resultcode") == 200) listener.onSuccess(new AsyncTransaction(result, false));
                else listener.onFailure(new AsyncTransaction(result, false));
            }
        }, 0);
        return result;
    }

    /** Runs the task through the app's executor, as the native engine posts its callbacks. */
    static void post(final java.lang.Runnable task, int delayMs) {
        if (executor == null) {
            task.run();
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        };
        if (delayMs > 0) executor.postDelayed(runnable, delayMs);
        else executor.post(runnable);
    }

    static final class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) throw new HttpError(code);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
