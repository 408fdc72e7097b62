package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;

import java.util.Map;

public interface MxFilePresentingProvider extends FilePresentingProvider, OnSharingViewEventListener {

    interface OnLifecycleEventListener {
        void onFilePresentingStopped();
    }

    interface OnInternalFilePresentingEventListener {
        void onSharingPageSwitched();

        void onPickImage(FilePresentingProvider provider);

        void onEditSignature(FilePresentingProvider provider);

        void onShowSelectContextMenu(FilePresentingProvider provider, RectF bounds, ShapeDrawStyle style, boolean flag);

        void onHideSelectContextMenu(FilePresentingProvider provider);

        void onCreateAudioBubble(FilePresentingProvider provider, Object bubble);

        void onEditAudioBubble(FilePresentingProvider provider, Object bubble);

        void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF bounds);

        void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y, Integer textColor, float textLineWidth, Integer textBackgroundColor, float textSize, Typeface typeFace);

        void onShowTextStyleSelectView(FilePresentingProvider provider);

        void onHideTextStyleSelectView(FilePresentingProvider provider);
    }

    void init();

    void cleanup();

    void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener listener);

    void setLifecycleListener(OnLifecycleEventListener listener);

    void joinShare(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<Void> callback);

    void shareExistedFile(ApiCallback<Void> callback);

    void shareAgentFiles(XeAgent agent, Entry entry, ApiCallback<Void> callback);

    void shareWhiteBoard(long width, long height, String fileName, ApiCallback<Void> callback);

    void shareGeoLocation(String filePath, String fileName, long width, long height, String thumbnailPath,
                          Map<String, String> extInfo, ApiCallback<Void> callback);

    void notifyLaserPointerMoved(String pageId, long x, long y);

    void notifyLaserPointerCleared(String pageId);

    void onPresenterChanged();

    void endShare(ApiCallback<Void> callback);

    void forceEndShare(ApiCallback<Void> callback);
}
