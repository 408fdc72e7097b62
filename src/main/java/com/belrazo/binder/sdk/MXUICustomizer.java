package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

import java.util.Map;

/**
 * The host app's hooks into the chat and meet screens. Each getter is null (or false) until the
 * host app sets it, and the screens then keep their own behaviour.
 */
public class MXUICustomizer {

    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String message);
    }

    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int top, int y);
    }

    public interface OnLocationClickedCallback {
        void onLocationClicked(String binderId, Object location);
    }

    public interface OnRequestMeetRecordingUrlCallback {
        void onRequestUrlSuccess(String url);
    }

    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    public interface OpenChatEventListener {
        void intentToOpenBinder(String binderId, android.os.Bundle args);
    }

    public interface ReInviteToMeetCallback {
        void onInviteToMeet(String meetId, String meetUrl, android.os.Bundle extraData);
    }

    public interface UserActionExceededCallback {
        void onMeetWillExpired(String meetId, long durationLeft, long timeLimit);

        void onMeetExpired(String meetId, long durationLimit);

        void onSizeOfFileExceeded(String fileName, long maxSize);

        void onStorageExceeded();
    }

    private static OnEndMeetListener onEndMeetListener;
    private static OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;
    private static OnLocationClickedCallback onLocationClickedCallback;
    private static OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
    private static OnVideoStatusChangeListener onVideoStatusChangeListener;
    private static OpenChatEventListener openChatEventListener;
    private static ReInviteToMeetCallback reInviteToMeetCallback;
    private static UserActionExceededCallback userActionExceededCallback;
    private static ShareResourceCallback shareResourceCallback;
    private static boolean forceTablet;
    private static boolean clipForceInvisible;
    private static boolean appReviewForceInvisible;
    private static BinderObject uploaderBinder;
    private static BinderFolder uploaderFolder;

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return onHeaderBarHeightChangedCallback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return onRequestMeetRecordingUrlCallback;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static OpenChatEventListener getOpenChatEventListener() {
        return openChatEventListener;
    }

    public static ReInviteToMeetCallback getReInviteToMeetCallback() {
        return reInviteToMeetCallback;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return MXUIFeatureCustomizeConfigure.getInstance();
    }

    public static boolean isForceTablet() {
        return forceTablet;
    }

    public static boolean isClipForceInvisible() {
        return clipForceInvisible;
    }

    public static boolean isAppReviewForceInvisible() {
        return appReviewForceInvisible;
    }

    /**
     * The binder and folder that files which the host app uploads go to.
     */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        uploaderBinder = binder;
        uploaderFolder = folder;
    }
}
