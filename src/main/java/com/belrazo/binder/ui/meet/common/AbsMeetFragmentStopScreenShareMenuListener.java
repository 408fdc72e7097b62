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
     * @param thisObj the outer object.
     */
    AbsMeetFragmentStopScreenShareMenuListener(AbsMeetFragment thisObj) {
        fragment = thisObj;
    }

    /* (non-Javadoc)
     * @see android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The menu item id is forwarded as the option to stopScreenSharing. Returning false leaves
        // the click unconsumed.
        fragment.onStopSharingMenuItemClick(fragment.mBtnSharing, item.getItemId());
        return false;
    }

}
