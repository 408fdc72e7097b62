/*
 * Base fragment for a flow's detail screen. It shows a header view holder and the flow's activity
 * feed in a RecyclerView, with an input box for text, voice and file sharing and a separate box
 * for editing an existing comment. The presenter of type T does the data work. This fragment
 * forwards user actions to it, and the presenter calls back through FlowDetailsView methods such
 * as onFlowDataReady, setListData and the notifyItems* family. The lifecycle order matters:
 * onCreate unwraps the flow and initializes the presenter, onViewCreated builds every view before
 * calling presenter.onViewCreate, and onDestroyView detaches the presenter before onDestroy
 * releases the helpers.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.sdk.common.ApiCallback;
import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * T is the presenter type that getPresenter supplies. K is the entity type of the base object,
 * filled by an unchecked cast from flow.getBaseObject(). V is the header holder returned by
 * createHeaderViewHolder. Subclasses also provide the context menu for the header row, and they
 * may override the hooks marked for subclasses.
 */
public abstract class AbsFlowDetailsFragment<T extends AbsFlowDetailsPresenter, K extends EntityBase, V extends BaseFlowDetailsViewHolder> extends MvpFragment<T> implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, BaseFlowDetailsViewHolder.OnItemClickListener, FlowDetailsAdapter.FlowDetailsAdapterNotification, FlowDetailsView, FlowShareFileHelper.OnFileSelectorListener, FlowShareFileHelper.OnShareFileCallback, InputBoxHelper.OnInputBoxListener, VoiceFeedHelper.OnVoiceCommentListener, TodoDatePickerDialog.OnCustomButtonListener {
    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();

    protected static final int MENU_ID_FLOW_EDIT = 1001;
    protected static final int MENU_ID_FLOW_DELETE = 1002;
    protected static final int MENU_ID_FLOW_COPY = 1003;
    protected static final int MENU_ID_FLOW_COPY_TO = 1004;
    protected static final int MENU_ID_FLOW_SHARE = 1005;
    protected static final int MENU_ID_FLOW_DOWNLOAD = 1006;
    protected static final int MENU_ID_FLOW_COPY_ADDRESS = 1007;
    protected static final int MENU_ID_FLOW_MOVE_TO = 1008;
    protected static final int MENU_ID_FLOW_ATTACHMENT_COPY_TO = 1009;
    protected static final int MENU_ID_FLOW_ATTACHMENT_SHARE = 1010;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DOWNLOAD = 1011;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DELETE = 1012;
    protected static final int MENU_ID_TODO_ATTACHMENT_DELETE = 1013;
    protected static final int MENU_ID_FLOW_POSITION_COPY = 1014;
    protected static final int MENU_ID_FLOW_POSITION_EDIT = 1015;
    protected static final int MENU_ID_FLOW_POSITION_DELETE = 1016;
    protected static final int MENU_ID_PAGE_COMMENT_COPY = 1017;
    protected static final int MENU_ID_PAGE_COMMENT_EDIT = 1018;
    protected static final int MENU_ID_PAGE_COMMENT_DELETE = 1019;
    protected static final int MENU_ID_TODO_COMMENT_COPY = 1020;
    protected static final int MENU_ID_TODO_COMMENT_EDIT = 1021;
    protected static final int MENU_ID_TODO_COMMENT_DELETE = 1022;

    /**
     * Values stored in mType to record what kind of item is being edited. The context-menu edit
     * path here sets TYPE_EDIT_FLOW_FEED before it opens the edit box.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    /**
     * One tag serves three purposes: it shows the due-date picker, it finds that picker again in
     * onViewCreated, and it tells apart the custom-button callback in onCustomButtonClick.
     */
    public static final String FLOW_DUE_DATE_DLG = "FLOW_DUE_DATE_DLG";

    /**
     * mEditFeed is the feed chosen for editing. sendEditText reads its type to pick the update
     * path, and clearEditor does not reset it.
     */
    public int mType = TYPE_EDIT_FLOW_FEED;
    public BinderFeed mEditFeed = null;

    /**
     * Created in onCreate only when the arguments carry a flow, so every use checks for null
     * first.
     */
    protected FlowShareFileHelper mShareHelper;

    /**
     * Built in onFlowDataReady from the flow's binder id and null before that. The 2FA lookup,
     * navigation and getBinderId all read it.
     */
    protected BinderObject mBinderObject;
    /**
     * Assigned only once, from the first flow that arrives, unless a subclass has set it already.
     */
    protected K mBaseObject;
    protected BinderFlow mFlow;

    protected ContextMenuRecyclerView mRecyclerView;
    protected FlowDetailsAdapter mAdapter;
    protected V mViewHolder;
    protected BrandingStateImageView mBookmarkIv;
    protected ImageView mMoreBtn;
    protected TextView mTodoTv;
    protected BrandingSwitch mTodoSwitch;

    /**
     * Kept so dismissLargerFileAlertDialog can close the same alert by its listener. Cancelling
     * the alert resets it to null.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;
    protected ActionBarView mActionBarView;
    /**
     * Read from the "arg_flow_show_is_half" argument. When true, checkBookmarkButton hides the
     * bookmark icon.
     */
    protected boolean mIsHalfShow = false;
    /**
     * Raised when the user sends text or voice. notifyItemsAdded consumes it to scroll to the end
     * once and then lowers it.
     */
    protected boolean mIsSendByMyself = false;
    protected Handler mHandler = new Handler();
    protected InputBoxHelper mInputBoxHelper;

    protected LinearLayout mInputLayout;
    protected LinearLayout mEditMsgLayout;
    protected EmojiconAutoMentionedTextView mEditor;
    protected TextView mSaveTv;
    /**
     * The comment the current context-menu action or edit box works on. It is set for every
     * group-18 menu selection and cleared once copy, delete, save or cancel finishes.
     */
    protected BinderComment mEditComment;
    MentionedPeopleAdapter<UserObject> mentionedPeopleAdapter;
    View rootView;
    /**
     * True between onStartRecording and onStopRecording. While it is true, onPlayCompleted leaves
     * screen rotation locked.
     */
    protected boolean mIsRecording;
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener mBackStackListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated runs after this and sets the soft input mode again, to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The flow is optional. Without it mFlow stays null until onFlowDataReady, no share helper
        // is made, and onViewCreated hides the input box.
        if (getArguments().containsKey("BinderFlowVO")) {
            mFlow = ((BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"))).toBinderFlow();
        }

        mIsHalfShow = getArguments().getBoolean("arg_flow_show_is_half", false);
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<UserObject>());
        // The presenter is initialized here, before any view exists, with a flow that may be null.
        // onViewCreated later attaches the view.
        mPresenter = getPresenter();
        mPresenter.initialize(mFlow);
        if (mFlow != null) {
            mShareHelper = new FlowShareFileHelper(this, this, this);
            mShareHelper.setBinderId(mFlow.getBinderId());
        }

    }

    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(false);
        }
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        // Updates the voice row only when it is on screen. The position must lie between the first
        // and last visible items and its holder must be a FlowItemsViewHolder. Rows off screen are
        // skipped.
        VoiceFeedHolder holder = null;
        if (mRecyclerView != null && mAdapter != null) {
            int pos = mAdapter.getPositionByDecoratedFeed(feed);
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearl = (LinearLayoutManager) layoutManager;
                int first = linearl.findFirstVisibleItemPosition();
                int last = linearl.findLastVisibleItemPosition();
                if (pos >= first && pos <= last) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null && viewHolder instanceof FlowItemsViewHolder) {
                        holder = ((FlowItemsViewHolder) viewHolder).mVoiceCommentHolder;
                    }
                }
            }
        }
        // Holders are recycled, so the play button's tag must still be this exact feed before its
        // audio state is redrawn.
        if (holder != null && holder.ivPlay != null && holder.ivPlay.getTag() == feed) {
            holder.updateAudioState(feed);
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        if (flow != null) {
            mFlow = flow;
            if (mBaseObject == null) {
                mBaseObject = (K) flow.getBaseObject();
            }
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(flow.getBinderId());
        }
        if (mViewHolder != null) {
            mViewHolder.setFlow(flow);
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateHeaderView();
        updateTitle();

        // The write right here comes from the binder object, while updateInputBox and canWrite()
        // ask the presenter. The keyboard opens 1000 ms later, and only when writing is allowed
        // and "arg_flow_detail_show_keyboard" asks for it.
        boolean canWriteValue = mBinderObject != null && mBinderObject.canWrite();
        updateViewsAfterRoleChange(canWriteValue);
        if (canWriteValue && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);
        }
    }

    protected void updateInputBox() {
        // The input box is shown only while the presenter grants write access, and it is gone
        // otherwise.
        if (mInputLayout != null) {
            boolean canWriteFlag = canWrite();
            mInputLayout.setVisibility(canWriteFlag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateHeaderView() {
        // The base checkMoreButton and checkTodoSwitch hide their views. Subclasses override them
        // to show the views.
        checkBookmarkButton(mFlow != null && mFlow.isBookmarked());
        checkMoreButton();
        checkTodoSwitch();
    }

    protected long getDueDate() {
        // Returns 0 when no flow is loaded. onSetDueDate reads any value of 0 or less as no due
        // date set.
        if (mFlow != null) {
            return mFlow.getDueDate();
        } else {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be an MXStackActivity, or the cast throws ClassCastException.
        mActionBarView = ((MXStackActivity) getActivity()).getActionBarView();
        setActionBarLeftButton();

        mRecyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FlowDetailsAdapter(this);
        // The header holder comes from the subclass and sits in the adapter as its header. The
        // context menu treats adapter position 0 as that header.
        mViewHolder = createHeaderViewHolder();
        mViewHolder.setShownBinderName(isShowBinderName());
        mAdapter.setHeaderViewHolder(mViewHolder);
        mRecyclerView.setAdapter(mAdapter);
        if (hasActionsView()) {
            initActionViews(view);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Starting a drag on the list closes an open file selector.
                        if (mShareHelper != null) {
                            mShareHelper.hideFileSelector();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A drop in the list's height is taken to mean the soft keyboard appeared. For
                // example, a height going from 1600 to 900 px triggers onSoftKeyboardShown, while
                // a growing height does nothing.
                if (bottom - top < oldBottom - oldTop) {
                    if (mInputBoxHelper != null) {
                        mInputBoxHelper.onSoftKeyboardShown();
                    }
                }
            }
        });
        mRecyclerView.setOnCreateContextMenuListener(contextMenuListener);

        // The add and voice buttons follow the subclass hooks. updateOwnerCapTags can re-evaluate
        // the add button later.
        mInputBoxHelper = InputBoxHelper.Builder()
                .init(getActivity(), view)
                .setAddButtonEnable(hasAddFile())
                .setVoiceButtonEnable(hasShowVoiceButton())
                .setListener(this);

        mInputLayout = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // Visibility depends only on whether the flow arrived with the arguments. updateInputBox
        // later applies the write right.
        mInputLayout.setVisibility(mFlow != null ? View.VISIBLE : View.GONE);

        // Date pickers that already sit in the activity's fragment manager are found by tag and
        // given this fragment as their listener again. This lets their custom button still clear
        // the due date or reminder.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog datePickerDialog = (TodoDatePickerDialog) fm.findFragmentByTag(FLOW_DUE_DATE_DLG);
                if (datePickerDialog != null) {
                    datePickerDialog.setOnCustomButtonListener(this);
                }

                TodoDatePickerDialog reminderDatePickerDialog = (TodoDatePickerDialog) fm.findFragmentByTag("REMIND_DATE_PICKER");
                if (reminderDatePickerDialog != null) {
                    reminderDatePickerDialog.setOnCustomButtonListener(this);
                }
            }
        }

        mEditMsgLayout = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        mEditor = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        // While the editor has focus the window resizes to make room for the keyboard. When focus
        // leaves, the window goes back to panning.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the edit box holds at least one character. The save
                // handler itself also rejects text made only of whitespace.
                boolean havingText = !TextUtils.isEmpty(s);
                if (mSaveTv != null) {
                    mSaveTv.setEnabled(havingText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View cancelBtn = view.findViewById(R.id.tv_cancel);
        cancelBtn.setOnClickListener(this);
        mSaveTv = (TextView) view.findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);

        // Called only after every view and listener exists, so the presenter can call back into
        // the view straight away.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        // Any push or pop on the support back stack stops the input box helper. The listener is
        // removed again in onDestroyView.
        mBackStackListener = new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (mInputBoxHelper != null) {
                    mInputBoxHelper.stop();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    protected boolean isShowBaseObject() {
        // The argument is optional and defaults to true when it is absent.
        if (getArguments().containsKey("arg_flow_show_base_info")) {
            return getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return true;
    }

    protected boolean isShowBinderName() {
        // The argument is optional and defaults to false. onViewCreated passes the result to the
        // header holder.
        if (getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            return getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter, share helper and voice helper release their resources here. The edit
        // state is dropped so no stale comment survives.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        mEditComment = null;
        mEditFeed = null;
    }

    @Override
    public void onDestroyView() {
        // The presenter detaches from the view before super tears the views down. The back-stack
        // listener is also removed so it stops reaching this fragment.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        if (mBackStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        super.onDestroyView();
    }

    protected abstract T getPresenter();

    protected abstract V createHeaderViewHolder();

    @Override
    public void setListData(List<BinderFeed> datas) {
        if (datas == null) return;
        final List<DecoratedFeed> dst = new ArrayList<>();
        BinderFeed prevFeed = null;
        if (!datas.isEmpty()) {
            prevFeed = datas.get(0);
        }
        for (BinderFeed f : datas) {
            if (!BinderFeedUtil.isSupportedFlowActivity(f)) {
                Log.w(TAG, "setListData: not supported feed type: {}", f.getType());
                continue;
            }
            if (BinderFeedUtil.isCreatedSignatureActivity(prevFeed, f)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
            } else {
                dst.add(DecoratedFeed.wrap(f));
            }
        }
        mAdapter.setData(dst);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voiceFeedHelper != null) {
            tryToStopMediaPlayer();
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        if (mInputBoxHelper != null) {
            mInputBoxHelper.stop();
        }
    }

    @Override
    public void onSendText(String text) {
        // Only spaces and newlines are stripped before the empty check. For example, " \n "
        // becomes "" and nothing is sent, while "hi " is sent as typed.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }
        mIsSendByMyself = true;
        if (mPresenter != null) {
            // Mention ids are resolved against the adapter's full list, not the filtered one.
            List<String> mentionedUser = MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
            mPresenter.sendTextMessage(text, mentionedUser);
        }
    }

    public void updateFlowComment(String text) {
        // Uses the comment stored in mEditComment as the target and clears it afterwards. It must
        // therefore run before clearEditor, which also clears it.
        if (mPresenter != null) {
            List<String> mentionedUser = MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
            mPresenter.updateTextMessage(mEditComment, text, mentionedUser);
        }
        mEditComment = null;
    }

    public List<String> getMentionedUserIds(String text) {
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    @Override
    public void onSendVoice(String path, long duration) {
        mIsSendByMyself = true;
        if (mPresenter != null) {
            // The localized "Audio" string goes to the presenter together with the recording path
            // and its duration.
            mPresenter.sendVoiceMessage(path, duration, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void onStartRecording() {
        // Starting a recording stops any voice playback, so the two do not play over each other.
        mIsRecording = true;
        tryToStopMediaPlayer();
    }

    @Override
    public void onStopRecording() {
        mIsRecording = false;
    }

    @Override
    public void onAddButtonClicked(View view) {
        // The presenter may handle the click itself. Otherwise the ChatController registered under
        // the binder id can require 2FA first. The file selector opens only after a verified TRUE
        // result, or at once when no 2FA listener exists. mBinderObject must already be set by
        // onFlowDataReady.
        if (mPresenter.handleAddButtonClick() == false) {
            final ChatControllerImpl controllerImpl = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
            if (controllerImpl != null && controllerImpl.get2FAActionListener() != null) {
                controllerImpl.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean verified) {
                        if (!Boolean.TRUE.equals(verified)) {
                            return;
                        }
                        Log.i(TAG, "AbsFlowDetailsFragment check2FA: Verify successfully!");
                        if (mShareHelper != null) {
                            mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            } else {
                Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                if (mShareHelper != null) {
                    mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
                }
            }
        }
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        // When the helper returns true, permission is requested with code 104 and false is
        // returned, so recording does not start yet.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            return false;
        }
        return true;
    }

    @Override
    public void onCreateAudioFeed(String path) {
        Log.i(TAG, "onCreateAudioFeed: path={}", path);
        if (mPresenter != null) {
            mPresenter.createAudioFeed(path);
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.w(TAG, "The operation not supported!");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mShareHelper != null) {
            mShareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Object vo = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (vo instanceof BinderMemberVO) {
                        BinderMember assignedMember = ((BinderMemberVO) vo).toBinderMember();
                        if (mPresenter != null) {
                            mPresenter.assignTo(assignedMember);
                        }
                    } else if (vo instanceof TeamMemberVO) {
                        TeamMember teamMember = ((TeamMemberVO) vo).toTeamMember();
                        if (mPresenter != null) {
                            mPresenter.assignTo(teamMember);
                        }
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.assignTo(null);
                    }
                }

            }
        } else if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.iv_flow_book_mark == viewId) {
            Log.d(TAG, "onBookmarkClicked");
            // The bookmark icon flips at once, and the presenter then receives the icon's new
            // activated state.
            checkBookmarkButton(!mBookmarkIv.isActivated());
            if (mPresenter != null) {
                mPresenter.setBookmark(mBookmarkIv.isActivated());
            }
        } else if (R.id.btn_more == viewId) {
            onMoreBtnClicked(v);
        } else if (v.getId() == R.id.tv_cancel) {
            clearEditor();
        } else if (v.getId() == R.id.tv_save) {
            // Text made only of whitespace is ignored. Unchanged text just closes the box. Changed
            // text is sent before clearEditor runs, because sending still needs mEditComment,
            // which clearEditor clears.
            String editText = mEditor.getText().toString();
            if (TextUtils.isEmpty(editText) || TextUtils.isEmpty(editText.replaceAll(" ", "").replaceAll("\n", ""))) {
                return;
            }
            String originText = BinderCommentUtil.getComment(mEditComment);
            // nothing to send when the text is unchanged
            if (mEditor != null && (StringUtils.equals(editText, originText))) {
                clearEditor();
            } else {
                sendEditText();
                clearEditor();
            }
        }
    }

    /**
     * Empties and hides the edit box and drops the target comment. mEditFeed and mType keep their
     * values.
     */
    private void clearEditor() {
        if (mEditor != null) {
            mEditor.setText("");
        }
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.GONE);
        }
        mEditComment = null;
    }

    protected void startEditMessage() {
        // Does nothing without a target comment. The caret goes to the end of the text, and focus
        // plus keyboard follow 200 ms later once the box is visible.
        if (mEditComment == null) {
            return;
        }
        String comment = BinderCommentUtil.getComment(mEditComment);
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.VISIBLE);
        }
        if (mEditor != null) {
            mEditor.setText(comment);
            mEditor.setSelection(comment.length());
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEditor != null) {
                        mEditor.requestFocus();
                        UIDevice.showSoftKeyboard(mEditor.getContext(), mEditor);
                    }
                }
            }, 200);
        }
    }

    protected void sendEditText() {
        // Feeds of type 102 go to updateCommentOffline with mEditFeed. Other feeds go through
        // updateFlowComment, which uses mEditComment. With no mEditFeed nothing is sent, but the
        // keyboard is still hidden.
        if (mEditor == null) {
            return;
        }
        String text = mEditor.getText().toString();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }
        if (mEditFeed != null) {
            if (mEditFeed.getType() == 102) {
                if (mPresenter != null) {
                    mPresenter.updateCommentOffline(mEditFeed, text, getMentionedUserIds(text));
                }
            } else {
                updateFlowComment(text);
            }
        }
        UIDevice.hideSoftKeyboard(mEditor.getContext(), mEditor);
    }

    @Override
    public void onClose() {
        // Tells the presenter first and then tears down this adaptive UI. notifyBaseObjectDelete
        // and the binder-deleted alert close the screen this way too.
        mPresenter.sendCloseEvent();
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    protected void checkBookmarkButton(boolean on) {
        // Hides the icon when the bookmark flag is off or the view is half shown, but never makes
        // it visible again. The activated state is set in either case.
        if (mBookmarkIv != null) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_bookmark) || mIsHalfShow) {
                mBookmarkIv.setVisibility(View.GONE);
            }
            mBookmarkIv.setActivated(on);
        }
    }

    /**
     * Receives every group-18 menu item the switch in onContextItemSelected does not handle, with
     * mEditComment already cleared.
     */
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {

    }

    @Override
    public void onCustomButtonClick(String tag, View clickedView) {
        // The custom button clears the date. Passing 0 to the presenter removes the due date or
        // the reminder, depending on the dialog tag.
        if (FLOW_DUE_DATE_DLG.equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setDueDate(0);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setRemindMe(0);
            }
        }
    }

    // sub class override
    protected boolean canEdit() {
        return canWrite();
    }

    protected boolean hasShowVoiceButton() {
        return true;
    }

    // Sub class override
    protected boolean hasAddFile() {
        return false;
    }

    // Sub class override
    protected boolean hasActionsView() {
        return true;
    }

    // sub class override
    protected void updateTitle() {

    }

    // Sub class override
    protected void onMoreBtnClicked(View v) {

    }

    protected void checkTodoSwitch() {
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    protected void checkMoreButton() {
        if (mMoreBtn != null) {
            mMoreBtn.setVisibility(View.GONE);
        }
    }

    protected void showSoftKeyBoard(boolean show) {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.showSoftKeyboard(show);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean tintSystemBar) {

        // If the measured input method height exceeds the softkeyboard_height dimension, the
        // status bar takes the input background color; otherwise it takes the dark primary color.
        // For example, 800 px against a 300 px threshold counts as the keyboard being shown.
        SimpleBarConfiguration barConfig = new SimpleBarConfiguration(getActivity());
        // enable status bar tint
        barConfig.setTintAllType(tintSystemBar);
        barConfig.setDarkMode(false);
        // match the status bar to the input background while the soft keyboard is shown
        int imeHeight = AndroidUtils.getInputMethodHeight(getActivity());
        boolean showIME = (imeHeight > getActivity().getResources().getDimensionPixelSize(R.dimen.softkeyboard_height)) ? true : false;
        barConfig.setTintStatusBarColor(showIME ? ApplicationDelegate.getColor(R.color.fragment_input_background) : ApplicationDelegate.getColor(R.color.primary_color_dark));

        // set statusbar alpha
        barConfig.setCompensateForStatusBar(true);
        barConfig.setStatusBarDrawableAlpha(0);
        barConfig.setFitSystemWindowsForWebItem(true);
        return barConfig;
    }

    protected void setActionBarLeftButton() {
        // setup default back left button
        if (getArguments() != null && !getArguments().getBoolean("key_show_back", true)) {
            mActionBarView.hideLeftButton();
        } else {
            mActionBarView.showDefaultBackButton(0);
        }
    }

    protected void initActionViews(View rootView) {

        mBookmarkIv = (BrandingStateImageView) rootView.findViewById(R.id.iv_flow_book_mark);
        mBookmarkIv.setOnClickListener(this);

        mMoreBtn = (ImageView) rootView.findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);

        mTodoTv = (TextView) rootView.findViewById(R.id.tv_todo);
        mTodoSwitch = (BrandingSwitch) rootView.findViewById(R.id.btn_switch);
        if (mTodoSwitch != null && mTodoTv != null) {
            mTodoTv.setTextColor(ApplicationDelegate.getColor(mTodoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
        }

        if (mTodoSwitch != null) {
            mTodoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    makeTodo(isChecked);
                    if (mTodoTv != null) {
                        mTodoTv.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });

            // A touch clears the header's mNeedAlert before the checked change it causes is
            // handled. Returning false lets the switch still process the touch.
            mTodoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mViewHolder.mNeedAlert = false;
                    return false;
                }
            });

        }

        updateHeaderView();
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> infos) {
        Log.i(TAG, "createImageFiles");
        if (mPresenter != null) {
            mPresenter.createImageFiles(infos);
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (mPresenter != null) {
            // The name is the localized "Whiteboard" plus "_" and the local date-time string. The
            // size is taken from the width and height of the application's display.
            String name = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] wh = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            mPresenter.createWhiteboardFile(wh[0], wh[1], name);
        }
    }

    @Override
    public void uploadFile(BinderFolder binderFolder, List<String> newImportedFileFilePaths) {
        Log.i(TAG, "uploadFile");
        if (mPresenter != null) {
            mPresenter.uploadFiles(binderFolder, newImportedFileFilePaths);
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        Log.i(TAG, "createVideoFile");
        if (mPresenter != null) {
            mPresenter.createVideoFile(videoInfo);
        }
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo info, String url) {
        Log.i(TAG, "createGeoLocation");
        if (mPresenter != null) {
            mPresenter.createLocationFile(info, url);
        }
    }

    @Override
    public void createUrlFile(String url, String title) {
        Log.i(TAG, "createUrlFile");
        if (mPresenter != null) {
            mPresenter.createUrlFile(url, title);
        }
    }

    @Override
    public void createWebNote(String title, String url) {
        Log.i(TAG, "createWebNote");
        if (mPresenter != null) {
            // A web note passes the fixed extra values 0, 0 and null to createWebFile.
            mPresenter.createWebFile(title, url, 0, 0, null);
        }
    }

    @Override
    public void onCopyBinderFiles(String destinationBinderId, List<BinderFile> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (mPresenter != null) {
            mPresenter.copyBinderFiles(destinationBinderId, files);
        }
    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry entry) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (mPresenter != null) {
            mPresenter.importAgentFiles(agent, entry);
        }
    }

    @Override
    public boolean onBack() {
        if (mShareHelper != null && mShareHelper.isFileSelectorShown()) {
            mShareHelper.hideFileSelector();
            return true;
        }
        onClose();
        return true;
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> memberList) {
        // New members are merged into the mention adapter and then handed to the input widgets.
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, memberList);
        updateMentionedPeopleAdapter();
    }

    @Override
    public void reloadBots(List<Bot> botList) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, botList);
        updateMentionedPeopleAdapter();
    }

    public MentionedPeopleAdapter getMentionedPeopleAdapter() {
        return mentionedPeopleAdapter;
    }

    private void updateMentionedPeopleAdapter() {
        // In a public conversation the mention adapter is not attached to any input, so no mention
        // suggestions appear. Each reload attaches it again, along with a fresh clear listener on
        // the edit box.
        boolean isPublicConversation = mPresenter != null && mPresenter.isPublicConversation();
        if (!isPublicConversation) {
            if (mInputBoxHelper != null) {
                mInputBoxHelper.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }

            if (mViewHolder != null) {
                mViewHolder.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }

            if (mEditor != null) {
                mEditor.setAdapter(mentionedPeopleAdapter);
                mEditor.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onClearMentionedIds() {
                        // When the editor reports its mentions cleared, the adapter's selected
                        // users are emptied too, so later sends carry no stale ids.
                        mentionedPeopleAdapter.getSelectedUsers().clear();
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(FlowDetailsAdapter.FlowDetailsAdapterNotificationType type, DecoratedFeed decoratedFeed, View view, Object data) {

        switch (type) {
            case AUDIO: {
                onAudioButtonClick(decoratedFeed);
                break;
            }
            case ATTACHMENT: {
                Log.i(TAG, "onAttachmentClick: feed={}", decoratedFeed);
                if (decoratedFeed == null) return;
                BinderFeed feed = decoratedFeed.getOriginalFeed();
                Log.i(TAG, "onAttachmentClick: feed={}", feed);
                if (feed == null) return;
                if (feed.getType() == 606) {
                    if (!feed.getTodoReference().isDeleted()) {
                        List<EntityBase> entityBases = feed.getAttachedFiles();
                        if (entityBases != null && !entityBases.isEmpty()) {
                            EntityBase entityBase = entityBases.get(0);
                            if (entityBase != null) {
                                Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, (BinderTodo) mBaseObject, entityBase);
                            }
                        }
                    }
                } else {
                    if (!feed.getFlowReference().isDeleted()) {
                        List<EntityBase> entityBases = feed.getAttachedFiles();
                        if (entityBases != null && !entityBases.isEmpty()) {
                            EntityBase entityBase = entityBases.get(0);
                            if (mBinderObject == null || entityBase == null) return;
                            if (entityBase instanceof BinderPage || entityBase instanceof BinderFile) {
                                Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, mFlow, entityBase);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Created on the first play and set to null in onPause and onDestroy, so it is rebuilt lazily.
     */
    private VoiceFeedHelper voiceFeedHelper;

    protected void onAudioButtonClick(DecoratedFeed decoratedFeed) {
        if (voiceFeedHelper == null) {
            if (voiceFeedHelper == null) {
                voiceFeedHelper = new VoiceFeedHelper(this);
            }
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(decoratedFeed);
        }
    }

    /**
     * Stopping playback also unlocks screen rotation, even when nothing was playing.
     */
    public void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Position 0 is the header row, so the subclass builds that menu. Other rows get items
            // according to their feed type.
            if (menuInfo == null) {
                return;
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final int position = info.position;

            if (position == 0) {
                onCreateBaseObjectContextMenu(menu, v, menuInfo);
                return;
            }

            DecoratedFeed vo = null;
            if (mAdapter != null) {
                vo = mAdapter.getItem(position);
            }
            if (vo == null) return;
            BinderFeed feed = vo.getOriginalFeed();
            int type = feed.getType();
            switch (type) {
                case 630:
                case 632:
                case 635:
                case 636:
                case 637:
                case 102: {
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                        menu.add(18, MENU_ID_FLOW_COPY, 0, getString(R.string.Copy));
                    }
                    // own messages stay editable for half an hour
                    if (vo.isMyself() && canWrite() && (System.currentTimeMillis() - vo.getOriginalFeed().getCreatedTime()) <= 1800000L) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                            menu.add(18, MENU_ID_FLOW_EDIT, 0, getString(R.string.Edit));
                        }
                        menu.add(18, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));
                    }
                    break;
                }
                case 640:
                case 641:
                case 642:
                case 645:
                case 646:
                case 647:
                case 720:
                case 721:
                case 722:
                case 724:
                case 726: {
                    // Attachment rows offer Delete only with write access and while the flow
                    // reference still exists.
                    if (canWrite() && !feed.getFlowReference().isDeleted()) {
                        menu.add(18, MENU_ID_FLOW_ATTACHMENT_DELETE, 0, getString(R.string.Delete));
                    }
                    break;
                }
                case 260: {
                    //update/delete
                    if (!vo.isDeleted()) {
                        // can not copy audio comment
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                            menu.add(18, MENU_ID_PAGE_COMMENT_COPY, 0, getString(R.string.Copy));
                        }
                        // can not edit audio comment
                        if (vo.isMyself() && canWrite() && (System.currentTimeMillis() - vo.getOriginalFeed().getCreatedTime()) <= 1800000L) {
                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                                menu.add(18, MENU_ID_PAGE_COMMENT_EDIT, 0, getString(R.string.Edit));
                            }
                            menu.add(18, MENU_ID_PAGE_COMMENT_DELETE, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
                case 606: {
                    if (canWrite() && !feed.getTodoReference().isDeleted() && !feed.getTodo().isCompleted()) {
                        menu.add(18, MENU_ID_TODO_ATTACHMENT_DELETE, 0, getString(R.string.Delete));
                    }
                    break;
                }
                case 605: {
                    //update/delete
                    if (!vo.isDeleted()) {
                        // can not copy audio comment
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                            menu.add(18, MENU_ID_TODO_COMMENT_COPY, 0, getString(R.string.Copy));
                        }
                        // can not edit audio comment
                        if (vo.isMyself() && canWrite() && (System.currentTimeMillis() - vo.getOriginalFeed().getCreatedTime()) <= 1800000L) {
                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(vo.getOriginalFeed()))) {
                                menu.add(18, MENU_ID_TODO_COMMENT_EDIT, 0, getString(R.string.Edit));
                            }
                            menu.add(18, MENU_ID_TODO_COMMENT_DELETE, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 18 go straight to super. For group 18 items, the row's comment goes
        // into mEditComment before the switch. Edit keeps it for the edit box, while copy and
        // delete clear it after use. The method always returns super's result.
        if (item.getGroupId() != 18) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DecoratedFeed feed = null;
        if (mAdapter != null) {
            feed = mAdapter.getItem(info.position);
        }
        if (feed == null) return super.onContextItemSelected(item);
        mEditComment = BinderFeedUtil.getComment(feed.getOriginalFeed());
        int itemId = item.getItemId();
        switch (itemId) {
            case MENU_ID_FLOW_EDIT: {
                if (mEditComment != null) {
                    mEditFeed = feed.getOriginalFeed();
                    mType = TYPE_EDIT_FLOW_FEED;
                    startEditMessage();
                }
                break;
            }
            case MENU_ID_FLOW_DELETE: {
                if (mEditComment != null && mPresenter != null) {
                    mPresenter.deleteTextMessage(feed.getOriginalFeed());
                    mEditComment = null;
                }
                break;
            }
            case MENU_ID_FLOW_COPY: {
                if (mEditComment != null) {
                    String content = BinderCommentUtil.getNormalComment(mEditComment);
                    ClipboardUtil.copyToClipboard(getActivity(), content);
                    mEditComment = null;
                }
                break;
            }
            case MENU_ID_FLOW_ATTACHMENT_DELETE: {
                if (feed != null) {
                    // The feed is copied to a final local so the 2FA callback can reach it. The
                    // confirm dialog appears only after a TRUE verification, or at once when no
                    // 2FA listener exists.
                    final DecoratedFeed attachmentFeed = feed;
                    ChatControllerImpl controllerImpl = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");

                    if (controllerImpl != null && controllerImpl.get2FAActionListener() != null) {
                        controllerImpl.get2FAActionListener().onAction(mRecyclerView, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean verified) {
                                if (!Boolean.TRUE.equals(verified)) {
                                    return;
                                }
                                Log.i(TAG, "AbsFlowDetailsFragment check2FA: Verify successfully!");
                                showDeleteFlowAttachmentDialog(attachmentFeed.getOriginalFeed().getFlowReference());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                            }
                        });
                    } else {
                        Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                        showDeleteFlowAttachmentDialog(feed.getOriginalFeed().getFlowReference());
                    }
                }
                break;
            }
            default: {
                mEditComment = null;
                otherMenuHandler(item, feed);
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Subclasses can override this to delete the attachment another way. The default asks the
     * presenter.
     */
    protected void deleteFlowAttachment(FlowReference reference) {
        mPresenter.deleteFlowAttachment(reference);
    }

    protected abstract void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Rebuilds the reference from the objectId and itemId that showDeleteFlowAttachmentDialog
        // put into the dialog's arguments. The tag must match the one that method used.
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                final FlowReference reference = new FlowReference();
                reference.setObjectId(objectId);
                reference.setId(itemId);
                deleteFlowAttachment(reference);
            }
        }

    }

    @Override
    public void onDeleteAttachment(EntityBase binderFile) {

    }

    protected void showDeleteFlowAttachmentDialog(FlowReference reference) {
        // A null reference shows nothing. Both buttons report back to this fragment, and
        // onClickPositive reads the stored ids.
        if (reference != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle b = new Bundle();
            b.putString("objectId", reference.getObjectId());
            b.putString("itemId", reference.getId());
            builder.setExtras(b);
            super.showDialog(builder.create(), "delete_flow_attachment_dlg");
        }
    }

    @Override
    public void navigateToBotAutoLink(String url) {
        // An empty url opens nothing.
        if (!TextUtils.isEmpty(url)) {
            URL url_ = null;
            try {
                url_ = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), url_);
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        if (mAdapter == null) return;
        if (feeds != null && !feeds.isEmpty()) {
            mAdapter.addAll(feeds);
        }
        if (mIsSendByMyself) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                }
            }, 600);
            mIsSendByMyself = false;
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (mAdapter == null) return;
        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : feeds) {
                mAdapter.update(feed);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (mAdapter == null) return;
        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : feeds) {
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(feed)) {
                    tryToStopMediaPlayer();
                }
                mAdapter.remove(feed);
            }
        }
    }

    @Override
    public void notifyBaseObjectUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyBaseObjectDelete() {
        onClose();
    }

    @Override
    public void notifyChecklistUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false until a presenter exists. Input visibility, menu items and editing all depend
     * on this.
     */
    protected boolean canWrite() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }
        return false;
    }

    @Override
    public void showLargerFileUploadAlert() {
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), largerFileAlertListener);

    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(BinderFile binderFile) {

        if (mFlow != null && binderFile != null && binderFile.getFirstPage() != null) {
            if (binderFile.getFirstPage().getType() == 0) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(mFlow.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, binderFile);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        updateHeaderView();
        updateInputBox();
        if (mViewHolder != null) {
            mViewHolder.updateViewsAfterRoleChange(canWrite);
        }
        if (!canWrite) {
            clearEditor();
        }
    }

    @Override
    public void showBinderDeletedAlert() {
        if (getActivity() == null) return;
        MXAlertDialog.showAlert(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                onClose();

            }
        });
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        if (errorCode == 2050 /* Unsupported file type */) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040 /* Malware detected */) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBinderClick(View view) {
        final Intent intent = new Intent(SdkIntent.ACTION_OPEN_CHAT);
        final UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(mBinderObject.getUserBinder());
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));

        BinderFeedVO feedvo = new BinderFeedVO();
        feedvo.copyFrom(getOriginalFeed());
        intent.putExtra("BinderFeedVO", Parcels.wrap(feedvo));

        intent.putExtra("arg_open_todo_detail", false);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * The flow's marked flag counts as its priority. onSetPriority sends the opposite value.
     */
    protected boolean getPriority() {
        return mFlow.isMarked();
    }

    public void makeTodo(boolean checked) {
        if (checked == false) {
            onCloseTodo();
        } else {
            if (mFlow != null && !mFlow.hasTodoFlag()) {
                if (mFlow != null && !TextUtils.isEmpty(mFlow.getName())) {
                    onMakeTodo(mFlow.getName());
                }
                mViewHolder.mTaskNameEd.requestFocus();
                mViewHolder.mTaskNameEd.setSelection(mViewHolder.mTaskNameEd.getText().length());
                AndroidUtils.showSoftKeyboard(getActivity(), mViewHolder.mTaskNameEd);
            }
        }
        if (mViewHolder.mFlowTodoDetailLayout != null) {
            mViewHolder.mFlowTodoDetailLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCompleteTodo(boolean checked) {
        Log.i(TAG, "onCompleteTodo");
        if (mPresenter != null) {
            mPresenter.completeTodo(checked);
        }
    }

    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (mPresenter != null) {
            mPresenter.flagTodo(!getPriority());
        }
    }

    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (mPresenter != null) {
            mPresenter.updateTodoName(name, getMentionedUserIds(name));
        }
    }

    @Override
    public void onUpdateTodoDes(String des) {
        Log.i(TAG, "onUpdateTodoDes {}", des);
        if (mPresenter != null) {
            mPresenter.updateTodoDes(des);
        }
    }

    @Override
    public void onSetAssignee() {
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", getBinderId());
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), bundle);
    }

    @Override
    public void onSetReminderDate() {
        // An existing reminder preselects its date and enables the dialog's custom button, which
        // clears the reminder through onCustomButtonClick. Without a reminder the picker starts at
        // today.
        TodoDatePickerDialog remindataPickerDlg = new TodoDatePickerDialog();

        Calendar remindDate = Calendar.getInstance();
        long remindTime = getReminderTime();

        if (remindTime > 0) {
            remindDate.setTimeInMillis(remindTime);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            remindataPickerDlg.setArguments(bundle);
        }
        remindataPickerDlg.setOnCustomButtonListener(this);
        remindataPickerDlg.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // Calendar.set changes only the year, month and day, so the chosen date keeps the
                // current time of day.
                cal.set(year, monthOfYear, dayOfMonth);
                long time = cal.getTimeInMillis();
                if (time <= 0) {
                    return;
                }

                if (mPresenter != null) {
                    mPresenter.setRemindMe(time);
                }

            }
        }, remindDate.get(Calendar.YEAR), remindDate.get(Calendar.MONTH), remindDate.get(Calendar.DAY_OF_MONTH));
        // Dates before now cannot be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(new Date());
        remindataPickerDlg.setMinDate(minDate);
        remindataPickerDlg.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    protected long getReminderTime() {
        return mFlow.getReminderTime();
    }

    protected String getBinderId() {
        // The id comes from the binder object's user binder, and it is "" before onFlowDataReady.
        if (mBinderObject != null) {
            return mBinderObject.getUserBinder().getBinderId();
        } else {
            return "";
        }
    }

    @Override
    public void onChecklistClick() {
        // The checklist screen gets a copy of the flow plus the canEdit result. This fragment is
        // its target for results.
        if (mFlow != null) {
            final FlowChecklistFragment fragment = new FlowChecklistFragment();
            fragment.setTargetFragment(this, 0);
            final Bundle bundle = new Bundle();
            BinderFlowVO vo = new BinderFlowVO();
            vo.copyFrom(mFlow);
            bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
            bundle.putBoolean("editable", canEdit());
            UIDevice.pushFragment(getActivity(), fragment, bundle, true, FlowChecklistFragment.TAG);
        }
    }

    protected boolean isShowSoftKeyboard() {
        // The argument is optional and defaults to false.
        if (getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            return getArguments().getBoolean("arg_flow_detail_show_keyboard");
        } else {
            return false;
        }
    }

    @Override
    public void onMakeTodo(String todoName) {
        if (mPresenter != null) {
            mPresenter.makeTodo(todoName, getMentionedUserIds(todoName));
        }
    }

    @Override
    public void onCloseTodo() {
        if (mPresenter != null && mFlow.hasTodoFlag())
            mPresenter.closeTodo();
    }

    @Override
    public void onAttachmentItemClick() {
        // This fragment is set as the target with request code 256, and the attachments screen
        // receives a copy of the flow.
        TodoAttachmentsFragment fragment = new TodoAttachmentsFragment();
        fragment.setTargetFragment(this, 256);

        Bundle args = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(mFlow);
        args.putParcelable("arg_base_object", Parcels.wrap(vo));

        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    @Override
    public void updateOwnerCapTags() {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonEnable(hasAddFile());
        }
        checkTodoSwitch();
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        // If the next feed has the same actor, it plays at once, so a run of voice messages from
        // one person plays through. For example, three clips from one user play in a row and stop
        // at a clip from someone else. Rotation is then unlocked unless recording is under way.
        DecoratedFeed next = mAdapter.getNextFeed(feed);
        boolean fromSamePerson = false;
        if (next != null && feed != null) {
            BinderFeed nextFeed = next.getOriginalFeed();
            BinderFeed curFeed = feed.getOriginalFeed();
            fromSamePerson = TextUtils.equals(nextFeed.getActorId(), curFeed.getActorId());
        }

        if (fromSamePerson) {
            onAudioButtonClick(next);
        } else if (!mIsRecording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    @Override
    public void onSetDueDate() {

        Log.d(TAG, "onDueDateClicked");

        TodoDatePickerDialog dueDatePickerDlg = new TodoDatePickerDialog();

        Calendar cdue = Calendar.getInstance();
        long due = getDueDate();

        if (due > 0) {
            cdue.setTimeInMillis(due);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dueDatePickerDlg.setArguments(bundle);
        }
        dueDatePickerDlg.setOnCustomButtonListener(this);
        dueDatePickerDlg.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth);
                long time = cal.getTimeInMillis();
                if (time <= 0) {
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.setDueDate(time);
                }

            }
        }, cdue.get(Calendar.YEAR), cdue.get(Calendar.MONTH), cdue.get(Calendar.DAY_OF_MONTH));

        Calendar minDate = Calendar.getInstance();
        minDate.setTime(new Date());
        dueDatePickerDlg.setMinDate(minDate);
        dueDatePickerDlg.show(getActivity().getFragmentManager(), FLOW_DUE_DATE_DLG);
    }

    protected BinderFeed getOriginalFeed() {
        // Returns null when no flow is loaded.
        if (mFlow != null) {
            return mFlow.getOriginalFeed();
        }
        return null;
    }
}
