package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Date;

/**
 * What the annotation view asks of the screen that shows the page: menus, panels, editors,
 * the signer's pictures and messages.
 */
public interface IPageControl {
    void setShapeDrawTool(ShapeDrawStyle style);

    void notifyPageSetInvalid();

    int getBrandingColor();

    void showNetworkError();

    void showGenericError();

    void onDownloadRequested(String url, String cookies, String userAgent, long contentLength, String mimetype, String referer);

    void onEnterPassword(BinderFile webpage);

    void showBubbleText(String text, float scale, float rotation, Integer color, float opacity, Integer bgColor, float borderWidth, Typeface typeface);

    String formatDate(Date date);

    void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean topLayerSupported);

    void showTextStyleSelectView(TextTagData data, float scale, float rotation);

    void hideTextStyleSelectView();

    void showActionPanel();

    void hideSelectContextMenu();

    void pickImage();

    void showStrokeSettingButton(Integer color, float strokeWidth);

    void createAudioBubble(BubbleTagData data);

    void showBubblePlayIndicator(boolean play, RectF rect);

    void editAudioBubble(BubbleTagData data);

    void addPositionComment(float x, float y);

    void showPositionComment(BinderPositionComment comment);

    void hideActionPanel();

    void onLaserPointerMoved(String laserPointerId, long x, long y);

    void onLaserPointerCleared(String laserPointerId);

    String getInitialsPath();

    String getSignaturePath();

    boolean isAllElementSigned(String userId);

    void editInitials();

    void editSignature();

    void updateSigner();

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void showActionBarRightButton(boolean enabled);

    boolean isAttachmentViewMode();

}
