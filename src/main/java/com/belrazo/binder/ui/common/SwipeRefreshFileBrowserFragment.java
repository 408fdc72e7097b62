package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.belrazo.sdk.R;

/**
 * A file browser whose list is reloaded when pulled down.
 */
public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    protected void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }
}
