package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "ChatListViewAdapter";

    public static final String ICON_TAG = "[ICONTAG]";

    /**
     * Matches the SDK scheme followed by "://" and then any run of non-whitespace characters.
     */
    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    private static final ForegroundColorSpan COMMON_COLOR_SPAN = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));

    ChatListViewAdapterNotification notificationListener;

    private BitmapDrawable cachedDrawable1;

    private BitmapDrawable cachedDrawable2;

    private BitmapDrawable cachedDrawable3;

    private BitmapDrawable cachedDrawable4;

    private BitmapDrawable cachedDrawable5;

    private BinderMember lastReadMember;

    private int mFeedBackgroundColor = 0;

    private int highlightColor = 0;

    private int myTextColor = 0;
    private int mOutgoingTimeTextColor = 0;
    private int mOutgoingNameTextColor = 0;
    private int mOutgoingLinkTextColor = 0;
    private int mOutgoingDateTextColor = 0;
    private int mOutgoingAttachmentTextColor = 0;
    private int bubbleColor = 0;

    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int mIncomingNameTextColor = 0;
    private int otherDeletedColor = 0;
    private int mIncomingDateTextColor = 0;
    private int mIncomingAttachmentTextColor = 0;
    private int mIncomingBackgroundColor = 0;

    private int infoTextColor = 0;

    private int mActorNameTextColor = 0;

    private List<Boolean> checkedStates;

    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();
    private ColorFilter mOutgoingColorFilter;
    private ColorFilter colorFilter;
    private Context context2;
    protected ChatControllerImpl mChatController;
    protected BinderChatProvider mDataProvider;
    private ChatConfig chatConfig;

    /// Chat notification listener for event callback, like item click event
    public interface ChatListViewAdapterNotification {
        /**
         * called when progress bar updating.
         *
         * @param progressbar Download/upload progress bar.
         * @param triggerView View attached to the progress bar.
         * @param show Show or hide progress bar.
         */
        void onProgressbarUpdate(ProgressBar progressbar, TextView triggerView, boolean show);

        /**
         * called when item clicked.
         */
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed item, View view, Object data);
    }

    public ChatListViewAdapter(Context context, BinderChatProvider provider) {
        super(context);
        this.context2 = context;
        this.mDataProvider = provider;
        checkedStates = new ArrayList<Boolean>();

        if (provider != null) {
            // The controller is looked up by this provider's binder id. Without a controller or a
            // config, every color keeps the default 0.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(provider.getBinderId(), "ChatController");

            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                if (chatConfig != null) {
                    mActorNameTextColor = chatConfig.getChatActorNameTextColor();
                    infoTextColor = chatConfig.getSystemMessageTextColor();
                    otherTextColor = chatConfig.getIncomingChatMessageTextColor();
                    otherTitleColor = chatConfig.getIncomingChatMessageTextColor();
                    mIncomingNameTextColor = chatConfig.getIncomingChatMessageTextColor();
                    otherDeletedColor = chatConfig.getIncomingChatMessageTextColor();
                    mIncomingDateTextColor = chatConfig.getIncomingChatMessageTextColor();
                    chatConfig.getIncomingChatMessageTextColor();
                    mIncomingAttachmentTextColor = chatConfig.getIncomingChatMessageTextColor();
                    mIncomingBackgroundColor = chatConfig.getIncomingChatMessageBackgroundColor();
                    myTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    mOutgoingTimeTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    mOutgoingNameTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    mOutgoingLinkTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    mOutgoingDateTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    chatConfig.getOutgoingChatMessageTextColor();
                    mOutgoingAttachmentTextColor = chatConfig.getOutgoingChatMessageTextColor();
                    bubbleColor = chatConfig.getOutgoingChatMessageBackgroundColor();

                    // A configured color of 0 means unset, so no filter is built and the field
                    // stays null.
                    if (myTextColor != 0) {
                        // LightingColorFilter with a black multiplier zeroes the source RGB and
                        // then adds the configured color. The drawable is tinted solid to that
                        // color and keeps its own alpha.
                        mOutgoingColorFilter = new LightingColorFilter(0xFF000000, myTextColor);
                    }
                    if (otherTextColor != 0) {
                        colorFilter = new LightingColorFilter(0xFF000000, otherTextColor);
                    }
                }
            }
        }

    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // mDataProvider is dereferenced here, so this assumes the adapter was built with a
        // non-null provider.
        if (mDataProvider.isExternal()) {
            mFeedBackgroundColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            mFeedBackgroundColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }
        // A configured outgoing bubble color overrides the resource default chosen above.
        if (bubbleColor != 0) {
            mFeedBackgroundColor = bubbleColor;
        }

        // When no incoming background is configured, highlightColor keeps its previous value,
        // which starts at 0.
        if (mIncomingBackgroundColor != 0) {
            highlightColor = mIncomingBackgroundColor;
        }
    }

    /**
     * Only one listener is held; registering replaces any earlier one.
     */
    public void registerNotification(ChatListViewAdapterNotification listener) {
        this.notificationListener = listener;
    }

    public void unregisterNotification() {
        this.notificationListener = null;
    }

    /**
     * Update the time stamps.
     */
    public void updateTimeStamp() {
        int i = 0;
        long cursor = Long.MAX_VALUE;
        checkedStates.clear();

        if (getCount() > 0 ) {
            BinderFeed feed = null;
            i = getCount() - 1;
            DecoratedFeed decoratedFeed = getItem(i);
            feed = decoratedFeed.getOriginalFeed();
            if (feed != null) {
                cursor = feed.getTimestamp();
            }

            BinderFeed feed1 = null;
            // Walks from the second-newest item back to the oldest, inserting at the front each
            // time. As a result, the flag for item k lands at index k + 1, and index 0 gets the
            // leading true added after the loop. An empty adapter leaves the list empty.
            for (int offset = getCount() - 2 ; offset >= 0; offset--) {
                DecoratedFeed df = getItem(offset);
                feed1 = df.getOriginalFeed();
                if (feed1 != null && df != null) {
                    // Types 16 and 14 are always flagged and never move the day cursor.
                    if (df.getFeedType() == 16) {
                        checkedStates.add(0, true);
                        continue;
                    }

                    if (df.getFeedType() == 14) {
                        checkedStates.add(0, true);
                        continue;
                    }

                    long timestamp = feed1.getTimestamp();
                    // A flag is true when the item falls on a different day from the cursor. The
                    // cursor starts at the newest item and moves only when a day change is
                    // flagged.
                    if (DateFormatUtil.isSameDay(cursor, timestamp)) {
                        checkedStates.add(0, false);
                    } else {
                        checkedStates.add(0, true);
                        cursor = timestamp;
                    }

                } else {
                    // An item with no original feed is never flagged and does not move the cursor.
                    checkedStates.add(0, false);
                }
            }

            checkedStates.add(0, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return -1;
        } else {
            int result = 0;
            int type = feed.getFeedType();

            if (type == 16) {
                result = 0;
            } else if (feed.getFeedType() == 30) {
                if (this.isOneToOneMeet(feed)) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (feed.isMyself()) {
                result = 0;
            } else {
                result = 1;
            }

            // low bit: 0 for own/outgoing layout, 1 for incoming
            return (feed.getFeedType() << 1) + result;
        }
    }

}
