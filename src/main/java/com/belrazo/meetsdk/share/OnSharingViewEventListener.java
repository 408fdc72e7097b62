package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public interface OnSharingViewEventListener {
    void onSharingFragmentCreated(SharingPageFragment fragment);

    void onSharingFragmentDestroyed(SharingPageFragment fragment);

    void onSetUndoEnabled(boolean enable);

    void onSetRedoEnabled(boolean enable);

    void onPageSelected(BinderPage page);

    void onLaserPointerMoved(String pageId, long px, long py);

    void onLaserPointerCleared(String pageId);

    void onPickImage();

    void onEditSignature();

    void onShowSelectContextMenu(RectF editViewRect, ShapeDrawStyle shapeDrawStyle, boolean isEditGroupShape);

    void onHideSelectContextMenu();

    void onCreateAudioBubble(Object obj);

    void onEditAudioBubble(Object obj);

    void onShowBubblePlayIndicator(boolean isShow, RectF bubbleRect);

    void onShowBubbleText(String text, float x, float y, Integer textColor, float textLineWidth, Integer textBackgroundColor, float textSize, Typeface typeFace);

    void onShowTextStyleSelectView();

    void onHideTextStyleSelectView();

    void setVideoStatus(String pageId, int status, long time);

    BinderPage getSharingPage();
}
