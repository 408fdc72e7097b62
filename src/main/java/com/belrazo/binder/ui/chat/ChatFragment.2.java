package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

/**
 * Chat fragment. It's implemented as a MVP MvpFragment
 *
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    private boolean isPaused;

    private ChatConfig chatConfig;

    private TextView typingUsersText;
    boolean isRecording; // if true, we are recording voice.
    boolean holdRecording; // if true, prevent from recording
    private AudioRecordProgressDialog recordProgressDialog;
    private TextView subtitleText;
    private ImageView avatarView;
    RelativeLayout bottomLayout;
    BrandingImageButton addButton;
    ImageButton actionButton2;
    EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;
    ListView chatListView; // the list view for chat feeds
    private View headerView2;

    private View.OnCreateContextMenuListener contextMenuListener;

    boolean hasMoreFeeds;
    boolean cancelPending;
    boolean isScrollPending;
    private BinderFeed pendingScrollFeed;
    private long recordStartTime;
    boolean initialLoadDone;
    private int newMessageCount;
    private boolean cancelled;
    Handler delayHandler;

    static final class ChatStateConstants {
        public static final int STATE_1 = 1;
        public static final int STATE_2 = STATE_1 + 1;
        public static final int STATE_3 = STATE_1 + 2;
        public static final int STATE_4 = STATE_1 + 3;
        public static final int STATE_5 = STATE_1 + 4;
        private static final int[] STATE_VALUES = {STATE_1, STATE_2, STATE_3, STATE_4, STATE_5};

        public static int[] getValues() {
            return STATE_VALUES.clone();
        }

        protected ChatStateConstants() {
        }
    }

    public ChatFragment() {
        contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                if (isPaused) {
                    return;
                }

                BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();

                ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);

                AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
                //get chat list item
                DecoratedFeed item = (DecoratedFeed) chatListView.getItemAtPosition(mi.position);
                if (item == null) {
                    return;
                }
                boolean favoriteEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
                if (chatConfig != null) {
                    favoriteEnabled = chatConfig.isFavoriteEnabled();
                }
                int feedType = item.getFeedType();
                BinderFeed feed = item.getOriginalFeed();
                BinderFlow flow = feed.getFlow();
                int subType = feed.getType();
                boolean isFlagged = false;
                if (flow != null) {
                    isFlagged = flow.isBookmarked();
                }
                int deleteInterval = 1800000;
                if (chatConfig != null && chatConfig.getModifyExpireTime() >= 0) {
                    deleteInterval = chatConfig.getModifyExpireTime();
                }
                int delOthersFileInterval = -1;
                if (chatConfig != null) {
                    delOthersFileInterval = chatConfig.getFileDeleteExpireTime();
                }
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
                if (feedType == 1) {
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
                    if (item.isMyself() && canWriteBinder() && (System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval)) {
                        menu.add(1, 111, 0, getString(R.string.Edit));
                    }

                    if (mPresenter != null && mPresenter.hasTodo() && canWriteBinder()) {
                        menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                    }
                    if (((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDeleteOthersMsg())))) && (System.currentTimeMillis() - feed.getTimestamp() < deleteInterval) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 101, 0, Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                    }
                } else if (feedType == 0) {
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
                } else if (feedType == 24) {
                    if (subType != 630 && subType != 632 && subType != 635 && subType != 636 && subType != 637
                            && subType != 102) {
                        if (subType == 640 || subType == 641 || subType == 642 || subType == 645 || subType == 646
                                || subType == 647) {
                            FlowReference flowReference = feed.getFlowReference();
                            if (flowReference.isDeleted()) {
                                return;
                            }

                            if (favoriteEnabled) {
                                menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                            }

                            menu.add(1, 129, 0, getString(R.string.Copy_to));

                            boolean savedInAlbum = true;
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

                            if (savedInAlbum && MXUIFeatureConfig.hasDownload()) {
                                if (chatConfig == null || chatConfig.isDownloadEnabled()) {
                                    if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        if (privileges != null && privileges.canDownload()) {
                                            menu.add(1, 133, 0, getString(R.string.Download));
                                        }
                                    }
                                }
                            }

                            if ((item.isMyself()) || (!item.isMyself() && ((privileges != null && privileges.canDelOthersFile())))) {
                                if (isValidTimeToDeleteFile(feed, delOthersFileInterval)) {
                                    menu.add(1, 120, 0, getString(R.string.Delete));
                                }
                            }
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
                } else if (feedType == 11) {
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
                } else if (feedType == 8 || feedType == 5 || feedType == 10 || feedType == 7 || feedType == 12
                        || feedType == 28) {
                    if (!feed.isServerFeed()) {
                        return;
                    }
                    if (!item.isResourceConverting() && flow != null) {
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
                    String location = BinderPageUtil.getGeoLocationAddress(feed.getPages().size() > 0 ? (BinderPage) feed.getPages().get(0) : null);
                    if (!TextUtils.isEmpty(location)) {
                        menu.add(1, 115, 0, getString(R.string.copy_address));
                    }
                    if (feedType == 7) {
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
                    if (canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (isValidTimeToDeleteFile(feed, delOthersFileInterval)) {
                            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                    menu.add(1, 136, 0, getString(R.string.Delete));
                                }
                            } else {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else if (feedType == 9) {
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
                } else if (feedType == 22) {
                    SignatureFile sign = feed.getSignatureFile();
                    if (sign == null) {
                        return;
                    }

                    int status = sign.getSignStatus();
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

                        if (favoriteEnabled && status != 0) {
                            menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                        }

                        SignatureFile originalSign = feed.getOriginalSignatureFile();
                        int originalSignStatus = originalSign.getSignStatus();
                        if (originalSignStatus != 30
                                && originalSign.getCreator().isMyself() && canWriteBinder() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isValidTimeToDeleteFile(feed, delOthersFileInterval)) {
                            menu.add(1, 135, 0, getString(R.string.Delete));
                        }
                    }
                } else if (feedType == 15) {
                    if (privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
                    if (item.isMyself() && canWriteBinder() && ((System.currentTimeMillis() - feed.getCreatedTime() <= deleteInterval))) {
                        if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject())) {
                            menu.add(1, 122, 0, getString(R.string.Edit));
                        }
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                } else if (feedType == 2) {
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
                } else if (feedType == 25) {
                    if (item.isDeleted()) {
                        return;
                    }

                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }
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
                } else if (feedType == 27) {
                    if (item.isDeleted()) {
                        return;
                    }

                    int subType2 = item.getOriginalFeed().getType();

                    if (flow == null) {
                        return;
                    }

                    if ((subType2 == 740 || subType2 == 627)
                            && privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }

                    if (favoriteEnabled) {
                        menu.add(1, 110, 0, item.getOriginalFeed().isFavorite() ? getString(R.string.Remove_bookmark) : getString(R.string.Bookmark));
                    }

                    if (subType2 == 740) {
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
                } else if ((feedType == 29 || feedType == 31) && privileges != null && privileges.canCommentFile()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
            }
        };
        hasMoreFeeds = false;
        cancelPending = false;
        isScrollPending = false;
        pendingScrollFeed = null;
        recordStartTime = 0L;
        initialLoadDone = false;
        newMessageCount = 0;
        cancelled = false;
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: // this is for recording audio timer
                        long now = System.currentTimeMillis();
                        if (recordStartTime == 0) {
                            recordStartTime = now;
                        }

                        long delta = now - recordStartTime;
                        // stop recording just before the one-minute limit
                        if (delta >= 59800L) {
                            if (!isDefaultInputLayout()) {
                                recordProgressDialog.resetDialog();
                            }
                            finishRecordVoiceComment();
                            return;
                        }
                        if (isRecording) {
                            if (isDefaultInputLayout() && subtitleText != null) {
                                String time = org.apache.commons.c.d.a_2.a(delta, "");
                                subtitleText.setText(time);
                            }
                            sendMessageDelayed(obtainMessage(0), 200L);
                        }
                        break;
                    case 4:
                        delayHandler.removeMessages(4);
                        if (!hasMoreFeeds) {
                            if (isRecording) {
                                finishRecordVoiceComment();
                            }
                            holdRecording = false;
                            hasMoreFeeds = false;
                            cancelPending = false;
                            cancelRecordVoiceComment(false);
                        }
                        break;
                    case 3:
                        delayHandler.removeMessages(3);
                        holdRecording = false;
                        hasMoreFeeds = false;
                        cancelPending = false;
                        if (!holdRecording && !hasMoreFeeds) {
                            cancelRecordVoiceComment(false);
                        }
                        break;
                    case 2:
                        mPresenter.loadMoreFeeds(true);
                        break;
                    default:
                        break;
                }
            }

        };
    }
}
