package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {

    private static final String TAG;
    private int highlightColor = 0x0;
    private Context context2;
    ChatListViewAdapterNotification notificationListener;
    private ChatConfig chatConfig;
    private List<Boolean> checkedStates;
    private int myTextColor = 0x0;
    private int mOutgoingNameTextColor = 0;
    private int mOutgoingLinkTextColor = 0;
    private int mOutgoingDateTextColor = 0;
    private int mIncomingNameTextColor = 0;
    private int otherDeletedColor = 0;
    private int mIncomingDateTextColor = 0;

    static final class SpanKind
    {
        public final static int ATTACHMENT = 1;
        public final static int BOLD = 2;
        public final static int MEET = 3;
        public final static int TODO = 4;
        public final static int FILE_ALT = 5;

        private static final int[] VALUES = new int[]{1, 2, 3, 4, 5};

        /**
         * A copy is returned, so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected SpanKind() {
        }
    }

    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {
        // Reset every optional part first, so a reused holder shows nothing left over from an
        // earlier row. The switch below turns back on only what this feed needs.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        // The progress bar shows while isServerFeed() is false and is hidden once the feed is a
        // server feed.
        if(holder.pbSending != null) {
            if(feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (holder.objectOwner != null) {
            // With no transaction the owner line is hidden. The switch below then returns early,
            // leaving only the logo and the reset views.
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String creator = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, creator));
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

        // Types other than the two below leave the holder in the reset state set above.
        switch (originalFeed.getType()) {
            case 1222:
                if (transaction == null) {
                    return;
                }
                setTransactionTitle(holder, transaction);

                List<BinderTransaction.Step> steps = originalFeed.getSteps();
                if (originalFeed.isTransactionActive() && steps != null) {
                    // One "@name" entry per step, in step order. An empty step list gives a
                    // zero-length array and no names.
                    String[] others = new String[steps.size()];

                    int index = 0;
                    for (BinderTransaction.Step step : steps) {
                        others[index++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                    }

                    // The entries are passed with a single space as the separator, as in "@a @b"
                    // for two steps.
                    String reply = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, org.apache.commons.c.f.a(others, " "));

                    reply = "[QUOTE]" + reply;
                    SpannableStringBuilder spText = new SpannableStringBuilder(reply);
                    // The text always starts with the "[QUOTE]" marker, so indexOf returns 0 and
                    // the span from createFeedIconSpan covers characters 0 to 7, the marker only.
                    // A "[QUOTE]" inside the message text itself is never matched, because the
                    // first hit is at 0.
                    spText.setSpan(createFeedIconSpan(feed, SpanKind.ATTACHMENT), reply.indexOf("[QUOTE]"), reply.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(spText);
                    }
                } else {
                    JSONObject transactionDisplayStatus = originalFeed.getTransactionDisplayStatus();
                    if (transactionDisplayStatus != null) {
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
     * A null or empty title still sets "", so text from a previous row is cleared.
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
     * Same reset as for transaction feeds. Here the picture and owner line start hidden, and only
     * a few branches show them again.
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
            // The container gets this background but stays hidden. Only the inner case 80 shows it
            // again, and then with no background.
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

        switch (originalFeed.getType()) {
            case 102:
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null) {
                    return;
                }
                // Cases 10, 60 and 50 hand the whole row to another binder and return. Cases 70
                // and 80 fall out of this switch into bindBinderComment. Any other base type binds
                // no comment.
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
                // Only position-comment replies are bound. Any other feed of this type keeps just
                // the reset state.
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
                            // The reply title is set before the page check, so it still shows when
                            // the page is gone.
                            if (!TextUtils.isEmpty(reply)) {
                                setReplyTitle(holder, reply);
                            }
                            // With no page or a deleted page there is nothing to preview, so only
                            // the comment is bound.
                            if (page == null || page.isDeleted()) {
                                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
                                bindFlowComment(holder, feed);
                                return;
                            }
                            if (holder.playButton != null) {
                                holder.playButton.setVisibility(View.GONE);
                            }
                            holder.positionCommentPreview.setVisibility(View.VISIBLE);
                            holder.picContainer.setVisibility(View.GONE);
                            holder.positionCommentPreview.setTag(feed);
                            showPositionPreview(holder, page, comment);
                        }
                    }
                }
                // Also reached when the base object is not a position comment or the flow is null.
                // The comment is still bound in those cases.
                bindFlowComment(holder, feed);
                return;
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
                setFlowBaseInfo(holder, feed);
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
                setFlowBaseInfo(holder, feed);
                bindAttachment(holder, feed);
                return;
            default:
                return;
        }
    }

    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowCommentText(holder, feed);
        bindFlowComment(holder, feed);
    }

    /**
     * Nothing is set for a null feed, a null flow or an empty name, so the title may keep earlier
     * text.
     */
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
     * A media comment shows the localized audio label in brackets instead of its text. Base
     * objects that are not BinderComment leave the title untouched.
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
     * This reads the feed's binder comment, while bindFlowComment reads the flow comment. Both
     * render through bindComment.
     */
    private void bindBinderComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        bindComment(holder, feed, comment);
    }

    private void bindFlowComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        BinderComment comment = feed.getOriginalFeed().getFlowComment();
        bindComment(holder, feed, comment);
    }

    /**
     * A null comment changes nothing, so the reset views stay hidden. A media comment shows the
     * audio player and leaves replyComment hidden.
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
                    // For an edited comment, the edit tag wraps the text after URL spans have been
                    // added.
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
     * Deleted references get the deleted colors and the delete label, and live ones the date
     * colors. The name colors drive only the indicator.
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
            // Only the first file is named. An empty or null list leaves the attachment container
            // hidden, but the colors and delete label below are still applied.
            if (files != null && !files.isEmpty()) {
                EntityBase entityBase = files.get(0);
                if (entityBase != null) {
                    String name = BinderPageUtil.getPageName(entityBase);
                    // A BinderFile without a page name falls back to the default name of its first
                    // page. Other entity types keep the empty name.
                    if (TextUtils.isEmpty(name) && entityBase instanceof BinderFile) {
                        name = BinderPageUtil.getDefaultFileName(((BinderFile) entityBase).getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(name);
                }
            }

            if (isdelete) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                // A color field left at 0 counts as unset. It falls back to mxCommon5 here, or to
                // the branding color in the other branch. So fully transparent black can never be
                // used as the attachment name color.
                holder.attachmentName.setTextColor(textColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon5) : textColor);
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(textColor == 0 ? OrgBranding.getInstance().getBrandingColor() : textColor);
            }

            // When the name color field is 0 the indicator keeps whatever colors it already has.
            // Deleted references show it deactivated with the default color, live ones activated.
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
            // The attachment container stays hidden when the feed has no flow reference.
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", originalFeed);
        }
    }
}
