/*
 * Builds one video thumbnail tile. It is a vertical layout holding a frame that stacks a video
 * frame view, a top-left expand icon, a top-right minimize icon and a bottom-left name label. Tile
 * and frame sizes are density-scaled constants that static getters expose without needing an
 * instance. setRoster drives the name label, the selected state and the surface container's
 * progress bar, and keeps the previous roster until resetLastRoster clears it. Icon clicks go to
 * an optional OnVideoThumbItemListener, and onTouchEvent consumes touches that land on a visible
 * icon.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.sdk.R;

public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {

    private final static String TAG = "MXVideoThumbItem";
    /**
     * Read once from the system resources at class load. Each pixel size below is a dp value
     * multiplied by this and rounded, so at density 2.0 the normal frame is 320 x 180 px.
     */
    public final static float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    private static int videoFrameWidth = Math.round(160 * MX_DENSITY);
    private static int videoFrameHeight = Math.round(90 * MX_DENSITY);
    /**
     * Portrait-shaped sizes used only by the 1On1 getters; initSubViews always builds the tile
     * with the normal sizes.
     */
    private static int videoFrameWidth1On1 = Math.round(96 * MX_DENSITY);
    private static int videoFrameHeight1On1 = Math.round(150 * MX_DENSITY);

    private static int borderWidth = Math.round(1 * MX_DENSITY);
    static final int itemMargin = Math.round(5 * MX_DENSITY);
    /**
     * Loaded through ApplicationDelegate during class initialisation, so the resource must be
     * resolvable before the class is first used.
     */
    static final int nameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

    protected MXVideoRoster mRoster;
    /**
     * Holds the roster that setRoster replaced, until resetLastRoster sets it back to null.
     */
    protected MXVideoRoster mLastRoster;

    protected MXVideoFrameView mThumbVideo;
    protected MXRosterNameView mNameView;

    protected ImageView mIvLeft;
    protected ImageView mIvRight;

    protected FrameLayout mThumbVideoFrame;

    public static int getItemViewWidth() {
        // The shift doubles itemMargin to cover both sides: at density 2.0 this is 320 + 2 * 10 =
        // 340 px.
        return getVideoFrameWidth() + (itemMargin << 1);
    }

    public static int getItemViewHeight() {
        int nIconWidth = getCollapseIconWidth();
        // Frame height plus a border above and below, plus half the collapse icon bitmap's width.
        // At density 2.0 with a 40 px icon this is 180 + 4 + 20 = 204 px. The video view is
        // bottom-aligned, so the extra height lies above it, where the top icons sit.
        return getVideoFrameHeight() + (borderWidth << 1) + nIconWidth / 2;
    }

    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + (itemMargin << 1);
    }

    /**
     * Same formula as getItemViewHeight, but using the one-on-one frame height.
     */
    public static int getItemViewHeight1On1() {
        int nIconWidth = getCollapseIconWidth();
        return getVideoFrameHeight1On1() + (borderWidth << 1) + nIconWidth / 2;
    }

    public static int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public static int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public static int getVideoFrameWidth1On1() {
        return videoFrameWidth1On1;
    }

    public static int getVideoFrameHeight1On1() {
        return videoFrameHeight1On1;
    }


    protected OnVideoThumbItemListener mOnListener;

    /**
     * onCollapseClicked is never fired by this tile; MXVideoExpandModeView's collapse icon calls
     * it.
     */
    public interface OnVideoThumbItemListener {
        void onExpandClicked();

        void onCollapseClicked();

        void onMinmizeClicked();
    }

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener l) {
        mOnListener = l;
    }

    public MXVideoThumbItem(Context context) {
        super(context);
        initSubViews();
    }

    /**
     * Runs from the constructor. Children are added as video, right icon, left icon, then name, so
     * each later child draws above the earlier ones inside the FrameLayout.
     */
    protected void initSubViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        mThumbVideoFrame = new FrameLayout(getContext());
        LayoutParams params = new LayoutParams(MXVideoThumbItem.getItemViewWidth(),
                MXVideoThumbItem.getItemViewHeight());
        addView(mThumbVideoFrame);
        mThumbVideoFrame.setLayoutParams(params);

        // Passes this tile as the surface container listener; both of its callbacks are empty
        // here.
        mThumbVideo = new MXVideoFrameView(this.getContext(), this);
        FrameLayout.LayoutParams vfParam = new FrameLayout.LayoutParams(MXVideoThumbItem.getVideoFrameWidth(),
                MXVideoThumbItem.getVideoFrameHeight());
        // Bottom-centred, so the extra item height and the itemMargin on each side stay around the
        // video.
        vfParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mThumbVideoFrame.addView(mThumbVideo);
        mThumbVideo.setLayoutParams(vfParam);

        initRightAsMinimizedIcon();
        initLeftAsExpandIcon();

        mNameView = new MXRosterNameView(this.getContext());
        FrameLayout.LayoutParams nameParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mThumbVideoFrame.addView(mNameView);
        nameParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The video is centred in a frame that is itemMargin wider on each side, so its left edge
        // is at itemMargin; adding nameMargin insets the label from that edge.
        nameParam.setMargins(MXVideoThumbItem.itemMargin + MXVideoThumbItem.nameMargin, 0,
                0,
                MXVideoThumbItem.nameMargin);
        mNameView.setLayoutParams(nameParam);
    }

    /**
     * Returns early once the icon exists, so repeated calls neither recreate it nor add it twice.
     * The icon starts INVISIBLE and only showLeftIconAsExpand makes it visible.
     */
    protected void initLeftAsExpandIcon() {
        if (mIvLeft != null) {
            return;
        }

        FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (mIvLeft == null) {
            mIvLeft = new ImageView(getContext());
            mIvLeft.setId(R.id.iv_video_expand);
        }
        mIvLeft.setImageResource(R.drawable.video_thumbs_expand);

        if (mThumbVideoFrame.indexOfChild(mIvLeft) == -1) {
            mThumbVideoFrame.addView(mIvLeft);
        }

        leftParam.gravity = Gravity.LEFT | Gravity.TOP;
        mIvLeft.setLayoutParams(leftParam);
        mIvLeft.setVisibility(INVISIBLE);

        mIvLeft.setOnClickListener(v -> {
            if (mOnListener != null) {
                mOnListener.onExpandClicked();
            }
        });
    }

    /**
     * Guarded the same way as the left icon. It starts INVISIBLE until showRightIcon(true) is
     * called.
     */
    protected void initRightAsMinimizedIcon() {
        if (mIvRight != null) {
            return;
        }

        FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightParam.gravity = Gravity.RIGHT | Gravity.TOP;
        if (mIvRight == null) {
            mIvRight = new ImageView(getContext());
            mIvRight.setId(R.id.iv_video_minimize);
        }
        mIvRight.setImageResource(R.drawable.video_thumbs_minimize);
        if (mThumbVideoFrame.indexOfChild(mIvRight) == -1) {
            mThumbVideoFrame.addView(mIvRight);
        }
        mIvRight.setLayoutParams(rightParam);
        mIvRight.setVisibility(INVISIBLE);

        mIvRight.setOnClickListener(v -> {
            if (mOnListener != null) {
                mOnListener.onMinmizeClicked();
            }
        });
    }

    /**
     * Leaves the label unchanged until a roster has been set.
     */
    protected void updateRosterName() {
        if (mRoster == null) {
            return;
        }
        mNameView.setName(mRoster.getName(), mRoster.isPresenter());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rc = new Rect();
        if (mIvRight.getVisibility() == View.VISIBLE) {
            rc.set(mIvRight.getLeft(), mIvRight.getTop(), mIvRight.getRight(), mIvRight.getBottom());
            if (rc.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        if (mIvLeft.getVisibility() == View.VISIBLE) {
            rc.set(mIvLeft.getLeft(), mIvLeft.getTop(), mIvLeft.getRight(), mIvLeft.getBottom());
            if (rc.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The expand image is set again each time before the icon is shown.
     */
    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + mIvLeft);
        if (mIvLeft != null) {
            mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
            mIvLeft.setVisibility(VISIBLE);
        }
    }

    public void hideLeftIcon() {
        if (mIvLeft != null) {
            mIvLeft.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hiding uses INVISIBLE, which onTouchEvent treats as not hittable.
     */
    public void showRightIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (mIvRight == null) {
            return;
        }

        if (bShow) {
            mIvRight.setVisibility(VISIBLE);
        } else {
            mIvRight.setVisibility(INVISIBLE);
        }
    }

    public boolean isSameRoster(MXVideoRoster roster) {
        // With no current roster the result is true. With a current roster, a null argument gives
        // true only if the current id is empty; otherwise the ids must be equal, so a null
        // argument with current id "a" gives false.
        if (mRoster != null && (roster != null || !mRoster.getRosterId().isEmpty())) {
            return roster != null && roster.getRosterId().equals(mRoster.getRosterId());
        }
        return true;
    }

    /**
     * A null roster is ignored, leaving both mRoster and mLastRoster as they were.
     */
    public void setRoster(MXVideoRoster roster) {
        if (roster == null) {
            return;
        }

        mLastRoster = mRoster;
        mRoster = roster;
        updateRosterName();

        // When both icons are visible the tile is forced to selected; otherwise the selected state
        // follows isActiveUser.
        if (mIvLeft != null && mIvLeft.getVisibility() == VISIBLE && mIvRight != null
                && mIvRight.getVisibility() == VISIBLE) {
            setSelected(true);
        } else {
            setSelected(roster.isActiveUser());
        }
        // The progress bar is shown while the roster's video is blocked.
        showProgressingBar(roster.isVideoBlocked());
    }

    public MXVideoRoster getRoster() {
        return mRoster;
    }

    public MXVideoRoster getLastRoster() {
        return mLastRoster;
    }

    public void resetLastRoster() {
        mLastRoster = null;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        if (mThumbVideo != null) {
            return mThumbVideo.getSurfaceContainer();
        }
        return null;
    }

    @Override
    public void onRenderViewAttached(ViewGroup viewContainer) {

    }

    @Override
    public void onRenderViewDeattched() {

    }

    /**
     * Does nothing when there is no video view or surface container.
     */
    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (mThumbVideo != null && mThumbVideo.getSurfaceContainer() != null) {
            mThumbVideo.getSurfaceContainer().showProgressingBar(bShow);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pixel width is passed as the measure spec itself, so its mode bits are zero
        // (UNSPECIFIED) and its size is that width, whatever the parent offers.
        super.onMeasure(MXVideoThumbItem.getItemViewWidth(), heightMeasureSpec);
    }

    /**
     * Zero marks the cache as not yet loaded. It is static, so every tile shares it.
     */
    private static int collapseIconWidth = 0;

    private static int getCollapseIconWidth() {
        if (collapseIconWidth == 0) {
            // Assumes the drawable is a BitmapDrawable and uses its bitmap's pixel width.
            collapseIconWidth = ((BitmapDrawable) ApplicationDelegate.getDrawable(
                    R.drawable.video_thumbs_collapse)).getBitmap().getWidth();
        }
        return collapseIconWidth;
    }

}
