package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Customized feed adapter which gets DecoratedFeed as data model.
 *
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable3;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;
    private BinderMember lastReadMember;
    private ChatConfig chatConfig;

    ChatListViewAdapterNotification notificationListener;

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

    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed decoratedFeed, View anchor, Object object);

        void onProgressbarUpdate(ProgressBar progressBar, TextView textView,boolean hasTransaction);
    }

    public enum FilterType {
        NONE, CHAT
    }

    private int mOutgoingTimeTextColor = 0;
    private int mOutgoingNameTextColor = 0;

    private int mIncomingNameTextColor = 0;

    private int otherTitleColor = 0;
    private int otherDeletedColor = 0;
    private int infoTextColor = 0;

    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();

    private Context context2;
    private List<Boolean> itemStates;

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    @Override
    public long getItemId(int position) {

        // IDs are positions, so they change when items are inserted or removed and do not identify
        // a feed.
        return position;
    }

    /**
     * Create an icon span to represent the feed type
     */
    private ImageSpan createFeedIconSpan(DecoratedFeed feed, int spanKind) {
        int tintColor;
        switch (feed.getFeedType()) {
            // Types 2, 24 and 25 use the name colors only for attachment icons. For other span
            // kinds they get the same colors as the default.
            case 2:
            case 24:
            case 25:
                if (spanKind == SpanKind.ATTACHMENT)
                    tintColor = feed.isMyself() ? mOutgoingNameTextColor : mIncomingNameTextColor;
                else
                    tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            case 9:
            case 11:
            case 29:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            // These types use the info color whether or not the feed is the user's own.
            case 3:
            case 20:
            case 21:
            case 23:
                tintColor = infoTextColor;
                break;
            case 22:
            case 26:
            case 27:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor;
                break;
            default:
                tintColor = feed.isMyself() ? mOutgoingTimeTextColor : otherTitleColor; // default color
                break;
        }

        Drawable drawable = null;
        int alignment = DynamicDrawableSpan.ALIGN_BASELINE;
        switch (spanKind)
        {
            case SpanKind.FILE_ALT:
                // Each cached drawable is a single instance reused by every span of that kind, so
                // the color filter set further down applies to all spans holding it.
                if (cachedDrawable5 == null) {
                    cachedDrawable5 = loadDrawable(R.drawable.ic_chat_file);
                }

                drawable = cachedDrawable5;
                break;
            case SpanKind.BOLD:
                if (cachedDrawable1 == null) {
                    cachedDrawable1 = loadDrawable(R.drawable.ic_quote_badge);
                }

                drawable = cachedDrawable1;
                // The quote badge sits on the text bottom, while the other icons sit on the
                // baseline.
                alignment = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;

            case SpanKind.ATTACHMENT:
                BinderFeed binderFeed = feed.getOriginalFeed();
                SignatureFile signatureFile = binderFeed.getSignatureFile();
                // For type 1200 with sign status 30 and not self-signed, a fresh drawable is built
                // so the branding filter is not placed on the shared cached instance. When
                // tintColor is non-zero, the lighting filter below replaces this branding filter.
                if (binderFeed.getType() == 1200 &&
                        signatureFile != null && signatureFile.getSignStatus() == 30 &&
                        !binderFeed.isSelfSigned()) {
                    drawable = loadDrawable(R.drawable.ic_chat_file);
                    ((BitmapDrawable)drawable).setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    if (cachedDrawable2 == null) {
                        cachedDrawable2 = loadDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = cachedDrawable2;
                }
                break;

            case SpanKind.MEET:
                if (cachedDrawable3 == null) {
                    cachedDrawable3 = loadDrawable(R.drawable.ic_chat_meet);
                }

                drawable = cachedDrawable3;
                break;

            case SpanKind.TODO:
                if (cachedDrawable4 == null) {
                    cachedDrawable4 = loadDrawable(R.drawable.ic_chat_to_do);
                }

                drawable = cachedDrawable4;
                break;
        }

        // Only a spanKind outside the SpanKind constants leaves the drawable null, and callers
        // then get no span.
        if (drawable == null) {
            return null;
        }

        if (tintColor != 0) {
            // The filter multiplies RGB by zero and then adds the tint, so every pixel takes the
            // tint's RGB and keeps its own alpha. For example, a tint of 0xFF3366CC turns any
            // opaque or translucent pixel into 0x3366CC at its original alpha. A tint of 0 is
            // skipped, so the drawable keeps whatever filter it already has.
            drawable.setColorFilter(new LightingColorFilter(0xFF000000, tintColor));
        }

        return new ImageSpan(drawable, alignment);
    }

    private BitmapDrawable loadDrawable(int resourceId) {
        BitmapDrawable mDrawable = new BitmapDrawable(context2.getResources(),
                BitmapFactory.decodeResource(context2.getResources(), resourceId));
        int iconWidth = mDrawable.getIntrinsicWidth();
        int iconHeight = mDrawable.getIntrinsicHeight();
        // ImageSpan draws within the drawable's bounds, so they must be set here. A negative
        // intrinsic size, as when no bitmap was decoded, is clamped to 0. context2 must be set
        // before the first call.
        mDrawable.setBounds(0, 0, iconWidth > 0 ? iconWidth : 0, iconHeight > 0 ? iconHeight : 0);

        return mDrawable;
    }

    private void updateReadStatus(ViewHolder holder, DecoratedFeed item) {
        if (!isReadStatusEnabled()) return;

        BinderFeed binderFeed = item.getOriginalFeed();
        BinderObject binderObject = binderFeed.getBinderObject();
        if (binderObject == null) {
            return;
        }
        // Last seen can only be done for myself feed
        if (!item.isMyself()) return;

        // lastReadMember is a field, so when the list is null, empty or holds only myself, the
        // value from an earlier call is kept.
        List<BinderMember> members = binderObject.getMembers();
        if (members != null && members.size() > 0) {
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    lastReadMember = member;
                    break;
                }
            }
            // This keeps the other member with the smallest accessed time, so a feed counts as
            // read only once every other member has accessed the binder after it was created. For
            // example, with access times 100 and 250 and a feed created at 200, the member at 100
            // is kept and the icon stays in the unread color.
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
            // The comparison is strict: an access time equal to the creation time still shows the
            // unread color.
            if (lastReadMember.getAccessedTime() > item.getOriginalFeed().getCreatedTime()) {
                holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                // set the read status icon to current theme color
                LightingColorFilter filter1 = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon3));
                holder.ivReadStatus.setColorFilter(filter1);
            }
        }
    }

    /**
     * Callback when a new user entered the Binder. This event should trigger UI update for Read
     * Status.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (!isReadStatusEnabled()) return;

        // A refresh is needed only when the entering member is the one currently holding back the
        // read state. Other members cannot change which icon is shown.
        if (lastReadMember != null && lastReadMember.getId().equals(status.member.getId())) {
            notifyDataSetChanged();
        }
    }

    private boolean isReadStatusEnabled() {
        boolean isEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        // A non-null chatConfig always overrides the feature flag, in either direction.
        if (this.chatConfig != null) {
            isEnabled = this.chatConfig.isReadReceiptEnabled();
        }
        return isEnabled;
    }

    private static boolean isOneToOneMeet(DecoratedFeed item) {
        if (item.getFeedType() != 30) {
            return false;
        }
        BinderFeed binderFeed = item.getOriginalFeed();
        if (binderFeed == null || binderFeed.getMeet() == null) {
            return false;
        }
        UserBinder userBinder = binderFeed.getMeet();
        // A UC meet counts as one-to-one without looking at members. Otherwise the inner binder
        // must have exactly two members.
        if (userBinder.isUCMeet()) {
            return true;
        }
        InnerBinder binder = userBinder.getInnerBinder();
        if (binder == null) {
            return false;
        }
        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return false;
        }
        return (members.size() == 2);
    }

    static void onEmailResourceClick(ChatListViewAdapter adapter, DecoratedFeed feed, Integer index) {
        ChatListViewAdapterNotification listener = adapter.notificationListener;
        // Nothing happens when no listener is attached or the feed is null. The attachment index
        // is passed as the click payload, with no anchor view.
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, index);
        }
    }

    static void onEmailResourceShareClick(ChatListViewAdapter adapter, DecoratedFeed feed, Integer index) {
        ChatListViewAdapterNotification listener = adapter.notificationListener;
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, index);
        }
    }

    final static class SpanKind {
        public final static int ATTACHMENT = 1; // file
        public final static int BOLD = 2;       // bold (quote)
        public final static int MEET = 3;       // meet
        public final static int TODO = 4;
        public final static int FILE_ALT = 5;
        private final static int[] VALUES = new int[]{1, 2, 3, 4, 5};

        public static int[] values() {
            // A copy is returned so callers cannot change the shared table.
            return VALUES.clone();
        }

        protected SpanKind() {
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every view type returned for an item must lie between 0 and 63, or the list view's
        // recycler fails.
        return 64;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder {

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
         * Only the main picture and the avatar images are released. The other image views are left
         * as they are.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }

    }
}
