/*
 * Lists the user's binders in a searchable list and sends the chosen one on to the next step.
 * onCreate reads the source binder from the arguments, builds a BindersAdapter subclass that
 * inflates and binds the rows, and creates the presenter. onViewCreated connects the search box to
 * the adapter's filter and a scroll listener, then attaches the view to the presenter, which
 * starts loading. The presenter answers through updateBinders, which fills and sorts the adapter.
 * A tap goes through onBoardSelected, which pushes a folder, page or file chooser depending on the
 * argument flags. The fragment also supplies and handles the create-binder dialog.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

/**
 * This is the fragment showing the list of the user's binders, users can select
 * one binder from the list
 */
public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        SimpleBarConfigurationFactory, SelectBinderView {
    public final static String TAG = "select_binder_fragment";

    public final static String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";
    public final static String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public final static String ARG_SHOW_PAGES = "show_pages";
    public final static String ARG_SHOW_FILES = "show_files";
    public final static String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public final static String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";

    private ClearableEditText searchEditText;

    protected BindersAdapter mTopicListAdapter;
    protected SelectBinderPresenter mPresenter;
    /**
     * Id from the "sourceBoardId" argument. The adapter pins this binder first, and updateBinders
     * drops it when the current binder is not to be shown.
     */
    private String sourceBoardId = null;
    /**
     * Unwrapped from the "UserBinderVO" argument. It only prefills the name in the create-binder
     * dialog.
     */
    private UserBinder sourceBinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both source fields stay null, which turns off pinning and the name
        // prefill.
        sourceBoardId = getArguments() == null ? null : getArguments().getString("sourceBoardId");
        UserBinderVO userBinderVO = getArguments() != null ? (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable(
                "UserBinderVO")) : null;
        sourceBinder = userBinderVO != null ? userBinderVO.toUserBinder() : null;
        // Anonymous subclass that supplies the row views that BindersAdapter leaves null.
        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected final void bindView(View view, Context context, int position) {
                final UserBinder userBinder = super.getItem(position);
                if (null == userBinder)
                    return;

                // The tag is always the ViewHolder, because every row comes from this adapter's
                // newView.
                ViewHolder viewholder = (ViewHolder) view.getTag();
                String name = BinderUtil.getDisplayTitle(userBinder);
                viewholder.text.setText(TextUtils.isEmpty(name) ? "" : name);
                // Binders the user cannot write to are still listed, but drawn in a muted colour.
                // Selecting them is stopped later in onBoardSelected.
                viewholder.text.setTextColor(ApplicationDelegate.getColor(canWrite(userBinder) ? android.R.color.black : R.color.mxCommon5));

                viewholder.cover.showCover(userBinder);
                viewholder.accessory.setVisibility(isCellAccessoryVisible(userBinder)? View.VISIBLE: View.GONE);
                // The external indicator shows only when the binder is external and the feature
                // flag is enabled.
                viewholder.extIndicator.setVisibility(userBinder.isExternal() && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) ? View.VISIBLE:View.GONE);
            }

            @Override
            protected final View newView(final Context context, final int position, final ViewGroup parent, final int viewType) {
                View view;

                // Inflated without a parent. The ViewHolder below keeps the cover, title,
                // accessory and indicator views for bindView.
                view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);

                ViewHolder viewholder = new ViewHolder();
                viewholder.cover = (BinderCoverContainer)view.findViewById(R.id.layout_cover);
                viewholder.text = (TextView) view.findViewById(R.id.title);
                viewholder.accessory = (ImageView) view.findViewById(R.id.accessory);
                viewholder.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(viewholder);
                // Registering each row lets onDestroy recycle the images of every row this adapter
                // made.
                ImageRecycler.addAdapterView(this, view);
                return view;
            }
        };
        // Set before any data arrives, so the first sort in updateBinders already pins the source
        // binder.
        mTopicListAdapter.setCurrentBinderId(sourceBoardId);
        super.setListAdapter(mTopicListAdapter);
        mPresenter = new SelectBinderPresenterImpl();
        // initialize registers the presenter on the event bus and creates its interactor. It must
        // run before onViewCreated calls mPresenter.onViewCreate.
        mPresenter.initialize(null);
    }

    /**
     * By default a row shows the accessory exactly when the user can write to it. onBoardSelected
     * uses this same check as its gate, so an override that hides the accessory also blocks
     * selection unless onBoardSelected is overridden too.
     */
    protected boolean isCellAccessoryVisible(UserBinder userBinder){
        return canWrite(userBinder);
    }

    /**
     * Checks whether the current user is allowed to write to this binder.
     */
    protected boolean canWrite(UserBinder userBinder) {
        // Writing needs an access type of at least 200; a null binder gives false. Example: 100
        // gives false, 200 gives true.
        return userBinder != null && userBinder.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the row images first, then clears the field. Listeners check the field for
        // null, so callbacks that arrive after destruction do nothing.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SelectBinderFragment fragment = this;
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public final void onTextChanged(String text) {
                // Each keystroke sets the keyword and runs the adapter's filter again. The null
                // check covers events that arrive after onDestroy.
                if (fragment.mTopicListAdapter != null) {
                    fragment.mTopicListAdapter.setFilterString(text);
                    fragment.mTopicListAdapter.filter();
                    // Clearing the search box also hides the soft keyboard.
                    if (TextUtils.isEmpty(text))
                        UIDevice.hideSoftKeyboard(fragment.getActivity(), fragment.searchEditText);
                }
            }

            @Override
            public final void onTextCleared() {
            }
        });
        searchEditText.setOnFocusChangeListener(this);
        SelectBinderFragment listFragment = this;
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (listFragment.mTopicListAdapter == null)
                    return;
                // When scrolling stops the flag is reset and the visible rows are rebound. Any
                // other scroll state only sets the flag.
                if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    listFragment.mTopicListAdapter.setScrolling(false);
                    // Scroll stops
                    listFragment.mTopicListAdapter.notifyDataSetChanged();
                } else {
                    listFragment.mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                       int totalItemCount) {

            }
        });
        // Attaching the view makes the presenter show progress and call loadBinders.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for another load through the presenter. This comes on top of the load that
        // onViewCreate already started.
        reloadData();
    }

    protected void reloadData() {
        if (mPresenter != null)
            mPresenter.loadBinders();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Ignores clicks whose position is past the item count.
        if (position > getListAdapter().getCount())
            return;
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserBinder userBinder = (UserBinder) getListAdapter().getItem(position);
        if (userBinder == null) {
            return;
        }
        // Selection then follows the subclass's onBoardSelected, so a subclass can send the binder
        // somewhere else.
        onBoardSelected(userBinder);
    }

    protected void onBoardSelected(UserBinder userBinder){
        // Binders that fail the accessory check are only logged and never opened.
        if (!isCellAccessoryVisible(userBinder)){
            Log.w(TAG, "onBoardSelected(), you\'re viewer!");
            return;
        }
        // Builds a new bundle from the fragment arguments so the arguments themselves stay
        // unchanged. The old "UserBinderVO" entry is swapped for the chosen binder.
        Bundle bundle = new Bundle();
        Bundle arg = super.getArguments();
        if (arg != null)
            bundle.putAll(arg);
        bundle.remove("UserBinderVO");
        UserBinderVO boardVO = new UserBinderVO();
        boardVO.copyFrom(userBinder);
        // Save board
        bundle.putParcelable("UserBinderVO", Parcels.wrap(boardVO));
        // The flags are checked in order: folders, then pages, then files. With no arguments the
        // files chooser opens, because that branch defaults to true. With arguments but none of
        // the three flags set, nothing is pushed.
        if (super.getArguments() == null ? false : super.getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS)) {
            // Open Folder select fragment
            SelectFolderFragment fragment = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), fragment, bundle, true, SelectFolderFragment.TAG);
        } else if (super.getArguments() == null ? false : super.getArguments().getBoolean(ARG_SHOW_PAGES, false)) {
            // Open page select fragment
            bundle.putString("binder_id", userBinder.getBinderId());
            SelectPageFragment fragment = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), fragment, bundle, true);
        } else if (super.getArguments() == null ? true : super.getArguments().getBoolean(ARG_SHOW_FILES, false)) {
            // Open files select fragment
            bundle.putString("binder_id", userBinder.getBinderId());
            SelectFilesFragment fragment = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), fragment, bundle, true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right action-bar button acts as Cancel and closes the adaptive UI.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the "create_binder_dlg" dialog gets a custom view; any other tag gets null.
        if ("create_binder_dlg".equals(dialog.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (sourceBinder != null) {
                // Prefills the name from the _s_Copy string formatted with the source binder's
                // name, and selects all of it so typing replaces it.
                String defaultName = getString(R.string._s_Copy, sourceBinder.getName());
                editText.setText(defaultName);
                editText.setSelection(0, defaultName.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("create_binder_dlg".equals(dialog.getTag())) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(name) && mPresenter != null) {
                mPresenter.createBinder(name);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean portraitOrientation) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    @Override
    public void updateBinders(Collection<UserBinder> userBinders) {
        // With exactly one binder and ARG_SHOW_BINDER_DIRECTLY set, that binder is selected at
        // once. The list is still filled afterwards.
        if (userBinders != null && userBinders.size() == 1) {
            boolean singleBinder = super.getArguments() != null ? super.getArguments().getBoolean(ARG_SHOW_BINDER_DIRECTLY, false) : false;
            if (singleBinder) {
                // Single binder, jump page directly
                for (UserBinder binder : userBinders) {
                    onBoardSelected(binder);
                }
            }
        }
        mTopicListAdapter.clear();
        Iterator<UserBinder> iterator;

        // When the current binder is not to be shown, the first binder whose id equals
        // sourceBoardId is removed from the received collection.
        if (!hasCurrentBinder()) {
            if (userBinders != null) {
                for (iterator = userBinders.iterator(); iterator.hasNext(); ) {
                    UserBinder binder = iterator.next();
                    if (!TextUtils.isEmpty(sourceBoardId) && TextUtils.equals(binder.getBinderId(), sourceBoardId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        if (userBinders != null) {
            mTopicListAdapter.addAll(userBinders);
        }
        // Sorting after addAll puts the pinned binder and the newest binders at the top before the
        // list refreshes.
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    protected boolean hasCurrentBinder() {
        // The feature flag comes first: when it is off the current binder is never shown. When it
        // is on, missing arguments or a missing ARG_SHOW_CURRENT_BINDER both mean it is shown.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }
        if (super.getArguments() == null)
            return true;
        return super.getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder userBinder) {
        // The new binder is selected at once, with the same rules as a tap, and the list is then
        // reloaded so it includes the new binder.
        onBoardSelected(userBinder);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int error, String message) {

    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }
}
