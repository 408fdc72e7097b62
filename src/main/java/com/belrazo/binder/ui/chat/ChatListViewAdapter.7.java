package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.R;
import java.util.List;

/**
 * Builds chat rows for DecoratedFeed items, with a layout chosen by feed type and, for most types,
 * by side: "_to" layouts for the user's own feeds and "_from" layouts for others. The adapter is
 * itself the click and long-click listener, so one handler receives events from many different
 * child views.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May be null. Every report below checks it first and does nothing when it is absent.
     */
    ChatListViewAdapterNotification notificationListener;

    /**
     * Every color field is compared with 0 before it is applied, and a 0 leaves the layout's own
     * color in place. Fully transparent black (0x00000000) therefore cannot be used as an
     * override.
     */
    private int myTextColor = 0;
    private int mOutgoingTimeTextColor = 0;
    private int mOutgoingNameTextColor = 0;
    private int bubbleColor = 0;

    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int mIncomingNameTextColor = 0;

    private int infoTextColor = 0;

    /**
     * Supplies resources for the text, picture and transaction rows. It is dereferenced without a
     * check, so it must be set before any of those rows is created.
     */
    private Context context2;
    private List<Boolean> checkedStates;

    /**
     * Creates and wires a row for the feed at position. Colors are applied once here, from the
     * item the view is first created for.
     */
    @Override
    protected View newView(Context context, int position,
                           ViewGroup root, int viewLayout) {

        DecoratedFeed data = getItem(position);
        // A new holder is made for each created view. Any field whose id is missing from the
        // chosen layout stays null, which is why most later uses check for null.
        ViewHolder holder = new ViewHolder();

        View view;
        GradientDrawable bubble = null;
        // The feed type code picks the layout. data is dereferenced here, so getItem must not
        // return null for any position given to newView. Codes not listed fall to the default
        // branch.
        switch (data.getFeedType()) {
            case 0:
                if (data.isMyself())
                    view = View.inflate(root.getContext(), R.layout.row_chat_audio_to, null);
                else
                    view = View.inflate(root.getContext(), R.layout.row_chat_audio_from, null);

                // Audio layouts must contain iv_play_btn, because the lookup result is used
                // without a check.
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                applyIndicatorColors(data, holder, view);
                setVoiceTimerColor(data, holder.voiceCommentHolder);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    // This cast requires the content container of every bubble layout to have a
                    // GradientDrawable background. Any other drawable throws ClassCastException.
                    // The same holds in every branch below that reads the bubble.
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 1:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.flexibleRichTextView = view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(context2.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(context2.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(context2.getResources().getColor(R.color.mxColorPrimary));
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
                            // Reports the feed captured when this view was created, not the view's
                            // current tag.
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, data, holder.flexibleRichTextView, null);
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
                        // Reads the feed from the view's tag at click time rather than the one
                        // captured in newView. If no tag has been set, nothing is reported.
                        DecoratedFeed data = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && data != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, data, view, 0);
                        }
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                // A long press on the rich-text view itself also reaches the adapter, alongside
                // the root-view long-click callback above.
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                setRichTextColors(data, holder.flexibleRichTextView);
                applyIndicatorColors(data, holder, view);
                initViewHolder(holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows (3, 20, 21, 23) use one layout for both sides and never call
                // initViewHolder. No bubble is read, so the stored background tag is null.
                view = View.inflate(root.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                if (data != null && holder.text != null) {
                    if (infoTextColor != 0) {
                        holder.text.setTextColor(infoTextColor);
                    }
                }
                break;
            case 5:
            case 8:
            case 12:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_pic_from, null);
                }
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
                // The alpha applies to the whole page-count view, background included, so the
                // badge draws at 60% opacity.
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
                    if (myTextColor != 0) {
                        if (holder.pageCountTv != null) {
                            // When a side color is set, the page count becomes white text on that
                            // color, and the title takes the color as its text color.
                            holder.pageCountTv.setTextColor(context2.getResources().getColor(R.color.white));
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
            case 7:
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
                    if (holder.title != null && myTextColor != 0) {
                        holder.title.setTextColor(myTextColor);
                    }
                    if (holder.subtext != null && myTextColor != 0) {
                        holder.subtext.setTextColor(myTextColor);
                    }
                    // The URL line follows the title color, while the title and abstract follow
                    // the text color. For own feeds the title color is mOutgoingTimeTextColor.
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
            case 6:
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
            case 19:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                initViewHolder(holder, view);
                bubble = (GradientDrawable) holder.contentContainer.getBackground();
                break;
            case 17:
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
                // Pin rows register no container click handlers and never read a bubble, so the
                // stored background tag is null.
                initViewHolder(holder, view);
                break;
            case 18:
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
            case 2:
            case 24:
            case 25:
            case 31:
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

                // Reply layouts must contain iv_play_btn and layout_flow_attachment, because both
                // are used without a check.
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
                if (data != null) {
                    int titleColor;
                    int myTextTitleColor;
                    // The name color goes to the "re" label and the object owner. The title color
                    // goes to the reply title and the deleted-attachment note.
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
            case 10:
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
            case 9:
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

                initViewHolder(holder, view);
                applyIndicatorColors(data, holder, view);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    bubble = (GradientDrawable) holder.contentContainer.getBackground();
                }
                break;
            case 11:
            case 27:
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
            case 29:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.tranStatus = (TransactionStatusView) view.findViewById(R.id.tran_status);
                // This repeats the rich-text setup of the plain text branch. Here, though, a
                // root-view click reports FLOW, and it does so only once progress is done.
                holder.flexibleRichTextView = view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(context2.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(context2.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(context2.getResources().getColor(R.color.mxColorPrimary));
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
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, data, holder.flexibleRichTextView, null);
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
                setRichTextColors(data, holder.flexibleRichTextView);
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
            case 22:
            case 26:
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
            case 14:
                // The beginning row has no sender side and skips initViewHolder, so only the
                // fields looked up here are set.
                view = View.inflate(root.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case 13:
                // The loading row is a bare ProgressBar built from the context parameter. Its
                // holder is empty and its bubble is null.
                view = new ProgressBar(context);
                break;
            case 15:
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
            case 16:
                // The unread-marker row carries only an empty holder.
                view = View.inflate(root.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 30:
                // Missed-call rows choose their layout by isOneToOneMeet instead of by sender
                // side. They never read a bubble.
                if (isOneToOneMeet(data)) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = view.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) view.findViewById(R.id.tv_missed_call);
                initViewHolder(holder, view);
                break;
            case 28:
                if (data.isMyself()) {
                    view = View.inflate(root.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(root.getContext(), R.layout.row_chat_vcf_from, null);
                }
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
                // Unknown types get an empty placeholder, so the list still receives a non-null
                // view with both tags set.
                view = new RelativeLayout(root.getContext());
        }
        // tag_key_1 keeps the bubble background, tag_key_2 the view holder
        view.setTag(R.id.tag_key_1, bubble);
        view.setTag(R.id.tag_key_2, holder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

}
