/*
 * Backs an expandable list of feeds grouped by date. Each group is one entry of the dates list, in
 * list order, and its children are the DecoratedFeed list mapped to that Date. setAllFeeds
 * replaces both collections and refreshes the list. remove deletes a feed and drops any date whose
 * list empties, but leaves the refresh to the caller. Group views print the date and expand
 * themselves. Child rows show the actor's avatar and presence, the comment text, and a title line.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {

    /**
     * Shared formatter with the pattern year-month-day, used only by getGroupView.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Keys are looked up with Date equality against entries of dates. A date that has no key
     * yields a group with zero children.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;
    /**
     * Gives the group order; index i here is group position i.
     */
    private List<Date> dates;

    public MentionsAdapter() {

    }

    /**
     * Null arguments become empty collections, so passing null clears the list. Non-null arguments
     * are stored as given, not copied, so remove edits the caller's own map and list.
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        this.feedsByDate = feedsByDate;
        if (this.feedsByDate == null) {
            this.feedsByDate = new HashMap<>();
        }
        this.dates = dates;
        if (this.dates == null) {
            this.dates = new ArrayList<>();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // These guards cover use before the first setAllFeeds call.
        if (dates == null || feedsByDate == null) {
            return 0;
        }
        // Throws for an out-of-range position. A null entry or a missing map key counts as an
        // empty group.
        Date date = dates.get(groupPosition);
        if (date != null) {
            List<DecoratedFeed> list = feedsByDate.get(date);
            if (list != null) {
                return list.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dates == null ? null : dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (dates == null || feedsByDate == null) {
            return null;
        }
        Date date = dates.get(groupPosition);
        if (date != null) {
            List<DecoratedFeed> list = feedsByDate.get(date);
            if (list != null) {
                return list.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups use their position as id and every child uses 0. hasStableIds returns false, so
        // the list cannot track rows by id across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // section header showing the date
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout root must be a TextView, because the date text is set through a cast to
            // TextView below.
            view = inflater.inflate(R.layout.mentioned_me_section_view, null);
        }
        Date date = (Date) getGroup(groupPosition);
        if (date != null) {
            ((TextView) view).setText(dateFormat.format(date));
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A holder is built only for freshly inflated rows; recycled rows carry theirs in the
            // tag.
            view = inflater.inflate(R.layout.row_mentioned_me, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) view.findViewById(R.id.avatar);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        DecoratedFeed feed = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (feed != null) {
            // The avatar view is optional in the row layout. Its tag is set to the feed being
            // shown.
            if (holder.avatar != null) {
                holder.avatar.setTag(feed);
                BinderFeed binderFeed = feed.getOriginalFeed();
                BinderMember member = binderFeed != null ? binderFeed.getActor() : null;
                String picture = null;
                if (member != null) {
                    picture = member.getPicture();
                }
                // When the feed has no actor, the picture stays null and the initials are computed
                // from the null member.
                holder.avatar.setAvatarPicture(picture, UserNameUtil.getInitials(member));

                if (member != null) {
                    // The presence dot shows only when the member is online and the feature config
                    // enables the online indicator.
                    holder.avatar.showPresence(
                            member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                }
            }
            BinderFeed binderFeed = feed.getOriginalFeed();
            if (binderFeed != null) {
                BinderComment comment = BinderFeedUtil.getComment(binderFeed);
                // A missing comment or comment text becomes an empty string, so a recycled row
                // does not keep the previous row's text.
                String content = comment != null ? comment.getText() : null;
                if (content == null) {
                    content = "";
                }
                holder.content.setText(content);

                if (holder.title != null) {
                    // Shows the time of day only, with no date, because the section header already
                    // gives the date. The order is first name, time, then binder title, separated
                    // by bullets.
                    String title = String.format("%s  \u2022  %s  \u2022  %s",
                            BinderFeedUtil.getActorFirstName(binderFeed),
                            DateUtils.formatDateTime(parent.getContext(), binderFeed.getTimestamp(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM
                                            | AndroidUtils.getSystemHourFormat(parent.getContext())),
                            BinderUtil.getDisplayTitle(binderFeed));
                    holder.title.setText(title);
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Walks every date, and List.remove drops the first equal feed in each list that contains it.
     * A list left empty removes its date from the map and, through the iterator, from dates
     * without a concurrent-modification error. Callers must call notifyDataSetChanged afterwards.
     */
    public void remove(DecoratedFeed feed) {
        if (feedsByDate != null && dates != null) {
            Iterator<Date> it = dates.iterator();
            while (it.hasNext()) {
                Date date = it.next();
                if (date != null) {
                    List<DecoratedFeed> fds = feedsByDate.get(date);
                    if (fds != null && fds.remove(feed)) {
                        if (fds.isEmpty()) {
                            feedsByDate.remove(date);
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the three row views found at inflation, so rebinding needs no findViewById.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }

}
