/*
 * Shows one roster's video as a large view: the frame is scaled to the video's aspect ratio and
 * centered, with a name overlay in its lower-left corner and two top-left markers. setActivRoster
 * hands the roster's size to onVideoSizeChanged, which stores it, picks a name color level and
 * requests layout; onLayout then places every child from that stored size. The self lock and the
 * presenter lock are independent flags: the first shows a tappable label that unlocks and notifies
 * OnSwitchBackToActiveSpeaker, the second shows a non-clickable icon. As the surface container's
 * listener it turns the frame white once a render view is attached.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.sdk.R;

public class MXVideoActiveView
		extends FrameLayout
		implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
	private final static String LOG_TAG = MXVideoActiveView.class.getSimpleName();
	private MXVideoRoster roster;
	private MXVideoFrameView frameView;
	private MXRosterNameView nameView;
	private TextView switchBackView;
	private ImageButton lockedIconButton;
	/**
	 * Two separate lock states; each lock and unlock method only acts when its flag actually
	 * changes.
	 */
	private boolean lockedBySelf = false;
	private boolean lockedByPresenter = false;
	private int     videoWidth;
	private int     videoHeight;
	/**
	 * Read once when the class loads and shared by all instances; used as the inset of the name
	 * overlay inside the video rectangle.
	 */
	private static int videoTextNameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

	public interface OnSwitchBackToActiveSpeaker {
		public void onSwitchBackToActiveSpeaker();
	}
	/**
	 * Stays null until setSwitchBackToActiveSpeakerListener is called; the click handler checks
	 * for null.
	 */
	private OnSwitchBackToActiveSpeaker switchBackListener = null;

	public MXVideoActiveView(Context context) {
		super(context);
		initSubViews();
	}

	public MXVideoActiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSubViews();
	}

	public MXVideoActiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSubViews();
	}

	/**
	 * Children are added in drawing order (frame, name, label, icon), so the label and icon draw
	 * over the video. The 100x200 params on the frame only hold until onLayout positions it from
	 * the known video size.
	 */
	protected void initSubViews() {
		frameView = new MXVideoFrameView(getContext(), this);
		addView(frameView);
		LayoutParams frameLayoutParams = new LayoutParams(100, 200, Gravity.CENTER);
		frameView.setLayoutParams(frameLayoutParams);
		frameView.setSurfaceFrameColor(Color.DKGRAY);

		nameView = new MXRosterNameView(getContext());
		addView(nameView);

		switchBackView = new TextView(getContext());
		switchBackView.setText(R.string.switch_to_active_speaker);
		switchBackView.setLines(1);
		switchBackView.setBackgroundColor(0x55000000);
		switchBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlocking first means the label is already hidden and lockedBySelf is false when
				// the listener runs.
				unlockActiveVideoBySelf();

				if (switchBackListener != null)
					switchBackListener.onSwitchBackToActiveSpeaker();
			}
		});
		// This params object is reused for lockedIconButton; both sit at the same top-left spot
		// set in onLayout.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switchBackView.setLayoutParams(layoutParams);
		addView(switchBackView);
		switchBackView.setVisibility(GONE);

		lockedIconButton = new ImageButton(getContext());
		lockedIconButton.setImageResource(R.drawable.video_btn_active_locked);
		lockedIconButton.setClickable(false);
		lockedIconButton.setBackgroundColor(Color.TRANSPARENT);
		lockedIconButton.setLayoutParams(layoutParams);
		addView(lockedIconButton);
		lockedIconButton.setVisibility(GONE);
	}

	public void showProgressingBar(boolean show) {
		if (frameView != null && frameView.getSurfaceContainer() != null) {
			frameView.getSurfaceContainer().showProgressingBar(show);
		}
	}
	/**
	 * Two nulls count as the same roster; a null current roster never matches a non-null one.
	 */
	public boolean isSameRoster(MXVideoRoster roster){
		if (this.roster == null && roster == null)
			return true;
		if (this.roster == null)
			return false;
		return this.roster.equals(roster);
	}
	public void setSwitchBackToActiveSpeakerListener(OnSwitchBackToActiveSpeaker l) {
		switchBackListener = l;
	}

	/**
	 * A null roster only clears the active one. The old roster loses the active flag before the
	 * new one gets it.
	 */
	public void setActivRoster(MXVideoRoster roster) {
		if (this.roster != null) {
			this.roster.setActiveUser(false);
		}
		if (roster == null) {
			this.roster = null;
			return;
		}
		// Compares against the previous roster, so this runs before the reassignment; it also
		// fires on the first roster after a null one.
		if ((this.roster == null)||(this.roster.getVideoDimension().width != roster.getVideoDimension().width) ||
				(this.roster.getVideoDimension().height != roster.getVideoDimension().height)) {
			onVideoSizeChanged(roster.getVideoDimension().width, roster.getVideoDimension().height);
		}
		this.roster = roster;

		this.roster.setActiveUser(true);
		if (this.frameView != null) {
			this.frameView.setSurfaceFrameColor(Color.DKGRAY);
		}
		if (this.nameView != null) {
			// The name view gets the presenter flag along with the name.
			this.nameView.setName(roster.getName(), roster.isPresenter());
		}
	}

	public void lockActiveVideoBySelf() {
		if (!lockedBySelf) {
			Log.d(LOG_TAG, "lockActiveVideo");
			lockedBySelf = true;
			switchBackView.setVisibility(VISIBLE);
		}
	}

	public void unlockActiveVideoBySelf() {
		if (lockedBySelf) {
			Log.d(LOG_TAG, "unlockActiveVideo");

			lockedBySelf = false;
			switchBackView.setVisibility(GONE);
		}
	}

	public void lockActiveVideoByPresenter() {
		if (!lockedByPresenter) {
			lockedByPresenter = true;
			lockedIconButton.setVisibility(VISIBLE);
		}
	}

	public void unlockActiveVideoByPresenter() {
		if (lockedByPresenter) {
			lockedByPresenter = false;
			lockedIconButton.setVisibility(GONE);
		}
	}

	public MXVideoRoster getActiveRoster() {
		return roster;
	}

	/**
	 * frameView is created in every constructor path, so this does not need a null check.
	 */
	public MXVideoSurfaceContainerView getSurfaceContainer() {
		return frameView.getSurfaceContainer();
	}

	public void onVideoSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		Log.w(LOG_TAG, "onVideoSizeChanged width=" + width + " height=" + height);
		if (nameView != null) {
			int level = 0;
			// Example: 640x360 gives level 2 (width reaches 640); 480x270 gives level 1; 320x180
			// is also level 1 because 320 is not below 320; 240x180 gives level 0.
			if (videoWidth >= 640 || videoHeight >= 600) {
				level = 2;
			} else if (videoWidth < 320 && videoHeight < 300) {
				level = 0;
			} else {
				level = 1;
			}
			nameView.updateNameColorForVideoSizie(level);
		}
		// Needed so onLayout rescales the frame to the new aspect ratio.
		requestLayout();
	}

	@Override
	public void onRenderViewAttached(ViewGroup renderViewGroup) {
		Log.d(LOG_TAG, "onRenderViewAttached");

		// setActivRoster sets the frame back to dark gray, so white marks a roster whose render
		// view has been attached since then.
		frameView.setSurfaceFrameColor(Color.WHITE);
	}

	@Override
	public void onRenderViewDeattched() {
		Log.d(LOG_TAG, "onRenderViewDeattched");
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Until a video size is known, children are not positioned here at all.
		if ((videoWidth == 0) || (videoHeight == 0))
			return;

		int myWidth = getWidth();
		int myHeight = getHeight();

		float widthScale = ((float)myWidth / (float)videoWidth);
		float heightScale = ((float)myHeight / (float)videoHeight);
		// The smaller scale keeps the whole video inside the view. Example: view 1000x600, video
		// 640x480 gives 1.5625 and 1.25, so 1.25 and a frame of 800x600 at leftoffset 100,
		// topoffset 0.
		float scale = widthScale < heightScale ? widthScale : heightScale;

		int newViewWidth = (int)((float)videoWidth * scale);
		int newViewHeight = (int)((float)videoHeight * scale);

		int leftoffset = (myWidth - newViewWidth) / 2;
		int topoffset = (myHeight - newViewHeight) / 2;
		frameView.layout(leftoffset, topoffset, newViewWidth + leftoffset, topoffset + newViewHeight);
		// The name strip sits above the frame's bottom edge by the margin, with the height
		// MXRosterNameView reports and a fixed width of 400 from its left edge.
		nameView.layout(leftoffset + videoTextNameMargin ,
				topoffset + newViewHeight - MXRosterNameView.getNameHeight() - videoTextNameMargin,
				leftoffset + 400, topoffset + newViewHeight - videoTextNameMargin);
		// The label and the lock icon share the frame's top-left corner and use their measured
		// sizes.
		switchBackView.layout(leftoffset, topoffset , leftoffset + switchBackView.getMeasuredWidth(),
			topoffset + switchBackView.getMeasuredHeight());

		lockedIconButton.layout(leftoffset, topoffset , leftoffset + lockedIconButton.getMeasuredWidth(),
				topoffset + lockedIconButton.getMeasuredHeight());
	}
}
