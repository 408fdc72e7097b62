package com.belrazo.binder.ui.chat;

import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

/**
 * List adapter for chat feed rows. It also acts as the click and long-click listener for child
 * views, reads the row's DecoratedFeed from the view tag, and reports each action to
 * notificationListener as a ChatListViewAdapterNotificationType.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    public enum FilterType {
        NONE,
        CHAT,
    }

    ChatListViewAdapterNotification notificationListener;

    /**
     * Keyed by string. cleanup() cancels every entry and then nulls the map.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
    private List<Boolean> checkedStates;
    private ChatConfig chatConfig;
    private int myTextColor = 0;
    private ColorFilter colorFilter;
    private ColorFilter mOutgoingColorFilter;

    /**
     * Released in cleanup().
     */
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable3;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;

    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType notificationType, DecoratedFeed feed, View view, Object data);

        void onProgressbarUpdate(ProgressBar pbUploading, TextView tvPercent, boolean isVisible);

    }

    /**
     * Cancels every pending task with interrupt, then drops the map. The map is set to null only
     * when it had entries, so later code that touches pendingTasks must allow for null. The cached
     * drawables are always released.
     */
    public void cleanup() {
        if (this.pendingTasks != null && !this.pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entrySet : pendingTasks.entrySet()) {
                ((AsyncTask) entrySet.getValue()).cancel(true);
            }
            pendingTasks = null;
        }
        cachedDrawable1 = null;
        cachedDrawable2 = null;
        cachedDrawable3 = null;
        cachedDrawable4 = null;
        cachedDrawable5 = null;
    }

    /**
     * The adapter itself listens on the avatar and the read-status icon so that onClick sees their
     * ids. Either view may be absent from a row layout, hence the null checks.
     */
    private void initViewHolder(ViewHolder viewHolder, View view) {
        viewHolder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        viewHolder.pbSending = (ProgressBar) view.findViewById(R.id.pb_chat_sending);
        viewHolder.contentContainer = (ViewGroup) view.findViewById(R.id.layout_info_container);

        viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.avatar);
        if (viewHolder.avatar != null) {
            viewHolder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            viewHolder.avatar.setOnClickListener(ChatListViewAdapter.this);
            viewHolder.avatar.setOnLongClickListener(ChatListViewAdapter.this);
        }
        viewHolder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
        viewHolder.mNameAndTimeTextView = (NameAndTimeTextView) view.findViewById(R.id.tv_actor_name);
        viewHolder.ivReadStatus = (ImageView) view.findViewById(R.id.iv_read_status);
        if (viewHolder.ivReadStatus != null) {
            viewHolder.ivReadStatus.setOnClickListener(this);
        }

        viewHolder.favorite = (ImageView) view.findViewById(R.id.iv_chat_bookmark);
    }

    /**
     * Looks up the four indicator icons on every bind and stores them in the holder. Outgoing rows
     * use mOutgoingColorFilter and others use colorFilter. When the chosen filter is null, the
     * icons keep whatever tint they already had.
     */
    private void applyIndicatorColors(DecoratedFeed albumFeedItem, ViewHolder viewHolder, View convertView) {
        ColorFilter colorFilter;
        viewHolder.priorityIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        viewHolder.dueDateIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        viewHolder.assignIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        viewHolder.checklistIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        if (albumFeedItem != null) {
            if (albumFeedItem.isMyself()) {
                colorFilter = this.mOutgoingColorFilter;
            } else {
                colorFilter = this.colorFilter;
            }

            if (colorFilter != null) {
                if (viewHolder.dueDateIv != null) {
                    viewHolder.dueDateIv.setColorFilter(colorFilter);
                }
                if (viewHolder.checklistIv != null) {
                    viewHolder.checklistIv.setColorFilter(colorFilter);
                }
                if (viewHolder.assignIv != null) {
                    viewHolder.assignIv.setColorFilter(colorFilter);
                }
                if (viewHolder.priorityIv != null) {
                    viewHolder.priorityIv.setColorFilter(colorFilter);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        ChatListViewAdapterNotificationType notificationType = null;

        if (view.getTag() instanceof DecoratedFeed) {
            DecoratedFeed feedItem = ((DecoratedFeed) view.getTag());

            // Cancel is checked before the in-progress guard so an upload can still be cancelled
            // while it runs.
            if (id == R.id.iv_cancel) {
                if (this.notificationListener != null) {
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, feedItem, view, view.getTag());
                }
                return;
            } else {
                // While sending / uploading is still in progress, the view does not respond to events.
                if (feedItem != null && !feedItem.isProgressDone()) {
                    return;
                }
            }

            if (id == R.id.iv_play_btn) {
                notificationType = ChatListViewAdapterNotificationType.AUDIO;
            } else if (id == R.id.iv_pic_src ||
                    id == R.id.iv_video_src ||
                    id == R.id.tv_file_name) {
                if (feedItem.getOriginalFeed().getType() == 250) {
                    return;
                }
                if (feedItem.getFeedType() == 22) {
                    notificationType = ChatListViewAdapterNotificationType.SIGN;
                } else if (feedItem.getFeedType() == 7) {
                    notificationType = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    notificationType = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (id == R.id.layout_info_container) { //The flexible layout is clicked.
                if (feedItem == null || feedItem.isDeleted()) {
                    return;
                }

                if (feedItem.getOriginalFeed().getType() == 250) {
                    return;
                }

                if (feedItem.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = feedItem.getOriginalFeed().getTodo();

                    if (this.notificationListener != null && todo != null) {
                        this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.TODO, feedItem, view, todo);
                    }
                    return;
                }

                if (feedItem.getFeedType() == 7) {
                    notificationType = ChatListViewAdapterNotificationType.PAGE;
                } else if (feedItem.getFeedType() == 28) {
                    notificationType = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
                } else if (feedItem.getFeedType() == 29 || feedItem.getFeedType() == 15
                        || feedItem.getFeedType() == 2 || feedItem.getFeedType() == 31
                        || feedItem.getFeedType() == 24) {
                    notificationType = ChatListViewAdapterNotificationType.FLOW;
                } else if (feedItem.getFeedType() == 22) {
                    notificationType = ChatListViewAdapterNotificationType.SIGN;
                } else if (feedItem.getFeedType() == 9) {
                    if (feedItem.getOriginalFeed().isMeetDeleted()) {
                        return;
                    }
                    notificationType = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    notificationType = ChatListViewAdapterNotificationType.PAGE;
                }

            } else if (id == R.id.avatar) {
                notificationType = ChatListViewAdapterNotificationType.AVATAR;
            } else if (id == R.id.tv_add_members) {//add members to the binder
                if (this.notificationListener != null) {
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, view, null);
                }
                return;
            } else if (id == R.id.btn_action) {
                //for meet initiated.
                if (this.notificationListener != null) {
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feedItem, view, view.getTag());
                }
                return;
            } else if (id == R.id.btn_play_layout) {
                //for meet play button.
                if (this.notificationListener != null) {
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, feedItem, view, view.getTag());
                }
                return;
            } else if (id == R.id.tv_all_pinned_items) {
                if (feedItem == null || feedItem.isDeleted()) {
                    return;
                }
                if (this.notificationListener != null) {
                    // This is sent with a null feed; the tag is passed as data.
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, view, view.getTag());
                }
                return;
            } else if (id == R.id.iv_video_play_btn) {
                // The video play button carries its page and target ImageView under tag_key_1 and
                // tag_key_2. GIF pages are shown in place and the button is hidden, so no VIDEO
                // notification is sent.
                BinderPage page = (BinderPage) view.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
                if (page != null && page.isGif()) {
                    BinderPageUtil.showOriginalResource(page, imageView);
                    view.setVisibility(View.GONE);
                } else {
                    notificationType = ChatListViewAdapterNotificationType.VIDEO;
                }
            } else if (id == R.id.tv_reply_title || id == R.id.tv_annotation_title
                    || id == R.id.iv_position_base || id == R.id.iv_position_reply) {
                if (feedItem.getOriginalFeed().isTodoFeed()) {
                    BinderTodo todo = feedItem.getOriginalFeed().getTodo();
                    if (this.notificationListener != null && todo != null) {
                        this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.TODO, feedItem, view, todo);
                    }
                } else {
                    notificationType = ChatListViewAdapterNotificationType.FLOW;
                }
            } else if (id == R.id.layout_flow_attachment) {
                BinderFeed originalFeed = feedItem.getOriginalFeed();
                if (originalFeed.getType() == 606) {
                    if (!originalFeed.getTodoReference().isDeleted()) {
                        notificationType = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                    }
                } else {
                    if (!originalFeed.getFlowReference().isDeleted()) {
                        notificationType = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                    }
                }
            } else if (id == R.id.iv_reply_base_object_pic_src) {
                if (feedItem.getFeedType() == 31) {
                    notificationType = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    notificationType = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (id == R.id.iv_read_status) {
                // Opens the read-receipt screen directly instead of notifying the listener. The
                // feed is copied into a BinderFeedVO and wrapped with Parceler under the key
                // "BinderFeedVO".
                DecoratedFeed albumFeedItem = (DecoratedFeed) view.getTag();
                BinderFeedVO feedVO = new BinderFeedVO();
                feedVO.copyFrom(albumFeedItem.getOriginalFeed());
                Bundle bundle = new Bundle();
                bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), ReadReceiptsDetailFragment.class.getName(), bundle);
            } else if (id == R.id.tv_save) {
                notificationType = ChatListViewAdapterNotificationType.SAVE_CONTACT;
            } else if (id == R.id.layout_missed_call) {
                notificationType = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
            } else {
                return;
            }
            // The generic dispatch needs a listener, a feed and a type, and always sends null
            // data. Branches that need data call the listener themselves and return.
            if (this.notificationListener != null && feedItem != null && notificationType != null) {
                this.notificationListener.onItemClick(notificationType, feedItem, view, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        int id = view.getId();
        DecoratedFeed feedItem = ((DecoratedFeed) view.getTag());

        if (id == R.id.avatar) {
            if (this.notificationListener != null) {
                this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, feedItem, view, null);
            }
        } else if (id == R.id.layout_info_container ||
                id == R.id.tv_talk_content_flex ||
                id == R.id.layout_audio_content ||
                id == R.id.tv_reply_title ||
                id == R.id.iv_reply_base_object_pic_src ||
                id == R.id.iv_position_base ||
                id == R.id.iv_pic_src ||
                id == R.id.layout_flow_attachment ||
                id == R.id.iv_position_reply) { //The flexible layout is clicked.
            if (this.notificationListener != null) {
                this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feedItem, view, null);
            }
        }
        return true;
    }

    /**
     * Matches by reference (==), not equals. Returns null when the feed is absent or is the last
     * item. Cost is linear in getCount().
     */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (feed == getItem(i)) {
                if (i == count - 1) {
                    return null;
                }
                return getItem(i + 1);
            }
        }
        return null;
    }

    /**
     * Rebuilds the email attachment rows for a feed. The container is cleared first, so rebinding
     * a recycled row does not duplicate entries. Outgoing feeds use row_attachment_to and others
     * use row_attachment_from.
     */
    private void showAttachments(DecoratedFeed feed, ViewHolder viewHolder) {
        if (feed == null) {
            return;
        }
        List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
        if (attachments != null && attachments.size() > 0) {
            clearAttachments(viewHolder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < attachments.size(); i++) {
                final int index = i;
                ViewGroup root = viewHolder.attachmentContainer;
                BinderResource resource = attachments.get(i);

                View view;

                if (feed != null && feed.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_attachment_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_attachment_from, null);
                }

                if (view != null) {

                    TextView fileName = (TextView) view.findViewById(R.id.tv_attachment_name);
                    if (fileName != null) {
                        fileName.setText(resource.getName());
                        fileName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps are ignored until sending or uploading finishes, the same
                                // as onClick.
                                if (!feed.isProgressDone()) {
                                    return;
                                }
                                if (notificationListener != null) {
                                    // The attachment's index is passed as data so the listener
                                    // knows which file was tapped. The share button below passes
                                    // null instead.
                                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.MESSAGE, feed, v, index);
                                }
                            }
                        });
                    }

                    ImageView shareButton = (ImageView) view.findViewById(R.id.iv_attachment_share);
                    if (shareButton != null) {
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!feed.isProgressDone()) {
                                    return;
                                }
                                if (notificationListener != null) {
                                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.MESSAGE, feed, v, null);
                                }
                            }
                        });

                        boolean isShareEnabled = Branding.getInstance().hasShareOption();
                        if (this.chatConfig != null && this.chatConfig.isShareFileEnabled()) {
                            isShareEnabled = isShareEnabled && this.chatConfig.isShareFileEnabled();
                        }

                        if (!isShareEnabled) {
                            shareButton.setVisibility(View.GONE);
                        }
                    }

                    root.addView(view);
                    notifyDataSetChanged();
                }
            }
            // The first divider is shown only after attachments are added; clearAttachments hides
            // it again.
            if (viewHolder != null && viewHolder.dividers != null && viewHolder.dividers.length > 0) {
                viewHolder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Safe with a null holder, a null container or an empty divider array.
     */
    private static void clearAttachments(ViewHolder viewHolder) {
        if (viewHolder != null && viewHolder.attachmentContainer != null) {
            viewHolder.attachmentContainer.removeAllViews();
        }

        if (viewHolder != null && viewHolder.dividers != null && viewHolder.dividers.length > 0) {
            viewHolder.dividers[0].setVisibility(View.GONE);
        }
    }

    /**
     * CHAT maps to the text "chat", which isMatched recognises. Any other type passes "", which
     * matches every feed. Keep both strings in step.
     */
    public void filter(FilterType type) {
        switch (type) {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
                break;
        }
    }

    @Override
    public boolean isMatched(DecoratedFeed feedItem, String filterText) {
        // filterText must be non-null here.
        if (filterText.equals("chat")) {
            return feedItem.isChatFeed();
        }
        return true;
    }

    /**
     * A row ends its group unless the next row has the same actor user id and its checked state is
     * false. A next row of type 20, 21, 3 or 30 always ends the group, and the last row always
     * does. For example, if rows 4 and 5 share a user and checkedStates.get(5) is false,
     * isLastInGroup(4) is false.
     */
    private boolean isLastInGroup(int pos) {
        if (pos < this.getCount() - 1) {
            BinderFeed next = this.getItem(pos + 1).getOriginalFeed();
            BinderFeed curr = this.getItem(pos).getOriginalFeed();

            int nextType = this.getItem(pos + 1).getFeedType();
            if (nextType == 20 ||
                    nextType == 21 ||
                    nextType == 3 ||
                    nextType == 30) {
                return true;
            } else {

                // checkedStates is indexed by adapter position, so it must hold at least
                // getCount() entries.
                if (TextUtils.equals(next.getActor().getUserId(), curr.getActor().getUserId()) && !this.checkedStates.get(pos + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirror of isLastInGroup that looks at the previous row and the current row's checked state.
     * Positions 0 and 1, and any position at or past getCount(), always report true.
     */
    private boolean isFirstInGroup(int pos) {
        if (pos > 1 && pos < this.getCount()) {
            BinderFeed prev = this.getItem(pos - 1).getOriginalFeed();
            BinderFeed curr = this.getItem(pos).getOriginalFeed();

            int prevType = this.getItem(pos - 1).getFeedType();
            if (prevType == 20 ||
                    prevType == 21 ||
                    prevType == 3 ||
                    prevType == 30) {
                return true;
            } else {
                if (TextUtils.equals(prev.getActor().getUserId(), curr.getActor().getUserId()) && !this.checkedStates.get(pos)) {
                    return false;
                }
            }
        }
        return true;
    }
}
