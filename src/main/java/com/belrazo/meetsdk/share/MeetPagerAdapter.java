/*
 * Adapter for the meeting pager that wraps each page in a LivePageFragment built from its
 * position. It also keeps the page control that was passed in, for the pages to call back.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.util.Log;

public class MeetPagerAdapter extends CorePagerAdapter {
    private final static String TAG = MeetPagerAdapter.class.getSimpleName();

    public MeetPagerAdapter(FragmentManager fm, IPageControl pageControl) {
        super(fm);
        mPageControl = pageControl;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem position=" + position);
        EntityBase coreViewBasePage = getPage(position);
        // A position with no page yields an empty plain Fragment instead of a page fragment, so
        // the pager still gets an item.
        if (coreViewBasePage == null) {
            Log.e(TAG, "getItem fail to get Page!");
            return new Fragment();
        }
        if (coreViewBasePage instanceof BinderPage) {
            ((BinderPage) coreViewBasePage).isScreenShare();
        }
        return LivePageFragment.newInstance(coreViewBasePage, position);
    }
}
