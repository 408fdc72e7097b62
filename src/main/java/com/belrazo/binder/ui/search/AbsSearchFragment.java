package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.search.global.EmbedMyTodoFragment;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * A base class for global search/binder search.
 *
 */
public abstract class AbsSearchFragment<T extends EntityBase> extends MXFragment
        implements ClearableEditText.OnEventListener {

    /**
     * Public so that code outside the class can reach the search box; it is assigned in
     * onViewCreated.
     */
    public ClearableEditText mSearchBox;
    protected TabLayout mTabs;
    protected ViewPager mPager;
    protected ListView mLvTags;

    private Button cancelButton;
    private ViewSwitcher resultSwitcher;
    /**
     * Built once in onViewCreated from getFragments and getPageTitles.
     */
    private AbsSearchFragment<T>.SearchPagerAdapter pagerAdapter;

    /**
     * Read only by createBundleWithEntity; while it is null, that method returns a null bundle.
     */
    private T entity;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvTags = (ListView) view.findViewById(R.id.main_search_result_listview);
        mTabs = (TabLayout) view.findViewById(R.id.main_search_result_tabs);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // Hides the keyboard before finishing the host activity.
        cancelButton.setOnClickListener((View v) -> {
            UIDevice.hideSoftKeyboard(getActivity());
            getActivity().finish();
        });
        mSearchBox = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        mSearchBox.setOnEventListener(this);
        mSearchBox.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the IME search action is handled; any other action returns false so default
            // editor handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable searchText = mSearchBox.getText();
                String query = searchText.toString();
                // An empty query returns false, so the switcher keeps its current child and no
                // search runs.
                if (TextUtils.isEmpty(query)) {
                    return false;
                }
                // The result page is shown before the subclass starts its search.
                resultSwitcher.setDisplayedChild(1);
                UIDevice.hideSoftKeyboard(getContext(), mSearchBox);
                onActionSearch(query);
                return true;
            }

            return false;
        });

        mPager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeps up to two pages on each side of the current one alive, so results already loaded
        // in neighbouring tabs are not torn down when switching.
        mPager.setOffscreenPageLimit(2);
        // The subclass's lists are requested once here; the adapter keeps those references, so the
        // pages are fixed for the life of this view.
        pagerAdapter = new SearchPagerAdapter(this.getChildFragmentManager(), this.getFragments(), this.getPageTitles());
        mPager.setAdapter(pagerAdapter);
        // Tabs are created from the adapter's page titles, so the adapter must be set first.
        mTabs.setupWithViewPager(mPager);
        // The editor and text listeners above read this field only when they fire, so it must be
        // set before any text event arrives.
        resultSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }

    protected abstract List<Fragment> getFragments();

    protected abstract int[] getPageTitles();

    protected abstract void onActionSearch(String searchText);

    @Override
    public void onTextChanged(String text) {
        // Only clearing the text switches back to child 0; typing non-empty text does not show
        // results until a search is submitted.
        if (TextUtils.isEmpty(text)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    @Override
    public void onTextCleared() {

    }

    /**
     * The embedded page is added rather than replacing the current view, so the search UI stays
     * beneath it. addToBackStack lets the page's own back button pop it off. The cast holds
     * because EmbedMentionsFragment extends MentionsFragment.
     */
    public void clickOnMentions() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle bundle = createBundleWithEntity();
        MentionsFragment fragment = (MentionsFragment) Fragment.instantiate(getContext(), EmbedMentionsFragment.class.getName(), bundle);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same stacking steps as clickOnMentions, using the embedded bookmarks page.
     */
    public void clickOnStarredItems() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle bundle = createBundleWithEntity();
        FavoritesFragment fragment = (FavoritesFragment) Fragment.instantiate(getContext(), EmbedFavoritesFragment.class.getName(), bundle);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void clickOnMyTodos() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle bundle = createBundleWithEntity();
        MyTodoFragment fragment = (MyTodoFragment) Fragment.instantiate(getContext(), EmbedMyTodoFragment.class.getName(), bundle);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null unless the entity is a UserObject or BinderObject. Only its id and object id
     * are copied into the matching VO, which is wrapped as a parcel under the "entity" key.
     * Receivers such as FavoritesFragment unwrap it from there. For example, a BinderObject yields
     * a BinderObjectVO carrying just those two ids.
     */
    @Nullable
    protected Bundle createBundleWithEntity() {
        Bundle bundle = null;
        if (entity instanceof UserObject) {
            bundle = new Bundle();
            UserObjectVO vo = new UserObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderObject) {
            bundle = new Bundle();
            BinderObjectVO vo = new BinderObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
        }
        return bundle;
    }

    /**
     * Serves the subclass's fixed fragment list to the pager.
     */
    final class SearchPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private int[] pageTitleIds;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] pageTitleIds) {
            super(fm);
            this.fragments = fragments;
            // A null list becomes empty, giving a count of 0 and no pages.
            if (this.fragments == null) {
                this.fragments = new ArrayList<>();
            }
            this.pageTitleIds = pageTitleIds;
        }

        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public final int getCount() {
            return this.fragments.size();
        }

        public final CharSequence getPageTitle(int position) {
            // Titles are looked up by position, so when pageTitleIds is given it needs at least as
            // many entries as there are fragments. Without it, the default title from the
            // superclass is used.
            return this.pageTitleIds == null ? super.getPageTitle(position) : ApplicationDelegate.getString(this.pageTitleIds[position]);
        }
    }
}
