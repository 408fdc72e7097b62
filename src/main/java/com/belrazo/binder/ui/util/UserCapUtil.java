package com.belrazo.binder.ui.util;

import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.EventListener;

import java.io.File;

/**
 * The limits of the signed-in user's plan (capType 1) and of a meeting's owner (capType 2), as
 * the core reported them; 0 means no limit.
 */
public class UserCapUtil {
    private static final int USER = 1;
    private static final int MEET_OWNER = 2;
    /** The core's answer when a request goes beyond a plan's limit. */
    private static final int ERROR_EXCEED_LIMIT = 413;

    private static long cap(int type, String name, long defaultValue) {
        return UserCapInteractorImpl.getInstance().getValue(type, name, defaultValue);
    }

    public static long getBoardUsersMax() {
        return cap(USER, "board_users_max", 0);
    }

    public static long getSessionUserMaxValue() {
        return cap(USER, "session_users_max", 0);
    }

    public static long getMeetDurationMax() {
        return cap(USER, "meet_duration_max", 0);
    }

    public static long getClientFileSizeMax() {
        return cap(USER, "client_max_body_size", 0);
    }

    public static boolean getAllowMeetVOIP() {
        return cap(USER, "allow_meet_voip", 1) != 0;
    }

    public static boolean getAllowMeetTelephony() {
        return cap(USER, "allow_meet_telephony", 1) != 0;
    }

    public static boolean getAllowMeetRecording() {
        return cap(USER, "allow_meet_recording", 1) != 0;
    }

    public static long getMeetOwnerDurationValue() {
        return cap(MEET_OWNER, "meet_duration_max", 0);
    }

    public static boolean getMeetOwnerAllowMeetVOIP() {
        return cap(MEET_OWNER, "allow_meet_voip", 1) != 0;
    }

    public static boolean getMeetOwnerAllowMeetTelephony() {
        return cap(MEET_OWNER, "allow_meet_telephony", 1) != 0;
    }

    public static boolean getMeetOwnerAllowMeetRecording() {
        return cap(MEET_OWNER, "allow_meet_recording", 1) != 0;
    }

    private static void showLimitMessage() {
        Toast.makeText(ApplicationDelegate.getContext(), R.string.exceeded_plan_limit, Toast.LENGTH_LONG).show();
    }

    /**
     * @return true (and tells the user) when the file is larger than the plan allows
     */
    public static boolean checkFileSize(String path) {
        long max = getClientFileSizeMax();
        if (max > 0 && path != null && new File(path).length() > max) {
            showLimitMessage();
            return true;
        }
        return false;
    }

    /**
     * @return true (and tells the user) when one of the files is larger than the plan allows
     */
    public static boolean checkFileSize(java.util.List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (checkFileSize(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true when the feed is older than the history the plan lets the user see; the
     * listener then gets the feed's time
     */
    public static boolean checkCObjectFeedLimitation(BinderFeed feed, EventListener<Long> listener) {
        long days = cap(USER, "board_history_max", 0);
        if (feed == null || days <= 0) {
            return false;
        }
        long time = feed.getCreatedTime();
        if (time > 0 && System.currentTimeMillis() - time > days * 24L * 3600L * 1000L) {
            if (listener != null) {
                listener.onEvent(time);
            } else {
                showLimitMessage();
            }
            return true;
        }
        return false;
    }

    /**
     * @return true (and tells the user) when the meeting may not have that many users
     */
    public static boolean checkSessionUsersLimitation(boolean isHost, long count) {
        long max = getSessionUserMaxValue();
        if (isHost && max > 0 && count > max) {
            showLimitMessage();
            return true;
        }
        return false;
    }

    private static boolean checkErrorCode(int errorCode) {
        if (errorCode == ERROR_EXCEED_LIMIT) {
            showLimitMessage();
            return true;
        }
        return false;
    }

    public static boolean checkBinderLimitationErrorCode(int errorCode) {
        return checkErrorCode(errorCode);
    }

    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        return checkErrorCode(errorCode);
    }

    public static boolean checkJoinMeetLimitationErrorCode(String meetId, int errorCode) {
        return checkErrorCode(errorCode);
    }
}
