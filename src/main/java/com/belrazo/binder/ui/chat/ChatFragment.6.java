package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Chat screen of a binder. It hosts the feed list, the text, emoji and voice input, and the
 * long-press actions on feeds, and passes model changes to ChatPresenter.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    AlphaAnimation fadeAnimation;
    ChatControllerImpl chatController;
    private LinearLayout checkLayout;
    private CheckableImageButton checkButton;
    private TextView headerTextView;
    DecoratedFeed recordingFeed;
    boolean isRecording;
    ChatAdapter chatAdapter;
    boolean holdRecording;
    MentionedPeopleAdapter mentionedPeopleAdapter;
    VoiceFeedHelper voiceHelper;
    private TextView subtitleText;
    private ImageView avatarView;
    RelativeLayout bottomLayout;
    BrandingImageButton actionButton;
    private View footerView2;
    private View headerView;
    BrandingImageButton addButton;
    private LinearLayout attachPanel;
    EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;
    ListView chatListView;
    private Handler uiHandler;

    /**
     * Starts at 2; beginEditComment acts on it only when it is 0.
     */
    int chatOption = 2;
    private DecoratedFeed decoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;

    // store the editing feed
    BinderFeed editingFeed = null;
    /**
     * Holds the comment text loaded into the input when an edit begins.
     */
    private String editingText = null;

    boolean hasMoreFeeds;
    boolean cancelPending;
    private long recordStartTime;
    Handler delayHandler;

    /**
     * Ends a recording and resets every recording flag, including hasMoreFeeds and cancelPending,
     * so the next startRecording begins from a clean state.
     */
    final void discardRecording() {
        Log.d("chat_fragment", "discardRecording");
        AudioRecorder.getInstance().stop(true);
        // Rotation stays locked while a voice comment plays, so the lock is released here only
        // when no playback is running. Otherwise stopVoicePlayback releases it later.
        if (voiceHelper != null && !voiceHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        isRecording = false;
        recordingFeed = null;
        holdRecording = false;
        hasMoreFeeds = false;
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

        // A null feed, or one DecoratedFeed cannot wrap, returns before any state changes, so
        // isRecording stays false and the recorder is not started.
        if (feed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }

        recordingFeed = DecoratedFeed.wrap(feed);
        if (recordingFeed == null) {
            return;
        }
        isRecording = true;
        // Playback is stopped before the recorder starts, so a voice comment never plays while
        // recording.
        if (voiceHelper != null) {
            voiceHelper.stop();
        }
        // Rotation stays locked for the whole recording; discardRecording releases it.
        AndroidUtils.lockScreenRotation(true, getActivity());
        AudioRecorder.getInstance().start();
        // recordStartTime is cleared before the first delayHandler message is sent, so a new
        // recording never starts from the previous recording's value.
        recordStartTime = 0;

        delayHandler.sendEmptyMessage(0);
        // The avatar blinks only with the default input layout. It fades from 1 to 0 over 500 ms
        // and back, for a 1 s cycle, until discardRecording cancels it.
        if (isDefaultInputLayout()) {
            fadeAnimation = new AlphaAnimation(1, 0);
            fadeAnimation.setDuration(500);
            fadeAnimation.setRepeatCount(Animation.INFINITE);
            fadeAnimation.setRepeatMode(Animation.REVERSE);
            avatarView.startAnimation(fadeAnimation);
        }
    }

    /**
     * Unlike discardRecording, this releases the rotation lock without checking whether a
     * recording still holds it.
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
        // The attach panel is closed before check mode is left, and each back press handles at
        // most one of them. performClick runs the same path as a tap on the button.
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
        // Reads the "UserBinderVO" parcel from the arguments; null when there are no arguments or
        // no such parcel.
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
        // Only group 1 items are handled here; the item ids 100 to 139 must match the ids the menu
        // was built with. Other groups go straight to super.
        if (item.getGroupId() == 1) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = menuInfo.position;
            // The menu position is checked against the adapter count before getItemAtPosition. An
            // out-of-range position is only logged and the action is skipped.
            if (position >= 0 && position < chatAdapter.getCount()) {
                DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(position);
                if (feed == null) {
                    return super.onContextItemSelected(item);
                }

                final BinderFeed originalFeed = feed.getOriginalFeed();

                switch (item.getItemId()) {
                    case 100: // copy
                        // Feed type 7 copies the web page URL; every other feed copies the normal
                        // form of its comment text.
                        if (feed.getFeedType() == 7) {
                            String webpageURL = BinderFeedUtil.getWebPageURLWithFeedObject(originalFeed);
                            ClipboardUtil.copyToClipboard(getActivity(), webpageURL);
                        } else {
                            String normalComment = BinderCommentUtil.getNormalComment(BinderFeedUtil.getComment(originalFeed));
                            ClipboardUtil.copyToClipboard(getActivity(), normalComment);
                        }
                        break;
                    case 101: // delete
                        // a comment with replies is deleted only after confirmation
                        if (BinderFeedUtil.getRepliesCommentCount(originalFeed) > 0) {
                            if (originalFeed != null) {
                                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                String title = ApplicationDelegate.getString(R.string.Delete_Item_);
                                String msg = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);
                                builder.setTitle(title);
                                builder.setMessage(msg);
                                // The dialog reports back to this fragment; its extras carry the
                                // feed's objectId and itemId, the same keys used by the sign-file
                                // dialog below.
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
                            // A comment without replies is deleted at once, with no dialog.
                            if (mPresenter != null) {
                                mPresenter.deleteFeed(originalFeed, false);
                            }
                        }
                        break;
                    case 102:
                        openFlow(feed, true);
                        break;
                    case 103: { // forward the comment to another binder
                        BinderComment binderComment = originalFeed.getBinderComment();
                        if (binderComment != null) {
                            // The rich text is forwarded when it is non-empty; otherwise the plain
                            // text is.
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
                    case 104: { // create a to-do from the comment
                        BinderComment binderComment = originalFeed.getBinderComment();
                        if (binderComment != null) {
                            String text = binderComment.getText();
                            // The to-do is built from the plain text, and the mentioned user ids
                            // are resolved from that text against the mention adapter's original
                            // values. Empty text creates nothing.
                            if (!TextUtils.isEmpty(text) && mPresenter != null) {
                                mPresenter.createTodo(text, null,
                                        MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues()));
                            }
                        }
                        break;
                    }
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
                    case 106:
                        if (originalFeed != null) {
                            BinderTodo todo = originalFeed.getTodo();
                            if (todo != null) {
                                String todoName = todo.getName();
                                ClipboardUtil.copyToClipboard(getActivity(), todoName);
                            }
                        }
                        break;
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
                    case 110:
                        if (originalFeed != null && mPresenter != null) {
                            // Toggles the favorite flag to the opposite of its current value.
                            mPresenter.setFavorite(originalFeed, !originalFeed.isFavorite());
                        }
                        break;
                    case 111:
                        beginEditComment(feed, originalFeed.getBinderComment());
                        break;
                    case 112:
                        if (mPresenter != null) {
                            mPresenter.setFlowBookmark(originalFeed.getFlow(), true);
                        }
                        break;
                    case 113: { // Share the feed
                        if (feed.getFeedType() == 9) {
                            UserBinder meet = originalFeed.getMeet();
                            // A type-9 feed whose original type is 804 fetches its share URL
                            // through the presenter, so sharing happens later. Other type-9 feeds
                            // share the meet URL right away, and only when it is non-empty.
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
                            // A feed without a file shares its own pages. A file whose first page
                            // has type 60 shares that file's pages. Any other file is shared with
                            // null pages.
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
                    case 114:
                        // The whole feed is downloaded, so the file and page selections are
                        // cleared before onDownloadRes.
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
                        // The first collected file is shared together with all collected pages.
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

                        // A file is preferred over a page. decoratedFeed is cleared so that a
                        // single item, not the whole feed, is downloaded.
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
                    case 134: {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
                        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
                        builder.setPositiveButton(R.string.Delete, this);
                        // The Cancel button has no listener, so only Delete calls back into this
                        // fragment. The feed travels as a BinderFeedVO parcel rather than as ids.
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
                            // Same extras keys as the comment delete dialog above; only the
                            // message and the tag differ.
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
                                    onForwardTodo(originalFeed.getTodo(), editText.getText().toString());
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIDevice.hideSoftKeyboard(editText.getContext(), editText);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            // The soft input mode is set before show() so the keyboard opens
                            // together with the dialog for the name field.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dialog.show();

                            // The positive button is looked up only after show(), because an
                            // AlertDialog creates its buttons when it is shown. Done starts
                            // disabled and is enabled only while the trimmed text is non-empty, so
                            // a blank or all-space to-do name can never be submitted.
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

        // super is called even after an item was handled, so its result is what the caller
        // receives.
        return super.onContextItemSelected(item);
    }

    /**
     * Any previous edit is cleared first, so only one feed is edited at a time. editingFeed is set
     * even when comment is null, and in that case the input text is left unchanged.
     */
    private void beginEditComment(final DecoratedFeed feed, final BinderComment comment) {
        clearEditingFeed();
        BinderFeed originalFeed = feed.getOriginalFeed();
        editingFeed = originalFeed;

        if (chatAdapter != null) {
            //remove current editing feed if it is the last one
            chatAdapter.removeEditFeedFromUI(feed);
        }

        // The send-message views are shown only when chatOption is 0; at the default of 2 they are
        // left as they are.
        if (chatOption == 0) {
            showSendMessageViews();
        }

        showRecordingUI(true);

        if (originalFeed != null && inputEditText != null && comment != null) {
            editingText = BinderCommentUtil.getComment(comment);
            inputEditText.setText(editingText);
            // The cursor goes to the end of the loaded text, e.g. after 12 characters for a
            // 12-character comment.
            inputEditText.setSelection(editingText.length());
            // Focus and keyboard are posted with a 200 ms delay on the input view, so they are
            // requested after the views shown above have been laid out.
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
     * Returns silently when the feed or its flow is missing, or when the flow's base object is not
     * a UserBinder. Without a registered edit-meet listener nothing happens.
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
            // The listener receives null as its first argument and a new MeetImpl wrapping the
            // binder.
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl(userBinder));
        }
    }


}
