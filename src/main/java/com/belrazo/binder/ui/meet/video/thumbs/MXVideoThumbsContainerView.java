/*
 * Shows meeting video thumbnails in one of three modes: a single collapsed thumbnail, an expanded
 * list of every roster, or a small restore icon. The roster list and the current presenter are
 * kept here. Each add, update or remove of a roster refreshes the restore icon's visibility, the
 * collapsed thumbnail and the expanded list. Switching mode removes the other modes' child views
 * before building a new one, and setVisibility rebuilds the view for the remembered mode.
 * Measuring and layout are done by hand from the expected size of whichever child is attached, and
 * the listener hears when the collapsed thumbnail is shown, hidden or tapped.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MXVideoThumbsContainerView extends FrameLayout implements AdapterView.OnItemClickListener, 
	MXVideoCollapsedView.OnCollapsedViewListener, MXVideoThumbsListView.OnItemChangedListener{
	private final static  String TAG = "MXVideoThumbsContainerView";
    /**
     * Width in pixels of the restore icon bitmap, shared by every instance; 0 means it has not
     * been read yet, and getRestoreIconWidth fills it on first use.
     */
    private static int restoreIconWidth = 0;

    /**
     * The numeric value is only read through getValue; the view's own logic compares the enum
     * constants directly.
     */
    public static enum E_ThumbsViewMode {
		EXPAND_MODE(0),
		COLLAPSED_MODE(1), /* Small windows */
		MINIMIZED_MODE(2);  /* Minimized mode */

		private int value; 
		E_ThumbsViewMode(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Current mode; setVisibility(VISIBLE) reads it to decide which child view to rebuild, and
	 * hiding the view does not change it, so showing again returns to the same mode.
	 */
	private E_ThumbsViewMode viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
	/**
	 * Stays null until setVideoWindowMode is first called; while null it matches neither the
	 * normal nor the presenting branches below.
	 */
	private E_AVVideoWindowMode windowMode ;
	/* 
	 *  Collapsed View
	 */
	private MXVideoCollapsedView collapsedView;
	
	/*
	 *  Expand Mode View 
	 */
	private MXVideoExpandModeView expandModeView ;
	
	/*
	 *  Minimized Mode View 
	 */
	private ImageView restoreView;
	
	/**
	 * Told when the collapsed thumbnail is shown or hidden, receives item callbacks forwarded from
	 * the expanded list, and gets single taps.
	 */
	private OnThumbsListener thumbsListener; 
	
	/* 
	 * video rosters 
	 */
	private List<MXVideoRoster> rosters = new ArrayList<MXVideoRoster>();
	/**
	 * Set when a roster flagged as presenter is added or updated, and cleared when a roster
	 * flagged as presenter is removed.
	 */
	private MXVideoRoster presenterRoster;
	/**
	 * Implements this listener if you want to hide and display video interact view.
	 */
	public static interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
        /**
         * The callback API when tap to video
         * @param roster The video roster.
         */
        public void onItemSingleTap(MXVideoRoster roster);
	}

    /**
     * Initialize the thumbs View
     * @param context
     */
    public MXVideoThumbsContainerView(Context context) {
        // The constructor builds a collapsed view and then hides it, so nothing shows until roster
        // changes make updateCollapsedView show it again.
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        /* default is collapse mode */
        switchToCollapseMode();
        collapsedView.setVisibility(View.GONE);
    }

    /**
     * The item changed listener will listen the thumbs view displayed and hidden
     * @param onChangeListener The running view show and hidden listener
     */
    public void setOnItemChangedListener(OnThumbsListener onChangeListener) {
        this.thumbsListener = onChangeListener;
    }

    private boolean isPresenterMode() {
    	return this.windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting ;
    }

    /**
     * Set the video window mode. If in presenter mode, the thumbs view shows the presenter's video roster.
     * @param mode The video window mode
     */
    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
    	Log.w(TAG, "setVideoWindowMode mode=" + mode);
        // An unchanged mode is ignored, so repeated calls do not rebuild the collapsed view.
        if (this.windowMode == mode)
        	return ;
        this.windowMode = mode;

        // On entering presenting mode the collapsed view is rebuilt from scratch so it picks up
        // the presenter item and icon rules. Otherwise an existing collapsed view is only
        // refreshed.
        if (isPresenterMode()) {
        	if (this.collapsedView != null)
        		removeCollapsedView();
        	switchToCollapseMode();
        } else {
	        if (E_ThumbsViewMode.COLLAPSED_MODE == this.viewMode) {
	            updateCollapsedView();
	        } 
        }
    }

    public E_ThumbsViewMode getViewMode() {
    	return this.viewMode;
    }

    private void removeCollapsedView() {
        if(this.collapsedView == null)
            return ;
        removeView(collapsedView);
        // The listener is told before the reference is dropped, so it can still identify the view
        // being hidden.
        if (thumbsListener != null)
        	thumbsListener.onItemHidden(collapsedView);
        this.collapsedView.setVisibility(View.GONE);
        this.collapsedView = null;
    }

    private void removeRestoreView() {
        if (restoreView != null) {
            removeView(restoreView);
            // Clearing the image drops the icon bitmap before the view reference is released.
            this.restoreView.setImageBitmap(null);
            this.restoreView = null;
        }
    }

    private void removeExpandView() {
        if (expandModeView == null)
            return ;
        // The expanded list is given null rosters before removal so it no longer refers to the
        // shared roster list.
        if (indexOfChild(expandModeView) != -1) {
        	this.expandModeView.getThumbsListView().setRosters(null);
            removeView(expandModeView);
            this.expandModeView = null;
        }
    }

    final void switchToCollapseMode() { 
        Log.w(TAG, "switchToCollapseMode");
        /* only one user in the meet or only one online user in 1on1, don't need to switch */
        if ((this.isOnlyOneRoster() && (windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting))
                && this.viewMode != E_ThumbsViewMode.COLLAPSED_MODE)
            return ;
        removeExpandView();
        removeRestoreView();

        this.viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
        this.collapsedView = new MXVideoCollapsedView(getContext());
        this.collapsedView.setOnVideoThumbItemListener(this);

        // While presenting with two rosters or fewer there is nothing further to expand to, so the
        // left expand icon is hidden.
        if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting && rosters.size()<= 2)
            collapsedView.hideLeftIcon();
        else
            collapsedView.showLeftIconAsExpand();
        collapsedView.showRightIcon(true);

        if (isPresenterMode()) {
            MXVideoRoster roster = getPresenterModeItem();
            collapsedView.setRoster(roster);
            Log.w(TAG, "is presenter Mode presenter=" + roster);
        } else {
        	collapsedView.setRoster(getCollapsedRoster());
        }

        // Laid out at full size before being added; onLayout later moves it to the right edge
        // using its expected width.
        collapsedView.layout(0, 0, this.getWidth(), this.getHeight());
        addView(collapsedView);
       	if (thumbsListener != null)
       		thumbsListener.onItemDisplay(collapsedView);
        requestLayout();
    }

    private void switchToMinimizedMode() {
        this.removeCollapsedView();
        this.removeExpandView();

        this.viewMode = E_ThumbsViewMode.MINIMIZED_MODE;
        // Minimized mode replaces the thumbnails with a single restore icon; tapping it returns to
        // collapsed mode.
        restoreView = new ImageView(getContext());
        restoreView.setId(R.id.iv_video_restore);
        restoreView.setImageResource(R.drawable.video_thumbs_restore);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right-aligned and vertically centred, matching the manual placement in onLayout.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        this.addView(restoreView);
        restoreView.setLayoutParams(params);

        restoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	switchToCollapseMode();
            }
        });

        // Whether the icon shows depends on the window mode and roster count, not on the mode
        // switch itself.
        updateRestoreViewVisibility();
       
        requestLayout();
    }

    private void switchToExpandMode() {
        removeCollapsedView();
        removeRestoreView();

        this.viewMode = E_ThumbsViewMode.EXPAND_MODE;
        // This container registers as the expanded view's item, click and change listener. It
        // passes its own roster list, the same list object that add and remove change.
        expandModeView = new MXVideoExpandModeView(getContext());
        expandModeView.setOnItemListener(this);
        expandModeView.setOnItemClickListener(this);
        expandModeView.setOnItemChangedListener(this);
        
        this.addView(expandModeView);
        expandModeView.layout(0, 0, this.getWidth(), this.getHeight());
        expandModeView.getThumbsListView().setRosters(this.rosters);

        requestLayout();
    }

    public MXVideoRoster getActiveRoster() {
        /* check 1on1 other rosters */
        if (this.is1On1Mode()) {
        	Iterator<MXVideoRoster> iter = this.rosters.iterator();
        	while(iter.hasNext()) {
        		MXVideoRoster roster = iter.next();
        		if (!roster.isMyRoster())
        			return roster;
        	}
        }

        if (rosters.size() > 0)
            return rosters.get(0);
        return null;
    }

    public MXVideoRoster getPresenterModeItem() {
        if (rosters.size() == 0) {
        	return null;
        }
        // With three or more rosters the presenter is always shown, even if it is the local user.
        // With one or two it is shown only if it is someone else.
        if (this.presenterRoster != null) {
        	if (this.rosters.size() >= 3) 
        		return this.presenterRoster;
        	if (!this.presenterRoster.isMyRoster())
        		return this.presenterRoster;
        }

        // Fallback: the first roster that is not the local user. For example, with presenter = me
        // and [me, bob], bob is returned. If every roster is local, the first one is returned.
        for(int i = 0; i < this.rosters.size(); i++) {
        	if (!this.rosters.get(i).isMyRoster()) {
        		return this.rosters.get(i);
        	}
        }
        return this.rosters.get(0);
    }

    /**
     * Add the video roster which is started the video view.
     * @param roster The started roster
     */
    public void addVideoRoster(MXVideoRoster roster) {
        if (roster == null)
            return ;
        if (roster.isPresenter())
            this.presenterRoster = roster;
        // Appended without a duplicate check, so adding an equal roster twice stores two entries.
        this.rosters.add(roster);

        updateRestoreViewVisibility();
        updateCollapsedView();
        
        // The expanded list is updated incrementally instead of reloading the whole list.
        if (this.expandModeView != null) {
        	this.expandModeView.getThumbsListView().onRosterAdded(roster);
        }
    }

    /**
     * Update the video roster.
     * @param roster The video roster.
     */
    public void updateVideoRoster(MXVideoRoster roster) {
    	if (roster == null )
    		return ;

        MXVideoRoster targetRoster = null;
        // The matching entry is found by equals and updated in place through updateWith, so the
        // stored object stays in the list.
        for(int i = 0; i < this.rosters.size(); i++) {
        	if (this.rosters.get(i).equals(roster)) { 
                targetRoster = this.rosters.get(i);
                targetRoster.updateWith(roster);
        		break;
        	}
        }
        // The presenter is replaced only when a matching entry exists. An update without the
        // presenter flag does not clear presenterRoster.
        if (targetRoster!= null && roster.isPresenter())
        	this.presenterRoster = roster;

        updateRestoreViewVisibility();
        updateCollapsedView();
        
        if (this.expandModeView != null) 
        	this.expandModeView.getThumbsListView().onRosterUpdated(roster);
     }

    /**
     * Remove the video roster.
     * @param  roster The video roster.
     */
    public void removeVideoRoster(MXVideoRoster roster) {
            if (roster == null) 
                return ;
                
            // The presenter is cleared according to the argument's own flag, before the list is
            // searched.
            if (roster.isPresenter()) {
                this.presenterRoster = null;
            }

            MXVideoRoster targetRoster = null;
            for(int i = 0; i < this.rosters.size(); i++) {
            	if (this.rosters.get(i).equals(roster)) {
            		targetRoster = this.rosters.get(i);
            		this.rosters.remove(targetRoster);
            		break;
            	}
            }
            
            /* remove it from expand mode view */
            if (this.expandModeView != null) {
            	// If no entry matched, targetRoster is still null when it is passed to the
            	// expanded list.
            	this.expandModeView.getThumbsListView().onRosterRemoved(targetRoster);
            }

            /* Update collapsed view */
            updateCollapsedView();
            /* update restore icon */
            updateRestoreViewVisibility();
        }

    /**
     * Get the video roster number.
     * @return The video roster number
     */
    public int rosterNum() {
                return this.rosters.size();
        }

    /**
     * Forwards a video size change to the collapsed view if it shows the given roster.
     * @param roster The roster whose video size changed
     * @param width The new video width
     * @param height The new video height
     */
    public void onVideoSizeChange(MXVideoRoster roster, int width, int height) {
    	// Size changes are dropped unless the collapsed view exists and currently shows the same
    	// roster.
    	if(this.collapsedView == null)
    		return;
    	if (this.collapsedView.isSameRoster(roster)) {
    		this.collapsedView.onVideoSizeChanged(width, height);
    	}
    }

    private void updateRestoreViewVisibility() {
        if (this.restoreView == null)
            return ;

        // Normal mode hides the icon when exactly one roster remains. Presenting mode hides it
        // only when there are none. Any other window mode, including null, leaves the visibility
        // unchanged.
        if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
        	if (!isOnlyOneRoster())
        		this.restoreView.setVisibility(View.VISIBLE);
        	else
        		this.restoreView.setVisibility(View.GONE);
        } else if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosterNum() > 0)
            	this.restoreView.setVisibility(View.VISIBLE);
            else
            	this.restoreView.setVisibility(View.GONE);
        }
    }

    private void updateCollapsedView() {
        if (this.collapsedView != null) {
            // Hidden in normal mode with zero or one roster, or in presenting mode with none. For
            // example, two rosters in normal mode make it visible. With a null window mode it is
            // never hidden here.
            if ((rosterNum() <= 1 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal)
            		|| (rosterNum() == 0 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
                this.collapsedView.setVisibility(View.GONE);
            } else {
            	this.collapsedView.setVisibility(View.VISIBLE);
                if (isPresenterMode()) {
                    MXVideoRoster roster = getPresenterModeItem();
                    this.collapsedView.setRoster(roster);
                    // Fewer than three rosters hide the expand icon, the same threshold as the
                    // rosters.size() <= 2 test in switchToCollapseMode.
                    if (rosters.size() < 3)
                        this.collapsedView.hideLeftIcon();
                    else
                        this.collapsedView.showLeftIconAsExpand();
                } else {
                    this.collapsedView.showLeftIconAsExpand();
                    MXVideoRoster currentRoster = collapsedView.getRoster();
                    Log.d(TAG, "updateCollapseView set to roster=" +  getCollapsedRoster());
                    Log.d(TAG, "updateCollapseView current Collapsed roster="+ currentRoster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }
            /* check if removed roster was the displayed */
            if(collapsedView.getRoster() != null && collapsedView.getVisibility() == View.VISIBLE
                    && thumbsListener != null) {
            	if(collapsedView.getRoster().isVideoStarted()){
            		thumbsListener.onItemDisplay(collapsedView);
            	}
            	else {
            		thumbsListener.onItemHidden(collapsedView);
            	}
            }
        }
    }

    private MXVideoRoster getCollapsedRoster() {
        // With zero or one roster there is nothing to show beside the main view, so null is
        // returned.
        if (rosterNum() <= 1)  
        	return null;

        /* first roster that is not the active user */
        Iterator<MXVideoRoster> iter = this.rosters.iterator();
        while(iter.hasNext()) {
           MXVideoRoster roster = iter.next();
           // Picks the first roster that is not the active user; if every roster is active, null
           // is returned.
           if(!roster.isActiveUser())
        	   return roster;
        }	
        return null;	
    }

    /**
     * Check if current video roster is one roster number.
     * @return If only one roster in the view
     */
    public boolean isOnlyOneRoster() {
        return (rosters.size() == 1) ? true : false;
    }

    /**
     * Check if current video view is in 1 on 1 mode.
     * @return If this will give one to one view effective.
     */
    public boolean is1On1Mode() {
    	// One-on-one means the local user's roster is present and there are exactly two rosters in
    	// total. Three rosters, or two without the local user, return false.
    	boolean hasMyRoster = false;
    	Iterator<MXVideoRoster> iter = rosters.iterator();
        while(iter.hasNext()) {
		    MXVideoRoster videoRoster = iter.next();
		    if(videoRoster.isMyRoster()) {
		    	hasMyRoster = true;
		    	break;
		    }
	    }
	    if(!hasMyRoster)
	    	return false;
        return (rosters.size() == 2) ?  true : false;
    }

    /**
     * Get the width should displayed in the thumbs view
     * @param  origWidth Original width
     * @return The new width according to the thumbs view in current mode.
     */
    public int getExpectedWidth(int origWidth) {
    	// A zero width returns 0 before any division is done.
    	if (origWidth == 0)
    		return 0;
        if (this.expandModeView != null) {
            // Integer division counts how many whole items fit. For example, with a 100px item and
            // origWidth 350: three rosters give 3 >= 3 and return 300, while five rosters return
            // 350.
            if ( origWidth / MXVideoThumbItem.getItemViewWidth() >= rosters.size() )
                return rosters.size() * MXVideoThumbItem.getItemViewWidth();
            return origWidth;
        } else if (this.collapsedView != null) {
            return collapsedView.getExpectedWidth();
        }
        // Minimized mode takes the icon width plus the same 30px padding that onMeasure uses.
        return MXVideoThumbsContainerView.getRestoreIconWidth() + 30;
    }

    /**
     * Get the height of the thumbs view.
     * @return The height of the thumbs view which displayed.
     */
    public int getExpectedHeight() {
        // The checks go in order: the restore icon gives a square as tall as its width, then the
        // collapsed view's own height, and otherwise one thumbnail item's height.
        if (indexOfChild(this.restoreView) != -1) 
        	return MXVideoThumbsContainerView.getRestoreIconWidth();
        if (indexOfChild(this.collapsedView )!= -1) 
            return collapsedView.getExpectedHeight();
        return MXVideoThumbItem.getItemViewHeight();
    }

    @Override
    public void onItemHidden(MXVideoThumbItem item) {
      	if (thumbsListener != null)
      		thumbsListener.onItemHidden(item);
    }

    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
      	if (thumbsListener != null)
      		thumbsListener.onItemDisplay(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested specs are ignored for the restore icon and collapsed modes, and the view
        // sizes itself to match getExpectedWidth and getExpectedHeight. Only expand mode uses
        // normal FrameLayout measuring.
        if (indexOfChild(restoreView) != -1) {
            final int iconWidth = getRestoreIconWidth();
            setMeasuredDimension(iconWidth + 30, iconWidth);
        } else if (indexOfChild(collapsedView) != -1) {
            setMeasuredDimension(collapsedView.getExpectedWidth(), collapsedView.getExpectedHeight());
            // The collapsed child is still measured with the parent's specs so it can size its own
            // contents.
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed by hand and their layout params are ignored, so every mode's child
        // must be handled here.
        final int width = right - left;
        final int height = bottom - top;

        if (indexOfChild(expandModeView) != -1)
            expandModeView.layout(0, 0, width, height);

        /* children are positioned by hand, aligned to the right edge */
        if (indexOfChild(collapsedView) != -1) {
            int leftValue = width - collapsedView.getExpectedWidth();
            collapsedView.layout(leftValue, 0, width, height);
        }

        if (indexOfChild(restoreView) != -1) {
            // The icon is right-aligned and its top is centred. For example, a height of 80 and an
            // icon width of 48 give a top of 16. The bottom edge runs to the full height.
            int leftValue = width - getRestoreIconWidth();
            int topVal = (height - getRestoreIconWidth())/2;
            restoreView.layout(leftValue, topVal, width, height);
        }
    }

    /**
     * Set the visibility of the expand, collapse and min model view.
     * @param visibility The new visibility to change to
     */
    public void setVisibility(int visibility) {
    	// Hiding tears down every child view and reports the collapsed view as hidden. Showing
    	// rebuilds the remembered mode's view from scratch, so no stale child survives.
    	if (visibility != View.VISIBLE) {
    		this.removeCollapsedView();
    		this.removeExpandView();
    		this.removeRestoreView();
    	} else {
            if (this.viewMode == E_ThumbsViewMode.COLLAPSED_MODE) {
            	if (collapsedView != null)
            		removeCollapsedView();
            	switchToCollapseMode();
            	// Applies the roster-count visibility rules right after the rebuild, which
            	// switchToCollapseMode does not do on its own.
            	updateCollapsedView();
            }
            else if (this.viewMode == E_ThumbsViewMode.EXPAND_MODE) {
            	if (expandModeView != null)
            		removeExpandView();
            	switchToExpandMode();
            } else {
            	if (restoreView != null)
            		removeRestoreView();
            	switchToMinimizedMode();
            }
    	}
    	// The superclass call comes last so the new children exist before the view becomes
    	// visible.
    	super.setVisibility(visibility);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "position="+position + " view=" + view);
		if (thumbsListener != null) {
			// The clicked view is cast directly, so every item in the expanded list must be a
			// MXVideoThumbItem.
			MXVideoThumbItem item = (MXVideoThumbItem)view;
			if (item != null)
				this.thumbsListener.onItemSingleTap(item.getRoster());
		}
	}

	@Override
	public void onCollapseClicked() {
		this.switchToCollapseMode();
	}

	@Override
	public void onMinmizeClicked() {
		this.switchToMinimizedMode();
	}

	@Override
	public void onExpandClicked() {
		this.switchToExpandMode();
	}

	@Override
	public void onVideoClicked(MXVideoThumbItem videoItem) {
		Log.d(TAG, "onVideoClicked videoItem="+videoItem.getRoster() + " is1On1="+is1On1Mode());
		// Taps on the collapsed thumbnail are acted on only in one-on-one calls. The listener is
		// told first, then the collapsed view is rebuilt so it reflects whatever the listener
		// changed.
		if(!is1On1Mode())
			return;
    	if (videoItem != null && this.thumbsListener != null) {
    		this.thumbsListener.onItemSingleTap(videoItem.getRoster());
    		removeCollapsedView();
    		switchToCollapseMode();
    	}
	}

    private static int getRestoreIconWidth() {
        if (restoreIconWidth == 0) {
            // Read lazily from the drawable's bitmap, which the cast requires to be a
            // BitmapDrawable. Afterwards the cached value is reused, unless the bitmap width
            // itself is 0.
            restoreIconWidth = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.video_thumbs_restore)).getBitmap().getWidth();
        }
        return restoreIconWidth;
    }
}
