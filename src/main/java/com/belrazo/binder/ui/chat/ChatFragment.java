package com.belrazo.binder.ui.chat;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import java.util.HashMap;
import java.util.Map;

/**
 * This one instance is its own click, focus and touch listener, the adapter's notification target,
 * and the emoji and voice-comment callback, so all of those events arrive here.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    /**
     * Format pattern with a single %s placeholder; formatting it with "42" yields "C_42", so each
     * argument gets its own "C_"-prefixed string.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * The record states are consecutive and distinct, 0x65 through 0x68 (101 to 104 in decimal),
     * so any new state needs a value outside that range.
     */
    public static final int RECORD_STATE_NORMAL = 0x65;
    public static final int RECORD_STATE_PRE_RECORD = 0x66;
    public static final int RECORD_STATE_HOLD = 0x67;
    public static final int RECORD_STATE_RECORDING = 0x68;
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";
    public static final String TAG = "chat_fragment";
    private TextView nameText;
    private TextView subtitleText;
    private ImageView avatarView;
    BrandingImageButton actionButton;
    BrandingImageButton addButton;
    ImageButton actionButton2;
    private TextView headerTextView;
    EmojiconAutoMentionedTextView inputEditText;
    private View inputTextContainer;
    private ImageView micImage;
    ListView chatListView;
    ConversationModelDelegate modelDelegate;
    /**
     * Lookups rely on BinderMember's equals and hashCode; HashMap is not synchronized, so all
     * access must stay on one thread.
     */
    private Map<BinderMember, Long> memberLastSeen = new HashMap<BinderMember, Long>();
    long lastFeedTime = 0;

    private View headerView2;
    private View headerView;

    private View footerView;
    private View footerView2;

    private boolean isPaused;

    private View chatControlLayout;

    MentionedPeopleAdapter mentionedPeopleAdapter;

    private LinearLayout checkLayout;
    private CheckableImageButton checkButton;

    private LinearLayout editTextLayout;
    private LinearLayout replyLayout;
    TextView saveText;
    private LinearLayout attachPanel;
    LinearLayout attachLayout;
    RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;

    private FileImportFragment fileImportFragment;

    LinearLayout inputContainer;

    private LinearLayout chatFragmentLayout;
    private EmojiconsFragment emojiconsFragment;

    /**
     * These stay null until a feed, file, page or edit is selected.
     */
    private DecoratedFeed decoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    BinderFeed editingFeed = null;
    private String editingText = null;

    // Voice comment
    VoiceFeedHelper voiceHelper;
    DecoratedFeed recordingFeed;

    ChatAdapter chatAdapter;

    private View.OnCreateContextMenuListener contextMenuListener;

    private LinearLayout recordLayout;
    boolean isRecording;
    boolean holdRecording;
    private View docNotificationView;
    private TextView countText;

    /**
     * Static and non-final, so every ChatFragment instance shares this one value and a change made
     * through any instance affects all of them.
     */
    private static int pageSize = 20;

    ImageView floatingImageView;

    private TextView typingIndicatorText;

    private AlertDialogFragment alertDialog;

    // screen location buffer
    private int[] location = new int[2];
    float moveX = 0.0F;
    float moveY = 0.0F;
    int inputMode = 2;
    int scrollIndex = 0;
    int scrollOffset = 0;

    private int newMessageCount;
    private boolean cancelled;
    AlphaAnimation fadeAnimation;
    boolean cancelPending = false;
    boolean isScrollPending;
    boolean isLoadingMore;
    boolean isEditing;
    private BinderFeed pendingScrollFeed;
    private Button holdTalkButton;
    private AudioRecordProgressDialog recordProgressDialog;
    private long recordStartTime;
    boolean initialLoadDone;
    private SwipeRefreshLayout swipeRefreshLayout;
    ChatControllerImpl chatController;
    Handler delayHandler;
    private float downX;
    private float downY;
    private View deleteLayout;
    private TextView deleteSwipeText;
    private TextView deleteHoldText;
    private TextView recordTipsText;
    private TextView recordTimerText;
    private Handler uiHandler;

    // configuration object
    private ChatConfig chatConfig;
}
