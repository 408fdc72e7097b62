/*
 * Base list fragment for search results: it inflates the result-list layout, keeps a reference to
 * its loading progress bar for subclasses, and offers a case-insensitive substring test for
 * matching entries against a query.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.sdk.R;

/**
 * A base class for global search/binder search.
 *
 */
public abstract class AbsSearchResultsFragment extends MXListFragment {
    private static final String TAG = AbsSearchResultsFragment.class.getSimpleName();

    protected ProgressBar mPbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected boolean isMatched(String source, String target) {
        // True only when both strings are non-empty and target occurs in source ignoring case. For
        // example, ("Project Plan", "plan") gives true, and ("Plan", "") gives false.
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(target) && source.toLowerCase().indexOf(target.toLowerCase()) != -1;
    }
}
