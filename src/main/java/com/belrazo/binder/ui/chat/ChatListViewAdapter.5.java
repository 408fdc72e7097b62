package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.helper.StringUtil;

// Chat list adapter, which binds feed data to list rows: titles, text, icon spans, colors
// and signature or todo details.
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
                                        View.OnLongClickListener
{

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    // Kinds of feed icon span put in front of a title.
    static final class SpanKind
    {
        public static final int ATTACHMENT = 1;
        public static final int BOLD = 2;
        public static final int MEET = 3;
        public static final int TODO = 4;
        public static final int FILE_ALT = 5;
        /**
         * Returned only through values(), which clones it, so callers cannot change the shared
         * array.
         */
        private static final int[] ALL = new int[]{ATTACHMENT, BOLD, MEET, TODO, FILE_ALT};

        public static int[] values()
        {
            return ALL.clone();
        }

        protected SpanKind()
        {
        }
    }

    /**
     * Rows are recycled, so every optional child is hidden first. Later branches show only what
     * this feed needs, and no state from an earlier row stays visible.
     */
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

            final boolean isDeleted = todoReference.isDeleted();
            // Mine or another's, deleted or not, picks one of four colors; 0 falls back below.
            final int color;
            if (feed.isMyself()) {
                color = isDeleted ? mOutgoingLinkTextColor : mOutgoingDateTextColor;
            } else {
                color = isDeleted ? otherDeletedColor : mIncomingDateTextColor;
            }

            // Only the first referenced file is shown; null or empty lists leave the attachment
            // hidden.
            List<EntityBase> files = todoReference.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String fileName = BinderPageUtil.getPageName(file);
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }
            if (isDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                // Deleted attachments fall back to mxCommon5, live ones to the branding color.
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
                // Newlines are removed so the title stays on one line and the span offsets count
                // only visible text.
                String name = title.replaceAll("\n", "");
                String content = "[TODOICON] " + name;
                SpannableStringBuilder cb = new SpannableStringBuilder(content);
                cb.setSpan(createFeedIconSpan(feed, SpanKind.TODO),
                        content.indexOf("[TODOICON]"),
                        content.indexOf("[TODOICON]") + 10,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    // The strikethrough starts after the placeholder and space, covering only the
                    // name: length 19 minus name 8 gives 11..19.
                    cb.setSpan(new StrikethroughSpan(), content.length() - name.length(),
                            content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(cb);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private static void setFileTitle(final ViewHolder holder, final DecoratedFeed feed)
    {
        if (holder.title != null && feed != null) {
            holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
        }
    }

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
                // "[ICONTAG]" is 9 chars and marks where the icon span goes. The string resource
                // must keep the argument, or indexOf returns -1 and setSpan throws.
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
                    List<BinderFile> files = binderFeed.getFiles();
                    List<String> fileNameList = new ArrayList<String>();
                    for (BinderFile file : files) {
                        fileNameList.add(file.getName());
                    }
                    // Names are joined with " , ". An empty file list leaves only the placeholder
                    // and space.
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
            // indexOf finds the first "[ICONTAG]", so the icon replaces the first occurrence in
            // the formatted text.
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

            // The file name becomes tappable in the branding color. indexOf picks its first
            // occurrence in the text.
            ss.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(),
                            new ClickableSpanNoUnderline.OnClickListener() {
                                @Override
                                public void onClick(View view, ClickableSpanNoUnderline cs)
                                {
                                    // Taps are dropped when no listener is registered.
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
                // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan,
                // so the name would not react to taps.
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }

        } else if (feedType == 1221) {
            String actorName = BinderFeedUtil.getActorName(binderFeed);
            String transactionTitle = binderFeed.getTransactionTitle();

            // A null title becomes empty, so the placeholder and its span offsets are still
            // present.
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
            text = mDataProvider.getFeedContentText(binderFeed) + timeText;
            int status = binderFeed.getStatus();
            if (status != 10 && status != 20 && status != 30 || holder.text != null) {
                holder.text.setText(text);
            }
        }
    }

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
        if (feedType == 11) {

            BinderTodo todo = binderFeed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.dueDateIv != null) {
                isCompleted = todo.isCompleted();
                if (todo.getDueDate() > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                // Icons stay visible but are disabled once the item is completed.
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

        // 0 means no color is set, so the holder's default timer color stays.
        if (textColor != 0) {
            holder.setTimerTextColor(textColor);
        }
    }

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

        // Outgoing rows use the "my" colors, incoming rows the "other" colors; a 0 color leaves
        // the view's current color.
        if (holder.text != null && textColor != 0) {
            holder.text.setTextColor(textColor);
        }

        if (holder.emailIndicator != null && nameColor != 0) {
            holder.emailIndicator.setDefaultColor(nameColor);
        }

        if (holder.attachmentContainer != null && nameColor != 0) {
            int childCount = holder.attachmentContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each attachment child is cast to ViewGroup, so the container must hold only
                // ViewGroups.
                ViewGroup group = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                View iconView = group.findViewById(R.id.iv_file_icon);
                View nameView = group.findViewById(R.id.tv_attachment_name);
                // instanceof already excludes null. Multiplying by BLACK zeroes each pixel's RGB,
                // then nameColor is added, so every pixel turns nameColor while alpha is kept:
                // (200,100,50) becomes (0,0,0) plus nameColor.
                if (iconView != null && iconView instanceof BrandingStateImageView) {
                    ((BrandingStateImageView) iconView).setDefaultColor(nameColor);
                    ((BrandingStateImageView) iconView)
                            .setColorFilter(new LightingColorFilter(Color.BLACK, nameColor));
                }
            }
        }
    }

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

        // Unset name color falls back to mxCommon4, unset time color to mxCommon3.
        if (nameTextColor == 0) {
            nameTextColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        }

        // Colors only the text before the tag and title. This assumes the string resource puts its
        // argument last: content length 30, tag 10, title 5 gives a span of 0..15.
        cb.setSpan(new ForegroundColorSpan(nameTextColor), 0, cb.length() - tag.length() - title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(cb);
        // New params are WRAP_CONTENT in both dimensions, with zero weight and margins, and
        // replace whatever the recycled view had.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParams);
        if (timeTextColor == 0) {
            timeTextColor = context2.getResources().getColor(R.color.mxCommon3);
        }
        // This sets the default color, so only tag and title show it; the prefix keeps the
        // ForegroundColorSpan above.
        holder.title.setTextColor(timeTextColor);
    }


    private void bindSignatureTitle(final ViewHolder holder, final DecoratedFeed feed)
    {
        String tag = "";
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
                // Status 0 shows text only when the signee has completed; otherwise content stays
                // empty.
                case 0:
                    if (binderFeed.getSignee().isCompleted()) {
                        content = ApplicationDelegate.getString(R.string.Signed_, tag + title);
                    }
                    hideMessage = true;
                    break;
                // 20 is a new file to sign, 30 is signed or fully completed, and 40 is declined.
                // Only 20 and a self-signed 30 keep the icons.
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
        // Same prefix rule as the note title: the span ends before tag plus title, so the resource
        // must put its argument at the end.
        cb.setSpan(new ForegroundColorSpan(nameTextColor), 0, cb.length() - tag.length() - title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(cb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParams);
        if (timeTextColor == 0) {
            timeTextColor = context2.getResources().getColor(R.color.mxCommon3);
        }
        holder.title.setTextColor(timeTextColor);
        if (!hideMessage) {
            updateIconStates(holder, feed);
        } else {
            updateIconStates(holder, null);
        }
    }

    ChatListViewAdapterNotification notificationListener;
    /**
     * Every color field starts at 0, and 0 is read as "not configured": callers either skip
     * setting a color or fall back to a resource or branding color.
     */
    private int myTextColor = 0;
    private int mOutgoingTimeTextColor = 0;
    private int mOutgoingNameTextColor = 0;
    private int mOutgoingLinkTextColor = 0;
    private int mOutgoingDateTextColor = 0;
    private int mOutgoingAttachmentTextColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int mIncomingNameTextColor = 0;
    private int otherDeletedColor = 0;
    private int mIncomingDateTextColor = 0;

    protected BinderChatProvider mDataProvider;
    private Context context2;
    private List<Boolean> checkedStates;

    /**
     * Tasks are keyed by string, so a second task under the same key replaces the first in the
     * map.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();

}
