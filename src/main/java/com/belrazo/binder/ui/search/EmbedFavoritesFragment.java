/*
 * Bookmarks page shown inside the search screen. Before the base view setup it inflates its own
 * action bar titled Bookmarks. The bar's left text button pops the back stack of the fragment
 * manager this page was added to.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * the Embed Favorites page
 *
 */
public class EmbedFavoritesFragment extends FavoritesFragment {
    public EmbedFavoritesFragment() {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The stub is inflated before super.onViewCreated so the action bar exists before the base
        // class sets up the list.
        View actionBarView = ((ViewStub)view.findViewById(R.id.stub_actionbar)).inflate();
        actionBarView.findViewById(R.id.btn_left_text).setOnClickListener(this);
        ((TextView)actionBarView.findViewById(R.id.tv_title)).setText(R.string.Bookmarks);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces the base onClick, so only the left button is acted on here.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            this.getFragmentManager().popBackStack();
        }
    }
}
