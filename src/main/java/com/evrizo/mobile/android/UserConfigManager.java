/*
 * Keeps the user's server configuration on the phone. It downloads a JSON config over HTTP, writes
 * feature flags and user details into Preferences, and holds activities, roles, answer places and
 * directory fields in memory. A main-looper Handler runs a four-state machine: requestUpdate,
 * scheduled refreshes, a successful parse and download failures each post a message, the current
 * state picks the handler method for it, and setState runs the entry action of the new state.
 * Entering UPDATING calls fetchConfig, whose AsyncTask downloads and parses on a worker thread and
 * then posts MSG_UPDATED, or MSG_FAILURE_RETRY through reportError. CONFIGURED and ERROR each
 * schedule the next fetch, so once started the cycle continues without outside calls.
 * RequestCallback listeners are called at each fetch start, success and error, and activities are
 * saved to Preferences as Gson strings so they survive restarts.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.Preferences.TransferType;
import com.evrizo.mobile.android.events.EventChannel2;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The config manager fetches the user configuration from the server and makes sure the state of
 * this is persisted on the phone.
 */
public class UserConfigManager {

    /**
     * Log tag, also checked by Log.isLoggable before each debug or trace line so the message
     * string is only built when that level is enabled.
     */
    private static final String NAME = "UserConfigManager";
    /**
     * Preferences key that saveActivities writes the string set under and loadActivities reads
     * from; changing it leaves previously stored activities unread.
     */
    private static final String ACTIVITY_SET = "acti";
    /**
     * Lazily created by getInstance.
     */
    private static UserConfigManager instance;
    /**
     * Reset to false at the start of each parseConfig and set only from the "sms-allowed" value of
     * userconfig, so a missing or unreadable value leaves it false.
     */
    private boolean smsAllowed;

    /**
     * Activities by key. loadActivities replaces this map during construction, and parseConfig
     * replaces its contents only when the download yielded at least one activity.
     */
    private Map<String, UserActivity> activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
    /**
     * Directory fields by id. parseDirectoryField adds or overwrites by id and parseConfig does
     * not clear this map, so fields accumulate across downloads.
     */
    private Map<String, DirectoryField> directoryFields = Collections.synchronizedMap(new LinkedHashMap<String, DirectoryField>());
    /**
     * Set from the top-level "privacyUrl" of each config; null when the key is absent.
     */
    private String privacyUrl;
    private String legalUrl;
    /**
     * Roles in server order. Cleared at the start of every parseConfig and refilled from
     * userconfig, so a config without roles leaves it empty.
     */
    private LinkedHashMap<String, Role> roles = new LinkedHashMap<String, Role>();
    /**
     * Answer places in server order, cleared on each parse; being a list, duplicate entries are
     * kept.
     */
    private ArrayList<AnswerPlace> answerPlaces = new ArrayList<AnswerPlace>();
    /**
     * Callbacks are invoked from both the main thread and the fetch worker thread;
     * CopyOnWriteArraySet iterates over a snapshot, so adding or removing during a notification
     * does not disturb it, and adding the same listener twice keeps one entry.
     */
    private Set<RequestCallback> listeners = new CopyOnWriteArraySet<RequestCallback>();
    /**
     * True once a download has returned status 200 or a ServerVersion was stored by an earlier
     * run; isLoaded reads it.
     */
    private boolean loaded = false;
    private Handler handler = new ConfigHandler(this);

    /**
     * Read by ConfigHandler to choose the handler method; assigned only here and in setState.
     */
    private ConfigState state = ConfigState.UNCONFIGURED;
    /**
     * Device identifier computed once when the manager is built and passed to every
     * EventChannelImpl that getCredentials creates.
     */
    private String userAgent = CommonUtils.getDeviceIdentifier(
            EvrizoApplication.getInstance());

    /**
     * Delivers state-machine messages on the main thread, so every transition and each fetchConfig
     * call started by a message runs there, which is where AsyncTask.execute has to be called. It
     * reaches the manager through a WeakReference and drops messages once the manager has been
     * collected.
     */
    private static class ConfigHandler extends Handler {
        private final WeakReference<UserConfigManager> manager;

        ConfigHandler(UserConfigManager userConfigManager) {
            // Binding to the main looper explicitly lets getInstance run first on any thread; the
            // no-argument Handler constructor would need a looper on the creating thread.
            super(Looper.getMainLooper());
            this.manager = new WeakReference<UserConfigManager>(userConfigManager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the manager has been garbage-collected; the message is then ignored.
            UserConfigManager mgr = manager.get();
            if (mgr != null) {
                // The state is read at delivery time, not posting time: a tick posted while
                // CONFIGURED but delivered after the switch to UPDATING is only logged.
                switch (mgr.state) {
                    case UNCONFIGURED:
                        mgr.handleUnconfiguredEvent(msg);
                        break;
                    case CONFIGURED:
                        mgr.handleConfiguredEvent(msg);
                        break;
                    case UPDATING:
                        mgr.handleUpdatingEvent(msg);
                        break;
                    case ERROR:
                        mgr.handleErrorEvent(msg);
                        break;
                }
            }
        }
    }

    /**
     * Transitions: UNCONFIGURED, CONFIGURED and ERROR go to UPDATING on a tick or refetch;
     * UPDATING goes to CONFIGURED on MSG_UPDATED and to ERROR on MSG_FAILURE_RETRY; fetchConfig
     * drops back to UNCONFIGURED when it has no usable URL.
     */
    private enum ConfigState {
        UNCONFIGURED, CONFIGURED, UPDATING, ERROR
    }

    /**
     * Each constant name is sent verbatim as an X-Evrizo-Supported header value, and several are
     * compared with feature names in parseFeature. Renaming a constant changes what goes over the
     * wire.
     */
    public enum Capability {
        /**
         * The order of these constants has no effect on the request, because fetchConfig adds each
         * header by explicit reference; only the names matter.
         */
        commLog, mobileTransferType,
        acdAttendantGroups, mobileVoIP, scheduledPresence, presenceUntilNextWorkingDay,
        availabilityOverride, diversion, activityDiversion, contactStatus, conference,
        federatedQueues, directoryFields, httpInitiatedTransfer, contactScheduledPresence, collaboration,
        miTeamCollaboration, outboundCallerId, groupsCallLog, groupsCallLogv2, downloadVoiceMail, groups,
        mobileVoIPSettings
    }

    /**
     * Event codes are put in both arg1, which the state handlers switch on, and what, which
     * removeMessages matches on. MSG_TICK comes from requestUpdate.
     */
    private static final int MSG_TICK = 0;

    /**
     * Posted by reportError after any failed download; only UPDATING acts on it, by moving to
     * ERROR.
     */
    private static final int MSG_FAILURE_RETRY = 1;

    /**
     * Posted with a delay by scheduleDownload, which first removes any pending one, so at most one
     * is queued at a time.
     */
    private static final int MSG_FORCE_REFETCH = 2;

    /**
     * Posted by the fetch task after a 200 response has been parsed.
     */
    private static final int MSG_UPDATED = 3;

    /**
     * Create a new UserConfigManager and restore the activities stored on the phone.
     */
    private UserConfigManager() {
        // A stored ServerVersion is written only by parseConfig, so its presence marks the manager
        // loaded at startup without network access; the state still starts as UNCONFIGURED until a
        // message arrives.
        if (Preferences.getInstance().hasValue(Preferences.SettingKey.ServerVersion)) {
            setLoaded(true);
        }
        // loadActivities assigns a new map to the activities field rather than filling the initial
        // one.
        loadActivities();
    }

    /**
     * The entry action runs synchronously inside this call: entering UPDATING calls fetchConfig,
     * which can itself call setState(UNCONFIGURED) before this call returns.
     */
    private void setState(ConfigState newState) {
        if (Log.isLoggable(NAME, Log.DEBUG)) {
            Logger2.debug(NAME, "Change state to: " + newState.name());
        }
        this.state = newState;
        switch (this.state) {
            case CONFIGURED:
                // The interval is a stored string of milliseconds, defaulting to 86400000, which
                // is 24 hours. It must parse as a decimal long, or Long.valueOf throws
                // NumberFormatException here on the main thread.
                scheduleDownload(Long.valueOf(Preferences.getInstance().getString(Preferences.SettingKey.TimeoutUpdateUserConfig, "86400000")));
                break;
            case UPDATING:
                // Starting the download on entry means every message that leads to UPDATING starts
                // one download, and ticks arriving while UPDATING are ignored.
                fetchConfig();
                break;
            case ERROR:
                // 30000 ms is a 30 second retry; there is no limit on attempts, so a failing
                // server is contacted every 30 seconds until a download succeeds.
                scheduleDownload(30000);
                break;
            // Nothing is scheduled, so leaving UNCONFIGURED needs a tick from requestUpdate or a
            // refetch that was already queued.
            case UNCONFIGURED:
                // NO-OP
                break;
        }
    }

    /**
     * UNCONFIGURED is the state before the first download and after fetchConfig found no usable
     * URL; a tick or refetch starts a download, while a failure message is only logged.
     */
    private void handleUnconfiguredEvent(Message msg) {
        switch (msg.arg1) {
            case MSG_TICK:
            case MSG_FORCE_REFETCH:
                setState(ConfigState.UPDATING);
                break;
            case MSG_UPDATED:
                // Entering CONFIGURED schedules the next refresh; execution then continues into
                // the default branch, so the debug line is also written for this event.
                setState(ConfigState.CONFIGURED);
                // NO BREAK!
            default:
                if (Log.isLoggable(NAME, Log.DEBUG)) {
                    Logger2.debug(NAME, "unhandled event: " + msg.arg1);
                }
                break;
        }
    }

    /**
     * While configured, a user tick or the scheduled refetch starts a new download; update and
     * failure messages arriving here are only logged.
     */
    private void handleConfiguredEvent(Message msg) {
        switch (msg.arg1) {
            case MSG_TICK:
            case MSG_FORCE_REFETCH:
                setState(ConfigState.UPDATING);
                break;
            default:
                if (Log.isLoggable(NAME, Log.DEBUG)) {
                    Logger2.debug(NAME, "unhandled event: " + msg.arg1);
                }
                break;
        }
    }

    /**
     * Ignoring ticks and refetches here keeps the state machine to one download at a time.
     */
    private void handleUpdatingEvent(Message msg) {
        switch (msg.arg1) {
            case MSG_TICK:
            case MSG_FORCE_REFETCH:
                if (Log.isLoggable(NAME, Log.DEBUG)) {
                    Logger2.debug(NAME, "Alreday updating");
                }
                break;
            case MSG_FAILURE_RETRY:
                // Entering ERROR schedules a refetch in 30 seconds.
                setState(ConfigState.ERROR);
                break;
            case MSG_UPDATED:
                // Execution continues into the default branch after the transition, as in
                // handleUnconfiguredEvent.
                setState(ConfigState.CONFIGURED);
                // NO BREAK!
            default:
                if (Log.isLoggable(NAME, Log.DEBUG)) {
                    Logger2.debug(NAME, "unhandled event: " + msg.arg1);
                }
                break;
        }
    }

    /**
     * A tick here starts a download before the 30 second retry; the pending refetch is removed
     * when CONFIGURED or ERROR next schedules one, or ignored if it fires during UPDATING.
     */
    private void handleErrorEvent(Message msg) {
        switch (msg.arg1) {
            case MSG_TICK:
            case MSG_FORCE_REFETCH:
                setState(ConfigState.UPDATING);
                break;
            case MSG_UPDATED:
                setState(ConfigState.CONFIGURED);
                // NO BREAK!
            default:
                if (Log.isLoggable(NAME, Log.DEBUG)) {
                    Logger2.debug(NAME, "unhandled event: " + msg.arg1);
                }
                break;
        }
    }

    /**
     * Creates the manager on the first call; the constructor reads Preferences and the stored
     * activities.
     */
    public static UserConfigManager getInstance() {
        if (instance == null) {
            instance = new UserConfigManager();
        }
        return instance;
    }

    /**
     * Called on entry to UPDATING. It notifies listeners, builds the config URL and headers, then
     * hands the request to an AsyncTask that downloads and parses on a worker thread. The result
     * reaches the state machine only through messages: MSG_UPDATED on success and
     * MSG_FAILURE_RETRY from reportError on any failure.
     */
    private void fetchConfig() {
        // Listeners get onCancel before the URL is checked, so they are called even when no URL
        // exists and the state falls back to UNCONFIGURED.
        notifyUpdateStarted();
        String urlTemp = Preferences.getInstance().buildUrl(2, null);
        // Without a URL the state returns to UNCONFIGURED and no retry is scheduled; only a later
        // requestUpdate starts another attempt, and listeners get no onError.
        if (urlTemp == null) {
            setState(ConfigState.UNCONFIGURED);
            return;
        }
        // Added with a leading "&", so the URL from buildUrl is expected to carry a query string
        // already.
        urlTemp += "&lang=" + CommonUtils.getDeviceLocale();
        try {
            // A MalformedURLException from building the request is handled at the bottom of this
            // method by returning to UNCONFIGURED.
            HttpRequest req = new HttpRequest(urlTemp, null, 0);
            //Adding info to the config request
            req.addHeader("Evrizo-App-Info", CommonUtils.getAppVersion(EvrizoApplication.getInstance()));
            // One X-Evrizo-Supported header is sent per capability, covering every Capability
            // constant. A new constant needs its own line here and a branch in parseFeature.
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.mobileVoIP.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.scheduledPresence.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.acdAttendantGroups.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.commLog.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.directoryFields.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.mobileTransferType.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.presenceUntilNextWorkingDay.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.availabilityOverride.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.diversion.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.activityDiversion.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.contactStatus.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.conference.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.federatedQueues.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.httpInitiatedTransfer.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.contactScheduledPresence.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.collaboration.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.miTeamCollaboration.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.outboundCallerId.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.groupsCallLog.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.downloadVoiceMail.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.groupsCallLogv2.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.groups.name());
            req.addHeader("X-Evrizo-Supported", UserConfigManager.Capability.mobileVoIPSettings.name());
            // The anonymous task keeps an implicit reference to the manager while it runs; the
            // annotation silences the lint warning about that.
            @SuppressLint("StaticFieldLeak") AsyncTask<HttpRequest, Integer, Void> task = new AsyncTask<HttpRequest, Integer, Void>() {

                // HTTP status of this task's response; stays 0 when the request itself throws.
                int statusCode = 0;

                @Override
                protected Void doInBackground(HttpRequest... params) {
                    HttpRequest req = params[0];
                    try {
                        // Runs on the worker thread; an IOException from the request is caught by
                        // the outer catch and reported with code 500.
                        HttpResponse resp = HttpClient.getInstance().get(req);
                        statusCode = resp.getStatusCode();
                        if (statusCode == 200) {
                            // Set before the body is parsed, so a 200 response with an unreadable
                            // body still marks the manager loaded while reporting error -1.
                            setLoaded(true);
                            try {
                                String config = resp.readBody();
                                // nextValue returns whatever JSON value the body starts with; a
                                // body that is not a JSON object makes the cast throw
                                // ClassCastException, reported as -1.
                                JSONObject root = (JSONObject) new JSONTokener(config).nextValue();
                                // parseConfig runs on this worker thread and writes Preferences
                                // and the in-memory collections before the handler learns of the
                                // update.
                                parseConfig(root);
                                Message msg = Message.obtain();
                                msg.arg1 = MSG_UPDATED;
                                msg.what = MSG_UPDATED;
                                msg.obj = "";
                                // Both arg1 and what carry the code: arg1 chooses the transition
                                // and what lets removeMessages match it.
                                handler.sendMessage(msg);
                                // onSuccess is called on the worker thread, not the main thread,
                                // so listeners that touch views need to post to the main thread.
                                notifyConfigUpdated();
                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                                // Every body-parsing failure is reported as code -1 with its
                                // exception; the state then moves to ERROR and retries in 30
                                // seconds.
                                reportError(-1, cce);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                reportError(-1, ioe);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                reportError(-1, e);
                            }
                        } else {
                            // A non-200 status is passed on as the code with no throwable; for
                            // example a 401 response gives onError(401, null) and a retry 30
                            // seconds later.
                            reportError(statusCode, null);
                        }
                    } catch (IOException ioe) {
                        // A transport failure is reported as 500 although no response was
                        // received.
                        reportError(500, ioe);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    handleResult(unused);
                }

                protected void handleResult(Void unused) {

                }
            };
            // On API 11 and later, execute runs tasks one at a time on a shared serial executor,
            // so this download can wait behind other AsyncTasks of the app.
            task.execute(req);
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            // A malformed URL is treated like a missing one: UNCONFIGURED, no retry and no
            // listener error.
            setState(ConfigState.UNCONFIGURED);
        }
    }

    /**
     * Replaces any pending refetch with one due after millis, so CONFIGURED and ERROR never stack
     * refreshes; for example a 30 second retry still pending when a success schedules the 24 hour
     * refresh is dropped. Ticks from requestUpdate are left in the queue.
     */
    private void scheduleDownload(long millis) {
        // removeMessages matches on what, which is why every message sets what to the same code as
        // arg1.
        handler.removeMessages(MSG_FORCE_REFETCH);
        if (Log.isLoggable(NAME, Log.DEBUG)) {
            Logger2.debug(NAME, "Scheduling next download of config to be in: " + millis + "(ms)");
        }
        Message msg = Message.obtain();
        msg.arg1 = MSG_FORCE_REFETCH;
        msg.what = MSG_FORCE_REFETCH;
        msg.obj = "";
        handler.sendMessageDelayed(msg, millis);
    }

    /**
     * Request a future download of user configuration from the server.
     */
    public void requestUpdate() {
        Message msg = Message.obtain();
        msg.arg1 = MSG_TICK;
        msg.what = MSG_TICK;
        msg.obj = "";
        // Each call queues its own tick after 100 ms; the first one starts a download and later
        // ones that arrive while it is running are ignored in UPDATING.
        handler.sendMessageDelayed(msg, 100);
    }


    /**
     * Applies a downloaded config: it resets per-download state, writes feature flags and user
     * details to Preferences, reads the userconfig lists into memory and saves activities. Each
     * section has its own try block, so a malformed section is printed and skipped while later
     * sections still apply. List sections accept three shapes: a JSON array, an object holding an
     * array or single object under a singular key, or a bare object read as one entry.
     */
    protected void parseConfig(JSONObject config) {
        // Reset first so that a config without these sections leaves them false or empty rather
        // than holding values from the previous download.
        smsAllowed = false;
        roles.clear();
        answerPlaces.clear();

        // Remembers whether a Preferences batch was open; it is ended for the writes below and
        // begun again after commitChanges.
        boolean reopen = Preferences.getInstance().isInBatch();
        if (reopen) {
            Preferences.getInstance().endBatch();
        }
        JSONArray arr = null;
        try {
            // Without a "mobileconfig" object the root object is read instead
            config = config.getJSONObject("mobileconfig");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Features come in three shapes: a top-level array, an object with a single "feature"
        // object, or an object with a "feature" array. Each shape resets the flags and then
        // applies the entries; when "features" is absent, every flag keeps its stored value.
        if (config.optJSONArray("features") != null) { //Array of features
            try {
                arr = config.getJSONArray("features");
                int len = arr.length();
                // The reset makes any feature missing from the list read as disabled;
                // FeatureGroups is the exception, defaulting to true so only a groups entry can
                // turn it off.
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureVoip, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureACD, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureSchedulePresence, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturePresenceUntilNextWorkingDay, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureAvailabilityOverride, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureActivityDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactStatus, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureConference, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactScheduledPresence, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureRooms, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureCollaboration, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, false);
                // Groups
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroups, true);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false);
                for (int i = 0; i < len; i++) {
                    // A non-object entry makes the cast throw ClassCastException, which escapes to
                    // the fetch task and is reported as -1; a JSONException ends the loop here and
                    // also skips the voicemail default below.
                    parseFeature((JSONObject) arr.get(i));
                }
                // Runs after the entries because it only turns voicemail download on when no entry
                // named that feature.
                applyVoicemailDefault(arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (config.optJSONObject("features") != null) {
            // optJSONObject returns null when "feature" is an array, which sends that case to the
            // branch further down.
            JSONObject obj = config.optJSONObject("features").optJSONObject("feature");
            if (obj != null) { //Single feature
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureVoip, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureACD, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureSchedulePresence, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturePresenceUntilNextWorkingDay, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureAvailabilityOverride, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureActivityDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactStatus, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureConference, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactScheduledPresence, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureCollaboration, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureRooms, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false);
                // Groups
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroups, true);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false);
                try {
                    parseFeature(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same rule as applyVoicemailDefault for a single entry: if the entry is, say,
                // commLog and the resource default is true, FeatureDownloadVoiceMail ends up true.
                if (!hasNamedFeature(obj, Capability.downloadVoiceMail.name())) {
                    if (EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail)) {
                        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, true);
                    }
                }
            } else if (config.optJSONObject("features").optJSONArray("feature") != null) { //Array of features inside the features object
                arr = config.optJSONObject("features").optJSONArray("feature");
                int len = arr.length();
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureVoip, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureACD, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureSchedulePresence, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturePresenceUntilNextWorkingDay, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureAvailabilityOverride, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureActivityDiversion, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactStatus, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureConference, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactScheduledPresence, false);
                // Blind transfer
                Preferences.getInstance().setInt(Preferences.SettingKey.FeatureTransfer, TransferType.BLIND_TRANSFER.ordinal());
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureCollaboration, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureRooms, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLog, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, false);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false);
                // Groups
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureGroups, true);
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false);
                for (int i = 0; i < len; i++) {
                    try {
                        // Each entry has its own try block, so one malformed entry is skipped and
                        // the rest still apply.
                        parseFeature(arr.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                applyVoicemailDefault(arr);
            }
        }

        // The download date is parsed only to be logged at VERBOSE level; a JSONException in this
        // block returns from parseConfig before user details and userconfig are read.
        if (config.optJSONObject("expiry") != null) {
            try {
                JSONObject obj = config.getJSONObject("expiry");
                if (!obj.isNull("downloadDate")) {
                    Date config_time = CommonUtils.parseLocalDateTime(obj.getString("downloadDate"));
                    if (Log.isLoggable(NAME, Log.VERBOSE)) {
                        Logger2.trace(NAME, "Config download date: " + config_time.toLocaleString());
                    }
                }
                obj.isNull("homeInterval");
                obj.isNull("roamingInterval");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Handle the user config stuff
        try {
            // displayName is written only when present, so a config without it keeps the stored
            // name.
            if (config.opt("displayName") != null) {
                Preferences.getInstance().setString(Preferences.SettingKey.UserDisplayName, config.getString("displayName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optString gives "" for a missing key, so a missing or empty domain keeps the stored
        // value.
        if (!config.optString("domain").equals("")) {
            try {
                Preferences.getInstance().setString(SettingKey.UserDomain, config.getString("domain"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unlike displayName, a missing phoneNumber clears the stored number to "".
        if (config.has("phoneNumber")) {
            try {
                Preferences.getInstance().setString(Preferences.SettingKey.DeviceNumber, config.getString("phoneNumber"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Preferences.getInstance().setString(Preferences.SettingKey.DeviceNumber, "");
        }
        if (config.has("userId")) {
            try {
                Preferences.getInstance().setString(Preferences.SettingKey.UserName, config.getString("userId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing or unreadable callControlPrefix stores "" rather than keeping the old
            // prefix.
            if (config.opt("callControlPrefix") != null) {
                Preferences.getInstance().setString(Preferences.SettingKey.TransferPrefix, config.getString("callControlPrefix"));
            } else {
                Preferences.getInstance().setString(Preferences.SettingKey.TransferPrefix, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Preferences.getInstance().setString(Preferences.SettingKey.TransferPrefix, "");
        }
        try {
            // The constructor checks for this value to mark the manager loaded on the next start.
            if (config.opt("serverVersion") != null) {
                Preferences.getInstance().setString(Preferences.SettingKey.ServerVersion, config.getString("serverVersion"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Commits the Preferences writes made so far; the emergency numbers and the activity set
        // below are written after this commit and after the batch is reopened.
        Preferences.getInstance().commitChanges();
        if (reopen) {
            Preferences.getInstance().beginBatch();
        }

        JSONObject userConfiguration;
        try {
            // A config without userconfig returns here: roles and answer places stay empty after
            // the reset above, while activities, emergency numbers and the legal and privacy URLs
            // keep their previous values and activities are not saved again.
            userConfiguration = config.getJSONObject("userconfig");
        } catch (JSONException e) {
            // If we fail to get user config, we can't update activities.
            e.printStackTrace();
            return;
        }

        try {
            smsAllowed = userConfiguration.getBoolean("sms-allowed");
        } catch (JSONException e) {
            // If we fails to parse a field we ignore it, and get the rest of the stuff in.
            e.printStackTrace();
        }

        /*
         * Map of known activities from the server. We use a temporary map, so that the
         * current activities are only replaced once parsing is done.
         */
        Map<String, UserActivity> knownActivities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());

        try {
            // isNull is true for a missing key and for JSON null; then nothing is parsed,
            // knownActivities stays empty and the current activities are kept.
            if (!userConfiguration.isNull("activities")) {
                JSONArray activitiesList = userConfiguration.getJSONArray("activities");
                for (int index = 0; index < activitiesList.length(); index++) {
                    // A JSONException, for example because "activities" is an object, jumps to the
                    // fallback below; activities already added stay in knownActivities.
                    parseActivity((JSONObject) activitiesList.get(index), knownActivities);
                }
            }
        } catch (JSONException e) {
            try {
                JSONObject activitiesList = userConfiguration.getJSONObject("activities");
                if (activitiesList.optJSONArray("activity") != null) {
                    JSONArray activity = activitiesList.getJSONArray("activity");
                    for (int index = 0; index < activity.length(); index++) {
                        parseActivity(activity.getJSONObject(index), knownActivities);
                    }
                } else if (!activitiesList.isNull("activity")) {
                    JSONObject object = activitiesList.getJSONObject("activity");
                    parseActivity(object, knownActivities);
                } else {
                    // Neither an "activity" array nor object: the wrapper itself is read as one
                    // activity, so it must have "name" and "available".
                    parseActivity(activitiesList, knownActivities);
                }
            } catch (JSONException e1) {
                // Activities that can't be parsed are ignored.
            }
        }

        try {
            // Roles accept the same three shapes as activities, but each role goes straight into
            // the roles field, so roles parsed before a failing one are kept.
            if (!userConfiguration.isNull("roles")) {
                JSONArray roles = userConfiguration.getJSONArray("roles");
                for (int index = 0; index < roles.length(); index++) {
                    parseRole(roles.getJSONObject(index));
                }
            }
        } catch (JSONException e) {
            try {
                JSONObject roles = userConfiguration.getJSONObject("roles");
                if (roles.optJSONArray("role") != null) {
                    JSONArray rolesArray = roles.getJSONArray("role");
                    for (int index = 0; index < rolesArray.length(); index++) {
                        parseRole(rolesArray.getJSONObject(index));
                    }
                } else if (!roles.isNull("role")) {
                    JSONObject object = roles.getJSONObject("role");
                    parseRole(object);
                } else {
                    parseRole(roles);
                }
            } catch (JSONException e1) {
                // Roles that can't be parsed are ignored.
            }
        }

        try {
            // Answer places accept the same shapes; each parsed entry is appended at once.
            if (!userConfiguration.isNull("answerplaces")) {
                JSONArray answerPlaces = userConfiguration.getJSONArray("answerplaces");

                for (int index = 0; index < answerPlaces.length(); index++) {
                    parseAnswerPlace((JSONObject) answerPlaces.get(index));
                }
            }
        } catch (JSONException e) {
            try {
                JSONObject answerPlaces = userConfiguration.getJSONObject("answerplaces");
                if (answerPlaces != null) {
                    if (answerPlaces.optJSONArray("answerplace") != null) {  //Multiple answer places available
                        JSONArray answerPlacesArray = answerPlaces.getJSONArray("answerplace");
                        for (int index = 0; index < answerPlacesArray.length(); index++) {
                            parseAnswerPlace((JSONObject) answerPlacesArray.get(index));
                        }
                    } else if (!answerPlaces.isNull("answerplace")) { //One answer place available
                        JSONObject object = (JSONObject) answerPlaces.get("answerplace");
                        parseAnswerPlace(object);
                    } else {
                        parseAnswerPlace(answerPlaces);
                    }
                }
            } catch (JSONException e1) {
                // Answer places that can't be parsed are ignored.
            }
        }

        try {
            // Directory fields accept the same shapes and are merged into directoryFields by id.
            if (!userConfiguration.isNull("fields")) {
                JSONArray directoryFields = userConfiguration.getJSONArray("fields");
                for (int index = 0; index < directoryFields.length(); index++) {
                    parseDirectoryField((JSONObject) directoryFields.get(index));
                }
            }
        } catch (JSONException e) {
            try {
                JSONObject obj = userConfiguration.getJSONObject("fields");
                if (obj != null) {
                    if (obj.optJSONArray("field") != null) {  // Multiple fields available
                        JSONArray fields = obj.getJSONArray("field");
                        for (int index = 0; index < fields.length(); index++) {
                            parseDirectoryField(fields.getJSONObject(index));
                        }
                    } else if (!obj.isNull("field")) { // One field available
                        JSONObject field = (JSONObject) obj.get("field");
                        parseDirectoryField(field);
                    } else {
                        parseDirectoryField(obj);
                    }
                }
            } catch (JSONException e1) {
                // Directory fields that can't be parsed are ignored.
            }
        }
        try {
            // An array of strings replaces the stored emergency numbers as a set, so duplicates
            // collapse. A non-array value makes getJSONArray throw, and the fallback stores that
            // single value as a one-element set; when the key is missing both attempts fail, only
            // errors are logged and the stored numbers stay.
            JSONArray numbers = config.getJSONArray("emergency-number");
            if (numbers != null) {
                HashSet<String> eNumbers = new HashSet<String>();
                for (int i = 0; i < numbers.length(); i++) {
                    eNumbers.add(numbers.getString(i));
                }
                Preferences.getInstance().setEmergencyNumbers(eNumbers);
            }

        } catch (JSONException e) {
            Logger2.error("E-NUMBER", "array fail");
            try {
                HashSet<String> eNumbers = new HashSet<String>();
                eNumbers.add(config.getString("emergency-number"));
                Preferences.getInstance().setEmergencyNumbers(eNumbers);
            } catch (JSONException ee) {
                Logger2.error("E-NUMBER", "object fail");
            }
        }
        try {
            // A missing key sets the field to null rather than keeping the previous URL.
            if (config.opt("legalUrl") != null) {
                legalUrl = config.getString("legalUrl");
            } else {
                legalUrl = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (config.opt("privacyUrl") != null) {
                privacyUrl = config.getString("privacyUrl");
            } else {
                privacyUrl = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (knownActivities.isEmpty()) {
            // No-op
            // Keep current activities
        } else {
            // Replace by the list of activities that was parsed:
            activities.clear();
            activities.putAll(knownActivities);
        }
        // Runs whether or not the activities were replaced, writing the current map to
        // Preferences.
        saveActivities();
    }

    /**
     * Called on the fetch worker thread, after MSG_UPDATED has been posted.
     */
    private void notifyConfigUpdated() {
        for (RequestCallback callback : listeners) {
            callback.onSuccess();
        }
    }

    /**
     * Calls onCancel on each listener at the start of every fetch, on the handler's main thread.
     */
    private void notifyUpdateStarted() {
        for (RequestCallback callback : listeners) {
            callback.onCancel();
        }
    }

    /**
     * Posts the retry message before notifying listeners, so the state moves to ERROR even if a
     * callback throws. Callbacks run on the calling thread, which for download failures is the
     * worker thread; obj carries the code boxed as an Integer.
     */
    private void reportError(int code, Throwable e) {
        Message msg = Message.obtain();
        msg.arg1 = MSG_FAILURE_RETRY;
        msg.what = MSG_FAILURE_RETRY;
        msg.obj = code;
        handler.sendMessage(msg);
        for (RequestCallback callback : listeners) {
            callback.onError(code, e);
        }
    }

    /**
     * Add a new listener for config events. There is a method on the listener to notify
     * listeners whenever an update starts, succeeds or fails.
     *
     * @param listener The listener to add
     */
    public void addListener(RequestCallback listener) {
        listeners.add(listener);
    }

    /**
     * Remove the specified listener.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(RequestCallback listener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }

    /**
     * The id is optional and becomes null when missing or JSON null; "name" and "available" are
     * required, and getString or getBoolean throws JSONException without them. The activity is
     * stored in the given map under its id, so a later one with the same id, including all id-less
     * ones under the null key, replaces the earlier.
     */
    private void parseActivity(JSONObject object, Map<String, UserActivity> activities) throws JSONException {
        String id = null;
        if (!object.isNull("id")) {
            id = object.getString("id");
        }
        String name = object.getString("name");
        boolean available = object.getBoolean("available");
        UserActivity activity = new UserActivity(id, name, available);
        activities.put(id, activity);
    }

    /**
     * Same id and name rules as parseActivity, but it writes into the roles field directly.
     */
    private void parseRole(JSONObject object) throws JSONException {
        String id = null;
        if (!object.isNull("id")) {
            id = object.getString("id");
        }
        String name = object.getString("name");

        Role role = new Role(id, name);
        roles.put(id, role);
    }

    /**
     * Both "id" and "name" are required; a missing one throws and the place is not added.
     */
    private void parseAnswerPlace(JSONObject object) throws JSONException {
        String id = object.getString("id");
        String name = object.getString("name");
        AnswerPlace answerPlace = new AnswerPlace(id, name);
        answerPlaces.add(answerPlace);
    }

    /**
     * Get a single activity from the list currently available to the user, by providing
     * the id of the activity.
     *
     * @param id The ID of the activity.
     * @return The activity specified by the requested id
     * @throws SessionException Thrown if the activity can't be found.
     */
    public UserActivity getActivity(String id) throws SessionException {
        // The map accepts a null key, so an activity parsed without an id is found by
        // getActivity(null).
        if (!activities.containsKey(id)) {
            throw new SessionException();
        }
        return activities.get(id);
    }

    /**
     * Get the list of activities currently available to the logged in user.
     *
     * @return Collection containing activities available to the user. The
     * collection is immutable.
     */
    public Collection<UserActivity> getActivities() {
        // A read-only live view: later parses that replace the map's contents show through it.
        // Iterating it means synchronizing on the map, as Collections.synchronizedMap requires.
        return Collections.unmodifiableCollection(activities.values());
    }


    /**
     * Get the list of activities currently available to the logged in user.
     *
     * @return A copy of the activities available to the user.
     */
    public ArrayList<UserActivity> getActivityList() {
        // The copy is taken through the synchronized collection's toArray, so it is a consistent
        // snapshot that later parses do not change.
        return new ArrayList<>(activities.values());
    }

    /**
     * Get the list of roles currently available to the logged in user.
     *
     * @return Collection containing roles available to the user. The
     * collection is immutable.
     */
    public Collection<Role> getRoles() {
        // A read-only live view of a plain LinkedHashMap that parseConfig clears and refills on
        // the worker thread.
        return Collections.unmodifiableCollection(roles.values());
    }

    /**
     * Get the list of roles currently available to the logged in user.
     *
     * @return A copy of the roles available to the user.
     */
    public ArrayList<Role> getRoleList() {
        return new ArrayList<Role>(roles.values());
    }

    /**
     * Get a single role from the list currently available to the user, by providing
     * the id of the role.
     *
     * @param id The ID of the role.
     * @return The role specified by the requested id
     * @throws ContactException Thrown if the role can't be found.
     */
    public Role getRole(String id) throws ContactException {
        // An unknown id throws ContactException; a role parsed without an id is stored under the
        // null key.
        if (!roles.containsKey(id)) {
            throw new ContactException();
        }
        return roles.get(id);
    }

    /**
     * Check if an IM gateway has been configured for this user.
     *
     * @return true if an IM gateway has been configured
     */
    public boolean isImEnabled() {
        // Unset defaults to "true"; parseBoolean accepts "true" in any case and gives false for
        // every other string.
        String imEnabled = Preferences.getInstance().getString(Preferences.SettingKey.ImEnabled, "true");
        return Boolean.parseBoolean(imEnabled);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        // While not loaded, each call also queues a tick 100 ms later; the returned value is the
        // current one, not the outcome of that download.
        if (!loaded) {
            requestUpdate();
        }
        return loaded;
    }

    public EventChannel2 getCredentials() {
        // Builds a new channel on each call from the stored ticket and server address, using empty
        // strings when either is unset.
        return new EventChannel2.EventChannelImpl(Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""),
                Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, ""), userAgent);
    }

    public DirectoryField getDirectoryField(String id) {
        // An unknown id queues an update and returns null; the caller can ask again after the next
        // download, since fields are merged in by id.
        if (!directoryFields.containsKey(id)) {
            requestUpdate();
            return null;
        }
        return directoryFields.get(id);
    }

    /**
     * Both id and label are optional and become null when missing; a field with an id already
     * present replaces the old entry.
     */
    private void parseDirectoryField(JSONObject object) throws JSONException {
        String id = null;
        if (!object.isNull("id")) {
            id = object.getString("id");
        }
        String label = null;
        if (!object.isNull("label")) {
            label = object.getString("label");
        }
        DirectoryField dirField = new DirectoryField(id, label);
        directoryFields.put(id, dirField);
    }

    /**
     * Handles one feature entry: the name is compared with each known feature in turn and the
     * first match sets its flag, while unknown names and a null entry change nothing. For most
     * features "enabled" must be exactly the string "true", and a JSON boolean true also reads
     * that way through getString; a missing or null value disables the feature. "True" in other
     * cases counts as false.
     */
    private void parseFeature(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            if (jsonObject.has("name") && ("commLog".equals(jsonObject.getString("name")))) {
                // commLog and acdAttendantGroups read "enabled" with no presence check, so a
                // missing value throws JSONException out of parseFeature.
                boolean enabled = "true".equals(jsonObject.getString("enabled"));
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, enabled);
            } else if (jsonObject.has("name") && ("acdAttendantGroups".equals(jsonObject
                    .getString("name")))) {
                boolean enabled = "true".equals(jsonObject.getString("enabled"));
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureACD, enabled);
            } else if (jsonObject.has("name") && ("mobileTransferType".equals(jsonObject.get("name")))) {
                // The value is compared with the enum names ignoring case, so "attended_transfer"
                // selects ATTENDED_TRANSFER, and any other value leaves the stored type unchanged.
                // The type is stored as its ordinal, so reordering TransferType changes what
                // stored values mean.
                if (jsonObject.getString("value").equalsIgnoreCase(TransferType.ATTENDED_TRANSFER.name())) {
                    Preferences.getInstance().setInt(Preferences.SettingKey.FeatureTransfer, TransferType.ATTENDED_TRANSFER.ordinal());
                } else if (jsonObject.getString("value").equalsIgnoreCase(TransferType.BLIND_TRANSFER.name())) {
                    Preferences.getInstance().setInt(Preferences.SettingKey.FeatureTransfer, TransferType.BLIND_TRANSFER.ordinal());
                }
            } else if (jsonObject.has("name") && ("mobileVoIP".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureVoip, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureVoip, false);
                }
            } else if (jsonObject.has("name") && ("scheduledPresence".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureSchedulePresence, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureSchedulePresence, false);
                }
            } else if (jsonObject.has("name") && ("presenceUntilNextWorkingDay".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturePresenceUntilNextWorkingDay, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturePresenceUntilNextWorkingDay, false);
                }
            } else if (jsonObject.has("name") && ("availabilityOverride".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureAvailabilityOverride, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureAvailabilityOverride, false);
                }
            } else if (jsonObject.has("name") && ("diversion".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDiversion, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDiversion, false);
                }
            } else if (jsonObject.has("name") && ("activityDiversion".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureActivityDiversion, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureActivityDiversion, false);
                }
            } else if (jsonObject.has("name") && ("contactStatus".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactStatus, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactStatus, false);
                }
            } else if (jsonObject.has("name") && ("conference".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureConference, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureConference, false);
                }
            } else if (jsonObject.has("name") && ("directoryFields".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDirectoryFields, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDirectoryFields, false);
                }
            } else if (jsonObject.has("name") && ("federatedQueues".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, false);
                }
            } else if (jsonObject.has("name") && ("httpInitiatedTransfer".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureHTTPTransfer, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false);
                }
            } else if (jsonObject.has("name") && ("contactScheduledPresence".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactScheduledPresence, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureContactScheduledPresence, false);
                }
            } else if (jsonObject.has("name") && ("collaboration".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureCollaboration, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureCollaboration, false);
                }
            } else if (jsonObject.has("name") && ("miTeamCollaboration".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    // The miTeamCollaboration feature sets the FeatureRooms flag.
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureRooms, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureRooms, false);
                }
            } else if (jsonObject.has("name") && ("outboundCallerId".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureOutboundCallerId, enabled);
                } else {
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false);
                }
            } else if (jsonObject.has("name") && Capability.groupsCallLog.name().equals(jsonObject.get("name"))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(SettingKey.FeatureGroupsCallLog, enabled);
                } else {
                    Preferences.getInstance().setBoolean(SettingKey.FeatureGroupsCallLog, false);
                }
            } else if (jsonObject.has("name") && Capability.downloadVoiceMail.name().equals(jsonObject.get("name"))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(SettingKey.FeatureDownloadVoiceMail, enabled);
                } else {
                    Preferences.getInstance().setBoolean(SettingKey.FeatureDownloadVoiceMail, false);
                }
            } else if (jsonObject.has("name") && ("groups".equals(jsonObject.get("name")))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    // Boolean.valueOf ignores case, so "TRUE" enables groups here, unlike the
                    // exact match in other branches; a missing or null value leaves the true
                    // default from the reset.
                    boolean enabled = Boolean.valueOf(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(SettingKey.FeatureGroups, enabled);
                }
            } else if (jsonObject.has("name") && Capability.groupsCallLogv2.name().equals(jsonObject.get("name"))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(SettingKey.FeatureGroupsCallLogV2, enabled);
                } else {
                    Preferences.getInstance().setBoolean(SettingKey.FeatureGroupsCallLogV2, false);
                }
            } else if (jsonObject.has("name") && Capability.mobileVoIPSettings.name().equals(jsonObject.get("name"))) {
                if (jsonObject.has("enabled") && !jsonObject.isNull("enabled")) {
                    boolean enabled = "true".equals(jsonObject.getString("enabled"));
                    Preferences.getInstance().setBoolean(SettingKey.FeatureMobileVoipSettings, enabled);
                } else {
                    Preferences.getInstance().setBoolean(SettingKey.FeatureMobileVoipSettings, false);
                }
            }
        }
    }

    /**
     * Scans the entries and stops at the first one named downloadVoiceMail. When none is found, a
     * true resource default turns the flag on and a false one leaves the false value set by the
     * reset.
     */
    private void applyVoicemailDefault(JSONArray jsonArray) {
        boolean voicemailFeatureFound = false;
        for (int i = 0; i < jsonArray.length() && !voicemailFeatureFound; i++) {
            try {
                if (hasNamedFeature(jsonArray.getJSONObject(i), Capability.downloadVoiceMail.name())) {
                    voicemailFeatureFound = true;
                }
            } catch (JSONException e) {
                // A non-object element is printed and skipped, and the scan continues.
                e.printStackTrace();
            }
        }
        if (!voicemailFeatureFound) {
            boolean defaultValue = EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail);
            if (defaultValue) {
                Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, true);
            }
        }
    }

    /**
     * The name must match exactly, with case; a non-string name never equals the target.
     */
    private boolean hasNamedFeature(JSONObject feature, String targetName) {
        try {
            if (feature.has("name") && targetName.equals(feature.get("name"))) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * Each activity is turned into a JSON string by Gson; the HashSet keeps no order, and two
     * activities with identical JSON collapse into one entry.
     */
    private void saveActivities() {
        Set<String> acts = new HashSet<>();
        Gson gson = new Gson();
        for (UserActivity act : activities.values()) {
            acts.add(gson.toJson(act));
        }
        Preferences.getInstance().putStringSet(ACTIVITY_SET, acts);
    }

    /**
     * Each stored string is read back with Gson and keyed by the activity name, so of two stored
     * activities with the same name the last one read is kept.
     */
    private void loadActivities() {
        Gson gson = new Gson();
        activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
        for (String act : Preferences.getInstance().getStringSet(ACTIVITY_SET)) {
            UserActivity activity = gson.fromJson(act, UserActivity.class);
            activities.put(activity.getName(), activity);
        }
    }

}
