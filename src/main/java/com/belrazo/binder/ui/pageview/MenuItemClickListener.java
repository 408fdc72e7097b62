/*
 * Forwards a popup-menu selection's item id to the fragment's sign-menu handler.
 */
package com.belrazo.binder.ui.pageview;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private PagerFragmentImpl fragment;

    MenuItemClickListener(PagerFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        fragment.onSignMenuAction(item.getItemId());
        // Returning false tells PopupMenu the click was not consumed.
        return false;
    }
}
