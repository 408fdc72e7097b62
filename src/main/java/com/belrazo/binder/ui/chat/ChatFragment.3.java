package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter>
                implements
                    View.OnClickListener,
                    View.OnFocusChangeListener,
                    View.OnTouchListener,
                    ChatListViewAdapter.ChatListViewAdapterNotification,
                    ChatView,
                    EmojiconGridFragment.OnEmojiconClickedListener,
                    EmojiconsFragment.OnEmojiconBackspaceClickedListener,
                    VoiceFeedHelper.OnVoiceCommentListener {

    BinderFeed editingFeed = null;
    int chatOption = 2;

    private Map<BinderMember, Long> memberLastSeen = new HashMap<>();

    private float downX;
    private float downY;
    private boolean isPaused;
    // Touch movement threshold in pixels.
    private static int pageSize = 20;

    // *****************************************************************************
    // View related variables.
    private View headerView;
    private TextView headerTextView;
    private View footerView2;

    // Controller
    ChatControllerImpl chatController;

    // *****************************************************************************

    // Data Model
    ConversationModelDelegate modelDelegate;

    private TextView subtitleText;
    private ImageView avatarView;

    private Handler uiHandler;
    private ChatConfig chatConfig = null;
    private DecoratedFeed decoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;

    // *******************************************************************************
    // For emoji input
    EmojiconAutoMentionedTextView inputEditText;

    // Chat list view.
    ListView chatListView;

    BrandingImageButton addButton;

    // The chat adapter.
    ChatAdapter chatAdapter;

    MentionedPeopleAdapter mentionedPeopleAdapter;

    BrandingImageButton actionButton;

    VoiceFeedHelper voiceHelper;

    int pendingCount = 0;
    private BinderFeed pendingScrollFeed;

    boolean initialLoadDone;

    private boolean cancelled;
    private AlertDialogFragment alertDialog;
    Handler delayHandler;

    boolean isRecording;


    /**
     * Tracks whether the current gesture has moved more than pageSize (20) pixels from the
     * touch-down point on either axis, and sets isPaused once it has. The event always goes on to
     * the view's own onTouchEvent, so this listener never consumes touches itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flag = false;
            isPaused = flag;
            downX = event.getX();
            downY = event.getY();
        }
        // Once isPaused is set, later moves in the same gesture are not measured again. A move of
        // 15px in x and 25px in y pauses, because each axis is checked on its own.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !isPaused) {
            float moveX = event.getX();
            float moveY = event.getY();
            float disX = Math.abs(moveX - downX);
            float disY = Math.abs(moveY - downY);
            if (disX > pageSize || disY > pageSize) {
                isPaused = true;
            }
        }
        // Clears the flag at the end of the gesture, as ACTION_DOWN also does, so it only lasts
        // for one gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isPaused = false;
        }
        return v.onTouchEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEditText != null)
            EmojiconsFragment.input(inputEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        if (inputEditText != null)
            EmojiconsFragment.backspace(inputEditText);
    }

    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i("chat_fragment", "setDelegate delegate={}", delegate);
        modelDelegate = delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addButton != null) {
            outState.putBoolean("ToolbarState", addButton.isSelected());
        }

        // The fallback of 2 must stay the same as the field default and the default used when
        // restoring in onCreate.
        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // The "UserBinderVO" argument is required. The presenter is built from it before anything
        // else reads the binder.
        UserBinderVO binderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(binderVo.toUserBinder());
        BusProvider.getInstance().register(this);

        // A restored state keeps the chat option chosen earlier. A fresh start always resets it to
        // 2.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }

        mentionedPeopleAdapter = new MentionedPeopleAdapter(super.getActivity(), new ArrayList());
        // The controller is looked up by binder id and may not exist. In that case chatConfig
        // stays null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getUserBinderId(), "ChatController");
        if (chatController != null)
            chatConfig = chatController.getChatConfig();

        // The start position comes from only one of these branches. A passed feed wins over a
        // sequence pair, and the pair is used only when both keys are present.
        if (super.getArguments().containsKey("BinderFeedVO")) {
            BinderFeedVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFeedVO"));
            pendingScrollFeed = vo.toBinderFeed();
            mPresenter.setEntityBase(null, pendingScrollFeed.getSequence());
        } else if (super.getArguments().containsKey("sequence_type") &&
                        super.getArguments().containsKey("entity_sequence")) {
            String sequenceType = super.getArguments().getString("sequence_type");
            long sequenceId = super.getArguments().getLong("entity_sequence");
            mPresenter.setEntityBase(sequenceType, sequenceId);
        } else {
            // Without an explicit anchor, the unread count is recorded instead.
            pendingCount = getUserBinder().getUnreadFeedCount();
        }

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed decoratedFeed) {
        VoiceFeedHolder videNoteHolder = null;
        if (chatListView != null && chatAdapter != null) {
            int displayPos = chatAdapter.getDisplayPosition(decoratedFeed.getOriginalFeed().getId());
            // Only rows that are on screen have a child view to update. Off-screen feeds are
            // skipped.
            if (displayPos >= chatListView.getFirstVisiblePosition() && displayPos <= chatListView.getLastVisiblePosition()) {
                // Child views are indexed from the first visible row. For example, display
                // position 12 with first visible 10 is child 2.
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) chatListView.getChildAt(displayPos - chatListView.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (holder != null) {
                    videNoteHolder = holder.voiceCommentHolder;
                }
            }
        }

        // The play button's tag must be this exact feed object. This guards against a row that was
        // recycled for a different feed.
        if (videNoteHolder != null && videNoteHolder.ivPlay.getTag() == decoratedFeed) {
            videNoteHolder.updateAudioState(decoratedFeed);
        }
    }

    @Override
    public void onPlayCompleted(final DecoratedFeed decoratedFeed) {
        Log.i("chat_fragment", "onPlayCompleted: feed={}");
        DecoratedFeed next = chatAdapter.getNextFeed(decoratedFeed);
        if (next != null && decoratedFeed != null) {
            BinderFeed nextFeed = next.getOriginalFeed();
            BinderFeed curFeed = decoratedFeed.getOriginalFeed();
            // Playback continues into the next feed only when it has the same actor. In that case
            // rotation stays locked.
            if (TextUtils.equals(nextFeed.getActorId(), curFeed.getActorId())) {
                openFeed(next);
                return;
            }
        }

        // Rotation is unlocked only when no recording is in progress, since recording still needs
        // it locked.
        if (!isRecording) {
            AndroidUtils.lockScreenRotation(false, this.getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (fragment instanceof BinderDescriptionEditorFragment) {
            ((BinderDescriptionEditorFragment) fragment).setChatPresenter(mPresenter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops on pause only while the helper reports the screen is on.
        if (voiceHelper != null && voiceHelper.isScreenOn()) {
            stopVoicePlayback();
        }

        // An unfinished recording is discarded rather than kept across a pause, and its pending
        // message (what 0) is dropped.
        if (isRecording) {
            discardRecording();
            if (delayHandler != null)
                delayHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAddPanel();
        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first so no bus events reach the fragment while it is being torn
        // down.
        BusProvider.getInstance().unregister(this);
        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter.cleanup();
            chatAdapter = null;
        }

        pendingScrollFeed = null;
        PageFeedShareHelper.getInstance().cleanup();

        if (voiceHelper != null) {
            voiceHelper.cleanup();
            voiceHelper = null;
        }

        // Removing every callback keeps queued UI work from running after destroy.
        synchronized (this) {
            if (uiHandler != null)
                uiHandler.removeCallbacksAndMessages(null);
            if (memberLastSeen != null)
                memberLastSeen.clear();
        }

        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unread messages are cleared each time the view goes away, not only on destroy.
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }

        super.onDestroyView();
        if (delayHandler != null)
            delayHandler.removeMessages(2);
        String id = getUserBinderId();
        if (!TextUtils.isEmpty(id)) {
            // A draft is written only when there is input text and no existing feed is being
            // edited. Empty input writes nothing.
            if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText()) && editingFeed == null) {
                // The draft key is per binder, for example "C_" followed by the binder id.
                String key = String.format("C_%s", id);
                //Save draft content.
                GlobalSettings.write(key, inputEditText.getText().toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        footerView2 = inflater.inflate(R.layout.mx_chat_load_more, null);
        headerView = footerView2.findViewById(R.id.progress_load_more);
        return mRootView;
    }
}
