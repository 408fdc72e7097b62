/*
 * Serves a ViewPager one PageFragment per entity in a flat list of binder pages and files, on top
 * of FragmentStatePagerAdapter. reload replaces the whole list and asks the pager to rebuild.
 * getItemPosition keeps a fragment only while its entity sits at the index it was created for.
 * setPrimaryItem tracks the visible fragment, hands it the page control and notifies an optional
 * listener. Lookups by position, entity or page number all read the same list.
 */
package com.belrazo.binder.ui.pager;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Core pager
 *
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    private final static String logTag = CorePagerAdapter.class.getSimpleName();
    /**
     * The only backing store: reload clears and refills it, and getPages returns this same list,
     * not a copy.
     */
    protected final List<EntityBase> mPagesList = new ArrayList<>();
    protected IPageControl mPageControl;
    /**
     * The last fragment made primary; null until setPrimaryItem first receives a fragment.
     */
    private Fragment primaryItem;
    private OnPrimaryItemChangedListener primaryItemChangedListener;


    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }

    public OnPrimaryItemChangedListener getOnPrimaryItemChangedListener() {
        return primaryItemChangedListener;
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener primaryItemChangedListener) {
        this.primaryItemChangedListener = primaryItemChangedListener;
    }

    public CorePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void reload(List<EntityBase> pages){
        Log.d(logTag, "reload allPages=" + pages);
        // A null list is logged and ignored, so the old pages stay. An empty list clears the
        // pager.
        if(pages == null){
            Log.e(logTag, "reload(), no pages");
            return;
        }
        mPagesList.clear();
        mPagesList.addAll(pages);
        // Makes ViewPager ask getItemPosition about each live fragment, which decides which
        // fragments are recreated.
        super.notifyDataSetChanged();
    }

    /**
     * get pages
     */
    public List<EntityBase> getPages(){
        return mPagesList;
    }

    public EntityBase getPage(int position){
        EntityBase page = null;
        // Out-of-range positions, negatives included, give null instead of throwing.
        if(mPagesList.size()>position && position>=0){
            page = mPagesList.get(position);
        }
        return page;
    }

    public int getPagePosition(EntityBase page){
        Log.d(logTag, "getPagePosition page="+page);
        // Linear search by equals that returns the first match. Returns -1 for null or an entity
        // that is not in the list.
        if (page == null){
            return -1;
        }
        synchronized (mPagesList){
            for(int i=0;i < mPagesList.size(); i++){
                EntityBase p = mPagesList.get(i);
                if (p != null && p.equals(page)){
                    return i;
                }
            }
        }
        return -1;
    }

    public int getPageNumber(final EntityBase page){
        if (page == null) {
            return -1;
        }
        // Counts 1-based from the file's first page up to and including the given page. Example:
        // in [X, f1, f2, f3], with page f3 and first page f1 at index 1, the count goes 1, 2, 3
        // and returns 3. Anything that is not a BinderPage with a listed first page gives 1.
        int pageNumber = 0;
        if (page instanceof BinderPage) {
            final BinderFile pageFile = ((BinderPage)page).getFile();
            if (pageFile != null) {
                final BinderPage firstPage = pageFile.getFirstPage();
                synchronized (mPagesList) {
                    // getPagePosition takes the same lock again, which Java allows because
                    // monitors are reentrant.
                    int firstPageIdx = getPagePosition(firstPage);
                    if (firstPageIdx != -1) {
                        for (int i=firstPageIdx; i<mPagesList.size(); i++) {
                            pageNumber ++;
                            final EntityBase p = mPagesList.get(i);
                            if (p != null && p.equals(page)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return Math.max(pageNumber, 1);
    }

     /**
     * @see FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        // A position with no entity gets an empty placeholder Fragment instead of failing.
        EntityBase page = getPage(position);
        Fragment pageFragment;
        if (page == null) {
            Log.e(logTag, "getItem(), no page at {}", position);
            pageFragment = new Fragment();
        } else {
            // The fragment is created with its index, which getItemPosition later compares
            // against.
            PageFragment fragment = PageFragment.newInstance(page, position);
            fragment.setPageControl(mPageControl);
            pageFragment = fragment;
        }
        return pageFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes FragmentStatePagerAdapter destroy the fragment and create a new one,
        // so placeholders are always replaced. Example: a page that a reload moved from index 2 to
        // 3 gets NONE and is recreated for index 3.
        if (!(object instanceof PageFragment)) {
            return POSITION_NONE;
        }
        PageFragment fragment = (PageFragment) object;
        EntityBase page = fragment.getPage();
        if (page != null) {
            int position = mPagesList.indexOf(page);
            int pagePosition = fragment.getPagePosition();
            if (position != -1 && pagePosition == position) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPagesList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == null) return;
        final Fragment item = (Fragment) object;
        // ViewPager calls this method repeatedly; this block runs only when a different fragment
        // becomes primary.
        if (!item.equals(primaryItem)) {
            if (primaryItem != null) {
                // The old primary loses its visible hint before the new one gains it.
                primaryItem.setUserVisibleHint(false);
            }
            item.setUserVisibleHint(true);
            primaryItem = item;
            if (primaryItem instanceof PageFragment) {
                PageFragment fragment = (PageFragment) primaryItem;
                fragment.setPageControl(mPageControl);
                if (fragment.isWebPage() || fragment.isLocationPage()) {
                    // mPageControl is used here without a check, so setPageControl must be called
                    // before a web or location page becomes primary.
                    mPageControl.showActionPanel();
                }
                ((PageFragment) primaryItem).setPrimary(true);
            }
            if (primaryItemChangedListener != null) {
                // The listener is told only when the primary fragment changes, not on every call.
                primaryItemChangedListener.onPrimaryItemChanged();
            }
        }
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    /**
     * set page control
     */
    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }
}
