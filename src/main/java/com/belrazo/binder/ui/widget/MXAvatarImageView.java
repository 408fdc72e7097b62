/*
 * A FrameLayout that stacks a square avatar image, drawn with CENTER_CROP, under a small presence
 * indicator pinned to the bottom-right corner. On each measure pass, onMeasure makes the avatar
 * square from the smaller padded side and then calls setOnlineType. setOnlineType sizes the
 * indicator and sets its margins so that it sits on the avatar's edge. Pictures go through
 * MXImageLoader with either a placeholder resource or an AvatarPlaceholder built from the name,
 * while raw bytes go through Glide. Enabling or disabling the view passes the state to both
 * children and dims the avatar.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

public class MXAvatarImageView extends FrameLayout {

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUNDED_RECT = 1;

    public static final int AVATAR_BORDER_COLOR_WHITE = 0xFFFFFFFF;
    public static final int AVATAR_BORDER_COLOR_GRAY = 0xFFDDDDDD;

    /**
     * Starts hidden and shows the online drawable; showPresence toggles its visibility.
     */
    protected ImageView mIndicatorView; //on-line/away indicator view

    /**
     * Square image child that every picture loader writes into.
     */
    private AvatarView avatarView;

    private int shapeType = SHAPE_CIRCLE;// circle

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarView = new AvatarView(context, attrs);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.addView(avatarView, params);

        mIndicatorView = new ImageView(context);
        mIndicatorView.setVisibility(View.GONE);
        setIndicatorImageResource(R.drawable.presence_indicator_online);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Anchoring to the bottom-right means the margins set in setOnlineType pull the indicator
        // inward from that corner.
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        super.addView(mIndicatorView,lp);
    }

    public void setBorderWidth(int value) {
    }

    public void setCornerRadius(int value) {
    }

    public void setBorder(int width, int color) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each padding is counted twice from one side, so equal padding on opposite sides is
        // assumed. For example, a 100x80 measure with padding 5 gives w=90 and h=70, so the avatar
        // becomes 70x70.
        int w = getMeasuredWidth() - (getPaddingLeft() << 1);
        int h = getMeasuredHeight() - (getPaddingTop() << 1);
        int min = Math.min(w, h);
        // with no height available, fall back to the width
        if (h != 0) {
            w = min;
        }

        // Both specs use w, so the avatar is always measured as a square.
        avatarView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));

        // The indicator's params are recomputed on every measure pass, so they follow size
        // changes.
        setOnlineType();
    }

    /**
     * Set online type
     */
    protected void setOnlineType() {
        int w = super.getMeasuredWidth();
        int h = super.getMeasuredHeight();
        w = Math.min(w, h);

        if (mIndicatorView != null) {
            int radius = w / 2;
            LayoutParams layoutParams = (LayoutParams) mIndicatorView.getLayoutParams();
            float size = w;
            // The width and height are both set to 0.5w minus 0.4w times sin 45°. For w=100 that
            // is 50 - 28.28, which gives 21.
            layoutParams.width = layoutParams.height = (int) (0.5f * size - size * 0.4f * Math.sin(Math.PI / 4));
            // This reads the width from the indicator's previous measure, not the size just
            // assigned above.
            int halfIndicatorWidth = mIndicatorView.getMeasuredWidth() / 2;
            // This places the indicator's center where the circle meets the 45° diagonal. For
            // radius 50, 50*cos45 = 35.35 truncates to 35, leaving 15 from the edge; with a 20px
            // indicator the margin is 5. The margin goes negative when the half-width exceeds that
            // gap.
            int right = radius - (int) (radius * Math.cos(Math.PI / 4)) - halfIndicatorWidth;
            int bottom = radius - (int) (radius * Math.sin(Math.PI / 4)) - halfIndicatorWidth;
            layoutParams.setMargins(0, 0, right, bottom);
        }
    }

    /**
     * Set the corner shape
     *
     * @param type
     */
    public void setShapeType(int type) {

        boolean changed = shapeType != type;

        shapeType = type;

        // Re-measuring happens only on a real change. Before the first layout the measured sizes
        // are still 0.
        if (changed) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Calling measure with the current size as EXACTLY reruns onMeasure, which refreshes
            // the indicator geometry.
            super.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Set a resource image for on-line indicator
     *
     * @param resId
     */
    public void setIndicatorImageResource(int resId) {
        mIndicatorView.setImageResource(resId);
    }

    /**
     * Set a color Filter for on-line/away indicator
     *
     * @param cf
     */
    public void setIndicatorColorFilter(ColorFilter cf) {
        mIndicatorView.setColorFilter(cf);
    }

    /**
     * Set a picture for avatar using default avatar with initial name
     *
     * @param thumbnailUrl
     * @param name
     */
    public void setAvatarPicture(String thumbnailUrl, String name) {
        setAvatarPicture(thumbnailUrl, name, false);
    }

    /**
     * Set a picture for avatar using default avatar with initial name
     *
     * @param thumbnailUrl
     * @param name
     * @param refresh
     */
    public void setAvatarPicture(String thumbnailUrl, String name, boolean refresh) {
        loadAvatarPicture(thumbnailUrl, name, R.drawable.user_default_avatar);
    }

    /**
     * Set a picture for avatar using default avatar with initial name
     *
     * @param thumbnailUrl
     * @param name
     */
    public void setAvatarPicture2x(String thumbnailUrl, String name) {
        setAvatarPicture2x(thumbnailUrl, name, false);
    }


    /**
     * Set a picture for avatar and use default avatar with initial name
     *
     * @param thumbnailUrl
     * @param name
     * @param refresh
     */
    public void setAvatarPicture2x(String thumbnailUrl, String name, boolean refresh) {
        loadAvatarPicture(thumbnailUrl, name, R.drawable.user_default_avatar);
    }

    /**
     * Set a resource image for avatar
     *
     * @param resId
     */
    public void setAvatarPictureResource(int resId) {
        setAvatarPictureResource(resId, null);
    }

    /**
     * Set a resource image for avatar with initial name
     *
     * @param resId
     * @param name
     */
    public void setAvatarPictureResource(int resId, String name) {
        // With an empty name the loader gets no placeholder, only the resource.
        if (TextUtils.isEmpty(name)) {
            MXImageLoader.loadAvatar(avatarView, null, resId);
        } else {
            MXImageLoader.loadAvatar(avatarView, new AvatarPlaceholder(name), resId);
        }
        avatarView.setVisibility(VISIBLE);
    }

    /**
     * Three cases are handled. With no URL and no name, the resource is loaded. With no URL but a
     * name, only a name placeholder is shown. With a URL, it is loaded with the name placeholder.
     */
    private void loadAvatarPicture(String thumbnailUrl, String name, int placeHolderResId) {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            if (TextUtils.isEmpty(name)) {
                MXImageLoader.loadAvatar(avatarView, placeHolderResId, null);
            } else {
                MXImageLoader.loadAvatar(avatarView,
                        new AvatarPlaceholder(name),
                        null);
            }
        } else {
            MXImageLoader.loadAvatar(avatarView, new AvatarPlaceholder(name), thumbnailUrl);
        }
        avatarView.setVisibility(VISIBLE);
    }

    /**
     * Set a picture for avatar
     *
     * @param thumbnailUrl
     */
    public void setAvatarPicture(String thumbnailUrl) {
        // An empty URL leaves the current image in place but still makes the avatar visible.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            if (avatarView != null)
                MXImageLoader.loadAvatar(avatarView, null, thumbnailUrl);
        }
        avatarView.setVisibility(VISIBLE);
    }

    /**
     * Set flag for on-line status
     *
     */
    public void showPresence(boolean show) {
        if (mIndicatorView != null) {
            mIndicatorView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (avatarView != null) {
            avatarView.setEnabled(enabled);
            // A disabled avatar drops to half opacity, while the indicator only has its enabled
            // state changed.
            avatarView.setAlpha(enabled ? 1.0f : 0.5f);
        }

        if (mIndicatorView != null) {
            mIndicatorView.setEnabled(enabled);
        }
    }

    /**
     * Load current avatar
     * @param imageByte
     * @param name
     */
    public void setImageByte(final byte[] imageByte, String name) {

        // Glide decodes the bytes with no disk caching, downsamples them to 360x360 and shows the
        // name placeholder if decoding fails.
        if (avatarView != null) {
            //load avatar
            Glide.with(avatarView.getContext())
                    .load(imageByte)
                    .apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .override(360, 360)
                            .error(new AvatarPlaceholder(name)))
                    .into(avatarView);
        }
    }
}
