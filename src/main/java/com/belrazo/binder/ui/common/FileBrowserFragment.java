/*
 * Provides a multi-select browser of a folder tree in which each level opened is a
 * FileBrowserAdapter pushed onto mEntries, and the list always shows the top adapter. A tap on a
 * folder sets topEntry and calls listFolder; navigateTo then pushes a new adapter carrying
 * whatever topEntry holds, and fillIntoTopEntry fills the current top. Tapping a file checks it
 * only when the type is supported and its size is within limits, and the right bar button switches
 * between Cancel and Import according to what is checked. onBack pops one level or leaves the
 * fragment once none remain, and Import hands the checked entries to onUpload.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FileBrowserFragment<T> extends MXListFragment implements
        View.OnClickListener, SimpleBarConfigurationFactory {
    public enum LeftButtonState {
        BACK, SIGN_OUT
    }

    enum RightButtonAction {
        CANCEL, UPLOAD
    }

    protected ActionBarView mActionBarView;
    /**
     * Holds the folder last tapped; navigateTo reads it, so it must be set before the level for
     * that folder is pushed.
     */
    protected T topEntry;
    protected FileBrowserAdapter<T> topAdapter;
    /**
     * Holds one adapter per opened level, with the root at the bottom; onDestroy sets it to null,
     * and each method that uses it checks for that.
     */
    protected Stack<FileBrowserAdapter<T>> mEntries = new Stack<FileBrowserAdapter<T>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarView = ((MXStackActivity) getActivity()).getActionBarView();
        // Multiple choice lets several files stay checked at once; the checked positions are what
        // getCheckedItems later reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listRootFolder();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLeftButton();
        updateRightButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEntries != null) {
            mEntries.clear();
            mEntries = null;
        }

        topAdapter = null;
    }

    protected abstract FileBrowserAdapter<T> createAdapter(String entryName);

    protected abstract void listRootFolder();

    protected abstract void listFolder(T entry);

    protected abstract void reload();

    protected abstract void onSignOut();

    protected abstract boolean isFile(T entry);

    protected abstract boolean isSupportedFileType(T entry);

    /**
     * Does nothing here; onResume, the bar configuration and item clicks all call it, so
     * subclasses can override it to set the left button, for example through
     * checkLeftButtonWithSignOut.
     */
    protected void checkLeftButton() {

    }

    protected abstract boolean isExceededSizeLimit(T entry);

    private void updateLeftButton() {
        if (mActionBarView != null) {
            if (isEmpty()) {
                mActionBarView.hideLeftButton();
            } else {
                mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
            }
        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isInactive) {
        return new SimpleBarConfiguration(){
            @Override
            public void configure(ActionBarView actionBarView) {
                checkLeftButton();
                updateRightButton();
            }
        };
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            // The view tag holds the enum value that was passed with the button when it was shown;
            // an unknown or null tag matches no branch and the click is ignored.
            LeftButtonState state = (LeftButtonState) view.getTag();
            if (state == LeftButtonState.SIGN_OUT) {
                onSignOut();
            } else if (state == LeftButtonState.BACK) {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            RightButtonAction action = (RightButtonAction) view.getTag();
            if (action == RightButtonAction.CANCEL) {
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            } else if (action == RightButtonAction.UPLOAD) {
                onUpload(getCheckedItems());
            }
        }
    }

    protected boolean isEmpty() {
        if (mEntries == null)
            return true;
        return mEntries.isEmpty();
    }

    /**
     * Returns true only when more than one level is stacked, meaning onBack would show a parent
     * folder instead of leaving the fragment.
     */
    public boolean isOnTop(){
        if (mEntries != null)
            return mEntries.size() > 1;
        return false;
    }

    @Override
    public void onListItemClick(ListView listView, View view,
                                int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // With no level stacked yet, any tap reloads the root instead of reading an item.
        if (isEmpty()) {
            listRootFolder();
        } else {
            if (topAdapter != null) {
                T entry = (T) listView.getAdapter().getItem(position);
                if (!isFile(entry)) {
                    // Folders are unchecked before opening, so they are never counted by
                    // getCheckedItems or passed to onUpload.
                    listView.setItemChecked(position, false);
                    topEntry = entry;
                    listFolder(entry);
                } else {
                    if(!isSupportedFileType(entry)){
                        listView.setItemChecked(position, false);
                        UIDevice.showToastMessage(getActivity(), getString(R.string.This_file_format_is_not_currently_supported));
                        
                    } else if (!isExceededSizeLimit(entry)) {
                        // The file stays checked, so the right button is refreshed and turns to
                        // Import.
                        updateRightButton();
                    } else {
                        listView.setItemChecked(position, false);
                        UIDevice.showToastMessage(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
                    }

                }
            }
        }
        updateLeftButton();
        checkLeftButton();
    }

    /**
     * Replaces the contents of the top level only; before any navigateTo has run, topAdapter is
     * null and the entries are dropped.
     */
    protected void fillIntoTopEntry(List<T> entries) {
        if (topAdapter != null) {
            topAdapter.clear();
            topAdapter.addAll(entries);
            updateRightButton();
        }
    }

    protected void navigateTo(String entryName) {
        // An empty name or a destroyed fragment adds no level.
        if (TextUtils.isEmpty(entryName) || mEntries == null) {
            return;
        }

        if (mActionBarView != null) {
            mActionBarView.setTitle(entryName);
            // The new level starts with nothing checked, so the right button is reset to Cancel.
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        FileBrowserAdapter<T> adapter = createAdapter(entryName);
        this.topAdapter = adapter;
        adapter.setFolderEntry(topEntry);
        mEntries.push(adapter);
        getListView().setAdapter(adapter);
    }

    public void onBack() {
        if (mEntries == null) {
            return;
        }

        if (mActionBarView != null) {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        }

        // With levels [root, A], A is popped and root is shown again with its stored name as
        // title; with only [root], the stack becomes empty and the fragment itself is popped.
        if (!mEntries.isEmpty()) {
            mEntries.pop();
            if (!mEntries.isEmpty()) {
                updateLeftButton();
                checkLeftButton();
                FileBrowserAdapter<T> adapter = mEntries.peek();
                topAdapter = adapter;
                super.getListView().setAdapter(adapter);

                if (mActionBarView != null) {
                    mActionBarView.setTitle(adapter.getEntryName());
                }
                return;
            }
        }
        UIDevice.popFragment(getActivity());
    }

    protected abstract void onUpload(List<T> items);

    protected List<T> getCheckedItems() {
        List<T> items = new ArrayList<T>();
        SparseBooleanArray checkedItems;
        // Falls back to an empty array when there is no list, so the method returns an empty list
        // instead of failing.
        if (getListView() == null) {
            checkedItems = new SparseBooleanArray();
        } else {
            checkedItems = getListView().getCheckedItemPositions();
        }
        if (checkedItems == null || checkedItems.size() == 0 || topAdapter == null) {
            return items;
        }

        for (int i = 0; i < checkedItems.size(); i++) {
            // Positions that were checked and later unchecked can remain with a false value, so
            // only true entries count.
            if (checkedItems.valueAt(i)) {
                int index = checkedItems.keyAt(i);
                // Skips checked positions that lie past the end of the current adapter.
                if(index < getListView().getAdapter().getCount()){
                    items.add((T) getListView().getAdapter().getItem(index));
                }
            }
        }
        return items;
    }

    /**
     * Position indexes the checked items, not the list rows; with rows 2 and 5 checked, position 1
     * yields the item at row 5, and any position outside 0..1 yields null.
     */
    protected T getSelectedItem(final int position) {
        List<T> selectedItems = getCheckedItems();
        if (selectedItems == null) {
            return null;
        }

        if (position >= selectedItems.size() || position < 0) {
            return null;
        }
        return selectedItems.get(position);
    }

    private void updateRightButton() {
        List<T> checkedItems = getCheckedItems();
        if (mActionBarView == null) {
            return;
        }

        if (checkedItems == null || checkedItems.isEmpty()) {
            mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        } else {
            mActionBarView.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
        }
    }

    protected void checkLeftButtonWithSignOut(boolean withSignOutButton){
        // Two or more levels mean a parent folder exists, so Back wins over Sign Out.
        if(mEntries != null && mEntries.size() >= 2) {
            mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
        }else if(withSignOutButton) {
            mActionBarView.showLeftButtonAsNormal(getSignOutRes(), LeftButtonState.SIGN_OUT);
        }else{
            mActionBarView.hideLeftButton();
        }
    }

    protected int getSignOutRes(){
        return R.string.Sign_Out;
    }

    @Override
    public ListView getListView(){
        return super.getListView();
    }
}
