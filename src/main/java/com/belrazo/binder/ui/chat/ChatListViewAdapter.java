/*
 * Renders a chat conversation's feed list as Android list rows. newView inflates an outgoing or
 * incoming layout for each decorated feed type and caches its sub-views in a ViewHolder. bindView
 * fills that holder from the feed, then shapes the bubble and image corners by where the row sits
 * in a same-sender group. Row colors come from the ChatConfig of the chat controller looked up in
 * the constructor, and a color of 0 means the layout or resource default is kept. updateTimeStamp
 * must run before binding, because the per-position date flags it builds drive both the date
 * labels and the grouping tests; notifyDataSetChanged calls it first. Views carry their feed as a
 * tag, and onClick and onLongClick read it back to report typed events to the single registered
 * ChatListViewAdapterNotification listener.
 */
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
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.util.Log;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import org.json.JSONObject;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.StyleSpan;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import org.jsoup.helper.StringUtil;
import android.graphics.drawable.Drawable;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.concurrent.atomic.AtomicInteger;
import android.widget.ImageView;
import android.widget.Space;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import android.os.Bundle;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import java.util.Map;
import org.parceler.Parcels;
import android.graphics.BitmapFactory;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import com.belrazo.binder.model.interactor.BinderInteractor;
import java.util.Comparator;
/**
 * List adapter over DecoratedFeed items that is also the click and long-click listener for the
 * sub-views it registers itself on; each handler finds the source by view id and the feed by the
 * view's tag.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "ChatListViewAdapter";

    /**
     * Marker text that the label builders below insert and then cover with an ImageSpan icon. It
     * is nine characters long, which is why some spans use a fixed +9 end offset instead of its
     * length.
     */
    public static final String ICON_TAG = "[ICONTAG]";

    /**
     * Matches the SDK scheme, then "://", then any run of non-whitespace characters, so one whole
     * scheme link up to the next space; the field is public and not final.
     */
    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    /**
     * Built once at class initialization with a color resolved through ApplicationDelegate, so the
     * delegate must resolve colors before this class loads. The single span instance is reused by
     * the meet rows that need the common color.
     */
    private static final ForegroundColorSpan COMMON_COLOR_SPAN = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));

    /**
     * Receives row events. It is null until registerNotification and again after
     * unregisterNotification, and each dispatch in this class checks it for null first.
     */
    ChatListViewAdapterNotification notificationListener;

    /**
     * Icons that createFeedIconSpan decodes through loadDrawable on first use and then reuses for
     * later spans of the same kind; cleanup sets them back to null, so the next span decodes them
     * again.
     */
    private BitmapDrawable quoteBadgeDrawable;

    private BitmapDrawable attachmentDrawable;

    private BitmapDrawable meetDrawable;

    private BitmapDrawable todoDrawable;

    private BitmapDrawable fileAltDrawable;

    /**
     * The other member with the oldest accessed time, chosen by updateReadStatus. It keeps its
     * value between binds, and onUserEnterBinder compares entering members against it.
     */
    private BinderMember lastReadMember;

    /**
     * Outgoing bubble color. notifyDataSetChanged resets it from the external or normal resource
     * and then replaces it with the configured outgoing bubble color when that is non-zero.
     */
    private int mFeedBackgroundColor = 0;

    /**
     * Incoming bubble color. It stays 0 unless the config gives an incoming background, and
     * bindView leaves the layout's own color when it is 0.
     */
    private int highlightColor = 0;

    /**
     * Outgoing colors copied from the config in the constructor. All but bubbleColor hold the same
     * outgoing text color. A value of 0 means not configured, so each use falls back to the layout
     * or a resource color.
     */
    private int myTextColor = 0;
    private int mOutgoingTimeTextColor = 0;
    private int mOutgoingNameTextColor = 0;
    private int mOutgoingLinkTextColor = 0;
    private int mOutgoingDateTextColor = 0;
    private int mOutgoingAttachmentTextColor = 0;
    private int bubbleColor = 0;

    /**
     * Incoming counterparts. All but mIncomingBackgroundColor hold the config's incoming text
     * color, and 0 again means not configured.
     */
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int mIncomingNameTextColor = 0;
    private int otherDeletedColor = 0;
    private int mIncomingDateTextColor = 0;
    private int mIncomingAttachmentTextColor = 0;
    private int mIncomingBackgroundColor = 0;

    /**
     * Color for timestamps, the time part of the name line, info rows and transaction step views,
     * taken from the config's system message color.
     */
    private int infoTextColor = 0;

    /**
     * Color for the sender name shown at the head of an incoming group.
     */
    private int mActorNameTextColor = 0;

    /**
     * One date flag per list position, rebuilt by updateTimeStamp. True means the row shows its
     * date label, and isFirstInGroup and isLastInGroup treat a true flag as a break between
     * groups.
     */
    private List<Boolean> checkedStates;

    /**
     * Tasks that cleanup cancels; after cleanup this field is null.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();
    /**
     * Tint filters built in the constructor from the outgoing and incoming text colors, and null
     * when those colors are 0. applyIndicatorColors puts them on the task indicator icons.
     */
    private ColorFilter mOutgoingColorFilter;
    private ColorFilter colorFilter;
    /**
     * Context given to the constructor, used for resources, dimensions, drawable decoding and date
     * formatting.
     */
    private Context mContext;
    /**
     * Controller registered for this binder under the key "ChatController". It may be null; then
     * no config colors are read, and transaction steps get no button listener.
     */
    protected ChatControllerImpl mChatController;
    /**
     * Supplies binder descriptions and feed text. notifyDataSetChanged and several bind paths
     * dereference it, so they need the provider to be non-null.
     */
    protected BinderChatProvider mDataProvider;
    /**
     * Config taken from the controller. When it is null, every color stays 0, and the share and
     * read-receipt checks use only branding and the feature flag.
     */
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

    /**
     * Looks up the chat controller for the provider's binder and copies its config colors into the
     * fields. A null provider, controller or config leaves every color at 0 and both filters null.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider provider) {
        super(context);
        this.mContext = context;
        this.mDataProvider = provider;
        checkedStates = new ArrayList<Boolean>();

        if (provider != null) {
            // The object stored under this key must be a ChatControllerImpl, because the lookup
            // result is cast to it directly.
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

                    // LightingColorFilter with multiply 0xFF000000 zeroes each pixel's RGB and
                    // then adds the given color, so an icon turns a flat tint of that color while
                    // its alpha stays. For example, a configured 0xFF336699 paints every visible
                    // pixel with RGB 0x336699.
                    if (myTextColor != 0) {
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
        // The date flags are rebuilt before the base class hears of the change, so binds after
        // this call see flags that match the current items.
        updateTimeStamp();
        super.notifyDataSetChanged();
        // Chooses the outgoing bubble color: the external or the normal resource color, replaced
        // by the configured outgoing bubble color when one is set.
        if (mDataProvider.isExternal()) {
            mFeedBackgroundColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            mFeedBackgroundColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }
        if (bubbleColor != 0) {
            mFeedBackgroundColor = bubbleColor;
        }

        // highlightColor keeps its earlier value when the config has no incoming background.
        if (mIncomingBackgroundColor != 0) {
            highlightColor = mIncomingBackgroundColor;
        }
    }

    public void registerNotification(ChatListViewAdapterNotification listener) {
        // Replaces any earlier listener, so only the latest one receives events.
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
        // Walks from the last position back to the first. cursor holds the timestamp of the day
        // being scanned; each item is compared with it, and its flag is prepended, so the list
        // ends with one entry per position.
        long cursor = Long.MAX_VALUE;
        checkedStates.clear();

        // With no items the flag list stays empty.
        if (getCount() > 0 ) {
            BinderFeed feed = null;
            i = getCount() - 1;
            DecoratedFeed decoratedFeed = getItem(i);
            feed = decoratedFeed.getOriginalFeed();
            if (feed != null) {
                cursor = feed.getTimestamp();
            }

            BinderFeed olderFeed = null;
            // Each flag is inserted ahead of the ones already there, and the final insert at index
            // 0 shifts them all by one, so the result for offset lands at index offset + 1. For
            // example, items on days A, A, B give: offset 1 (A versus cursor B) true and cursor
            // moves to A, offset 0 (A versus A) false, and the result is [true, false, true], so
            // position 2 starts a new date.
            for (int offset = getCount() - 2 ; offset >= 0; offset--) {
                DecoratedFeed df = getItem(offset);
                olderFeed = df.getOriginalFeed();
                if (olderFeed != null && df != null) {
                    // An unread line or a beginning item forces the flag of the row after it to
                    // true without moving the cursor, so the row right below such a marker shows
                    // its date and starts a new group.
                    if (df.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE) {
                        checkedStates.add(0, true);
                        continue;
                    }

                    if (df.getFeedType() == DecoratedFeed.TYPE_BEGINNING) {
                        checkedStates.add(0, true);
                        continue;
                    }

                    long timestamp = olderFeed.getTimestamp();
                    // A different day prepends true and moves the cursor to this item's timestamp,
                    // so the following comparisons are against this item's day.
                    if (DateFormatUtil.isSameDay(cursor, timestamp)) {
                        checkedStates.add(0, false);
                    } else {
                        checkedStates.add(0, true);
                        cursor = timestamp;
                    }

                } else {
                    // An item without an original feed gives the next row a false flag.
                    checkedStates.add(0, false);
                }
            }

            // Position 0's flag is always true, so the first row shows its date.
            checkedStates.add(0, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Encodes the feed type in the upper bits and the layout side in the lowest bit, so rows
        // that differ only in sender get separate recycled views. For example, feed type 5 from
        // another member gives (5 << 1) + 1 = 11. A null item returns -1.
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return -1;
        } else {
            int result = 0;
            int type = feed.getFeedType();

            // The unread line always uses bit 0. A missed call uses bit 0 only when isOneToOneMeet
            // holds, which matches the two layouts newView picks for it.
            if (type == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE) {
                result = 0;
            } else if (feed.getFeedType() == DecoratedFeed.TYPE_MISSED_CALL) {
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

	// Icon kinds for the inline feed icon span, numbered from 1
	static final class SpanKind {
		public static final int ATTACHMENT = 1;
		public static final int BOLD = 2;
		public static final int MEET = 3;
		public static final int TODO = 4;
		public static final int FILE_ALT = 5;
		private static final int[] VALUES = new int[] { 1, 2, 3, 4, 5 };

		public static int[] values() {
			return VALUES.clone();
		}

		protected SpanKind() {
		}
	}

	/**
	 * Fills a recycled row for the item at position. It tags the sub-views with the item, sets the
	 * date label and sender line, runs the branch for the feed type, then shapes the bubble and
	 * image corners from the row's place in its group.
	 */
	@Override
	protected void bindView(View view, Context context, int position) {
		// Both tags were stored by newView: tag_key_2 holds the holder, and tag_key_1 holds the
		// bubble's GradientDrawable, which is null for layouts without a content container.
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
		GradientDrawable background = (GradientDrawable) view
				.getTag(R.id.tag_key_1);
		final DecoratedFeed item = getItem(position);
		if (item == null) {
			return;
		}

		// Each present sub-view gets the current item as its tag. onClick, onLongClick and the
		// rich text listeners read it back, so a recycled view reports the feed it shows now, not
		// the one it was created for.
		if (holder.pic != null) {
			holder.pic.setTag(item);
		}
		if (holder.ivPlay != null) {
			holder.ivPlay.setTag(item);
		}
		if (holder.layoutInfoHolder != null) {
			holder.layoutInfoHolder.setTag(item);
		}
		if (holder.cancelButton != null) {
			holder.cancelButton.setTag(item);
		}
		if (holder.text != null) {
			holder.text.setTag(item);
		}
		if (holder.contentContainer != null) {
			holder.contentContainer.setTag(item);
		}
		if (holder.replyTitle != null) {
			holder.replyTitle.setTag(item);
		}
		if (holder.flexibleRichTextView != null) {
			holder.flexibleRichTextView.setTag(item);
		}
		if (holder.attachmentContainer != null) {
			holder.attachmentContainer.setTag(item);
		}
		if (holder.pageIndicator != null) {
			holder.pageIndicator.setTag(item);
		}
		if (holder.tvAddMembers != null) {
			holder.tvAddMembers.setTag(item);
		}
		if (holder.pbUploading != null) {
			holder.pbUploading.setTag(item);
		}
		if (holder.ivReadStatus != null) {
			holder.ivReadStatus.setTag(item);
		}
		if (holder.missedCallContainer != null) {
			holder.missedCallContainer.setTag(item);
		}

		// The date label is read from this row's flag, so updateTimeStamp must have run for the
		// current items.
		BinderFeed feed = item.getOriginalFeed();
		// The label is shown only when this position is flagged. A position past the end of the
		// flag list leaves the label as it was.
		if (holder.timestamp != null && position < checkedStates.size()) {
			if (infoTextColor != 0) {
				holder.timestamp.setTextColor(infoTextColor);
			}
			boolean selected = checkedStates.get(position).booleanValue();
			if (selected) {
				// The label shows the feed's timestamp formatted by DateFormatUtil.formatDate.
				long feedTimeStamp = feed.getTimestamp();
				holder.timestamp.setText(DateFormatUtil
						.formatDate(feedTimeStamp));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				holder.timestamp.setVisibility(View.GONE);
			}
		}
		updateAvatar(holder, item);
		// The external marker can appear only on incoming, non-email rows. It is visible when the
		// row ends its group, the flag is on, the user belongs to an org, and the actor's org id
		// differs from the user's.
		if (holder.externalIndicator != null) {
			if (item.isMyself() || item.getFeedType() == DecoratedFeed.TYPE_EMAIL) {
				holder.externalIndicator.setVisibility(View.GONE);
			} else {
				BinderMember actor = item.getOriginalFeed().getActor();
				if (isLastInGroup(getPosition(item))
						&& Flaggr.getInstance().isEnabled(
								R.bool.enable_chat_external_indicator)
						&& MyProfileInteractorImpl.getInstance().isOrgMember()
						&& !actor.getOrgId().equals(
								MyProfileInteractorImpl.getInstance()
										.getOrgId())) {
					holder.externalIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.externalIndicator.setVisibility(View.GONE);
				}
			}
		}

		BinderFeed binderFeed = item.getOriginalFeed();
		long feedTime = binderFeed.getTimestamp();
		// Email rows name the sender and fall back to the sender address when the name is empty;
		// other rows use the actor's full name.
		String fullName;
		if (item.getFeedType() == DecoratedFeed.TYPE_EMAIL) {
			fullName = item.getOriginalFeed().getSenderName();
			if (TextUtils.isEmpty(fullName)) {
				fullName = item.getOriginalFeed().getSenderEmail();
			}
		} else {
			fullName = BinderFeedUtil.getActorFullName(binderFeed);
		}
		if (holder.mNameAndTimeTextView != null) {
			ViewGroup.LayoutParams lp = holder.mNameAndTimeTextView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.mNameAndTimeTextView.setLayoutParams(lp);
			if (infoTextColor != 0) {
				holder.mNameAndTimeTextView.setTimeTextColor(infoTextColor);
			}
			// Own rows and rows inside a group show only the time. The first incoming row of a
			// group shows the name, then " - ", then the time.
			if (item.isMyself() || !isFirstInGroup(getPosition(item))) {
				holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
				holder.mNameAndTimeTextView.setValues("",
						DateFormatUtil.formatOnlyTime(feedTime));
			} else {
				if (mActorNameTextColor != 0) {
					holder.mNameAndTimeTextView
							.setNameTextColor(mActorNameTextColor);
				}
				holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
				holder.mNameAndTimeTextView.setValues(fullName,
						" - " + DateFormatUtil.formatOnlyTime(feedTime));
			}
		}
		updateReadStatus(holder, item);
		if (item != null) {
			// The side's text color also tints the favorite icon when it is configured; the cast
			// expects the favorite view to be a BrandingStateImageView.
			int textColor = 0;
			if (item.isMyself()) {
				textColor = myTextColor;
			} else {
				textColor = otherTextColor;
			}
			if (holder.favorite != null) {
				// The favorite icon follows the original feed's favorite state.
				holder.favorite
						.setVisibility(item.getOriginalFeed().isFavorite() ? View.VISIBLE
								: View.GONE);
				if (textColor != 0) {
					((BrandingStateImageView) (holder.favorite))
							.setDefaultColor(textColor);
				}
			}
		}

		// Each branch sets this. When it stays true, the code after the switch gives the picture
		// container and image corners that match the bubble.
		boolean installCornerForImage = true;

		int feedType = item.getFeedType();
		switch (feedType) {
		case DecoratedFeed.TYPE_AUDIO: {
			BinderFlow flow = item.getOriginalFeed().getFlow();
			if (flow != null && flow.hasTodoFlag()) {
				if (holder.contentContainer != null) {
					int minWidth = holder.mNameAndTimeTextView.getRealWidth()
							+ UIDevice.dip2px(mContext, 40.0F);
					holder.contentContainer.setMinimumWidth(minWidth);
				}
			} else {
				holder.contentContainer.setMinimumWidth(0);
			}
			if (holder.voiceCommentHolder != null) {
				// The voice holder shows the play state for this item.
				holder.voiceCommentHolder.updateAudioState(item);
			}
			updateIconStates(holder, item);
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_CHAT:
			if (holder.flexibleRichTextView != null) {
				BinderFeed commentFeed = item.getOriginalFeed();
				BinderFlow flow = commentFeed.getFlow();
				if (flow != null && flow.hasTodoFlag()) {
					if (holder.mNameAndTimeTextView != null) {
						int minWidth = holder.mNameAndTimeTextView.getRealWidth()
								+ UIDevice.dip2px(mContext, 20.0F);
						holder.flexibleRichTextView.setMinWidth(minWidth);
					}
				} else {
					holder.flexibleRichTextView.setMinWidth(0);
				}
				BinderComment binderComment = commentFeed.getBinderComment();
				if (binderComment != null) {
					String richText;
					// Rich text is used when present, plain text otherwise. An edited comment gets
					// the edit-tag marker string appended before the text reaches the rich text
					// view, and a feed with no comment clears the view.
					if (!TextUtils.isEmpty(binderComment.getRichText())) {
						richText = binderComment.getRichText();
					} else {
						richText = binderComment.getText();
					}
					String commentText = binderComment.isModified() ? richText
							+ "~!@#_EDIT_TAG_~!@#" : richText;
					holder.flexibleRichTextView.setText(commentText);
				} else {
					holder.flexibleRichTextView.setText("");
				}
				holder.flexibleRichTextView.setTag(item);
				if (holder.pbSending != null) {
					// The sending spinner stays visible until the feed is a server feed.
					holder.pbSending.setVisibility(commentFeed.isServerFeed() ? View.GONE
							: View.VISIBLE);
				}
				updateIconStates(holder, item);
			}
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_PAGE_COMMENT: {
			if (holder.pbSending != null) {
				if (item.getOriginalFeed().isServerFeed()) {
					holder.pbSending.setVisibility(View.GONE);
				} else {
					holder.pbSending.setVisibility(View.VISIBLE);
				}
			}
			// Page comment rows share the reply layout, so the audio, attachment, reply, picture
			// and owner parts are hidden first and only the page and comment are shown.
			if (holder.audioContainer != null) {
				holder.audioContainer.setVisibility(View.GONE);
			}
			if (holder.attachmentContainer != null) {
				holder.attachmentContainer.setVisibility(View.GONE);
			}
			if (holder.replyComment != null) {
				holder.replyComment.setVisibility(View.GONE);
			}
			if (holder.picContainer != null) {
				holder.picContainer.setVisibility(View.GONE);
			}
			if (holder.objectOwner != null) {
				holder.objectOwner.setVisibility(View.GONE);
			}
			if (holder.replyTitle != null) {
				holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
			}
			BinderComment comment = item.getOriginalFeed().getPageComment();
			BinderPage page = item.getOriginalFeed().getFirstPage();
			// A first page is expected here. A type 60 page without a thumbnail skips the picture;
			// any other page shows it with GIF playback allowed.
			if (page.getType() != 60 || page.hasThumbnail()) {
				setFeedPicture(holder, item, true);
			}
			// The reply title is the file name with its line breaks removed.
			setReplyTitle(holder,
					BinderFeedUtil.getFileName(item.getOriginalFeed()));
			bindComment(holder, item, comment);
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_INFO:
		case DecoratedFeed.TYPE_PENDING_INVITE:
		case DecoratedFeed.TYPE_PENDING_REMOVE:
		case DecoratedFeed.TYPE_VIEWTOKEN:
			bindFeedText(holder, item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_VIDEO: {
			// bindPicture loads the picture with GIF playback off. The play button is hidden while
			// an upload runs.
			bindPicture(holder, item);
			setFileTitle(holder, item);
			if (holder.playButton != null) {
				holder.playButton.setVisibility(item.isFileUploading() ? View.GONE
						: View.VISIBLE);
				holder.playButton.setTag(item);
			}

			Object tag = item.getTag();
			// An AudioFeedState tag on the item picks the stop image while it plays and the play
			// image otherwise.
			if (tag instanceof AudioFeedState) {
				AudioFeedState audioState = (AudioFeedState) tag;
				if (holder.playButton != null) {
					if (audioState == AudioFeedState.PLAYING) {
						holder.playButton
								.setImageResource(R.drawable.stop_button);
					} else {
						holder.playButton
								.setImageResource(R.drawable.play_button);
					}
				}
			}

			if (holder.pbSending != null) {
				BinderPage firstPage = item.getOriginalFeed().getFirstPage();
				// A first page that is missing or not yet on the server keeps the spinner visible
				// and disables the play button.
				final boolean isLocalPage = (firstPage == null || !firstPage
						.isServerPage());
				holder.pbSending.setVisibility(isLocalPage ? View.VISIBLE
						: View.GONE);
				if (holder.playButton != null) {
					holder.playButton.setEnabled(!isLocalPage);
				}
			}
			if (holder.cancelButton != null) {
				holder.cancelButton
						.setVisibility(item.isFileUploading() ? View.VISIBLE
								: View.GONE);
			}
			// The upload bar is shown only while an upload runs; its progress is the feed's total
			// progress cast to int.
			if (holder.pbUploading != null) {
				holder.pbUploading
						.setVisibility(item.isFileUploading() ? View.VISIBLE
								: View.GONE);
				holder.pbUploading.setProgress((int) item.getOriginalFeed()
						.getTotalProgress());
			}
			updateIconStates(holder, item);
			installCornerForImage = true;
		}
			break;

		case DecoratedFeed.TYPE_ANNOTATION:
			// Annotation rows show the page with GIF playback allowed and the file name as title,
			// or an empty title.
			setFeedPicture(holder, item, true);
			if (holder.title != null) {
				holder.title.setTag(item);
				String fileName = BinderFeedUtil.getFileName(item
						.getOriginalFeed());
				if (!TextUtils.isEmpty(fileName)) {
					holder.title.setText(fileName);
				} else {
					holder.title.setText("");
				}
			}
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_BOOKMARK:
			if (item != null && holder != null) {
				BinderPage page = item.getOriginalFeed().getFirstPage();
				// A bookmark expects a first page of type 60; other pages are only logged and
				// leave the row's views as they were.
				if (page == null) {
					Log.w(TAG,
							"setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
				} else if (page.getType() != 60) {
					Log.w(TAG,
							"setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",
							Integer.valueOf(page.getType()));
				} else {
					BinderFile file = page.getFile();
					// The shown name is the file's name when the page has a file, and the page's
					// name otherwise.
					String pageName = file != null ? file.getName() : page
							.getName();
					String description = page.getDescription();
					String url = page.getUrl();
					Log.d(TAG,
							"setFeedBookMark, hasCover={}, title={}, description={}, url={}",
							Boolean.valueOf(page.hasThumbnail()), pageName,
							description, url);
					// true while only the url is shown for this bookmark
					boolean urlOnly;
					// urlOnly starts true only when there is no thumbnail, and a non-empty title
					// or description clears it. So the link gets the multi-line, auto-linked
					// display only when it is the only content.
					if (!page.hasThumbnail()) {
						holder.picContainer.setVisibility(View.GONE);
						urlOnly = true;
					} else {
						holder.picContainer.setVisibility(View.VISIBLE);
						holder.pic.setVisibility(View.VISIBLE);
						// The thumbnail size is the page size times the web-link ratio; for
						// example, a 1200 by 600 page at a ratio of 0.25 gets a 300 by 150 image
						// and layout.
						float ratio = ImageUtil.getImageRatioForWebLinkPage(
								(int) page.getWidth(), (int) page.getHeight());
						int width = (int) (page.getWidth() * ratio);
						int height = (int) (page.getHeight() * ratio);
						if (holder.pic != null) {
							RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) holder.pic
									.getLayoutParams();
							picParams.width = width;
							picParams.height = height;
							holder.pic.setLayoutParams(picParams);
						}
						MXImageLoader.loadPageThumbnail(page, holder.pic,
								width, height);
						urlOnly = false;
					}
					if (TextUtils.isEmpty(pageName)) {
						holder.title.setVisibility(View.GONE);
					} else {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(pageName);
						urlOnly = false;
					}
					if (TextUtils.isEmpty(description)) {
						holder.subtext.setVisibility(View.GONE);
					} else {
						holder.subtext.setVisibility(View.VISIBLE);
						holder.subtext.setText(description);
						urlOnly = false;
					}
					// An empty URL hides the link line. A URL with other content is one ellipsized
					// line with auto-linking off.
					if (TextUtils.isEmpty(url)) {
						Log.w(TAG,
								"setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
						holder.weblinkUrl.setVisibility(View.GONE);
					} else {
						holder.weblinkUrl.setVisibility(View.VISIBLE);
						if (urlOnly) {
							holder.weblinkUrl.setSingleLine(false);
							holder.weblinkUrl.setEllipsize(null);
							holder.weblinkUrl.setAutoLinkMask(Linkify.ALL);
						} else {
							holder.weblinkUrl.setSingleLine();
							holder.weblinkUrl
									.setEllipsize(TextUtils.TruncateAt.END);
							holder.weblinkUrl.setAutoLinkMask(0);
						}
						holder.weblinkUrl.setText(url);
					}
				}
				updateIconStates(holder, item);
			}
			installCornerForImage = true;
			break;

		case DecoratedFeed.TYPE_PAGE:
		case DecoratedFeed.TYPE_WEB_DOC: {
			BinderFeed fileFeed = item.getOriginalFeed();
			if (BinderFeedUtil.isVCFFeed(fileFeed)) {
				// A contact card shown as a file row is bound with its picture and title.
				setFeedPicture(holder, item, true);
				setFileTitle(holder, item);
				updateIconStates(holder, item);
			} else {
				// Sending and upload indicators follow the item's progress and upload state;
				// cancel and upload bar show only while uploading.
				boolean progressDone = item.isProgressDone();
				if (holder.pbSending != null) {
					holder.pbSending.setVisibility(progressDone ? View.GONE
							: View.VISIBLE);
				}
				if (holder.cancelButton != null) {
					holder.cancelButton
							.setVisibility(item.isFileUploading() ? View.VISIBLE
									: View.GONE);
				}
				if (holder.pbUploading != null) {
					holder.pbUploading
							.setVisibility(item.isFileUploading() ? View.VISIBLE
									: View.GONE);
					holder.pbUploading.setProgress((int) fileFeed
							.getTotalProgress());
				}
				setFeedPicture(holder, item, true);
				setFileTitle(holder, item);
				updateIconStates(holder, item);
				// Page indicator: feed type 200 shows it unless the page-create subtype is 5 or 6,
				// the listed types hide it, and other types show it. Even then it is visible only
				// when the first page has type 20.
				if (holder.pageIndicator != null && fileFeed != null) {
					boolean showIndicator;
					if (fileFeed == null) {
						showIndicator = false;
					} else {
						int type = fileFeed.getType();
						switch (type) {
						case 200: {
							int subType = BinderFeedUtil
									.getFeedPageCreateSubType(fileFeed);
							showIndicator = 5 != subType && 6 != subType;
						}
							break;
						case 250:
						case 100:
						case 101:
						case 102:
						case 270:
						case 271:
						case 272:
						case 500:
						case 501:
						case 502:
						case 503:
						case 504:
						case 505:
						case 506:
						case 700:
						case 701:
						case 702:
						case 703:
							showIndicator = false;
							break;
						default:
							showIndicator = true;
							break;
						}
					}
					if (showIndicator) {
						BinderPage firstPage = fileFeed.getFirstPage();
						if (firstPage != null && firstPage.getType() == 20) {
							holder.pageIndicator.setVisibility(View.VISIBLE);
						} else {
							holder.pageIndicator.setVisibility(View.GONE);
						}
					} else {
						holder.pageIndicator.setVisibility(View.GONE);
					}
				}
			}
			installCornerForImage = true;
		}
			break;

		case DecoratedFeed.TYPE_MEET:
			if (item != null) {
				// Starts every meet bind from a baseline: meet info visible, join panel and extra
				// parts hidden, text italic on one line, and the title in the chat text color. The
				// branches below reveal what each meet feed type needs.
				if (holder.meetRepeat != null) {
					holder.meetRepeat.setVisibility(View.GONE);
				}
				if (holder.text != null) {
					holder.text.setVisibility(View.GONE);
					holder.text.setMaxLines(1);
					holder.text.setTypeface(holder.text.getTypeface(),
							Typeface.ITALIC);
				}
				if (holder.title != null) {
					holder.title.setVisibility(View.GONE);
					holder.title.setTextColor(ApplicationDelegate
							.getColor(R.color.chat_text_color));
				}
				if (holder.playContainer != null) {
					holder.playContainer.setVisibility(View.GONE);
				}
				if (holder.meetContainer != null) {
					holder.meetContainer.setVisibility(View.VISIBLE);
				}
				if (holder.joinContainer != null) {
					holder.joinContainer.setVisibility(View.GONE);
				}
				if (holder.meetSubInfoContainer != null) {
					holder.meetSubInfoContainer.setVisibility(View.VISIBLE);
				}
				if (holder.meetCancelInfo != null) {
					holder.meetCancelInfo.setVisibility(View.GONE);
				}
				if (holder.meetScheduledTime != null) {
					holder.meetScheduledTime.setVisibility(View.GONE);
				}
				if (holder.space != null) {
					holder.space.setVisibility(View.VISIBLE);
				}
				if (holder.picSmall != null) {
					// Clears any tint a recycled icon kept from an earlier bind.
					holder.picSmall.clearColorFilter();
				}

				BinderFeed meetFeed = item.getOriginalFeed();
				String actorName = BinderFeedUtil.getActorFullName(meetFeed);
				UserBinder meet = meetFeed.getMeet();
				String title = null;
				// The title is the meet's name, or the feed's meet topic when there is no meet or
				// its name is empty.
				if (meet != null) {
					title = meet.getName();
				}
				if (TextUtils.isEmpty(title)) {
					title = meetFeed.getMeetTopic();
				}
				boolean deleted = meetFeed.isMeetDeleted();
				// A deleted meet shows its title in mxCommon5 with the cancel info, hides the
				// icon, the spacer and every task icon, and leaves the switch early.
				if (deleted) {
					if (holder.meetCancelInfo != null) {
						holder.meetCancelInfo.setVisibility(View.VISIBLE);
					}
					if (holder.title != null) {
						holder.title.setText(title);
						holder.title
								.setTextColor(ApplicationDelegate
										.getColor(R.color.mxCommon5));
						holder.title.setVisibility(View.VISIBLE);
					}
					holder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
					holder.picSmall.setVisibility(View.GONE);
					if (holder.space != null) {
						holder.space.setVisibility(View.GONE);
					}
					updateIconStates(holder, null);
					installCornerForImage = false;
					break;
				}
				holder.meetCancelInfo.setVisibility(View.GONE);

				int textColor;
				int textColor2;
				int textColor3;
				// Three color roles per side: textColor for the title and the due-date icon's text
				// color, textColor2 for the action text and the icon tint, and textColor3 for the
				// meet name inside the action text.
				if (item.isMyself()) {
					textColor = myTextColor;
					textColor2 = mOutgoingNameTextColor;
					textColor3 = mOutgoingTimeTextColor;
				} else {
					textColor = otherTextColor;
					textColor2 = mIncomingNameTextColor;
					textColor3 = otherTitleColor;
				}
				// Per meet feed type: showActionText uses a localized template with icon and
				// title, showScheduleInfo shows the time and repeat lines, meetTodoDateIcon picks
				// the due-date icon over the meet icon, and needShowFeedContent keeps the task
				// icons.
				boolean needShowFeedContent = false;
				boolean showActionText = false;
				boolean showScheduleInfo = false;
				boolean meetTodoDateIcon = false;
				int localId = 0;
				if (meetFeed != null) {
					int meetFeedType = meetFeed.getType();
					if (meetFeedType == 802) {
						// Type 802 with last status 20 and a start time at or after the meet's
						// scheduled start shows the join panel with the "is calling" text.
						// Otherwise it uses the Stared_x template with the meet info panel.
						boolean meetStart = meetFeed.getLastMeetStatus() == 20;
						if (meetStart && meet != null
								&& meetFeed.getMeetStartedTime() >= meet
										.getMeetStartTime()) {
							if (holder.meetContainer != null) {
								holder.meetContainer.setVisibility(View.GONE);
							}
							if (holder.joinContainer != null) {
								holder.joinContainer.setVisibility(View.VISIBLE);
							}
							if (holder.actionButton != null) {
								holder.actionButton.setMeetStyle();
								holder.actionButton.setTag(item);
							}
							if (holder.subtext != null) {
								holder.subtext.setText(ApplicationDelegate
										.getString(R.string.x_is_calling_to_meet,
												actorName));
							}
							showActionText = false;
							localId = 0;
							showScheduleInfo = true;
							meetTodoDateIcon = false;
							needShowFeedContent = false;
						} else {
							if (holder.meetContainer != null) {
								holder.meetContainer.setVisibility(View.VISIBLE);
							}
							if (holder.joinContainer != null) {
								holder.joinContainer.setVisibility(View.GONE);
							}
							localId = R.string.Stared_x;
							showActionText = true;
							showScheduleInfo = true;
							meetTodoDateIcon = true;
							needShowFeedContent = true;
						}
					} else if (meetFeedType == 803) {
						localId = R.string.Ended_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (meetFeedType == 800) {
						showActionText = false;
						localId = 0;
						showScheduleInfo = true;
						meetTodoDateIcon = false;
						needShowFeedContent = true;
					} else if (meetFeedType == 804) {
						// Type 804 shows the recording row with its name, allows two lines of text
						// and hides the schedule.
						localId = R.string.flow_available_recording_for;
						if (holder.meetSubInfoContainer != null) {
							holder.meetSubInfoContainer.setVisibility(View.GONE);
						}
						if (holder.playContainer != null) {
							holder.playContainer.setVisibility(View.VISIBLE);
							holder.playContainer.setTag(item);
						}
						if (holder.meetRecordTv != null
								&& meetFeed.getMeetRecordName() != null) {
							holder.meetRecordTv.setText(meetFeed.getMeetRecordName());
						}
						if (holder.text != null) {
							holder.text.setMaxLines(2);
						}
						showActionText = true;
						showScheduleInfo = false;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (meetFeedType == 805) {
						localId = R.string.Removed_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (meetFeedType == 806) {
						localId = R.string.Renamed_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (meetFeedType == 801) {
						localId = R.string.Rescheduled_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else {
						showActionText = false;
						localId = 0;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					}
					// Each color is applied only when configured, so an unset color keeps the
					// baseline or layout color.
					if (holder.title != null && textColor != 0) {
						holder.title.setTextColor(textColor);
					}
					if (holder.text != null && textColor2 != 0) {
						holder.text.setTextColor(textColor2);
					}
					// The title becomes " [ICONTAG] title" inside the localId template. The icon
					// span covers the nine marker characters found by indexOf. Everything after
					// the marker, the title plus any text the template adds after it, gets
					// textColor3, or the shared common color span for types 804 and 801 when
					// textColor3 is 0.
					if (showActionText && holder.text != null) {
						boolean isTitleEmpty = TextUtils.isEmpty(title);
						String itemTitle = " [ICONTAG] " + title;
						String titleText = ApplicationDelegate.getString(localId,
								itemTitle);
						SpannableString content = new SpannableString(titleText);
						content.setSpan(createFeedIconSpan(item, SpanKind.MEET),
								titleText.indexOf("[ICONTAG]"),
								titleText.indexOf("[ICONTAG]")
										+ "[ICONTAG]".length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (!isTitleEmpty) {
							if (textColor3 != 0) {
								content.setSpan(new ForegroundColorSpan(textColor3),
										titleText.indexOf("[ICONTAG]")
												+ "[ICONTAG]".length(),
										titleText.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								if (meetFeedType == 804 || meetFeedType == 801) {
									content.setSpan(COMMON_COLOR_SPAN,
											titleText.indexOf("[ICONTAG]")
													+ "[ICONTAG]".length(),
											titleText.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						holder.text.setText(content);
						holder.text.setVisibility(View.VISIBLE);
					} else if (holder.title != null) {
						holder.title.setText(title);
						holder.title.setVisibility(View.VISIBLE);
					}
					if (showScheduleInfo) {
						if (holder.meetScheduledTime != null) {
							holder.meetScheduledTime.setVisibility(View.VISIBLE);
							// Except for types 802 and 803, the time line is the scheduled start
							// formatted with date, year, time and the system hour format, followed
							// by " - " and the formatted duration.
							if (meetFeedType != 802 && meetFeedType != 803) {
								String meetTimeText = null;
								long startScheduledTime = 0;
								long endScheduledTime = 0;
								// With a meet, BinderUtil's real start and end times give the
								// duration; otherwise the feed's scheduled start and end do. The
								// duration is end minus start, so a start equal to the end gives
								// 0.
								if (meet != null) {
									meetTimeText = DateUtils.formatDateTime(getContext(),
											meet.getScheduledStartTime(),
											AndroidUtils
													.getSystemHourFormat(getContext())
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_SHOW_YEAR
													| DateUtils.FORMAT_SHOW_TIME);
									startScheduledTime = BinderUtil
											.getMeetRealStartTime(meet);
									endScheduledTime = BinderUtil
											.getMeetRealEndTime(meet);
								} else {
									meetTimeText = DateUtils.formatDateTime(getContext(),
											meetFeed.getMeetScheduledStartTime(),
											AndroidUtils
													.getSystemHourFormat(getContext())
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_SHOW_YEAR
													| DateUtils.FORMAT_SHOW_TIME);
									startScheduledTime = meetFeed
											.getMeetScheduledStartTime();
									endScheduledTime = meetFeed
											.getMeetScheduledEndTime();
								}
								long duration = endScheduledTime
										- startScheduledTime;
								meetTimeText = String.format(
										"%s - %s",
										meetTimeText,
										DurationUtils.format(getContext(), duration));

								holder.meetScheduledTime.setText(meetTimeText);
							} else {
								// Types 802 and 803 use the actual start time: 802 shows it alone,
								// and 803 adds the duration from actual start to actual end.
								String meetTimeText = DateUtils.formatDateTime(getContext(),
										meetFeed.getMeetStartedTime(),
										AndroidUtils
												.getSystemHourFormat(getContext())
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_YEAR
												| DateUtils.FORMAT_SHOW_TIME);
								long startScheduledTime = meetFeed
										.getMeetStartedTime();
								long endScheduledTime = meetFeed
										.getMeetEndedTime();
								if (meetFeedType == 802) {
									holder.meetScheduledTime.setText(meetTimeText);
								} else {
									long duration = endScheduledTime
											- startScheduledTime;
									meetTimeText = String.format(
											"%s - %s",
											meetTimeText,
											DurationUtils.format(getContext(),
													duration));
									holder.meetScheduledTime.setText(meetTimeText);
								}
							}
						}
					} else {
						if (holder.meetScheduledTime != null) {
							holder.meetScheduledTime.setVisibility(View.GONE);
						}
					}
					if (showScheduleInfo) {
						// The repeat line starts hidden and becomes visible only for a rule whose
						// frequency is not never, but its text is set whenever the rule parses.
						if (holder.meetRepeat != null) {
							holder.meetRepeat.setVisibility(View.GONE);
							if (meetFeedType != 802 && meetFeedType != 803) {
								IcalFactory factory = ApplicationDelegate
										.getInstance().getIcalFactory();
								if (factory != null) {
									if (meet != null) {
										String rrule = meet.getRRule();
										RepeatEntity repeatEntity = factory
												.getProvider().fromRRule(rrule);
										if (repeatEntity != null) {
											// The text is "Repeat ", then the frequency when there
											// is one, then " \n", the End_Repeat label, ": " and
											// the end date.
											String repat = ApplicationDelegate
													.getString(R.string.Repeat)
													+ " ";
											if (repeatEntity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
												String frequency = BinderUtil
														.getRepeatMeetFrequencyDescription(repeatEntity);
												repat += frequency;
												holder.meetRepeat
														.setVisibility(View.VISIBLE);
											}
											String endDate = null;
											// The end date is the rule's end formatted with
											// abbreviated weekday and month plus the year, or the
											// localized Never when the rule has no end.
											if (repeatEntity.getEndType() != RepeatEntity.END_TYPE_NEVER) {
												endDate = DateUtils.formatDateTime(
														mContext,
														repeatEntity.getEndDate()
																.getTime(),
														DateUtils.FORMAT_SHOW_WEEKDAY
																| DateUtils.FORMAT_SHOW_YEAR
																| DateUtils.FORMAT_SHOW_DATE
																| DateUtils.FORMAT_ABBREV_WEEKDAY
																| DateUtils.FORMAT_ABBREV_MONTH);
											} else {
												endDate = mContext
														.getString(R.string.Never);
											}
											repat = repat
													+ " \n"
													+ mContext
															.getString(R.string.End_Repeat)
													+ ": " + endDate;
											holder.meetRepeat.setText(repat);
										}
									}
								}
							}
						}
					} else {
						if (holder.meetRepeat != null) {
							holder.meetRepeat.setVisibility(View.GONE);
						}
					}
				} else {
					meetTodoDateIcon = true;
					needShowFeedContent = false;
				}
				// The small icon gets fresh layout params on each bind: the due-date icon is
				// aligned to the top and tinted mxCommon4, or the meet icon is centered. A
				// configured textColor2 then replaces that tint.
				if (holder.picSmall != null) {
					int color = 0;
					RelativeLayout.LayoutParams meetImageParams = null;
					meetImageParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					if (meetTodoDateIcon) {
						holder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
						holder.picSmall.setColorFilter(ApplicationDelegate
								.getColor(R.color.mxCommon4));
						meetImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						// color is used for the schedule and repeat text: textColor or the chat
						// text color with the due-date icon, textColor3 or mxCommon3 with the meet
						// icon.
						color = textColor != 0 ? textColor : ApplicationDelegate
								.getColor(R.color.chat_text_color);
					} else {
						holder.picSmall.setImageResource(R.drawable.ic_meet);
						meetImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
						color = textColor3 != 0 ? textColor3 : ApplicationDelegate
								.getColor(R.color.mxCommon3);
					}
					holder.picSmall.setLayoutParams(meetImageParams);
					holder.picSmall.setVisibility(View.VISIBLE);
					if (textColor2 != 0) {
						holder.picSmall.setColorFilter(new LightingColorFilter(
								0xFF000000, textColor2));
					}
					if (holder.meetScheduledTime != null) {
						holder.meetScheduledTime.setTextColor(color);
					}
					if (holder.meetRepeat != null) {
						holder.meetRepeat.setTextColor(color);
					}
				}

				// this meet feed need show content on bottom.
				if (needShowFeedContent) {
					updateIconStates(holder, item);
					installCornerForImage = false;
					break;
				}
				// this meet feed need NOT show content on bottom.
				updateIconStates(holder, null);
			}
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_EMAIL:
			if (item != null && holder != null) {
				// Email rows show the subject and the picture, and one attachment row per email
				// resource or none.
				if (holder.text != null) {
					holder.text.setText(item.getOriginalFeed().getEmailSubject());
				}
				bindPicture(holder, item);
				updateAvatar(holder, item);
				List<BinderResource> attachments = item.getOriginalFeed()
						.getEmailAttachments();
				if (attachments == null || attachments.isEmpty()) {
					clearAttachments(holder);
				} else {
					showAttachments(item, holder);
				}
				updateIconStates(holder, item);
				// applyFeedColors runs after the attachment rows exist, so it can tint their
				// icons.
				applyFeedColors(item, holder);
			}
			installCornerForImage = true;
			break;

		case DecoratedFeed.TYPE_TODO: {
			BinderTodo todo = item.getOriginalFeed().getTodo();
			if (todo != null) {
				setTodoTitle(holder, item, todo.getName(), todo.isCompleted());
			}
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_BEGINNING:
			if (holder != null && item != null) {
				BinderObject binder = item.getOriginalFeed().getBinderObject();
				// A beginning row without a binder object is hidden but keeps its view.
				if (binder == null) {
					if (holder.itemView != null) {
						holder.itemView.setVisibility(View.GONE);
					}
				} else {
					if (holder.itemView != null) {
						holder.itemView.setVisibility(View.VISIBLE);
					}
					if (holder.tvBinderTopic != null) {
						holder.tvBinderTopic.setText(BinderUtil
								.getDisplayTitle(item.getOriginalFeed()));
					}

					String description = item.getOriginalFeed().getBinderObject()
							.getDescription();
					// An empty binder description falls back to the provider's description for the
					// feed.
					if (holder.tvDescription != null) {
						if (TextUtils.isEmpty(description)) {
							if (item == null) {
								description = null;
							} else {
								description = mDataProvider
										.getBinderDescription(item
												.getOriginalFeed());
							}
						}
						holder.tvDescription.setText(description);
					}

					if (holder.tvMembersCount != null) {
						// The quantity string picks the plural form by member count and formats
						// the count into it.
						holder.tvMembersCount.setText(mContext.getResources()
								.getQuantityString(R.plurals.members,
										binder.getMemberCount(),
										binder.getMemberCount()));
						holder.tvMembersCount
								.setVisibility(mDataProvider
										.isPublicConversation() ? View.GONE
										: View.VISIBLE);
					}

					if (holder.tvAddMembers != null) {
						// The invite button text is "+ " followed by the localized Invite string
						// in upper case.
						holder.tvAddMembers.setText("+ "
								+ mContext.getString(R.string.Invite)
										.toUpperCase());
					}
					if (holder.tvAddMembers != null) {
						// Public conversations hide the invite button. Otherwise it follows
						// binder.canWrite() when the invite-for-all flag is on, and shows only for
						// conversations when the flag is off.
						if (mDataProvider.isPublicConversation()) {
							holder.tvAddMembers.setVisibility(View.GONE);
						} else {
							if (Flaggr.getInstance().isEnabled(
									R.bool.enable_invite_members_for_all)) {
								holder.tvAddMembers
										.setVisibility(binder.canWrite() ? View.VISIBLE
												: View.GONE);
							} else {
								holder.tvAddMembers
										.setVisibility((binder != null && binder
												.isConversation()) ? View.VISIBLE
												: View.GONE);
							}
						}
					}
				}
				installCornerForImage = false;
				break;
			}
			Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_PAGE_POSITION_COMMENT: {
			BinderPositionComment positionComment = item.getOriginalFeed()
					.getPositionComment();
			// Without a position comment the row is left as it was.
			if (positionComment == null) {
				Log.w(TAG, "setFeedPositionComment: no position comment!");
				installCornerForImage = false;
				break;
			}
			BinderPage page = positionComment.getPage();
			if (holder.pbSending != null) {
				if (item.getOriginalFeed().isServerFeed()) {
					holder.pbSending.setVisibility(View.GONE);
				} else {
					holder.pbSending.setVisibility(View.VISIBLE);
				}
			}
			// The preview shows the page with the comment's mark; the reply text is the comment,
			// with the edit tag added when it was modified.
			holder.positionCommentPreview.setVisibility(View.VISIBLE);
			holder.positionCommentPreview.setTag(item);
			bindPositionCommentPreview(holder, page, positionComment);
			String comment = BinderCommentUtil.getComment(positionComment);
			if (holder.replyComment != null) {
				holder.replyComment.setVisibility(View.VISIBLE);
				if (positionComment.isModified()) {
					holder.replyComment.setText(EditTagUtil
							.getEditTagString(new SpannableStringBuilder(comment)));
				} else {
					holder.replyComment.setText(comment);
				}
			}
			updateIconStates(holder, item);
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_PIN:
			setFeedPin(holder, item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_OPERATION_INFO: {
			BinderFeed activityFeed = item.getOriginalFeed();
			int activityType = activityFeed.getType();
			// Activity types other than 610 and 623 show the provider's text with no line limit;
			// those two build a due-today line.
			if (activityType != 610 && activityType != 623) {
				String contentText = mDataProvider.getFeedContentText(activityFeed);
				if (holder.text != null) {
					holder.text.setMaxLines(Integer.MAX_VALUE);
					holder.text.setText(contentText);
				}
				installCornerForImage = false;
				break;
			}
			BinderFeed dueFeed = item.getOriginalFeed();
			int dueFeedType = dueFeed.getType();
			String titleString = "";
			boolean isDone;
			int spanKind;
			int nameLength;
			if (dueFeedType == 610) {
				spanKind = SpanKind.TODO;
				String todoName = dueFeed.getActivityTodo().getName();
				titleString = " [ICONTAG] " + todoName;
				dueFeed.getTodoDueDate();
				isDone = dueFeed.getActivityTodo().isCompleted();
				nameLength = todoName.length();
			} else {
				BinderFlow dueFlow = dueFeed.getFlow();
				if (dueFlow != null) {
					dueFeed.getDueDate();
					spanKind = SpanKind.TODO;
					String flowName = dueFlow.getName();
					isDone = dueFlow.isCompleted();
					nameLength = flowName.length();
					titleString = " [ICONTAG] " + flowName;
				} else {
					spanKind = 0;
					isDone = false;
					nameLength = 0;
				}
			}

			String dueTodayTitle = ApplicationDelegate
					.getString(R.string.feed_todo_due_today) + titleString;
			SpannableString dueTodayContent = new SpannableString(dueTodayTitle);
			if (spanKind != 0) {
				dueTodayContent.setSpan(createFeedIconSpan(item, SpanKind.TODO),
						dueTodayTitle.indexOf("[ICONTAG]"),
						dueTodayTitle.indexOf("[ICONTAG]")
								+ "[ICONTAG]".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The localized prefix is colored mxCommon4 by spanning from 0 to the total length
			// minus titleString. A completed item strikes only its name, the last nameLength
			// characters. For example, a 9-character prefix plus " [ICONTAG] Report" (17
			// characters) gives 26: gray 0 to 9 and strike 20 to 26.
			dueTodayContent.setSpan(new ForegroundColorSpan(ApplicationDelegate
					.getColor(R.color.mxCommon4)), 0, dueTodayTitle.length()
					- titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (isDone) {
				dueTodayContent.setSpan(new StrikethroughSpan(),
						dueTodayTitle.length() - nameLength,
						dueTodayTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The due-today text is limited to two lines.
			if (holder.text != null) {
				holder.text.setMaxLines(2);
				holder.text.setText(dueTodayContent);
			}
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_CALL:
			item.getOriginalFeed();
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_SIGN:
			bindSignatureTitle(holder, item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_FLOW_REPLY:
			bindFlowFeed(holder, item, context);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_TODO_COMMENT:
			bindFeedAttachments(holder, item, context);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_UPDATE_NOTE:
			bindFeedText(holder, item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_PURE_TODO: {
			BinderFlow flow = item.getOriginalFeed().getFlow();
			if (flow != null) {
				setTodoTitle(holder, item, flow.getName(), flow.isCompleted());
			}
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_VCF:
			// installCornerForImage keeps its initial true for vCard rows, so their picture
			// corners match the bubble.
			bindVcard(holder, item);
			break;

		case DecoratedFeed.TYPE_TRANSACTION:
			bindTransaction(holder, item);
			installCornerForImage = false;
			break;

		case DecoratedFeed.TYPE_MISSED_CALL: {
			if (holder.missedCallText != null) {
				// The text formats the meet's end time. Only one-to-one meets get a click handler,
				// which onClick turns into INITIATE_AUDIO_CALL.
				String showText = ApplicationDelegate.getString(
						R.string.Miss_Call_AT_TIME,
						DateFormatUtil.formatOnlyTime(item.getOriginalFeed()
								.getMeetEndedTime()));
				holder.missedCallText.setText(showText);
			}
			if (holder.missedCallContainer != null
					&& isOneToOneMeet(item)) {
				holder.missedCallContainer.setOnClickListener(this);
			}
			installCornerForImage = false;
		}
			break;

		case DecoratedFeed.TYPE_TRANSACTION_UPDATE:
			bindTransactionFeed(holder, item);
			installCornerForImage = false;
			break;

		default:
			installCornerForImage = false;
			break;
		}

		// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. An
		// own bubble that is first in its group, or alone, keeps a square bottom-right corner;
		// middle rows square both right corners; the last row squares only top-right.
		float smallRadius = mContext.getResources().getDimension(
				R.dimen.chat_bubble_radius);
		float bigRadius = 0;
		float radiusArray[];
		if (background != null) {
			if (item.isMyself()) {
				background.setColor(mFeedBackgroundColor);
				if (isFirstInGroup(position) && !isLastInGroup(position)) {
					// bigRadius is the image's top-right radius. It is zeroed for own middle and
					// last rows so the image's top-right corner stays square like the bubble's.
					bigRadius = smallRadius;
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0, smallRadius,
							smallRadius };
				} else if (!isFirstInGroup(position)
						&& !isLastInGroup(position)) {
					bigRadius = 0;
					radiusArray = new float[] { smallRadius, smallRadius, 0, 0,
							0, 0, smallRadius, smallRadius };
				} else if (!isFirstInGroup(position) && isLastInGroup(position)) {
					bigRadius = 0;
					radiusArray = new float[] { smallRadius, smallRadius, 0, 0,
							smallRadius, smallRadius, smallRadius, smallRadius };
				} else {
					bigRadius = smallRadius;
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0, smallRadius,
							smallRadius };
				}
			} else {
				// Incoming bubbles mirror this on the left. First or alone squares bottom-left,
				// middle rows square both left corners, and the last squares only top-left. For
				// middle and last rows smallRadius is then zeroed, so the image's top-left corner
				// is square too.
				bigRadius = smallRadius;
				if (highlightColor != 0) {
					background.setColor(highlightColor);
				}
				if (isFirstInGroup(position) && !isLastInGroup(position)) {
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius,
							0, 0 };
				} else if (!isFirstInGroup(position)
						&& !isLastInGroup(position)) {
					radiusArray = new float[] { 0, 0, smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0 };
					smallRadius = 0;
				} else if (!isFirstInGroup(position) && isLastInGroup(position)) {
					radiusArray = new float[] { 0, 0, smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius };
					smallRadius = 0;
				} else {
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius,
							0, 0 };
				}
			}

			background.setCornerRadii(radiusArray);
		} else {
			smallRadius = 0;
			bigRadius = 0;
		}

		if (installCornerForImage) {
			// The image's top corners follow the bubble: smallRadius at top-left, bigRadius at
			// top-right, bottom corners square. The casts expect a GradientDrawable container
			// background and a RoundImageView.
			if (holder.picContainer != null
					&& holder.picContainer.getBackground() != null) {
				GradientDrawable gd = (GradientDrawable) holder.picContainer
						.getBackground();
				gd.setCornerRadii(new float[] { smallRadius, smallRadius,
						bigRadius, bigRadius, 0, 0, 0, 0 });
			}
			if (holder.pic != null) {
				((RoundImageView) holder.pic).setRadius(smallRadius, bigRadius,
						0.0F, 0.0F);
			}
		}

		// Transaction titles get a new branding-colored background with the same top corners, but
		// only when the layout already gives the title a background.
		if (item.getFeedType() == DecoratedFeed.TYPE_TRANSACTION && holder.title != null
				&& holder.title.getBackground() != null) {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(OrgBranding.getInstance().getBrandingColor());
			gd.setCornerRadii(new float[] { smallRadius, smallRadius,
					bigRadius, bigRadius, 0, 0, 0, 0 });
			holder.title.setBackgroundDrawable(gd);
		}
	}

    /**
     * Binds a transaction update row in the reply layout. audioContainer, attachmentContainer and
     * replyComment are used without null checks, so the holder must have them.
     */
    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        if(holder.pbSending != null) {
            if(feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        // The owner line shows "Created by" with the creator's name only when there is a
        // transaction.
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String creator = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, creator));
            }
        }

        if (holder.picContainer != null) {
            // Clears the container background for the transaction logo; bindFlowFeed restores the
            // reply background on its binds.
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }

        BinderFeed originalFeed = feed.getOriginalFeed();

        switch (originalFeed.getType()) {
            // Type 1222 lists the assignees of pending steps while the transaction is active; for
            // example, two steps give "@<name1> @<name2>" inside the action-required string.
            // Otherwise it shows the updated display status text.
            case 1222:
                // Without a transaction, both types leave the title and reply text as they were.
                if (transaction == null) {
                    return;
                }
                setTransactionTitle(holder, transaction);

                List<BinderTransaction.Step> steps = originalFeed.getSteps();
                if (originalFeed.isTransactionActive() && steps != null) {
                    String[] others = new String[steps.size()];

                    int index = 0;
                    for (BinderTransaction.Step step : steps) {
                        others[index++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                    }

                    String reply = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, org.apache.commons.lang3.StringUtils.join(others, " "));

                    // "[QUOTE]" is placed at index 0, and the attachment icon span covers its
                    // seven characters.
                    reply = "[QUOTE]" + reply;
                    SpannableStringBuilder spText = new SpannableStringBuilder(reply);
                    spText.setSpan(createFeedIconSpan(feed, SpanKind.ATTACHMENT), reply.indexOf("[QUOTE]"), reply.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(spText);
                    }
                } else {
                    JSONObject transactionDisplayStatus = originalFeed.getTransactionDisplayStatus();
                    if (transactionDisplayStatus != null) {
                        // optString gives "" when the display status has no text field.
                        String reply = ApplicationDelegate.getString(R.string.Transaction_Updated, transactionDisplayStatus.optString("text"));
                        reply = "[QUOTE]" + reply;
                        SpannableStringBuilder spText = new SpannableStringBuilder(reply);
                        spText.setSpan(createFeedIconSpan(feed, SpanKind.ATTACHMENT), reply.indexOf("[QUOTE]"), reply.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (holder.replyComment != null) {
                            holder.replyComment.setVisibility(View.VISIBLE);
                            holder.replyComment.setText(spText);
                        }
                    }
                }
                break;

            // Type 1225 shows the title and the submitted-feed message after the attachment icon.
            case 1225:
                if (transaction == null) {
                    return;
                }
                setTransactionTitle(holder, transaction);

                String reply = BinderFeedUtil.getSubmittedFeedMsg(originalFeed);
                reply = "[QUOTE]" + reply;
                SpannableStringBuilder spText = new SpannableStringBuilder(reply);
                spText.setSpan(createFeedIconSpan(feed, SpanKind.ATTACHMENT), reply.indexOf("[QUOTE]"), reply.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    holder.replyComment.setText(spText);
                }
                break;
        }
    }

    /**
     * Shows the transaction title in replyTitle and clears it when the title is empty.
     */
    private static void setTransactionTitle(ViewHolder holder, BinderTransaction transaction) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = transaction.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }


    /**
     * Binds a flow-reply row. It resets the reply parts, then dispatches on the original feed type
     * and, for type 102, on the flow's base object type to helpers that fill the title, picture
     * and comment.
     */
    private void bindFlowFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if(holder.pbSending != null) {
            if(feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.pic != null) {
            holder.pic.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            // Transaction rows clear this background, so each flow bind restores the reply
            // container background.
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }

        BinderFeed originalFeed = feed.getOriginalFeed();

        // Type 102 dispatch: base object 10 binds the base comment title and the flow comment, 70
        // the file with the feed's own comment, 60 the binder, 50 the signature, and 80 the
        // transaction title and owner followed by the feed's comment. Any other base object, or no
        // flow, leaves the row reset.
        switch (originalFeed.getType()) {
            case 102:
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null) {
                    return;
                }
                switch (flow.getBaseObjectType()) {
                    case 10:
                        bindCommentFeed(holder, feed, context);
                        return;
                    case 70:
                        setFlowBaseFile(holder, feed);
                        break;
                    case 60:
                        bindBinderFlow(holder, feed, context);
                        return;
                    case 50:
                        bindSignatureFlow(holder, feed, context);
                        return;
                    case 80:
                        if (feed != null) {
                            flow = feed.getOriginalFeed().getFlow();
                            if (flow != null) {
                                EntityBase baseObject = flow.getBaseObject();
                                BinderTransaction transaction = null;
                                if (baseObject instanceof BinderTransaction) {
                                    transaction = (BinderTransaction) baseObject;
                                }
                                if (transaction != null) {
                                    String title = transaction.getTitle();
                                    if (holder.replyTitle != null) {
                                        if (!TextUtils.isEmpty(title)) {
                                            holder.replyTitle.setText(title);
                                        } else {
                                            holder.replyTitle.setText("");
                                        }
                                    }
                                    if (holder.picContainer != null) {
                                        holder.picContainer.setVisibility(View.VISIBLE);
                                        holder.picContainer.setBackgroundDrawable(null);
                                    }
                                    if (holder.pic != null) {
                                        holder.pic.setImageResource(R.drawable.ic_trans_logo);
                                        holder.pic.setVisibility(View.VISIBLE);
                                    }
                                    if (holder.objectOwner != null) {
                                        holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
                                        if (transaction != null) {
                                            String creator = UserNameUtil.getActorFullName(transaction.getCreator());
                                            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, creator));
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        return;
                }
                bindBinderComment(holder, feed);
                return;
            case 260:
                // Type 260 is handled only for position-comment replies. The reply title is the
                // comment text, and the page preview is shown unless the page is missing or
                // deleted. Both paths end by binding the flow comment.
                if (!originalFeed.isPositionCommentReplyFeed()) {
                    return;
                }
                if (feed != null) {
                    flow = feed.getOriginalFeed().getFlow();
                    if (flow != null) {
                        EntityBase baseObject = flow.getBaseObject();
                        if (baseObject instanceof BinderPositionComment) {
                            BinderPositionComment comment = (BinderPositionComment) baseObject;
                            BinderPage page = comment.getPage();
                            String reply = BinderCommentUtil.getComment(comment);
                            if (!TextUtils.isEmpty(reply)) {
                                setReplyTitle(holder, reply);
                            }
                            if (page == null || page.isDeleted()) {
                                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
                                bindFlowComment(holder, feed);
                                return;
                            }
                            if (holder.playButton != null) {
                                holder.playButton.setVisibility(View.GONE);
                            }
                            holder.positionCommentPreview.setVisibility(View.VISIBLE);
                            // The preview takes the picture's place, so the picture container is
                            // hidden.
                            holder.picContainer.setVisibility(View.GONE);
                            holder.positionCommentPreview.setTag(feed);
                            showPositionPreview(holder, page, comment);
                        }
                    }
                }
                bindFlowComment(holder, feed);
                return;
            // The remaining types pair a title helper with either the flow comment or the flow
            // reference attachment.
            case 630:
                bindCommentFeed(holder, feed, context);
                return;
            case 632:
                setFlowBaseFile(holder, feed);
                bindFlowComment(holder, feed);
                return;
            case 635:
                bindBinderFlow(holder, feed, context);
                return;
            case 636:
                bindSignatureFlow(holder, feed, context);
                return;
            case 637:
                bindFlowTitle(holder, feed, context);
                bindFlowComment(holder, feed);
                return;
            case 640:
                setFlowCommentText(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 641:
            case 642:
                setFlowBaseFile(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 645:
                setFlowBaseSignature(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 646:
                setFlowBaseBinder(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 647:
                bindFlowTitle(holder, feed, context);
                bindAttachment(holder, feed);
                return;
            case 720:
                setFlowCommentText(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 721:
            case 722:
                setFlowBaseFile(holder, feed);
                bindAttachment(holder, feed);
                return;
            case 724:
                if (feed != null) {
                    flow = feed.getOriginalFeed().getFlow();
                    if (flow != null) {
                        EntityBase baseObject = flow.getBaseObject();
                        BinderTodo todo = null;
                        if (baseObject instanceof BinderTodo) {
                            todo = (BinderTodo) baseObject;
                        }
                        if (todo != null) {
                            String name = todo.getName();
                            if (!TextUtils.isEmpty(name)) {
                                setTodoTitle(feed, holder, name, todo.isCompleted());
                            }
                        }
                    }
                }
                bindAttachment(holder, feed);
                return;
            case 726:
                setFlowBaseBinder(holder, feed);
                bindAttachment(holder, feed);
                return;
            default:
                return;
        }
    }

    /**
     * Shows the flow's base comment as the reply title and the feed's flow comment below it.
     */
    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowCommentText(holder, feed);
        bindFlowComment(holder, feed);
    }

    private void bindFlowTitle(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        String title = flow.getName();
        if (!TextUtils.isEmpty(title)) {
            setTodoTitle(feed, holder, title, flow.isCompleted());
        }
    }

    /**
     * Sets the reply title from a comment base object. Media comments show the localized audio
     * word in square brackets, and other base objects leave the title as it was.
     */
    private void setFlowCommentText(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof BinderComment) {
            BinderComment comment = (BinderComment) baseObject;
            String reply = comment.hasMedia() ?
                    ("[" + ApplicationDelegate.getString(R.string.audio)) + "]" :
                    comment.getText();
            setReplyTitle(holder, reply);
        }
    }

    /**
     * Binds the feed's own binder comment through bindComment.
     */
    private void bindBinderComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        bindComment(holder, feed, comment);
    }

    /**
     * Binds the feed's flow comment through bindComment.
     */
    private void bindFlowComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        BinderComment comment = feed.getOriginalFeed().getFlowComment();
        bindComment(holder, feed, comment);
    }

    /**
     * Media comments show the voice player fixed in place. Text comments show the quoted text with
     * an attachment icon over the leading "[QUOTE]", URL spans added, and the edit tag when
     * modified. A null comment changes nothing.
     */
    private void bindComment(ViewHolder holder, DecoratedFeed feed, BinderComment comment) {
        if (comment != null) {
            if (comment.hasMedia()) {
                if (holder.audioContainer != null) {
                    holder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (holder.voiceCommentHolder != null) {
                    holder.voiceCommentHolder.setNeedFixed(true);
                    holder.voiceCommentHolder.updateAudioState(feed);
                }
            } else {
                String reply = BinderCommentUtil.getComment(comment);
                reply = "[QUOTE]" + reply;
                SpannableStringBuilder spText = new SpannableStringBuilder(reply);
                spText.setSpan(createFeedIconSpan(feed, SpanKind.ATTACHMENT), reply.indexOf("[QUOTE]"), reply.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    if (comment.isModified()) {
                        holder.replyComment.setText(EditTagUtil.getEditTagString(EditTagUtil.setUrlSpan(spText)));
                    } else {
                        holder.replyComment.setText(EditTagUtil.setUrlSpan(spText));
                    }
                }
            }
        }
    }

    /**
     * Shows the first referenced file's name. A deleted reference shows the delete note and uses
     * the deleted color (mxCommon5 when 0); a live one uses the date color (branding color when
     * 0).
     */
    private void bindAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        FlowReference flowReference = originalFeed.getFlowReference();
        if (flowReference != null) {
            boolean isdelete = flowReference.isDeleted();
            int textColor;
            int constraint;
            // For own rows a deleted reference uses the link color and a live one the date color;
            // constraint, the name color, recolors the indicator.
            if (feed.isMyself()) {
                if (isdelete) {
                    textColor = this.mOutgoingLinkTextColor;
                } else {
                    textColor = this.mOutgoingDateTextColor;
                }

                constraint = this.mOutgoingNameTextColor;
            } else {
                if (isdelete) {
                    textColor = this.otherDeletedColor;
                } else {
                    textColor = mIncomingDateTextColor;
                }

                constraint = this.mIncomingNameTextColor;
            }

            List<EntityBase> files = flowReference.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase entityBase = files.get(0);
                if (entityBase != null) {
                    String name = BinderPageUtil.getPageName(entityBase);
                    // A page name is used first; an unnamed BinderFile falls back to the default
                    // name of its first page.
                    if (TextUtils.isEmpty(name) && entityBase instanceof BinderFile) {
                        name = BinderPageUtil.getDefaultFileName(((BinderFile) entityBase).getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(name);
                }
            }

            if (isdelete) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor(textColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon5) : textColor);
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(textColor == 0 ? OrgBranding.getInstance().getBrandingColor() : textColor);
            }

            // The indicator is recolored only when a name color is configured; it is deactivated
            // for deleted references and activated for live ones.
            if (holder.attachmentIndicator != null && constraint != 0) {
                if (isdelete) {
                    holder.attachmentIndicator.setDefaultColor(constraint);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(constraint);
                    holder.attachmentIndicator.setActivated(true);
                }
            }

        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", originalFeed);
        }
    }

    /**
     * Finds the file and page from a file or page base object. The uploader is the page's creator,
     * or else the file's original resource creator. It shows the title, the "Uploaded by" line and
     * the picture; an unrelated base object gives an empty title and no picture.
     */
    private void setFlowBaseFile(final ViewHolder holder, DecoratedFeed feedobject) {
        if (feedobject == null) {
            return;
        }
        BinderFlow flow = feedobject.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase base = flow.getBaseObject();
        UserObject creator = null;
        String title;
        BinderFile file;
        BinderPage page;
        if (base instanceof BinderFile) {
            file = (BinderFile) base;
            page = file.getFirstPage();
            title = file.getName();
        } else if (base instanceof BinderPage) {
            page = (BinderPage) base;
            file = page.getFile();
            title = file != null ? file.getName() : page.getName();
        } else {
            title = "";
            page = null;
            file = null;
        }
        if (page != null) {
            creator = page.getCreator();
        }
        if (creator == null && file != null) {
            BinderResource originalResource = file.getOriginalResource();
            if (originalResource != null) {
                creator = originalResource.getCreator();
            }
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }
        setReplyTitle(holder, title);
        if (holder.objectOwner != null) {
            String name = UserNameUtil.getActorFullName(creator);
            // The owner line is hidden when no creator name resolves.
            holder.objectOwner.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
            }
        }
        // GIF playback is allowed for file pictures in reply rows.
        setPagePicture(holder, page, true);
    }

    /**
     * Shows the binder base object as the title, then the feed's own binder comment.
     */
    private void bindBinderFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseBinder(holder, feed);
        bindBinderComment(holder, feed);
    }

    /**
     * Titles the row with the binder's name, line breaks removed, after a meet icon. For example,
     * "Q3 plan" becomes "[ICONTAG] Q3 plan" with the icon over characters 0 to 9. An empty name
     * leaves the title as it was.
     */
    private void setFlowBaseBinder(final ViewHolder holder, DecoratedFeed feedobject) {
        if (feedobject == null) {
            return;
        }
        BinderFlow flow = feedobject.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        UserBinder binder = null;
        EntityBase base = flow.getBaseObject();
        if (base instanceof UserBinder) {
            binder = (UserBinder) base;
        }
        if (binder == null) {
            return;
        }
        String title = binder.getName();
        if (!TextUtils.isEmpty(title)) {
            String tempTitle = title.replaceAll("\n", "");
            tempTitle = "[ICONTAG]" + " " + tempTitle;
            SpannableString name = new SpannableString(tempTitle);
            name.setSpan(
                    createFeedIconSpan(feedobject, SpanKind.MEET), tempTitle.indexOf("[ICONTAG]"),
                    tempTitle.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(name)) {
                    holder.replyTitle.setText(name);
                } else {
                    holder.replyTitle.setText("");
                }
            }
        }
    }

    /**
     * Shows the signature base object as the title, then the feed's own binder comment.
     */
    private void bindSignatureFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseSignature(holder, feed);
        bindBinderComment(holder, feed);
    }

    /**
     * Titles the row with the signature file's name, shows its creator as "Created by", and shows
     * the first page's picture with GIF playback off.
     */
    private void setFlowBaseSignature(final ViewHolder holder, DecoratedFeed feedobject) {
        if (feedobject == null) {
            return;
        }
        BinderFlow flow = feedobject.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        SignatureFile signatureFile = null;
        EntityBase base = flow.getBaseObject();
        if (base instanceof SignatureFile) {
            signatureFile = (SignatureFile) base;
        }
        if (signatureFile == null) {
            return;
        }
        String title = signatureFile.getName();
        if (!TextUtils.isEmpty(title)) {
            setReplyTitle(holder, title);
        }
        // The same base object is used as a BinderFile for its first page.
        BinderFile file = ((BinderFile) base);
        BinderPage page = file.getFirstPage();

        BinderMember actor = signatureFile.getCreator();
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String name = UserNameUtil.getActorFullName((UserObject) actor);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, name));
        }
        setPagePicture(holder, page, false);
    }

    /**
     * Binds the pinned-item row. It hides subtitle, audio, picture and content, then shows what
     * the pinned content type needs: 102 a message, a web URL feed its link, and 200 a file.
     */
    private void setFeedPin(ViewHolder holder, DecoratedFeed feedObject) {
        if (holder == null || feedObject == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feedObject);
            return;
        }

        BinderFeed feed = feedObject.getOriginalFeed();
        if (feed == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(feedObject);
        }

        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(feedObject);
        }

        // The row is chosen by the pinned content's type, not the pin feed's own type.
        int feedType = feed.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null) {
            holder.tvPinSubtitle.setVisibility(View.GONE);
        }

        if (holder.pinAudioContainer != null) {
            holder.pinAudioContainer.setVisibility(View.GONE);
        }

        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }

        if (holder.tvPinContent != null) {
            holder.tvPinContent.setVisibility(View.GONE);
        }

        if (feedType == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }

            BinderComment feedComment = feed.getBinderComment();
            if (feedComment != null) {
                // A media comment shows the voice player; a text comment shows its text in double
                // quotes, for example Hello as "Hello".
                if (feedComment.hasMedia()) {
                    if (holder.pinAudioContainer != null) {
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    }
                    if (holder.voiceCommentHolder != null) {
                        holder.voiceCommentHolder.updateAudioState(feedObject);
                    }

                } else if (holder.tvPinContent != null) {
                    holder.tvPinContent.setVisibility(View.VISIBLE);
                    String commentText = String.format("\"%s\"", feedComment.getText());
                    holder.tvPinContent.setText(commentText);
                }

                String actorName = UserNameUtil.getActorFullName(feedComment.getCommenter());
                if (actorName == null) {
                    actorName = "";
                }

                // The subtitle joins the commenter's name and the update time, formatted with
                // date, time and the system hour format, by a middle dot. A null name becomes
                // empty.
                int setting = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
                setting |= AndroidUtils.getSystemHourFormat(getContext());
                String time = DateUtils.formatDateTime(getContext(), feedComment.getUpdatedTime(), setting);

                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(String.format("%s・%s", actorName, time));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feed)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                String url = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                holder.tvPinSubtitle.setText(url);
            }
        } else if (feedType == 200) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }

            BinderPage page = feed.getFirstPage();
            String title = null;
            BinderResource resource = feed.getResource();
            // The resource name is preferred, and the page name is used when it is empty.
            if (resource != null) {
                title = resource.getName();
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    holder.tvPinSubtitle.setText(title);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }

            // With a first page, the pin picture shows its thumbnail.
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                MXImageLoader.loadPageThumbnail(page, holder.pic);
            }
        }
    }

    private void setTodoTitle(final ViewHolder holder, DecoratedFeed feedObj, String title, boolean activated) {
        if (feedObj == null || holder == null) {
            return;
        }

        if (holder.todoTitle != null) {
            // Clears any strike-through a recycled view kept from an earlier bind.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Colors default to the incoming set and switch to the outgoing set for own feeds.
        int color = otherTextColor;
        int nameColor = mIncomingNameTextColor;
        int titleColor = otherTitleColor;
        int dateColor = mIncomingDateTextColor;

        if (feedObj.isMyself()) {
            color = myTextColor;
            nameColor = mOutgoingNameTextColor;
            titleColor = mOutgoingTimeTextColor;
            dateColor = mOutgoingDateTextColor;
        }

        String text = null;
        boolean strikeOut = false;
        boolean bShowTodoIcon = false;
        int feedType = feedObj.getOriginalFeedType();
        String to_do_title = title.replaceAll("\n", "");
        to_do_title = "[TODOICON]" + " " + to_do_title;
        // Types 608 and 625 use Completed_x with the name struck out, and 609 and 626 use
        // Reopened_x. 624 and 604 name the assignee, with the "you" form for the current user, or
        // Removed_the_assignee_x when there is none. The checklist types, 780, 781 and 602 use
        // their update templates.
        if (feedType == 608 || feedType == 625) {
            text = mContext.getString(R.string.Completed_x, to_do_title);
            strikeOut = true;
        } else if (feedType == 609 || feedType == 626) {
            text = mContext.getString(R.string.Reopened_x, to_do_title);
        } else if (feedType == 624) {
            BinderMember assignee = feedObj.getOriginalFeed().getActivityFlow().getAssignee();
            if (assignee == null) {
                text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, to_do_title);
            } else if (assignee.isMyself()) {
                text = ApplicationDelegate.getString(R.string.Assigned_to_you, to_do_title);
            } else {
                text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(assignee), to_do_title);
            }
        } else if (feedType == 604) {
            BinderFeed feed = feedObj.getOriginalFeed();
            BinderMember member = feed.getEffectedUser();
            if (member == null || TextUtils.isEmpty(member.getName())) {
                text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, to_do_title);
            } else if (member.isMyself()) {
                text = ApplicationDelegate.getString(R.string.Assigned_to_you, to_do_title);
            } else {
                text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(member), to_do_title);
            }
        } else if (feedType == 650 || feedType == 651 || feedType == 652 || feedType == 657 || feedType == 656) {
            text = ApplicationDelegate.getString(R.string.Added_a_checklist, to_do_title);
        } else if (feedType == 780) { // Title changed
            text = ApplicationDelegate.getString(R.string.Updated_title_x, to_do_title);
        } else if (feedType == 781) { // Description changed
            text = ApplicationDelegate.getString(R.string.Updated_description_x, to_do_title);
        } else if (feedType == 602) {
            text = ApplicationDelegate.getString(R.string.Updated_x, to_do_title);
        } else {
            bShowTodoIcon = true;
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.VISIBLE);
            }
            if (holder.todoTitle != null && holder.todoCheckbox != null) {
                CharSequence todoTitle = title;
                holder.todoTitle.setText(todoTitle);
                if (activated) {
                    holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                    if (nameColor != 0) {
                        holder.todoCheckbox.setDisableDefaultColor(nameColor);
                    }
                    holder.todoCheckbox.setActivated(false);
                    holder.todoCheckbox.setEnabled(false);
                } else {
                    holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                    if (dateColor != 0) {
                        holder.todoCheckbox.setActivateDefaultColor(dateColor);
                    }
                    holder.todoCheckbox.setActivated(true);
                    holder.todoCheckbox.setEnabled(true);
                }
            }
            if (feedType == 627) {
                bShowTodoIcon = false;
            }
        }

        // Plain titles use the text color (chat_text_color when 0) and five lines. Sentences hide
        // the checkbox, then use the title color (mxCommon4 when 0) and two lines.
        if (TextUtils.isEmpty(text)) {
            holder.todoTitle.setTextColor((color == 0 ? mContext.getResources().getColor(R.color.chat_text_color) : color));
            holder.todoTitle.setMaxLines(5);
        } else {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.GONE);
            }
            SpannableStringBuilder spannedText = new SpannableStringBuilder(text);
            spannedText
                    .setSpan(createFeedIconSpan(feedObj, SpanKind.TODO), text.indexOf("[TODOICON]"), text.indexOf("[TODOICON]") + 10,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The name color starts at the first occurrence of to_do_title, so it covers the
            // marker and the name together.
            spannedText.setSpan(new ForegroundColorSpan(nameColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon3) : nameColor),
                    text.indexOf(to_do_title), text.indexOf(to_do_title) + to_do_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (strikeOut) {
                spannedText.setSpan(new StrikethroughSpan(), text.indexOf(to_do_title),
                        text.indexOf(to_do_title) + to_do_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Italics cover the whole sentence, including the template words.
            spannedText.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(spannedText);

            holder.todoTitle.setTextColor((titleColor == 0 ? mContext.getResources().getColor(R.color.mxCommon4) : titleColor));
            holder.todoTitle.setMaxLines(2);
        }

        if (bShowTodoIcon) {
            updateIconStates(holder, feedObj);
        } else {
            updateIconStates(holder, null);
        }
    }

    private void bindFeedAttachments(ViewHolder holder, DecoratedFeed feed, Context context)
    {
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.audioContainer != null) {
            // Always hide audio attachments
            holder.audioContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        final BinderTodo todo = feed.getOriginalFeed().getTodo();
        final BinderComment todoComment = feed.getOriginalFeed().getTodoComment();

        setTodoTitle(feed, holder, todo.getName(), todo.isCompleted());
        if (feed.getOriginalFeed().getType() == 605) {
            bindComment(holder, feed, todoComment);
        } else if (feed.getOriginalFeed().getType() == 606) {
            if (feed == null) {
                return;
            }
            final BinderReference todoReference = feed.getOriginalFeed().getTodoReference();
            if (todoReference == null) {
                return;
            }

            // For own rows a deleted reference uses the link color and a live one the date color;
            // incoming rows use the deleted and date colors.
            final boolean isDeleted = todoReference.isDeleted();
            final int color;
            if (feed.isMyself()) {
                color = isDeleted ? mOutgoingLinkTextColor : mOutgoingDateTextColor;
            } else {
                color = isDeleted ? otherDeletedColor : mIncomingDateTextColor;
            }

            List<EntityBase> files = todoReference.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String fileName = BinderPageUtil.getPageName(file);
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }
            // Unset colors fall back to mxCommon5 for deleted files and to the branding color for
            // live ones.
            if (isDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor(
                        color == 0 ? ApplicationDelegate.getColor(R.color.mxCommon5) : color);
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(
                        color == 0 ? OrgBranding.getInstance().getBrandingColor() : color);
            }
        }
    }

    // Update title with todo icon
    private void setTodoTitle(final DecoratedFeed feed, final ViewHolder holder, String title,
            boolean isCompleted)
    {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                String name = title.replaceAll("\n", "");
                String content = "[TODOICON] " + name;
                SpannableStringBuilder cb = new SpannableStringBuilder(content);
                cb.setSpan(createFeedIconSpan(feed, SpanKind.TODO),
                        content.indexOf("[TODOICON]"),
                        content.indexOf("[TODOICON]") + 10,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    cb.setSpan(new StrikethroughSpan(), content.length() - name.length(),
                            content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(cb);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Shows the feed's file name in the title view when both exist.
     */
    private static void setFileTitle(final ViewHolder holder, final DecoratedFeed feed)
    {
        if (holder.title != null && feed != null) {
            holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
        }
    }

    /**
     * Builds the text of info-style rows: deletion and cancel messages with an icon over
     * "[ICONTAG]", a signing-completed message whose file name is clickable, a deleted-transaction
     * message, or the provider's text. Each ends with " - " and the time.
     */
    private void bindFeedText(ViewHolder holder, DecoratedFeed feed)
    {
        final BinderFeed binderFeed = feed.getOriginalFeed();
        final String timeText = " - " +
                DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());
        final int feedType = binderFeed.getType();
        String text;
        if (feedType == 603 || feedType == 805 || feedType == 1201 || feedType == 250
                || feedType == 742 || feedType == 628) {
            String actorName = BinderFeedUtil.getActorName(binderFeed);
            int spanKind;
            String content;
            if (feedType == 603) {
                spanKind = SpanKind.TODO;
                String todoName = "[ICONTAG] " + binderFeed.getActivityTodo().getName();
                content = ApplicationDelegate.getString(R.string.deleted, actorName, todoName);
            } else if (feedType != 742 && feedType != 628) {
                if (feedType == 805) {
                    spanKind = SpanKind.MEET;
                    String meetTopic = "[ICONTAG] " + binderFeed.getMeetTopic();
                    content = ApplicationDelegate.getString(R.string.canceled_x, actorName, meetTopic);
                } else if (feedType == 1201) {
                    spanKind = SpanKind.BOLD;
                    String fileName = "[ICONTAG] " + SignUtils.getSignatureFileName(binderFeed);
                    content = ApplicationDelegate.getString(R.string.deleted, actorName, fileName);
                } else {
                    if (feedType != 250) {
                        return;
                    }
                    spanKind = SpanKind.BOLD;
                    // File names are joined with " , "; for example, two files a and b give
                    // "[ICONTAG] a , b".
                    List<BinderFile> files = binderFeed.getFiles();
                    List<String> fileNameList = new ArrayList<String>();
                    for (BinderFile file : files) {
                        fileNameList.add(file.getName());
                    }
                    String fileNames = "[ICONTAG] " + StringUtil.join(fileNameList, " , ");
                    content = ApplicationDelegate.getString(R.string.deleted, actorName, fileNames);
                }
            } else {
                spanKind = SpanKind.TODO;
                final String flowName = "[ICONTAG] " + binderFeed.getActivityFlow().getName();
                content = ApplicationDelegate.getString(R.string.deleted, actorName, flowName);
            }
            text = content + timeText;
            SpannableString ss = new SpannableString(text);
            // The icon covers the first "[ICONTAG]" in the final text, which includes the trailing
            // time.
            ss.setSpan(createFeedIconSpan(feed, spanKind),
                    text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.text != null) {
                holder.text.setText(ss);
            }
        } else if (feedType == 1200) {
            final String fileName = SignUtils.getSignatureFileName(binderFeed);
            String content =
                    ApplicationDelegate.getString(R.string.Signing_completed_, "[ICONTAG] " + fileName);
            int spanKind = SpanKind.BOLD;

            text = content + timeText;
            SpannableString ss = new SpannableString(text);
            ss.setSpan(createFeedIconSpan(feed, spanKind),
                    text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tapping the file name reports SIGN with this row's feed and text view.
            // LinkMovementMethod is set so the clickable span receives the taps.
            ss.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(),
                            new ClickableSpanNoUnderline.OnClickListener() {
                                @Override
                                public void onClick(View view, ClickableSpanNoUnderline cs)
                                {
                                    if (notificationListener != null) {
                                        notificationListener.onItemClick(
                                                ChatListViewAdapterNotificationType.SIGN,
                                                feed, holder.text, null);
                                    }
                                }
                            }), text.indexOf(fileName), text.indexOf(fileName) + fileName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.text != null) {
                holder.text.setText(ss);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }

        } else if (feedType == 1221) {
            String actorName = BinderFeedUtil.getActorName(binderFeed);
            String transactionTitle = binderFeed.getTransactionTitle();

            // Type 1221 shows the deleted transaction's title after a file icon; a null title
            // becomes empty.
            transactionTitle = "[ICONTAG] " + (transactionTitle == null ? "" : transactionTitle);
            String content = ApplicationDelegate
                    .getString(R.string.deleted, actorName, transactionTitle);
            text = content;
            int spanKind = SpanKind.FILE_ALT;

            text = String.format("%s%s", text, timeText);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(createFeedIconSpan(feed, spanKind),
                    text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.text != null) {
                holder.text.setText(ss);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // Other types use the provider's text plus the time, with no icon.
            text = mDataProvider.getFeedContentText(binderFeed) + timeText;
            if (holder.text != null) {
                holder.text.setText(text);
            }
        }
    }

    /**
     * Shows the title without line breaks in replyTitle, or clears it when empty.
     */
    private static void setReplyTitle(final ViewHolder holder, String title)
    {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                final String content = title.replaceAll("\n", "");
                holder.replyTitle.setText(content);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private static void updateIconStates(final ViewHolder holder, final DecoratedFeed feed)
    {
        if (holder.dueDateIv != null) {
            holder.dueDateIv.setVisibility(View.GONE);
        }

        if (holder.checklistIv != null) {
            holder.checklistIv.setVisibility(View.GONE);
        }
        if (holder.assignIv != null) {
            holder.assignIv.setVisibility(View.GONE);
        }
        if (holder.priorityIv != null) {
            holder.priorityIv.setVisibility(View.GONE);
        }

        if (feed == null) {
            return;
        }
        final BinderFeed binderFeed = feed.getOriginalFeed();
        final int feedType = feed.getFeedType();
        if (feedType == DecoratedFeed.TYPE_TODO) {

            BinderTodo todo = binderFeed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.dueDateIv != null) {
                isCompleted = todo.isCompleted();
                // A due date counts only when greater than 0.
                if (todo.getDueDate() > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isCompleted);
            }
            if (holder.assignIv != null) {
                if (todo.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }

            if (holder.priorityIv != null) {

                if (todo.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        } else {
            BinderFlow flow = binderFeed.getFlow();
            if (flow == null) {
                return;
            }
            final boolean isCompleted = flow.isCompleted();

            EntityBase baseObject = flow.getBaseObject();

            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
                if (dueDate == 0 && baseObject != null && baseObject instanceof BinderTodo) {
                    BinderTodo todo = (BinderTodo) baseObject;
                    dueDate = todo.getDueDate();
                }
                if (dueDate > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }

                holder.dueDateIv.setEnabled(!isCompleted);
            }

            if (holder.checklistIv != null) {
                int checklistCount = flow.getChecklistCount();
                if (checklistCount > 0) {
                    holder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIv.setVisibility(View.GONE);
                }
                holder.checklistIv.setEnabled(!isCompleted);
            }

            if (holder.assignIv != null) {
                if (flow.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }

            if (holder.priorityIv != null) {
                if (flow.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        }
    }

    /**
     * Colors the voice timer with the side's text color when configured.
     */
    private void setVoiceTimerColor(final DecoratedFeed feed, final VoiceFeedHolder holder)
    {
        if (feed == null || holder == null) {
            return;
        }
        final int textColor;
        if (feed.isMyself()) {
            textColor = myTextColor;
        } else {
            textColor = otherTextColor;
        }

        if (textColor != 0) {
            holder.setTimerTextColor(textColor);
        }
    }

    /**
     * Tints the email text, the email indicator and the icon of each attachment row with the
     * side's colors.
     */
    private void applyFeedColors(final DecoratedFeed feed, final ViewHolder holder)
    {
        if (feed == null || holder == null) {
            return;
        }

        final int textColor;
        final int nameColor;
        if (feed.isMyself()) {
            textColor = myTextColor;
            nameColor = mOutgoingNameTextColor;
        } else {
            textColor = otherTextColor;
            nameColor = mIncomingNameTextColor;
        }

        if (holder.text != null && textColor != 0) {
            holder.text.setTextColor(textColor);
        }

        if (holder.emailIndicator != null && nameColor != 0) {
            holder.emailIndicator.setDefaultColor(nameColor);
        }

        if (holder.attachmentContainer != null && nameColor != 0) {
            int childCount = holder.attachmentContainer.getChildCount();
            // Each child is cast to ViewGroup, as showAttachments adds one inflated row per
            // attachment.
            for (int i = 0; i < childCount; i++) {
                ViewGroup group = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                View iconView = group.findViewById(R.id.iv_file_icon);
                View nameView = group.findViewById(R.id.tv_attachment_name);
                if (iconView != null && iconView instanceof BrandingStateImageView) {
                    ((BrandingStateImageView) iconView).setDefaultColor(nameColor);
                    ((BrandingStateImageView) iconView)
                            .setColorFilter(new LightingColorFilter(Color.BLACK, nameColor));
                }
            }
        }
    }

    /**
     * Builds the "updated a note" line: a quote-badge icon over "[TAGICON]", the sentence before
     * the tag in the name color (mxCommon4 when 0), and the whole title in the time color
     * (mxCommon3 when 0).
     */
    private void bindNoteTitle(final ViewHolder holder, final DecoratedFeed feed)
    {
        final String title = BinderFeedUtil.getFileName(feed.getOriginalFeed())
                .replaceAll("\n", "");

        String tag = "[TAGICON] ";

        String content = ApplicationDelegate.getString(R.string.Updated_a_note_, tag + title);
        int iconKind = SpanKind.BOLD;

        int nameTextColor;
        int timeTextColor;

        if (feed.isMyself()) {
            nameTextColor = mOutgoingNameTextColor;
            timeTextColor = mOutgoingTimeTextColor;
        } else {
            nameTextColor = mIncomingNameTextColor;
            timeTextColor = otherTitleColor;
        }

        SpannableStringBuilder cb = new SpannableStringBuilder(content);
        cb.setSpan(createFeedIconSpan(feed, iconKind), cb.toString().indexOf("[TAGICON]"),
                cb.toString().indexOf("[TAGICON]") + 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (nameTextColor == 0) {
            nameTextColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        }

        // The name color ends tag plus title characters before the end, which assumes the template
        // puts them last. For example, an 8-character title ends the span 18 characters before the
        // end.
        cb.setSpan(new ForegroundColorSpan(nameTextColor), 0, cb.length() - tag.length() - title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(cb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParams);
        if (timeTextColor == 0) {
            timeTextColor = mContext.getResources().getColor(R.color.mxCommon3);
        }
        holder.title.setTextColor(timeTextColor);
    }


    /**
     * For type 1200 the sentence follows the signature status. 0 shows Signed_ once the signee has
     * completed, 20 asks to sign, 30 says signed for self-signed feeds and signing completed
     * otherwise, and 40 says declined.
     */
    private void bindSignatureTitle(final ViewHolder holder, final DecoratedFeed feed)
    {
        String tag = "";
        // hideMessage hides the task icons; only status 20 and a self-signed status 30 keep them.
        boolean hideMessage = false;
        BinderFeed binderFeed = feed.getOriginalFeed();
        SignatureFile signatureFile = binderFeed.getSignatureFile();
        String title = SignUtils.getSignatureFileName(binderFeed);
        String content = "";
        int iconKind = SpanKind.BOLD;

        int nameTextColor;
        int timeTextColor;

        if (feed.isMyself()) {
            nameTextColor = mOutgoingNameTextColor;
            timeTextColor = mOutgoingTimeTextColor;
        } else {
            nameTextColor = mIncomingNameTextColor;
            timeTextColor = otherTitleColor;
        }
        title = title.replaceAll("\n", "");
        tag = "[TAGICON] ";

        final int feedType = binderFeed.getType();
        int signStatus = 0;
        if (feedType == 1200) {
            signStatus = signatureFile.getSignStatus();
            switch (signStatus) {
                case 0:
                    if (binderFeed.getSignee().isCompleted()) {
                        content = ApplicationDelegate.getString(R.string.Signed_, tag + title);
                    }
                    hideMessage = true;
                    break;
                case 20:
                    content =
                            ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, tag + title);
                    break;
                case 30:
                    if (binderFeed.isSelfSigned()) {
                        content = ApplicationDelegate.getString(R.string.Signed_, tag + title);
                    } else {
                        content =
                                ApplicationDelegate.getString(R.string.Signing_completed_, tag + title);
                        hideMessage = true;
                    }
                    break;
                case 40:
                    content = ApplicationDelegate.getString(R.string.Declined_to_sign_, tag + title);
                    hideMessage = true;
                    break;
                default:
                    hideMessage = true;
                    break;
            }
        } else {
            hideMessage = true;
        }

        SpannableStringBuilder cb = new SpannableStringBuilder(content);
        cb.setSpan(createFeedIconSpan(feed, iconKind), cb.toString().indexOf("[TAGICON]"),
                cb.toString().indexOf("[TAGICON]") + 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (nameTextColor == 0) {
            nameTextColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        }
        // As in bindNoteTitle, the name color spans everything before the trailing tag and title.
        cb.setSpan(new ForegroundColorSpan(nameTextColor), 0, cb.length() - tag.length() - title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(cb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParams);
        if (timeTextColor == 0) {
            timeTextColor = mContext.getResources().getColor(R.color.mxCommon3);
        }
        holder.title.setTextColor(timeTextColor);
        if (!hideMessage) {
            updateIconStates(holder, feed);
        } else {
            updateIconStates(holder, null);
        }
    }

    /**
     * Own rows never show an avatar. Others show the actor's picture or initials, or the email
     * avatar for feed type 10, with presence when the actor is online and the feature allows it.
     * The avatar is visible only on the last row of a group.
     */
    private void updateAvatar(final ViewHolder vh, final DecoratedFeed feed) {
        if (vh.avatar == null)
            return;

        boolean isMyMsg = feed.isMyself();
        boolean showAvatar = false;
        if (isMyMsg) {
            vh.avatar.setVisibility(View.GONE);
            return;
        }
        vh.avatar.setTag(feed);
        if (feed.getFeedType() == 10) {
            vh.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderMember actor = feed.getOriginalFeed().getActor();
            if (actor != null) {
                final String pictureUrl = actor.getPicture();
                vh.avatar.setAvatarPicture(pictureUrl, UserNameUtil.getInitials(actor));
                if (TextUtils.isEmpty(pictureUrl)) {
                    // With no picture URL, the view is tagged "objectId/feedId/pictureSequence"
                    // under the Glide tag before MXImageLoader loads the member's avatar.
                    String url = String.format(
                            "%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), actor.getPictureSequence());
                    vh.avatar.setTag(R.id.glide_image_view_tag, url);
                    MXImageLoader.loadBinderMemberAvatar(feed, actor, vh.avatar);
                }
            } else {
                // No actor gives the initials of a null user.
                vh.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (actor != null) {
                vh.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }
        int posInGroup = getPosition(feed);
        if (isLastInGroup(posInGroup)) {
            showAvatar = true;
        }
        vh.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
    }

    private void bindPicture(ViewHolder vh, final DecoratedFeed feed) {
        setFeedPicture(vh, feed, false);
    }

    /**
     * Sizes and loads the row picture: a file-type icon when the feed has no page, otherwise the
     * page thumbnail scaled to fit chat_page_max_width_h, or the original GIF when allowGif is set
     * and the download is allowed.
     */
    private void setFeedPicture(ViewHolder vh, DecoratedFeed feed, boolean allowGif) {
        BinderFeed f = feed.getOriginalFeed();
        BinderFlow flow = f.getFlow();
        int minWidth = (int) mContext.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null && flow.hasTodoFlag()) {
            if (vh.picContainer != null) {
                int maxWidth = vh.mNameAndTimeTextView.getRealWidth() +
                        UIDevice.dip2px(mContext, 40.0F);
                vh.picContainer.setMinimumWidth(maxWidth > minWidth ? maxWidth : minWidth);
            }
        } else {
            vh.picContainer.setMinimumWidth(minWidth);
        }
        if (vh.pageCountTv != null) {
            vh.pageCountTv.setVisibility(View.GONE);
        }

        BinderPage page = f.getFirstPage();

        if (vh.playButton != null) {
            vh.playButton.setTag(feed);
            vh.playButton.setVisibility(View.GONE);
        }

        BinderFile file;
        // Feed type 22 takes its file from the original signature file.
        if (feed.getFeedType() == 22) {
            file = f.getOriginalSignatureFile();
        } else {
            file = f.getFile();
        }

        // Without a page, the container gets 1.2 times the minimum width and the minimum height,
        // for example 120 by 100 for a 100 px minimum. The image shows the file-type icon, or the
        // default icon when no file is found even through the resource.
        if (page == null) {
            vh.picContainer.setMinimumWidth((int) (minWidth * 1.2));
            vh.picContainer.setMinimumHeight(minWidth);
            vh.pic.setVisibility(View.VISIBLE);
            vh.pic.setTag(R.id.glide_image_view_tag, "");
            if (vh.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                vh.pic.setLayoutParams(params);
            }
            BinderResource resource = f.getResource();

            if (file == null && resource != null) {
                file = resource.getFile();
            }
            if (file == null) {
                vh.pic.setImageResource(R.drawable.file_type_default_large);
            } else {
                int resId = CoreFileUtil.getFileTypeIcon(file, true);
                vh.pic.setImageResource(resId);
            }
        } else {
            vh.picContainer.setMinimumWidth(minWidth);
            vh.picContainer.setMinimumHeight(minWidth);
            vh.pic.setVisibility(View.VISIBLE);

            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }
            // The page count badge is shown only for files with more than one page.
            if (vh.pageCountTv != null && pageCount > 1) {
                vh.pageCountTv.setVisibility(View.VISIBLE);
                String pageText = ApplicationDelegate.getString(
                        R.string._Pages, pageCount);
                vh.pageCountTv.setText(pageText);
            }
            float imageRatio = ImageUtil.getImageRatioForFeedPage((int) (page.getWidth()), (int) page.getHeight());
            int imgWidth = (int) (page.getWidth() * imageRatio);
            int imgHeight = (int) (page.getHeight() * imageRatio);
            int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A zero scaled size falls back to a square of targetSize. When either side exceeds
            // it, the longer side becomes targetSize and the other is recomputed from the page's
            // own aspect. For example, a 2000 by 1000 page scaled to 400 by 200, with targetSize
            // 300, becomes 300 by 150.
            if (imgWidth == 0 || imgHeight == 0) {
                imgWidth = targetSize;
                imgHeight = targetSize;
            } else {
                if (imgWidth > targetSize || imgHeight > targetSize) {
                    if (imgWidth > imgHeight) {
                        imgHeight = (int) ((float) page.getHeight() / (float) page.getWidth() * targetSize);
                        imgWidth = targetSize;
                    } else {
                        imgWidth = (int) ((float) page.getWidth() / (float) page.getHeight() * targetSize);
                        imgHeight = targetSize;
                    }
                }
            }
            if (vh.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
                params.width = imgWidth;
                params.height = imgHeight;
                vh.pic.setLayoutParams(params);
            }
            Drawable holder = BinderPageUtil.createWhiteboardHolder(imgWidth, imgHeight);
            if (allowGif && page.isGif()) {
                // Large GIFs are not auto-played without Wi-Fi; a play button is shown instead
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() &&
                        page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    // The button keeps the page under tag_key_1 and the image under tag_key_2.
                    // onClick's iv_video_play_btn case reads both, loads the original and hides
                    // the button. The size limit is 2,097,152 bytes.
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.VISIBLE);
                        vh.playButton.setTag(R.id.tag_key_1, page);
                        vh.playButton.setTag(R.id.tag_key_2, vh.pic);
                    }
                } else {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.GONE);
                    }
                    // Otherwise the original is shown with a whiteboard drawable of the computed
                    // size as placeholder.
                    BinderPageUtil.showOriginalResource(page, vh.pic, holder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, vh.pic, imgWidth, imgHeight);
            }
        }
    }

    /**
     * Shows the uploader of the feed's file or first page as "Uploaded by", hidden when no name
     * resolves, then the page picture. The page falls back to the file's first page.
     */
    private void bindUploader(final ViewHolder vh, final DecoratedFeed feed, final boolean allowGif) {
        BinderFeed f = feed.getOriginalFeed();
        BinderPage page = f.getFirstPage();
        BinderFile file = f.getFile();
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        UserObject creator = null;
        if (page != null) {
            creator = page.getCreator();
        }
        if (creator == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null)
                creator = resource.getCreator();
        }
        if (vh.objectOwner != null) {
            String actorName = UserNameUtil.getActorFullName(creator);
            vh.objectOwner.setVisibility(TextUtils.isEmpty(actorName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(actorName)) {
                vh.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, actorName));
            }
        }

        setPagePicture(vh, page, allowGif);
    }

    /**
     * Posts the preview drawing to the view's queue, so it runs later on the UI thread. Without a
     * thumbnail path, a whiteboard bitmap of the page is drawn as the background.
     */
    private void showPositionPreview(final ViewHolder holder, final BinderPage page, final BinderPositionComment comment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        final String bgUrl = page.getThumbnailPath();
        if (TextUtils.isEmpty(bgUrl)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable bg = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(AndroidUtils.toBitmap(bg),
                            comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                            comment.getX(), comment.getY(), page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(bgUrl,
                            comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                            comment.getX(), comment.getY(), page.getRotation());
                }
            });
        }
    }

    /**
     * Shows a reply-row picture. No page hides the container, image and owner; a type 60 page
     * without thumbnail shows the weblink icon; other pages show the thumbnail or GIF sized by the
     * reply ratio.
     */
    private void setPagePicture(ViewHolder vh, BinderPage page, boolean allowGif) {
        if (vh.playButton != null) {
            vh.playButton.setVisibility(View.GONE);
        }
        if (vh.picContainer != null) {
            vh.picContainer.setVisibility(View.VISIBLE);
        }
        if (page == null) {
            if (vh.picContainer != null) {
                vh.picContainer.setVisibility(View.GONE);
            }
            vh.pic.setVisibility(View.GONE);
            vh.pic.setTag(R.id.glide_image_view_tag, "");
            if (vh.objectOwner != null) {
                vh.objectOwner.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams params = vh.picContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            vh.picContainer.setLayoutParams(params);
            vh.pic.setImageResource(R.drawable.weblink);
            vh.pic.setTag(R.id.glide_image_view_tag, "");

        } else {
            vh.pic.setVisibility(View.VISIBLE);
            float imageRatio = ImageUtil.getImageRatioForReplyFeedPage((int) (page.getWidth()), (int) page.getHeight());
            int imgWidth = (int) (page.getWidth() * imageRatio);
            int imgHeight = (int) (page.getHeight() * imageRatio);
            // Zero sizes fall back to the chat_reply_page_max width and height dimensions.
            if (imgWidth == 0 || imgHeight == 0) {
                imgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                imgHeight = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }
            // The container is at least chat_reply_page_min_size on each side. For example, an 80
            // by 60 image with a 100 px minimum gets a 100 by 100 container, while the image still
            // loads at 80 by 60.
            if (vh.picContainer != null) {
                int chat_reply_page_min_size = mContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                ViewGroup.LayoutParams params = vh.picContainer.getLayoutParams();
                params.width = imgWidth < chat_reply_page_min_size ? chat_reply_page_min_size : imgWidth;
                params.height = imgHeight < chat_reply_page_min_size ? chat_reply_page_min_size : imgHeight;
                vh.picContainer.setLayoutParams(params);
            }

            Drawable holder = BinderPageUtil.createWhiteboardHolder(imgWidth, imgHeight);
            if (allowGif && page.isGif()) {
                // Large GIFs are not auto-played without Wi-Fi; a play button is shown instead
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() &&
                        page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.VISIBLE);
                        vh.playButton.setTag(R.id.tag_key_1, page);
                        vh.playButton.setTag(R.id.tag_key_2, vh.pic);
                    }
                } else {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, vh.pic, holder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, vh.pic, imgWidth, imgHeight);
            }
        }
    }

    /**
     * Applies the side's text color, and for rich text views also the attachment color as link
     * color; zero colors leave the view unchanged.
     */
    private void setTextColors(DecoratedFeed feed, View viewByTag) {
        if (feed == null || viewByTag == null)
            return;
        boolean fromMyself = feed.isMyself();
        int textColor = 0;
        int linkColor = 0;
        if (fromMyself) {
            textColor = myTextColor;
            linkColor = mOutgoingAttachmentTextColor;
        } else {
            textColor = otherTextColor;
            linkColor = mIncomingAttachmentTextColor;
        }

        if (viewByTag instanceof FlexibleRichTextView) {
            if (textColor != 0) {
                ((FlexibleRichTextView) viewByTag).setTextColor(textColor);
            }
            if (linkColor != 0) {
                ((FlexibleRichTextView) viewByTag).setLinkTextColor(linkColor);
            }
        } else if (viewByTag instanceof TextView) {
            if (textColor != 0) {
                ((TextView) viewByTag).setTextColor(textColor);
            }
        }
    }

    /**
     * Shows the transaction content, title and status, then rebuilds one step view per step in
     * assignContainer.
     */
    private void bindTransaction(ViewHolder vh, DecoratedFeed vo) {
        BinderTransaction tran = vo.getOriginalFeed().getTransaction();
        if (tran != null) {
            if (vh.flexibleRichTextView != null) {
                vh.flexibleRichTextView.setText(tran.getContent());
            }

            if (vh.title != null) {
                vh.title.setText(tran.getTitle());
            }

            if (vh.tranStatus != null) {
                vh.tranStatus.setStatus(tran.getDisplayStatus());
            }

            if (vh.assignContainer != null) {
                vh.assignContainer.removeAllViews();
            }

            List<BinderTransaction.Step> steps = tran.getSteps();
            if (steps == null) {
                return;
            }

            // The same AtomicInteger, starting at Integer.MIN_VALUE, is passed to every step call,
            // together with each step's index and the step count.
            AtomicInteger flag = new AtomicInteger(Integer.MIN_VALUE);
            int i = 0;
            for (BinderTransaction.Step step : steps) {
                // The controller's transaction button listener is passed when a controller exists,
                // and null otherwise.
                if (mChatController != null) {
                    BinderFlowUtil.addTransStepView(mContext, vh.assignContainer, mChatController.getOnTransactionButtonClickedListener(),
                            tran, step, flag, i++, steps.size(), infoTextColor, mActorNameTextColor, true);

                } else {
                    BinderFlowUtil.addTransStepView(mContext, vh.assignContainer, null,
                            tran, step, flag, i++, steps.size(), infoTextColor, mActorNameTextColor, true);
                }
            }
        }
    }

    /**
     * Resets the name and avatar, then shows a vCard already cached on the feed or downloads the
     * resource. A downloaded card is checked in an AsyncTask that writes it with Ezvcard; a write
     * failure yields null, and showVCardInfo then turns the row into a page row.
     */
    private void bindVcard(final ViewHolder vh, final DecoratedFeed feed) {
        if (vh.vcfName != null) {
            vh.vcfName.setText("");
            vh.vcfName.setVisibility(View.GONE);
        }
        if (vh.vcfAvatar != null) {
            vh.vcfAvatar.setVisibility(View.GONE);
        }
        if (vh.saveContact != null) {
            vh.saveContact.setTag(feed);
        }
        if (feed.getContactVCard() != null) {
            showVCardInfo(vh, feed, feed.getContactVCard());
            if (vh.saveContact != null) {
                vh.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
        } else {
            final BinderResource resource = feed.getOriginalFeed().getResource();
            resource.download(new BinderFile.DownloadBinderFileCallback() {
                @Override
                public void onCompleted(VCard vcard, BinderError error) {
                    // A null error or MXERR_OK counts as success; other errors are only logged,
                    // and the row keeps its reset state.
                    if (error == null || error.getErrorCode() == BinderError.MXERR_OK) {
                        if (vcard != null) {
                            new AsyncTask<VCard, Object, VCard>() {

                                @Override
                                protected VCard doInBackground(VCard... params) {
                                    for (VCard vcard : params) {
                                        String lines = null;
                                        try {
                                            // The written text is discarded; the write only checks
                                            // that the card serializes.
                                            lines = Ezvcard.write(vcard).go();
                                        } catch (Exception e) {
                                            Log.e(TAG, "DownloadBinderFileCallback:may not a valid vcf file.");
                                            return null;
                                        }
                                    }
                                    // Returns the first card when the write succeeded.
                                    return params != null && params.length > 0 ? params[0] : null;
                                }

                                @Override
                                protected void onPostExecute(VCard vCard) {
                                    showVCardInfo(vh, feed, vCard);
                                }
                            }.execute(vcard);
                        } else {
                            showVCardInfo(vh, feed, vcard);
                        }
                    } else {
                        Log.e(TAG, "DownloadBinderFileCallback:can not download resource of file, error = " + error);
                    }

                }
            });
        }
    }

    /**
     * Shows the page under a position comment, with the comment's numbered mark on it.
     */
    private void bindPositionCommentPreview(final ViewHolder holder, final BinderPage page,
                                            final BinderPositionComment comment) {
        if (holder.positionCommentPreview == null || page == null || comment == null) {
            return;
        }
        final PositionCommentPreview preview = holder.positionCommentPreview;
        String path = page.getThumbnailPath();
        // A local thumbnail path is used at once. Otherwise the thumbnail is downloaded and the
        // preview is drawn from the downloaded path on completion; a failure is only logged.
        if (!TextUtils.isEmpty(path)) {
            preview.showPositionComment(path, comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                    comment.getX(), comment.getY(), page.getRotation());
            return;
        }
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String entityId, long current, long total) {
            }

            @Override
            public void onComplete(String entityId, String downloaded) {
                preview.showPositionComment(downloaded, comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                        comment.getX(), comment.getY(), page.getRotation());
            }

            @Override
            public void onError(String entityId, int errCode, String errMsg) {
                Log.e(TAG, "bindPositionCommentPreview: {}", errMsg);
            }
        });
    }

    /**
     * Shows a parsed vCard and caches it on the feed, so later binds skip the download. A null
     * card, or any failure while showing it, posts a change of the feed's type to TYPE_PAGE and a
     * data refresh, so the row is rebuilt as a file row.
     */
    void showVCardInfo(final ViewHolder vh, final DecoratedFeed feed, VCard vcard) {
        if (vcard == null) {
            // The post needs the name view; without it the feed keeps its type.
            if (vh.vcfName != null) {
                vh.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = DecoratedFeed.TYPE_PAGE;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            if (vh.saveContact != null) {
                vh.saveContact.setTag(R.id.tag_key_2, vcard);
            }

            feed.setContactVCard(vcard);
            String fullName = "";
            String firstName = "";
            String lastName = "";

            // The name comes from the formatted name, and the initials from the structured given
            // and family names.
            FormattedName name = vcard.getFormattedName();
            if (name != null) {
                fullName = name.getValue();
            }
            StructuredName structuredName = vcard.getStructuredName();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            List<Photo> photos = vcard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                // The first photo's bytes feed the avatar; without photos the avatar shows
                // initials only.
                byte[] data = photos.get(0).getData();
                if (vh.vcfAvatar != null) {
                    vh.vcfAvatar.setVisibility(View.VISIBLE);
                    vh.vcfAvatar.setImageByte(data, UserNameUtil.getInitials(firstName, lastName));
                }
            } else {
                if (vh.vcfAvatar != null) {
                    vh.vcfAvatar.setVisibility(View.VISIBLE);
                    vh.vcfAvatar.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
                }
            }
            if (vh.vcfName != null) {
                vh.vcfName.setText(fullName);
                vh.vcfName.setVisibility(View.VISIBLE);
            }
            if (vh.pbLoading != null)
                vh.pbLoading.setVisibility(View.GONE);
        } catch (Exception e) {
            if (vh.vcfName != null) {
                vh.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = DecoratedFeed.TYPE_PAGE;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Inflates the layout for the item's feed type, choosing the outgoing or incoming variant by
     * isMyself. It finds the sub-views, registers this adapter as their listener and applies
     * colors that depend only on the side; per-item content is left to bindView.
     */
    @Override
    protected View newView(Context context, int position,
                           ViewGroup root, int viewLayout) {

        DecoratedFeed data = getItem(position);
        ViewHolder holder = new ViewHolder();

        View view;
        GradientDrawable bubble = null;
        // The side chosen here must match the low bit of getItemViewType, since a recycled view is
        // handed back only for items of the same view type. Missed calls follow isOneToOneMeet in
        // both methods.
        switch (data.getFeedType()) {
            case DecoratedFeed.TYPE_AUDIO:
                if (data.isMyself())
                    view = View.inflate(root.getContext(), R.layout.row_chat_audio_to, null);
                else
                    view = View.inflate(root.getContext(), R.layout.row_chat_audio_from, null);

                // The play button reports AUDIO through onClick.
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                applyIndicatorColors(data, holder, view);
                setVoiceTimerColor(data, holder.voiceCommentHolder);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_CHAT:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_talk_from, null);
                }
                // The rich text view gets default text and link colors here; setTextColors then
                // overrides them with the configured colors.
                holder.flexibleRichTextView = view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(mContext.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(mContext.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                FlexibleRichTextView.OnViewClickListener listener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onAttClick(Attachment attr) {
                    }

                    @Override
                    public void onRootViewClick(View v) {
                    }

                    @Override
                    public boolean onRootViewLongClick(View v) {
                        if (notificationListener != null) {
                            // Reports the feed in the view's current tag, not the one captured
                            // when this view was created.
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, (DecoratedFeed) holder.flexibleRichTextView.getTag(), holder.flexibleRichTextView, null);
                        }
                        return true;
                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isFullTextSource) {
                    }

                    @Override
                    public void onMxButtonClick(View view) {
                        // The MX button reports the feed in the view's current tag, with 0 as
                        // data.
                        DecoratedFeed data = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && data != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, data, view, 0);
                        }
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                setTextColors(data, holder.flexibleRichTextView);
                applyIndicatorColors(data, holder, view);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_INFO:
            case DecoratedFeed.TYPE_PENDING_INVITE:
            case DecoratedFeed.TYPE_PENDING_REMOVE:
            case DecoratedFeed.TYPE_VIEWTOKEN:
                // Info rows call no initViewHolder and have no bubble, so bindView skips avatar,
                // name line and corners for them.
                view = View.inflate(root.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                if (data != null && holder.text != null) {
                    if (infoTextColor != 0) {
                        holder.text.setTextColor(infoTextColor);
                    }
                }
                break;
            case DecoratedFeed.TYPE_VIDEO:
            case DecoratedFeed.TYPE_PAGE:
            case DecoratedFeed.TYPE_WEB_DOC:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pic_from, null);
                }
                // Picture rows wire the image and play button to onClick, and the cancel button
                // when the layout has one.
                holder.pbUploading = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }

                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                applyIndicatorColors(data, holder, view);
                if (data != null) {
                    int myTextColor;
                    if (data.isMyself()) {
                        myTextColor = this.myTextColor;
                    } else {
                        myTextColor = otherTextColor;
                    }
                    // A configured text color turns the page count badge white on that color and
                    // colors the title.
                    if (myTextColor != 0) {
                        if (holder.pageCountTv != null) {
                            holder.pageCountTv.setTextColor(mContext.getResources().getColor(R.color.white));
                            holder.pageCountTv.setBackgroundColor(myTextColor);
                        }
                        if (holder.title != null) {
                            holder.title.setTextColor(myTextColor);
                        }
                    }
                }
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_BOOKMARK:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.title = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) view.findViewById(R.id.tv_weblink_url);
                applyIndicatorColors(data, holder, view);
                if (data != null) {
                    int titleColor;
                    int myTextColor;
                    if (data.isMyself()) {
                        myTextColor = this.myTextColor;
                        titleColor = this.mOutgoingTimeTextColor;
                    } else {
                        myTextColor = otherTextColor;
                        titleColor = otherTitleColor;
                    }
                    // Bookmark title and description use the side's text color, and the link line
                    // uses the time or title color.
                    if (holder.title != null && myTextColor != 0) {
                        holder.title.setTextColor(myTextColor);
                    }
                    if (holder.subtext != null && myTextColor != 0) {
                        holder.subtext.setTextColor(myTextColor);
                    }
                    if (holder.weblinkUrl != null && titleColor != 0) {
                        holder.weblinkUrl.setTextColor(titleColor);
                    }
                }

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_ANNOTATION:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.title = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.title.setOnClickListener(this);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                setTextColors(data, holder.title);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_CALL:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                initViewHolder(holder, view);
                // Call rows expect a content container whose background is a GradientDrawable.
                bubble = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            // Pin rows reuse the audio player views; bindView's setFeedPin fills them.
            case DecoratedFeed.TYPE_PIN:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pin_from, null);
                }
                holder.tvAllPinnedItems = (TextView) view.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);
                holder.tvPinTitle = (TextView) view.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) view.findViewById(R.id.tv_pin_subtitle);
                holder.tvPinContent = (TextView) view.findViewById(R.id.tv_pin_content);
                holder.pinAudioContainer = (ViewGroup) view.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.text = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                initViewHolder(holder, view);
                break;
            case DecoratedFeed.TYPE_OPERATION_INFO:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                setTextColors(data, holder.text);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_PAGE_COMMENT:
            case DecoratedFeed.TYPE_FLOW_REPLY:
            case DecoratedFeed.TYPE_TODO_COMMENT:
            case DecoratedFeed.TYPE_TRANSACTION_UPDATE:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.replyTitle = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) view.findViewById(R.id.tv_re);
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.objectOwner = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) view.findViewById(R.id.layout_audio);

                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);

                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                // Reply rows use the time color for the title and delete note, and the name color
                // for the "Re" label and owner line.
                if (data != null) {
                    int titleColor;
                    int myTextTitleColor;
                    if (data.isMyself()) {
                        titleColor = mOutgoingTimeTextColor;
                        myTextTitleColor = mOutgoingNameTextColor;
                    } else {
                        titleColor = otherTitleColor;
                        myTextTitleColor = mIncomingNameTextColor;
                    }
                    if (holder.reKeyTitle != null && myTextTitleColor != 0) {
                        holder.reKeyTitle.setTextColor(myTextTitleColor);
                    }
                    if (holder.replyTitle != null && titleColor != 0) {
                        holder.replyTitle.setTextColor(titleColor);
                    }
                    if (holder.objectOwner != null && myTextTitleColor != 0) {
                        holder.objectOwner.setTextColor(myTextTitleColor);
                    }
                    if (holder.attachmentDeleteTv != null && titleColor != 0) {
                        holder.attachmentDeleteTv.setTextColor(titleColor);
                    }
                    if (holder.voiceCommentHolder != null) {
                        setVoiceTimerColor(data, holder.voiceCommentHolder);
                    }
                    setTextColors(data, holder.replyComment);
                }

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }

                break;
            case DecoratedFeed.TYPE_EMAIL:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_email);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) view.findViewById(R.id.email_indicator);

                // Email rows have one divider, shown only when attachments are listed.
                holder.dividers = new View[1];
                holder.dividers[0] = view.findViewById(R.id.attachment_divider);

                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                applyIndicatorColors(data, holder, view);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_MEET:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.title = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.subtext = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) view.findViewById(R.id.tv_repeat);
                holder.meetScheduledTime = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.joinContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.picSmall = (ImageView) view.findViewById(R.id.miv_indicator);
                holder.playContainer = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.playContainer.setOnClickListener(this);

                holder.meetSubInfoContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) view.findViewById(R.id.tv_record_title);
                holder.meetCancelInfo = (TextView) view.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) view.findViewById(R.id.space);

                // initViewHolder runs before applyIndicatorColors here; the two look up different
                // views, so the order does not change the result.
                initViewHolder(holder, view);
                applyIndicatorColors(data, holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_TODO:
            case DecoratedFeed.TYPE_PURE_TODO:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                applyIndicatorColors(data, holder, view);

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_TRANSACTION:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_transaction_from, null);
                }
                // Transaction rows share the rich text setup of chat rows, but a plain click on
                // the root reports FLOW.
                holder.tranStatus = (TransactionStatusView) view.findViewById(R.id.tran_status);
                holder.flexibleRichTextView = view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(mContext.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(mContext.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                FlexibleRichTextView.OnViewClickListener trListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onAttClick(Attachment attr) {
                    }

                    @Override
                    public void onRootViewClick(View v) {
                        DecoratedFeed data = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // clicks are ignored while the transaction is still in progress
                        if (data == null || data.isProgressDone()) {
                            ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                            if (notificationListener != null && data != null && type != null)
                                notificationListener.onItemClick(type, data, v, null);
                        }
                    }

                    @Override
                    public boolean onRootViewLongClick(View v) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, (DecoratedFeed) holder.flexibleRichTextView.getTag(), holder.flexibleRichTextView, null);
                        }
                        return true;
                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isFullTextSource) {
                    }

                    @Override
                    public void onMxButtonClick(View view) {
                        DecoratedFeed data = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && data != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, data, view, 0);
                        }
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(trListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                setTextColors(data, holder.flexibleRichTextView);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.assignContainer = (LinearLayout) view.findViewById(R.id.layout_assign);
                applyIndicatorColors(data, holder, view);

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_SIGN:
            case DecoratedFeed.TYPE_UPDATE_NOTE:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                applyIndicatorColors(data, holder, view);
                setTextColors(data, holder.title);

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_BEGINNING:
                // The beginning row keeps only its own views; its invite button reports through
                // onClick.
                view = View.inflate(root.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case DecoratedFeed.TYPE_DUMMY_FEED_LOADING:
                // A loading row is a bare ProgressBar with an empty holder.
                view = new ProgressBar(context);
                break;
            case DecoratedFeed.TYPE_PAGE_POSITION_COMMENT:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                applyIndicatorColors(data, holder, view);


                if (data != null) {
                    int myTextColor;
                    if (data.isMyself()) {
                        myTextColor = this.myTextColor;
                    } else {
                        myTextColor = otherTextColor;
                    }
                    if (myTextColor != 0) {
                        holder.replyComment.setTextColor(myTextColor);
                    }
                }
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE:
                // The unread line has an empty holder; bindView only tags it and sets nothing
                // else.
                view = View.inflate(root.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case DecoratedFeed.TYPE_MISSED_CALL:
                // One-to-one meets and other meets share the same holder views in different
                // layouts.
                if (isOneToOneMeet(data)) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = view.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) view.findViewById(R.id.tv_missed_call);
                initViewHolder(holder, view);
                break;
            case DecoratedFeed.TYPE_VCF:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_vcf_from, null);
                }
                // vCard rows keep a loading bar, which showVCardInfo hides once the card is shown.
                holder.vcfAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) view.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) view.findViewById(R.id.tv_save);
                if (holder.saveContact != null) {
                    holder.saveContact.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.pbLoading = view.findViewById(R.id.progress);

                applyIndicatorColors(data, holder, view);

                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            default:
                // Unknown feed types get an empty RelativeLayout with an empty holder.
                view = new RelativeLayout(root.getContext());
        }
        // tag_key_1 keeps the bubble background, tag_key_2 the view holder
        view.setTag(R.id.tag_key_1, bubble);
        view.setTag(R.id.tag_key_2, holder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Filter choices: CHAT keeps chat feeds, and NONE keeps every item.
     */
    public enum FilterType {
        NONE,
        CHAT,
    }

    /**
     * Cancels tracked tasks with interruption and drops the map, then clears the cached icons so
     * the next span decodes them again; afterwards pendingTasks is null.
     */
    public void cleanup() {
        if (this.pendingTasks != null && !this.pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entrySet : pendingTasks.entrySet()) {
                entrySet.getValue().cancel(true);
            }
            pendingTasks = null;
        }
        quoteBadgeDrawable = null;
        attachmentDrawable = null;
        meetDrawable = null;
        todoDrawable = null;
        fileAltDrawable = null;
    }

    /**
     * Finds the views most bubble layouts share; any may be absent, so callers null-check them.
     * The avatar gets a white border of width 2 and this adapter's click and long-click handlers.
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
        // The read-status icon opens the read receipts screen through onClick.
        if (viewHolder.ivReadStatus != null) {
            viewHolder.ivReadStatus.setOnClickListener(this);
        }

        viewHolder.favorite = (ImageView) view.findViewById(R.id.iv_chat_bookmark);
    }

    /**
     * Finds the four task indicator icons and tints them with the side's filter. With no
     * configured color the filter is null, and the icons keep their own colors.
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

    /**
     * Dispatches a tap from a view tagged with a DecoratedFeed. It picks the event type from the
     * view id and, for container taps, from the feed type, then reports it with the feed; taps on
     * views without a feed tag are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        ChatListViewAdapterNotificationType notificationType = null;

        if (view.getTag() instanceof DecoratedFeed) {
            DecoratedFeed feedItem = ((DecoratedFeed) view.getTag());

            // Cancel is checked before the progress test, so an upload can be stopped while it
            // runs; other taps are ignored until sending or uploading is done.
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
                // Original feed type 250 ignores picture and container taps.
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

                // Feed types map to events: 7 gives PAGE, 28 contact details, 29, 15, 2, 31 and 24
                // FLOW, 22 SIGN, 9 FLOW unless its meet is deleted, and anything else PAGE.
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
                    // The meet buttons report with the view's tag as data.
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
                // The pinned-items link reports with a null feed and the tag as data.
                if (feedItem == null || feedItem.isDeleted()) {
                    return;
                }
                if (this.notificationListener != null) {
                    this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, view, view.getTag());
                }
                return;
            } else if (id == R.id.iv_video_play_btn) {
                // A GIF play button loads the original into its image view and hides itself; other
                // play buttons report VIDEO.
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
                // The reply base picture reports FLOW for feed type 31 and FLOW_BASE_OBJECT_PAGE
                // otherwise.
                if (feedItem.getFeedType() == 31) {
                    notificationType = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    notificationType = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (id == R.id.iv_read_status) {
                DecoratedFeed albumFeedItem = (DecoratedFeed) view.getTag();
                // Read status opens the read receipts screen with a copied BinderFeedVO wrapped by
                // Parceler under the key "BinderFeedVO".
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
            // Branches that set a type end here, and the event carries no data.
            if (this.notificationListener != null && feedItem != null && notificationType != null) {
                this.notificationListener.onItemClick(notificationType, feedItem, view, null);
            }
        }
    }

    /**
     * Reports AVATAR_LONG for avatars and CONTAINER_LONG for the listed content views. The tag is
     * cast to DecoratedFeed, and returning true consumes the event in every case.
     */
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
     * Finds the feed by identity, not equals, and returns the item after it, or null when it is
     * last or absent.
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
     * Replaces the attachment rows with one inflated row per email resource, wiring the name and
     * share listeners with the attachment index.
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
                        fileName.setOnClickListener(new ChatListViewAdapterEmailAttachmentClickListener(this, feed, index));
                    }

                    ImageView shareButton = (ImageView) view.findViewById(R.id.iv_attachment_share);
                    if (shareButton != null) {
                        shareButton.setOnClickListener(new ChatListViewAdapterEmailAttachmentShareListener(this, feed, index));

                        // The share button is hidden unless branding allows sharing and, when a
                        // config exists, the config also allows file sharing.
                        boolean isShareEnabled = Branding.getInstance().hasShareOption();
                        if (this.chatConfig != null) {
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
            // The divider is shown once attachment rows exist.
            if (viewHolder != null && viewHolder.dividers != null && viewHolder.dividers.length > 0) {
                viewHolder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the attachment rows and hides the divider.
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
     * Maps CHAT to the "chat" filter text and any other choice to empty text.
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
        // Only the "chat" text narrows the list, to chat feeds; any other text matches every item.
        if (filterText.equals("chat")) {
            return feedItem.isChatFeed();
        }
        return true;
    }

    /**
     * A row ends its group when it is the last row, when the next row's feed type is 20, 21, 3 or
     * 30, when the next actor differs, or when the next row starts a new date. For example, two
     * messages from one user on the same day make the first not last. It reads the next position's
     * date flag.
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

                if (TextUtils.equals(next.getActor().getUserId(), curr.getActor().getUserId()) && !this.checkedStates.get(pos + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors isLastInGroup with the previous row and reads this row's date flag. Positions 0 and
     * 1, and positions outside the list, always count as first.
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

    /**
    * ChatListViewAdapterNotificationType
    */
    public enum ChatListViewAdapterNotificationType {
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        PAGE,
        EDIT_PAGE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        CONTAINER_LONG,
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING,
        JOIN_MEET,
        ALL_PINNED_ITEMS,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN,
        FLOW,
        FLOW_ATTACHMENT,
        TODO_ATTACHMENT,
        FLOW_BASE_OBJECT_PAGE,
        SAVE_CONTACT,
        SHOW_CONTACT_DETAILS,
        INITIATE_AUDIO_CALL,
    }

    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();
    private List<Boolean> itemStates;

    /**
     * Returns no comparator to the base class.
     */
    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    /**
     * Ids equal positions, so an item's id changes when rows are inserted before it.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Create an icon span to represent the feed type
     */
    /**
     * Tap on an email attachment's name (ChatListViewAdapterEmailAttachmentClickListener). Taps are ignored until sending or
     * uploading finishes, the same as onClick; the attachment's index is passed as data.
     */
    void onEmailAttachmentClick(DecoratedFeed feed, int index) {
        if (feed == null || !feed.isProgressDone()) {
            return;
        }
        if (notificationListener != null) {
            notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, index);
        }
    }

    /**
     * Tap on an email attachment's share button (ChatListViewAdapterEmailAttachmentShareListener). The index is passed as
     * data, as ChatFragment's EMAIL_RESOURCE_SHARE case reads it.
     */
    void onEmailAttachmentShareClick(DecoratedFeed feed, int index) {
        if (feed == null || !feed.isProgressDone()) {
            return;
        }
        if (notificationListener != null) {
            notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, index);
        }
    }

    /**
     * Creates an inline icon span for a feed. The tint comes from the feed type and side, the
     * drawable from the span kind, cached per kind; an unknown kind, such as 0, returns null.
     */
    private ImageSpan createFeedIconSpan(DecoratedFeed feed, int spanKind) {
        int tintColor;
        switch (feed.getFeedType()) {
            case DecoratedFeed.TYPE_PAGE_COMMENT:
            case DecoratedFeed.TYPE_FLOW_REPLY:
            case DecoratedFeed.TYPE_TODO_COMMENT:
                if (spanKind == SpanKind.ATTACHMENT)
                    tintColor = feed.isMyself() ? mOutgoingNameTextColor : mIncomingNameTextColor;
                else
                    tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            case DecoratedFeed.TYPE_MEET:
            case DecoratedFeed.TYPE_TODO:
            case DecoratedFeed.TYPE_TRANSACTION:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            case DecoratedFeed.TYPE_INFO:
            case DecoratedFeed.TYPE_PENDING_INVITE:
            case DecoratedFeed.TYPE_PENDING_REMOVE:
            case DecoratedFeed.TYPE_VIEWTOKEN:
                tintColor = infoTextColor;
                break;
            case DecoratedFeed.TYPE_SIGN:
            case DecoratedFeed.TYPE_UPDATE_NOTE:
            case DecoratedFeed.TYPE_PURE_TODO:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            default:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor; // default color
                break;
        }

        Drawable drawable = null;
        // Baseline alignment is used except for the quote badge, which aligns to the bottom.
        int alignment = DynamicDrawableSpan.ALIGN_BASELINE;
        switch (spanKind)
        {
            case SpanKind.FILE_ALT:
                // Each cached drawable is a single instance reused by every span of that kind; the
                // color filter further down is set on a copy, so it stays with its own span.
                if (fileAltDrawable == null) {
                    fileAltDrawable = loadDrawable(R.drawable.ic_chat_file);
                }

                drawable = fileAltDrawable;
                break;
            case SpanKind.BOLD:
                if (quoteBadgeDrawable == null) {
                    quoteBadgeDrawable = loadDrawable(R.drawable.ic_quote_badge);
                }

                drawable = quoteBadgeDrawable;
                alignment = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;

            case SpanKind.ATTACHMENT:
                BinderFeed binderFeed = feed.getOriginalFeed();
                SignatureFile signatureFile = binderFeed.getSignatureFile();
                // An attachment icon for a type 1200 feed with signature status 30 that was not
                // self-signed gets a new file icon with the branding filter instead of the shared
                // one.
                if (binderFeed.getType() == 1200 &&
                        signatureFile != null && signatureFile.getSignStatus() == 30 &&
                        !binderFeed.isSelfSigned()) {
                    drawable = loadDrawable(R.drawable.ic_chat_file);
                    ((BitmapDrawable)drawable).setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    if (attachmentDrawable == null) {
                        attachmentDrawable = loadDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = attachmentDrawable;
                }
                break;

            case SpanKind.MEET:
                if (meetDrawable == null) {
                    meetDrawable = loadDrawable(R.drawable.ic_chat_meet);
                }

                drawable = meetDrawable;
                break;

            case SpanKind.TODO:
                if (todoDrawable == null) {
                    todoDrawable = loadDrawable(R.drawable.ic_chat_to_do);
                }

                drawable = todoDrawable;
                break;
        }

        if (drawable == null) {
            return null;
        }

        // A non-zero tint goes on a mutated copy with the cached icon's bounds, so the shared
        // drawable stays untinted; on the branded copy the tint replaces the branding filter. With
        // tint 0 the drawable is used as it is.
        if (tintColor != 0) {
            Drawable tinted = drawable.getConstantState().newDrawable(mContext.getResources()).mutate();
            tinted.setBounds(drawable.getBounds());
            tinted.setColorFilter(new LightingColorFilter(0xFF000000, tintColor));
            drawable = tinted;
        }

        return new ImageSpan(drawable, alignment);
    }

    private BitmapDrawable loadDrawable(int resourceId) {
        BitmapDrawable mDrawable = new BitmapDrawable(mContext.getResources(),
                BitmapFactory.decodeResource(mContext.getResources(), resourceId));
        int iconWidth = mDrawable.getIntrinsicWidth();
        int iconHeight = mDrawable.getIntrinsicHeight();
        // ImageSpan draws within the drawable's bounds, so they must be set here. A negative
        // intrinsic size, as when no bitmap was decoded, is clamped to 0. mContext must be set
        // before the first call.
        mDrawable.setBounds(0, 0, iconWidth > 0 ? iconWidth : 0, iconHeight > 0 ? iconHeight : 0);

        return mDrawable;
    }

    /**
     * For own feeds with read status on, colors the read icon with the branding filter once the
     * other member with the oldest access time has accessed the binder after the feed was created,
     * and with mxCommon3 otherwise. For example, members at 100 and 50 and a feed created at 80:
     * the member at 50 is chosen, and the feed shows unread.
     */
    private void updateReadStatus(ViewHolder holder, DecoratedFeed item) {
        if (!isReadStatusEnabled()) return;

        BinderFeed binderFeed = item.getOriginalFeed();
        BinderObject binderObject = binderFeed.getBinderObject();
        if (binderObject == null) {
            return;
        }
        // Last seen can only be done for myself feed
        if (!item.isMyself()) return;

        // The first loop takes the first other member, and the second keeps the smallest accessed
        // time. With no other members, the value from an earlier call stays.
        List<BinderMember> members = binderObject.getMembers();
        if (members != null && members.size() > 0) {
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    lastReadMember = member;
                    break;
                }
            }
            for (BinderMember member : members) {
                if (!member.isMyself() &&
                        lastReadMember.getAccessedTime() > member.getAccessedTime()) {
                    lastReadMember = member;
                }
            }
        }

        if (lastReadMember == null) return;

        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setVisibility(View.VISIBLE);
            holder.ivReadStatus.setImageResource(R.drawable.unread_status);
            if (lastReadMember.getAccessedTime() > item.getOriginalFeed().getCreatedTime()) {
                holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                // set the read status icon to current theme color
                LightingColorFilter readStatusFilter = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon3));
                holder.ivReadStatus.setColorFilter(readStatusFilter);
            }
        }
    }

    /**
     * Callback when a new user entered the Binder. This event should trigger UI update for Read
     * Status.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        // Only a member matching the tracked oldest reader can change read marks, so only then is
        // the list refreshed.
        if (!isReadStatusEnabled()) return;

        if (lastReadMember != null && lastReadMember.getId().equals(status.member.getId())) {
            notifyDataSetChanged();
        }
    }

    boolean isReadStatusEnabled() {
        // The feature flag decides only when there is no config; a config's read-receipt setting
        // replaces it.
        boolean isEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        if (this.chatConfig != null) {
            isEnabled = this.chatConfig.isReadReceiptEnabled();
        }
        return isEnabled;
    }

    /**
     * True only for feed type 30 with a meet that is a UC meet, or whose inner binder has exactly
     * two members.
     */
    private static boolean isOneToOneMeet(DecoratedFeed item) {
        if (item.getFeedType() != 30) {
            return false;
        }
        BinderFeed binderFeed = item.getOriginalFeed();
        if (binderFeed == null || binderFeed.getMeet() == null) {
            return false;
        }
        UserBinder userBinder = binderFeed.getMeet();
        if (userBinder.isUCMeet()) {
            return true;
        }
        BinderObject binder = userBinder.getInnerBinder();
        if (binder == null) {
            return false;
        }
        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return false;
        }
        return (members.size() == 2);
    }

    /**
     * Static entry that reports EMAIL_RESOURCE through the adapter's listener; unlike
     * onEmailAttachmentClick, it does not wait for progress to finish.
     */
    static void onEmailResourceClick(ChatListViewAdapter adapter, DecoratedFeed feed, Integer index) {
        ChatListViewAdapterNotification listener = adapter.notificationListener;
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, index);
        }
    }

    /**
     * Static entry for EMAIL_RESOURCE_SHARE, also without the progress check.
     */
    static void onEmailResourceShareClick(ChatListViewAdapter adapter, DecoratedFeed feed, Integer index) {
        ChatListViewAdapterNotification listener = adapter.notificationListener;
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, index);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Sixty-four slots cover feed types 0 to 31 with two sides each, as getItemViewType
        // encodes them.
        return 64;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder {

        /**
         * Views found once in newView; each layout fills only its own subset, so the bind code
         * null-checks most of them.
         */
        public MXAvatarImageView avatar;
        public ViewGroup picContainer; // include pic and multi-picture
                                       // container
        public ImageView pic;
        public NameAndTimeTextView mNameAndTimeTextView;
        public TextView text;
        public FlexibleRichTextView flexibleRichTextView;
        public TextView subtext;
        public BrandingStateImageView attachmentIndicator;
        public BrandingStateImageView emailIndicator;
        public ImageView playButton;
        public ImageView externalIndicator;
        public BrandingStateImageView todoCheckbox;
        public TextView todoTitle;
        public TextView vcfName;
        public MXAvatarImageView vcfAvatar;
        public ImageView picSmall;
        public LinearLayout pinContainer;
        public ViewGroup layoutInfoHolder;
        public Space space;
        public TextView saveContact;
        public TextView meetRepeat;
        public TextView tvAddMembers;
        public TextView tvDescription;
        public TextView tvMembersCount;
        public TextView tvAllPinnedItems;
        public TextView tvPinContent;
        public TextView tvPinTitle;
        public TextView tvPinSubtitle;
        public TextView tvMediaLen;
        public TextView tvBinderTopic;
        public View lineView; // line for pic container
        public PositionCommentPreview positionCommentPreview; // used for displaying position comment
        public ViewGroup contentContainer;
        public ViewGroup meetContainer;
        public TextView meetCancelInfo;
        public ViewGroup meetSubInfoContainer;
        public TextView meetScheduledTime;
        public TextView meetRecordTv;
        public TextView timestamp;
        public TextView pageCountTv;
        public View[] dividers;
        public TextView attachmentName;
        public TransactionStatusView tranStatus;
        public ViewGroup attachmentContainer;
        public LinearLayout audioContainer;
        public ImageView ivPlay;
        public ViewGroup playContainer;
        public ProgressBar pbAudioProgress;
        public ViewGroup pinAudioContainer;
        public ViewGroup pinPicContainer;
        public ImageView cancelButton;
        public ImageView share;
        public ImageView note;
        public ProgressBar pbSending;
        public ImageView pageIndicator;
        public ImageView ivReadStatus;
        public ProgressBar pbLoading;
        public ProgressBar pbUploading;
        public View reContainer;
        public TextView reKeyTitle;
        public TextView replyTitle;
        public TextView replyComment;
        public VoiceFeedHolder voiceCommentHolder;
        public TextView title;
        public TextView extraInfo1;
        public BrandingStateButton actionButton;
        public ViewGroup itemView;
        // assigned to
        public LinearLayout assignContainer;
        public TextView objectOwner;
        public TextView attachmentDeleteTv;
        public TextView weblinkUrl;
        public ImageView favorite;
        public ViewGroup joinContainer;
        public ImageView assignIv;
        public ImageView dueDateIv;
        public ImageView priorityIv;
        public ImageView checklistIv;
        public View missedCallContainer;
        public TextView missedCallText;

        /**
         * Releases the images of pic and avatar through ImageRecycler.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }

    }
}
