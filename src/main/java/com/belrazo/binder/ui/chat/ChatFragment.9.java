package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cpiz.android.bubbleview.d;
import com.cpiz.android.bubbleview.e;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.c.f;

/**
 * Fragment for chat window in Binder
 */

public class ChatFragment extends MvpFragment<ChatPresenter> implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener
{

    /**
     * Integer constants together with the list of all their values.
     */
    static final class ChatStateConstants {
        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;

        public static final int STATE_4 = 4;

        public static final int STATE_5 = 5;

        private static final int[] STATE_VALUES;

        public static int[] getValues() {
            int[] clonedValues = STATE_VALUES.clone();
            return clonedValues;
        }

        protected ChatStateConstants() {
        }

        static {
            STATE_VALUES = new int[] {
                    STATE_1, STATE_2, STATE_3, STATE_4, STATE_5
            };
        }
    }

    // offset of each draggable image to the touch point
    float dragOffsetX = 0, dragOffsetY = 0;

    int pendingCount = 0;

    private BinderFeed pendingScrollFeed;

    private int newMessageCount;   //new message count

    ConversationModelDelegate modelDelegate;

    ChatAdapter chatAdapter;

    ListView chatListView;

    private View chatControlLayout;

    private LinearLayout emojiconsLayout;

    private CheckableImageButton emojiconButton;

    private LinearLayout editTextLayout;

    LinearLayout unreadIndicatorLayout;

    BrandingImageButton actionButton;

    BrandingImageButton addButton;

    ImageButton actionButton2;

    RelativeLayout recordLayout;

    private RelativeLayout extraActionLayout;

    EmojiconAutoMentionedTextView inputEditText;

    private LinearLayout composeLayout;

    private TextView countText;

    // last child of the list when it is scrolled to the bottom
    private View footerView2 = null;

    private FileImportFragment fileImportFragment;

    private Handler uiHandler;

    private LinearLayout importLayout;

    BinderFeed editingFeed = null;

    private String editingText = null;

    LinearLayout inputContainer;

    VoiceFeedHelper voiceHelper;

    private View editChatLayout;

    private ChatConfig chatConfig;

    boolean isRecording;

    private void showRecordingUI(boolean show) {
        if (show) {
            onTextOrVoiceClicked(false);
            editChatLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            if (extraActionLayout != null)
                extraActionLayout.setVisibility(View.INVISIBLE);
            actionButton2.setVisibility(View.INVISIBLE);
        } else {
            editChatLayout.setVisibility(View.GONE);
            addButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.INVISIBLE);
            if (extraActionLayout != null)
                extraActionLayout.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
            } else {
                params.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
            }
            inputContainer.setLayoutParams(params);
        }
    }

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

    AlphaAnimation fadeAnimation;

    ImageView floatingImageView;

    DecoratedFeed recordingFeed;

    private TextView headerTextView;

    private TextView subtitleText;

    private TextView unreadCountText;

    private ImageView avatarView;

    final void setInputHintVisible(final boolean visible) {
        if (null != headerTextView) {
            headerTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (null != recordLayout) {
            recordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRecordButton(final int start_state) {
        if (null == actionButton2) {
            return;
        }

        switch (start_state) {
            case 101:
                //Fall through
            case 102:
                actionButton2.setBackgroundDrawable(null);
                actionButton2.setColorFilter(
                        OrgBranding.getInstance().getBrandingColorFilter());
                actionButton2.setImageResource(R.drawable.chat_action_record);
                break;
            case 103:
                actionButton2.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                actionButton2.setBackgroundDrawable(drawable);
                actionButton2.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case 104:
                actionButton2.setImageResource(R.drawable.chat_record_stop);
                actionButton2.setBackgroundDrawable(null);
                actionButton2.setColorFilter(null);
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

    private void openFlow(final DecoratedFeed feed, boolean audio) {
        if (feed == null || feed.isResourceConverting()) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        Navigator.navigateToFlow(getActivity(), originalFeed, audio);
    }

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
                    openPage(feed, startPageIndex, page);
                    break;
                }
            } else if (file instanceof BinderFile) {
                openFile(feed, startPageIndex, (BinderFile) file);
                break;
            }
        }
    }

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
                    openPage(feed, startPageIndex, page);
                    break;
                }

            } else if (file instanceof BinderFile) {
                openFile(feed, startPageIndex, (BinderFile) file);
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
        if (actionButton2 != null)
            actionButton2.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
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

        return (chatListView.getChildAt(count - 1) == footerView2);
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

    static void stopRecording(ChatFragment fragment) {
        Log.d("chat_fragment", "stopRecording");
        AudioRecorder.getInstance().stop(false);
        VoiceFeedHelper voiceHelper = fragment.voiceHelper;
        if (voiceHelper != null && !voiceHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        }
        fragment.isRecording = false;
        String recordAbsPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (!TextUtils.isEmpty(recordAbsPath) && fragment.recordingFeed != null && fragment.getActivity() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration = 0L;
            boolean loaded = false;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(recordAbsPath);
                retriever.setDataSource(stream.getFD());
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!f.a((CharSequence) durationText)) {
                    duration = Long.parseLong(durationText);
                }
                loaded = true;
            } catch (Throwable e) {
                Log.e("chat_fragment", "uploadRecording()", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                retriever.release();
            }
            if (loaded) {
                // only recordings longer than 0.8 seconds are sent
                if (duration / 1000.0 > 0.8) {
                    if (fragment.mPresenter != null) {
                        fragment.mPresenter.sendVoiceMessage(fragment.recordingFeed.getOriginalFeed(),
                                recordAbsPath, duration, fragment.getActivity().getString(R.string.Audio));
                    }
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

    static void hideKeyboard(ChatFragment fragment) {
        fragment.inputEditText.clearFocus();
        UIDevice.hideSoftKeyboard(fragment.getActivity(), fragment.inputEditText);
    }

    static void toggleEmojiconPanel(ChatFragment fragment) {
        if (fragment.emojiconsLayout != null && fragment.emojiconButton != null) {
            if (fragment.emojiconButton.isChecked()) {
                UIDevice.hideSoftKeyboard(fragment.inputEditText.getContext(), fragment.inputEditText);
                fragment.inputEditText.requestFocus();
                fragment.emojiconsLayout.setVisibility(View.VISIBLE);
                if (fragment.importLayout != null && fragment.addButton != null && fragment.addButton.isSelected()) {
                    fragment.addButton.setSelected(false);
                    fragment.importLayout.setVisibility(View.GONE);
                }
            } else {
                UIDevice.showSoftKeyboard(fragment.inputEditText.getContext(), fragment.inputEditText);
                fragment.emojiconsLayout.setVisibility(View.GONE);
            }
        }
    }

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
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), "android.permission.RECORD_AUDIO")) {
            Log.i("chat_fragment", "Request <RECORD_AUDIO> permission");
            ConversationModelDelegate modelDelegate = fragment.modelDelegate;
            if (modelDelegate != null) {
                modelDelegate.requestPermission(new String[]{"android.permission.RECORD_AUDIO"}, 136);
            }
            return false;
        }
        return true;
    }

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
                        unreadFeedIndex = fragment.pendingCount;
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

    static void slideRecordLayout(ChatFragment fragment, float offset) {
        float targetX = fragment.recordLayout.getX() - offset;
        RelativeLayout recordLayout = fragment.recordLayout;
        ObjectAnimator animator = ObjectAnimator.ofFloat(recordLayout, "x", recordLayout.getX(), targetX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator);
        set.setDuration(0L);
        set.start();
    }

    static void resetRecordButton(ChatFragment fragment) {
        fragment.moveRecordViews(fragment.actionButton2.getX() - fragment.dragOffsetX,
                fragment.recordLayout.getX() - fragment.dragOffsetY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fragment.actionButton2, "scaleX", 1.0F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fragment.actionButton2, "scaleY", 1.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(500L);
        set.start();
        fragment.updateRecordViews();
        fragment.floatingImageView.setVisibility(View.GONE);
    }

    static void onRecordButtonDragged(ChatFragment fragment, float offset) {
        fragment.moveRecordViews(offset, offset);
        fragment.updateRecordViews();
        fragment.floatingImageView.setVisibility(View.VISIBLE);
    }

    static void showShareBubble(ChatFragment fragment, View anchor) {
        try {
            View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubble = (FteBubble) contentView.findViewById(R.id.bubble_layout);
            d popupWindow = new d(contentView, bubble);
            popupWindow.a(true);
            popupWindow.b(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.a(anchor, new e(2, 1), -UIDevice.dip2px(ApplicationDelegate.getContext(), 15.0F),
                    -UIDevice.dip2px(ApplicationDelegate.getContext(), 30.0F));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onProgressbarUpdate(final ProgressBar bar,
                                    final TextView progress_view,
                                    final boolean hide_when) {
    }

    @Override
    public void onRequestDownloadUrlFailed(final int status, final String msg) {
    }

}
