package com.belrazo.binder.ui.chat;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    RelativeLayout mBottomLayout;

    /**
     * While this is true, MENTION_MEMBER taps have no effect.
     */
    boolean isRecording = false;

    ConversationModelDelegate modelDelegate;
    ChatControllerImpl chatController;

    private AlertDialogFragment alertDialog;
    private ImageView avatarView;
    private TextView headerTextView;
    private TextView subtitleText;
    LinearLayout inputContainer;
    ImageButton actionButton2;
    private View footerView2;

    private View inputTextContainer;
    private Button holdTalkButton;

    VoiceFeedHelper voiceHelper;

    private LinearLayout attachPanel;
    private FileImportFragment fileImportFragment;
    EmojiconAutoMentionedTextView inputEditText; // the message input from the keyboard

    /** Ways of opening a feed's page or file. */
    static final class ChatStateConstants {
        /**
         * The states are dispatched in openFeedTarget: STATE_1 page view, STATE_2 comment, STATE_3
         * annotation, STATE_4 edit, STATE_5 auto-recording. Any other value, including 0, opens
         * nothing.
         */
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
        public static final int STATE_3 = 3;
        public static final int STATE_4 = 4;
        public static final int STATE_5 = 5;
        private static final int[] ALL_STATES = new int[]{1, 2, 3, 4, 5};

        public static int[] values() {
            // A copy is returned so callers cannot change the shared array.
            return (int[]) ALL_STATES.clone();
        }

        protected ChatStateConstants() {
        }
    }

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed,
            final View view, Object data) {
        switch (type) {
            case PLAY_FEED:
                playVoiceFeed(feed);
                break;
            case SHOW_MEMBER_PROFILE: // show member profile
                if (feed != null) {
                    BinderMember member = feed.getOriginalFeed().getActor();
                    if (member != null) {
                        // The presenter gets the first chance to handle the profile. The broadcast
                        // is sent only when there is no presenter or it declines, and only if the
                        // profile-page flag is enabled.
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
            case MENTION_MEMBER: // mention member
                if (feed != null) {
                    // Mention taps are ignored while a voice message is being recorded.
                    if (isRecording) {
                        break;
                    }
                    // A registered long-click listener takes over completely. No mention text is
                    // inserted and the input layout is not touched.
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
                            String title = String.format("@%s", BinderFeedUtil.getActorName(originalFeed).trim());
                            int cursor = inputEditText.getSelectionStart();
                            Editable edit = inputEditText.getText();/// 得到输入框对象
                            // A leading space is added only when the cursor is not at the start.
                            // For example, actor name " Ann " becomes "@Ann": at cursor 0 this
                            // inserts "@Ann ", and at cursor 4 it inserts " @Ann ".
                            edit.insert(cursor, cursor > 0 ? String.format(" %s ", title) : String.format("%s ", title));
                            if (!TextUtils.isEmpty(edit)) {
                                Selection.setSelection(edit, edit.length());
                            }
                            // The keyboard is shown 200 ms later. By then the hideSoftKeyboard
                            // call at the end of onItemClick has already run, so the delay keeps
                            // that call from closing the keyboard right after a mention.
                            inputEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIDevice.showSoftKeyboard(getActivity(), inputEditText);
                                }
                            }, 200);
                        }
                    }
                    // This runs even when no mention was inserted, for example on one's own feed
                    // or when the actor has no name. It switches the voice layout from
                    // hold-to-talk back to text input.
                    inputContainer.setVisibility(View.VISIBLE);
                    if (!isDefaultInputLayout() && isVoiceMessageEnabled()) {
                        inputTextContainer.setVisibility(View.VISIBLE);
                        holdTalkButton.setVisibility(View.INVISIBLE);
                        actionButton2.setImageResource(R.drawable.chat_action_record);
                    }
                }
                break;
            case SHOW_CONTENT: {
                BinderFeed feedObj = feed.getOriginalFeed();
                if (feedObj == null) {
                    break;
                }
                // Only type 200 feeds go further. isPlayableFeed also accepts type 260, but
                // getPlayablePage returns no page for that type.
                if (isPlayableFeed(feedObj) && feedObj.getType() == 200) {
                    //play the media
                    BinderPage page = getPlayablePage(feedObj);
                    if (page != null) {
                        String path = page.getVectorPath();
                        Uri dataURI = null;
                        // An empty local vector path means the vector URL is streamed instead.
                        // Otherwise the local file is turned into a URI only if it exists.
                        if (TextUtils.isEmpty(path)) {
                            path = page.getVectorUrl();
                            dataURI = Uri.parse(path);
                        } else {
                            File file = new File(path);
                            if (file.exists()) {
                                dataURI = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
                            }
                        }

                        // Voice playback is stopped before any launch. Page types other than 40,
                        // 30 and 70 stop playback and open nothing.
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
            case OPEN_ANNOTATION: {
                openFeedPage(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            case OPEN_NOTE: {
                openFeedPage(feed.getOriginalFeed(), ChatStateConstants.STATE_5);
                break;
            }
            case DOWNLOAD_EMAIL_FILE: // downloading email file
            {
                BinderFeed feedObj = feed.getOriginalFeed();
                // data must be an Integer attachment index here. Any other type throws
                // ClassCastException, and null throws NullPointerException.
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
            case SHARE_EMAIL_FILE:
                // requesting share link
            {
                BinderFeed feedObj = feed.getOriginalFeed();
                int index = ((Integer) data).intValue();
                if (feedObj == null) {
                    Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
                    break;
                }
                // A share link is requested only when the feed has an attachment list. The
                // attachment found by index is passed on even if it is null.
                List<BinderResource> resources = feedObj.getEmailAttachments();
                if (resources != null) {
                    BinderResource emailAttachment = getEmailAttachment(feedObj, index);
                    requestResourceShareUrl(feedObj, emailAttachment);

                }
                break;
            }
            case OPEN_TODO: {
                openTodo(data);
                break;
            }
            case OPEN_TODO_ACTIVITIES:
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
            case SHOW_CONTEXT_MENU: {
                Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed,
                        view);
                if (feed == null) {
                    getActivity().openContextMenu(view);
                    break;
                }
                String binderId = feed.getOriginalFeed().getBinderId();
                // The controller is looked up by the feed's binder id rather than taken from
                // chatController, so the listener registered for that binder is the one that
                // applies.
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(binderId, "ChatController");
                if (controller != null && controller.get2FAActionListener() != null) {
                    int feedType = feed.getOriginalFeedType();
                    // only these feed types ask for two-factor verification before the menu opens
                    if (feedType == 200 || feedType == 201 || feedType == 640 || feedType == 720
                            || feedType == 642 || feedType == 722 || feedType == 641 || feedType == 721
                            || feedType == 647 || feedType == 645 || feedType == 646 || feedType == 726
                            || feedType == 606 || feedType == 724) {
                        // When a verification listener is registered and the feed type is in this
                        // list, the menu opens only if the listener runs this Runnable. For every
                        // other case the menu opens at once below.
                        controller.get2FAActionListener().onAction(view, new Runnable() {
                            @Override
                            public void run() {
                                getActivity().openContextMenu(view);
                            }
                        });
                        break;
                    }
                }
                Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
                getActivity().openContextMenu(view);
                break;
            }
            case INVITE_MEMBER: {
                if (modelDelegate != null) {
                    // This requires the fragment arguments to hold a wrapped "UserBinderVO"
                    // parcel.
                    UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    UserBinder binder = vo.toUserBinder();
                    modelDelegate.addTeamMembers(binder.getInnerBinder());
                }
                break;
            }
            case VISIT_WEBSITE: {
                URL websiteUrl = null;
                try {
                    websiteUrl = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), websiteUrl);
                break;
            }
            case PRIVATE_CHAT: {
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            }
            case ENTER_EDIT_MODE:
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
                // Without a join listener this case does nothing.
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    return;
                }
                break;
            }
            case VIEW_SIGNATURE_FILE: {
                SignatureFile originalSignatureFile = feed.getOriginalFeed().getOriginalSignatureFile();
                if (originalSignatureFile.isDeleted()) {
                    return;
                }
                BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, originalSignatureFile, false);
                break;
            }
            case CANCEL_UPLOADING: {
                if (feed == null) {
                    break;
                }
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null) {
                    break;
                }
                // Both buttons call back into this fragment. The extras carry the feed's object
                // and item ids, and the tag "cancel_uploading_dlg" tells this dialog apart from
                // the others.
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
            case SAVE_CONTACT: {
                // The contact card is read from the clicked view's tag_key_2.
                VCard vCard = (VCard) view.getTag(R.id.tag_key_2);
                ContactFileUtil.saveContact(getActivity(), vCard);
                break;
            }
            case DIALOG_3PARTY_CONTACT_LINK_BTN_ITEM_CLICK:
                if (feed != null) {
                    Log.e("chat_fragment", "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                    // The button's action, URL, payload and subtype come from view tags key_1 to
                    // key_4. Only "bot_account_link" and "bot_postback" trigger presenter
                    // requests.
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
            case OPEN_FLOW: {
                openFlow(feed, false);
                break;
            }
            case OPEN_FLOW_ANNOTATION: {
                openFlowItem(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            case OPEN_FLOW_TODO: {
                openTodoItem(feed.getOriginalFeed(), ChatStateConstants.STATE_1);
                break;
            }
            case OPEN_ATTACHMENT: {
                BinderFeed originalFeed = feed.getOriginalFeed();
                // Attachments always open in plain page view. Deleted pages and deleted signature
                // files are skipped, but files are opened without a deletion check.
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
            case SIGNED_FILE_DETAIL_INFO: {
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
            case GO_TO_MISSED_CALL_MEMBER_PROFILE: {
                BinderMember missedMember = feed.getOriginalFeed().getMeet().getOwner();

                // A missed-call listener takes precedence. Otherwise a call-back dialog is offered
                // only when the user agent is not "Acme SDK" and the meet owner is known.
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
                    // The member's ids travel with the dialog so that the positive button, handled
                    // by this fragment, knows whom to call.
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
        // Every case that ends with break reaches this line. The early returns in JOIN_MEET and
        // VIEW_SIGNATURE_FILE skip it, so the keyboard is left as it was on those paths.
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Does nothing for a null feed. The feed's object and item ids ride in the dialog extras, and
     * the caller's tag identifies which confirmation came back to this fragment.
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

    /**
     * Same contract as confirmDeleteTodo, but with the delete-file wording. Null feeds are
     * ignored.
     */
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
     * The helper is created on first use and then reused, so later plays go through the same
     * instance.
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
     * A feed is playable when it is type 200 with at least one non-null playable page, or type 260
     * whose page comment has media with a duration above 0. All other types, and null, are not
     * playable.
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
                // For type 260 the page comment is dereferenced without a null check.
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
     * Only type 200 is handled, in the same scan order as isPlayableFeed. For type 200, a non-null
     * result here matches isPlayableFeed returning true.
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
     * Targets are tried in this order: the page comment's page, then the page of a position
     * comment held by the flow, then the feed's file when there is no first page, and finally the
     * first non-deleted page.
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
            // A null file is handed over too; openFeedTarget then returns without navigating.
            openFeedTarget(feed, state, feed.getFile());
            return;
        }
        List<BinderPage> pages = feed.getPages();
        if (pages != null) {
            // The loop stops at the first non-null, non-deleted page. If none qualifies, the last
            // element examined is still passed on.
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
     * Navigation happens only for a BinderPage or BinderFile whose feed has a binder object. A
     * null argument or state 0 returns without side effects.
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

        // Voice playback is stopped before leaving the chat for a page or file view, so audio does
        // not keep running behind the new screen.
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


}
