/*
 * Shows a horizontal strip of video thumbnails, one MXVideoThumbItem per roster, with each view
 * kept in rosterViews under its roster id so that repeated adds reuse it. Callers supply rosters
 * through setRosters and the onRosterAdded/Updated/Removed calls. getAdapter returns null and
 * setAdapter does nothing. Touch goes to a GestureDetector: drags move mNextX directly, and flings
 * and scrollTo drive a Scroller. Each onLayout clamps mNextX to [0, maxScrollX], shifts the
 * children by the difference from mCurrentX and reposts itself while the Scroller runs. Once
 * motion stops and no drag is active, finishScroll reports scroll end and which thumbs are
 * visible.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
    private static final String logTag = "MXVideoThumbsListView";
    protected ListAdapter mAdapter;
    /**
     * Never changed after initView in this class, so tap positions come out equal to the child
     * index.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * mCurrentX is the scroll position applied by the last layout; mNextX is the target the next
     * layout moves to.
     */
    protected int mCurrentX;
    protected int mNextX;
    /**
     * Content width minus view width, floored at 0; it is the upper clamp for mNextX and for
     * flings.
     */
    private int maxScrollX = 0;
    /**
     * Left edge of the first child; it accumulates dx, so it moves negative as the strip scrolls
     * right.
     */
    private int displayOffset = 0;
    protected Scroller mItemsScroller;
    private GestureDetector gestureDetector;
    private OnItemClickListener onItemClickListener;
    private Map<String, View> rosterViews = new HashMap<>();
    private List<MXVideoRoster> rosters = new ArrayList<>();
    /**
     * Right edge seen by the previous layout; a change triggers remeasuring the children.
     */
    private int lastLayoutWidth = 0;
    private OnVideoThumbsListListener videoThumbsListListener;
    /**
     * True only during a finger drag; it holds off finishScroll until the finger lifts.
     */
    private boolean scrolling = false;
    private int selectedPosition = -1;
    private OnItemChangedListener itemChangedListener;

    public interface OnVideoThumbsListListener {

        void onScrollStarted();

        void onScrollEnded();
    }

    public interface OnItemChangedListener {
        void onItemDisplay(MXVideoThumbItem item);

        void onItemHidden(MXVideoThumbItem item);
    }

    public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MXVideoThumbsListView(Context context) {
        super(context);
        initView();
    }

    public void setOnVideoListViewListener(OnVideoThumbsListListener onVideoThumbsListListener) {
        this.videoThumbsListListener = onVideoThumbsListListener;
    }

    public void setRosters(List<MXVideoRoster> rosters) {
        // Old views are reported hidden before removal so listeners can release each one; the map
        // is cleared so the new rosters get fresh views.
        if (this.rosters.size() > 0) {
            this.rosterViews.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (itemChangedListener != null) {
                    itemChangedListener.onItemHidden((MXVideoThumbItem) getChildAt(i));
                }
            }
            removeAllViewsInLayout();
        }
        // A null list becomes empty; the given list is kept by reference and used for indexOf and
        // size.
        this.rosters = rosters != null ? rosters : new ArrayList<MXVideoRoster>();
        for (MXVideoRoster roster : this.rosters) {
            onRosterAdded(roster);
        }
    }

    protected View newView(int position) {
        Log.d(logTag, "newView position=" + position);
        MXVideoThumbItem view = new MXVideoThumbItem(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void onRosterAdded(MXVideoRoster roster) {
        int width = 0;
        View view = rosterViews.get(roster.getRosterId());
        if (view == null) {
            //find position in rosters
            int position = rosters.indexOf(roster);
            view = newView(position);
            rosterViews.put(roster.getRosterId(), view);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null)
                params = new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);

            // Keeps the addViewInLayout index within the current child count; a view past it is
            // created and mapped but not attached.
            if (position <= getChildCount()) {
                addViewInLayout(view, position, params, true);
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
            ((MXVideoThumbItem) view).setRoster(roster);
        }
        width = view.getMeasuredWidth();

        // Assumes every thumb has this width. Example: 5 rosters at 200px in a 600px view gives
        // 1000 - 600 = 400; 3 rosters give 600, which is not wider than 600, so 0.
        maxScrollX = rosters.size() * width;
        if (maxScrollX > getWidth()) {
            maxScrollX -= getWidth();
        } else {
            maxScrollX = 0;
        }
        refresh();
    }

    public void onRosterUpdated(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(logTag, "onRosterUpdated roster is null");
            return;
        }
        // Ids with no view are ignored; only the existing view is rebound.
        MXVideoThumbItem view = (MXVideoThumbItem) rosterViews.get(roster.getRosterId());
        if (view == null) {
            return;
        }
        view.setRoster(roster);
        refresh();
    }

    public void onRosterRemoved(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(logTag, "onRosterUpdated roster is null");
            return;
        }
        View view = rosterViews.get(roster.getRosterId());
        if (view == null) {
            return;
        }
        // Shrinks the scroll range by one thumb width, for example 400 becomes 200 for a 200px
        // thumb, never going below 0.
        maxScrollX -= view.getMeasuredWidth();
        if (maxScrollX < 0) maxScrollX = 0;
        rosterViews.remove(roster.getRosterId());
        // The hidden callback runs before the view is detached, while it is still a child.
        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden((MXVideoThumbItem) view);
        }
        removeViewInLayout(view);
        refresh();
    }

    private void refresh()  {
        // requestLayout leads to onLayout, which re-offsets all children and may call
        // finishScroll.
        invalidate();
        requestLayout();
    }

    /**
     * Called from the constructors after super(); field initializers such as gestureListener have
     * already run by then, so the detector gets a non-null listener.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        maxScrollX = 0;
        mItemsScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    }

    @Override
    public void setSelection(int i) {
        Log.d(logTag, "setSelection position=" + i);
        // Only records the value; nothing is redrawn or highlighted here.
        selectedPosition = i;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are remeasured only when the right edge changes, and maxScrollX is then rebuilt
        // from the first child's width.
        if (lastLayoutWidth != right) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
            if (rosters.size() > 0 && getChildCount() > 0) {
                int width = rosters.size() * getChildAt(0).getMeasuredWidth();
                if (width > getWidth()) {
                    maxScrollX = width - getWidth();
                } else {
                    maxScrollX = 0;
                }
            } else {
                maxScrollX = 0;
            }
        }

        lastLayoutWidth = right;

        // Advances the fling or scrollTo animation, and the target follows it.
        if (mItemsScroller.computeScrollOffset()) {
            mNextX = mItemsScroller.getCurrX();
        }
        // Clamping also stops any running animation, so a fling ends at either edge.
        if (mNextX < 0) {
            mNextX = 0;
            forceStopScroll();
        }
        if (mNextX > maxScrollX) {
            mNextX = maxScrollX;
            forceStopScroll();
        }
        // A rising mNextX gives a negative dx. Example: mCurrentX 100 and mNextX 150 give dx -50,
        // moving every child 50px left.
        int dx = mCurrentX - mNextX;
        Log.d(logTag, "onLayout currentX=" + mCurrentX + " mNextX=" + mNextX + " dx=" + dx);

        offsetChildren(dx);
        mCurrentX = mNextX;

        // Each posted pass advances the Scroller one step, which animates the strip.
        if (!mItemsScroller.isFinished()) {
            post(layoutRunnable);
        } else if (!scrolling) {
            Log.w(logTag, "onLayout scroll is finished");
            finishScroll();
        }
    }

    // Reports which children are at least half visible once scrolling stops.
    private void finishScroll() {
        Log.d(logTag, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex=" + 0 + " adapter=" + rosters.size() + " viewCnt=" + getChildCount());
        scrolling = false;
        if (videoThumbsListListener != null) {
            videoThumbsListListener.onScrollEnded();
        }
        if (itemChangedListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            MXVideoThumbItem view = (MXVideoThumbItem) getChildAt(i);
            // A thumb counts as displayed when its centre lies inside the view. Example in a 200px
            // view with 200px thumbs: left -90 gives a centre at 10, which is displayed; left -110
            // gives a centre at -10, which is hidden.
            int half = view.getWidth() / 2;
            if (view.getRight() - half > 0 && view.getLeft() + half < getWidth()) {
                itemChangedListener.onItemDisplay(view);
            } else {
                itemChangedListener.onItemHidden(view);
            }
        }
    }

    /**
     * Posting defers the next layout to a later turn of the message loop rather than recursing
     * inside onLayout.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Lays children edge to edge from displayOffset in child order, top-aligned at their measured
     * height; with no children displayOffset is left unchanged.
     */
    private void offsetChildren(int dx) {
        if (getChildCount() > 0) {
            this.displayOffset += dx;
            int newOffset = this.displayOffset;
            Log.d(logTag, "TAG mDisplayOffset=" + this.displayOffset);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = newOffset;
                int right = left + child.getMeasuredWidth();
                int top = 0;
                int bottom = child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
                newOffset = right;
            }
        }
    }

    public synchronized void scrollTo(int x) {
        // Animates from the current target to x; onLayout clamps the result into range.
        mItemsScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector, and its result decides whether this view keeps
        // receiving the gesture.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // A drag ends when the finger lifts: the layout that follows ends the scroll, or the fling's last one does.
        if (scrolling && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            scrolling = false;
            requestLayout();
        }
        return handled;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            // Velocity is negated because a leftward finger fling (negative velocityX) must raise
            // the scroll position; for example -2000 becomes +2000. The range is bounded to
            // 0..maxScrollX.
            mItemsScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // A touch halts any fling in progress. Returning true claims ACTION_DOWN, so later move
        // and up events reach the detector.
        forceStopScroll();
        return true;
    }

    public void forceStopScroll() {
        mItemsScroller.forceFinished(true);
        // A layout is requested only when a scroll listener is set.
        if (videoThumbsListListener != null) {
            requestLayout();
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return MXVideoThumbsListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return MXVideoThumbsListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (MXVideoThumbsListView.this) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // increases mNextX; onLayout clamps it.
                mNextX += (int) distanceX;
            }
            // onScrollStarted fires once per drag; the flag is cleared on finger up in
            // dispatchTouchEvent.
            if (!scrolling) {
                scrolling = true;
                if (videoThumbsListListener != null) {
                    videoThumbsListListener.onScrollStarted();
                }
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Rect hitRect = new Rect();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                hitRect.set(left, top, right, bottom);
                // Child bounds and event coordinates are both relative to this view, so they
                // compare directly.
                if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                    continue;
                }
                // Selection changes only when a click listener is set, and only the first child
                // hit is handled.
                if (onItemClickListener != null) {
                    int viewIndex = leftViewIndex + 1 + i;
                    onItemClickListener.onItemClick(MXVideoThumbsListView.this, child, viewIndex, viewIndex);
                    selectedPosition = viewIndex;
                    requestLayout();
                }
                break;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Keeps the default handling and only logs the event.
            boolean result = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return result;
        }
    };
}
