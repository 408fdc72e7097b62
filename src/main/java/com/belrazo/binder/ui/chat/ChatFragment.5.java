package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.c.f;

/**
 * Chat screen for one binder: the feed list, the input bar with its text, voice and attach modes,
 * and the banners above and below the list. Presenter callbacks arrive through ChatView, and list
 * row events through the adapter callback.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {
    private static final String TAG = "chat_fragment";
    /**
     * Delay in milliseconds before message 3 reaches delayHandler. It is only scheduled when
     * recording starts with cancelPending set.
     */
    private static final long DELAY_CANCEL = 3000L;
    private LinearLayout attachPanel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View headerView2;
    private TextView headerTextView;
    private View footerView2;
    private View footerView;
    private View headerView;

    private LinearLayout checkLayout;
    private View docNotificationView;
    VoiceFeedHelper voiceHelper;
    // input mode of binder: 0 = add to-do, 1 = silent message, 2 = send message
    int chatOption = 2;
    private Button holdTalkButton;
    RelativeLayout bottomLayout;
    private AlertDialogFragment alertDialog;
    ChatAdapter chatAdapter;
    long lastFeedTime = 0;
    ListView chatListView;
    ImageView floatingImageView;
    ImageButton actionButton2;
    BinderFeed editingFeed = null;

    private TextView subtitleText;
    private ImageView avatarView;
    BrandingImageButton addButton;
    private CheckableImageButton checkButton;
    private View inputTextContainer;
    BrandingImageButton actionButton;

    LinearLayout inputContainer;
    EmojiconAutoMentionedTextView inputEditText;// Text feed edit box for send message
    private View chatControlLayout;
    private ChatConfig chatConfig;
    ChatControllerImpl chatController;

    MentionedPeopleAdapter mentionedPeopleAdapter;
    private int[] locationInWindow = new int[2];
    DecoratedFeed recordingFeed;
    private Handler uiHandler;
    private String editingText = null;

    boolean hasMoreFeeds;
    boolean cancelPending;
    boolean isScrollPending;
    boolean holdRecording;
    private BinderFeed pendingScrollFeed;
    boolean initialLoadDone;
    Handler delayHandler;
    private boolean cancelled;
    private FileImportFragment fileImportFragment;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            clearEditingFeed();
        } else if (viewId == R.id.tv_save) {
            String text = inputEditText.getText().toString();
            // Text made only of spaces and line breaks counts as empty, e.g. " \n " is ignored.
            // Other whitespace such as tabs is not stripped.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
                return;
            }
            //Compare with original text, avoid saving an unchanged edit
            if (inputEditText != null && f.a(text, editingText)) {
                // An edit that leaves the text unchanged just exits edit mode and sends nothing.
                clearEditingFeed();
                return;
            }
            // sendMessage(true) reads editingFeed, and resumeEditFeedToUI needs it too. Clearing
            // editingFeed and editingText has to come after both calls.
            sendMessage(true);
            showRecordingUI(false);
            if (null != chatAdapter) {
                chatAdapter.resumeEditFeedToUI(editingFeed);
            }


            // clear editing state
            editingFeed = null;
            editingText = null;

        } else if (viewId == R.id.btn_close_notification) {
            if (headerView2 != null) {
                headerView2.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.pending_invites_holder) {
            // Passes this fragment's own arguments on to the member-requests screen unchanged.
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class, super.getArguments());

        } else if (viewId == R.id.btn_close_doc_notification) {
            if (docNotificationView != null) {
                docNotificationView.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.pending_documents_holder) {
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignDocListFragment.class, super.getArguments());

        } else if (viewId == R.id.et_input) {
            // Tapping the input closes the check panel and the attach panel, so neither stays open
            // over the keyboard.
            if (checkLayout != null && checkButton != null && checkButton.isChecked()) {
                checkButton.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }

            if (addButton.isSelected()) {
                addButton.setSelected(false);
                attachPanel.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.btn_close_transaction) {
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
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
        // A null or empty page only stops the refresh spinner and leaves the list as it is.
        if (data == null || data.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (chatAdapter != null) {
            if (received) {
                // Captured before showMore, so the difference from the later count is the number
                // of rows added.
                final int countBefore = chatListView.getCount();

                chatAdapter.showMore(data);
                chatAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // While initialLoadDone is false, the view keeps its place. The new position
                // equals the number of rows added: 20 rows before and 35 after selects 15, the row
                // that was first before, when the new rows go above it. When the flag is true, it
                // is cleared here so that only this one page jumps to the unread line.
                if (!initialLoadDone) {
                    chatListView.setSelection(chatListView.getCount() - countBefore);
                } else {
                    initialLoadDone = false;
                    // Scroll to the first unread message line, 50px from the top
                    final int newMessagePosition = chatAdapter.getNewMessagesDisplayPosition();
                    if (newMessagePosition != -1) {
                        // Posted so the selection is applied after the ListView has laid out the
                        // rows just notified.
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
                // scrollListBy exists only from API 19, so older devices skip this 1-pixel nudge
                // on backward loads.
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

        // The 1000 ms delayed scroll is scheduled on every call, whatever happens in the branch
        // below.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callScrollWithDelay();
            }
        }, 1000);

        // A pending target feed wins over the cancelled flag. cancelled is cleared only once the
        // list has scrolled to the bottom.
        if (pendingScrollFeed != null) {
            scrollToFeed(pendingScrollFeed, false);
        } else if (cancelled) {
            scrollToBottom();
            cancelled = false;
        }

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
                            if (holdRecording || hasMoreFeeds) {
                                refreshRecordingState();
                            }
                        }
                    });
                }
                recordingFeed = null;
            }
        }

        if (userFeed) {
            // While the binder is not up to date, new user feeds go in with the unread-message
            // line. Otherwise they are appended plainly.
            if (mPresenter != null && !mPresenter.isBinderUpToDate()) {
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(feeds);
            } else {
                chatAdapter.addAll(feeds);
            }

            chatAdapter.notifyDataSetChanged();
        }

        // One actor per feed, so the same actor can appear more than once.
        List<Object> baseVos = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            baseVos.add(feed.getActor());
        }
        // Ignore updating typing status for public groups
        boolean ignoredForTypingIndicator = mPresenter != null && mPresenter.isPublicConversation();
        if (!baseVos.isEmpty() && !ignoredForTypingIndicator) {
            // arg1 is 1 here and 2 in updateTypingIndicator, which separates the two senders of
            // what 1. This path sends an empty Bundle, so a getLong on "chat_feed_timestamp"
            // returns the Bundle default of 0.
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
        // Becomes true as soon as one feed needs a full redraw. Feeds that are still uploading
        // only move their progress bar in place, so a batch made only of those skips
        // notifyDataSetChanged.
        boolean changed = false;
        for (BinderFeed feed : feeds) {
            // if feed has dismissable dialog, dismiss it
            if (null != alertDialog && alertDialog.isAdded()) {
                Bundle args = alertDialog.getArguments();
                String groupId = args.getString("objectId");
                String feedId = args.getString("itemId");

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

    public void updateFileUploadProgress(BinderFeed feed) {

        ProgressBar progressBar = null;
        if (chatListView != null && chatAdapter != null) {
            int pos = chatAdapter.getDisplayPosition(feed.getId());

            // Only rows on screen are touched. The list position becomes a child index by
            // subtracting the first visible position: first visible 10 and pos 13 gives child 3.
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

        // ListView recycles row views, so the bar's tag is checked to confirm the row still shows
        // this feed before its progress is set. The cast to int drops the fraction.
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
            // Playback of a feed is stopped before that feed leaves the adapter.
            if (voiceHelper != null && voiceHelper.isCurFeedPlaying(feed)) {
                stopVoicePlayback();
            }
            chatAdapter.remove(feed);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * chatOption decides the hint and the leading indicator drawable: 0 to-do, 1 silent message, 2
     * message.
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

    public void showChatDropdownOptions(View v) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the new chatOption. Only the silent choice turns send
                // notifications off.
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

        // In to-do mode the menu offers only "send a message". In any other mode it offers "add a
        // to-do" only when the presenter reports to-do support.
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
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(isSilent);
        }
    }

    @Override
    public void updateTypingIndicator(BinderMember binderMember, long chatTimeStamp) {
        // Typing from the current user and typing in public conversations are ignored, matching
        // the rule in notifyItemsAdded.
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
        actionButton2.getLocationInWindow(locationInWindow);
        int floatingViewCenterX = locationInWindow[0] + (actionButton2.getWidth() / 2);
        int floatingViewCenterY = locationInWindow[1] + (actionButton2.getHeight() / 2);

        float floatingX = floatingViewCenterX - (floatingImageView.getWidth() / 2f);
        float floatingY = floatingViewCenterY - (floatingImageView.getHeight() / 2f);
        floatingImageView.setTranslationX(floatingX);
        floatingImageView.setTranslationY(floatingY);
    }

    private void animateButtonsTo(float targetActionX, float targetActionY) {

        // The argument is an offset subtracted from the current x. The result is clamped to [0,
        // screen width - button width]; with a 1080 px screen and a 120 px button the upper bound
        // is 960.
        targetActionX = actionButton2.getX() - targetActionX;
        if (targetActionX < 0) {
            targetActionX = 0;
        } else if (targetActionX > UIDevice.getScreenSize(getActivity()).width - actionButton2.getWidth()) {
            targetActionX = UIDevice.getScreenSize(getActivity()).width - actionButton2.getWidth();
        }

        targetActionY = bottomLayout.getX() - targetActionY;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(bottomLayout, "x", bottomLayout.getX(), targetActionY);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(actionButton2, "x", actionButton2.getX(), targetActionX);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorX, animatorY);
        // Zero duration, so the views jump to their targets at once.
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

        // Without a presenter adding files is always off. Without a chat config only the presenter
        // decides.
        return mPresenter != null ? mPresenter.hasAddFile() && isAddFile : false;
    }

    /**
     * Checks whether the voice message entry is enabled or not.
     *
     * @return boolean Returns true if allowed, false otherwise.
     */
    final boolean isVoiceMessageEnabled() {
        // No chat config means voice messages are allowed.
        return chatConfig == null ? true : chatConfig.isVoiceMessageEnabled();
    }

    private void initAddButton(View rootView, boolean showAttachPanel) {
        addButton = (BrandingImageButton) rootView.findViewById(R.id.iv_addbutton);
        // Stays disabled until refreshSendChatUI enables it.
        addButton.setEnabled(false);
        addButton.setSelected(showAttachPanel);

        addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view)) {
            // The tip appears only while the "sharing_content_tips" preference is true, which it
            // is by default. It is posted 100 ms later rather than shown during setup.
            if (isAddFileEnabled() && (boolean) SPUtils.get(ApplicationDelegate.getContext(), "sharing_content_tips", true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTipsView(addButton);
                    }
                }, 100);
            }
        }

        // When the presenter takes the add-button click, the tap goes to the controller's listener
        // and the attach panel is never used.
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
                            // Toggle first, because updateAddPanel reads isSelected to decide
                            // whether to show or hide the panel.
                            toggleAddBtn();
                            updateAddPanel();
                        }
                    });
        }
    }

    private void onTextOrVoiceClicked(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (actionButton2 == null) {
            return;
        }

        // Going back to text removes any queued message 3, so a pending cancel does not fire after
        // recording ends.
        if (!isClicked) {
            isScrollPending = false;
            if (isDefaultInputLayout()) {
                inputContainer.setVisibility(View.VISIBLE);
                delayHandler.removeMessages(3);

                updateRecordButton(101);
            } else {
                inputTextContainer.setVisibility(View.VISIBLE);
                holdTalkButton.setVisibility(View.INVISIBLE);
                actionButton2.setImageResource(R.drawable.chat_action_record);
            }

        } else {

            // Voice input is refused while a meeting's audio is running. cancelPending is cleared
            // so no cancel is scheduled.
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
                updateRecordButton(102);
                if (cancelPending) {
                    delayHandler.sendEmptyMessageDelayed(3, DELAY_CANCEL);
                }
            } else {
                inputTextContainer.setVisibility(View.INVISIBLE);
                holdTalkButton.setVisibility(View.VISIBLE);
                actionButton2.setImageResource(R.drawable.keyboard_emoji);
            }

            // performClick is used rather than setChecked so the button's own click handling runs
            // when the check panel closes.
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
            // The keyboard is hidden, but focus stays on the input while the attach panel is open.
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
            // A failed send hides the control layout and also ends any edit in progress.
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
     * With editMsg true, editingFeed must be non-null because its type picks the update call.
     * Blank text follows the same rule as saving.
     */
    private void sendMessage(boolean editMsg) {
        if (inputEditText == null) {
            return;
        }
        String chatText = inputEditText.getText().toString();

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
                switch (editingFeed.getType()) {
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        mPresenter.updateFlowComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 260:
                        ((ChatPresenter) mPresenter).updatePageComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 605:
                        ((ChatPresenter) mPresenter).updateTodoComment(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    default:
                        ((ChatPresenter) mPresenter).updateCommentOffline(editingFeed, chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                }

            } else {
                switch (chatOption) {
                    case 0:
                        ((ChatPresenter) mPresenter).createBinderTodoWithMessage(chatText, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
                        break;
                    case 1:
                    case 2:
                        // Text that is a web link, once trimmed, becomes a URL file instead of a
                        // comment.
                        if (StringUtils.isWeblink(chatText.trim())) {
                            mPresenter.createUrlFile(chatText.trim(), null, null);
                        } else {
                            ((ChatPresenter) mPresenter).createCommentOffline(chatText, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(chatText, mentionedPeopleAdapter.getOriginalValues()));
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
        lastFeedTime = 0;
    }
}
