/*
 * Wraps a video surface container in a colored frame that shows as a 2-pixel border around it.
 * setSurfaceFrameColor sets any color directly, while setSelected switches between the branding
 * meet color and gray. The listener given to the two-argument constructor is passed on to the
 * surface container; the AttributeSet constructors leave it null.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXVideoFrameView extends FrameLayout {
	private MXVideoSurfaceContainerView surfaceContainer;
	private FrameLayout surfaceFrame;
	private MXVideoSurfaceContainerView.OnSurfaceContainerViewListener surfaceContainerListener;
	public MXVideoFrameView(Context context, MXVideoSurfaceContainerView.OnSurfaceContainerViewListener listener) {
		super(context);
		// Must be stored before initSubViews, which hands it to the new surface container.
		surfaceContainerListener = listener;
		initSubViews();
	}

	public MXVideoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSubViews();
	}

	public MXVideoFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSubViews();
	}

	protected void initSubViews() {
		this.setBackgroundResource(android.R.color.background_dark);

		FrameLayout.LayoutParams frameLayoutParams  = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		surfaceFrame = new FrameLayout(getContext());
		this.addView(surfaceFrame);
		surfaceFrame.setLayoutParams(frameLayoutParams);

		surfaceContainer = new MXVideoSurfaceContainerView(getContext());
		surfaceContainer.setOnSurfaceContainerViewListener(surfaceContainerListener);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 2-pixel inset here matches the explicit inset in onLayout; the frame's background
		// shows through it.
		layoutParams.setMargins(2, 2, 2, 2);
		layoutParams.gravity = Gravity.CENTER;
		surfaceFrame.addView(surfaceContainer);
		surfaceFrame.setBackgroundColor(Color.GRAY);
		surfaceContainer.setLayoutParams(layoutParams);
	}
	public void setSurfaceFrameColor(int color) {
		surfaceFrame.setBackgroundColor(color);
	}

	@Override
	public void setSelected(boolean selected){
		// Guards against a call before initSubViews has created the frame.
		if(surfaceFrame == null) return;
		if(selected) {
			surfaceFrame.setBackgroundColor(OrgBranding.getInstance().getMeetColor());
		}else{
			surfaceFrame.setBackgroundColor(Color.GRAY);
		}
	}

	public MXVideoSurfaceContainerView getSurfaceContainer() {
		return surfaceContainer;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed explicitly: the frame fills the view and the container is inset 2
		// pixels on each side, e.g. 200x150 gives a 196x146 container.
		int myWidth = right - left;
		int myHeight = bottom - top;
		surfaceFrame.layout(0, 0, myWidth, myHeight);
		surfaceContainer.layout(2, 2, myWidth - 2, myHeight - 2);
	}
}
