package com.belrazo.binder.ui.app;

/**
 * The actions of the local broadcasts that the SDK's screens send to the app.
 */
public class SdkIntent {
    private static final String PREFIX = "com.belrazo.sdk.intent.action.";
    public static final String ACTION_OPEN_CHAT = PREFIX + "OPEN_CHAT";
    public static final String ACTION_OPEN_BINDER = PREFIX + "OPEN_BINDER";
    public static final String ACTION_OPEN_NOTIFICATION = PREFIX + "OPEN_NOTIFICATION";
    public static final String ACTION_INVITE_PEOPLE = PREFIX + "INVITE_PEOPLE";
    public static final String ACTION_QUIT_MEET = PREFIX + "QUIT_MEET";
    public static final String ACTION_SHOW_USER_PROFILE = PREFIX + "SHOW_USER_PROFILE";
    public static final String ACTION_COMPLETE_SIGN = PREFIX + "COMPLETE_SIGN";
    public static final String ACTION_DECLINE_SIGN = PREFIX + "DECLINE_SIGN";
}
