package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class BinderFragment extends MvpFragment<BinderPresenter>
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnSwipeActionListener,
        MXActivity.IBackPressedListener, BinderView, ConversationModelDelegate, FileImportFragment.OnFileImportEntryListener,
        PageSourceHelper.PageSourceCallback, TodoController.TodoDetailActionListener {
    public static final String TAG = "binder_fragment";
    protected static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";
    /**
     * TAB_NONE is rejected by switchTab. The values 0 to 2 name the built-in tabs, and values from
     * TAB_OTHER upward are treated as child positions inside the radio group, where extra tab
     * buttons are appended.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_OTHER = 3;
    /**
     * Kept across recreation by Icepick, so a restored fragment reopens the same tab instead of
     * recomputing it from the arguments.
     */
    @State
    int mSelectedTab = TAB_CHAT;
    private RadioGroup tabGroup;
    private RadioButton chatTab;
    private RadioButton filesTab;
    private RadioButton todoTab;
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;
    private View contentView2;
    /**
     * Created lazily for the large-upload alert and reused as the key that
     * dismissLargerFileAlertDialog passes to dismiss that same alert; it is reset to null when the
     * user cancels.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    private BinderTodo pendingTodo = null;
    private Boolean openTodoDetail = true;
    /**
     * Ids requested before the binder finished loading; onBinderLoaded replays each one that is
     * still non-null, and the open methods clear them once they act.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    private boolean todoEnabled = false;
    /**
     * Set only by onBinderLoaded; until then scrollToFeed, openPage and openTodo(String) just
     * store their id.
     */
    private boolean binderLoaded;

    @State
    String mCurrentFragmentTag;

    protected UserBinder mUserBinder;
    /**
     * Phone number kept while audio permission is pending, so the result for request code 123 can
     * place the call afterwards.
     */
    protected String mLastCallNum;

    /**
     * Fragment currently shown in the content container; switchTab hides it before showing the
     * next one, so exactly one tab fragment stays visible.
     */
    private Fragment currentTabFragment;

    // Retries attaching the todo listener until the todo list fragment exists
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                if(todoFragment != null && todoFragment.getTodoListFragment() != null) {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this);
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };
    /**
     * Created with the default constructor, so it binds to the looper of the thread that builds
     * the fragment.
     */
    private Handler handler = new UiHandler();

    @Override
    public void openTargetBinderAfterCopied(UserBinder targetBinder) {
        if (targetBinder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        String notText = StringUtils.capitalize(StringUtils.lowerCase(getString(R.string.NO)));
        builder.setNegativeButton(notText, this);
        // The target binder is copied into a parcelable value object and stored in the dialog
        // extras, so onClickPositive can read it back from the dialog arguments and broadcast an
        // open request.
        Bundle argBundle = new Bundle();
        UserBinderVO binder = new UserBinderVO();
        binder.copyFrom(targetBinder);
        argBundle.putParcelable("UserBinderVO", Parcels.wrap(binder));
        builder.setExtras(argBundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    @Override
    public void showReplaceFileView(String name, String actionId) {
        String msg = ApplicationDelegate.getString(R.string.This_file_has_the_same_file_name_with_the_file_in_this_binder, name);
        Bundle extBundle = new Bundle();
        // The action id travels with the dialog, so each of the three button handlers can tell the
        // presenter which pending upload its choice belongs to.
        extBundle.putString("action_id", actionId);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Replace)
                .setMessage(msg)
                .setPositiveButton(R.string.Replace, this)
                .setNeutralButton((getString(R.string.Keep_both).toUpperCase()), this)
                .setNegativeButton(getString(R.string.Cancel).toUpperCase(), this).setExtras(extBundle);
        super.showDialog(builder.create(), "replace_file");
    }

    @Override
    public void requestPermission(@NonNull String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Child fragments get the result first because they may have issued the request
        // themselves; this fragment then acts only on its own request codes below.
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty result array, which occurs when the request is interrupted, counts as a
                // denial here and in every case below.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation2();
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto2();
                }
                break;
            case REQUEST_VIDEO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeVideo2();
                }
                break;
            case REQUEST_LOCAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            case REQUEST_CONTACT_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalContact();
                } else {
                    MXAlertDialog.showAlert(getActivity(),
                            getResources().getString(R.string.No_privilege_to_access_your_Contacts),
                            R.string.OK, null);
                }
                break;
            case REQUEST_VIDEOS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideos2();
                }
                break;
            case REQUEST_PHOTOS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos2(false);
                }
                break;
            // After this grant the audio-record permission is checked next. The number is copied
            // first and put back if that check returns false, so the next result for this code can
            // still place the call; otherwise the call is made and the number cleared.
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(mLastCallNum)) {
                        String lastCallNum = mLastCallNum;
                        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 123)) {
                            mLastCallNum = lastCallNum;
                        } else {
                            mPresenter.makeCall(lastCallNum);
                            mLastCallNum = null;
                        }
                    }
                }
                break;
            case REQUEST_BINDER_CLIP_PERMISSION:
                // Starts from false for an empty array and turns false on the first denied entry,
                // so navigation happens only when every requested permission was granted.
                boolean allPermissionsGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (allPermissionsGranted) {
                    Log.d(TAG, "onRequestPermissionsResult, all permissions granted, prepare binder clip...");
                    //check if any camera is available
                    if (MXCamerasUtil.getFrontCameraId() == -1) {
                        return;
                    }

                    Navigator.navigateToBinderClipAtPageView(getActivity(), mUserBinder, getBinderFolder());
                } else {
                    Log.i(TAG, "onRequestPermissionsResult, can not binder clip: permissions={}, results={}", permissions, grantResults);
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The dialog tag tells apart the two dialogs this fragment shows with itself as the
        // listener: the jump-to-binder prompt and the replace-file prompt.
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            Bundle args = dialog.getArguments();
            Parcelable pRecentBinder = args.getParcelable("UserBinderVO");
            Intent intent = new Intent(SdkIntent.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", pRecentBinder);
            // The open request is sent as a local broadcast, so whichever component listens for
            // ACTION_OPEN_BINDER performs the navigation.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else if ("replace_file".equals(tag)) {
            Bundle args = dialog.getArguments();
            String action_id = args.getString("action_id");
            // Without an action id the presenter cannot match the choice to an upload, so the
            // button press is ignored.
            if (TextUtils.isEmpty(action_id)) {
                return;
            }

            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(action_id, 0);  //Replace
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        String tag = dialog.getTag();
        if ("replace_file".equals(tag)) {
            Bundle args = dialog.getArguments();
            String action_id = args.getString("action_id");
            if (TextUtils.isEmpty(action_id)) {
                return;
            }

            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(action_id, 2);  //Cancel
            }
        }
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
        super.onClickNeutral(dialog);
        String tag = dialog.getTag();
        if ("replace_file".equals(tag)) {
            Bundle args = dialog.getArguments();
            String action_id = args.getString("action_id");
            if (TextUtils.isEmpty(action_id)) {
                return;
            }

            if (mPresenter != null) {
                // The neutral button is the Keep both button, so 1 sits between 0 for replace and
                // 2 for cancel.
                mPresenter.setReplaceFileAction(action_id, 1);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code below reads extras without a null check, so the fragment must be created with
        // an arguments bundle.
        Bundle extras = getArguments();
        // 初始化
        mUserBinder = getUserBinderVO().toUserBinder();
        // Registering the binder as opened here and again in onStart, and clearing it in onStop,
        // keeps the global opened binder in step with visibility.
        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }

        FragmentManager fm = super.getChildFragmentManager();
        // After recreation the child manager already holds the old tab fragments; picking them up
        // by tag lets switchTab show them again instead of adding duplicates.
        if (savedInstanceState != null) {
            // 取出子Fragment
            Fragment chatFragment = fm.findFragmentByTag(getFragmentTag(TAB_CHAT));
            if (chatFragment instanceof ChatFragment) {
                this.chatFragment = (ChatFragment) chatFragment;
            }

            Fragment todoFragment = fm.findFragmentByTag(getFragmentTag(TAB_TODO));
            if (todoFragment instanceof TodoFragment) {
                this.todoFragment = (TodoFragment) todoFragment;
            }

            Fragment filesFragment = fm.findFragmentByTag(getFragmentTag(TAB_FILES));
            if (filesFragment instanceof FilesFragment) {
                this.filesFragment = (FilesFragment) filesFragment;
            }
        }

        // Whatever fragment already sits in the container, such as a restored one, becomes the
        // fragment switchTab will hide on the next switch.
        currentTabFragment = fm.findFragmentById(R.id.content_container);

        // Restoring the saved fields here means a recreated fragment keeps its saved mSelectedTab,
        // because the block below only runs on a first creation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "Open binder: {}", mUserBinder.getBinderId());
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);
        // Precedence is arg_jump_to_tab, then the routed target-view key, then TAB_CHAT; for
        // example arguments holding only the target-view key with 2 select TAB_TODO.
        if (savedInstanceState == null) {
            // 初始化透传参数
            mSelectedTab = extras.containsKey("arg_jump_to_tab") ? extras.getInt("arg_jump_to_tab") : (getArguments() != null ? getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_CHAT) : TAB_CHAT);
        }

        if (extras.containsKey("BinderTodoVO")) {
            BinderTodoVO todo = Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
            if (todo != null) {
                pendingTodo = todo.toBinderTodo();
            }
            openTodoDetail = extras.getBoolean("arg_open_todo_detail", true);
        }

        // Clears notifications for this binder, since the user is now looking at it.
        NotificationHelper.clearNotificationByBinderId(mUserBinder.getBinderId());
    }

    public UserBinderVO getUserBinderVO() {
        // Returns null without arguments; with arguments but no entry, the result depends on
        // Parcels.unwrap of a null parcelable.
        if (getArguments() == null) return null;
        return (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    public void onStart() {
        super.onStart();
        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }
    }

    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mSelectedTab and mCurrentFragmentTag through the generated injector, matching the
        // restore in onCreate.
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In this class isFragmentUsedBySDK returns true, so the layout is inflated with MXTheme
        // applied unless a subclass overrides that method to return false on a phone.
        if (AndroidUtils.isTablet(getActivity()) || isFragmentUsedBySDK())
            mRootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme))
                    .inflate(R.layout.fragment_binder, container, false);
        else
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTab = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTab = (RadioButton) view.findViewById(R.id.btn_files);
        todoTab = (RadioButton) view.findViewById(R.id.btn_todo);
        tabGroup.setOnCheckedChangeListener(this);
        contentView2 = view.findViewById(R.id.content);
        contentView2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Comparing with oldTop from the layout-change callback, the header callback fires
                // only when the content's top edge moves. It gets the new top and the on-screen y.
                if (top != oldTop && MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                    int[] location = new int[2];
                    contentView2.getLocationOnScreen(location);
                    MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, location[1]);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is found in ActionListenerManager by binder id and the key
        // ChatController; when none is registered, chatConfig stays null and the defaults below
        // apply.
        this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mUserBinder.getBinderId(), "ChatController");
        if (this.chatController != null) {
            this.chatConfig = this.chatController.getChatConfig();
        }

        // Only an explicit config with tabs disabled hides the tab bar; a missing config leaves it
        // visible.
        if(chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }

        // Each extra tab becomes a radio button appended after the built-in ones, so its child
        // position is the tab number used by switchTab, getTabButton and getFragmentTag.
        if(chatController != null && chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
            for(ChatController.ChatTab extraChatTab: chatController.getExtraTabs()){
                // A title resource id of 0 means none was given, so the generic Other label is
                // used.
                int titleId = R.string.Other;
                if(extraChatTab.getTitleResId() != 0) {
                    titleId = extraChatTab.getTitleResId();
                }
                RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
                // Zero width with weight 1 makes every tab button share the row width equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.gravity = Gravity.CENTER;
                button.setText(titleId);
                button.setLayoutParams(lp);
                // The plain tag 0 is the offset onCheckedChanged adds to the child position, and
                // tag_key_1 carries the ChatTab whose fragment switchTab shows.
                button.setTag(0);
                button.setTag(R.id.tag_key_1, extraChatTab);
                if(tabGroup != null)
                    tabGroup.addView(button);
            }
        }

        if (chatFragment != null) {
            chatFragment.setDelegate(this);
        }

        if(todoFragment != null) {
            Fragment todoListFragment = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if(todoListFragment instanceof TodoListFragment) {
                ((TodoListFragment)todoListFragment).setOnOpenTodoListener(this);
            }
        }

        // Called last, after the tab bar and listeners are ready, so presenter callbacks such as
        // initView or notifyOwnerCapUpdated find the views in place.
        if(mPresenter != null)
            mPresenter.onViewCreate(this);

    }

    public void initView() {
        // Checking a radio button fires onCheckedChanged, which performs the actual switchTab; no
        // separate switch call is needed here.
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesTab.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatTab.setChecked(true);
        } else if(mSelectedTab == TAB_TODO) {
            todoTab.setChecked(true);
        } else if(mSelectedTab >= TAB_OTHER) {
            int count = tabGroup.getChildCount();
            if(mSelectedTab < count) {
                ((RadioButton)tabGroup.getChildAt(mSelectedTab)).setChecked(true);
            }
        }

        if (pendingTodo != null && openTodoDetail) {
            onTaskClick(pendingTodo);
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onSwipe(int dir) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A RadioGroup also reports unchecks, but only the checked id is used, so each user
        // selection leads to one switchTab call.
        if (checkedId == R.id.btn_chat) {
            switchTab(TAB_CHAT);
        } else if (checkedId == R.id.btn_files) {
            switchTab(TAB_FILES);
        } else if (checkedId == R.id.btn_todo) {
            switchTab(TAB_TODO);
        } else {
            // Extra buttons carry tag 0, so the computed tab equals the checked button's child
            // position; for example a checked button at position 4 with tag 0 gives switchTab(4).
            int index = 0;
            for(int i = 0; i < group.getChildCount(); i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if(button.isChecked()) {
                    switchTab(index + ((Integer)button.getTag()).intValue());
                    break;
                }
                index++;
            }
        }
    }

    private void switchTab(int targetTab) {
        // TAB_NONE arrives from updateWithArgs when no target view was routed, and then the
        // current tab is left unchanged.
        if (targetTab == TAB_NONE) {
            return;
        }

        // Hides the keyboard so it does not stay open over a tab that has no text field.
        UIDevice.hideSoftKeyboard(getActivity());

        mSelectedTab = targetTab;
        Log.i(TAG, "Switch to tab: {}", mSelectedTab);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String targetFragmentTag = getFragmentTag(targetTab);
        // All steps go into one transaction, so hiding the old tab and showing or adding the new
        // one take effect together.
        if (currentTabFragment != null) {
            ft.hide(currentTabFragment);
        }

        // A fragment found by tag but no longer added is treated as missing and rebuilt from the
        // cached field, so a detached instance is never shown.
        Fragment targetFragment = fm.findFragmentByTag(targetFragmentTag);
        if (targetFragment == null || !targetFragment.isAdded()) {
            targetFragment = null;
            switch (targetTab) {
                case TAB_CHAT:
                    if (chatFragment == null) {
                        chatFragment = new ChatFragment();
                        Bundle args = getArguments();
                        // A non-numeric pending feed id is handed to the new chat fragment through
                        // the shared arguments and cleared; a numeric one stays pending for a
                        // sequence fetch after onBinderLoaded.
                        if (pendingFeedId != null) {
                            if (!isNumericId(pendingFeedId)) {
                                BinderFeedVO vo = new BinderFeedVO();
                                vo.setItemId(pendingFeedId);
                                vo.setObjectId(mUserBinder.getBinderId());
                                args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
                                pendingFeedId = null;
                            }
                        }
                        chatFragment.setArguments(args);
                        Log.i(TAG, "First time to init chat fragment");
                    }
                    chatFragment.setUserVisibleHint(true);
                    chatFragment.setDelegate(this);
                    targetFragment = chatFragment;
                    break;
                case TAB_FILES:
                    if (filesFragment == null) {
                        filesFragment = FilesFragment.newInstance();
                        filesFragment.setArguments(getArguments());
                    }
                    filesFragment.setUserVisibleHint(true);
                    targetFragment = filesFragment;
                    break;

                case TAB_TODO:
                    if(todoFragment == null) {
                        todoFragment = new TodoFragment();
                        todoFragment.setArguments(getArguments());
                    }
                    if (todoFragment.getTodoListFragment() == null) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
                    }
                    todoFragment.setUserVisibleHint(true);
                    targetFragment = todoFragment;
                    break;

                default:
                    // For an extra tab the fragment comes from the ChatTab stored on the button at
                    // that position.
                    RadioButton button = (RadioButton)tabGroup.getChildAt(targetTab);
                    if(button != null && button.getTag(R.id.tag_key_1) != null && button.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                        ChatController.ChatTab tab = (ChatController.ChatTab)button.getTag(R.id.tag_key_1);
                        targetFragment = tab.getFragment();
                    }
                    break;
            }
            // The tag is the fragment's simple class name, the same value getFragmentTag returns,
            // so onCreate and the next switchTab can find this fragment again.
            ft.add(R.id.content_container, targetFragment, targetFragment.getClass().getSimpleName());
        } else {
            ft.show(targetFragment);
        }

        currentTabFragment = targetFragment;
        // Allowing state loss lets a switch triggered after the state has been saved go through
        // instead of throwing, at the cost that the change may not be part of the saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void updateMembersCount(int members) {
    }

    @Override
    public void updateCallButton(boolean supported) {
    }

    @Override
    public void setBinderCover(String cover) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void addTeamMembers(BinderObject binderObject) {

    }

    @Override
    public void showBinderSetting(boolean supported) {

    }

    @Override
    public void updateViews() {
    }


    @Override
    public void onFileEntryClick(int entryId, View sourceView, Bundle extras) {
        // The entry extras are merged into this fragment's own arguments, and getBinderFolder and
        // getRequestFrom later read from them.
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        // Removing the old folder first means a click whose extras carry no folder does not
        // inherit the folder of an earlier click.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(extras);

        BinderFolder folder = getBinderFolder();
        // Each branch dispatches on the entry id alone; any id not matched falls through to the
        // partner cloud storage chooser at the end.
        if (12 == entryId) {
            if (mUserBinder != null) {
                Bundle args = new Bundle();
                args.putString("sourceBoardId", mUserBinder.getBinderId());
                args.putBoolean("show_files", true);
                args.putBoolean("show_create_binder", false);
                args.putBoolean("show_current_binder", true);
                args.putBoolean("show_binder_directly", true);
                args.putInt("action_id", 121);
                // After the merge above, the arguments hold the folder of this click, if it
                // carried one, and that is what the chooser receives.
                args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
                args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            }
        } else if (18 == entryId) {
            takePhoto2();
        } else if (19 == entryId) {
            takeVideo2();
        } else if (16 == entryId) {
            // Cropping is offered only outside container mode; pickPhotos2 uses the multi-photo
            // picker when cropping and the single-photo picker otherwise.
            boolean crop = !Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container);
            pickPhotos2(crop);
        } else if (17 == entryId) {
            pickVideos2();
        } else if (6 == entryId) {
            // The caller's REQUEST_FROM decides the target: CHAT creates the file without a folder
            // and FILES uses the current folder; any other value, including null, creates nothing.
            String from = extras.getString("REQUEST_FROM");
            String fileName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            // The whiteboard takes the size returned for the application, given as width then
            // height.
            int[] binderViewSize = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(from)) {
                    mPresenter.createWhiteboardFile(null, binderViewSize[0], binderViewSize[1], fileName);
                } else if ("FILES".equals(from)) {
                    mPresenter.createWhiteboardFile(folder, binderViewSize[0], binderViewSize[1], fileName);
                }
            }
        } else if (7 == entryId) {
            String from = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(from)) {
                WEditorFragment.createWebNote(getActivity(), getHostFragment(), 300, null, mUserBinder);
            } else if ("FILES".equals(from)) {
                WEditorFragment.createWebNote(getActivity(), getHostFragment(), 300, folder, mUserBinder);
            }
        } else if (11 == entryId) {
            XeAgentManager.setEventId(145);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(2),
                    XeAgentLoginFragment.class.getName(), null);
        } else if (5 == entryId) {
            openLocalStorage();
        } else if (10 == entryId) {
            String from = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(from)) {
                WebClipFragment.show(mUserBinder, null);
            } else if ("FILES".equals(from)) {
                WebClipFragment.show(mUserBinder, folder);
            }
        } else if (21 == entryId) {
            // Custom data source click
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                // Fallback to use default data source list
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        RepositoriesFragment.class.getName(), extras);
            }
        } else if (9 == entryId) {
            // A host-registered location callback takes over completely; the built-in location
            // screen is used only when none is set or no binder is open.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && mUserBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(mUserBinder.getBinderId(), null);
            } else {
                openLocation2();
            }
        } else if (8 == entryId) {
            if(chatFragment != null) {
                chatFragment.showSendTodoViews();
            }
        } else if (1 == entryId) {
            // check permissions
            Log.d(TAG, "binder clip clicked, check permissions...");
            if (LiveMeetManager.isMeetInProgress()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            } else {
                // The list is copied into an ArrayList because the fixed-size list from
                // Arrays.asList does not support the iterator removal below.
                List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
                Iterator<String> iterator = permissions.iterator();
                while (iterator.hasNext()) {
                    // As used here, a true result from checkSelfPermission marks a permission that
                    // still has to be requested, so entries returning false are removed.
                    if (!AndroidUtils.checkSelfPermission(getActivity(), iterator.next())) {
                        iterator.remove();
                    }
                }

                // Requests only the flagged permissions; the clip resumes in
                // onRequestPermissionsResult under REQUEST_BINDER_CLIP_PERMISSION.
                if (!permissions.isEmpty()) {
                    //no permission yet, ask for permission
                    requestPermissions(permissions.toArray(new String[0]), REQUEST_BINDER_CLIP_PERMISSION);
                    return;
                }

                Log.d(TAG, "all permission already granted, prepare binder clip...");
                //check if any camera is available
                if (MXCamerasUtil.getFrontCameraId() == -1) {
                    Log.i(TAG, "no camera can do binder clip...");
                    return;
                }

                Navigator.navigateToBinderClipAtPageView(getActivity(), mUserBinder, getBinderFolder());
            }
        } else if (0 == entryId) {
            if(filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (4 == entryId) {
            openLocalContact();
        } else {
            // Started by custom partner ISV
            PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            // No factory or no provider means the click does nothing; otherwise the provider
            // receives the unmatched entry id together with download folder, origin and, for
            // FILES, the target folder.
            if (partnerServiceFactory != null) {
                CloudStorageServiceProvider cloudStorageServiceProvider = partnerServiceFactory.getCloudStorageProvider();
                if (cloudStorageServiceProvider != null) {
                    Bundle args = new Bundle();
                    args.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                    String from = extras.getString("REQUEST_FROM");
                    args.putString("REQUEST_FROM", from);
                    args.putBoolean("flattened", false);
                    if ("CHAT".equals(from)) {
                    } else if ("FILES".equals(from)) {
                        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    cloudStorageServiceProvider.startFileChooser(getActivity(), entryId, args);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBack() {
        // Only the visible chat or files tab is asked; other tabs leave the result false unless
        // the check below applies.
        boolean isBackHandled = false;
        if (mSelectedTab == TAB_CHAT) {
            if (chatFragment != null) {
                isBackHandled = chatFragment.onBackPressed();
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null) {
                isBackHandled = filesFragment.onBackPressed();
            }
        }

        Fragment todoDetailFrg = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetailFrg != null && !todoDetailFrg.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetailFrg, R.anim.push_bottom_out);
            isBackHandled = true;
        }

        return isBackHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3 and 6 are the ones passed to the camera by takePhoto2 and takeVideo2, so
        // a cancelled capture releases the rotation lock those methods set.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 3 || requestCode == 6) {
                AndroidUtils.lockScreenRotation(false, getActivity());
            }
            return;
        }

        // Every successful result goes to PageSourceHelper first, with this fragment as its
        // callback; the switch below then handles this fragment's own codes.
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data);
        switch (requestCode) {
            case LOCAL_CONTACTS_REQUEST:
                Uri contactUri = data.getData();
                String path = ContactFileUtil.getContactFilePath(getActivity(), contactUri);
                // Only a contact that resolves to a file path is uploaded, using the file's name
                // on disk; otherwise nothing happens.
                if (path != null) {
                    File file = new File(path);
                    if (mPresenter != null) {
                        mPresenter.uploadResourceFile(getBinderFolder(), path, file.getName());
                    }
                    break;
                }
                break;
            // LOCAL_STORAGE_REQUEST has the same value 132, so results from the document picker
            // started by openLocalStorage are handled by this branch too.
            case LOCAL_FILES_REQUEST:
                Uri uri = data.getData();
                if (uri != null) {
                    String fileName = null;
                    if ("content".equals(uri.getScheme())) {
                        fileName = FileUriParser.getFileNameFromContentUri(uri, getContext().getContentResolver());
                        // Keeps only the last path segment; for example a reported name
                        // docs/report.pdf becomes report.pdf.
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] tmp = fileName.split(File.separator);
                            fileName = tmp[tmp.length - 1];
                        }
                    } else if ("file".equals(uri.getScheme())) {
                        fileName = uri.getLastPathSegment();
                    }

                    // Schemes other than content and file, or a lookup that finds no name, fall
                    // back to a random UUID as the file name.
                    if (fileName == null) {
                        Log.d(TAG, "use UUID as file name");
                        fileName = UUID.randomUUID().toString();
                    }

                    // The content is copied into the SDK temp folder first, so the presenter
                    // uploads from a plain file path instead of the picker URI.
                    File tempFile = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                    CoreFileUtil.copyFile(getContext(), uri, tempFile);
                    Log.d(TAG, "pick file, uri=" + uri + ", name=" + tempFile.getName());
                    mPresenter.uploadResourceFile(getBinderFolder(), tempFile.getPath(), tempFile.getName());
                }
                break;
            case 124:
                if (data != null) {
                    InviteesVO inviteesVO = data.getParcelableExtra(InviteesVO.KEY);
                    if (mPresenter != null) {
                        mPresenter.invite(inviteesVO);
                    }
                }
                break;
            case 133:
                Bundle extras = data.getExtras();
                // The join flag chooses between joining and starting a meet for the binder
                // returned under arg_meet_from_calendar; a null binder does neither.
                boolean joinMeet = data.getBooleanExtra("join_meer_flag", false);
                if (mPresenter != null) {
                    UserBinderVO from = (UserBinderVO) Parcels.unwrap(extras.getParcelable("arg_meet_from_calendar"));
                    if (from != null) {
                        if (joinMeet) {
                            mPresenter.joinMeet(from.toUserBinder());
                        } else {
                            mPresenter.startMeet(from.toUserBinder());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openFlowDetail(BinderFlow binderFlow) {
        Log.i(TAG, "openFlowDetail: flow={}", binderFlow);
        Navigator.navigateToFlow(getContext(), binderFlow, false);

    }


    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void setViewPagerScrollEnable(boolean enable) {
        if(!enable && chatConfig != null && chatConfig.isTabsEnabled()) {

        }
    }

    @Override
    public void onInviteSentSuccess() {

    }

    @Override
    public void onInviteSentFailed(int errorCode, String errorIndication) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorIndication);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    public boolean closeTodoDetail() {
        Fragment todoDetailFrg = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetailFrg != null && !todoDetailFrg.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetailFrg, R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    @Override
    public void notifyOwnerCapUpdated(boolean enabled) {
        this.todoEnabled= !mUserBinder.isOrgPublicBinder() && enabled && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
        this.todoTab.setVisibility(todoEnabled ? View.VISIBLE : View.GONE);

        boolean filesTabVisible = true;
        ChatConfig chatConfig = this.chatConfig;
        // A missing chat config counts as add-file enabled; the files tab is hidden when there is
        // no presenter, the presenter reports no add-file, or the config disables it.
        boolean isAddFileEnabled = chatConfig != null ? chatConfig.isAddFileEnabled() : true;
        if(mPresenter == null || !mPresenter.hasAddFile() || !isAddFileEnabled) {
            filesTabVisible = false;
        }
        this.filesTab.setVisibility(filesTabVisible ? View.VISIBLE : View.GONE);
    }

    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }

        // 统一从MainFragment路由过来的透传参数
        int targetTab = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_NONE);
        // TAB_NONE, the default when no target view was routed, makes both this call and
        // getTabButton do nothing, so the current tab stays.
        switchTab(targetTab);
        RadioButton targetButton = getTabButton(targetTab);
        if (targetButton != null) {
            // The listener is detached while the button is checked, so onCheckedChanged does not
            // run switchTab a second time for the same tab.
            tabGroup.setOnCheckedChangeListener(null);
            targetButton.setChecked(true);
            tabGroup.setOnCheckedChangeListener(this);
        }

        // A feed in the arguments is posted on the event bus as action 128, and whatever
        // subscribes to that action scrolls to it.
        BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            ActionEvent e = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(e);
        }

        BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo todo = todoVO.toBinderTodo();
            if(todo != null)
                onTaskClick(todo);
        }

        // The open-in payload is copied into the arguments before checkOpenIn, since the chat
        // fragment was built with this same arguments bundle.
        if(chatFragment != null) {
            if(extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }
    }

    /**
     * Each permission request uses its own code so onRequestPermissionsResult can resume the
     * matching action after a grant.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 105;
    private static final int REQUEST_VIDEO_PERMISSION = 106;
    private static final int REQUEST_LOCAL_STORAGE_PERMISSION = 107;
    private static final int REQUEST_CONTACT_PERMISSION = 108;
    private static final int REQUEST_VIDEOS_PERMISSION = 115;
    private static final int REQUEST_PHOTOS_PERMISSION = 120;
    private static final int REQUEST_LOCATION_PERMISSION = 111;
    private static final int REQUEST_BINDER_CLIP_PERMISSION = 10104;

    /**
     * LOCAL_FILES_REQUEST and LOCAL_STORAGE_REQUEST share the value 132, so both land in the same
     * onActivityResult branch.
     */
    private static final int LOCAL_FILES_REQUEST = 132;
    private static final int LOCAL_CONTACTS_REQUEST = 135;

    private void takePhoto2() {
        Log.d(TAG, "takePhoto()");
        // Rotation is locked while the camera is open; it is released in onActivityResult on
        // cancel or in onPostExecute when the result is processed.
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takePhoto(getHostFragment(), 3);
    }

    private void takeVideo2() {
        Log.d(TAG, "takeVideo()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takeVideo(getHostFragment(), 6);
    }

    private void pickPhotos2(boolean crop) {
        Log.d(TAG, "pickPhotos()");
        // The request codes 7 and 2 go to the host fragment, whose result handling is outside this
        // fragment.
        if (crop) {
            GalleryUtil.pickPhotos(getActivity(), getHostFragment(), 7);
        } else {
            GalleryUtil.pickPhoto(getHostFragment(), 2);
        }
    }

    private void pickVideos2() {
        Log.d(TAG, "pickVideos()");
        GalleryUtil.pickVideos(getHostFragment(), 5);
    }

    private void openLocation2() {
        Log.d(TAG, "openLocation()");
        // A true result from checkSelfPermission triggers the request; the grant comes back as
        // REQUEST_LOCATION_PERMISSION and calls this method again.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            UIDevice.showAdaptiveUIForResult(getActivity(), getHostFragment(), 10,
                    Navigator.getActivity(8),
                    LocationFragment.class.getName(),
                    null, null);
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorIndication) {

    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        // Opens the new file directly only when its first page has type 0; other new files are not
        // opened.
        if (file != null && file.getFirstPage() != null && file.getFirstPage().getType() == 0) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, file);
        }
    }

    @Override
    public void showLargerFileUploadAlert() {
        // Reusing one listener instance means a second alert while the first is still open uses
        // the same key for dismissal.
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }

        MXAlertDialog.showAlert(getActivity(),
                getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                largerFileAlertListener);
    }


    private static final int LOCAL_STORAGE_REQUEST = 132;     // Android Storage Access Framework

    private String getRequestFrom() {
        if (super.getArguments() == null)
            return null;

        return super.getArguments().getString("REQUEST_FROM");
    }

    private BinderFolder getBinderFolder() {
        // Returns null when no folder was passed, so uploads go to the binder root; the arguments
        // themselves must not be null.
        return super.getArguments().containsKey("BinderFolderVO") ?
                ((BinderFolderVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"))).toBinderFolder() : null;
    }

    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        // Without permission the grant returns as REQUEST_LOCAL_STORAGE_PERMISSION and calls this
        // method again.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_LOCAL_STORAGE_PERMISSION);
        } else {
            // In container mode the system document picker is used, limited to local openable
            // files of any type; otherwise the in-app file explorer is shown.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, LOCAL_STORAGE_REQUEST);
            } else {
                Bundle args = new Bundle();
                // Falls back to an empty bundle so a fragment without arguments still opens the
                // explorer, with a null origin.
                Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
                String from = arguments.getString("REQUEST_FROM");
                args.putString("REQUEST_FROM", from);
                if ("CHAT".equals(from)) {

                } else if ("FILES".equals(from)) {
                    args.putParcelable("BinderFolderVO", arguments.getParcelable("BinderFolderVO"));
                }
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        LocalFileExplorerFragment.class.getName(), args);
            }
        }
    }

    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_PERMISSION);
        } else {
            // 选择Contact File
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            // The picker is started only when some activity can handle it; otherwise the call does
            // nothing visible.
            if (AndroidUtils.isIntentAvailable(getActivity(), intent)) {
                startActivityForResult(intent, LOCAL_CONTACTS_REQUEST);
            }
        }
    }

    @Override
    public void switchToChatTab() {
        // check fires onCheckedChanged, which performs the switch to the chat tab.
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        if (todo == null || mUserBinder == null || !todo.getBinderId().equals(mUserBinder.getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        onTaskClick(todo);
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        args.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                TodoCommentsFragment.class.getName(), args);
    }

    public boolean onTaskClick(AbsTodo todo) {
        return onTaskClick(todo, false);
    }

    @Override
    public void openTodo(AbsTodo todo, boolean isBinderTodo) {
        if(this.chatController != null && this.chatController.getOpenTodoActionListener() != null) {
            this.chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else{
            onTaskClick(todo, isBinderTodo);
        }
    }

    public boolean onTaskClick(AbsTodo todo, boolean isBinderTodo) {
        ActionEvent e = new ActionEvent(108);
        e.setTag(todo);

        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 2);
        e.setArguments(args);
        BusProvider.getInstance().post(e);

        Bundle extras = new Bundle();
        if (todo instanceof BinderTodo) {
            BinderTodoVO binderTodoVO = new BinderTodoVO();
            binderTodoVO.copyFrom((BinderTodo) todo);
            extras.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
            extras.putBoolean("extra_need_clear_focus_for_edittext", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoDetailsFragment.class.getName(), extras, TodoDetailsFragment.TAG);
        } else if (todo instanceof BinderFlow) {
            BinderFlowVO binderFlowVO = new BinderFlowVO();
            BinderFlow flow = (BinderFlow) todo;
            binderFlowVO.copyFrom(flow);
            extras.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
            Navigator.navigateToFlow(getActivity(), flow, false, isBinderTodo);
        }

        // The result is false on every path, so callers cannot use it to tell whether anything
        // opened.
        return false;
    }

    @Override
    public void onBinderLoaded() {
        // Set before replaying, so the open methods called below act at once instead of storing
        // the id again.
        binderLoaded = true;
        if (pendingFeedId != null) {
            scrollToFeed(pendingFeedId);
        }
        if (pendingPageId != null) {
            openPage(pendingPageId);
        }

        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    public void scrollToFeed(String id) {
        // Before the binder loads the id is stored, and a later call overwrites an earlier one, so
        // only the last request is replayed.
        if (!binderLoaded) {
            pendingFeedId = id;
            return;
        }
        pendingFeedId = null;
        // A digit-only id is a sequence number resolved through the presenter; for example 1024
        // becomes fetchFeedBySequece("feed", 1024), while a non-numeric id is posted directly as a
        // feed.
        if (isNumericId(id)) {
            this.fetchFeedBySequece("feed", Long.valueOf(id));
        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(id);
            feed.setObjectId(mUserBinder.getBinderId());
            ActionEvent e = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(e);
        }
    }

    public void openPage(String id) {
        if (!binderLoaded) {
            pendingPageId = id;
            return;
        }
        pendingPageId = null;
        // A numeric id is fetched by sequence; any other id is opened directly as a page of this
        // binder.
        if (isNumericId(id)) {
            this.fetchFeedBySequece("page", Long.valueOf(id));
        } else {
            BinderPage page = new BinderPage();
            page.setId(id);
            page.setObjectId(mUserBinder.getBinderId());
            showBinderPage(page);
        }
    }

    public void openTodo(String id) {
        if (!binderLoaded) {
            pendingTodoId = id;
            return;
        }
        pendingTodoId = null;
        if (isNumericId(id)) {
            this.fetchFeedBySequece("todo", Long.valueOf(id));
        } else {
            BinderTodo todo = new BinderTodo();
            todo.setId(id);
            todo.setObjectId(mUserBinder.getBinderId());
            showTodoDetail(todo);
        }
    }

    private static boolean isNumericId(String id) {
        // Null or empty ids are not numeric, and a leading sign such as -5 fails the digit-only
        // pattern too.
        if (StringUtils.isEmpty((CharSequence) id)) {
            return false;
        }
        return id.matches("[0-9]+");
    }

    @Override
    public void onBinderClosed() {
        // Only phones finish the activity; on tablets the screen stays open.
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onBinderDeleted() {
        // A host-registered delete listener takes over; without one, phones finish the activity as
        // for a closed binder.
        if(chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (AndroidUtils.isPhone(getActivity())) {
                getActivity().finish();
            }
        }
    }

    public Fragment getCurrentTabFragment() {
        return currentTabFragment;
    }

    @Override
    public void navigateToMeet(ArrayList<EntityVO> todoParcels) {
    }

    @Override
    public void navigateToMeet(String meetSession) {
        Bundle mBundle = new Bundle();
        Navigator.navigateToMeet(getContext(), mBundle);
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void navigateToAudioCall(BinderMember binderMember) {
        if(binderMember == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        UserImpl peer = new UserImpl(binderMember);
        Bundle bundle = new Bundle();
        // The peer is wrapped in a UserImpl parcelable so the audio call screen receives it under
        // call_peer_user.
        bundle.putParcelable("call_peer_user", peer);
        Navigator.navigateToAudioCall(getActivity(), null, bundle);
    }

    private Fragment getHostFragment() {
        // When this fragment is nested, results of the pickers and cameras started with this host
        // go to the parent fragment.
        Fragment hostFragment = getParentFragment();
        return hostFragment == null ? this : hostFragment;
    }

    @Override
    public void scrollToFeed(BinderFeed binderFeed) {
        if (binderFeed != null) {
            ActionEvent e = new ActionEvent(binderFeed, 128);
            BusProvider.getInstance().post(e);
        }
    }

    @Override
    public void showDetailFlow(BinderFlow flow) {
        openFlowDetail(flow);
    }

    @Override
    public void showTodoDetail(AbsTodo todo) {
        openTodo(todo, true);
    }

    @Override
    public void showBinderPage(BinderPage page) {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void fetchFeedBySequece(String type, long sequence) {
        // A sequence of -1 means none was given, so both sequence and type are read from
        // feed_sequence and type in the arguments.
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }
        if (sequence != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                mPresenter.fetchEntityBySequence("flow", sequence);
            } else if (type.equals("todo")) {
                mPresenter.fetchEntityBySequence("todo", sequence);
            } else if(type.equals("feed")) {
                mPresenter.fetchEntityBySequence("feed", sequence);
            } else if(type.equals("page")) {
                mPresenter.fetchEntityBySequence("page", sequence);
            }
        }
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        // Dismisses only an alert shown through showLargerFileUploadAlert; after a cancel the
        // listener is null and nothing is dismissed.
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void onPostExecute(Message m) {
        // Only message 1012 with a data bundle is handled, and arg1 then selects the kind of
        // result held in obj.
        if (m.what == 1012) {
            if (m.getData() != null) {
                if (m.arg1 == 4) {
                    ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) m.obj;
                    if (videoInfo != null) {
                        Log.d(TAG, "onPickVideos() - succeed");
                        BinderFolder binderFolder = null;
                        if ("FILES".equals(getRequestFrom())) {
                            binderFolder = getBinderFolder(); //上传到文件夹下面
                        }

                        // A video known only by URI is copied into the temp folder first, so the
                        // presenter always receives a file path and no URI.
                        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
                            File dest = CoreFileUtil.copyFileToDirectory(getContext(), videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
                            videoInfo.path = dest.getAbsolutePath();
                            videoInfo.uri = null;
                        }

                        if (mPresenter != null) {
                            mPresenter.createVideoFile(videoInfo, binderFolder);
                        }
                    }
                } else if (m.arg1 == 5) {
                    ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) m.obj;
                    // The rotation lock set by the camera methods is released here even when the
                    // result object is null.
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (videoInfo != null) {
                        Log.d(TAG, "onTakeVideo() succeed");
                        BinderFolder binderFolder = null;
                        if ("FILES".equals(getRequestFrom())) {
                            binderFolder = getBinderFolder(); //上传到文件夹下面
                        }

                        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
                            File dest = CoreFileUtil.copyFileToDirectory(getContext(), videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
                            videoInfo.path = dest.getAbsolutePath();
                            videoInfo.uri = null;
                        }

                        if (mPresenter != null) {
                            mPresenter.createVideoFile(videoInfo, binderFolder);
                        }
                    }
                } else if (m.arg1 == 1 || m.arg1 == 6) {
                    ImageProcessor.BitmapInfo bitmapInfo = (ImageProcessor.BitmapInfo) m.obj;
                    // Unlocks rotation for both arg1 values 1 and 6, since both deliver a single
                    // bitmap.
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (bitmapInfo != null) {
                        Log.d(TAG, "onTakePhoto() succeed");
                        BinderFolder binderFolder = null;
                        if ("FILES".equals(getRequestFrom())) {
                            binderFolder = getBinderFolder(); //上传到文件夹下面
                        }

                        if (mPresenter != null) {
                            mPresenter.createImageFile(bitmapInfo, binderFolder);
                        }
                    }
                } else if (m.arg1 == 2) {
                    List<ImageProcessor.BitmapInfo> pics = (List<ImageProcessor.BitmapInfo>) m.obj;
                    Log.d(TAG, "onPickPhotos()");
                    if (pics == null) {
                        Log.e(TAG, "Invalid parameters pics=" + pics);
                        return;
                    }

                    BinderFolder binderFolder = null;
                    if ("FILES".equals(getRequestFrom())) {
                        binderFolder = getBinderFolder(); //上传到文件夹下面
                    }

                    // Any size other than one goes to the batch call, including an empty list;
                    // exactly one picture takes the single-file path.
                    if (pics.size() != 1) {
                        if (mPresenter != null) {
                            mPresenter.createImageFiles(pics, binderFolder);
                        }
                    } else {
                        ImageProcessor.BitmapInfo bitmapInfo = pics.get(0);
                        if (mPresenter != null) {
                            mPresenter.createImageFile(bitmapInfo, binderFolder);
                        }
                    }
                } else if (m.arg1 == 8) {
                    ImageProcessor.BitmapInfo location = (ImageProcessor.BitmapInfo) m.obj;
                    Log.d(TAG, "onGeoLocation()");
                    if (location == null) {
                        Log.e(TAG, "Invalid parameters location=" + location);
                        return;
                    }

                    BinderFolder binderFolder = null;
                    if ("FILES".equals(getRequestFrom())) {
                        binderFolder = getBinderFolder(); //上传到文件夹下面
                    }

                    // The location file gets a default name derived from the location and the
                    // activity.
                    String name = BinderPageUtil.getGeoLocationFileDefaultName(location, getActivity());
                    if (mPresenter != null) {
                        mPresenter.createLocationFile(location, binderFolder, name);
                    }
                }
            }
        }
    }

    protected boolean isFragmentUsedBySDK() {
        // Subclasses can override this to return false, so that on a phone the layout is inflated
        // without the MXTheme wrapper.
        return true;
    }

    private RadioButton getTabButton(int tab) {
        if (tab == TAB_CHAT) return chatTab;
        if (tab == TAB_FILES) return filesTab;
        if (tab == TAB_TODO) return todoTab;
        // Positions from TAB_OTHER up are looked up in the group; TAB_NONE and any position past
        // the last child give null.
        return tab >= TAB_OTHER && tabGroup != null ? (RadioButton) tabGroup.getChildAt(tab) : null;
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String error) {
        // Only error codes 2050 and 2040 show an alert; any other upload error is shown nothing
        // here.
        if (errorCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    private String getFragmentTag(int index) {
        String tag = null;
        switch (index) {
            case TAB_CHAT:
                tag = ChatFragment.class.getSimpleName();
                break;
            case TAB_FILES:
                tag = FilesFragment.class.getSimpleName();
                break;
            case TAB_TODO:
                tag = TodoFragment.class.getSimpleName();
                break;
            default:
                // For an extra tab the tag is the simple class name of its ChatTab fragment,
                // matching what switchTab used when adding it; a position without such a button
                // gives null.
                RadioButton button = (RadioButton)tabGroup.getChildAt(index);
                if (button != null && button.getTag(R.id.tag_key_1) != null && button.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    tag = ((ChatController.ChatTab) button.getTag(R.id.tag_key_1)).getFragment().getClass().getSimpleName();
                }
                break;
        }
        return tag;
    }

}
