package com.belrazo.binder.ui.meet.common;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class AbsMeetFragmentStopScreenShareMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentStopScreenShareMenuListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The menu item id is forwarded as the option to onStopSharingMenuItemClick. Returning false leaves
        // the click unconsumed.
        fragment.onStopSharingMenuItemClick(fragment.mBtnSharing, item.getItemId());
        return false;
    }

}
