package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.shortcut.ShortcutService;

/**
 * Represents the Engine. Provides access to the main service interfaces to manage call
 * and contact functionality. Before any other interaction, you need to {@link #start() start}
 * the Engine, then {@link #login} to the account server to ready the services. Once finished,
 * {@link #logout} and {@link #stop} the Engine.
 */
public interface Engine {

    /**
     * Logging severity levels.
     */
    enum LoggingSeverity {
        /**
         * Trace level severity.
         */
        Trace(0),
        /**
         * Warning level severity.
         */
        Warning(1),
        /**
         * Error level severity.
         */
        Error(2),
        /**
         * Debug level severity.
         */
        Debug(3),
        /**
         * Information level severity.
         */
        Info(4),
        /**
         * Message severity.
         */
        Message(5),
        /**
         * Fatal level severity.
         */
        Fatal(6);
        /**
         * Ids do not rank severity: Debug is 3 while Error is 2, so compare constants themselves
         * rather than their values.
         */
        private final int id;

        LoggingSeverity(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    void setServerUrl(String serverUrl);

    /**
     * Configures a base path strategy for activation API queries and content uploads.
     *
     * @param strategy the path strategy
     */
    void setPathStrategy(PathStrategy strategy);

    void setApiAccessStrategy(String server, String domain, String username, String password);

    void setPushToken(String token);

    /**
     * Starts the engine. Should be called before any other interaction.
     */
    void start();

    /**
     * Stops the engine. Should be called after all other interaction.
     */
    void stop();

    /**
     * Login with credentials; the class description requires start() first.
     */
    void login(String uid, String pwd);

    /**
     * Alternative to credential login, using DeviceActivationInfo.
     */
    void login(DeviceActivationInfo info);

    /**
     * Gets whether the engine is started.
     *
     * @return true if started, else false.
     */
    boolean isStarted();

    /**
     * Gets whether the user is logged in.
     *
     * @return true if logged in, else false.
     */
    boolean isLoggedIn();

    /**
     * Logout the engine from the server. Only call this after the engine has been
     * started by using {@link #start()};
     */
    void logout();

    void setAutoSignIn(boolean autoSignIn);

    void resumeLogging();

    void suspendLogging();

    /**
     * Starts sign-in in all available accounts.
     */
    void autoSignIn();

    boolean isAutoSignIn();

    /**
     * Gets the version information for the engine, components and services.
     *
     * @return the version info
     */
    Version getVersion();

    /**
     * Gets the configuration for the engine.
     *
     * @return the configuration
     */
    Configuration getConfiguration();

    /**
     * Get the {@link CallService}.
     *
     * @return The call handling service.
     */
    CallService getCallService();

    /**
     * Gets the {@link KeepAliveService}.
     * @return The keep-alive handling service.
     */
    KeepAliveService getKeepAliveService();

    /**
     * Get the {@link ShortcutService}.
     *
     * @return The shortcut handling service.
     */
    ShortcutService getShortcutService();

    /**
     * Gets the phone label service.
     *
     * @return the {@link PhoneLabelService}.
     */
    PhoneLabelService getPhoneLabelService();

    /**
     * Gets the {@link ContactListService}.
     *
     * @return the contact list service.
     */
    ContactListService getContactListService();

    /**
     * Gets the {@link PersonalContactService}.
     *
     * @return the personal contact service.
     */
    PersonalContactService getPersonalContactService();

    /**
     * Gets the {@link DeviceActivationService}.
     *
     * @return the device activation service.
     */
    DeviceActivationService getDeviceActivationService();

    /**
     * Gets the {@link NetworkService}.
     *
     * @return the network service.
     */
    NetworkService getNetworkService();
        

    /**
     * Get the {@link AudioController}.
     *
     * @return the audio controller.
     */
    AudioController getAudioController();
    
    /**
     * Get the {@link DiversionService}.
     *
     * @return the Diversion Service.
     */
    DiversionService getDiversionService();

    /**
     * Get the {@link DiversionMappingService}.
     *
     * @return the Diversion Mapping Service.
     */
    DiversionMappingService getDiversionMappingService();

    /**
     * Get the {@link ConferenceService}.
     *
     * @return the Conference Service.
     */
    ConferenceService getConferenceService();

    void registerEngineListener(EngineListener listener);

    void unregisterEngineListener(EngineListener listener);

    /**
     * Every log message reaches this listener through onLogMessage, tagged with a LoggingSeverity.
     */
    void registerEngineLoggerListener(LoggerListener loggerListener);
}
