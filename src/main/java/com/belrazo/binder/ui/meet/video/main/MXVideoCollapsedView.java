/*
 * Shows a roster as a thumbnail whose sizes depend on the video's orientation: a portrait video
 * (taller than wide) uses the 1On1 size set, any other uses the normal set. setRoster passes the
 * roster's size to onVideoSizeChanged, which rebuilds the layout params through initSubViews only
 * when the orientation flips and hides the name overlay for portrait video. A tap on the video
 * frame is forwarded to the listener only when it implements OnCollapsedViewListener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;

public class MXVideoCollapsedView extends MXVideoThumbItem {
	public interface OnCollapsedViewListener extends OnVideoThumbItemListener{
		abstract void onVideoClicked(MXVideoThumbItem item);

	}
	/**
	 * Both start at zero; 0 < 0 is false, so the normal size set applies until a real size
	 * arrives.
	 */
	private int videoWidth;
	private int videoHeight;
	public MXVideoCollapsedView(Context context) {
		super(context);
	}

	@Override
	protected void initSubViews() {
		setOrientation(LinearLayout.VERTICAL);

		setBackgroundColor(Color.TRANSPARENT);
		// Existing children are reused and only added when missing, so this can run again on an
		// orientation flip without duplicating views.
		if (mThumbVideoFrame == null) {
			mThumbVideoFrame = new FrameLayout(getContext());
		}
		int w = getExpectedWidth();
		int h = getExpectedHeight();

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
		if(indexOfChild(mThumbVideoFrame) == -1) {
			addView(mThumbVideoFrame);
		}

		mThumbVideoFrame.setLayoutParams(llp);
		int w1 = getExpectedVideoFrameWidth();
		int h1 = getExpectedVideoFrameHeight();
		if (mThumbVideo == null) {
			mThumbVideo = new MXVideoFrameView(getContext(), this);
			mThumbVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.w("MXVideoCollapsedView", "onClick");
					// Listeners that only implement the base thumb interface get no click.
					if (mOnListener instanceof OnCollapsedViewListener) {
						((OnCollapsedViewListener) mOnListener).onVideoClicked(MXVideoCollapsedView.this);
					}
				}
			});
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w1, h1);
		// The video frame is pinned to the bottom center of its container.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		if(mThumbVideoFrame.indexOfChild(mThumbVideo) == -1) {
			mThumbVideoFrame.addView(mThumbVideo);
		}
		mThumbVideo.setLayoutParams(layoutParams);
		initRightAsMinimizedIcon();
		initLeftAsExpandIcon();

		if (mNameView == null) {
			mNameView = new MXRosterNameView(getContext());
		}
		FrameLayout.LayoutParams llp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(mThumbVideoFrame.indexOfChild(mNameView) == -1) {
			mThumbVideoFrame.addView(mNameView);
		}
		llp2.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// The name is inset from the left by the item and name margins and lifted from the bottom
		// by the name margin.
		llp2.setMargins(itemMargin + nameMargin, 0, 0, nameMargin);
		mNameView.setLayoutParams(llp2);
	}

	/**
	 * True for portrait video: 360x640 gives true, 640x360 and 0x0 give false.
	 */
	private boolean getCollapseIconWidth() {
		boolean isPortrait = videoWidth<videoHeight;

		return isPortrait;
	}


	@Override
	public void setRoster(MXVideoRoster roster) {
		if(roster == null) return;
		// The same roster again is ignored, so no size update or rebuild happens.
		if(roster.equals(mRoster)) return;
		super.setRoster(roster);
		onVideoSizeChanged(roster.getVideoDimension().width, roster.getVideoDimension().height);

	}

	/**
	 * Each getExpected method picks the 1On1 value for portrait video and the normal value
	 * otherwise.
	 */
	public int getExpectedWidth() {
		if(getCollapseIconWidth()) {
			return getItemViewWidth1On1();
		}else {
			return getItemViewWidth();
		}
	}
	public int getExpectedHeight() {
		if(getCollapseIconWidth()) {
			return getItemViewHeight1On1();
		}else {
			return getItemViewHeight();
		}
	}
	public int getExpectedVideoFrameWidth() {
		if(getCollapseIconWidth()) {
			return getVideoFrameWidth1On1();
		}else {
			return getVideoFrameWidth();
		}
	}
	public int getExpectedVideoFrameHeight() {
		if(getCollapseIconWidth()) {
			return getVideoFrameHeight1On1();
		}else {
			return getVideoFrameHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);

		// Visibility is reapplied on every layout so it follows the current orientation.
		if(getCollapseIconWidth()) {
			mNameView.setVisibility(View.GONE);
		}else{
			mNameView.setVisibility(View.VISIBLE);
		}
	}

	public void onVideoSizeChanged(int width, int height) {
		boolean isPortraitOrg = videoWidth<videoHeight;
		boolean isPortraitNew = width<height;
		videoWidth = width;
		videoHeight = height;
		// Example: 640x360 to 360x640 flips and rebuilds; 640x360 to 1280x720 stays landscape and
		// only updates the stored size.
		if (isPortraitNew != isPortraitOrg){
			initSubViews();
		}

		if(getCollapseIconWidth()) {
			mNameView.setVisibility(View.GONE);
		}else{
			mNameView.setVisibility(View.VISIBLE);
		}
	}

}
