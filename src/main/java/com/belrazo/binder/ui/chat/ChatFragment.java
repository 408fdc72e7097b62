/*
 * Runs the chat screen of one binder: it shows the feed list through ChatAdapter, takes text,
 * to-do, edit and voice input, and turns list clicks and context-menu choices into calls on
 * ChatPresenter. The presenter is created in onCreate and answers through the ChatView methods
 * (setListItems, notifyItemsAdded, notifyItemsUpdated, notifyItemsDeleted, startRecording, the
 * share and download callbacks), which update the adapter and the views. Two Handlers carry timed
 * work: delayHandler runs the recording timer, pending cancels and pull-to-refresh loads, and
 * uiHandler runs the typing indicator. onViewCreated binds every view before it calls
 * mPresenter.onViewCreate, so presenter callbacks find the views in place. Confirmation dialogs
 * carry the target's ids in their extras and come back by tag through onClickPositive.
 */
package com.belrazo.binder.ui.chat;
import com.belrazo.sdk.common.ApiCallback;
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
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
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
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.widget.AdapterView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import java.util.ArrayList;
import org.parceler.Parcels;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import java.util.List;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.StringUtils;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.sdk.meet.impl.MeetImpl;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.sdk.common.impl.UserImpl;
import ezvcard.VCard;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewTreeObserver;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.sdk.chat.impl.ChatImpl;
import android.media.MediaMetadataRetriever;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.widget.FteBubble;
import java.io.FileInputStream;
import java.io.IOException;
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    /**
     * Key pattern for the saved draft of a binder's input box; for binder id "b7" it gives "C_b7".
     * onDestroyView and onViewCreated format the same "C_%s" literal themselves, so changing this
     * constant alone does not move where drafts are stored.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * The four record states are the values 101 to 104. updateRecordButton draws NORMAL and
     * PRE_RECORD with the same plain branded icon, HOLD with a branded circle behind the icon, and
     * RECORDING with the stop icon and no tint.
     */
    public static final int RECORD_STATE_NORMAL = 0x65;
    public static final int RECORD_STATE_PRE_RECORD = 0x66;
    public static final int RECORD_STATE_HOLD = 0x67;
    public static final int RECORD_STATE_RECORDING = 0x68;
    /**
     * Fragment tag of the description editor; editDescription shows the editor under it and
     * onActivityCreated finds it again by it after the activity is recreated.
     */
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";
    /**
     * Used as the log tag by onTextOrVoiceClicked; the other log calls in this class pass the same
     * text as a literal.
     */
    public static final String TAG = "chat_fragment";
    private TextView nameText;
    private TextView subtitleText;
    private ImageView avatarView;
    BrandingImageButton actionButton;
    BrandingImageButton addButton;
    ImageButton voiceButton;
    private TextView headerTextView;
    EmojiconAutoMentionedTextView inputEditText;
    private View inputTextContainer;
    private ImageView micImage;
    ListView chatListView;
    /**
     * Set through setDelegate; used for permission requests, to-do screens, adding members and
     * opening a binder after a copy. Each use in this class checks it for null first.
     */
    ConversationModelDelegate modelDelegate;
    /**
     * Maps each member shown as typing to the time of their last typing signal. Both uiHandler and
     * onDestroy touch it inside synchronized blocks on this fragment.
     */
    private Map<BinderMember, Long> memberLastSeen = new HashMap<BinderMember, Long>();
    /**
     * Set back to 0 by sendMessage after every send.
     */
    long lastTypingIndicationTime = 0;

    private View pendingInvitesView;
    private View loadMoreProgress;

    private View transactionsView;
    private View loadMoreFooter;

    /**
     * True while a finger drag over the list has moved past the threshold in onTouch; the
     * context-menu listener returns at once while it is set, so a drag that lasts long enough to
     * count as a long press opens no menu.
     */
    private boolean isPaused;

    private View chatControlLayout;

    MentionedPeopleAdapter mentionedPeopleAdapter;

    private LinearLayout checkLayout;
    private CheckableImageButton checkButton;

    private LinearLayout editTextLayout;
    LinearLayout replyLayout;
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
     * Source for the next download: onDownloadRes uses the first of decoratedFeed, selectedFile
     * and selectedPage that is non-null, and the download callback clears the field it used.
     */
    private DecoratedFeed decoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    /**
     * The feed whose comment is being edited in the input box. While it is non-null, the tv_save
     * button updates this feed instead of sending a new message, and onDestroyView does not save
     * the box as a draft.
     */
    BinderFeed editingFeed = null;
    /**
     * The comment text at the start of the edit; saving text equal to it only leaves edit mode.
     */
    private String editingText = null;

    // Voice comment
    VoiceFeedHelper voiceHelper;
    /**
     * Wrapper of the feed created for the voice message being recorded. notifyItemsAdded clears it
     * when that same feed object reaches the list, and stopRecording sends the file against its
     * original feed.
     */
    DecoratedFeed recordingFeed;

    ChatAdapter chatAdapter;

    private View.OnCreateContextMenuListener contextMenuListener;

    private RelativeLayout recordLayout;
    /**
     * True from startRecording until stopRecording or discardRecording; most touch handlers for
     * the voice button act only while it is set.
     */
    boolean isRecording;
    /**
     * True while the hold-to-talk button of the classic layout is pressed.
     */
    boolean holdRecording;
    private View docNotificationView;
    private TextView countText;

    /**
     * Besides any paging use, onTouch uses this value (20) as the pixel distance a finger must
     * move before a list drag blocks the context menu.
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

    /**
     * Running total shown on the new-messages badge; showNewMessageBadge adds to it while showing
     * and sets it to 0 when hiding.
     */
    private int newMessageCount;
    /**
     * When true, setListItems scrolls to the bottom and clears it, and callScrollWithDelay skips
     * its own bottom scroll.
     */
    private boolean cancelled;
    AlphaAnimation fadeAnimation;
    /**
     * When voice mode opens with this set, onTextOrVoiceClicked schedules delayHandler message 3
     * after DELAY_CANCEL, which leaves the pre-record state again.
     */
    boolean cancelPending = false;
    /**
     * Set when voice mode opens and cleared when text mode returns.
     */
    boolean isScrollPending;
    boolean isLoadingMore;
    boolean isEditing;
    private BinderFeed pendingScrollFeed;
    private Button holdTalkButton;
    private AudioRecordProgressDialog recordProgressDialog;
    private long recordStartTime;
    /**
     * Starts false; when it is true, onLoadMoreData clears it and moves the list to the
     * new-messages line instead of keeping the reader's place.
     */
    boolean initialLoadDone;
    private SwipeRefreshLayout swipeRefreshLayout;
    ChatControllerImpl chatController;
    /**
     * Handles the recording timer (what 0), pull-to-refresh loads (2), the delayed pre-record
     * cancel (3) and a hold-recording end (4); its handler is built in the constructor.
     */
    Handler delayHandler;
    private float downX;
    private float downY;
    private View deleteLayout;
    private TextView deleteSwipeText;
    private TextView deleteHoldText;
    private TextView recordTipsText;
    private TextView recordTimerText;
    /**
     * Handles the typing indicator: what 1 updates it from a list of members, what 2
     * (REQUEST_MENTIONED_OVERTIME) hides it and forgets every member.
     */
    private Handler uiHandler;

    // configuration object
    private ChatConfig chatConfig;

    private TextView typingUsersText;

    /**
     * True for a recording started by tapping rather than holding; delayHandler message 4 leaves
     * such a recording running.
     */
    boolean tapRecording;

    /**
     * The five ways openFeedTarget can open a page or file: STATE_1 page view, STATE_2 comments,
     * STATE_3 annotation, STATE_4 edit and STATE_5 auto-recording; the values run from 1 to 5, and
     * openFeedTarget ignores a state of 0.
     */
    static final class ChatStateConstants {
        public static final int STATE_1 = 1;
        public static final int STATE_2 = STATE_1 + 1;
        public static final int STATE_3 = STATE_1 + 2;
        public static final int STATE_4 = STATE_1 + 3;
        public static final int STATE_5 = STATE_1 + 4;
        private static final int[] STATE_VALUES = {STATE_1, STATE_2, STATE_3, STATE_4, STATE_5};

        /**
         * Returns a copy so a caller that writes into the array cannot change the shared
         * STATE_VALUES.
         */
        public static int[] getValues() {
            return STATE_VALUES.clone();
        }

        protected ChatStateConstants() {
        }
    }

    /**
     * Builds the context-menu listener and delayHandler before any view exists; both reach views
     * only when they run later, after onViewCreated has bound the fields they use.
     */
    public ChatFragment() {
        contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // A drag over the list that has passed the onTouch threshold opens no menu.
                if (isPaused) {
                    return;
                }

                // Privileges may be null; every item gated on a privilege checks for null and is
                // left out in that case.
                BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();

                // Lets the base class and host add their items first; the feed items below all go
                // into group 1, the only group onContextItemSelected handles.
                ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);

                // The listener is registered on the ListView, so menuInfo is an
                // AdapterContextMenuInfo whose position indexes the list's rows.
                AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
                //get chat list item
                DecoratedFeed item = (DecoratedFeed) chatListView.getItemAtPosition(mi.position);
                if (item == null) {
                    return;
                }
                // Each menu switch starts from its feature flag, and a chat config, when present,
                // replaces the flag whether the config says on or off.
                boolean favoriteEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
                if (chatConfig != null) {
                    favoriteEnabled = chatConfig.isFavoriteEnabled();
                }
                int feedType = item.getFeedType();
                BinderFeed feed = item.getOriginalFeed();
                BinderFlow flow = feed.getFlow();
                int subType = feed.getType();
                // Chooses between Bookmark (112) and Remove bookmark (116) for feeds that have a
                // flow.
                boolean isFlagged = false;
                if (flow != null) {
                    isFlagged = flow.isBookmarked();
                }
                // Default window for Edit and Delete of one's own messages is 1,800,000 ms, which
                // is 30 minutes; a config value of 0 or more replaces it, a negative one keeps the
                // 30 minutes.
                int deleteInterval = 1800000;
                if (chatConfig != null && chatConfig.getModifyExpireTime() >= 0) {
                    deleteInterval = chatConfig.getModifyExpireTime();
                }
                // Window for deleting files; -1 by default, and isFeedRecent treats any negative
                // window as no time limit.
                int delOthersFileInterval = -1;
                if (chatConfig != null) {
                    delOthersFileInterval = chatConfig.getFileDeleteExpireTime();
                }
                // Share needs the presenter's share option, and when a config exists its
                // share-file switch too.
                boolean shareVisible = true;
                if (mPresenter == null || !mPresenter.hasShareOption()) {
                    shareVisible = false;
                }
                if (chatConfig != null) {
                    shareVisible = shareVisible && chatConfig.isShareFileEnabled();
                }
                boolean bookmarkEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
                boolean messageMenuEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
                if (chatConfig != null) {
                    messageMenuEnabled = chatConfig.isMessageFeedMenuEnabled();
                }
                // Chat text feed: Reply, bookmark, favorite, Copy to, Copy, Edit, Add a To-Do and
                // Delete, each under its own condition; item ids pick the action in
                // onContextItemSelected.
                if (feedType == DecoratedFeed.TYPE_CHAT) {
                    if (!messageMenuEnabled) {
                        return;
                    }
                    if (flow != null) {
                        if (privileges != null && privileges.canCommentFile()) {
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }
                        }
                        if (bookmarkEnabled) {
                            if (isFlagged) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                    }
                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    //Check can delegate copy to other binder
                    if (privileges != null) {
                        if (privileges.canCopyToOtherBinder()) {
                            menu.add(1, 103, 0, getString(R.string.Copy_to));
                        }
                    }

                    menu.add(1, 100, 0, getString(R.string.Copy));
                    // Edit appears for one's own message inside the window: created 20 minutes ago
                    // gives 1,200,000 ≤ 1,800,000, so it shows; at 31 minutes it does not.
                    if (item.isMyself() && canWriteBinder() && (System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval)) {
                        menu.add(1, 111, 0, getString(R.string.Edit));
                    }

                    if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder()) {
                        menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                    }
                    // Delete is allowed to the sender or to a member who may delete others'
                    // messages, inside the window measured from the feed's timestamp with a strict
                    // comparison, and only when the delete flag is on.
                    if (((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDeleteOthersMsg())))) && (System.currentTimeMillis() - feed.getTimestamp() < deleteInterval) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        // The same item id 101 is labelled Recall or Delete by the recall flag;
                        // the action taken does not depend on the label.
                        menu.add(1, 101, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                    }
                } else if (feedType == DecoratedFeed.TYPE_AUDIO) {
                    if (!messageMenuEnabled) {
                        return;
                    }
                    if (flow != null) {
                        if (privileges != null && privileges.canCommentFile()) {
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }
                        }
                        if (bookmarkEnabled) {
                            if (isFlagged) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                    }
                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    if (((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDeleteOthersMsg()))))) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            if (System.currentTimeMillis() - item.getOriginalFeed().getTimestamp() < deleteInterval) {
                                menu.add(1, 105, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                            }
                        }
                    }
                } else if (feedType == DecoratedFeed.TYPE_FLOW_REPLY) {
                    // Flow replies split by subtype: 630, 632, 635, 636, 637 and 102 go to the
                    // comment branch at the end; 640, 641, 642, 645, 646 and 647 get the
                    // attachment items; 260 gets page-comment items; any other subtype gets none.
                    if (subType != 630 && subType != 632 && subType != 635 && subType != 636 && subType != 637
                            && subType != 102) {
                        if (subType == 640 || subType == 641 || subType == 642 || subType == 645 || subType == 646
                                || subType == 647) {
                            FlowReference flowReference = feed.getFlowReference();
                            // A deleted reference offers no menu at all.
                            if (flowReference.isDeleted()) {
                                return;
                            }

                            if (favoriteEnabled) {
                                menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                            }

                            menu.add(1, 129, 0, getString(R.string.Copy_to));

                            boolean savedInAlbum = true;
                            // savedInAlbum stays true only if every referenced page or file can be
                            // saved; the loop stops at the first one that cannot, and an empty
                            // list leaves it true.
                            for (EntityBase binderPageBase : flowReference.getFiles()) {
                                if (binderPageBase instanceof BinderPage) {
                                    savedInAlbum = BinderPageUtil.canSaveToAlbum((BinderPage) binderPageBase);
                                } else if (binderPageBase instanceof BinderFile) {
                                    BinderFile binderFile = (BinderFile) binderPageBase;
                                    savedInAlbum = BinderPageUtil.canSaveToAlbum(binderFile.getPages());
                                }
                                if (!savedInAlbum) {
                                    break;
                                }
                            }
                            if (shareVisible) {
                                if (privileges != null && privileges.canShareContent()) {
                                    menu.add(1, 131, 0, getString(R.string.Share));
                                }
                            }

                            // Download needs every one of: all files saveable, the download
                            // feature, the config's download switch, the delete-content flag and
                            // the download privilege.
                            if (savedInAlbum && MXUIFeatureConfig.hasDownload()) {
                                if (chatConfig == null || chatConfig.isDownloadEnabled()) {
                                    if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        if (privileges != null && privileges.canDownload()) {
                                            menu.add(1, 133, 0, getString(R.string.Download));
                                        }
                                    }
                                }
                            }

                            // Delete is offered to the sender, or to a member who may delete
                            // others' files, within the file-delete window.
                            if ((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDelOthersFile())))) {
                                if (isFeedRecent(ChatFragment.this, feed, delOthersFileInterval)) {
                                    menu.add(1, 120, 0, getString(R.string.Delete));
                                }
                            }
                            // Returns so the subtype checks below do not add more items for this
                            // feed.
                            return;
                        }
                        if (subType == 260 && !item.isDeleted()) {
                            if (favoriteEnabled) {
                                menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                            }
                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                                menu.add(1, 100, 0, getString(R.string.Copy));
                            }
                            if (item.isMyself() && canWriteBinder() && (System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                                    menu.add(1, 123, 0, getString(R.string.Edit));
                                }
                                menu.add(1, 124, 0, getString(R.string.Delete));
                            }
                        }
                    } else {
                        // Favorite is left out when the flow's base object type is 80.
                        if (favoriteEnabled && flow.getBaseObjectType() != 80) {
                            menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                        }
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }
                        if (item.isMyself() && canWriteBinder() && ((System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval))
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                                menu.add(1, 121, 0, getString(R.string.Edit));
                            }
                            if ((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDelOthersFileComment())))) {
                                menu.add(1, 119, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else if (feedType == DecoratedFeed.TYPE_TODO) {
                    // To-do feed: nothing for deleted items; Reply needs the comment privilege,
                    // favorite only for subtypes 600 and 601, and Copy to and Delete only while
                    // the to-do is not completed.
                    if (!item.isDeleted()) {
                        BinderTodo binderTodo = feed.getTodo();
                        if (binderTodo != null) {
                            if (privileges != null) {
                                if (privileges.canCommentFile()) {
                                    menu.add(1, 138, 0, getString(R.string.Reply));
                                }
                            }

                            if (subType == 600 || subType == 601) {

                                if (favoriteEnabled) {
                                    menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                                }
                            }

                            if (!binderTodo.isCompleted()) {
                                if (privileges != null) {
                                    if (privileges.canCopyToOtherBinder()) {
                                        menu.add(1, 107, 0, getString(R.string.Copy_to));
                                    }
                                }
                                if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                    menu.add(1, 108, 0, getString(R.string.Delete));
                                }
                            }
                        }
                    }
                } else if (feedType == DecoratedFeed.TYPE_PAGE || feedType == DecoratedFeed.TYPE_VIDEO || feedType == DecoratedFeed.TYPE_EMAIL || feedType == DecoratedFeed.TYPE_BOOKMARK || feedType == DecoratedFeed.TYPE_WEB_DOC
                        || feedType == DecoratedFeed.TYPE_VCF) {
                    // Files, videos, email, web bookmarks, web documents and contact cards: feeds
                    // not yet on the server (local uploads) get no menu.
                    if (!feed.isServerFeed()) {
                        return;
                    }
                    if (!item.isResourceConverting() && flow != null) {
                        // A file without a first page has no preview; Reply for it needs the
                        // comment-on-non-preview-file flag.
                        boolean isNonPreviewFile = feed != null && feed.getFirstPage() == null;
                        Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", feedType,
                                isNonPreviewFile);
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)
                                || !isNonPreviewFile) {
                            if (privileges != null && privileges.canCommentFile()) {
                                menu.add(1, 102, 0, getString(R.string.Reply));
                            }
                        }
                        if (bookmarkEnabled) {
                            if (isFlagged) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                    }
                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    // A geo address on the first page adds Copy address (115) and, further down,
                    // keeps Download out.
                    String location = BinderPageUtil.getGeoLocationAddress(feed.getPages().size() > 0 ? feed.getPages().get(0) : null);
                    if (!TextUtils.isEmpty(location)) {
                        menu.add(1, 115, 0, getString(R.string.copy_address));
                    }
                    if (feedType == DecoratedFeed.TYPE_BOOKMARK) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }

                    if (privileges != null) {
                        if (privileges.canCopyToOtherBinder()) {
                            menu.add(1, 117, 0, getString(R.string.Copy_to));
                        }
                    }
                    boolean savedInAlbum = BinderPageUtil.canSaveToAlbum(feed.getPages());
                    if (shareVisible && privileges != null && privileges.canShareContent()) {
                        menu.add(1, 113, 0, getString(R.string.Share));
                    }

                    if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder()) {
                        menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
                    }

                    if (savedInAlbum && MXUIFeatureConfig.hasDownload()) {
                        if (TextUtils.isEmpty(location)) {
                            if (chatConfig == null || chatConfig.isDownloadEnabled()) {
                                if (privileges != null && privileges.canDownload()) {
                                    menu.add(1, 114, 0, getString(R.string.Download));
                                }
                            }
                        }
                    }
                    // Delete inside the file window: when the owner has a delegate, only the
                    // delegate or owner gets it; otherwise any member who can write.
                    if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (isFeedRecent(ChatFragment.this, feed, delOthersFileInterval)) {
                            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                    menu.add(1, 136, 0, getString(R.string.Delete));
                                }
                            } else {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else if (feedType == DecoratedFeed.TYPE_MEET) {
                    if (feed.isMeetDeleted()) {
                        return;
                    }

                    if (privileges != null && privileges.canCommentFile() && flow != null) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (shareVisible) {
                        menu.add(1, 113, 0, getString(R.string.Share));
                    }
                    if (canWriteBinder() && BinderUtil.canEditMeetIgnoreOwner(feed.getMeet())) {
                        menu.add(1, 118, 0, getString(R.string.Edit));
                    }
                } else if (feedType == DecoratedFeed.TYPE_SIGN) {
                    SignatureFile sign = feed.getSignatureFile();
                    if (sign == null) {
                        return;
                    }

                    int status = sign.getSignStatus();
                    // Only sign status 0, 20, or 30 when signed by oneself gets items; other
                    // statuses leave the menu empty.
                    if (status == 0 || status == 20 || (status == 30 && feed.isSelfSigned())) {
                        if (flow != null) {
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)) {
                                if (privileges != null && privileges.canCommentFile()) {
                                    menu.add(1, 102, 0, getString(R.string.Reply));
                                }
                            }

                            if (bookmarkEnabled) {
                                if (isFlagged) {
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                } else {
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                                }
                            }
                        }

                        // Favorite is not offered while the sign status is 0.
                        if (favoriteEnabled && status != 0) {
                            menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                        }

                        SignatureFile originalSign = feed.getOriginalSignatureFile();
                        int originalSignStatus = originalSign.getSignStatus();
                        // Delete needs the current user to be the creator of the original sign
                        // file, its status to differ from 30, write access, the delete flag and
                        // the file window.
                        if (originalSignStatus != 30
                                && originalSign.getCreator().isMyself() && canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isFeedRecent(ChatFragment.this, feed, delOthersFileInterval)) {
                            menu.add(1, 135, 0, getString(R.string.Delete));
                        }
                    }
                } else if (feedType == DecoratedFeed.TYPE_PAGE_POSITION_COMMENT) {
                    if (privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    if (item.isMyself() && canWriteBinder() && ((System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval))) {
                        // The flow's base object is cast to BinderComment to tell audio comments
                        // apart.
                        if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject())) {
                            menu.add(1, 122, 0, getString(R.string.Edit));
                        }
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                } else if (feedType == DecoratedFeed.TYPE_PAGE_COMMENT) {
                    if (item.isDeleted()) {
                        return;
                    }

                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }

                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (item.isMyself() && canWriteBinder() && ((System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval))
                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                            menu.add(1, 123, 0, getString(R.string.Edit));
                        }
                        menu.add(1, 124, 0, getString(R.string.Delete));
                    }
                } else if (feedType == DecoratedFeed.TYPE_TODO_COMMENT) {
                    if (item.isDeleted()) {
                        return;
                    }

                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    // To-do comments other than type 605 refer to files: they get Copy to, Share,
                    // Download and Delete of the referenced files and return; type 605 gets the
                    // comment items below.
                    if (feed.getType() != 605) {
                        BinderReference binderReference = feed.getTodoReference();
                        if (binderReference.isDeleted()) {
                            return;
                        }

                        menu.add(1, 128, 0, getString(R.string.Copy_to));

                        boolean savedInAlbum = true;
                        for (EntityBase binderPageBase : binderReference.getFiles()) {
                            if (binderPageBase instanceof BinderPage) {
                                savedInAlbum = BinderPageUtil.canSaveToAlbum((BinderPage) binderPageBase);
                            } else if (binderPageBase instanceof BinderFile) {
                                BinderFile binderFile = (BinderFile) binderPageBase;
                                savedInAlbum = BinderPageUtil.canSaveToAlbum(binderFile.getPages());
                            }
                            if (!savedInAlbum) {
                                break;
                            }
                        }
                        if (shareVisible) {
                            menu.add(1, 130, 0, getString(R.string.Share));
                        }

                        if (savedInAlbum && MXUIFeatureConfig.hasDownload()) {
                            if (chatConfig == null || chatConfig.isDownloadEnabled()) {
                                menu.add(1, 132, 0, getString(R.string.Download));
                            }
                        }
                        if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            if (mPresenter != null && mPresenter.ownerHasDelegate() && mPresenter.isDelegateOrOwner()) {
                                if (!feed.getTodo().isCompleted()) {
                                    menu.add(1, 127, 0, getString(R.string.Delete));
                                }
                            } else {
                                if (!feed.getTodo().isCompleted()) {
                                    menu.add(1, 127, 0, getString(R.string.Delete));
                                }
                            }
                        }
                        return;
                    }

                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (item.isMyself() && canWriteBinder() && ((System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval))
                            && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }
                        menu.add(1, 126, 0, getString(R.string.Delete));
                    }
                } else if (feedType == DecoratedFeed.TYPE_PURE_TODO) {
                    if (item.isDeleted()) {
                        return;
                    }

                    int originalFeedType = item.getOriginalFeed().getType();

                    if (flow == null) {
                        return;
                    }

                    if ((originalFeedType == 740 || originalFeedType == 627)
                            && privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }

                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }

                    if (originalFeedType == 740) {
                        if (bookmarkEnabled) {
                            if (isFlagged) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }

                        if (!flow.isCompleted()) {
                            if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 137, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else if ((feedType == DecoratedFeed.TYPE_TRANSACTION || feedType == DecoratedFeed.TYPE_TRANSACTION_UPDATE) && privileges != null && privileges.canCommentFile()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
            }
        };
        // Start-up values for the recording and scrolling flags; each view creation also clears
        // isRecording and recordingFeed.
        tapRecording = false;
        cancelPending = false;
        isScrollPending = false;
        pendingScrollFeed = null;
        recordStartTime = 0L;
        initialLoadDone = false;
        newMessageCount = 0;
        cancelled = false;
        // Handler() with no Looper binds to the thread that constructs the fragment, so these
        // messages run on that thread.
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: // this is for recording audio timer
                        long now = System.currentTimeMillis();
                        // startRecording sets recordStartTime to 0, so the first tick after it
                        // fixes the start time.
                        if (recordStartTime == 0) {
                            recordStartTime = now;
                        }

                        long delta = now - recordStartTime;
                        // stop recording just before the one-minute limit
                        if (delta >= 59800L) {
                            // In the classic layout the progress dialog is reset before the
                            // recording is finished and sent.
                            if (!isDefaultInputLayout()) {
                                recordProgressDialog.resetDialog();
                            }
                            finishRecordVoiceComment();
                            return;
                        }
                        // Re-posts itself every 200 ms while recording; 12,400 ms elapsed shows as
                        // "00:12" in the default layout.
                        if (isRecording) {
                            if (isDefaultInputLayout() && subtitleText != null) {
                                String time = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(delta, "mm:ss");
                                subtitleText.setText(time);
                            }
                            sendMessageDelayed(obtainMessage(0), 200L);
                        }
                        break;
                    // Ends a hold recording: unless tap recording, a running recording is finished
                    // and sent, then every recording flag is cleared and the panel returns to
                    // normal.
                    case 4:
                        delayHandler.removeMessages(4);
                        if (!tapRecording) {
                            if (isRecording) {
                                finishRecordVoiceComment();
                            }
                            holdRecording = false;
                            tapRecording = false;
                            cancelPending = false;
                            cancelRecordVoiceComment(false);
                        }
                        break;
                    // Scheduled DELAY_CANCEL after voice mode opens with cancelPending; it clears
                    // the flags and leaves the record panel without deleting a file.
                    case 3:
                        delayHandler.removeMessages(3);
                        holdRecording = false;
                        tapRecording = false;
                        cancelPending = false;
                        if (!holdRecording && !tapRecording) {
                            cancelRecordVoiceComment(false);
                        }
                        break;
                    // Posted by pull-to-refresh; onDestroyView removes any still-pending one.
                    case 2:
                        mPresenter.loadMoreFeeds(true);
                        break;
                    default:
                        break;
                }
            }

        };
    }
    /**
     * Input mode: 0 adds a to-do, 1 sends a silent message, 2 sends a normal message. It is saved
     * as "chat_option", restored in onCreate, and set back to 2 after every send.
     */
    int chatOption = 2;

    /**
     * Unread count of the binder when it is opened without a target feed; updateUnreadIndicator
     * falls back to it when the adapter has no unread index.
     */
    int unreadFeedCount = 0;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flag = false;
            isPaused = flag;
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !isPaused) {
            float moveX = event.getX();
            float moveY = event.getY();
            float disX = Math.abs(moveX - downX);
            float disY = Math.abs(moveY - downY);
            if (disX > pageSize || disY > pageSize) {
                isPaused = true;
            }
        }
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

    /**
     * The delegate may be set before or after the views exist; it is read only when an action
     * needs it.
     */
    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i("chat_fragment", "setDelegate delegate={}", delegate);
        modelDelegate = delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addButton != null) {
            outState.putBoolean("ToolbarState", addButton.isSelected());
        }

        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        UserBinderVO binderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(binderVo.toUserBinder());
        BusProvider.getInstance().register(this);

        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }

        mentionedPeopleAdapter = new MentionedPeopleAdapter(super.getActivity(), new ArrayList());
        // The controller is looked up by this binder's id under the key "ChatController"; without
        // one, chatConfig stays null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getUserBinderId(), "ChatController");
        if (chatController != null)
            chatConfig = chatController.getChatConfig();

        // An initial target is taken from the arguments in this order: a whole BinderFeedVO (also
        // kept as pendingScrollFeed for scrolling), then a sequence type and id pair, and
        // otherwise the binder's unread count is kept.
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
            unreadFeedCount = getUserBinder().getUnreadFeedCount();
        }

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed decoratedFeed) {
        VoiceFeedHolder videNoteHolder = null;
        if (chatListView != null && chatAdapter != null) {
            int displayPos = chatAdapter.getDisplayPosition(decoratedFeed.getOriginalFeed().getId());
            if (displayPos >= chatListView.getFirstVisiblePosition() && displayPos <= chatListView.getLastVisiblePosition()) {
                // Turns the adapter position into a child index: with row 10 first on screen,
                // position 13 is child 3.
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) chatListView.getChildAt(displayPos - chatListView.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (holder != null) {
                    videNoteHolder = holder.voiceCommentHolder;
                }
            }
        }

        // Rows are recycled, so the holder is updated only when its play icon still carries this
        // same feed.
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
            if (TextUtils.equals(nextFeed.getActorId(), curFeed.getActorId())) {
                playVoiceFeed(next);
                return;
            }
        }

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
        if (voiceHelper != null && voiceHelper.isScreenOn()) {
            stopVoicePlayback();
        }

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
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }

        super.onDestroyView();
        if (delayHandler != null)
            delayHandler.removeMessages(2);
        String id = getUserBinderId();
        if (!TextUtils.isEmpty(id)) {
            if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText()) && editingFeed == null) {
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
        loadMoreFooter = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadMoreProgress = loadMoreFooter.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * The uiHandler message code that hides the typing indicator and forgets every member.
     */
    private static final int REQUEST_MENTIONED_OVERTIME = 2;
    private LinearLayout composeLayout;
    private TextView subjectText;
    private View editChatLayout;
    private View pendingInvitesHolder;
    private TextView pendingInvitesText;

    private TextView pendingDocumentsText;
    /**
     * 7,000 ms: a member with no typing signal for longer than this can be dropped on the next
     * update, and the indicator is hidden this long after the last typing signal.
     */
    private static final long MAX_MEMBER_STALL_MILLIS = 7 * 1000;
 // 7 seconds
    private static final long TYPING_INDICATOR_VISIBILITY_MILLIS = MAX_MEMBER_STALL_MILLIS;

    private TextView counterText;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A background color of 0 counts as unset.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        // The input area comes from one of two layouts, classic or default, chosen by
        // getInputLayout; the ids looked up below are searched in whichever was inflated, and some
        // exist in only one of them.
        ViewStub inputStyleViewStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        final int layoutRes = R.layout.layout_chat_input_default_style;
        final int styleClassicRes = R.layout.layout_chat_input_style_classic;
        inputStyleViewStub.setLayoutResource(getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC ? styleClassicRes : layoutRes);
        View inputLayoutView = inputStyleViewStub.inflate();

        recordLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record_root);
        inputContainer = (LinearLayout) inputLayoutView.findViewById(R.id.layout_send_text);

        chatControlLayout = inputLayoutView.findViewById(R.id.layout_chat_control);
        // The chat controls stay hidden until refreshSendChatUI or showBinderMemberPrivileges
        // shows them; the edit bar until an edit begins.
        chatControlLayout.setVisibility(View.GONE);
        editChatLayout = inputLayoutView.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);
        View cancelText = inputLayoutView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        saveText = (TextView) inputLayoutView.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        chatListView.setOnTouchListener(this);
        // Clears Glide's load on a row's picture when the row is scrapped, so a late image cannot
        // land in a reused row.
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public final void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.pic);
                }
            }
        });

        // The footer is added before setAdapter, which older ListView versions require.
        chatListView.addFooterView(loadMoreFooter);
        loadMoreProgress.setVisibility(View.GONE);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                final int firstVisiblePosition = chatListView.getFirstVisiblePosition();
                final int lastVisiblePosition = chatListView.getLastVisiblePosition();

                // When the user starts a drag: hide the keyboard, close the attach and emoji
                // panels through performClick so their own toggle logic runs, and show the date
                // overlay.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard(ChatFragment.this);
                    if (addButton != null && addButton.isSelected())
                        addButton.performClick();
                    counterText.setVisibility(View.VISIBLE);
                    if (checkButton != null && checkButton.isChecked())
                        checkButton.performClick();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int pos = chatAdapter.getNewMessagesDisplayPosition();
                        boolean visible = (chatListView == null || pos < firstVisiblePosition || pos > lastVisiblePosition) ? false : true;
                        // hide the new message tip once it is on screen
                        if (visible && replyLayout != null) {
                            replyLayout.setVisibility(View.GONE);
                        }
                    }
                    counterText.setVisibility(View.GONE);
                    // The footer row's position equals the adapter count (40 feeds put the footer
                    // at 40), so seeing it means the list end was reached: load more and clear the
                    // new-messages badge.
                    if (lastVisiblePosition == chatAdapter.getCount()) {
                        if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }

                // The date overlay shows the creation date of the first row on screen.
                DecoratedFeed feed = chatAdapter.getItem(firstVisiblePosition);
                counterText.setText(DateFormatUtil.formatDate(feed.getOriginalFeed().getCreatedTime()));
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        chatListView.setDivider(null);

        // The adapter reads feeds straight from the presenter, which must also implement
        // BinderChatProvider.
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        attachPanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        checkLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        checkButton = (CheckableImageButton) inputLayoutView.findViewById(R.id.iv_emoji);

        // The emoji button shows only when the flag, or the config when present, allows it.
        boolean enableEmoji = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            enableEmoji = chatConfig.isEmojiEnabled();
        }
        if (enableEmoji)
            checkButton.setVisibility(View.VISIBLE);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleEmojiconPanel(ChatFragment.this);
            }
        });
        // The import and emoji child fragments are added only on a fresh creation; after a restore
        // the FragmentManager has already re-added them, so they are found by container id instead
        // of being added twice. The parent fragment must implement OnFileImportEntryListener.
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance(
                    (FileImportFragment.OnFileImportEntryListener) getParentFragment(), getUserBinderId(), false);
            Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);

        } else {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance(false);
            FragmentUtil.addFragmentById(getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
        editTextLayout = (LinearLayout) inputLayoutView.findViewById(R.id.layour_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) inputLayoutView.findViewById(R.id.et_input);
        // Public conversations get no mention suggestions: the adapter is not attached and mention
        // queries are ignored.
        final boolean isPublicBinder = mPresenter.isPublicConversation();

        if (!isPublicBinder) {
            inputEditText.setAdapter(mentionedPeopleAdapter);
        }

        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {

            @Override
            public void onInsertAutoMentionedText(CharSequence text, Spannable span, Object... args) {
            }

            @Override
            public void onCancelAutoMentionedText(CharSequence text, String startSymbol, String endSymbol) {
            }

            // Narrows the mention suggestions to what was typed after the mention symbol.
            @Override
            public void onMentionedQueryChanged(CharSequence query) {
                if (!isPublicBinder && mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(query.toString());
                    mentionedPeopleAdapter.getFilter().filter(query);
                }
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reapplies the hint and icon of the current input mode after each edit.
                applyInputMode();
            }
        });
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        // Unchecks the emoji button on long press and returns false, so the box's own long-press
        // handling still runs.
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isPublicBinder) {
                    checkButton.setChecked(false);
                }
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onKeyDown(CharSequence cursorBeforeString) {
            }
        });

        // Restores whether the attach panel was open.
        if (savedInstanceState != null) {
            boolean checked = savedInstanceState.getBoolean("ToolbarState");
            initAddButton(inputLayoutView, checked);
        } else
            initAddButton(inputLayoutView, false);

        isRecording = false;
        recordingFeed = null;

        if (AndroidUtils.isPhone(getActivity())) {
            view.findViewById(R.id.pb_binder_loading);
        }

        // A hidden checkbox that filters the list to chat feeds or shows every feed.
        final CheckBox box = (CheckBox) view.findViewById(R.id.show_chat);
        box.setVisibility(View.GONE);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (box.isChecked()) {
                    showChatFeedsOnly(ChatFragment.this);
                } else {
                    showAllFeeds(ChatFragment.this);
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Loads go through delayHandler message 2, which onDestroyView can remove.
                delayHandler.sendEmptyMessage(2);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);

        actionButton = (BrandingImageButton) inputLayoutView.findViewById(R.id.btn_send);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ChatFragment.this.sendMessage(false);
            }
        });
        // Without voice messages, the send button shows in the default layout, or in the classic
        // layout when adding files is off, and the input's margins are removed.
        if (!isVoiceMessageEnabled()) {
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileEnabled())) // show send button out of edit text
                actionButton.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) inputContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        voiceButton = (ImageButton) inputLayoutView.findViewById(R.id.iv_voice);
        if (!isVoiceMessageEnabled()) {
            voiceButton.setVisibility(View.GONE);
        }
        // In the classic layout the voice button sends the typed text when there is any.
        if (!isDefaultInputLayout()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = inputEditText.getText() != null ? inputEditText.getText().toString() : "";
                    if (!TextUtils.isEmpty(content)) {
                        sendMessage(false);
                    }
                }
            });
        } else {
            final TextView slideToCancelView = (TextView) inputLayoutView.findViewById(R.id.tv_slide_to_cancel);
            // Starts the default layout in text mode.
            onTextOrVoiceClicked(false);
            if (slideToCancelView != null) {
                // Sliding left on the cancel label throws away the recording. ACTION_DOWN records
                // the x and resets directSliding; the first move sets it to 0; any move left of
                // the start discards: down at 300, move to 290 gives -10.
                slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
                    float initialX = -1;
                    int directSliding = 2;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            initialX = event.getX();
                            directSliding = 2;
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            if (directSliding == 2) {
                                directSliding = 0;
                            } else {
                                if (directSliding != 0)
                                    return false;
                            }
                            float deltaX = event.getX() - initialX;
                            if (deltaX < 0) {
                                discardRecording();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            if (voiceButton != null) {
                // A long press on the voice button starts pre-recording and shows the floating
                // icon.
                final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (!isRecording && canStartRecording()) {
                            preStartRecording(ChatFragment.this);
                            floatingImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // While recording, a double tap is consumed.
                        return isRecording;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                voiceButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        // While recording, the floating icon follows the finger (centred across
                        // it, sitting just above it) and lifting or cancelling the touch ends and
                        // sends the recording.
                        if (isRecording) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // the floating record icon follows the finger
                                floatingImageView.setX(event.getRawX() - floatingImageView.getWidth() / 2);
                                floatingImageView.setY(event.getRawY() - floatingImageView.getHeight());
                            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                floatingImageView.setVisibility(View.GONE);
                                endRecording();
                            }
                        }
                        return detector.onTouchEvent(event);
                    }
                });
            } else {
                Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }

            // The floating icon is added to the window's decor view, 88 dp square and hidden, so
            // it can follow the finger across the whole window.
            floatingImageView = new ImageView(getContext());
            floatingImageView.setImageResource(R.drawable.chat_action_record);
            floatingImageView.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
            drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            floatingImageView.setBackgroundDrawable(drawable);
            floatingImageView.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

            ViewGroup parentArea = (ViewGroup) getActivity().getWindow().getDecorView();
            parentArea.addView(floatingImageView, UIDevice.dip2px(getActivity(), 88.0F), UIDevice.dip2px(getActivity(), 88.0F));
            floatingImageView.setVisibility(View.GONE);
        }

        // Applies the hint of the input mode restored in onCreate.
        applyInputMode();

        if (savedInstanceState == null) {
            // read previous draft message
            String binderId = getUserBinderId();
            // The draft key is deleted once read, so a draft is restored a single time.
            if (!TextUtils.isEmpty(binderId)) {
                String key = String.format("C_%s", binderId);
                String draft = GlobalSettings.read(key, null);
                if (inputEditText != null && !TextUtils.isEmpty(draft)) {
                    inputEditText.setText(draft);
                }
                GlobalSettings.delete(key);
            }
        }
        // The jump-to-unread badge and the new-messages badge are tinted with the branding color
        // when the bubble-branding flag is on.
        replyLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable replyDrawable = (GradientDrawable) replyLayout.getBackground();
        replyDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        countText = (TextView) view.findViewById(R.id.unread_badge);
        // Clears any target entity, scrolls to the new messages and resets the badge.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                replyLayout.setVisibility(View.GONE);
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });
        composeLayout = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        GradientDrawable composeDrawable = (GradientDrawable) composeLayout.getBackground();
        composeDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        subjectText = (TextView) view.findViewById(R.id.new_message_badge);
        // Smooth-scrolls to the last message, then resets the target and the badge count.
        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                scrollToBottom(true);
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });

        // Leaves 48 px below the last message; the watermark branch replaces this with the
        // watermark's height plus a margin.
        chatListView.setPadding(0, 0,0, 48);

        // The watermark shows only when the provider's user agent equals one fixed value and
        // branding does not hide the logo.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())
                && !Branding.getInstance().shouldHideBelrazoLogo()) {
            BitmapDrawable waterDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            Bitmap waterBmp = waterDrawable.getBitmap();
            int waterMarkHeight = waterBmp.getHeight();
            int padding = getResources().getDimensionPixelSize(R.dimen.list_item_margin);

            micImage = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            micImage.setVisibility(View.VISIBLE);
            chatListView.setPadding(0, 0, 0, waterMarkHeight + padding);
        }


        // Runs only when the list's bottom edge moves down, in portrait: e.g. bottom 900 becoming
        // 1400 first closes an open attach panel, and otherwise an open emoji panel.
        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if((bottom == oldBottom) || (bottom < oldBottom) ) {
                    return;
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }

                if (attachPanel.getVisibility() == View.VISIBLE) {
                    attachPanel.setVisibility(View.GONE);
                    return;
                }
                if (checkLayout.getVisibility() == View.VISIBLE) {
                    checkLayout.setVisibility(View.GONE);
                }
            }
        });

        attachLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        // Typing indicator: message 1 brings members who typed (arg1 2) or who just posted (arg1
        // 1); message 2 hides the indicator.
        uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        List<BinderMember> membersTyping = (ArrayList<BinderMember>) msg.obj;
                        long lastInputTimeMillis = System.currentTimeMillis();

                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            // A typing signal carries its own timestamp; posted feeds use the
                            // current time.
                            lastInputTimeMillis = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        boolean isInput = msg.arg1 == 2 ? true : false;
                        for (BinderMember member : membersTyping) {
                            if (member == null || member.isTeam()) {
                                continue;
                            }

                            // Each typing member first removes one entry, either their own or one
                            // older than 7 s, and only then is re-added with the new time; a
                            // member who posted is removed and not re-added. The loop breaks right
                            // after remove, which keeps it from iterating a changed key set.
                            synchronized (ChatFragment.this) {
                                if (isInput) {
                                    removeMessages(REQUEST_MENTIONED_OVERTIME);
                                }
                                for (BinderMember m : memberLastSeen.keySet()) {
                                    if (member.equals(m) || (System.currentTimeMillis() - memberLastSeen.get(m) > MAX_MEMBER_STALL_MILLIS)) {
                                        memberLastSeen.remove(m);
                                        break;
                                    }
                                }
                                if (isInput) {
                                    memberLastSeen.put(member, lastInputTimeMillis);
                                }
                            }
                        }
                        // Names the first two members: one member gives "A", two or more give "A,
                        // B".
                        String text = "";
                        int size = memberLastSeen.keySet().size();
                        Object[] keys = memberLastSeen.keySet().toArray();
                        if (size == 1) {
                            BinderMember xMember = (BinderMember) keys[0];
                            String memberNameText = UserNameUtil.getActorFullName(xMember);
                            if (!TextUtils.isEmpty(memberNameText)) {
                                text += memberNameText;
                            }
                        } else if (size >= 2) {
                            for (int i = 0; i < 2; ++i) {
                                BinderMember xMember = (BinderMember) keys[i];
                                if (i != 0) {
                                    text += ", ";
                                }
                                String memberNameText = UserNameUtil.getActorFullName(xMember);
                                if (!TextUtils.isEmpty(memberNameText)) {
                                    text += memberNameText;
                                }
                            }
                        }
                        // With nobody left to show, the indicator is hidden at once.
                        if (size == 0 || TextUtils.isEmpty(text)) {
                            removeMessages(REQUEST_MENTIONED_OVERTIME);
                            sendEmptyMessage(REQUEST_MENTIONED_OVERTIME);
                            return;
                        }
                        // One member uses the "is typing" text, two use "are typing", three or
                        // more use "and others are typing" with the first two names.
                        switch (size) {
                            case 1:
                                text = ApplicationDelegate.getString(R.string.is_typing, text);
                                break;
                            case 2:
                                text = ApplicationDelegate.getString(R.string.are_typing, text);
                                break;
                            default:
                                text = ApplicationDelegate.getString(R.string.and_others_are_typing, text);
                                break;
                        }
                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(text);
                        }
                        if (attachLayout != null) {
                            attachLayout.setVisibility(View.VISIBLE);
                        }
                        // Each typing signal restarts the hide timer, so the indicator goes away 7
                        // s after the last signal.
                        if (isInput) {
                            sendEmptyMessageDelayed(REQUEST_MENTIONED_OVERTIME, TYPING_INDICATOR_VISIBILITY_MILLIS); // hide the indicator view
                        }
                        break;
                    case 2:
                        if (attachLayout != null) {
                            attachLayout.setVisibility(View.GONE);
                        }
                        if (memberLastSeen != null) {
                            synchronized (ChatFragment.this) {
                                memberLastSeen.clear();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Three notices over the list: pending invites (pendingInvitesView), pending documents
        // (docNotificationView) and pending transactions (transactionsView), each with its close button.
        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        pendingInvitesView = pendingInvitesHolder;
        docNotificationView = view.findViewById(R.id.pending_documents_holder);
        docNotificationView.setOnClickListener(this);
        transactionsView = view.findViewById(R.id.transaction_holder);
        transactionsView.setOnClickListener(this);
        pendingInvitesText = (TextView) view.findViewById(R.id.tv_pending_invites);
        pendingDocumentsText = (TextView) view.findViewById(R.id.tv_pending_documents);
        nameText = (TextView) view.findViewById(R.id.tv_transaction);
        View editClose = view.findViewById(R.id.btn_close_notification);
        editClose.setOnClickListener(this);
        View docClose = view.findViewById(R.id.btn_close_doc_notification);
        docClose.setOnClickListener(this);
        View transClose = view.findViewById(R.id.btn_close_transaction);
        transClose.setOnClickListener(this);
        // Views of the default layout's record panel; in the classic layout some of these lookups
        // find nothing.
        headerTextView = (TextView) inputLayoutView.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = (TextView) inputLayoutView.findViewById(R.id.tv_record_timer);
        bottomLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record);
        avatarView = (ImageView) inputLayoutView.findViewById(R.id.iv_record_indicator);
        // Date overlay over the list; shown only while the user drags.
        counterText = (TextView) view.findViewById(R.id.tv_date);
        counterText.setVisibility(View.GONE);

        inputTextContainer = inputLayoutView.findViewById(R.id.input_text_layout);

        // initialize the record handler
        holdTalkButton = (Button) inputLayoutView.findViewById(R.id.btn_hold_talk);
        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());
        if (holdTalkButton != null) {
            // Hold-to-talk in the classic layout: pressing starts recording if allowed and shows
            // the progress dialog; lifting or cancelling restores the button and, if recording,
            // ends it.
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        if (!canStartRecording()) {
                            return false;
                        }

                        recordProgressDialog.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        holdRecording = true;
                        preStartRecording(ChatFragment.this);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));

                        if (isRecording) {
                            holdRecording = false;
                            // releasing above the button cancels the recording
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                endRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // Called last, after every view and listener is in place.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
    /**
     * Time after which a pre-record left with cancelPending set is cancelled: 3,000 ms.
     */
    private static final long DELAY_CANCEL = 3000L;
    private int[] locationInWindow = new int[2];

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            clearEditingFeed();
        } else if (viewId == R.id.tv_save) {
            String text = inputEditText.getText().toString();
            // Text made only of spaces and line breaks is ignored, as in sendMessage.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
                return;
            }
            //Compare with original text, avoid saving an unchanged edit
            if (inputEditText != null && StringUtils.equals(text, editingText)) {
                clearEditingFeed();
                return;
            }
            // The update is sent before the edit state is cleared, because sendMessage reads
            // editingFeed.
            sendMessage(true);
            showRecordingUI(false);
            if (null != chatAdapter) {
                chatAdapter.resumeEditFeedToUI(editingFeed);
            }


            // clear editing state
            editingFeed = null;
            editingText = null;

        } else if (viewId == R.id.btn_close_notification) {
            if (pendingInvitesView != null) {
                pendingInvitesView.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.pending_invites_holder) {
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class, super.getArguments());

        } else if (viewId == R.id.btn_close_doc_notification) {
            if (docNotificationView != null) {
                docNotificationView.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.pending_documents_holder) {
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignDocListFragment.class, super.getArguments());

        } else if (viewId == R.id.et_input) {
            // Tapping the input box closes the emoji panel and the attach panel.
            if (checkLayout != null && checkButton != null && checkButton.isChecked()) {
                checkButton.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }

            if (addButton.isSelected()) {
                addButton.setSelected(false);
                attachPanel.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.btn_close_transaction) {
            if (transactionsView != null) {
                transactionsView.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.transaction_holder) {
            Bundle args = new Bundle();
            args.putString("binderId", getUserBinderId());
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), TransListFragment.class, args);

        }
    }

    /**
     * Loads more feed data to list.
     */
    @Override
    public void onLoadMoreData(List<BinderFeed> data, boolean received, boolean isForward) {
        if (data == null || data.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (chatAdapter != null) {
            if (received) {
                // Keeps the reader's place after rows are added: 30 rows before and 50 after
                // selects row 20, so the row at the old top stays in view.
                final int countBefore = chatListView.getCount();

                chatAdapter.showMore(data);
                chatAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                if (!initialLoadDone) {
                    chatListView.setSelection(chatListView.getCount() - countBefore);
                } else {
                    initialLoadDone = false;
                    // Scroll to the first unread message line, 50px from the top
                    final int newMessagePosition = chatAdapter.getNewMessagesDisplayPosition();
                    if (newMessagePosition != -1) {
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                int referenceFeedY = 50;
                                chatListView.setSelectionFromTop(newMessagePosition, referenceFeedY);
                            }
                        });
                    }
                }
            } else {
                // Before rows arrive on a backward load, the list is nudged up by one pixel;
                // scrollListBy exists only from API 19.
                if (!isForward && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    chatListView.scrollListBy(-1);
                }

                chatAdapter.addAllWithInsertUnreadMessageLineFeed(data);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        swipeRefreshLayout.setRefreshing(false);
        if (chatAdapter != null) {
            UserBinder binder = getUserBinder();
            if (binder != null) {
                // Init the original feeds
                chatAdapter.initOriginalFeeds(feeds, binder.getLastAccessedTime());
            }
            chatAdapter.notifyDataSetChanged();
        }

        // A second to settle, then the pending target or the bottom is scrolled to.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callScrollWithDelay();
            }
        }, 1000);

        // The target feed is also tried at once, without loading it when absent.
        if (pendingScrollFeed != null) {
            scrollToFeed(pendingScrollFeed, false);
        } else if (cancelled) {
            scrollToBottom();
            cancelled = false;
        }

        // Uploads files that were handed in from outside, once the list is there.
        checkOpenIn();
    }

    @Override
    public void updateListUI() {
        swipeRefreshLayout.setRefreshing(false);
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callScrollWithDelay();
            }
        }, 1000);
        scrollToFeed(pendingScrollFeed, false);
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds, boolean userFeed) {
        if (chatAdapter == null) {
            return;
        }
        if (feeds == null || feeds.isEmpty()) {
            return;
        }

        for (BinderFeed feed : feeds) {
            // cleanup recordingFeed
            if (recordingFeed != null && recordingFeed.getOriginalFeed() == feed) {
                if (delayHandler != null) {
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holdRecording || tapRecording) {
                                refreshRecordingState();
                            }
                        }
                    });
                }
                recordingFeed = null;
            }
        }

        if (userFeed) {
            // When the binder is not up to date, new feeds go in with the unread-messages line.
            if (mPresenter != null && !mPresenter.isBinderUpToDate()) {
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(feeds);
            } else {
                chatAdapter.addAll(feeds);
            }

            chatAdapter.notifyDataSetChanged();
        }

        List<Object> baseVos = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            baseVos.add(feed.getActor());
        }
        // Ignore updating typing status for public groups
        boolean ignoredForTypingIndicator = mPresenter != null && mPresenter.isPublicConversation();
        // Sending as message 1 with arg1 1 takes these senders off the typing indicator: they
        // posted, so they are no longer shown as typing.
        if (!baseVos.isEmpty() && !ignoredForTypingIndicator) {
            Message msg = uiHandler.obtainMessage(1, 1, 0, baseVos);
            msg.setData(new Bundle());
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }
        boolean changed = false;
        for (BinderFeed feed : feeds) {
            // if feed has dismissable dialog, dismiss it
            if (null != alertDialog && alertDialog.isAdded()) {
                Bundle args = alertDialog.getArguments();
                String groupId = args.getString("objectId");
                String feedId = args.getString("itemId");

                // The dialog's extras hold the object id and feed id it was opened for; both must
                // match.
                if (feed.isServerFeed() && feed.getObjectId().equals(groupId) && feed.getId().equals(feedId)) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
            // only update the progress bar of a feed still being uploaded
            if (!feed.isServerFeed() && feed.getConvertStatus() == 10) {
                updateFileUploadProgress(feed);
            } else {
                changed = true;
            }
        }
        if (changed) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the upload progress bar of the feed's row when the row is on screen; otherwise nothing
     * happens and the row shows the progress when next bound.
     */
    public void updateFileUploadProgress(BinderFeed feed) {

        ProgressBar progressBar = null;
        if (chatListView != null && chatAdapter != null) {
            int pos = chatAdapter.getDisplayPosition(feed.getId());

            if (pos >= chatListView.getFirstVisiblePosition() && pos <= chatListView.getLastVisiblePosition()) {

                View child = chatListView.getChildAt(pos - chatListView.getFirstVisiblePosition());

                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) child.getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.pbUploading;
                }
            }
        }

        if (progressBar == null) {
            return;
        }

        // The bar's tag names the feed the row now shows; a recycled row for another feed is left
        // alone.
        if (((DecoratedFeed) progressBar.getTag()).getOriginalFeed() == feed) {
            progressBar.setProgress((int) feed.getTotalProgress());
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (chatAdapter == null) {
            return;
        }

        if (feeds == null || feeds.isEmpty()) {
            return;
        }

        for (BinderFeed feed : feeds) {
            if (voiceHelper != null && voiceHelper.isCurFeedPlaying(feed)) {
                stopVoicePlayback();
            }
            chatAdapter.remove(feed);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the input box's hint and left icon for chatOption; any value other than 0, 1 and 2
     * leaves them as they are.
     */
    private void applyInputMode() {
        switch (chatOption) {
            case 0: { // to-do
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    inputEditText.setCompoundDrawablePadding(UIDevice.dip2px(getActivity(), 4.0F));
                }
            }
            break;
            case 1: { // silent message
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
            break;
            case 2: { // message
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
            }
            break;
        }
    }

    public void showSendTodoViews() {
        chatOption = 0;
        applyInputMode();
    }

    public void showSendMessageViews() {
        chatOption = 2;
        applyInputMode();
    }

    /**
     * Offers a single switch: back to sending messages when in to-do mode, otherwise to adding a
     * to-do when the presenter supports to-dos. The menu item ids equal the chatOption values they
     * select, and the choice also sets or clears silent sending.
     */
    public void showChatDropdownOptions(View v) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        setSendNotificationOff(false);
                        chatOption = 0;
                        break;
                    case 1:
                        setSendNotificationOff(true);
                        chatOption = 1;
                        break;
                    case 2:
                        setSendNotificationOff(false);
                        chatOption = 2;
                        break;
                    default:
                        break;
                }
                // reset input mode
                applyInputMode();
                return false;
            }
        });

        if (chatOption == 0) {
            popupMenu.getMenu().add(0, 2, 0, R.string.Send_a_message);
        } else {
            if (mPresenter != null && mPresenter.hasTodo()) {
                popupMenu.getMenu().add(0, 0, 0, R.string.Add_a_To_Do_item);
            }
        }

        popupMenu.show();
    }

    /**
     * Turns notifications for sent messages on or off.
     *
     * @param isSilent If true messages will be silent
     */
    private void setSendNotificationOff(boolean isSilent) {
        // Does nothing without a presenter.
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(isSilent);
        }
    }

    @Override
    public void updateTypingIndicator(BinderMember binderMember, long chatTimeStamp) {
        if (binderMember != null && !binderMember.isMyself() && (mPresenter == null || !mPresenter.isPublicConversation())) {
            List<Object> baseVos = new ArrayList<>();
            baseVos.add(binderMember);
            Message msg = uiHandler.obtainMessage(1, 2, 0, baseVos);
            Bundle data = new Bundle();
            data.putLong("chat_feed_timestamp", chatTimeStamp);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * calculate the center point of action button, and set it to the floating image.
     */
    final void positionFloatingImage() {
        voiceButton.getLocationInWindow(locationInWindow);
        int floatingViewCenterX = locationInWindow[0] + (voiceButton.getWidth() / 2);
        int floatingViewCenterY = locationInWindow[1] + (voiceButton.getHeight() / 2);

        float floatingX = floatingViewCenterX - (floatingImageView.getWidth() / 2f);
        float floatingY = floatingViewCenterY - (floatingImageView.getHeight() / 2f);
        floatingImageView.setTranslationX(floatingX);
        floatingImageView.setTranslationY(floatingY);
    }

    /**
     * Moves the voice button left by targetActionX, kept within the screen: on a 1080 px screen
     * with a 144 px button at x 900 and an offset of -100, 1000 is clamped to 936. The second
     * value moves bottomLayout's x the same way, without clamping; a duration of 0 makes both
     * moves immediate.
     */
    private void animateButtonsTo(float targetActionX, float targetActionY) {

        targetActionX = voiceButton.getX() - targetActionX;
        if (targetActionX < 0) {
            targetActionX = 0;
        } else if (targetActionX > UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth()) {
            targetActionX = UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }

        targetActionY = bottomLayout.getX() - targetActionY;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(bottomLayout, "x", bottomLayout.getX(), targetActionY);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), targetActionX);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorX, animatorY);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * Checks whether the add file entry is enabled or not.
     *
     * @return boolean Returns true if adding files is allowed, false otherwise.
     */
    final boolean isAddFileEnabled() {
        /*
         * Check chat config exists. If it does exist then check
         * for the add file flag otherwise make it true by default
         */
        boolean isAddFile = chatConfig != null ? chatConfig.isAddFileEnabled() : true;

        // Both the presenter and the config, when present, must allow it: presenter true and
        // config false gives false, and no presenter gives false.
        return mPresenter != null ? mPresenter.hasAddFile() && isAddFile : false;
    }

    /**
     * Checks whether the voice message entry is enabled or not.
     *
     * @return boolean Returns true if allowed, false otherwise.
     */
    final boolean isVoiceMessageEnabled() {
        return chatConfig == null ? true : chatConfig.isVoiceMessageEnabled();
    }

    /**
     * The button starts disabled; refreshSendChatUI enables it.
     */
    private void initAddButton(View rootView, boolean showAttachPanel) {
        addButton = (BrandingImageButton) rootView.findViewById(R.id.iv_addbutton);
        addButton.setEnabled(false);
        addButton.setSelected(showAttachPanel);

        addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);

        // The sharing tip bubble appears while the stored "sharing_content_tips" value is true
        // (its default), posted 100 ms later to anchor on the add button.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view)) {
            if (isAddFileEnabled() && (boolean) SPUtils.get(ApplicationDelegate.getContext(), "sharing_content_tips", true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShareBubble(ChatFragment.this, addButton);
                    }
                }, 100);
            }
        }

        // When the presenter takes over the add button, taps go to the controller's add-files
        // listener; otherwise the button toggles the local attach panel.
        if (mPresenter.handleAddButtonClick()) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(view, null);
                    }
                }
            });
        } else {
            updateAddPanel();
            addButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleAddBtn();
                            updateAddPanel();
                        }
                    });
        }
    }

    /**
     * false returns to text input; true switches to voice input unless a meeting is using audio,
     * hides the keyboard and closes the emoji panel.
     */
    private void onTextOrVoiceClicked(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton == null) {
            return;
        }

        if (!isClicked) {
            isScrollPending = false;
            if (isDefaultInputLayout()) {
                inputContainer.setVisibility(View.VISIBLE);
                delayHandler.removeMessages(3);

                updateRecordButton(RECORD_STATE_NORMAL);
            } else {
                inputTextContainer.setVisibility(View.VISIBLE);
                holdTalkButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }

        } else {

            // A meeting that holds the audio device blocks voice input; an alert is shown and the
            // pending cancel is dropped.
            if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                cancelPending = false;
                return;
            }

            isScrollPending = true;
            UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
            if (isDefaultInputLayout()) {
                inputContainer.setVisibility(View.INVISIBLE);
                updateRecordButton(RECORD_STATE_PRE_RECORD);
                // With cancelPending set, message 3 ends the pre-record after DELAY_CANCEL.
                if (cancelPending) {
                    delayHandler.sendEmptyMessageDelayed(3, DELAY_CANCEL);
                }
            } else {
                inputTextContainer.setVisibility(View.INVISIBLE);
                holdTalkButton.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.keyboard_emoji);
            }

            if (checkLayout != null && checkButton != null && checkButton.isChecked()) {
                checkButton.performClick();
            }
        }
    }

    /**
     * Toggles the add button.
     */
    public void toggleAddBtn() {
        if (addButton != null) {
            addButton.setSelected(!addButton.isSelected());
        }
    }

    /**
     * Updates the add panel state.
     */
    final void updateAddPanel() {
        if (attachPanel == null || addButton == null) {
            return;
        }

        // close keyboard
        UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);

        // show/hide add file panel
        if (addButton.isSelected()) {
            inputEditText.requestFocus();
            attachPanel.setVisibility(View.VISIBLE);

            if (checkLayout != null && checkButton != null && checkButton.isChecked()) {
                checkButton.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }

        } else {
            attachPanel.setVisibility(View.GONE);
            if (fileImportFragment != null) {
                fileImportFragment.scrollToFirstItem();
            }
        }
    }

    @Override
    public void refreshSendChatUI(boolean success) {
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(success ? View.VISIBLE : View.GONE);
        }

        if (addButton != null) {
            addButton.setEnabled(true);
            addButton.setSelected(false);
        }

        if (attachPanel != null && attachPanel.getVisibility() == View.VISIBLE) {
            attachPanel.setVisibility(success ? View.VISIBLE : View.GONE);
        }

        if (!success) {
            clearEditingFeed();
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, binderMembers);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    /**
     * Sends the input box's text: with editMsg it updates editingFeed's comment, otherwise it
     * creates a to-do, a link file or a comment by chatOption. Afterwards the box is emptied and
     * the mode goes back to normal messages.
     */
    private void sendMessage(boolean editMsg) {
        if (inputEditText == null) {
            return;
        }
        String chatText = inputEditText.getText().toString();

        // "  \n " becomes empty once spaces and line breaks are removed, so nothing is sent.
        if (TextUtils.isEmpty(chatText) || TextUtils.isEmpty(chatText.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }

        if (chatController != null) {
            if (chatController.getChatMessageFilter() != null) {
                // Filter the message.
                chatText = chatController.getChatMessageFilter().filter(chatText);
            }
        }

        if (mPresenter != null) {
            if (editMsg) {
                // The edit path needs editingFeed to be set. Feed types 630, 632, 635, 636 and 637
                // update a flow comment, 260 a page comment, 605 a to-do comment, and any other
                // type goes through the offline comment update.
                switch (editingFeed.getType()) {
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        mPresenter.updateFlowComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 260:
                        mPresenter.updatePageComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 605:
                        mPresenter.updateTodoComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    default:
                        mPresenter.updateCommentOffline(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                }

            } else {
                switch (chatOption) {
                    case 0:
                        mPresenter.createBinderTodoWithMessage(chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 1:
                    case 2:
                        // Text that is a web link by itself, after trimming, becomes a link file
                        // instead of a comment.
                        if (StringUtils.isWeblink(chatText.trim())) {
                            mPresenter.createUrlFile(chatText.trim(), null, null);
                        } else {
                            mPresenter.createCommentOffline(chatText, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        }
                        break;
                }
                // always reset after send finished
                setSendNotificationOff(false);
            }
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // reset to comment
        chatOption = 2;
        applyInputMode();
        lastTypingIndicationTime = 0;
    }

    /**
     * Ends a recording and resets every recording flag, including tapRecording and cancelPending,
     * so the next startRecording begins from a clean state.
     */
    final void discardRecording() {
        // Rotation is unlocked only when no voice message is playing, since playback also locks
        // it.
        Log.d("chat_fragment", "discardRecording");
        AudioRecorder.getInstance().stop(true);
        if (voiceHelper != null && !voiceHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        isRecording = false;
        recordingFeed = null;
        holdRecording = false;
        tapRecording = false;
        cancelPending = false;
        onTextOrVoiceClicked(false);
        setInputHintVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }


    @Override
    public void startRecording(BinderFeed feed) {
        Log.d("chat_fragment", "startRecording");

        if (feed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }

        // Wrapping can fail, and then no recording starts.
        recordingFeed = DecoratedFeed.wrap(feed);
        if (recordingFeed == null) {
            return;
        }
        isRecording = true;
        if (voiceHelper != null) {
            voiceHelper.stop();
        }
        AndroidUtils.lockScreenRotation(true, getActivity());
        AudioRecorder.getInstance().start();
        recordStartTime = 0;

        delayHandler.sendEmptyMessage(0);
        if (isDefaultInputLayout()) {
            fadeAnimation = new AlphaAnimation(1, 0);
            fadeAnimation.setDuration(500);
            fadeAnimation.setRepeatCount(Animation.INFINITE);
            fadeAnimation.setRepeatMode(Animation.REVERSE);
            avatarView.startAnimation(fadeAnimation);
        }
    }

    /**
     * Unlocks screen rotation even when nothing was playing.
     */
    private void stopVoicePlayback() {
        if (voiceHelper != null) {
            voiceHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }


    /**
     * Return true if back button is pressed and action is handled.
     *
     * @return false if nothing to handle.
     */
    public boolean onBackPressed() {
        if (attachPanel != null && attachPanel.getVisibility() == View.VISIBLE) {
            if (addButton != null && addButton.isSelected()) {
                addButton.performClick();
                return true;
            }
        }
        if (checkLayout != null && checkLayout.getVisibility() == View.VISIBLE) {
            if (checkButton != null && checkButton.isChecked()) {
                checkButton.performClick();
                return true;
            }
        }
        return false;
    }

    @Nullable
    private String getUserBinderId() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO uv = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (uv != null) {
            return uv.toUserBinder().getBinderId();
        }
        return null;
    }

    @Nullable
    private UserBinder getUserBinder() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO uv = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (uv != null) {
            return uv.toUserBinder();
        }
        return null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = menuInfo.position;
            if (position >= 0 && position < chatAdapter.getCount()) {
                DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(position);
                if (feed == null) {
                    return super.onContextItemSelected(item);
                }

                final BinderFeed originalFeed = feed.getOriginalFeed();

                switch (item.getItemId()) {
                    // Bookmark feeds copy their web page address; the rest copy the comment's
                    // plain text.
                    case 100: // copy
                        if (feed.getFeedType() == DecoratedFeed.TYPE_BOOKMARK) {
                            String webpageURL = BinderFeedUtil.getWebPageURLWithFeedObject(originalFeed);
                            ClipboardUtil.copyToClipboard(getActivity(), webpageURL);
                        } else {
                            String normalComment = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(originalFeed));
                            ClipboardUtil.copyToClipboard(getActivity(), normalComment);
                        }
                        break;
                    // A comment with replies is deleted only after a dialog, which comes back as
                    // "delete_chat_message_dlg" in onClickPositive; one without replies is deleted
                    // straight away.
                    case 101: // delete
                        // a comment with replies is deleted only after confirmation
                        if (BinderFeedUtil.getRepliesCommentCount(originalFeed) > 0) {
                            if (originalFeed != null) {
                                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                String title = ApplicationDelegate.getString(R.string.Delete_Item_);
                                String msg = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);
                                builder.setTitle(title);
                                builder.setMessage(msg);
                                builder.setPositiveButton(R.string.Delete, this);
                                builder.setNegativeButton(R.string.Cancel, this);
                                Bundle args = new Bundle();
                                args.putString("objectId", originalFeed.getObjectId());
                                args.putString("itemId", originalFeed.getId());
                                builder.setExtras(args);

                                AlertDialogFragment dialog = builder.create();
                                super.showDialog(dialog, "delete_chat_message_dlg");
                            }
                        } else {
                            if (mPresenter != null) {
                                mPresenter.deleteFeed(originalFeed, false);
                            }
                        }
                        break;
                    case 102:
                        openFlow(feed, true);
                        break;
                    // Rich text is used when present, plain text otherwise; action id 114 goes
                    // with it to the binder chooser.
                    case 103: { // forward the comment to another binder
                        BinderComment binderComment = originalFeed.getBinderComment();
                        if (binderComment != null) {
                            String content = !TextUtils.isEmpty(binderComment.getRichText())
                                    ? binderComment.getRichText() : binderComment.getText();
                            Bundle args = new Bundle();
                            args.putBoolean("show_create_binder",
                                    Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                            args.putBoolean("show_current_binder", false);
                            args.putString("data", content);
                            args.putInt("action_id", 114);
                            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                                    ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                        }
                        break;
                    }
                    // Uses the comment's plain text, and people mentioned in it become the to-do's
                    // mentioned users.
                    case 104: { // create a to-do from the comment
                        BinderComment binderComment = originalFeed.getBinderComment();
                        if (binderComment != null) {
                            String text = binderComment.getText();
                            if (!TextUtils.isEmpty(text) && mPresenter != null) {
                                mPresenter.createTodo(text, null,
                                        MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues()));
                            }
                        }
                        break;
                    }
                    // Deletes a voice message and stops it if it is the one playing.
                    case 105: {
                        if (originalFeed != null && mPresenter != null) {
                            mPresenter.deleteFeed(originalFeed, false);
                        }

                        //stop playing voice comment if it is in deletion
                        if (voiceHelper != null && voiceHelper.isCurFeedPlaying(feed)) {
                            this.stopVoicePlayback();
                        }
                    }
                    break;
                    // Copies the to-do's name.
                    case 106:
                        if (originalFeed != null) {
                            BinderTodo todo = originalFeed.getTodo();
                            if (todo != null) {
                                String todoName = todo.getName();
                                ClipboardUtil.copyToClipboard(getActivity(), todoName);
                            }
                        }
                        break;
                    // Forwards a to-do that is not completed to another binder.
                    case 107: {
                        if (originalFeed != null) {
                            BinderTodo todo = originalFeed.getTodo();
                            if (todo != null) {
                                onForwardTodo(todo);
                            }
                        }
                    }
                    break;
                    case 108:
                        // delete todo
                        confirmDeleteTodo(originalFeed, "delete_todo_dlg");
                        break;
                    // Flips the favorite state.
                    case 110:
                        if (originalFeed != null && mPresenter != null) {
                            mPresenter.setFavorite(originalFeed, !originalFeed.isFavorite());
                        }
                        break;
                    // Starts editing a chat message in the input box.
                    case 111:
                        beginEditComment(feed, originalFeed.getBinderComment());
                        break;
                    case 112:
                        if (mPresenter != null) {
                            mPresenter.setFlowBookmark(originalFeed.getFlow(), true);
                        }
                        break;
                    // Meeting feeds of type 804 fetch the recording's link to share and other
                    // meetings share the meeting URL; file feeds share their resource; other feeds
                    // share the file's pages when its first page is of type 60, or the feed's own
                    // pages when there is no file.
                    case 113: { // Share the feed
                        if (feed.getFeedType() == DecoratedFeed.TYPE_MEET) {
                            UserBinder meet = originalFeed.getMeet();
                            if (feed.getOriginalFeed().getType() == 804) {
                                mPresenter.fetchMeetRecordUrlForShare(feed.getOriginalFeed(), meet, originalFeed.getMeetRecordSequence());
                            } else if (meet != null) {
                                String meetUrl = meet.getMeetUrl();
                                if (!TextUtils.isEmpty(meetUrl)) {
                                    ShareMenuHelper.sharePlainText(meetUrl);
                                }
                            }
                        } else if (feed.isFileFeed()) {
                            requestResourceShareUrl(originalFeed, originalFeed.getResource());
                        } else {
                            BinderFile file = null;
                            List<BinderPage> binderPages = null;
                            file = originalFeed.getFile();
                            if (file == null) {
                                binderPages = originalFeed.getPages();
                            } else {
                                if (file.getFirstPage() != null &&
                                        file.getFirstPage().getType() == 60) {
                                    binderPages = file.getPages();
                                }
                            }
                            requestFileShareUrl(file, binderPages);
                        }
                        break;
                    }
                    // Downloads the whole feed, so the file and page sources are cleared.
                    case 114:
                        decoratedFeed = feed;
                        selectedFile = null;
                        selectedPage = null;
                        this.onDownloadRes();
                        break;
                    case 115:
                        BinderPageUtil.onCopyAddress(originalFeed.getFirstPage());
                        break;
                    case 116:
                        if (mPresenter != null) {
                            mPresenter.setFlowBookmark(originalFeed.getFlow(), false);
                        }
                        break;
                    // Copies the feed's files, or its resource, to another binder or folder.
                    case 117: {
                        List<BinderFile> binderFiles = originalFeed.getFiles();
                        List<BinderPage> binderPages = originalFeed.getPages();
                        copyFeedToBinder(originalFeed, binderFiles);
                    }
                    break;
                    case 118:
                        onEditMeetClick(originalFeed);
                        break;
                    case 119:
                        if (originalFeed != null && mPresenter != null) {
                            mPresenter.deleteFlowComment(originalFeed);
                        }
                        break;
                    case 120:
                        confirmDeleteAttachment(originalFeed, "delete_flow_attachment_dlg");
                        break;
                    case 121:
                        beginEditComment(feed, BinderFeedUtil.getComment(originalFeed));
                        break;
                    case 122:
                        beginEditComment(feed, originalFeed.getPositionComment());
                        break;
                    case 123:
                        beginEditComment(feed, originalFeed.getPageComment());
                        break;
                    case 124:
                        if (originalFeed != null && mPresenter != null) {
                            mPresenter.deletePageComment(originalFeed);
                        }
                        break;
                    case 125:
                        beginEditComment(feed, originalFeed.getTodoComment());
                        break;
                    case 126:
                        if (originalFeed != null && mPresenter != null) {
                            mPresenter.deleteTodoComment(originalFeed);
                        }
                        break;
                    case 127:
                        confirmDeleteAttachment(originalFeed, "delete_todo_attachment_dlg");
                        break;
                    // Collects the referenced files and copies them; pages are sorted out as well.
                    case 128: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getTodoReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }
                        copyFeedToBinder(originalFeed, binderFiles);
                        break;
                    }
                    case 129: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getFlowReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }
                        copyFeedToBinder(originalFeed, binderFiles);
                        break;
                    }
                    // Shares the first referenced file with the referenced pages.
                    case 130: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getTodoReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }
                        requestFileShareUrl(binderFiles.get(0), binderPages);
                        break;
                    }
                    case 131: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getFlowReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }
                        requestFileShareUrl(binderFiles.get(0), binderPages);
                        break;
                    }
                    // Downloads the first referenced file, or the first page when no file is
                    // referenced; decoratedFeed is cleared so onDownloadRes uses that source.
                    case 132: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getTodoReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }

                        if (!binderFiles.isEmpty()) {
                            selectedFile = binderFiles.get(0);
                        } else if (!binderPages.isEmpty()) {
                            selectedPage = binderPages.get(0);
                        }
                        decoratedFeed = null;
                        this.onDownloadRes();
                        break;
                    }
                    case 133: {
                        List<BinderFile> binderFiles = new ArrayList<>();
                        List<BinderPage> binderPages = new ArrayList<>();
                        List<EntityBase> list = originalFeed.getFlowReference().getFiles();

                        for (EntityBase eb : list) {
                            if (eb instanceof BinderFile) {
                                binderFiles.add((BinderFile) eb);
                            } else if (eb instanceof BinderPage) {
                                binderPages.add((BinderPage) eb);
                            }
                        }
                        if (!binderFiles.isEmpty()) {
                            selectedFile = binderFiles.get(0);
                        } else if (!binderPages.isEmpty()) {
                            selectedPage = binderPages.get(0);
                        }
                        decoratedFeed = null;
                        this.onDownloadRes();
                        break;
                    }
                    // Unlike the other delete dialogs, this one carries the whole feed as a
                    // BinderFeedVO, and onClickPositive deletes it as a page comment.
                    case 134: {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
                        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
                        builder.setPositiveButton(R.string.Delete, this);
                        builder.setNegativeButton(R.string.Cancel);

                        Bundle args = new Bundle();
                        BinderFeedVO feedVO = new BinderFeedVO();
                        feedVO.copyFrom(originalFeed);
                        args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));

                        builder.setExtras(args);

                        AlertDialogFragment dialog = builder.create();
                        super.showDialog(dialog, "tag_delete_position_comment");
                    }
                    break;
                    case 135:
                        if (originalFeed != null) {
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
                            String msg = ApplicationDelegate.getString(R.string.Msg_delete_sign_file);
                            builder.setTitle(title);
                            builder.setMessage(msg);
                            builder.setPositiveButton(R.string.Delete, this);
                            builder.setNegativeButton(R.string.Cancel, this);
                            Bundle args = new Bundle();
                            args.putString("objectId", originalFeed.getObjectId());
                            args.putString("itemId", originalFeed.getId());
                            builder.setExtras(args);

                            AlertDialogFragment dialog = builder.create();
                            super.showDialog(dialog, "delete_sign_file_dlg");
                        }
                        break;
                    case 136:
                        confirmDeleteAttachment(originalFeed, "delete_pages_dlg");
                        break;
                    case 137:
                        confirmDeleteTodo(originalFeed, "delete_pure_todo_dlg");
                        break;
                    case 138:
                        openTodo(originalFeed.getTodo());
                        break;
                    // Asks for a to-do title and creates a to-do holding this feed's resource.
                    case 139: {
                        if (originalFeed != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                            builder.setTitle(R.string.Add_a_To_Do_item);
                            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
                            final EditText editText = (EditText) view.findViewById(R.id.editText);
                            builder.setView(view);
                            builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.addToDoWithFeedResource(originalFeed, editText.getText().toString(), MentionedPeopleUtil.getMentionedUserIds(editText.getText().toString(), mentionedPeopleAdapter.getOriginalValues()));
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIDevice.hideSoftKeyboard(editText.getContext(), editText);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            // Opens the dialog with the keyboard already showing.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dialog.show();

                            // getButton returns the button only after show(); Done stays disabled
                            // until the text has something besides spaces.
                            final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            okBtn.setEnabled(false);

                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable et) {
                                    if (okBtn != null) {
                                        String value = et.toString().trim();
                                        okBtn.setEnabled(!TextUtils.isEmpty(value));
                                    }
                                }
                            });
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            }
        }

        // The base class is called for every item, handled or not.
        return super.onContextItemSelected(item);
    }

    /**
     * Enters edit mode for a comment: a previous edit is ended first, the row leaves the list
     * while edited, to-do mode is switched off and the edit bar replaces the send controls. The
     * text goes in with the cursor at its end, and focus and keyboard follow 200 ms later.
     */
    private void beginEditComment(final DecoratedFeed feed, final BinderComment comment) {
        clearEditingFeed();
        BinderFeed originalFeed = feed.getOriginalFeed();
        editingFeed = originalFeed;

        if (chatAdapter != null) {
            //remove current editing feed if it is the last one
            chatAdapter.removeEditFeedFromUI(feed);
        }

        if (chatOption == 0) {
            showSendMessageViews();
        }

        showRecordingUI(true);

        if (originalFeed != null && inputEditText != null && comment != null) {
            editingText = BinderCommentUtil.getComment(comment);
            inputEditText.setText(editingText);
            inputEditText.setSelection(editingText.length());
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200);
        }
    }

    /**
     * Hands a meeting to the controller's edit-meet listener; feeds whose flow base object is not
     * a UserBinder are ignored.
     */
    public void onEditMeetClick(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder userBinder = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof UserBinder) {
            userBinder = (UserBinder) baseObject;
        } else {
            return;
        }

        if (chatController != null && chatController.getEditMeetActionListener() != null) {
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl(userBinder));
        }
    }

    RelativeLayout mBottomLayout;

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed,
            final View view, Object data) {
        switch (type) {
            case AUDIO:
                playVoiceFeed(feed);
                break;
            case AVATAR: // show member profile
                if (feed != null) {
                    BinderMember member = feed.getOriginalFeed().getActor();
                    if (member != null) {
                        // The presenter may handle the profile itself; otherwise a broadcast asks
                        // for the profile page when that flag is on.
                        if (mPresenter == null || !mPresenter.handleUserProfile(member)) {
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                                Intent intent = new Intent(SdkIntent.ACTION_SHOW_USER_PROFILE);
                                BinderMemberVO memberVO = new BinderMemberVO();
                                memberVO.copyFrom(member);
                                intent.putExtra("BinderMemberVO", Parcels.wrap(memberVO));
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }
                    }
                }
                break;
            // A long press on another member's avatar inserts a mention unless a recording is on;
            // a controller listener, when registered, gets the press instead.
            case AVATAR_LONG: // mention member
                if (feed != null) {
                    if (isRecording) {
                        break;
                    }
                    if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
                        BinderMember member = feed.getOriginalFeed().getActor();
                        chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(member));
                        break;
                    }

                    if (!feed.isMyself()) {
                        BinderFeed originalFeed = feed.getOriginalFeed();
                        if (inputEditText != null && originalFeed != null && !TextUtils.isEmpty(BinderFeedUtil
                                .getActorName(originalFeed))) {
                            clearEditingFeed();
                            String content = inputEditText.getText().toString();
                            // With "hi" in the box and the cursor at 2, the result is "hi @name ";
                            // with the cursor at 0 it becomes "@name hi".
                            String title = String.format("@%s", BinderFeedUtil.getActorName(originalFeed).trim());
                            int cursor = inputEditText.getSelectionStart();
                            Editable edit = inputEditText.getText();/// 得到输入框对象
                            edit.insert(cursor, cursor > 0 ? String.format(" %s ", title) : String.format("%s ", title));
                            if (!TextUtils.isEmpty(edit)) {
                                Selection.setSelection(edit, edit.length());
                            }
                            inputEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIDevice.showSoftKeyboard(getActivity(), inputEditText);
                                }
                            }, 200);
                        }
                    }
                    // Switches the input back to text so the mention can be seen.
                    inputContainer.setVisibility(View.VISIBLE);
                    if (!isDefaultInputLayout() && isVoiceMessageEnabled()) {
                        inputTextContainer.setVisibility(View.VISIBLE);
                        holdTalkButton.setVisibility(View.INVISIBLE);
                        voiceButton.setImageResource(R.drawable.chat_action_record);
                    }
                }
                break;
            // Only type 200 feeds with a playable page are played: a stored local file when it
            // exists, otherwise the page's URL. Page type 40 plays as audio, 30 and 70 as video.
            case VIDEO: {
                BinderFeed feedObj = feed.getOriginalFeed();
                if (feedObj == null) {
                    break;
                }
                if (isPlayableFeed(feedObj) && feedObj.getType() == 200) {
                    //play the media
                    BinderPage page = getPlayablePage(feedObj);
                    if (page != null) {
                        String path = page.getVectorPath();
                        Uri dataURI = null;
                        if (TextUtils.isEmpty(path)) {
                            path = page.getVectorUrl();
                            dataURI = Uri.parse(path);
                        } else {
                            File file = new File(path);
                            if (file.exists()) {
                                dataURI = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
                            }
                        }

                        if (!TextUtils.isEmpty(path)) {
                            stopVoicePlayback();
                            switch (page.getType()) {
                                case 40:
                                    UIDevice.playAudio(ApplicationDelegate.getContext(), dataURI);
                                    break;
                                case 30:
                                case 70:
                                    UIDevice.playVideo(ApplicationDelegate.getContext(), dataURI);
                                    break;
                            }
                        }
                    }
                }
                break;
            }
            // A page tap opens the page view; a note tap opens auto-recording.
            case PAGE: {
                openFeedPage(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            case NOTE: {
                openFeedPage(feed.getOriginalFeed(), ChatStateConstants.STATE_5);
                break;
            }
            // data is the attachment's index; an index outside the list finds nothing.
            case EMAIL_RESOURCE: // downloading email file
            {
                BinderFeed feedObj = feed.getOriginalFeed();
                int index = ((Integer) data).intValue();
                BinderResource emailAttachment = getEmailAttachment(feedObj, index);
                if (emailAttachment == null) {
                    Log.e("chat_fragment", "No resource");
                    break;
                }
                BinderFile binderFile = emailAttachment.getFile();
                if (binderFile != null) {
                    // start page view activity
                    Navigator.navigateToPageView(getActivity(), feedObj.getBinderObject(), binderFile);
                }
                break;
            }
            case EMAIL_RESOURCE_SHARE:
                // requesting share link
            {
                BinderFeed feedObj = feed.getOriginalFeed();
                int index = ((Integer) data).intValue();
                if (feedObj == null) {
                    Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
                    break;
                }
                List<BinderResource> resources = feedObj.getEmailAttachments();
                if (resources != null) {
                    BinderResource emailAttachment = getEmailAttachment(feedObj, index);
                    requestResourceShareUrl(feedObj, emailAttachment);

                }
                break;
            }
            case TODO: {
                openTodo(data);
                break;
            }
            case TODO_ACTIVITIES:
                if (modelDelegate != null) {
                    modelDelegate.openTodoActivities((BinderTodo) data);
                }
                break;
            case EDIT_PAGE: {
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed != null) {
                    openFeedPage(originalFeed, ChatStateConstants.STATE_4);
                }
                break;
            }
            // Before the feed menu opens for the listed feed types, the controller's two-factor
            // listener must confirm; other feeds, or no listener, open the menu at once.
            case CONTAINER_LONG: {
                Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed,
                        view);
                if (feed == null) {
                    getActivity().openContextMenu(view);
                    break;
                }
                String binderId = feed.getOriginalFeed().getBinderId();
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(binderId, "ChatController");
                if (controller != null && controller.get2FAActionListener() != null) {
                    int feedType = feed.getOriginalFeedType();
                    // only these feed types ask for two-factor verification before the menu opens
                    if (feedType == 200 || feedType == 201 || feedType == 640 || feedType == 720
                            || feedType == 642 || feedType == 722 || feedType == 641 || feedType == 721
                            || feedType == 647 || feedType == 645 || feedType == 646 || feedType == 726
                            || feedType == 606 || feedType == 724) {
                        controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean verified) {
                                // A null or false result leaves the menu closed.
                                if (!Boolean.TRUE.equals(verified)) {
                                    return;
                                }
                                getActivity().openContextMenu(view);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                            }
                        });
                        break;
                    }
                }
                Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
                getActivity().openContextMenu(view);
                break;
            }
            case BEGINNING_ADD_MEMBERS: {
                if (modelDelegate != null) {
                    UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    UserBinder binder = vo.toUserBinder();
                    modelDelegate.addTeamMembers(binder.getInnerBinder());
                }
                break;
            }
            // Opens a fixed website; a malformed URL passes null on.
            case BEGINNING_ADD_SERVICE: {
                URL websiteUrl = null;
                try {
                    websiteUrl = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), websiteUrl);
                break;
            }
            case BEGINNING_EMAIL_TO_BINDER: {
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            }
            case BEGINNING_EDIT:
                editDescription((String) data);
                break;
            case PLAY_MEET_RECORDING: {
                String uri = feed.getOriginalFeed().getMeetRecordUrl();
                if (uri != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                } else {
                    Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            }
            case JOIN_MEET: {
                if (feed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, feed is null");
                    break;
                }

                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder meet = originalFeed.getMeet();
                // A registered join-meet listener takes the meeting and the method returns without
                // hiding the keyboard.
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    return;
                }
                break;
            }
            // A deleted sign file is not opened.
            case SIGN: {
                SignatureFile originalSignatureFile = feed.getOriginalFeed().getOriginalSignatureFile();
                if (originalSignatureFile.isDeleted()) {
                    return;
                }
                BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, originalSignatureFile, false);
                break;
            }
            // The dialog is kept in alertDialog so notifyItemsUpdated can dismiss it if the feed
            // changes while it is open.
            case CANCEL_UPLOADING: {
                if (feed == null) {
                    break;
                }
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null) {
                    break;
                }
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                String message = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.Confirm, this);
                builder.setNegativeButton(R.string.Cancel, this);
                Bundle extras = new Bundle();
                extras.putString("objectId", originalFeed.getObjectId());
                extras.putString("itemId", originalFeed.getId());
                builder.setExtras(extras);
                alertDialog = builder.create();
                super.showDialog(alertDialog, "cancel_uploading_dlg");
                break;
            }
            // The contact card comes from the tapped view's tag.
            case SAVE_CONTACT: {
                VCard vCard = (VCard) view.getTag(R.id.tag_key_2);
                ContactFileUtil.saveContact(getActivity(), vCard);
                break;
            }
            // Button data sits in the view's tags 1 to 4 as action, URL, data and subtype;
            // "bot_account_link" asks for a web app token, "bot_postback" posts data back, and
            // "callback" does nothing.
            case MXBUTTON:
                if (feed != null) {
                    Log.e("chat_fragment", "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                    String action = (String) view.getTag(R.id.tag_key_1);
                    String url = (String) view.getTag(R.id.tag_key_2);
                    String data_ = (String) view.getTag(R.id.tag_key_3);
                    String sub_type = (String) view.getTag(R.id.tag_key_4);
                    if ("bot_account_link".equals(action)) {
                        // send account link request
                        if (mPresenter != null) {
                            mPresenter.createWebAppToken(feed.getOriginalFeed());
                        }
                    } else if ("bot_postback".equals(action)) {
                        // bot data callback request
                        if (mPresenter != null) {
                            mPresenter.botPostBack(feed.getOriginalFeed(), data_, url, sub_type,
                                    ApplicationDelegate.getInstance().getDomainUrl());
                        }
                    } else if ("callback".equals(action)) {
                    }
                }
                break;
            case FLOW: {
                openFlow(feed, false);
                break;
            }
            case FLOW_BASE_OBJECT_PAGE: {
                openFlowItem(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            case TODO_ATTACHMENT: {
                openTodoItem(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            // Opens what the flow is about: a page that is not deleted, a sign file that is not
            // deleted, or a file.
            case FLOW_ATTACHMENT: {
                BinderFeed originalFeed = feed.getOriginalFeed();
                int state = ChatStateConstants.STATE_1;

                if (originalFeed != null) {
                    BinderFlow flow = originalFeed.getFlow();
                    if (flow != null) {
                        EntityBase baseObject = flow.getBaseObject();
                        if (baseObject != null) {
                            BinderObject binderObject;
                            if (baseObject instanceof BinderPage) {
                                BinderPage page = (BinderPage) baseObject;
                                if (page != null && !page.isDeleted()) {
                                    openFeedTarget(originalFeed, state, page);
                                }
                            } else if (baseObject instanceof SignatureFile) {
                                SignatureFile file = (SignatureFile) baseObject;
                                if (!file.isDeleted()) {
                                    binderObject = originalFeed.getBinderObject();
                                    Navigator.navigateToViewSignAtFile(getContext(), binderObject, file, false);
                                }
                            } else if (baseObject instanceof BinderFile) {
                                BinderFile binderFile = (BinderFile) baseObject;
                                openFeedTarget(originalFeed, state, binderFile);
                            }
                        }
                    }
                }
                break;
            }
            case SHOW_CONTACT_DETAILS: {
                BinderFileVO svo = new BinderFileVO();
                BinderFile binderFile = feed.getOriginalFeed().getFile();
                if (binderFile != null) {
                    Bundle args = new Bundle();
                    svo.copyFrom(binderFile);
                    Parcelable parcelable = Parcels.wrap(svo);
                    args.putParcelable("BinderFileVO", parcelable);
                    UIDevice.showAdaptiveUI(getContext(),
                            MXStackActivity.class,
                            ContactFileDetailsFragment.class.getName(),
                            args);
                }
                break;
            }
            // A missed-call tap goes to the controller's listener when registered; otherwise a
            // call-back dialog appears unless the user agent equals one fixed value.
            case INITIATE_AUDIO_CALL: {
                BinderMember missedMember = feed.getOriginalFeed().getMeet().getOwner();

                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(missedMember));
                    break;
                }

                String enterprise = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();

                if (!"Acme SDK".equals(enterprise) && missedMember != null) {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
                    String message = ApplicationDelegate.getString(R.string.You_are_about_to_call_back,
                            UserNameUtil.getDisplayName(missedMember));

                    builder.setTitle(title).setMessage(message);
                    Bundle extras = new Bundle();
                    extras.putString("objectId", missedMember.getObjectId());
                    extras.putString("itemId", missedMember.getId());
                    builder.setExtras(extras);
                    builder.setPositiveButton(R.string.Call, this);
                    builder.setNegativeButton(R.string.Cancel, this);
                    super.showDialog(builder.create(), "dial_missed_call_dlg");
                }
                break;
            }
            default:
                break;
        }
        // Reached after every case that breaks out of the switch; the cases that return skip it.
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Shows a delete dialog whose extras keep the feed's object id and id; onClickPositive
     * rebuilds a feed from them by the dialog's tag.
     */
    private void confirmDeleteTodo(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Confirm);
        String message = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setExtras(extras);
        super.showDialog(builder.create(), tag);
    }

    private void confirmDeleteFile(BinderFeed feed, String tag) {
        if (feed == null) return;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setExtras(extras);
        super.showDialog(builder.create(), tag);
    }

    /**
     * The voice helper is created on first use with this fragment as its listener, so playback
     * reports to onPlayStateChanged and onPlayCompleted.
     */
    private void playVoiceFeed(DecoratedFeed feed) {
        if (voiceHelper == null) {
            if (voiceHelper == null) {
                voiceHelper = new VoiceFeedHelper(this);
            }
        }

        if (voiceHelper != null) {
            voiceHelper.play(feed);
        }
    }

    /**
     * Type 200 is playable when any of its pages is; type 260 when its page comment has media with
     * a positive duration; other types are not.
     */
    private static boolean isPlayableFeed(BinderFeed feedObj) {
        if (feedObj == null) {
            return false;
        }
        boolean playable = false;
        switch (feedObj.getType()) {
            case 200:
                List<BinderPage> pages = feedObj.getPages();
                if (pages != null) {
                    for (BinderPage page : pages) {
                        if (page != null && page.isPlayable()) {
                            playable = true;
                            break;
                        }
                    }
                }
                break;
            case 260: {
                BinderComment pageComment = feedObj.getPageComment();
                if (pageComment.hasMedia() && pageComment.getMediaDuration() > 0) {
                    playable = true;
                }
                break;
            }
            default:
                break;
        }

        return playable;
    }

    /**
     * Returns the first playable page of a type 200 feed, or null.
     */
    private static BinderPage getPlayablePage(BinderFeed feedObj) {
        if (feedObj == null) {
            return null;
        }

        switch (feedObj.getType()) {
            case 200:
                List<BinderPage> pages = feedObj.getPages();
                if (pages != null) {
                    for (BinderPage page : pages) {
                        if (page != null && page.isPlayable()) {
                            return page;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Picks what to open: a page comment's page, then a position comment's page, then the file
     * when the feed has no first page, and otherwise the first page that is not deleted.
     */
    private void openFeedPage(BinderFeed feed, int state) {
        if (feed == null) {
            return;
        }
        BinderPage candidate = null;
        if (feed.getPageComment() != null) {
            BinderPage page = feed.getPageComment().getPage();
            if (page != null) {
                openFeedTarget(feed, state, page);
                return;
            }
        }
        if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null && feed.getFlow().getBaseObject()
                instanceof BinderPositionComment) {
            BinderPage page = ((BinderPositionComment) feed.getFlow().getBaseObject()).getPage();
            if (page != null) {
                openFeedTarget(feed, state, page);
                return;
            }
        }

        if (feed.getFirstPage() == null) {
            openFeedTarget(feed, state, feed.getFile());
            return;
        }
        List<BinderPage> pages = feed.getPages();
        if (pages != null) {
            for (int index = 0; index < pages.size(); index++) {
                candidate = pages.get(index);
                if (candidate != null && !candidate.isDeleted()) {
                    break;
                }
            }
        }
        openFeedTarget(feed, state, candidate);
    }

    /**
     * Opens a page or file in the view chosen by state; a state of 0, a null entity, another
     * entity type or a missing binder object does nothing.
     */
    private void openFeedTarget(BinderFeed feed, int state, EntityBase entity) {
        if (feed == null || state == 0 || entity == null) {
            return;
        }

        if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            return;
        }

        BinderObject object = feed.getBinderObject();
        if (entity == null || object == null) {
            return;
        }

        // Playback is stopped before leaving the chat.
        stopVoicePlayback();
        switch (state) {
            case ChatStateConstants.STATE_1:
                Navigator.navigateToPageView(getActivity(), object, entity);
                break;
            case ChatStateConstants.STATE_2:
                Navigator.navigateToCommentAtPageView(getActivity(), object, null, entity);
                break;
            case ChatStateConstants.STATE_3:
                Navigator.navigateToAnnotationAtPageView(getActivity(), object, entity, false);
                break;
            case ChatStateConstants.STATE_4:
                Navigator.navigateToEditAtPageView(getActivity(), object, entity, false);
                break;
            case ChatStateConstants.STATE_5:
                Navigator.navigateToAutoRecordingAtPageView(getActivity(), object, entity);
                break;
            default:
                break;
        }
    }

    private void requestFileShareUrl(BinderFile file, List<BinderPage> ids) {
        if(mPresenter != null) mPresenter.requestFilePublicViewUrlForShare(file, ids);
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> ids,
                                                  String url, String pin, String expiredDate) {
        if (mPresenter == null) return;

        if(mPresenter.handleShareResource(url, pin, expiredDate)) return;
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider)mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        boolean canAddComment = false;
        if(file != null) {
            PageFeedShareHelper.getInstance().setSource(file);
        } else if(ids != null && !ids.isEmpty()) {
            BinderPage page = ids.get(0);
            if(page != null) {
                if(((PageElementsDataProvider)mPresenter).getPageElements(page).size() > 0) {
                    canAddComment = true;
                }
                PageFeedShareHelper.getInstance().setSource(page);
            }
        }
        PageFeedShareHelper.getInstance().showShareOptions(BinderPageUtil.canOpenIn(ids), canAddComment, url,
                1);
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter == null) return;

        if(mPresenter.handleShareResourceFailed(errorCode, errorMessage)) return;
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String pin, String expiredDate) {
        if (mPresenter == null) return;

        if(mPresenter.handleShareResource(url, pin, expiredDate)) return;
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider)mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(feed.getResource());
        PageFeedShareHelper.getInstance().showShareOptions(!feed.isMeetFeed(), false, url,
                2);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter == null) return;

        if(mPresenter.handleShareResourceFailed(errorCode, errorMessage)) return;
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    /**
     * Index 2 with two attachments returns null, as does a negative index or a null feed.
     */
    private static BinderResource getEmailAttachment(BinderFeed feed, int index) {
        if (feed == null || index < 0)
            return null;
        List<BinderResource> emailAttachments = feed.getEmailAttachments();
        if (index < emailAttachments.size()) {
            return emailAttachments.get(index);
        } else {
            return null;
        }
    }

    private void requestResourceShareUrl(BinderFeed feed, BinderResource resource) {
        if(mPresenter != null)
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
    }

    /**
     * data from the row must be an AbsTodo.
     */
    private void openTodo(Object extra) {
        if (modelDelegate != null) {
            modelDelegate.openTodo((AbsTodo) extra, true);
        }
    }

    @Override
    public void showBinderEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("binder_email", email);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                BinderEmailFragment.class.getName(), bundle);
    }

    /**
     * The presenter keeps the to-do, then the binder chooser opens with action id 115.
     */
    public void onForwardTodo(BinderTodo todo) {
        if(todo == null || mPresenter == null) return;
        mPresenter.setForwardTodo(todo);

        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder",
                Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 115);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
    }

    /**
     * Replaces any open description editor; the transaction goes on the back stack so Back closes
     * the editor.
     */
    public void editDescription(String des) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(des);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, "descriptionEditor");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);

                mPresenter.deletePageFeed(feed);
            }
        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);

                mPresenter.deleteFlowAttachment(feed);
            }
        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);

                mPresenter.deleteTodoAttachment(feed);
            }
        } else if ("delete_todo_dlg".equals(tag)
                || "delete_chat_message_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFeed(feed, false);
            }
        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);

                mPresenter.deletePureTodo(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);

                mPresenter.cancelUploading(feed);
            }
        } else if ("tag_delete_position_comment".equals(tag)) {
            // This dialog stored the whole feed, so the full feed is passed on.
            if (mPresenter != null) {
                final Parcelable array = dialogFragment.getArguments().getParcelable(
                        "BinderFeedVO");
                BinderFeedVO binderFeedVO = (BinderFeedVO) (Parcels.unwrap(array));
                mPresenter.deletePageComment(binderFeedVO.toBinderFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
            Bundle args = dialogFragment.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);

            if (mPresenter != null) mPresenter.deleteSignatureFile(feed);
        } else if ("dial_missed_call_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialogFragment.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderMember member = new BinderMember();
                member.setObjectId(objectId);
                member.setId(itemId);

                mPresenter.initateVoiceCall(member);
            }
        }
    }

    /**
     * Does nothing while a meeting is running or when the binder is not a meeting; joins a started
     * meeting, otherwise starts it.
     */
    public void startScheduledMeet(UserBinder binder) {
        if(LiveMeetManager.isMeetInProgress()) {
            Log.w("chat_fragment", "startScheduledMeet(), meet already started!");
            return;
        }
        if(binder == null || !binder.isMeet()) {
            Log.w("chat_fragment", "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (binder.isMeetStarted()) {
            if(mPresenter != null) {
                mPresenter.joinMeet(binder);
            }
        } else {
            if(mPresenter != null) {
                mPresenter.startScheduledMeet(binder);
            }
        }
    }

    /**
     * When checkSelfPermission returns true the storage permission is requested with code 117 and
     * the download waits; onRequestPermissionsResult calls back in when it is granted.
     */
    public void onDownloadRes() {
        if (AndroidUtils.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Log.i("chat_fragment", "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (modelDelegate != null)
                modelDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        117);
            return;
        }

        // The whole feed is used first, then a single file, then a single page; each callback
        // clears its source so the next download starts fresh.
        if (decoratedFeed != null) {
            final ChatFragment fragment = this;
            DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider)mPresenter, decoratedFeed.getOriginalFeed(),
                    new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadResource(String type, BinderResource resource) {
                            if (mPresenter != null)
                                mPresenter.requestDownloadUrl(type, resource);
                            fragment.decoratedFeed = null;
                        }

                        @Override
                        public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                            if (mPresenter != null)
                                mPresenter.requestDownloadUrl(type, ids, downloadPdf);
                            fragment.decoratedFeed = null;
                        }
                    });
        } else if (selectedFile != null) {
            final ChatFragment fragment = this;
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider)mPresenter, selectedFile,
                    new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String type, BinderResource resource) {
                    if(mPresenter != null)
                        mPresenter.requestDownloadUrl(type, resource);
                    fragment.selectedFile = null;
                }

                @Override
                public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                    if(mPresenter != null)
                        mPresenter.requestDownloadUrl(type, ids, downloadPdf);
                    fragment.selectedFile = null;
                }
            });
        } else if (selectedPage != null) {
            final ChatFragment fragment = this;
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider)mPresenter, selectedPage,
                    new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String type, BinderResource resource) {
                    if(mPresenter != null)
                        mPresenter.requestDownloadUrl(type, resource);
                    fragment.selectedPage = null;
                }

                @Override
                public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                    if(mPresenter != null)
                        mPresenter.requestDownloadUrl(type, ids, downloadPdf);
                    fragment.selectedPage = null;
                }
            });
        }
    }

    /**
     * A feed with a resource is copied as a resource (action 119); otherwise its files are copied
     * (action 124). The binder chooser opens when the presenter allows copying to another binder,
     * otherwise the folder chooser of this binder.
     */
    private void copyFeedToBinder(BinderFeed feed, List<BinderFile> binderFiles) {
        if (feed == null) return;

        Bundle args = new Bundle();
        args.putString("sourceBoardId", getUserBinderId());
        args.putInt("action_module", 2);

        if(feed.getResource() != null) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 119);
            if(mPresenter != null) mPresenter.setCopiedFeed(feed);
        } else if (binderFiles != null && !binderFiles.isEmpty()) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 124);
            if(mPresenter != null) mPresenter.setCopiedFiles(binderFiles);
        }

        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder",
                Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWriteBinder());

        Bundle host = super.getArguments();
        args.putParcelable("UserBinderVO", host.getParcelable("UserBinderVO"));
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean isMoveOp) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (!isMoveOp) {
            if(chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (modelDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                modelDelegate.openTargetBinderAfterCopied(binder);
            }
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }


    @Override
    public void addPageButtonClicked() {
        addButton.setSelected(false);
        updateAddPanel();
    }

    @Override
    public void onRequestDownloadUrlSuccess(final String uri, final String filename) {
        String newFileName = filename;
        DownloadUtils.download(getActivity(), Uri.parse(uri.toString()), newFileName);
    }

    @Override
    public void scrollToFeed(EntityBase feed, boolean needLoadIfNotExist) {
        if(feed == null) {
            return;
        }

        int pos = 0;
        String binderId = "";
        if(feed instanceof BinderFeed) {
            binderId = ((BinderFeed) feed).getBinderId();
            pos = chatAdapter.getPosition(((BinderFeed) feed).getId());
        }

        // Anything other than a BinderFeed keeps binderId empty, which fails this check.
        if(!binderId.equals(getUserBinder().getBinderId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }
        if(pos != -1) {
            if(pos >= 0) {
                // do our best
                final int triggerPos = pos;
                // Waits for the next layout, removes the listener so it runs once, then scrolls
                // only if the target is at or beyond the visible edges: with rows 10 to 20
                // visible, 15 stays put and 10 scrolls.
                chatListView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int visibleFirst = chatListView.getFirstVisiblePosition();
                                int visibleLast = chatListView.getLastVisiblePosition();
                                if (triggerPos <= visibleFirst || triggerPos >= visibleLast)
                                    chatListView.smoothScrollToPosition(triggerPos);
                            }
                        }
                );
                chatAdapter.notifyDataSetChanged();
            }
            pendingScrollFeed = null;
        } else if(needLoadIfNotExist) {
            pendingScrollFeed = (BinderFeed) feed;
            mPresenter.setEntityBase(null, pendingScrollFeed.getSequence());
            mPresenter.reloadFeeds();
        }
    }


    @Override
    public void navigateToMeet(String joinUrl) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }


    @Override
    public void addLoadingFootView() {
        if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeLoadingFootView() {
        if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.GONE);
    }

    private boolean canWriteBinder() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }
        return false;
    }

    /**
     * Uploads the files passed under "extra_open_in_binder" to that binder; the key is removed
     * after reading so a later call does not upload again. Without read permission the request
     * goes out with code 127 and the upload waits.
     */
    public void checkOpenIn() {
        if (isDetached()) return;

        if (AndroidUtils.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            Log.i("chat_fragment", "Request <READ_EXTERNAL_STORAGE> permission");
            if (modelDelegate != null)
                modelDelegate.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        127);
            return;
        }

        UserBinder targetBinder = null;
        if (getArguments().containsKey("extra_open_in_binder")) {
            UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable(
                    "extra_open_in_binder"));
            targetBinder = binderVO.toUserBinder();
            getArguments().remove("extra_open_in_binder");
        }

        if (mPresenter != null && targetBinder != null)
            mPresenter.uploadOpenInFiles(targetBinder);
    }

    @Override
    public void notifyListDataChanged() {
        if (chatAdapter != null) {
            //notify who need time update
            if (mPresenter.isPublicConversation())
                chatAdapter.isReadStatusEnabled();
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (pendingInvitesView != null) {
            pendingInvitesView.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (null != pendingInvitesText && pendingInvitesCount > 0) {
            String pluralsStr = ApplicationDelegate.getQuantityString(
                    R.plurals.FR_pending_invites, pendingInvitesCount, pendingInvitesCount);
            pendingInvitesText.setText(pluralsStr);
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i("chat_fragment", "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (docNotificationView != null) {
            docNotificationView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (null != pendingDocumentsText && pendingDocumentsCount > 0) {
            String pluralsStr = getResources().getQuantityString(
                    R.plurals.number_documents_need_your_signature, pendingDocumentsCount,
                    pendingDocumentsCount);
            pendingDocumentsText.setText(pluralsStr);
        }
    }

    @Override
    public void showPendingTransactions(int pendingTransactions) {
        if (transactionsView != null) {
            transactionsView.setVisibility(pendingTransactions > 0 ? View.VISIBLE : View.GONE);
        }
        if (null != nameText && pendingTransactions > 0) {
            String pluralsStr = getResources().getQuantityString(
                    R.plurals.pending_transactions, pendingTransactions, pendingTransactions);
            nameText.setText(pluralsStr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 117: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.onDownloadRes();
                } else {
                    return;
                }
                break;
            }
            case 127: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      checkOpenIn();
                }
                break;
            }
        }
    }

    // offset of each draggable image to the touch point
    float dragOffsetX = 0, dragOffsetY = 0;

    private LinearLayout emojiconsLayout;

    private CheckableImageButton emojiconButton;

    LinearLayout unreadIndicatorLayout;

    private RelativeLayout extraActionLayout;

    private LinearLayout importLayout;

    /**
     * true shows the edit bar in place of the send, add, extra and voice buttons; false restores
     * them, with a 44 dp gap on the right of the input in the default layout and on the left in
     * the classic one.
     */
    private void showRecordingUI(boolean show) {
        if (show) {
            onTextOrVoiceClicked(false);
            editChatLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            if (extraActionLayout != null)
                extraActionLayout.setVisibility(View.INVISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            editChatLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.INVISIBLE);
            if (extraActionLayout != null)
                extraActionLayout.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
            } else {
                params.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
            }
            inputContainer.setLayoutParams(params);
        }
    }

    /**
     * Ends an edit: the row goes back into the list, the edit state clears and the box empties;
     * nothing happens when no edit is running.
     */
    private void clearEditingFeed() {
        if (editingFeed == null) {
            return;
        }
        showRecordingUI(false);
        if (null != chatAdapter) {
            chatAdapter.resumeEditFeedToUI(editingFeed);
        }
        editingFeed = null;
        editingText = null;
        if (null != inputEditText) {
            inputEditText.setText("");
        }
    }

    private TextView unreadCountText;

    /**
     * The hold hint and the record panel are shown in turn: true shows the panel and hides the
     * hint.
     */
    final void setInputHintVisible(final boolean visible) {
        if (null != headerTextView) {
            headerTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (null != recordLayout) {
            recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the voice button changes; unknown states leave it as it is.
     */
    private void updateRecordButton(final int recordState) {
        if (null == voiceButton) {
            return;
        }

        switch (recordState) {
            case RECORD_STATE_NORMAL:
                //Fall through
            case RECORD_STATE_PRE_RECORD:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(
                        OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            case RECORD_STATE_HOLD:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case RECORD_STATE_RECORDING:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            default:
                break;
        }
    }



    @Override
    public void navigateToBotAutoLink(String api) {
        if (!TextUtils.isEmpty(api)) {
            URL url = null;
            try {
                url = new URL(api);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), url);
        }
    }

    /**
     * Opens the feed's flow; feeds whose resource is still converting are ignored.
     */
    private void openFlow(final DecoratedFeed feed, boolean audio) {
        if (feed == null || feed.isResourceConverting()) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        Navigator.navigateToFlow(getActivity(), originalFeed, audio);
    }

    /**
     * Opens the first referenced file, or the first referenced page that is not deleted; a deleted
     * or empty flow reference opens nothing.
     */
    private void openFlowItem(BinderFeed feed, final int startPageIndex) {
        if (feed == null) {
            return;
        }
        FlowReference flow = feed.getFlowReference();
        if (flow == null || flow.isDeleted()) {
            return;
        }
        List<EntityBase> files = flow.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (EntityBase file : files) {
            if (file instanceof BinderPage) {
                BinderPage page = (BinderPage) file;
                // open flow item
                if (page != null && !page.isDeleted()) {
                    openFeedTarget(feed, startPageIndex, page);
                    break;
                }
            } else if (file instanceof BinderFile) {
                openFeedTarget(feed, startPageIndex, (BinderFile) file);
                break;
            }
        }
    }

    /**
     * Same as openFlowItem for a to-do's referenced files.
     */
    private void openTodoItem(BinderFeed feed, final int startPageIndex) {
        if (feed == null) {
            return;
        }
        BinderReference flow = feed.getTodoReference();
        if (flow == null || flow.isDeleted()) {
            return;
        }
        List<EntityBase> files = flow.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (EntityBase file : files) {
            if (file instanceof BinderPage) {
                BinderPage page = (BinderPage) file;
                // open todo item
                if (page != null && !page.isDeleted()) {
                    openFeedTarget(feed, startPageIndex, page);
                    break;
                }

            } else if (file instanceof BinderFile) {
                openFeedTarget(feed, startPageIndex, (BinderFile) file);
                break;
            }
        }
    }

    /**
     * Returns the configured input layout, or ChatConfig.InputLayout.STYLE_DEFAULT
     * when no chat config is set.
     */
    final ChatConfig.InputLayout getInputLayout() {
        final ChatConfig.InputLayout result;
        if (null == chatConfig) {
            result = ChatConfig.InputLayout.STYLE_DEFAULT;
        } else {
            result = chatConfig.getInputLayout();
        }

        return result;
    }


    private boolean isDefaultInputLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (null != this.chatAdapter) {
            this.chatAdapter.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void showBinderMemberPrivileges() {
        if (mPresenter == null) return;
        final BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
        if (privileges == null) return;
        if (null != chatAdapter) {
            this.chatAdapter.setMemberPrivileges(privileges);
        }

        // disable chat control layout if user never needs to use chat controls.
        if (!privileges.canChat() && !privileges.canUploadFile()) {
            if (chatControlLayout != null) {
                chatControlLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            if (chatControlLayout != null) {
                chatControlLayout.setVisibility(View.VISIBLE);
            }
        }
        if (addButton != null)
            addButton.setVisibility(privileges.canUploadFile() && isAddFileEnabled() ? View.VISIBLE : View.GONE);
        if (inputEditText != null)
            inputEditText.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
        if (voiceButton != null)
            voiceButton.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
        if (headerTextView != null)
            headerTextView.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
        if (editTextLayout != null)
            editTextLayout.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLastPosition() {
        if (chatListView == null || chatAdapter == null) {
            return true;
        }
        int count = chatListView.getChildCount();
        if (count <= 0) {
            return true;
        }

        return (chatListView.getChildAt(count - 1) == loadMoreFooter);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    @Override
    public void showNewMessageBadge(boolean show, int count) {
        if (composeLayout != null) {
            composeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (countText != null) {
            if (show) {
                newMessageCount += count;
                countText.setText(getString(R.string._New_Messages, newMessageCount));
            } else {
                newMessageCount = 0;
            }
        }
    }

    @Override
    public void scrollToBottom() {
        if (chatListView == null || chatAdapter == null)
            return;

        chatListView.smoothScrollToPosition(chatAdapter.getCount() - 1);
    }

    @Override
    public void setTargetFeed(BinderFeed feed) {
        pendingScrollFeed = feed;
    }

    /**
     * Returns whether the feed was created no longer than maxAge milliseconds ago;
     * a negative maxAge means no limit.
     */
    static boolean isFeedRecent(ChatFragment fragment, BinderFeed feed, int maxAge) {
        if (maxAge < 0) {
            return true;
        }
        return System.currentTimeMillis() - feed.getCreatedTime() <= maxAge;
    }

    /**
     * Stops the recorder, reads the recording's length and sends it when long enough; a failed
     * read logs the error and sends nothing.
     */
    static void stopRecording(ChatFragment fragment) {
        Log.d("chat_fragment", "stopRecording");
        AudioRecorder.getInstance().stop(false);
        VoiceFeedHelper voiceHelper = fragment.voiceHelper;
        if (voiceHelper != null && !voiceHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        }
        fragment.isRecording = false;
        String recordAbsPath = AudioRecorder.getInstance().getRecordAbsPath();
        // Sending needs a recorded file path, the recording's feed and an attached activity.
        if (!TextUtils.isEmpty(recordAbsPath) && fragment.recordingFeed != null && fragment.getActivity() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration = 0L;
            boolean loaded = false;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(recordAbsPath);
                retriever.setDataSource(stream.getFD());
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils.isEmpty((CharSequence) durationText)) {
                    duration = Long.parseLong(durationText);
                }
                loaded = true;
            } catch (Throwable e) {
                Log.e("chat_fragment", "uploadRecording()", e);
            } finally {
                // The stream and the retriever are released in finally whether reading succeeded
                // or not.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (loaded) {
                // only recordings longer than 0.8 seconds are sent
                if (duration / 1000.0 > 0.8) {
                    if (fragment.mPresenter != null) {
                        fragment.mPresenter.sendVoiceMessage(fragment.recordingFeed.getOriginalFeed(),
                                recordAbsPath, duration, fragment.getActivity().getString(R.string.Audio));
                    }
                    // Marks the sent voice message as no longer recording and refreshes the list.
                    DecoratedFeed recordingFeed = fragment.recordingFeed;
                    AudioFeedState state = AudioFeedState.NORMAL;
                    if (recordingFeed != null && recordingFeed.getVoiceComment() != null) {
                        recordingFeed.getVoiceComment().setAudioState(state);
                        ChatAdapter chatAdapter = fragment.chatAdapter;
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    fragment.discardRecording();
                }
            }
        }
        fragment.setInputHintVisible(false);
        AlphaAnimation animation = fragment.fadeAnimation;
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Clears focus before hiding the keyboard so it does not reopen.
     */
    static void hideKeyboard(ChatFragment fragment) {
        fragment.inputEditText.clearFocus();
        UIDevice.hideSoftKeyboard(fragment.getActivity(), fragment.inputEditText);
    }

    /**
     * Reads the emoji button's new checked state: checked opens the panel in place of the keyboard
     * and closes the attach panel; unchecked brings the keyboard back.
     */
    static void toggleEmojiconPanel(ChatFragment fragment) {
        if (fragment.checkLayout != null && fragment.checkButton != null) {
            if (fragment.checkButton.isChecked()) {
                UIDevice.hideSoftKeyboard(fragment.inputEditText.getContext(), fragment.inputEditText);
                fragment.inputEditText.requestFocus();
                fragment.checkLayout.setVisibility(View.VISIBLE);
                if (fragment.attachPanel != null && fragment.addButton != null && fragment.addButton.isSelected()) {
                    fragment.addButton.setSelected(false);
                    fragment.attachPanel.setVisibility(View.GONE);
                }
            } else {
                UIDevice.showSoftKeyboard(fragment.inputEditText.getContext(), fragment.inputEditText);
                fragment.checkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filters the list to chat feeds.
     */
    static void showChatFeedsOnly(ChatFragment fragment) {
        if (fragment.chatAdapter != null) {
            fragment.chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            fragment.chatAdapter.notifyDataSetChanged();
        }
    }

    static void showAllFeeds(ChatFragment fragment) {
        if (fragment.chatAdapter != null) {
            fragment.chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            fragment.chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when recording audio is allowed; otherwise requests the permission
     * and returns false.
     */
    static boolean hasRecordAudioPermission(ChatFragment fragment) {
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i("chat_fragment", "Request <RECORD_AUDIO> permission");
            ConversationModelDelegate modelDelegate = fragment.modelDelegate;
            if (modelDelegate != null) {
                modelDelegate.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 136);
            }
            return false;
        }
        return true;
    }

    /**
     * Makes a new file path and asks the presenter for a voice message feed; the recorder itself
     * starts later, in startRecording.
     */
    static void preStartRecording(ChatFragment fragment) {
        Log.d("chat_fragment", "preStartRecording");
        AudioRecorder.getInstance().createFilePath();
        String recordAbsPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (recordAbsPath == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        fragment.setInputHintVisible(true);
        if (fragment.mPresenter != null) {
            fragment.mPresenter.createVoiceMessageFeed(recordAbsPath);
        }
    }

    /**
     * Shows the unread count when the new-messages line is off screen, using the adapter's unread
     * index or else the count from opening; a count of 0 or less hides the indicator.
     */
    static void updateUnreadIndicator(ChatFragment fragment) {
        if (fragment.mPresenter == null || fragment.mPresenter.isLoadNewest()) {
            if (fragment.chatListView != null && fragment.unreadIndicatorLayout != null
                    && fragment.chatAdapter != null) {
                int newMessagesDisplayPosition = fragment.chatAdapter.getNewMessagesDisplayPosition();
                ListView listView = fragment.chatListView;
                boolean positionVisible = listView != null
                        && newMessagesDisplayPosition >= listView.getFirstVisiblePosition()
                        && newMessagesDisplayPosition <= fragment.chatListView.getLastVisiblePosition();
                if (!positionVisible) {
                    int unreadFeedIndex = fragment.chatAdapter.getUnreadFeedIndex();
                    if (unreadFeedIndex < 0) {
                        unreadFeedIndex = fragment.unreadFeedCount;
                    }
                    if (unreadFeedIndex > 0) {
                        fragment.unreadIndicatorLayout.setVisibility(View.VISIBLE);
                        fragment.unreadCountText.setText(fragment.getString(R.string._Unread_Messages,
                                unreadFeedIndex));
                        fragment.unreadCountText.setTag(unreadFeedIndex);
                        return;
                    }
                }
                fragment.unreadIndicatorLayout.setVisibility(View.GONE);
                return;
            }
            Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
        }
    }

    /**
     * Moves the record panel left by offset at once; a duration of 0 makes the animation a jump.
     */
    static void slideRecordLayout(ChatFragment fragment, float offset) {
        float targetX = fragment.recordLayout.getX() - offset;
        RelativeLayout recordLayout = fragment.recordLayout;
        ObjectAnimator animator = ObjectAnimator.ofFloat(recordLayout, "x", recordLayout.getX(), targetX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator);
        set.setDuration(0L);
        set.start();
    }

    /**
     * Moves the voice button and record panel back by the drag offsets, redraws the cancel hint
     * and hides the floating icon.
     */
    static void resetRecordButton(ChatFragment fragment) {
        fragment.moveRecordViews(fragment.voiceButton.getX() - fragment.dragOffsetX,
                fragment.recordLayout.getX() - fragment.dragOffsetY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fragment.voiceButton, "scaleX", 1.0F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fragment.voiceButton, "scaleY", 1.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500L);
        set.start();
        fragment.updateRecordViews();
        fragment.floatingImageView.setVisibility(View.GONE);
    }

    /**
     * Moves both views to the dragged offset and shows the floating icon.
     */
    static void onRecordButtonDragged(ChatFragment fragment, float offset) {
        fragment.moveRecordViews(offset, offset);
        fragment.updateRecordViews();
        fragment.floatingImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the sharing tip next to the anchor; a touch anywhere dismisses it and the dismiss
     * listener handles the rest. Failures are only printed.
     */
    static void showShareBubble(ChatFragment fragment, View anchor) {
        try {
            View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubble = (FteBubble) contentView.findViewById(R.id.bubble_layout);
            BubblePopupWindow popupWindow = new BubblePopupWindow(contentView, bubble);
            popupWindow.setCancelOnTouch(true);
            popupWindow.setCancelOnTouchOutside(true);
            popupWindow.setOnDismissListener(new ChatFragmentShareTipsDismissListener(fragment));
            popupWindow.showArrowTo(anchor, new RelativePos(2, 1), -UIDevice.dip2px(ApplicationDelegate.getContext(), 15.0F),
                    -UIDevice.dip2px(ApplicationDelegate.getContext(), 30.0F));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing to do for progress updates here.
     */
    @Override
    public void onProgressbarUpdate(final ProgressBar bar,
                                    final TextView progress_view,
                                    final boolean hide_when) {
    }

    @Override
    public void onRequestDownloadUrlFailed(final int status, final String msg) {
    }

    /** Whether the mention list was filled since the text last held no "@". */
    boolean mentionListLoaded;
    /** The padding last given to the list for the mention drop-down. */
    int listPadding;

    /**
     * Same answer as isVoiceMessageEnabled.
     */
    final boolean isVoiceButtonEnabled() {
        return isVoiceMessageEnabled();
    }

    final boolean isAddButtonEnabled() {
        return isAddFileEnabled();
    }

    /**
     * Recording needs voice messages to be on, no recording going on, and the microphone allowed.
     */
    final boolean canStartRecording() {
        // The permission check comes last, so the permission request goes out only when voice is
        // on and no recording is running.
        return isVoiceMessageEnabled() && !isRecording && hasRecordAudioPermission(this);
    }

    /** Shows the recording panel, or hides it. */
    final void showOrHideRecordPanel(boolean show) {
        setInputHintVisible(show);
    }

    final void updateRecordingMode(int mode) {
        updateRecordButton(mode);
    }

    /** Ends a hold-to-talk recording when the finger lifts: what was said is sent. */
    final void endRecording() {
        stopRecording(this);
        cancelRecordVoiceComment(false);
    }

    /** Stops the recording and sends it. */
    final void finishRecordVoiceComment() {
        stopRecording(this);
    }

    /**
     * Leaves recording: the flags and the panel are reset; with deleteFile the recording is
     * thrown away.
     */
    final void cancelRecordVoiceComment(boolean deleteFile) {
        if (deleteFile) {
            discardRecording();
            return;
        }
        holdRecording = false;
        tapRecording = false;
        cancelPending = false;
        recordingFeed = null;
        setInputHintVisible(false);
        updateRecordButton(RECORD_STATE_NORMAL);
    }

    /** Shows the recording state again after the list changed under it. */
    final void refreshRecordingState() {
        setInputHintVisible(isRecording);
        updateRecordButton(isRecording ? RECORD_STATE_RECORDING : RECORD_STATE_NORMAL);
    }

    /** Moves the record button and panel by the given offsets. */
    final void moveRecordViews(float buttonX, float panelX) {
        if (voiceButton != null) {
            voiceButton.setX(buttonX);
        }
        if (recordLayout != null) {
            recordLayout.setX(panelX);
        }
    }

    /** Shows "release to cancel" once the record button is dragged far enough. */
    final void updateRecordViews() {
        if (deleteLayout == null || voiceButton == null) {
            return;
        }
        boolean cancel = dragOffsetX > UIDevice.dip2px(getActivity(), 100);
        deleteLayout.setVisibility(cancel ? View.VISIBLE : View.GONE);
        if (recordTipsText != null) {
            recordTipsText.setVisibility(cancel ? View.GONE : View.VISIBLE);
        }
    }

    /** Scrolls to the target feed when one is pending, else to the last message. */
    final void callScrollWithDelay() {
        if (pendingScrollFeed != null) {
            scrollToFeed(pendingScrollFeed, true);
        } else if (!cancelled) {
            scrollToBottom();
        }
    }

    /**
     * Jumps or smooth-scrolls to the last feed and clears the new-messages badge.
     */
    final void scrollToBottom(boolean smooth) {
        if (chatListView == null || chatAdapter == null) {
            return;
        }
        if (smooth) {
            scrollToBottom();
        } else {
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
        showNewMessageBadge(false, 0);
    }

    /** Asks before a feed's attachment is deleted; the dialog's tag tells which delete it is. */
    private void confirmDeleteAttachment(BinderFeed feed, String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Delete_Item_);
        builder.setMessage(R.string.this_action_cannot_be_undone);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        super.showDialog(builder.create(), tag);
    }
}
