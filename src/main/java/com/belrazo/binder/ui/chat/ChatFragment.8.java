package com.belrazo.binder.ui.chat;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;
import java.util.List;
import org.parceler.Parcels;

/**
 * The user interface for the chat
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    ConversationModelDelegate modelDelegate;
    ListView chatListView;
    ChatAdapter chatAdapter;
    ImageButton actionButton2;
    BrandingImageButton actionButton;
    BrandingImageButton addButton;

    private View headerView;
    private View footerView;
    private View docNotificationView;

    private View headerView2;
    private TextView pendingInvitesText;
    private TextView pendingDocumentsText;
    private TextView nameText;
    private TextView subtitleText;
    private TextView headerTextView;

    private Handler uiHandler;
    ChatControllerImpl chatController;
    /**
     * Download sources; onDownloadRes uses at most one of these per call, in declaration order,
     * and clears it once used.
     */
    private DecoratedFeed decoratedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;

    /**
     * Feed that scrollToFeed could not find yet; it is set while a reload is pending and cleared
     * once the scroll succeeds.
     */
    private BinderFeed pendingScrollFeed;

    private void requestFileShareUrl(BinderFile file, List<BinderPage> ids) {
        if(mPresenter != null) mPresenter.requestFilePublicViewUrlForShare(file, ids);
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> ids,
                                                  String url, String pin, String expiredDate) {
        if (mPresenter == null) return;

        // The presenter gets the result first; true means it has consumed the URL and no share
        // options are shown.
        if(mPresenter.handleShareResource(url, pin, expiredDate)) return;
        // The share helper is a shared instance, so it is cleared before a new source, provider
        // and activity are set. Otherwise state from an earlier share would remain.
        PageFeedShareHelper.getInstance().cleanup();
        // The presenter must also implement PageElementsDataProvider, or this cast throws.
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider)mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        boolean canAddComment = false;
        // A file source never offers comments. For pages, only the first page becomes the source,
        // and comments are offered only when that page has elements.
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

        // If the presenter does not handle the failure, the user is shown a retry message instead.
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
        // Open-in is offered for every feed except meet feeds, and comments are never offered for
        // a shared resource.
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
     * Returns null for a null feed, a negative index or an index past the end of the attachment
     * list, so callers need not check bounds.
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

    public void editDescription(String des) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any editor still showing under the same tag is removed first, so only one editor exists.
        // The back stack entry lets Back dismiss the new one.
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
        // Each confirmation dialog carries the target as objectId and itemId in its arguments. The
        // entity built from them holds only these two ids and serves as a key for the presenter.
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
            if (mPresenter != null) {
                // This dialog carries a whole BinderFeedVO wrapped with Parceler rather than the
                // two ids.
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
                // A missed call is returned to the member identified by the dialog's ids.
                BinderMember member = new BinderMember();
                member.setObjectId(objectId);
                member.setId(itemId);

                mPresenter.initateVoiceCall(member);
            }
        }
    }

    public void startScheduledMeet(UserBinder binder) {
        // Any meet already in progress blocks this call, even a meet in another binder.
        if(LiveMeetManager.isMeetInProgress()) {
            Log.w("chat_fragment", "startScheduledMeet(), meet already started!");
            return;
        }
        if(binder == null || !binder.isMeet()) {
            Log.w("chat_fragment", "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        // A meet that has already started is joined; one that has not started yet is started.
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

    public void onDownloadRes() {
        // A true result here means the permission still has to be requested. The request code 117
        // must match the case in onRequestPermissionsResult, which calls this method again once
        // the permission is granted.
        if (AndroidUtils.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Log.i("chat_fragment", "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (modelDelegate != null)
                modelDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        117);
            return;
        }

        // Only one source is downloaded per call, in the order feed, file, page. Each callback
        // clears the field it used, so a later call moves on to the next pending source.
        if (decoratedFeed != null) {
            final ChatFragment fragment = this;
            DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider)mPresenter, decoratedFeed.getOriginalFeed(),
                    new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadResource(String type, BinderResource resource) {
                            if (mPresenter != null)
                                ((ChatPresenter) mPresenter).requestDownloadUrl(type, resource);
                            fragment.decoratedFeed = null;
                        }

                        @Override
                        public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                            if (mPresenter != null)
                                ((ChatPresenter) mPresenter).requestDownloadUrl(type, ids, downloadPdf);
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
                        ((ChatPresenter)mPresenter).requestDownloadUrl(type, resource);
                    fragment.selectedFile = null;
                }

                @Override
                public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                    if(mPresenter != null)
                        ((ChatPresenter)mPresenter).requestDownloadUrl(type, ids, downloadPdf);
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
                        ((ChatPresenter)mPresenter).requestDownloadUrl(type, resource);
                    fragment.selectedPage = null;
                }

                @Override
                public void onDownloadPages(String type, List<BinderPage> ids, boolean downloadPdf) {
                    if(mPresenter != null)
                        ((ChatPresenter)mPresenter).requestDownloadUrl(type, ids, downloadPdf);
                    fragment.selectedPage = null;
                }
            });
        }
    }

    private void copyFeedToBinder(BinderFeed feed, List<BinderFile> binderFiles) {
        if (feed == null) return;

        Bundle args = new Bundle();
        args.putString("sourceBoardId", getUserBinderId());
        args.putInt("action_module", 2);

        // A feed resource takes precedence over the file list; the two cases use different action
        // ids, 119 and 124.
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
        // The current binder is offered as a target only when the user can write to it.
        args.putBoolean("show_current_binder", canWriteBinder());

        // The host fragment must have been created with arguments holding a UserBinderVO;
        // otherwise getArguments returns null here.
        Bundle host = super.getArguments();
        args.putParcelable("UserBinderVO", host.getParcelable("UserBinderVO"));
        // When copying to another binder is allowed, the user picks a binder first. Otherwise the
        // chooser goes straight to folder selection.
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
        // A move shows only the toast. After a copy, a registered copy listener takes precedence
        // over opening the target binder, and that jump also depends on the feature flag.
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

        if(!binderId.equals(getUserBinder().getBinderId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }
        // The adapter returns -1 when the feed is not loaded yet. Once the feed is found, the
        // pending feed is cleared so a later reload does not scroll to it again.
        if(pos != -1) {
            if(pos >= 0) {
                // do our best
                final int triggerPos = pos;
                // The listener runs once, on the layout pass that the notifyDataSetChanged call
                // below triggers, and removes itself at once so later layouts do not scroll the
                // list again.
                chatListView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int visibleFirst = chatListView.getFirstVisiblePosition();
                                int visibleLast = chatListView.getLastVisiblePosition();
                                // The list scrolls only when the target is at or beyond the first
                                // or last visible row; a row strictly between them is already on
                                // screen and is left in place.
                                if (triggerPos <= visibleFirst || triggerPos >= visibleLast)
                                    chatListView.smoothScrollToPosition(triggerPos);
                            }
                        }
                );
                chatAdapter.notifyDataSetChanged();
            }
            pendingScrollFeed = null;
        } else if(needLoadIfNotExist) {
            // The feed is kept until a reload around its sequence brings it into the adapter, and
            // the scroll is then retried.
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
        if (headerView != null) headerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeLoadingFootView() {
        if (headerView != null) headerView.setVisibility(View.GONE);
    }

    private boolean canWriteBinder() {
        // Without a presenter, the binder is treated as read-only.
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }
        return false;
    }

    public void checkOpenIn() {
        if (isDetached()) return;

        // Request code 127 brings control back here through onRequestPermissionsResult once the
        // permission is granted.
        if (AndroidUtils.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            Log.i("chat_fragment", "Request <READ_EXTERNAL_STORAGE> permission");
            if (modelDelegate != null)
                modelDelegate.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        127);
            return;
        }

        UserBinder targetBinder = null;
        // The argument is removed after it is read, so the open-in upload runs once even when this
        // method is called again after a permission grant.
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
        if (headerView2 != null) {
            // The header is hidden at zero. The text is refreshed only for a positive count, so
            // while the header is hidden it may keep an older count.
            headerView2.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (null != pendingInvitesText && pendingInvitesCount > 0) {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument, so 3 selects the plural form with "3" filled in.
            String pluralsStr = ApplicationDelegate.getQuantityString(
                    R.plurals.FR_pending_invites, pendingInvitesCount, pendingInvitesCount);
            pendingInvitesText.setText(pluralsStr);
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentsCount) {
        Log.i("chat_fragment", "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (docNotificationView != null) {
            // As with invites, the view is hidden at zero and its text is refreshed only for a
            // positive count.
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
        if (footerView != null) {
            // The footer is hidden when there are no pending transactions, and its text is set
            // only for a positive count.
            footerView.setVisibility(pendingTransactions > 0 ? View.VISIBLE : View.GONE);
        }
        if (null != nameText && pendingTransactions > 0) {
            String pluralsStr = getResources().getQuantityString(
                    R.plurals.pending_transactions, pendingTransactions, pendingTransactions);
            nameText.setText(pluralsStr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, because each request asks for a single
        // permission. A denial does nothing, so the pending download or open-in stays unstarted.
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
}
