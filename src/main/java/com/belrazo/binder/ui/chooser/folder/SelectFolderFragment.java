/*
 * Shows one binder's folders and files as a list so the user can walk down and back up its folder
 * tree and pick a destination. onCreate builds the presenter from the UserBinderVO argument, and
 * onViewCreated hands it this view. The presenter then pushes lists back through setListItems and
 * notifyFolderItemsAdded. Row taps, the back button and folder creation all navigate through
 * loadFiles, which records the folder here and asks the presenter to open it, so both sides hold
 * the same current folder. The action button's label comes from ARG_ACTION_TYPE. Pressing it
 * passes the binder and the fragment's arguments to the presenter, then closes the screen.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, FilesAdapter.OnFileItemClickListener, SelectFolderView, AlertDialogFragment.ViewDelegate,
        DividerItemDecoration.OnDividerListener {
    public final static String TAG = SelectFolderFragment.class.getName();

    /**
     * Argument key whose value decides the action button's tag and label in onViewCreated; any
     * value not matched there hides the button.
     */
    public static final String ARG_ACTION_TYPE = "action_type";

    public static final String ACTION_SAVE = "action_save";
    public static final String ACTION_SNAP_SCREEN = "action_snap_screen";
    public static final String ACTION_SNAP_PAGE = "action_snap_page";
    public static final String ACTION_COPY_PAGES = "action_copy_pages";
    public static final String ACTION_MOVE_PAGES = "action_move_pages";
    public static final String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";

    public static final String ACTION_COPY = "action_copy";
    public static final String ACTION_MOVE_FILES = "action_move_files";

    /**
     * Argument key for a boolean read in onCreate; see jumpToSelectFolderFragment for what it
     * changes.
     */
    public static final String ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT = "arg_jump_to_select_folder_fragment";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private Button createFolderButton;
    private Button actionButton;
    private SelectFolderAdapter adapter;

    private Handler mHandler = new Handler();

    /**
     * Folder shown in the list, kept equal to the presenter's current folder by loadFiles; null
     * before any folder is entered and whenever a folder with no parent is loaded.
     */
    private BinderFolder currentFolder = null;

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };

    /**
     * When true, the action bar's left button is hidden at the top level and shown inside
     * subfolders. A back press with no current folder then destroys the adaptive UI instead of
     * popping this fragment.
     */
    private boolean jumpToSelectFolderFragment = false;

    public SelectFolderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is only created when the arguments carry a UserBinderVO; otherwise
        // mPresenter stays null and every presenter call in this class is skipped by its null
        // check.
        if (getArguments() != null) {
            jumpToSelectFolderFragment = getArguments().getBoolean(ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT, false);
            UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (binderVO != null) {
                UserBinder binder = binderVO.toUserBinder();
                // The presenter only needs the binder id, so a bare BinderObject carrying that id
                // is built from the unwrapped binder.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binder.getBinderId());
                this.mPresenter = new SelectFolderPresenterImpl();
                this.mPresenter.initialize(binderObject);
            }
        }

        // The adapter belongs to the fragment instance; onViewCreated attaches it to whichever
        // RecyclerView the current view holds.
        adapter = new SelectFolderAdapter(this);
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the observer is released together with the
        // fragment.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewModeClick(View v, int position, long id) {

    }

    @Override
    public void onFileCellSelected(View v, int position, long id, boolean checked) {

    }

    @Override
    public void onFileCellClick(View v, int position, long id) {
        if (adapter == null) {
            return;
        }

        // Null items are ignored, so a tap that resolves to no item does nothing.
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Only folder rows react to a tap; their source is cast to BinderFolder and entered
        // through loadFiles, so file rows can't be opened here.
        if (item.isFolder()) {
            if (item != null) {
                loadFiles((BinderFolder) item.getSource());
            }
        }
    }

    @Override
    public void onFileInfoClick(View v, int position, long id) {

    }

    @Override
    public void onFileUploadCanceled(View v, int position, long id) {

    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void signFile(int position) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back moves up one level. For example, inside B under A, currentFolder is B, so
        // loadFiles(A) runs; from A its null parent loads the top level; only at the top level
        // does back leave the screen.
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                if (!jumpToSelectFolderFragment) {
                    UIDevice.popFragment(getActivity());
                } else {
                    UIDevice.destroyAdaptiveUI(getActivity());
                }
            }
        } else if (id == R.id.btn_action) {
            if (mPresenter != null) {
                // Passes the fragment's own argument bundle, which the presenter reads the action
                // id from and adds the chosen folder to. The screen is closed even when no
                // presenter exists.
                UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                mPresenter.onFolderSelected(binderVO != null ? binderVO.toUserBinder() : null,
                        getArguments());
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            // The "create_folder_dlg" tag set by showDialog is what getView and onClickPositive
            // match on; this fragment supplies both the dialog body and the button handling.
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Folder_Name);
            builder.setView(this);
            builder.setPositiveButton(R.string.Done, this);
            builder.setNegativeButton(R.string.Cancel, this);
            showDialog(builder.create(), "create_folder_dlg");
        }
        // Close folder view
        else if (id == R.id.btn_right_text) {
            // Cancel closes the chooser with RESULT_CANCELED and no result data.
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /*-
        This method is from SimpleBarConfigurationFactory
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean toBeShown) {
        SimpleBarConfiguration cfg = new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                // In jump mode the left button starts hidden; loadFiles shows it again once a
                // subfolder is entered.
                actionBarView.setTitle(R.string.Select_Folder);
                actionBarView.showDefaultBackButton(R.string.Back);
                if (SelectFolderFragment.this.jumpToSelectFolderFragment) {
                    actionBarView.hideLeftButton();
                }
                actionBarView.showRightButtonAsBold(R.string.Cancel);
            }
        };
        return cfg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    /**
     * onViewCreated will be called after onCreateView(), when view created,
     * we can invoke presenter here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        createFolderButton.setOnClickListener(this);

        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        actionButton.setOnClickListener(this);

        // With no arguments the action is null, falls through every branch and the button is
        // hidden.
        String action = getArguments() == null ? null : getArguments().getString(ARG_ACTION_TYPE);
        // All three copy variants show "Copy here" and keep their own action string as the tag,
        // e.g. ACTION_COPY_PAGES leaves the tag "action_copy_pages".
        if (ACTION_COPY.equals(action) || ACTION_COPY_PAGES.equals(action) ||
                ACTION_COPY_FEED_RESOURCE.equals(action)) {
            actionButton.setTag(action);
            actionButton.setText(R.string.Copy_here);
        } else if (ACTION_MOVE_FILES.equals(action)) {
            actionButton.setTag(ACTION_MOVE_FILES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_MOVE_PAGES.equals(action)) {
            actionButton.setTag(ACTION_MOVE_PAGES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_SAVE.equals(action) || ACTION_SNAP_SCREEN.equals(action) ||
                ACTION_SNAP_PAGE.equals(action)) {
            actionButton.setTag(action);
            actionButton.setText(R.string.Save_here);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), null);
        dividerItemDecoration.setOnDividerListener(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // Selection is switched off so rows act only as navigation targets.
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);

        // The presenter is started last, after the list, adapter and buttons are wired, so
        // anything it pushes back finds them ready.
        if (this.mPresenter != null) {
            this.mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            // The list is rebuilt from scratch; null lists count as empty, and the final order
            // comes from adapter.sort rather than the folders-then-files insertion order.
            adapter.clear();
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if (files != null) {
                for (BinderFile file : files) {
                    adapter.add(file);
                }
            }
            adapter.sort();
        }
    }

    @Override
    public void loadFiles(BinderFolder parent) {
        // currentFolder is only updated when a presenter exists, keeping it tied to what the
        // presenter actually opened.
        if (this.mPresenter != null) {
            currentFolder = parent;
            this.mPresenter.openFolder(parent);
        }
        // In jump mode the left button tracks depth: shown for any real folder, hidden at the top
        // level where back would close the screen.
        if (jumpToSelectFolderFragment) {
            if (parent != null) {
                this.setLeftButtonVisible(true);
            } else {
                this.setLeftButtonVisible(false);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Any other dialog tag gets null, leaving its layout to the dialog itself.
        if ("create_folder_dlg".equals(dialog.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("create_folder_dlg".equals(dialog.getTag())) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // Blank names are ignored without feedback; the keyboard is hidden either way.
            if (!TextUtils.isEmpty(name) && this.mPresenter != null) {
                this.mPresenter.createFolder(name);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (folder != null) {
                    // Sorting after each add keeps the list ordered however many folders arrive in
                    // one notification.
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    @Override
    public void navigateTo(BinderFolder newFolder) {
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        // Answers false for every row, regardless of position or id.
        return false;
    }

    private void setLeftButtonVisible(boolean bSetVisible) {
        FragmentActivity activity = getActivity();
        // Only an MXStackActivity exposes the action bar view used here; in any other host
        // activity this does nothing.
        if (activity instanceof MXStackActivity) {
            if (!bSetVisible) {
                ((MXStackActivity) activity).getActionBarView().hideLeftButton();
            } else {
                ((MXStackActivity) activity).getActionBarView().showLeftButton();
            }
        }
    }

}
