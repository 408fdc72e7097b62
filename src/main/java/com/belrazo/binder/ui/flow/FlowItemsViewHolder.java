/*
 * Binds one row of a flow-details list to a BinderFeed taken from the adapter, choosing which
 * views to fill from the data view type that FlowDetailsAdapter reports for that feed. The
 * constructor looks up each child view once and wires click and long-click handlers; long clicks
 * on inner views are passed on to the row's root view. onBindViewHolder fills actor info, comment
 * text, voice state, attachment names, or an operation icon and text. It also stores the
 * DecoratedFeed in view tags, which onClick reads to call the OnFlowItemListener or to play a
 * meeting recording. Values given to setLines and setTruncateAt take effect on the next bind of a
 * comment row.
 */
package com.belrazo.binder.ui.flow;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class FlowItemsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final static String TAG = "FlowItemsViewHolder";

    /**
     * Gets attachment and audio clicks; it may be null, and each call checks for that first.
     */
    private OnFlowItemListener listener;
    /**
     * Supplies the DecoratedFeed for each adapter position in onBindViewHolder.
     */
    private FlowDetailsAdapter adapter;
    /**
     * Maximum line count for comment text; 0 means unset, so the view keeps its own limit.
     */
    private int lines;
    /**
     * Ellipsize mode for comment text; null leaves the view's current mode unchanged.
     */
    private TextUtils.TruncateAt truncateAt;
    private NameAndTimeTextView nameAndTimeView;
    private MXAvatarImageView avatarView;
    private ImageView externalIndicator;
    private TextView actorNameView;
    private TextView dateTimeView;
    private FlexibleRichTextView commentView;
    private ImageView playButton;
    private ProgressBar sendingProgress;
    /**
     * Voice-comment views, refreshed from the DecoratedFeed only when the row is a voice comment.
     */
    public VoiceFeedHolder mVoiceCommentHolder;

    private ImageView operationIcon;
    private TextView infoView;
    private TextView subInfoView;
    private TextView deleteInfoView;
    private ImageView attachmentIcon;
    private TextView attachmentNameView;
    private LinearLayout playLayout;
    /**
     * Position whose row gets the highlight background; 0 highlights nothing, because
     * onBindViewHolder also requires a nonzero value.
     */
    private int highlightPosition = 0;// Highlight position

    /**
     * Any lookup below may return null when the inflated layout lacks that view, so each later use
     * checks for null. readOnly is negated for the base holder, and read-only rows skip the
     * long-click and play-layout wiring.
     */
    public FlowItemsViewHolder(View rootView, final OnFlowItemListener listener, FlowDetailsAdapter adapter, int viewType, int highlightFeedPosition, boolean readOnly) {
        super(rootView, !readOnly);
        this.listener = listener;
        this.adapter = adapter;

        nameAndTimeView = (NameAndTimeTextView) rootView.findViewById(R.id.tv_name_and_time);
        avatarView = (MXAvatarImageView) rootView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) rootView.findViewById(R.id.external_indicator);
        actorNameView = (TextView) rootView.findViewById(R.id.tv_actor_name);
        dateTimeView = (TextView) rootView.findViewById(R.id.tv_date_time);
        commentView = (FlexibleRichTextView) rootView.findViewById(R.id.tv_comment);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.pb_sending);
        mVoiceCommentHolder = new VoiceFeedHolder(rootView);

        operationIcon = (ImageView) rootView.findViewById(R.id.iv_operation);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        subInfoView = (TextView) rootView.findViewById(R.id.tv_sub_info);
        deleteInfoView = (TextView) rootView.findViewById(R.id.tv_delete_info);
        attachmentIcon = (ImageView) rootView.findViewById(R.id.iv_attachment);
        attachmentNameView = (TextView) rootView.findViewById(R.id.tv_attachment_name);
        // The click is wired whatever readOnly is, so onAttachmentClick still fires on read-only
        // rows.
        if (attachmentNameView != null) {
            attachmentNameView.setOnClickListener(this);
        }
        playLayout = (LinearLayout) rootView.findViewById(R.id.btn_play_layout);

        //setup highlight position
        highlightPosition = highlightFeedPosition;

        // Like the attachment name, the play button is wired even on read-only rows.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (!readOnly) {
            if (attachmentNameView != null) {
                // Forwards to rootView so the row's own long-click handling runs; returning true
                // consumes the event on the child.
                attachmentNameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        rootView.performLongClick();
                        return true;
                    }
                });
            }
            // Play-layout clicks reach onClick only on editable rows, so read-only rows cannot
            // start a recording.
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (commentView != null) {
            // Colors and button style are set once here, not on every bind, so every row reusing
            // this holder keeps them.
            commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            commentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
            commentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

            // Only image clicks and root long clicks do anything; quote, button, root and
            // attachment callbacks are left empty.
            commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onQuoteButtonClick(View v, boolean isCommentExisted) {

                }

                @Override
                public void onMxButtonClick(View v) {

                }

                @Override
                public void onImgClick(ImageView view) {
                    // The image's tag is read as a URL string; a missing or empty tag makes the
                    // click do nothing.
                    String name = (String) view.getTag();
                    if (!TextUtils.isEmpty(name)) {
                        URL url = null;
                        try {
                            url = new URL(name);
                        } catch (MalformedURLException e) {
                            // On a parse failure the stack trace is printed and url is left as
                            // null.
                            e.printStackTrace();
                        }
                        UIDevice.openURL(com.belrazo.binder.ui.app.ApplicationDelegate.getContext(), url);
                    }

                }

                @Override
                public void onRootViewClick(View v) {
                }

                @Override
                public void onAttClick(Attachment attachment) {

                }

                @Override
                public boolean onRootViewLongClick(View v) {
                    // Same forwarding as the other long-click handlers, so a long press inside
                    // rich text acts like one on the row.
                    rootView.performLongClick();
                    return true;
                }
            });

            // Plain long clicks on the comment view go to the row too, as well as long clicks
            // reported through the rich-text listener.
            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    rootView.performLongClick();
                    return true;
                }
            });
        }

    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onBindViewHolder(int position) {
        // The else branch is needed because holders are recycled. For example, with
        // highlightFeedPosition 3 only row 3 gets flow_list_item_bg, and a view that showed row 3
        // loses it when bound to row 7.
        if (position == highlightPosition && highlightPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        DecoratedFeed decoratedFeed = adapter.getItem(position);
        // The tag is set before the null-feed return, so attachment clicks still receive the
        // DecoratedFeed.
        if (attachmentNameView != null) {
            attachmentNameView.setTag(decoratedFeed);
        }

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        // With no original feed, every other view keeps whatever the previous binding left in it.
        if (feed == null) {
            return;
        }

        long completeTime = feed.getTimestamp();
        if (dateTimeView != null) {
            dateTimeView.setText(DateFormatUtil.formatTime(completeTime));
        }
        if (infoView != null) {
            // This resets the info color each bind, because the operation case changes it to black
            // or danger and a recycled holder would otherwise keep that color.
            infoView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }
        if (nameAndTimeView != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            nameAndTimeView.setValues(actorName, DateFormatUtil.formatTime(feed.getTimestamp()));
        }
        // Only the values 102 to 107 below bind anything more; any other value leaves just the
        // date and name set above.
        int dataViewType = FlowDetailsAdapter.getDataViewType(feed);
        switch (dataViewType) {
            case 102: { // comment
                BinderComment binderComment = BinderFeedUtil.getComment(feed);
                bindActorInfo(feed);

                if (commentView != null && binderComment != null) {
                    // Applied only when set; because a value is never reverted, a holder keeps the
                    // last non-zero limit given to it.
                    if (lines != 0) {
                        commentView.setMaxLines(lines);
                    }
                    if (truncateAt != null) {
                        commentView.setEllipsize(truncateAt);
                    }
                    String text = BinderCommentUtil.getComment(binderComment);
                    // Edited comments get a fixed marker string appended to their text before it
                    // goes to the rich-text view.
                    if (binderComment.isModified()) {
                        text += "~!@#_EDIT_TAG_~!@#";
                    }
                    commentView.setText(text);
                }
                break;
            }
            case 107: { // translated comment
                bindActorInfo(feed);

                if (commentView != null) {
                    if (lines != 0) {
                        commentView.setMaxLines(lines);
                    }
                    if (truncateAt != null) {
                        commentView.setEllipsize(truncateAt);
                    }
                    // The translated text comes from BinderFlowUtil instead of the comment entity,
                    // and no edit marker is added.
                    String text = BinderFlowUtil.getTransFeedContent(feed);
                    commentView.setText(text);
                }
                break;
            }
            case 103: { // voice comment
                bindActorInfo(feed);
                if (mVoiceCommentHolder != null) {
                    // The voice holder gets the whole DecoratedFeed, not the BinderFeed, so it can
                    // read the wrapper's extra state.
                    mVoiceCommentHolder.updateAudioState(decoratedFeed);
                }
                break;
            }
            case 104: { // attachment
                bindAttachment(feed);
                break;
            }
            case 105: { // operation info
                // The play layout starts hidden and is shown only for feed type 804. Its tag lets
                // onClick find the meeting behind the row.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(decoratedFeed);
                }

                // Sub-info starts hidden and is shown again only for a declined signature that has
                // a non-empty reason.
                if (subInfoView != null) {
                    subInfoView.setVisibility(View.GONE);
                }

                if (feed == null) {
                    return;
                }

                // 0 means the feed type has no icon mapping; the image is then left untouched, so
                // a recycled view may still show an earlier icon.
                int resIcon = 0;
                switch (feed.getType()) {
                    case 104:
                    case 262:
                    case 638:
                        resIcon = R.drawable.ic_delete_msg;
                        break;
                    case 604:
                    case 624:
                        resIcon = R.drawable.ic_user_s;
                        break;
                    case 608:
                    case 625:
                        resIcon = R.drawable.ic_flow_todo_completed;
                        break;
                    case 609:
                    case 626:
                        resIcon = R.drawable.ic_flow_todo_reopened;
                        break;
                    case 627:
                        resIcon = R.drawable.ic_flow_enable;
                        break;
                    case 628:
                        resIcon = R.drawable.ic_flow_disable;
                        break;
                    case 230:
                    case 271:
                        resIcon = R.drawable.ic_annotation;
                        break;
                    case 240:
                    case 270:
                    case 1202:
                    case 602:
                    case 780:
                    case 781:
                        resIcon = R.drawable.ic_flow_modify;
                        break;
                    case 607:
                    case 610:
                    case 622:
                    case 623:
                        resIcon = R.drawable.ic_calendar;
                        break;
                    case 606:
                    case 640:
                    case 641:
                    case 642:
                    case 645:
                    case 646:
                    case 647:
                        resIcon = R.drawable.ic_flow_remove_attachment;
                        break;
                    case 800:
                    case 802:
                        resIcon = R.drawable.ic_flow_start_meeting;
                        break;
                    case 803:
                        resIcon = R.drawable.ic_flow_end_meeting;
                        break;
                    case 650:
                    case 651:
                    case 652:
                    case 656:
                    case 657:
                    case 660:
                    case 661:
                    case 662:
                    case 666:
                    case 667:
                    case 670:
                    case 671:
                    case 672:
                    case 676:
                    case 677:
                    case 680:
                    case 681:
                    case 682:
                    case 684:
                    case 687:
                    case 690:
                    case 691:
                    case 692:
                    case 694:
                    case 697:
                    case 710:
                    case 711:
                    case 712:
                    case 714:
                    case 717:
                        resIcon = R.drawable.ic_check_list;
                        break;
                    case 1200: {
                        SignatureFile signatureFile = feed.getSignatureFile();
                        // Sign status 40 picks the declined icon. A missing signature file, or any
                        // other status, picks the signed icon.
                        if (signatureFile != null &&
                                signatureFile.getSignStatus() == 40) {
                            resIcon = R.drawable.ic_flow_declined;
                        } else {
                            resIcon = R.drawable.ic_flow_signed;
                        }
                        break;
                    }
                    case 801:
                        resIcon = R.drawable.ic_flow_reschedule_meeting;
                        break;
                    case 805:
                        resIcon = R.drawable.ic_flow_canceled_meet;
                        break;
                    case 806:
                        resIcon = R.drawable.ic_flow_rename_meeting;
                        break;
                    case 804:
                        resIcon = R.drawable.ic_flow_meeting_recording;
                        break;
                    default:
                        break;
                }

                if (operationIcon != null && resIcon != 0) {
                    operationIcon.setImageResource(resIcon);
                    // Only types 604 and 624 are tinted with the branding filter. Every other
                    // mapped type passes null, which clears a filter left by an earlier binding.
                    boolean setColorFilter = feed.getType() == 604 ||
                            feed.getType() == 624;
                    if (operationIcon != null) {
                        operationIcon.setColorFilter(setColorFilter ? OrgBranding.getInstance().getBrandingColorFilter() : null);
                    }
                }

                if (infoView != null) {
                    // Black is the default here. Types 610 and 623 override it with the danger
                    // color in the switch below.
                    infoView.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
                }

                switch (feed.getType()) {
                    case 623:
                    case 610: {
                        if (infoView != null) {
                            infoView.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                        }
                        break;
                    }

                    // Type 1200 can end the method early. Without a signature file the text is
                    // cleared and getOperationInfo is never called.
                    case 1200: {
                        SignatureFile signatureFile = feed.getSignatureFile();
                        // For type 1200 with no signature file, the operation text is cleared and
                        // the method returns.
                        if (signatureFile == null) {
                            if (infoView != null) {
                                infoView.setText(null);
                            }
                            return;
                        }
                        // 40: signature declined
                        if (signatureFile.getSignStatus() == 40) {
                            BinderSignee signee = feed.getSignee();
                            if (subInfoView != null && signee != null) {
                                String declineReason = signee.getDeclineReason();
                                if (!TextUtils.isEmpty(declineReason)) {
                                    // The reason is shown in double quotes; for example, a reason
                                    // of Too late is displayed as "Too late". If the signee is
                                    // null, sub-info stays hidden from the earlier reset.
                                    subInfoView.setText("\"" + declineReason + "\"");
                                    subInfoView.setVisibility(View.VISIBLE);
                                } else {
                                    subInfoView.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    }
                    case 804:
                        if (playLayout != null) {
                            playLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }

                String info = BinderFlowUtil.getOperationInfo(feed);
                if (infoView != null) {
                    infoView.setText(Html.fromHtml(info));
                }
                break;
            }
            // Sets the operation text first, then reuses bindAttachment for the actor, file name
            // and sending state.
            case 106: { // multiple todo
                if (feed == null) {
                    break;
                }
                String info = BinderFlowUtil.getOperationInfo(feed);
                if (infoView != null) {
                    infoView.setText(info);
                }
                bindAttachment(feed);
                break;
            }
        }
    }

    /**
     * Shared by the comment, voice and attachment paths. A null actor gives a null picture URL,
     * and the avatar falls back to whatever UserNameUtil returns for that actor.
     */
    private void bindActorInfo(BinderFeed feed) {
        BinderMember actor = feed.getActor();
        String picUrl = null;
        if (actor != null) {
            picUrl = actor.getPicture();
        }

        if (externalIndicator != null) {
            // ExtUtils decides from the actor whether the external badge shows; it is set on every
            // bind so recycled rows do not keep it.
            externalIndicator.setVisibility(ExtUtils.canShowExtIndicator(actor) ? View.VISIBLE : View.GONE);
        }
        if (avatarView != null) {
            avatarView.setAvatarPicture(picUrl, UserNameUtil.getInitials(actor));
        }
        if (actorNameView != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            actorNameView.setText(actorName);
        }
    }

    /**
     * In onBindViewHolder this class tags only the attachment name and play layout with a
     * DecoratedFeed. For any other view without such a tag, feed stays null when passed to the
     * listener.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        DecoratedFeed feed = null;
        if (tag instanceof DecoratedFeed) {
            feed = (DecoratedFeed) tag;
        }
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onAudioCommentClick(view, feed);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(view, feed);
            }
        } else if (id == R.id.btn_play_layout) {
            // Walks from the feed to the meeting, then its recording resource, then the resource
            // URL. A missing link at any step is logged under TAG and nothing plays.
            UserBinder meetBoard = feed.getOriginalFeed().getMeet();
            if (meetBoard != null) {
                BinderResource recording = meetBoard.getMeetRecordResource();
                if (recording != null) {
                    String uri = recording.getUrl();
                    if (uri == null) {
                        Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                    } else {
                        UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                    }
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
                }
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
            }
        }
    }

    private void bindAttachment(BinderFeed feed) {
        bindActorInfo(feed);

        EntityBase fileResource;
        boolean isDeleted;
        if (feed.getType() == 606) {
            fileResource = feed.getTodoReference();
            isDeleted = (fileResource != null) && ((BinderReference) fileResource).isDeleted();
        } else {
            fileResource = feed.getFlowReference();
            isDeleted = (fileResource != null) && ((FlowReference) fileResource).isDeleted();
        }
        if (fileResource != null) {
            String from = null;
            // The instanceof checks pick the matching util for the file name; an empty name does
            // not overwrite the existing text.
            if (fileResource instanceof FlowReference) {
                from = FlowReferenceUtil.getFileName((FlowReference) fileResource);
            } else if (fileResource instanceof BinderReference) {
                from = BinderReferenceUtil.getFileName((BinderReference) fileResource);
            }
            if ((attachmentNameView != null) && !TextUtils.isEmpty(from)) {
                attachmentNameView.setText(from);
            }
        }
        // A server feed has been confirmed, so the attachment icon shows. A local feed shows the
        // sending spinner instead, and the two are never visible together.
        if (feed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        // A deleted reference shows the deleted notice and greys the name with mxCommon5.
        // Otherwise the name takes the organization's branding color.
        if (isDeleted) {
            if (deleteInfoView != null) {
                deleteInfoView.setVisibility(View.VISIBLE);
            }
            attachmentNameView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
        } else {
            if (deleteInfoView != null) {
                deleteInfoView.setVisibility(View.GONE);
            }
            attachmentNameView.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }
    }

    /**
     * Stored only; it takes effect on the next bind of a comment or translated-comment row, and 0
     * means unset.
     */
    public void setLines(int lines) {
        this.lines = lines;
    }

    /**
     * Stored only; null means the ellipsize mode is not changed on the next bind.
     */
    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.truncateAt = truncateAt;
    }

    /**
     * Callbacks for clicks this holder does not handle itself. The feed argument may be null when
     * the clicked view has no DecoratedFeed tag.
     */
    public interface OnFlowItemListener {
        void onAttachmentClick(View view, DecoratedFeed feed);

        void onAudioCommentClick(View view, DecoratedFeed feed);
    }
}
