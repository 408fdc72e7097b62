/*
 * Shows the folders and files of one binder as a list or a grid, and lets the user open, select,
 * sort, move, copy, share, rename, delete, sign, decline and download them. onCreate builds a
 * BinderObject from the fragment arguments and creates a FilesPresenterImpl for it. onViewCreated
 * wires the views, a FilesAdapter and a child FileImportFragment, then passes the fragment to
 * presenter.onViewCreate as the FilesView, whose overridden callbacks (setListItems, the notify
 * methods, the success and failure handlers) feed data and results back into the adapter and
 * views. User actions pass through optional hooks on a ChatControllerImpl before anything runs,
 * and confirmations go through AlertDialogFragment dialogs told apart by string tags, with
 * onClickPositive dispatching each tag to a presenter call. Icepick-saved fields keep the view
 * mode, the sort type and order, and the last folder entered across recreation.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;

/**
 * One instance acts as the click, popup, list-item, dialog-view, dialog-dismiss, divider and
 * FilesView callback target, so every listener registered in this class is this fragment itself.
 * Most handlers check presenter and adapter for null, because onCreate creates the presenter only
 * when the arguments name a binder, and onDestroy sets it back to null.
 */
public class FilesFragment
    extends MXFragment
    implements PopupMenu.OnMenuItemClickListener,
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener,
    AlertDialogFragment.OnDismissListener,
    AlertDialogFragment.ViewDelegate,
    FilesView,
    DividerItemDecoration.OnDividerListener {

    public static final String TAG = "files_fragment";

    /**
     * The returned fragment has no arguments. Callers must supply "binder_id" or a wrapped
     * "UserBinderVO" before onCreate runs, otherwise no binder or presenter is set up.
     */
    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    /**
     * Created in onCreate and cleared in onDestroy. Elsewhere it is cast to FilesDataProvider,
     * PageElementsDataProvider and FilesPresenterImpl, so those casts depend on the
     * FilesPresenterImpl created in onCreate being all of these.
     */
    private FilesPresenter presenter;

    /**
     * Holds the child FileImportFragment. showAddPanel makes it visible and hideAddPanel hides it,
     * and its visibility is the first thing onBackPressed checks.
     */
    private View addPageContainer;
    private ImageButton closePanelButton;
    /**
     * Hidden while the add panel is open. Otherwise it is shown only when the presenter reports
     * write access; see hideAddPanel, updateViewsAfterRoleChange and showFooter.
     */
    private Button addFileButton;
    private Button selectButton;

    // Folders
    private View backToParentButton;
    /**
     * Shows the name of the folder being viewed and is hidden at the binder root. Clicking it,
     * like clicking backToParentButton, goes up one level.
     */
    private TextView folderNameView;

    //Files
    private ViewFlipper flipper;

    //Header
    private View listHeader;
    /**
     * Its text comes from updateSortTypeLabel, which shows only the sort type. The current
     * direction appears as an arrow in the sort popup instead.
     */
    private TextView sortTypeView;
    private ImageView sortDropdownIcon;

    //Grid
    private GridLayoutManager gridLayoutManager;
    //List
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView recyclerView;
    private View emptyView;

    private ProgressBar progressBar;

    private TextView emptyTitleView;
    /**
     * Calls updateEmptyState on every change, insert or remove reported by the adapter, so the
     * empty view, the header and the select button follow the list contents. It is unregistered in
     * onDestroy.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;

    private Button selectAllButton;
    private Button cancelButton;
    private ImageButton deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private TextView selectedNumView;

    /**
     * The slide animations move the back-to-parent button in and out, and the fade animations show
     * and hide the folder name, all in navigateTo.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Attached only in list mode. showGridView removes it, and it asks isDividerEnabled for each
     * row.
     */
    private DividerItemDecoration dividerDecoration;

    private ImageView viewModeIcon;

    FilesAdapter adapter;

    /**
     * True from enterSelectMode, or from a select-all click, until cancelButtonPressed. While it
     * is true, shouldShowFile and shouldShowFolder reject everything, so folder and file changes
     * pushed by the presenter are dropped and the folder is reloaded on exit.
     */
    private boolean selectMode;

    /**
     * Set when a sign file is opened or declined, and read by showFileWasDeletedError to name the
     * creator in its message.
     */
    private String creatorName;

    /**
     * Only the object id is set on it, taken from "binder_id" or from the UserBinderVO argument.
     */
    private BinderObject binder;

    /**
     * 0 means list and 1 means tile or grid. Without saved state it is read from the
     * "file_view_mode" setting with a default of 1, and only toggleViewMode changes it.
     */
    @State
    int mLastViewMode;
    /**
     * Saved together with mOrdering so a recreated fragment sorts the same way. Both are also
     * passed to the page viewer when a file is opened.
     */
    @State
    FilesAdapter.SortType mSortType = FilesAdapter.SortType.DATE;
    @State
    FilesAdapter.SortOrdering mOrdering = FilesAdapter.SortOrdering.ASC;
    /**
     * A wrapped BinderFolderVO of the last folder entered, written by navigateTo. onViewCreated
     * unwraps it and reopens that folder after recreation.
     */
    @State
    Parcelable mParcelable;


    /**
     * Looked up by binder id under the "ChatController" key and null when nothing is registered
     * there. Its listeners can take over add-file, share, copy and move events, or gate actions
     * behind the get2FAActionListener callback.
     */
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private FileImportFragment fileImportFragment;
    /**
     * Refers only to the cancel-upload confirmation. notifyFilesItemsUpdated dismisses it once the
     * file it names turns into a server file.
     */
    private AlertDialogFragment dialogFragment;


    /**
     * Item ids of the popup opened by the move button. MENU_ID_SHARE, MENU_ID_RENAME and
     * MENU_ID_DELETE are also used as keys in the file action menu.
     */
    private static final int MENU_ID_MOVE = 0;
    private static final int MENU_ID_COPY = 1;
    public static final int MENU_ID_SHARE = 4;

    public static final int MENU_ID_RENAME = 7;
    public static final int MENU_ID_DELETE = 8;

    // Item ids of the file action menu.
    private static final int SPARSE_KEY_FILE_INFO = -10;
    /**
     * Together with the three public MENU_ID values, every key in the file action menu is distinct
     * (-10 and 0 to 9). Two equal keys would overwrite each other in the SparseIntArray, and the
     * click handler could not tell the rows apart.
     */
    private static final int SPARSE_KEY_MOVE_FILE = 0;
    private static final int SPARSE_KEY_COPY_FILE = 1;
    private static final int SPARSE_KEY_COPY_ADDRESS = 2;
    private static final int SPARSE_KEY_SIGN_HISTORY = 3;
    private static final int SPARSE_KEY_ADD_TODO = 5;
    private static final int SPARSE_KEY_ROTATE_FILE = 6;
    private static final int SPARSE_KEY_DOWNLOAD = 9;

    /**
     * Starts empty and is filled by reloadBinderMembers and reloadBots. It drives the mention
     * suggestions in the to-do dialog, and its original values are used to resolve the mentioned
     * user ids.
     */
    private MentionedPeopleAdapter mentionAdapter;

    private SignatureFile pendingSignFile;// the file that should be signed or declined

    /**
     * The sign file whose action menu is open. It is cleared when that menu is dismissed, and
     * onSignatureFilesDeleted compares deleted files against it.
     */
    private SignatureFile selectedSignFile;
    /**
     * Non-null only while the action menu from showFileActionMenu is showing, because its dismiss
     * listener resets it.
     */
    private AlertDialog fileActionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the @State fields (view mode, sort type, ordering, last folder) before the
        // binder and presenter are set up from the arguments.
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // "binder_id" takes precedence. The wrapped UserBinderVO is read only when that id is null
        // or empty. If neither gives a binder, the presenter and chat controller stay null.
        if (super.getArguments() != null) {
            String binderId = super.getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binder = new BinderObject();
                binder.setObjectId(binderId);
            } else {
                UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                if (binderVO != null) {
                    UserBinder userBinder = binderVO.toUserBinder();
                    binder = new BinderObject();
                    binder.setObjectId(userBinder.getBinderId());
                }
            }
            if (binder != null) {
                presenter = new FilesPresenterImpl();
                presenter.initialize(binder);
                // The cast assumes the object registered under "ChatController" for this binder id
                // is a ChatControllerImpl. chatConfig is read only when a controller exists, so a
                // null config means no chat-level restrictions apply to share and download.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(binder.getUserBinder().getBinderId(), "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        if (adapter == null) {
            return false;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return false;
        }

        return !(item.isFolderHeader() || item.isFileHeader() || item.isFolder());
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        DecoratedFile item;
        if (adapter == null || (item = adapter.getItem(position)) == null) {
            return;
        }
        hideAddPanel();
        if (item.isPlaceholder()) {
            showCreateFolderDialog();
        } else if (item.isFolder()) {
            if (adapter != null && adapter.isSelectable()) {
                Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
                return;
            }
            if (item != null) {
                openFolder((BinderFolder) item.getSource());
            }
        } else if (item != null && item.isProgressDone()) {
            EntityBase source = item.getSource();
            if (item.isSignFile()) {
                // Recorded so that showFileWasDeletedError can name the creator if the file turns
                // out to be gone.
                creatorName = UserNameUtil.getActorFullName(((SignatureFile) item.getSource()).getCreator());
                Navigator.navigateToViewSignAtFile(getActivity(), binder, ((SignatureFile) item.getSource()), false);

            } else if (source instanceof BinderFile) {
                BinderFile file = (BinderFile) source;
                Navigator.navigateToPageView(getActivity(), binder, file, mSortType, mOrdering);
            }
        }

    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
        updateSelectionUi();
    }

    @Override
    public void onFileUploadCanceled(View v, int position, long id) {
        DecoratedFile item;
        if (adapter == null || (item = adapter.getItem(position)) == null) {
            return;
        }

        EntityBase entity = item.getSource();
        if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            if (file == null) return;
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload));
            builder.setPositiveButton(R.string.Confirm, this);
            builder.setNegativeButton(R.string.Cancel, this);

            Bundle bundle = new Bundle();
            bundle.putString("objectId", file.getObjectId());
            bundle.putString("itemId", file.getId());
            builder.setExtras(bundle);
            // Kept in a field so notifyFilesItemsUpdated can close this dialog once the same file
            // finishes uploading.
            dialogFragment = builder.create();
            super.showDialog(dialogFragment, "cancel_uploading_dlg");
        }

    }

    @Override
    public void onViewModeClick(View v, int position, long id) {
        toggleViewMode();
    }

    @Override
    public void declineSignFile(int position) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter == null) return;

        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        pendingSignFile = (SignatureFile) item.getSource();
        // open declineSignReasonFragment
        creatorName = UserNameUtil.getActorFullName(pendingSignFile.getCreator());

        // Copies the fragment's own arguments so the reason screen also receives the binder keys,
        // then adds the sign file and a wrapped BinderObjectVO of the current binder.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", pendingSignFile);
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), args);

    }

    @Override
    public void signFile(int position) {

        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter == null) return;

        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        SignatureFile file = (SignatureFile) item.getSource();
        pendingSignFile = file;

        Navigator.navigateToSignAtFile(getContext(), binder, file, false);
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        ChatControllerImpl srcChatController = this.chatController;
        if (srcChatController != null && srcChatController.get2FAActionListener() != null) {
            srcChatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showFileActionMenu(item);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, " +
                        "errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showFileActionMenu(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Keeps the inflated root in the inherited mRootView field as well as returning it.
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header
        viewModeIcon = (ImageView) view.findViewById(R.id.iv_view_mode);
        viewModeIcon.setOnClickListener(this);
        sortTypeView = (TextView) view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeader = view.findViewById(R.id.layout_list_header);
        updateSortTypeLabel();
        // Both the label and the dropdown icon open the sort popup from onClick. The context menu
        // registration is undone in onDestroyView.
        super.registerForContextMenu(sortTypeView);
        sortDropdownIcon = (ImageView) view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownIcon.setOnClickListener(this);

        // Animation
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        // empty view
        emptyView = view.findViewById(R.id.files_empty);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper02);
        // Runs before the adapter and buttons exist; updateSelectionUi skips each of them while it
        // is null.
        showFlipperPage(0);

        // add page container
        addPageContainer = view.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);
        // back to parent folder
        backToParentButton = view.findViewById(R.id.btn_back_to_parent);
        backToParentButton.setOnClickListener(this);

        // folder name
        folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);

        // loading progress
        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        // create adapter
        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setOnDividerListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter starts with the binder's write permission. setListItems and
        // updateViewsAfterRoleChange refresh it later.
        adapter = new FilesAdapter(this, this, binder.canWrite());
        adapter.setSortType(mSortType, mOrdering);
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(adapter);

        // On a fresh start the view mode comes from the persisted "file_view_mode" setting,
        // defaulting to 1 (grid). After recreation Icepick restores the saved value instead.
        if (savedInstanceState == null) {
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // add file fragment
        if (savedInstanceState == null && fileImportFragment == null) {
            String binderId = binder.getUserBinder().getBinderId();
            // The parent fragment is cast to OnFileImportEntryListener, so this fragment must be
            // hosted inside one that implements it.
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderId, false);
            Bundle bundle = fileImportFragment.getArguments();
            // Marks the request origin as "FILES" in the arguments that newInstance already
            // created.
            bundle.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(),
                    fileImportFragment,
                    bundle,
                    R.id.add_page_container);
        } else {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
                    R.id.add_page_container);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }

        // add file button
        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        addFileButton.setText("+ " + getString(R.string.Add));
        addFileButton.setOnClickListener(this);
        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);

        // select mode.
        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageButton) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);

        shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);

        selectedNumView = (TextView) view.findViewById(R.id.file_selected_num);


        // Share needs the presenter's share option and, when a chat config exists, its share-file
        // flag too. For example, hasShareOption true with isShareFileEnabled false hides the
        // button. updateSelectionUi recomputes this on every selection change.
        boolean shareSupported = this.presenter != null && this.presenter.hasShareOption();

        if (chatConfig != null) {
            shareSupported = shareSupported && chatConfig.isShareFileEnabled();
        }

        if (!shareSupported) {
            shareButton.setVisibility(View.GONE);
        }


        // initialize presenter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // Reopens the folder saved by navigateTo before recreation, after the presenter already
        // has its view.
        if (mParcelable != null) {
            BinderFolderVO folderVO = Parcels.unwrap(mParcelable);
            openFolder(folderVO.toBinderFolder());

        }

    }

    void updateSortTypeLabel() {
        // Any sort type other than DATE, NAME or TYPE leaves the label unchanged.
        if (mSortType == FilesAdapter.SortType.DATE) { // modified date
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FilesAdapter.SortType.NAME) { // name
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FilesAdapter.SortType.TYPE) { // type
            sortTypeView.setText(R.string.File_Type);
        }
    }

    /**
     * Create dialogs that require custom views.
     *
     * @param dialogFragment The dialog instance.
     * @return A view instance, or <code>null</code> if this class does not handle
     * the given dialog.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(charSequence -> {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(charSequence.toString());
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.length() > 0) {
                        dialogFragment.setPositiveEnable(true);
                    } else {
                        dialogFragment.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            return view;
        } else if ("rename_file_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();

            // defaultText is the current name without its extension, set by showRenameDialog.
            // Selecting it all lets typing replace the whole name.
            editText.setText(dialogFragment.getArguments().getString("defaultText"));
            editText.selectAll();
            return view;
        }
        return null;
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {
        super.onClickNegative(dialogFragment);
        hideDialogKeyboard(dialogFragment);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            if (!TextUtils.isEmpty(folderName)) {
                if (presenter != null) {
                    presenter.createFolder(folderName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String content = editText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                if (presenter != null) {
                    // The mentioned user ids are taken from the text, matched against the members
                    // and bots in the mention adapter. Once the to-do is created, the file or page
                    // it was opened for is attached as a new entity carrying only its id and
                    // object id.
                    presenter.addTodoItem(content, MentionedPeopleUtil.getMentionedUserIds(content, mentionAdapter.getOriginalValues()), new Interactor.Callback<BinderTodo>() {

                        @Override
                        public void onCompleted(BinderTodo result) {
                            UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                            if (presenter != null && result != null) {
                                // "entity" was put in the dialog extras by the add-to-do menu
                                // action. A BinderFileVO becomes a BinderFile attachment and a
                                // BinderPageVO becomes a BinderPage attachment; any other value
                                // adds no attachment.
                                Object data = Parcels.unwrap(dialogFragment.getArguments().getParcelable("entity"));
                                if (data instanceof BinderFileVO) {
                                    List<EntityBase> list = new ArrayList<>();
                                    BinderFile binderFile = new BinderFile();
                                    EntityVO vo = (EntityVO) data;
                                    binderFile.setId(vo.getItemId());
                                    binderFile.setObjectId(vo.getObjectId());
                                    list.add(binderFile);
                                    presenter.addTodoAttachments(result, list);
                                } else if (data instanceof BinderPageVO) {
                                    List<EntityBase> list = new ArrayList<>();
                                    BinderPage binderPage = new BinderPage();
                                    BinderPageVO page = (BinderPageVO) data;
                                    binderPage.setId(page.getItemId());
                                    binderPage.setObjectId(page.getObjectId());
                                    list.add(binderPage);
                                    presenter.addTodoAttachments(result, list);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });


                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(tag)) {
            // Two extras layouts reach here: "entity" holds one file or folder from confirmDelete,
            // and "files" holds a list from the multi-select delete button. Only the list path
            // leaves select mode afterwards.
            if (presenter != null) {
                if (dialogFragment.getArguments().containsKey("entity")) {
                    Parcelable parcelable = dialogFragment.getArguments().getParcelable("entity");
                    Object object = Parcels.unwrap(parcelable);
                    if (object instanceof BinderFileVO) {
                        BinderFileVO vo = (BinderFileVO) object;
                        if (vo.isSignFile()) {
                            // A sign file with sign status 30 is not deleted. The user gets the
                            // generic error and the dialog handling stops here.
                            if (vo.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                return;
                            }

                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{vo.toSignatureFile()}));
                        } else {
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{vo.toBinderFile()}));
                        }
                    } else if (object instanceof BinderFolderVO) {
                        BinderFolder folder = new BinderFolder();
                        BinderFolderVO vo = (BinderFolderVO) object;
                        folder.setId(vo.getItemId());
                        folder.setObjectId(vo.getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (dialogFragment.getArguments().containsKey("files")) {
                    Parcelable parcelable = dialogFragment.getArguments().getParcelable("files");
                    Object object = Parcels.unwrap(parcelable);
                    // Each BinderFileVO is converted as a SignatureFile or a plain BinderFile
                    // according to its sign flag, and the whole list goes to the presenter in one
                    // deleteFiles call.
                    if (object instanceof ArrayList<?>) {
                        ArrayList<BinderFileVO> files = (ArrayList<BinderFileVO>) object;
                        List<BinderFile> filesToDelete = new ArrayList<>();
                        for (BinderFileVO file : files) {
                            if (file.isSignFile()) {
                                filesToDelete.add(file.toSignatureFile());
                            } else {
                                filesToDelete.add(file.toBinderFile());
                            }
                        }
                        presenter.deleteFiles(filesToDelete);
                    }
                    cancelButtonPressed();
                }
            }


        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String text = editText.getText().toString();

            if (!TextUtils.isEmpty(text) && presenter != null) {
                Parcelable parcelable = dialogFragment.getArguments().getParcelable("entity");
                Object object = Parcels.unwrap(parcelable);

                // Files are renamed as SignatureFile or BinderFile according to the sign flag,
                // with sign status 30 refused as in the delete path. Folders are rebuilt from
                // their id and object id alone.
                if (object instanceof BinderFileVO) {
                    BinderFileVO vo = (BinderFileVO) object;
                    if (vo.isSignFile()) {
                        if (vo.toSignatureFile().getSignStatus() == 30) {
                            showGenericError();
                            return;
                        }
                        presenter.renameFile(vo.toSignatureFile(), text);
                    } else {
                        presenter.renameFile(vo.toBinderFile(), text);
                    }
                } else if (object instanceof BinderFolderVO) {
                    BinderFolder folder = new BinderFolder();
                    BinderFolderVO vo = (BinderFolderVO) object;
                    folder.setId(vo.getItemId());
                    folder.setObjectId(vo.getObjectId());
                    presenter.renameFolder(folder, text);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("cancel_uploading_dlg".equals(tag) && presenter != null) {
            // Rebuilds the file from the objectId and itemId stored by onFileUploadCanceled. The
            // presenter gets only these two ids.
            Bundle bundle = dialogFragment.getArguments();
            String objectId = bundle.getString("objectId");
            String itemId = bundle.getString("itemId");
            BinderFile file = new BinderFile();
            file.setObjectId(objectId);
            file.setId(itemId);
            presenter.cancelUploadingFile(file);

        }
    }


    private void updateSelectionUi() {
        // Recomputes the whole selection toolbar from the adapter's current selection. It is
        // called on every cell toggle, on select-all and on every flipper switch.
        boolean canWrite = presenter != null && presenter.canWrite();
        boolean hasSelection = false;

        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files != null) {
                // The count badge takes the branding colour filter when at least one file is
                // selected, and a neutral LightingColorFilter otherwise. With three files selected
                // the text reads "3 " followed by the SELECTED string.
                if (files.size() > 0) {
                    selectedNumView.getBackground()
                            .setColorFilter(OrgBranding.getInstance()
                                            .getBrandingColorFilter()
                            );
                } else {
                    selectedNumView.getBackground()
                            .setColorFilter(new LightingColorFilter(Color.BLACK,
                                    ApplicationDelegate.getColor(R.color.mxCommon6)));
                }
                selectedNumView.setText(files.size() + " " + ApplicationDelegate
                        .getString(R.string.SELECTED));

                hasSelection = !files.isEmpty();

                allFilesHavePages(files);
            }
        }

        if (moveButton != null) {
            moveButton.setEnabled(hasSelection);
        }


        if (shareButton != null) {
            boolean shareSupported = (this.presenter != null && this.presenter.hasShareOption());

            if (this.chatConfig != null) {
                shareSupported = shareSupported && this.chatConfig.isShareFileEnabled();
            }

            // The share button shows only when sharing is supported and the user can write, and it
            // is enabled only while something is selected.
            shareButton.setEnabled(this.presenter != null && presenter.canWrite() && hasSelection);

            shareButton.setVisibility(!shareSupported || !canWrite ? View.GONE : View.VISIBLE);
        }
        if (deleteButton != null) {
            // Delete is enabled only with write access and a selection. When the binder owner has
            // a delegate, the button is visible only to the delegate or owner; otherwise write
            // access decides.
            if (presenter != null && presenter.canWrite() && hasSelection) {
                deleteButton.setEnabled(true);
                deleteButton.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxRed)));
            } else {
                deleteButton.setEnabled(false);
            }

            if (this.presenter != null && this.presenter.ownerHasDelegate()) {
                if (this.presenter != null) {
                    deleteButton.setVisibility(this.presenter.isDelegateOrOwner() ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
            }
        }

        if (selectAllButton != null) {
            // The tag set here is what onClick reads to decide between selecting all and
            // deselecting. With no adapter it defaults to "select_all".
            boolean selectAll = adapter == null || !adapter.isAllItemsSelected();
            selectAllButton.setText(selectAll ? R.string.Select_All : R.string.DESELECT);
            selectAllButton.setTag(selectAll ? "select_all" : "deselect");
        }
    }


    // Returns true when the list is not empty and every file in it has at least one page.
    private static boolean allFilesHavePages(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        // Null entries are skipped rather than failing the check, so a list of one file with two
        // pages plus a null entry returns true.
        for (BinderFile file : files) {
            if (file != null && file.getPageCount() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showFileActionMenu(final DecoratedFile decoratedFile) {
        // Builds the per-item action sheet as a SparseIntArray from menu key to string resource.
        // The click handler reads each row's item id back as that key, so the keys also identify
        // the actions. Which actions appear depends on folder or file, sign state, write access,
        // delegate rules, share and download settings.
        if (decoratedFile == null || decoratedFile.getSource() == null) {
            return;
        }

        BinderFile file = null;
        if (decoratedFile.getSource() instanceof BinderFile) {
            file = (BinderFile) decoratedFile.getSource();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(decoratedFile.getName());
        final SparseIntArray menuItems = new SparseIntArray();
        if (!decoratedFile.isFolder()) { // all files can have the menu "File Info"
            menuItems.put(SPARSE_KEY_FILE_INFO, R.string.File_Info);
        }
        boolean canWrite = presenter != null && presenter.canWrite();
        if (decoratedFile.isSignFile()) {
            selectedSignFile = (SignatureFile) decoratedFile.getSource();
            // Sign activities are offered only for sign statuses 30, 40 and 0. The file is also
            // remembered so the sheet can be closed if it is deleted meanwhile.
            if (selectedSignFile.getSignStatus() == 30 ||
                    selectedSignFile.getSignStatus() == 40 ||
                    selectedSignFile.getSignStatus() == 0) {
                menuItems.put(SPARSE_KEY_SIGN_HISTORY, R.string.Sign_Activities);
            }
        }

        if (!decoratedFile.isFolder() && !decoratedFile.isSignFile()) {
            // Move needs write access and, when the owner has a delegate, the caller must be that
            // delegate or the owner. Copy is offered to every non-sign file even without write
            // access.
            if (canWrite) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        menuItems.put(SPARSE_KEY_MOVE_FILE, R.string.Move_to);
                    }
                } else {
                    menuItems.put(SPARSE_KEY_MOVE_FILE, R.string.Move_to);
                }
            }
            menuItems.put(SPARSE_KEY_COPY_FILE, R.string.Copy_to);
            // Copy address appears only when the file's first page yields a non-empty geo-location
            // address.
            if (file != null && !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(file.getFirstPage()))) {
                menuItems.put(SPARSE_KEY_COPY_ADDRESS, R.string.copy_address);
            }
        }

        if (canWrite) {
            boolean shareSupported = this.presenter != null && this.presenter.hasShareOption();

            if (this.chatConfig != null) {
                shareSupported = shareSupported && this.chatConfig.isShareFileEnabled();
            }

            if (shareSupported) {
                // A sign file can be shared only once it is signed and has a converted PDF. Any
                // other item, folders included, can be shared whenever sharing is supported.
                if (decoratedFile.isSignFile()) {
                    // a sign file can only be shared once its signed pdf exists
                    if (decoratedFile.isSignedFile() && ((SignatureFile) decoratedFile.getSource()).getConvertedPdf() != null) {
                        menuItems.put(MENU_ID_SHARE, R.string.Share);
                    }
                } else {
                    menuItems.put(MENU_ID_SHARE, R.string.Share);
                }

            }
            if (!decoratedFile.isFolder()) {
                // Add to-do needs the presenter's to-do feature, and rotate needs a first page
                // that BinderPageUtil says can rotate. Neither is offered for sign files or
                // folders.
                if (this.presenter != null && this.presenter.hasTodo() && !decoratedFile.isSignFile()) {
                    menuItems.put(SPARSE_KEY_ADD_TODO, R.string.Add_a_To_Do);
                }
                if (file != null && BinderPageUtil.canRotate(file.getFirstPage()) && !decoratedFile.isSignFile()) {
                    menuItems.put(SPARSE_KEY_ROTATE_FILE, R.string.Rotate);
                }
            }
            if (decoratedFile.isSignFile()) {
                // For sign files, rename and delete are offered only to their creator and only
                // before signing. Delete then follows the same delegate rule as elsewhere.
                if (((SignatureFile) decoratedFile.getSource()).getCreator().isMyself() && !decoratedFile.isSignedFile()) {
                    menuItems.put(MENU_ID_RENAME, decoratedFile.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);

                    if (this.presenter != null && this.presenter.ownerHasDelegate()) {
                        if (this.presenter != null && this.presenter.isDelegateOrOwner()) {
                            menuItems.put(MENU_ID_DELETE, decoratedFile.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }

                    } else {
                        menuItems.put(MENU_ID_DELETE, decoratedFile.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                }
            } else {
                // Rename is hidden only for a folder type of 10, the same type that navigateTo
                // labels with the Emails_Folder string. Delete still follows the delegate rule.
                boolean isImEmailFolder = decoratedFile.getFolderType() == 10;
                if (!isImEmailFolder) {
                    menuItems.put(MENU_ID_RENAME, decoratedFile.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                }

                if (this.presenter != null && this.presenter.ownerHasDelegate()) {
                    if (this.presenter != null && this.presenter.isDelegateOrOwner()) {
                        menuItems.put(MENU_ID_DELETE, decoratedFile.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                } else {
                    menuItems.put(MENU_ID_DELETE, decoratedFile.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                }
            }
        }
        // Download is offered when the item has a resource to fetch (the converted PDF for a
        // signed file, else the original resource) or pages that can be saved to the album. It
        // also needs a download manager, the download feature flag and, when a chat config exists,
        // its download flag; sign files also need a signed converted PDF.
        boolean canDownload;
        if (file != null) {
            canDownload = BinderPageUtil.canSaveToAlbum(file.getPages());
        } else {
            canDownload = false;
        }
        BinderResource res = decoratedFile.getOriginalResource();
        BinderResource resourceToCheck = decoratedFile.isSignedFile() ? ((SignatureFile) decoratedFile.getSource()).getConvertedPdf() : res;
        boolean downloadSupported = resourceToCheck != null || canDownload;
        if (downloadSupported) {
            if (UIDevice.isDownloadManagerEnabled(getActivity()) && MXUIFeatureConfig.hasDownload()) {
                if (this.chatConfig == null || this.chatConfig.isDownloadEnabled()) {
                    if (decoratedFile.isSignFile()) {
                        if (decoratedFile.isSignedFile() && ((SignatureFile) decoratedFile.getSource()).getConvertedPdf() != null) {
                            menuItems.put(SPARSE_KEY_DOWNLOAD, R.string.Download);
                        }
                    } else {
                        menuItems.put(SPARSE_KEY_DOWNLOAD, R.string.Download);
                    }
                }
            }
        }

        final ArrayAdapter arrayAdapter = AndroidUtils.createArrayAdapter(this.getActivity(), menuItems);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row's item id is the SparseIntArray key that chose the label. Folder rows
                // act only on share, delete and rename; every other key is ignored for folders.
                int menuId = (int) arrayAdapter.getItemId(which);
                if (decoratedFile.isFolder()) {
                    switch (menuId) {
                        case MENU_ID_SHARE:
                            shareDecoratedFile(decoratedFile);
                            break;
                        case MENU_ID_DELETE:
                            confirmDelete(decoratedFile);
                            break;
                        case MENU_ID_RENAME:
                            showRenameDialog(decoratedFile);
                            break;
                        default:
                            break;
                    }
                } else {
                    BinderFile file = null;
                    if (decoratedFile.getSource() instanceof BinderFile) {
                        file = (BinderFile) decoratedFile.getSource();
                    }


                    switch (menuId) {
                        case SPARSE_KEY_FILE_INFO: {
                            if (decoratedFile == null) {
                                Log.w(TAG, "onMenuFileInfo: file invalid!");
                                return;
                            }
                            // For BinderFile sources, including sign files with their flag set,
                            // the info screen gets a copied BinderFileVO under "vo"; any other
                            // source gets empty arguments.
                            Bundle args = new Bundle();
                            EntityBase entity = decoratedFile.getSource();
                            if (entity instanceof BinderFile) {
                                BinderFileVO vo = new BinderFileVO();
                                boolean isSignFile = entity instanceof SignatureFile;
                                vo.setSignFile(isSignFile);
                                vo.copyFrom((BinderFile) entity);
                                args.putParcelable("vo", Parcels.wrap(vo));
                            }

                            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
                            break;
                        }
                        case SPARSE_KEY_MOVE_FILE: {
                            if (file != null) {
                                List<BinderFile> files = new ArrayList<>();
                                files.add(file);
                                moveFiles(files);
                            }
                            break;
                        }
                        case SPARSE_KEY_COPY_FILE: {
                            if (file != null) {
                                List<BinderFile> files = new ArrayList<>();
                                files.add(file);
                                copyFiles(files);
                            }
                            break;
                        }
                        case SPARSE_KEY_DOWNLOAD: {
                            if (file != null) {
                                // The file is kept in a field before the download starts, so that
                                // onRequestPermissionsResult can call onDownloadRes again with it
                                // after a permission prompt.
                                downloadFile = file;
                                onDownloadRes();
                            }
                            break;
                        }


                        case SPARSE_KEY_COPY_ADDRESS: {
                            break;
                        }
                        case MENU_ID_SHARE: {
                            shareDecoratedFile(decoratedFile);
                            break;
                        }

                        case SPARSE_KEY_ADD_TODO: {
                            // The positive button starts disabled; the text watcher added in
                            // getView enables it once the user types.
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            builder.setTitle(R.string.Add_a_To_Do_item);
                            builder.setView(FilesFragment.this);
                            builder.setPositiveButton(R.string.Done, FilesFragment.this);
                            builder.setPositiveEnable(false);
                            builder.setNegativeButton(R.string.Cancel, FilesFragment.this);
                            builder.setOnDismissListener(FilesFragment.this);

                            Bundle bundle = new Bundle();

                            EntityBase source = decoratedFile.getSource();
                            if (source instanceof BinderFile) {
                                BinderFileVO vo = new BinderFileVO();
                                vo.setItemId(source.getId());
                                vo.setObjectId(source.getObjectId());
                                bundle.putParcelable("entity", Parcels.wrap(vo));
                            } else if (source instanceof BinderPage) {
                                BinderPageVO vo = new BinderPageVO();
                                vo.setItemId(source.getId());
                                vo.setObjectId(source.getObjectId());
                                bundle.putParcelable("entity", Parcels.wrap(vo));
                            }

                            builder.setExtras(bundle);
                            showDialog(builder.create(), "create_todo_dlg");
                            break;
                        }

                        case SPARSE_KEY_ROTATE_FILE: {
                            if (decoratedFile != null) {
                                EntityBase source = decoratedFile.getSource();
                                if (source instanceof BinderFile) {
                                    if (presenter != null) {
                                        presenter.rotateFile((BinderFile) source);
                                    }
                                }
                            }
                            break;
                        }

                        case SPARSE_KEY_SIGN_HISTORY: {
                            // The source is cast to BinderFile and marked as a sign file. The
                            // status screen receives the fragment's own arguments plus this VO.
                            BinderFileVO vo = new BinderFileVO();
                            vo.copyFrom((BinderFile) decoratedFile.getSource());
                            vo.setSignFile(true);
                            Bundle bundle = new Bundle(getArguments());
                            bundle.putParcelable("BinderFileVO", Parcels.wrap(vo));

                            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignStatusFragment.class, bundle);
                            break;
                        }
                        case MENU_ID_RENAME:
                            showRenameDialog(decoratedFile);
                            break;
                        case MENU_ID_DELETE:
                            confirmDelete(decoratedFile);
                            break;

                        default:
                            break;
                    }
                }

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // show() returns the dialog only after it is displayed, so the dismiss listener is set
        // afterwards. Dismissing by any route clears the dialog and sign-file fields that
        // onSignatureFilesDeleted relies on.
        fileActionDialog = builder.show();
        fileActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fileActionDialog = null;
                selectedSignFile = null;
            }
        });
    }


    /**
     * The file waiting for download. It stays set across a permission prompt and is cleared once a
     * download URL has been requested for it.
     */
    private BinderFile downloadFile = null;

    public void onDownloadRes() {
        // When the helper returns true, only a permission request is logged and nothing downloads
        // yet. The grant arrives in onRequestPermissionsResult, which calls this method again for
        // request code 118.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            return;
        }
        if (downloadFile == null) return;
        // DownloadUtils reports either a page selection or a single resource. Each path asks the
        // presenter for a download URL, handled later by onRequestDownloadUrlSuccess, and then
        // forgets the pending file.
        DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, downloadFile, new DownloadUtils
                .OnDownloadCallback() {
            @Override
            public void onDownloadPages(String toEmail, List<BinderPage> pages, boolean asSelected) {
                if (presenter != null) {
                    presenter.requestDownloadUrl(toEmail, pages, asSelected);
                }
                downloadFile = null;
            }

            @Override
            public void onDownloadResource(String toEmail, BinderResource res) {
                if (presenter != null) {
                    presenter.requestDownloadUrl(toEmail, res);
                }
                downloadFile = null;
            }
        });
    }

    private void shareDecoratedFile(DecoratedFile decoratedFile) {
        // Folders go to shareFolder and files, sign files included, to shareFile. Any other source
        // type is ignored.
        if (decoratedFile == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }
        if (this.presenter != null) {
            EntityBase entity = decoratedFile.getSource();
            if (entity instanceof BinderFolder) {
                this.presenter.shareFolder((BinderFolder) entity);
            } else if (entity instanceof BinderFile) {
                this.presenter.shareFile((BinderFile) entity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        List<BinderFile> selectedFiles;
        final int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (id == R.id.btn_file_delete) {
            if (adapter != null) {
                selectedFiles = adapter.getSelectedFiles();

                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    return;
                }

                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitle(R.string.Confirm);
                builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
                builder.setPositiveButton(R.string.Remove, this);
                builder.setNegativeButton(R.string.Cancel, this);

                // The "files" extra holds only item ids and object ids. onClickPositive rebuilds
                // each file from these and does not see the sign flag, because it is not set here.
                Bundle files = new Bundle();
                List<BinderFileVO> voList = new ArrayList<>();
                for (BinderFile file : selectedFiles) {
                    BinderFileVO fileVO = new BinderFileVO();
                    fileVO.setItemId(file.getId());
                    fileVO.setObjectId(file.getObjectId());
                    voList.add(fileVO);
                }

                files.putParcelable("files", Parcels.wrap(voList));

                builder.setExtras(files);
                super.showDialog(builder.create(), "delete_file_dlg");
            }
        } else if (id == R.id.btn_back_to_parent) {
            goBackToParent();
        } else if (id == R.id.btn_file_move) {
            PopupMenu popupMenu;
            // The popup uses a themed context. Move follows the same write and delegate rules as
            // the single-file menu, while Copy is always present.
            Context context = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(this);
            if (this.presenter != null && this.presenter.canWrite()) {
                if (this.presenter != null && this.presenter.ownerHasDelegate()) {
                    if (this.presenter != null && this.presenter.isDelegateOrOwner()) {
                        popupMenu.getMenu().add(Menu.NONE, MENU_ID_MOVE, Menu.NONE, R.string.Move_to);
                    }
                } else {
                    popupMenu.getMenu().add(Menu.NONE, MENU_ID_MOVE, Menu.NONE, R.string.Move_to);
                }
            }

            popupMenu.getMenu().add(Menu.NONE, MENU_ID_COPY, Menu.NONE, R.string.Copy_to);
            popupMenu.show();
        } else if (id == R.id.btn_file_share) {// share the files.
            selectedFiles = getSelectedFiles();
            if (this.presenter != null) {
                presenter.shareFiles(selectedFiles);
            }
        } else if (id == R.id.btn_folder_name) {
            goBackToParent();
        } else if (id == R.id.btn_select) {
            startSelectMode();
        } else if (id == R.id.btn_select_all) {
            String tag = (String) v.getTag();
            // Select-all also turns on selection mode and adapter selection, so it works even if
            // the user had not entered select mode first.
            selectMode = true;
            if (adapter != null) {
                adapter.setSelectable(true);

                if ("select_all".equals(tag)) {
                    adapter.selectAll();


                } else if ("deselect".equals(tag)) {
                    adapter.deselect();
                }
            }
            updateSelectionUi();
        } else if (id == R.id.btn_add_file) {
            addFile();
        } else if (id == R.id.btn_close_panel) {
            hideAddPanel();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type || id == R.id.iv_sort_dropdown) {
            android.widget.PopupMenu popup = new android.widget.PopupMenu(getActivity(), v);
            // Each sort item sets the adapter's sort and copies it into mSortType and mOrdering so
            // the choice survives recreation and carries into the page viewer. The adapter is then
            // re-sorted and the label refreshed; returning false leaves the click unconsumed.
            popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.file_sort_by_date) { // modified date
                        adapter.setSortType(FilesAdapter.SortType.DATE, FilesAdapter.SortOrdering.ASC);
                        mSortType = FilesAdapter.SortType.DATE;
                        mOrdering = FilesAdapter.SortOrdering.ASC;
                    } else if (itemId == R.id.file_sort_by_date_inverted) { // modified date
                        adapter.setSortType(FilesAdapter.SortType.DATE, FilesAdapter.SortOrdering.DESC);
                        mSortType = FilesAdapter.SortType.DATE;
                        mOrdering = FilesAdapter.SortOrdering.DESC;
                    } else if (itemId == R.id.file_sort_by_name) { // name
                        adapter.setSortType(FilesAdapter.SortType.NAME, FilesAdapter.SortOrdering.ASC);
                        mSortType = FilesAdapter.SortType.NAME;
                        mOrdering = FilesAdapter.SortOrdering.ASC;
                    } else if (itemId == R.id.file_sort_by_name_inverted) { // name
                        adapter.setSortType(FilesAdapter.SortType.NAME, FilesAdapter.SortOrdering.DESC);
                        mSortType = FilesAdapter.SortType.NAME;
                        mOrdering = FilesAdapter.SortOrdering.DESC;
                    } else if (itemId == R.id.file_sort_by_type) { // type
                        adapter.setSortType(FilesAdapter.SortType.TYPE, FilesAdapter.SortOrdering.ASC);
                        mSortType = FilesAdapter.SortType.TYPE;
                        mOrdering = FilesAdapter.SortOrdering.ASC;
                    } else if (itemId == R.id.file_sort_by_type_inverted) { // type
                        adapter.setSortType(FilesAdapter.SortType.TYPE, FilesAdapter.SortOrdering.DESC);
                        mSortType = FilesAdapter.SortType.TYPE;
                        mOrdering = FilesAdapter.SortOrdering.DESC;
                    }
                    adapter.sort();
                    updateSortTypeLabel();
                    return false;
                }
            });
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.menu_file_sort, menu);
            // Only the current sort's entry is decorated: its title gets a tab and an up arrow for
            // ASC or a down arrow for DESC. This relies on SortType.getIndex matching that entry's
            // position in menu_file_sort.
            if (mSortType == null) {
                mSortType = FilesAdapter.SortType.DATE;
            }
            menu.getItem(mSortType.getIndex()).setTitle(String.format("%s\t%s", menu.getItem(mSortType.getIndex()).getTitle(), mOrdering == FilesAdapter.SortOrdering.ASC ? "↑" : "↓"));
            popup.show();
        }


    }

    private List<BinderFile> getSelectedFiles() {
        // Returns an empty list when there is no adapter. When there is one, the adapter's own
        // result is returned as is.
        List<BinderFile> files = new ArrayList<BinderFile>();
        if (this.adapter != null) {
            files = this.adapter.getSelectedFiles();
        }
        return files;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        List<BinderFile> selectedFiles;
        switch (item.getItemId()) {
            case MENU_ID_MOVE: {
                if (adapter != null) {
                    List<BinderFile> files = adapter.getSelectedFiles();
                    moveFiles(files);
                }
                break;
            }
            case MENU_ID_COPY: {
                selectedFiles = getSelectedFiles();
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    copyFiles(selectedFiles);
                }
                break;
            }
            default:
                break;
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 125:// from DeclineSignReasonFragment
                if (resultCode == Activity.RESULT_OK) {
                    String declineReason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(pendingSignFile, declineReason);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by item id rather than position: 0 adds a file, 1 creates a folder, and both
        // 2 and 3 start select mode. Other ids do nothing.
        switch ((int) id) {
            case 0://Add File
                addFile();
                break;
            case 1://Create Folder
                showCreateFolderDialog();
                break;
            case 2:// select mode
            case 3:
                startSelectMode();
                break;
        }
    }

    private void addFile() {
        // The chat controller's add-files hook wins when present; it is called after the resource
        // uploader for this binder is set to null. Without that hook the get2FAActionListener
        // callback, if any, must complete with true before the add panel opens. With neither, the
        // panel opens at once.
        ChatControllerImpl srcChatController = this.chatController;
        if (srcChatController != null && srcChatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binder, null);

            srcChatController.getAddFilesActionListener().onAction(null, null);
        } else if (srcChatController != null && srcChatController.get2FAActionListener() != null) {
            srcChatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showAddPanel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, " +
                        "errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddPanel();
        }
    }

    private void startSelectMode() {
        // The same 2FA gate as addFile: when the listener exists, selection mode starts only after
        // it completes with true, and an error is only logged.
        ChatControllerImpl srcChatController = this.chatController;
        if (srcChatController != null && srcChatController.get2FAActionListener() != null) {
            srcChatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        enterSelectMode();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, " +
                        "errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            enterSelectMode();
        }
    }

    private void enterSelectMode() {
        // Turns on the selected-count badge and adapter selection, then shows flipper page 1,
        // which also refreshes the selection toolbar.
        selectMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectable(true);
        }
        showFlipperPage(1);
    }

    @Override
    public void cancelButtonPressed() {
        selectMode = false;
        selectedNumView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setSelectable(false);
        }
        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }
        showFlipperPage(0);
    }

    private void toggleViewMode() {
        // 0 is the list mode, 1 the tile mode
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            showGridView(true);
        } else {
            mLastViewMode = 0;
            showListView(true);
        }
    }

    public void showCreateFolderDialog() {
        // Blocked while multi-select is active. The dialog's edit view comes from getView under
        // the "create_folder_dlg" tag, and its result from onClickPositive.
        if (adapter != null && adapter.isSelectable()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(FilesFragment.this);
        builder.setPositiveButton(R.string.Done, FilesFragment.this);
        builder.setNegativeButton(R.string.Cancel, FilesFragment.this);
        builder.setOnDismissListener(FilesFragment.this);

        super.showDialog(builder.create(), "create_folder_dlg");
    }

    private void hideAddPanel() {
        // The add button reappears only with write access. updateEmptyState then restores the
        // select button and header that showAddPanel hid, according to whether the list is empty.
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if (addFileButton != null) {
            boolean canWrite = presenter != null && presenter.canWrite();
            addFileButton.setVisibility(!canWrite ? View.GONE : View.VISIBLE);
        }

        updateEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }
    }

    private void showAddPanel() {
        // While the import panel is open, the add and select buttons are hidden and the close
        // button shown. hideAddPanel undoes each of these.
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }

        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    private void showFlipperPage(int page) {
        // Refreshes the toolbar state before the flip, so the page fades in with current counts
        // and button states.
        updateSelectionUi();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(page);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The write flag decides whether the choice is saved to "file_view_mode". toggleViewMode
     * passes true, while beforeFolderOpened passes false so a forced list for sign folders does
     * not overwrite the saved mode.
     */
    private void showListView(boolean write) {
        if (write) {
            GlobalSettings.write("file_view_mode", 0);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_collection);
        }
        if (adapter != null) {
            adapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST);
        }
    }

    private void showGridView(boolean write) {
        if (write) {
            GlobalSettings.write("file_view_mode", 1);
        }
        // The column count comes from the pages_thumb_grid_columns resource. Header rows span the
        // full width, so with 3 columns a header takes 3 spans and each file cell 1; every row
        // spans fully while there is no adapter.
        gridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R
                .integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter == null || adapter.isHeader(position) ? gridLayoutManager
                        .getSpanCount() : 1;
            }
        });
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_list);
        }
        if (adapter != null) {
            adapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.TILE);
        }
    }



    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        PageFeedShareHelper.getInstance().cleanup();

        dialogFragment = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }


    @Override
    public void navigateTo(BinderFolder parentFolder) {
        if (fileImportFragment != null) {
            fileImportFragment.setCurrentFolder(parentFolder);
        }

        if (backToParentButton != null) {
            if (parentFolder != null && backToParentButton.getVisibility() != View.VISIBLE) {
                backToParentButton.setVisibility(View.VISIBLE);
                backToParentButton.startAnimation(slideInAnimation);
            } else if (parentFolder == null) {
                backToParentButton.setVisibility(View.GONE);
                backToParentButton.startAnimation(slideOutAnimation);
            }
        }

        if (folderNameView != null) {
            folderNameView.setVisibility(parentFolder != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }

            boolean canSwitch = true;

            if (parentFolder != null && parentFolder.isSignFolder()) {
                folderNameView.setText(R.string.Signature_Files);
                canSwitch = false;
            } else if (parentFolder != null) {
                folderNameView.setText(parentFolder.getType() == 10 ? getString(R.string.Emails_Folder) : parentFolder.getName());
            } else {
                folderNameView.setText("");
            }

            viewModeIcon.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
        }

        // Only entering a folder updates the saved folder; returning to the root leaves the
        // previous value in place.
        if (parentFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(parentFolder);
            mParcelable = Parcels.wrap(vo);
        }

    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean isFilterMode, boolean restoreState, long parentFolderId) {
        if (adapter != null) {
            boolean canWrite = binder.canWrite();
            adapter.setCanWrite(canWrite);
            adapter.setListItems(folders, files, isFilterMode, restoreState, parentFolderId);
        }
    }


    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (!shouldShowFolder(folder)) {
                    continue;
                }
                adapter.add(folder);
                adapter.sort();
            }
        }

    }

    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (!shouldShowFolder(folder)) {
                    continue;
                }
                adapter.update(folder);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {

    }

    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (!shouldShowFolder(folder)) {
                    continue;
                }
                adapter.remove(folder);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyFilesItemsAdded(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (!shouldShowFile(file)) {
                    continue;
                }
                // skip files that are already in the list
                if (adapter.getItem(file) != null) {
                    continue;
                }
                adapter.add(file);
            }
            adapter.sort();
        }

    }

    @Override
    public void notifyFilesItemsUpdated(List<BinderFile> files) {
        if (files != null && adapter != null) {
            boolean updated = false;
            for (BinderFile file : files) {
                if (shouldShowFile(file)) {
                    if (file.getConvertStatus() == 10) {
                        updateFileUploadProgress(file);
                    } else {
                        updated = true;
                    }
                    if (updated) {
                        adapter.update(file);
                    }
                }
                // Closes the cancel-upload confirmation when the file it names has become a server
                // file, matched by both object id and item id, so the user cannot cancel an upload
                // that has finished.
                AlertDialogFragment dialogFragment = this.dialogFragment;
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    Bundle arguments = this.dialogFragment.getArguments();
                    String objectId = arguments.getString("objectId");
                    String itemId = arguments.getString("itemId");
                    if (file.isServerFile() && file.getObjectId().equals(objectId) && file.getId().equals(itemId)) {
                        this.dialogFragment.dismiss();
                        this.dialogFragment = null;
                    }
                }
            }
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<BinderPage> pages) {

    }


    public void updateFileUploadProgress(BinderFile file) {
        // Only a row that is on screen is touched. For example, with rows 4 to 9 visible a file at
        // position 12 returns at once. GridLayoutManager extends LinearLayoutManager, so the first
        // instanceof branch reads the visible range in both view modes.
        ProgressBar pbUploading = null;
        if (this.recyclerView != null) {
            if (this.adapter != null) {
                int posInList = this.adapter.getPosition(file);
                RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                int firstVisibleItem = 0, lastVisibleItem = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                if (posInList < firstVisibleItem || posInList > lastVisibleItem) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(posInList);
                if (viewHolder != null && (viewHolder instanceof FileViewHolder)) {
                    pbUploading = ((FileViewHolder) viewHolder).pbUploading;
                }
            }
        }
        if (pbUploading != null) {
            // The progress bar's tag holds the DecoratedFile it was bound to, and the identity
            // check makes sure a recycled row showing another file is not updated.
            // getTotalProgress is cast to int.
            EntityBase entityBase = ((DecoratedFile) pbUploading.getTag()).getSource();
            if (entityBase instanceof BinderFile && entityBase == file) {
                pbUploading.setProgress((int) file.getTotalProgress());
            }
        }
    }

    @Override
    public void notifyFilesOrderUpdated() {
        if (adapter != null) {
            adapter.sort();
        }
    }


    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T source, String viewUrl, String title, String message) {
        if (presenter != null) {
            ChatControllerImpl srcChatController = this.chatController;
            if (srcChatController != null && srcChatController.getShareActionListener() != null) {
                srcChatController.getShareActionListener().onAction(null, new ShareData(viewUrl, message));
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            if (source instanceof BinderFolder) {
                PageFeedShareHelper.getInstance().setSource((BinderFolder) source);
                PageFeedShareHelper.getInstance().showPublicLinkOptions(viewUrl, 3);
            } else if (source instanceof BinderFile) {
                if (source instanceof SignatureFile) {
                    PageFeedShareHelper.getInstance().setSource(((SignatureFile) source).getConvertedPdf());
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl, 2);
                } else {
                    PageFeedShareHelper.getInstance().setSource((BinderFile) source);
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, (BinderFile) source), viewUrl, 3);
                }
            } else if (source instanceof List<?>) {
                PageFeedShareHelper.getInstance().setSource(source);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl, 3);
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T source, int errorCode, String errorMsg) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (!shouldShowFile(file)) {
                    continue;
                }
                adapter.remove(file);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    public boolean onBackPressed() {
        // Returns true when the back press is consumed: the open add panel closes first, then a
        // folder other than the root goes up one level. At the root with the panel closed it
        // returns false.
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            return true;
        }
        if (presenter != null && ((FilesDataProvider) presenter).getCurrentFolder() != null) {
            goBackToParent();
            return true;
        }
        return false;
    }

    private void goBackToParent() {
        hideAddPanel();
        if (presenter != null) {
            presenter.backToParentFolder();
        }
    }

    private void openFolder(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    private boolean shouldShowFolder(BinderFolder folder) {
        // During selection every folder is rejected, so changes pushed meanwhile are dropped until
        // cancelButtonPressed reloads the folder. A null folder is rejected too.
        if (folder == null) {
            return false;
        }

        if (selectMode) {
            return false;
        }

        return true;
    }

    private boolean shouldShowFile(BinderFile file) {
        if (file == null) {
            return false;
        }

        if (selectMode) {
            return false;
        }

        return true;
    }


    private void updateEmptyState() {
        // Empty-state visibility comes from the adapter's showEmpty. The title reads
        // No_Files_Uploaded at the binder root and Empty_Folder inside a folder, read via the
        // presenter cast to FilesPresenterImpl. The isOwner value is not used further.
        if (emptyView != null && adapter != null) {
            boolean isEmpty = adapter.showEmpty();
            boolean isOwner = presenter != null && presenter.canWrite();
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            if (recyclerView != null) {
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            if (selectButton != null) {
                selectButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            if (listHeader != null) {
                listHeader.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            // Set empty title.
            if (presenter != null && emptyTitleView != null) {
                FilesPresenterImpl impl = (FilesPresenterImpl) presenter;
                if (impl.getCurrentFolder() == null) {
                    emptyTitleView.setText(getString(R.string.No_Files_Uploaded));
                } else {
                    emptyTitleView.setText(getString(R.string.Empty_Folder));
                }
            }

        }
    }


    private void confirmDelete(DecoratedFile decoratedFile) {
        // A signed file cannot be deleted and shows the generic error instead. Otherwise the
        // confirm dialog carries the item's ids under "entity", with the sign flag for sign files,
        // and onClickPositive performs the delete.
        if (decoratedFile == null) {
            return;
        }

        if (decoratedFile.isSignedFile()) {
            showGenericError();
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (decoratedFile.isFolder()) {
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);

        } else {
            builder.setTitle(R.string.Dlg_title_delete_file);
            builder.setMessage(decoratedFile.isSignFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        EntityVO vo;

        if (decoratedFile.getSource() instanceof BinderFolder) {
            BinderFolder folder = (BinderFolder) decoratedFile.getSource();
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.setItemId(folder.getId());
            folderVO.setObjectId(folder.getObjectId());

            vo = folderVO;

            bundle.putParcelable("entity", Parcels.wrap(vo));
        } else if (decoratedFile.getSource() instanceof BinderFile) {
            BinderFile file = (BinderFile) decoratedFile.getSource();
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            if (decoratedFile.isSignFile()) {
                fileVO.setSignFile(true);
            }
            vo = fileVO;

            bundle.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void showRenameDialog(DecoratedFile decoratedFile) {
        // Signed files are refused with the generic error. The dialog's editor is built by getView
        // under "rename_file_dlg", pre-filled with the name minus its extension, and the entity
        // ids ride in the extras for onClickPositive.
        if (decoratedFile == null) {
            return;
        }

        if (decoratedFile.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (decoratedFile.isFolder()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        builder.setView(this);

        Bundle bundle = new Bundle();
        bundle.putString("defaultText", CoreFileUtil.getFileNameNoExtend(decoratedFile.getName()));

        EntityVO vo;

        if (decoratedFile.getSource() instanceof BinderFolder) {
            BinderFolder folder = (BinderFolder) decoratedFile.getSource();
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.setItemId(folder.getId());
            folderVO.setObjectId(folder.getObjectId());

            vo = folderVO;

            bundle.putParcelable("entity", Parcels.wrap(vo));
        } else if (decoratedFile.getSource() instanceof BinderFile) {
            BinderFile file = (BinderFile) decoratedFile.getSource();
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            if (decoratedFile.isSignFile()) {
                fileVO.setSignFile(true);
            }
            vo = fileVO;

            bundle.putParcelable("entity", Parcels.wrap(vo));
        }

        builder.setExtras(bundle);
        super.showDialog(builder.create(), "rename_file_dlg");

    }

    private void copyFiles(List<BinderFile> files) {
        // The presenter keeps the files to copy; the destination screen only receives the source
        // binder and options. The picker starts at binder selection when copying to another binder
        // is allowed, and otherwise jumps straight to folder selection. The action id passed is
        // 125.
        if (presenter == null || files == null) {
            return;
        }
        presenter.setCopiedFiles(files);

        Bundle args = new Bundle();
        args.putString("sourceBoardId", getSourceBinderId());
        args.putString("action_type", "action_copy");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", true);
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        args.putInt("action_id", 125);

        if (!presenter.hasCopyMoveToAnotherBinder()) {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        }
    }

    private void moveFiles(List<BinderFile> files) {
        // Unlike copy, move always jumps straight to folder selection, passes action id 126 and
        // does not offer binder creation.
        if (presenter == null || files == null) {
            return;
        }
        presenter.setMovedFiles(files);

        Bundle args = new Bundle();
        args.putString("sourceBoardId", getSourceBinderId());
        args.putBoolean("only_show_folders", true);
        args.putString("action_type", "action_move_files");
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        args.putInt("action_id", 126);
        args.putBoolean("arg_jump_to_select_folder_fragment", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
    }

    private String getSourceBinderId() {
        if (getArguments() == null) {
            return null;
        }

        // The binder id is read from "UserBinderVO" in the arguments, else from "binder_id", not
        // from the binder field set in onCreate.
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (binderVO == null) {
            return getArguments().getString("binder_id");
        }
        return binderVO.toUserBinder().getBinderId();
    }


    @Override
    public void onFileCopySuccess(UserBinder userBinder) {
        Context context = ApplicationDelegate.getContext();
        UIDevice.showShortToast(context, R.string.Copied_Successfully);
        if (selectMode) {
            cancelButtonPressed();
        }

        UserBinderVO vo;
        UserBinder srcBinder = null;

        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                srcBinder = vo.toUserBinder();
            }
        }

        if (BinderUtil.isSameUserBinder(userBinder, srcBinder)) {
            return;
        }

        if (chatController != null && chatController.getCopyFileEventListener() != null) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }


    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onFileMoveSuccess(UserBinder userBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
        if (selectMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    @Override
    public void onRequestDownloadUrlSuccess(String publicViewUrl, String downloadPath) {
        DownloadUtils.download(getActivity(), Uri.parse(publicViewUrl.toString()), downloadPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void addPageButtonClicked() {
        hideAddPanel();
    }

    @Override
    public void updateViewsAfterRoleChange() {
        boolean canWrite = (presenter != null && presenter.canWrite());
        addFileButton.setVisibility(!canWrite ? View.GONE : View.VISIBLE);

        if (adapter != null) {
            adapter.setCanWrite(canWrite);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showFooter(boolean show) {
        boolean canWrite = (presenter != null && presenter.canWrite());
        addFileButton.setVisibility(!canWrite ? View.GONE : View.VISIBLE);
        flipper.setVisibility(!show ? View.GONE : View.VISIBLE);
    }


    @Override
    public void beforeFolderOpened(BinderFolder folder) {
        if (folder != null && folder.isSignFolder()) {
            showListView(false);
            adapter.showViewModeIcon(false);
        } else {
            if (mLastViewMode == 1) {
                showGridView(false);
            } else {
                showListView(false);
            }
            adapter.showViewModeIcon(true);
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> deletedFiles) {
        // close the action menu if its signature file was deleted
        if (fileActionDialog != null && selectedSignFile != null && deletedFiles.contains(selectedSignFile)) {
            fileActionDialog.dismiss();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 118:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadRes();
                }
                break;
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        hideDialogKeyboard(dialog);
    }

    private void hideDialogKeyboard(AlertDialogFragment dialogFragment) {
        // Only the three edit dialogs have an editText to release. Other tags, such as the delete
        // and cancel-upload confirmations, fall through without action.
        String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }
}
