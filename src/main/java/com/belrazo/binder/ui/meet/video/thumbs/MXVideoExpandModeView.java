/*
 * Lays a MXVideoThumbsListView over the whole view, with a collapse icon at top-left and a
 * minimize icon at top-right. As the list's scroll listener, it hides both icons with GONE when a
 * scroll starts and shows them when it ends. Icon clicks are forwarded to an
 * MXVideoThumbItem.OnVideoThumbItemListener as onCollapseClicked and onMinmizeClicked. onLayout
 * positions all three children itself.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.sdk.R;

public class MXVideoExpandModeView extends FrameLayout
        implements MXVideoThumbsListView.OnVideoThumbsListListener {

    /**
     * Field initialisers run after super(context), so getContext() already returns the context
     * here.
     */
    private MXVideoThumbsListView thumbsListView = new MXVideoThumbsListView(
            getContext());

    private MXVideoThumbItem.OnVideoThumbItemListener itemListener;

    private ImageView minimizeIcon;
    private ImageView collapseIcon;

    public MXVideoThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener listener) {
        itemListener = listener;
    }

    public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener listener) {
        if (thumbsListView == null) {
            return;
        }
        thumbsListView.setOnItemChangedListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        thumbsListView.setOnItemClickListener(listener);
    }

    public MXVideoExpandModeView(Context context) {
        super(context);

        // onLayout always places the list over the full bounds, so this gravity and the 2 px
        // margins do not change where it is laid out.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.bottomMargin = 2;
        params.topMargin = 2;

        addView(thumbsListView);
        thumbsListView.setLayoutParams(params);
        // Lets the list drive icon visibility through onScrollStarted and onScrollEnded.
        thumbsListView.setOnVideoListViewListener(this);

        LayoutParams leftParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        leftParam.gravity = Gravity.LEFT | Gravity.TOP;
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);
        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
        addView(collapseIcon);
        collapseIcon.setLayoutParams(leftParam);
        collapseIcon.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onCollapseClicked();
            }
        });

        LayoutParams rightParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        minimizeIcon = new ImageView(getContext());
        // Shares its id with MXVideoThumbItem's minimize icon.
        minimizeIcon.setId(R.id.iv_video_minimize);
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        addView(minimizeIcon);
        rightParam.gravity = Gravity.RIGHT | Gravity.TOP;
        minimizeIcon.setLayoutParams(rightParam);
        minimizeIcon.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onMinmizeClicked();
            }
        });
    }

    /**
     * Called when scrolling ends; both icons return together.
     */
    public void showLeftRightIcons() {
        collapseIcon.setVisibility(VISIBLE);
        minimizeIcon.setVisibility(VISIBLE);
    }

    /**
     * GONE removes the icons from layout as well as from view while a scroll is in progress.
     */
    public void hideLeftRightIcons() {
        collapseIcon.setVisibility(GONE);
        minimizeIcon.setVisibility(GONE);
    }

    @Override
    public void onScrollStarted() {
        hideLeftRightIcons();
    }

    @Override
    public void onScrollEnded() {
        showLeftRightIcons();
    }

    /**
     * Static cache of the minimize bitmap's width, shared by all instances and loaded on first
     * layout; zero means not yet loaded.
     */
    private static int minimizeIconWidth = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is not called, so child gravity and margins are ignored and only the
        // explicit bounds below apply.
        int thumbListViewWidth = right - left;
        int thumbListViewHeight = bottom - top;
        thumbsListView.layout(0, 0, thumbListViewWidth, thumbListViewHeight);

        if (minimizeIconWidth == 0) {
            minimizeIconWidth = ((BitmapDrawable) ApplicationDelegate.getDrawable(
                    R.drawable.video_thumbs_minimize)).getBitmap().getWidth();
        }

        int iconWidth = minimizeIconWidth;
        // Both icons are squares sized by the minimize bitmap's width. At width 1080 with a 60 px
        // icon, collapse covers 0..60 and minimize covers 1020..1080, both on the top row.
        int iconHeight = iconWidth;
        collapseIcon.layout(0, 0, iconWidth, iconHeight);
        minimizeIcon.layout(thumbListViewWidth - iconWidth, 0, thumbListViewWidth, iconHeight);
    }

}
