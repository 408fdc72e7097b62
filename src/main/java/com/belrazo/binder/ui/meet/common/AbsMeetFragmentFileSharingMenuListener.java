package com.belrazo.binder.ui.meet.common;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class AbsMeetFragmentFileSharingMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentFileSharingMenuListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The menu item id is forwarded unchanged as the option argument to onSharingMenuItemClick.
        fragment.onSharingMenuItemClick(fragment.mBtnSharing, item.getItemId());
        // Returning false tells the popup the click was not consumed.
        return false;
    }

}
