package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG;

    private Context context2;
    private List<Boolean> checkedStates;
    ChatListViewAdapterNotification notificationListener;
    private ChatConfig chatConfig;

    private int highlightColor = Color.TRANSPARENT;
    private int myTextColor = Color.TRANSPARENT;
    private int mOutgoingTimeTextColor = Color.TRANSPARENT;
    private int mOutgoingNameTextColor = Color.TRANSPARENT;
    private int mOutgoingLinkTextColor = Color.TRANSPARENT;
    private int mOutgoingDateTextColor = Color.TRANSPARENT;
    private int otherTextColor = Color.TRANSPARENT;
    private int otherTitleColor = Color.TRANSPARENT;
    private int mIncomingNameTextColor = Color.TRANSPARENT;
    private int otherDeletedColor = Color.TRANSPARENT;
    private int mIncomingDateTextColor = Color.TRANSPARENT;

    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();

    // Kinds of inline icon spans placed in feed titles
    static final class SpanKind {
        public static final int ATTACHMENT = 1;
        public static final int BOLD = 2;
        public static final int MEET = 3;
        public static final int TODO = 4;
        public static final int FILE_ALT = 5;
        private static final int[] VALUES = new int[] { 1, 2, 3, 4, 5 };

        public static int[] values() {
            // This returns a copy, so callers cannot change the shared VALUES array.
            return (int[]) VALUES.clone();
        }

        protected SpanKind() {
        }
    }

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
        // The base object may be a file or one of its pages. Both resolve to the owning file for
        // the title and to a page for the thumbnail.
        if (base instanceof BinderFile) {
            file = (BinderFile) base;
            page = file.getFirstPage();
            title = file.getName();
        } else if (base instanceof BinderPage) {
            page = (BinderPage) base;
            file = page.getFile();
            title = file.getName();
        } else {
            title = "";
            page = null;
            file = null;
        }
        if (page != null) {
            creator = page.getCreator();
        }
        // The page creator is preferred. The file's original resource creator is used only when
        // the page gave none.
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
            // The owner line is hidden when no name resolves, so "Uploaded by" never appears
            // without a name.
            holder.objectOwner.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
            }
        }
        setPagePicture(holder, page, true);
    }

    private void bindBinderFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseBinder(holder, feed);
        bindBinderComment(holder, feed);
    }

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
            // Newlines are stripped so the binder name renders on one line after the icon.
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

    private void bindSignatureFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseSignature(holder, feed);
        bindBinderComment(holder, feed);
    }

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
        // This cast relies on the SignatureFile base also being a BinderFile. Otherwise it throws
        // ClassCastException.
        BinderFile file = ((BinderFile) base);
        BinderPage page = file.getFirstPage();

        BinderMember actor = signatureFile.getCreator();
        if (holder.objectOwner != null) {
            // Unlike the file flow, the owner line is always shown here, even when the name is
            // empty.
            holder.objectOwner.setVisibility(View.VISIBLE);
            String name = UserNameUtil.getActorFullName((UserObject) actor);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, name));
        }
        setPagePicture(holder, page, false);
    }

    private void setFeedPin2(ViewHolder holder, DecoratedFeed feedObject) {
        if (holder == null || feedObject == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feedObject);
            return;
        }

        BinderFeed feed = feedObject.getOriginalFeed();
        if (feed == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        // Tags carry the feed so the click handlers on these views can find which feed was tapped.
        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(feedObject);
        }

        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(feedObject);
        }

        int feedType = feed.getPinnedFeedContentType();
        // Every optional pin section is hidden first, because the holder may have been used for a
        // different pin type. Each branch then shows only its own parts.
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

        // Branch order matters: a web-URL feed that is not type 102 is shown as a link even if its
        // type would match the file branch.
        if (feedType == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }

            BinderComment feedComment = feed.getBinderComment();
            if (feedComment != null) {
                // A comment with media shows the audio player. Otherwise the text is shown in
                // quotes.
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
                // A null name becomes empty so the subtitle never reads "null".
                if (actorName == null) {
                    actorName = "";
                }

                // This shows date and time, with the 12- or 24-hour style taken from the system
                // setting.
                int setting = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
                setting |= AndroidUtils.getSystemHourFormat(getContext());
                String time = DateUtils.formatDateTime(getContext(), feedComment.getUpdatedTime(), setting);

                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    // Produces "name・time". With no name the subtitle starts with the separator.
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
            if (resource != null) {
                title = resource.getName();
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                // The resource name is preferred, with the first page's name as a fallback.
                if (!TextUtils.isEmpty(title)) {
                    holder.tvPinSubtitle.setText(title);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }

            // The thumbnail area is shown only when there is a page to load from.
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
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The incoming colors are the defaults and are swapped for the outgoing set on the user's
        // own feeds. A value of 0 (Color.TRANSPARENT) means no custom color was set, and each
        // later use then falls back to a resource color.
        int color = otherTextColor;
        int temp = mIncomingNameTextColor;
        int temp2 = otherTitleColor;
        int temp3 = mIncomingDateTextColor;

        if (feedObj.isMyself()) {
            color = myTextColor;
            temp = mOutgoingNameTextColor;
            temp2 = mOutgoingTimeTextColor;
            temp3 = mOutgoingDateTextColor;
        }

        String text = null;
        boolean strikeOut = false;
        boolean bShowTodoIcon = false;
        int feedType = feedObj.getOriginalFeedType();
        // Newlines are removed so the title stays on one line inside the short activity sentence.
        // The placeholder is prefixed here so the icon span can find it in the formatted text.
        String to_do_title = title.replaceAll("\n", "");
        to_do_title = "[TODOICON]" + " " + to_do_title;
        // Completion feeds strike through the title span. Reopen feeds below leave it unstruck.
        if (feedType == 608 || feedType == 625) {
            text = context2.getString(R.string.Completed_x, to_do_title);
            strikeOut = true;
        } else if (feedType == 609 || feedType == 626) {
            text = context2.getString(R.string.Reopened_x, to_do_title);
        } else if (feedType == 624) {
            BinderMember assignee = feedObj.getOriginalFeed().getActivityFlow().getAssignee();
            // A missing assignee on the activity flow is reported as the assignee being removed.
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
            // A member with an empty name is treated the same as no member.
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
            // All other feed types show the raw title with a checkbox and no activity sentence.
            // This leaves text null, so the branch at the bottom keeps the checkbox visible.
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
                    if (temp != 0) {
                        holder.todoCheckbox.setDisableDefaultColor(temp);
                    }
                    holder.todoCheckbox.setActivated(false);
                    holder.todoCheckbox.setEnabled(false);
                } else {
                    holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                    if (temp3 != 0) {
                        holder.todoCheckbox.setActivateDefaultColor(temp3);
                    }
                    holder.todoCheckbox.setActivated(true);
                    holder.todoCheckbox.setEnabled(true);
                }
            }
            // Type 627 keeps the checkbox but gets no icon state update.
            if (feedType == 627) {
                bShowTodoIcon = false;
            }
        }

        if (TextUtils.isEmpty(text)) {
            holder.todoTitle.setTextColor((color == 0 ? context2.getResources().getColor(R.color.chat_text_color) : color));
            holder.todoTitle.setMaxLines(5);
        } else {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.GONE);
            }
            SpannableStringBuilder spannedText = new SpannableStringBuilder(text);
            spannedText
                    .setSpan(createFeedIconSpan(feedObj, SpanKind.TODO), text.indexOf("[TODOICON]"), text.indexOf("[TODOICON]") + 10,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new ForegroundColorSpan(temp == 0 ? ApplicationDelegate.getColor(R.color.mxCommon3) : temp),
                    text.indexOf(to_do_title), text.indexOf(to_do_title) + to_do_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (strikeOut) {
                spannedText.setSpan(new StrikethroughSpan(), text.indexOf(to_do_title),
                        text.indexOf(to_do_title) + to_do_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Italic covers the whole sentence, including the icon placeholder.
            spannedText.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(spannedText);

            holder.todoTitle.setTextColor((temp2 == 0 ? context2.getResources().getColor(R.color.mxCommon4) : temp2));
            holder.todoTitle.setMaxLines(2);
        }

        // Passing null lets updateIconStates reset the icon state of a recycled holder.
        if (bShowTodoIcon) {
            updateIconStates(holder, feedObj);
        } else {
            updateIconStates(holder, null);
        }
    }
}
