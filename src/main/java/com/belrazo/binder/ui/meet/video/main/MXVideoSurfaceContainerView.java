/*
 * Holds the video area for one tile: a default avatar image until an SDK RenderViewGroup is
 * attached, plus a centered progress bar. addRenderView replaces any previous render view, clears
 * the avatar image and reports the attach to the listener; removeRenderView restores the default
 * avatar and reports the detach. onLayout gives the full area to the render view, or to the avatar
 * when there is none, and a capped square to the progress bar.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.sdk.R;

public class MXVideoSurfaceContainerView extends FrameLayout {

	private final static String LOG_TAG = MXVideoSurfaceContainerView.class.getSimpleName();
	/**
	 * Field initializers run after the FrameLayout constructor returns, so getContext is already
	 * available here.
	 */
	private ImageView avatarView = new ImageView(getContext());
	private ProgressBar progressBar;
	private RenderViewGroup renderView;
	private OnSurfaceContainerViewListener listener;
	private boolean horizontalFlip = false;

	public MXVideoSurfaceContainerView(Context context) {
		super(context);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		// Added first so the progress bar and any render view draw above it.
		addView(avatarView);
		avatarView.setLayoutParams(layoutParams);
		avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarView.setImageResource(R.drawable.video_default_avatar);

		progressBar = new ProgressBar(getContext());
		progressBar.setMinimumHeight(30);
		addView(progressBar);
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(layoutParams);
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(GONE);

	}

	/**
	 * Applies to direct SurfaceView children of the render view only; without a render view
	 * nothing changes.
	 */
	public void setZOrderOnTop(boolean bTop) {
		Log.d(LOG_TAG, "bTop=" + bTop + " childs=" + getChildCount());
		if (renderView == null)
			return;

		if (renderView.getChildCount() > 0) {
			for (int i = 0; i < renderView.getChildCount(); i++) {
				View v = renderView.getChildAt(i);
				if (v instanceof SurfaceView) {
					SurfaceView sv = (SurfaceView) v;
					sv.setZOrderOnTop(bTop);
					sv.setZOrderMediaOverlay(bTop);
				}
			}
		}
	}

	public void showProgressingBar(boolean bShow) {
		Log.d(LOG_TAG, "showProgressingBar bShow=" + bShow);
		if(progressBar != null) {
			if (bShow) {
				// Removing and re-adding makes the bar the last child, so it draws over a render
				// view added after it.
				this.removeView(progressBar);
				this.addView(progressBar);
				progressBar.setVisibility(VISIBLE);
			} else {
				progressBar.setVisibility(GONE);
			}
		}
	}

	public void addRenderView(RenderViewGroup rv) {
		// Only one render view is kept; a new one replaces the old without a detach callback.
		if (renderView != null) {
			removeView(renderView);
		}
		addView(rv);

		renderView = rv;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		renderView.setLayoutParams(layoutParams);
		// The avatar image is cleared while video is shown.
		avatarView.setImageBitmap(null);

		if (listener != null) {
			listener.onRenderViewAttached(rv);
		}

		Log.d(LOG_TAG, "addRenderView childCnt=" + renderView.getChildCount());
	}

	public void removeRenderView() {
		if (renderView == null)
			return;

		Log.d(LOG_TAG, "removeRenderView childs=" + renderView.getChildCount());
		removeView(renderView);
		renderView = null;
		// Brings back the default avatar shown before any render view was attached.
		avatarView.setImageResource(R.drawable.video_default_avatar);

		if (listener != null) {
			listener.onRenderViewDeattched();
		}
	}

	public RenderViewGroup getRenderView() {
		return renderView;
	}

	public void reLayoutRenderView() {
		if (renderView != null)
			renderView.layout(0, 0, getWidth(), getHeight());
	}

	/**
	 * Hides the progress bar once rendering starts.
	 */
	public void onVideoRenderStarted() {
		showProgressingBar(false);
	}

	public void setHorizontalFlip(boolean enabled) {
		horizontalFlip = enabled;
		if (horizontalFlip) {
			Log.d(LOG_TAG, "enable horizontal flip");
		}
	}

	/**
	 * interface listener for surface view being add and remove
	 */
	public interface OnSurfaceContainerViewListener {
		void onRenderViewAttached(ViewGroup v);

		void onRenderViewDeattched();
	}

	/**
	 * May be null; both callbacks check for it.
	 */
	public void setOnSurfaceContainerViewListener(OnSurfaceContainerViewListener l) {
		listener = l;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int myWidth = right - left;
		int myHeight = bottom - top;
		Log.d(LOG_TAG, "onLayout myWidth=" + myWidth);

		// The avatar is only laid out while no render view exists.
		if (renderView != null)
			renderView.layout(0, 0, myWidth, myHeight);
		else
			avatarView.layout(0, 0, myWidth, myHeight);

		int maxSize = 120;

		// The bar is a square a quarter of the height, capped at 120: height 300 gives 75, height
		// 800 gives 120, centered in both directions.
		int size = myHeight / 4;
		if (size > maxSize)
			size = maxSize;

		int leftoffset = (myWidth - size) / 2;
		int topoffset = (myHeight - size) / 2;

		progressBar.layout(leftoffset, topoffset, leftoffset + size, topoffset + size);
	}

}
