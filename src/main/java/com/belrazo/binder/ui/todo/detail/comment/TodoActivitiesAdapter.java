package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoActivitiesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter's own list: callers' lists are copied in, so later changes to them show up only
     * after another resetWith.
     */
    private List<BinderFeed> feeds = new ArrayList<>();
    public static final int VIEW_TYPE_ACTIVITY = 0;
    public static final int VIEW_TYPE_COMMENT = 1;
    /**
     * Each instance of the adapter uses the listener given to its own constructor.
     */
    private View.OnLongClickListener longClickListener;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Copies the initial feeds without sorting them; only resetWith sorts.
     */
    public TodoActivitiesAdapter(List<BinderFeed> todoSummaries, Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        feeds.addAll(todoSummaries);
        this.longClickListener = longClickListener;
    }

    public void resetWith(List<BinderFeed> todoSummaries) {
        feeds.clear();
        feeds.addAll(todoSummaries);

        // Caching is switched on for each incoming feed only while the sort runs, so the
        // comparator's repeated getCreatedTime calls see it enabled, and it is switched off again
        // right after.
        for (BinderFeed todoActivity : todoSummaries) {
            todoActivity.setCacheEnabled(true);
        }

        // Sorts ascending by creation time: created times 300, 100, 200 end up in the order 100,
        // 200, 300, so the newest entry is the last row.
        Collections.sort(feeds, feedTimeComparator);
        for (BinderFeed todoActivity : todoSummaries) {
            todoActivity.setCacheEnabled(false);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        if (feeds == null) {
            return 0;
        }
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        if (feeds == null) {
            return null;
        }
        // A position past the end yields null rather than an exception; getItemViewType relies on
        // this and treats such a position as a comment row.
        if (position < feeds.size()) {
            return feeds.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps an activity type code to its indicator drawable: 600, 601 and 609 share the create
     * icon, and any type not listed here, including comment type 605, returns 0.
     */
    static int getIconResId(BinderFeed feed) {
        int resId = 0;
        switch (feed.getType()) {
            case 600:
            case 601:
            case 609:
                resId = R.drawable.todo_activity_create;
                break;
            case 602:
                resId = R.drawable.todo_activity_annotation;
                break;
            case 604:
                resId = R.drawable.todo_activity_assign;
                break;
            case 606:
                resId = R.drawable.todo_activity_attachment;
                break;
            case 607:
                resId = R.drawable.todo_activity_due;
                break;
            case 608:
                resId = R.drawable.todo_activity_completed;
                break;

        }

        return resId;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof BinderFeed) {
            // feed type 605 is a todo comment
            if (((BinderFeed) item).getType() == 605) {
                return VIEW_TYPE_COMMENT;
            }
            return VIEW_TYPE_ACTIVITY;
        }
        return VIEW_TYPE_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        // With two view types reported, ListView recycles a row only into a position of the same
        // type, so a tagged convertView already holds the right layout; both layouts share
        // CommentViewHolder.
        if (convertView != null && convertView.getTag() instanceof CommentViewHolder) {
            viewHolder = (CommentViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
                convertView = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                convertView = inflater.inflate(R.layout.row_todo_comment, null);
            }
            // Any holder field whose id is missing from the inflated layout stays null, which is
            // why each field is checked before use.
            viewHolder = new CommentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        BinderFeed feed = feeds.get(position);
        if (feed == null) {
            return convertView;
        }

        if (feed.getType() == 605) {
            if (feed == null) {
                return convertView;
            }

            BinderComment comment = feed.getTodoComment();
            if (comment == null) {
                return convertView;
            }

            BinderMember user = comment.getCommenter();
            String avatarUrl = null;
            if (user != null) {
                avatarUrl = user.getPicture();
            }
            if (viewHolder.ivAvatar != null) {
                // The picture comes from the commenter, while the initials come from the feed's
                // actor.
                viewHolder.ivAvatar.setAvatarPicture(avatarUrl, ContactInfo.getInitials(feed.getActor()));
            }

            String description = comment.getText();
            String userName = UserNameUtil.getActorFullNameFromFeed(feed);
            if (viewHolder.tvMessage != null && !TextUtils.isEmpty(description)
                    && !TextUtils.isEmpty(userName)) {
                // Both name and text are HTML-escaped before Html.fromHtml, so a comment such as
                // a<b shows literally: for Ann it becomes <b>Ann</b> a&lt;b, with only the name in
                // bold.
                String formatString = "<b>%s</b> %s";
                viewHolder.tvMessage.setText(Html.fromHtml(String.format(formatString,
                        TextUtils.htmlEncode(userName), TextUtils.htmlEncode(description))));
            }

            if (viewHolder.tvTime != null) {
                String timestamp = AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), comment.getUpdatedTime());
                viewHolder.tvTime.setText(timestamp);
            }

            if (viewHolder.commentContainer != null) {
                // comments can be edited or deleted within 30 minutes of creation
                if (System.currentTimeMillis() - comment.getCreatedTime() <= 1800000L) {
                    // The comment is stored as the container's tag because the fragment's
                    // onLongClick reads it back from the view to build its menu. Example: a
                    // comment created 10 minutes ago is 600000 ms old, within 1800000, so the row
                    // is long-clickable; at 31 minutes it is 1860000 ms old and is not.
                    viewHolder.commentContainer.setTag(comment);
                    viewHolder.commentContainer.setLongClickable(true);
                    viewHolder.commentContainer.setOnLongClickListener(longClickListener);
                } else {
                    viewHolder.commentContainer.setLongClickable(false);
                }
            }

        } else {
            viewHolder.bindFeed(feed);
        }

        return convertView;
    }

    public static class CommentViewHolder {
        private final ImageView indicator;
        public MXAvatarImageView ivAvatar;
        public EmojiconTextView tvMessage;
        public TextView tvTime;
        public View commentContainer;

        public CommentViewHolder(View view) {
            indicator = (ImageView) view.findViewById(R.id.iv_indicator);
            ivAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
            tvTime = (TextView) view.findViewById(R.id.tv_create_date);
            tvMessage = (EmojiconTextView) view.findViewById(R.id.tv_comment_content);
            commentContainer = view.findViewById(R.id.last_comment_container);
        }

        /**
         * Fills an activity row: the actor name is escaped and bolded, but the description from
         * BinderUtil is inserted unescaped, so any markup it contains is rendered.
         */
        final void bindFeed(BinderFeed feed) {
            if (feed == null) {
                return;
            }

            String userName = UserNameUtil.getActorFullNameFromFeed(feed);
            String description = BinderUtil.getTodoActivityDescription(feed);
            if (tvMessage != null) {
                String formatString = "<b>%s</b> %s";
                tvMessage.setText(Html.fromHtml(String.format(formatString,
                        userName == null ? null : TextUtils.htmlEncode(userName), description)));
            }

            if (tvTime != null) {
                // Activity rows show the feed's timestamp, whereas comment rows show the comment's
                // updated time.
                String timestamp = AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp());
                tvTime.setText(timestamp);
            }

            int id = getIconResId(feed);
            if (indicator != null) {
                indicator.setImageResource(id);
            }
        }
    }

    /**
     * Orders feeds by creation time, oldest first, with equal times comparing as 0; if either side
     * is null it returns 1.
     */
    private Comparator<BinderFeed> feedTimeComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(BinderFeed lhs, BinderFeed rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }

            long firstKey = lhs.getCreatedTime();
            long secondKey = rhs.getCreatedTime();
            if (firstKey == secondKey) {
                return 0;
            } else if (firstKey < secondKey) {
                return -1;
            } else {
                return 1;
            }
        }
    };

}
