/*
 * Adds load-more to SwipeRefreshLayout for a ListView: setChildView attaches a footer holding a
 * text and a progress bar, and a finger lift with the list scrolled to its bottom, after an upward
 * drag of at least the touch slop, starts a load through the OnLoadListener. Tapping the footer
 * text starts the same load. While loading is true no gesture starts another; the caller ends a
 * load with setLoading(false), which restores the footer text. setChildView must come before any
 * touch and before setLoadMoreEnable, and a listener must be set before a load can start.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class RefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private ListView listView;
    private float downY, upY;
    private OnLoadListener loadListener;
    private Context context;
    private View footerView;
    private android.widget.ProgressBar footerProgress;
    private TextView footerText;
    private boolean touchEnabled = true;
    private boolean loading = false;
    private boolean footerAdded = false;
    private boolean loadMoreEnabled = true;

    public RefreshLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without a parent; it is attached only when setChildView adds it to the list.
        footerView = LayoutInflater.from(this.context).inflate(R.layout.layout_refresh_listview_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.text_more);
        footerProgress = (android.widget.ProgressBar) footerView.findViewById(R.id.load_progress_bar);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerText != null) {
                    footerText.setVisibility(View.GONE);
                }
                if (footerProgress != null) {
                    footerProgress.setVisibility(View.VISIBLE);
                }
                loading = true;
                loadListener.onLoad();
            }
        });
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }


    /**
     * Replaces only the stored reference; footerText and footerProgress still belong to the footer
     * inflated in the constructor.
     */
    public void setFooterView(View footerV) {
        this.footerView = footerV;
    }

    public void setIsTouchEnable(boolean isTouchEnable) {
        this.touchEnabled = isTouchEnable;
    }

    public void setChildView(ListView listView) {
        this.listView = listView;
        this.listView.addFooterView(footerView);
        footerAdded = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upY = motionEvent.getRawY();
                // At the bottom means the list has items, the last adapter position is visible and
                // the last child's bottom lies within the list height.
                boolean isBottom = listView.getCount() > 0 && (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1) &&
                        listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight());

                // A positive difference means the finger moved up; for example down at 900 and up
                // at 860 with a slop of 24 gives 40, which passes.
                boolean isExceedTouchSlop = (downY - upY) >= touchSlop;
                isBottom = isBottom && !loading && isExceedTouchSlop && loadMoreEnabled;
                if (isBottom && touchEnabled && loadListener != null) {
                    setLoading(true);
                }
                break;
        }
        // The event always reaches SwipeRefreshLayout as well, so pull-to-refresh keeps working.
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Does nothing before setChildView. Starting a load stops any refresh animation, scrolls to
     * the last adapter position and calls the listener; ending one shows the text again and hides
     * the progress bar.
     */
    public void setLoading(boolean loading) {
        if (listView == null) {
            return;
        } else {
            this.loading = loading;
            if (loading) {
                if (this.isRefreshing()) {
                    this.setRefreshing(false);
                }
                listView.setSelection(listView.getAdapter().getCount() - 1);
                loadListener.onLoad();
                if (footerText != null) {
                    footerText.setVisibility(View.GONE);
                }
                if (footerProgress != null) {
                    footerProgress.setVisibility(View.VISIBLE);
                }
            } else {
                downY = 0;
                upY = 0;
                if (footerText != null) {
                    footerText.setVisibility(View.VISIBLE);
                }
                if (footerProgress != null) {
                    footerProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        // Repeating the current value returns early, and footerAdded stops a footer already
        // attached by setChildView from being added twice.
        if (enable == loadMoreEnabled) {
            return;
        }
        this.loadMoreEnabled = enable;
        if (loadMoreEnabled) {
            footerView.setVisibility(View.VISIBLE);
            if (!footerAdded) listView.addFooterView(footerView);
            footerAdded = true;
        } else {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

}
