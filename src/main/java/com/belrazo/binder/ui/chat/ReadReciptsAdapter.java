/*
 * RecyclerView adapter that splits read statuses into two groups, "Read by" and "Unread", with a
 * header for each non-empty group and a row per member. setReadStatuses stores the list and
 * regroups it; onUserEnterBinder edits one member's timestamp in that same list, then regroups and
 * redraws. Groups are rebuilt from scratch each time: a status with a positive timestamp goes to
 * group 0, any other to group 1, keeping input order. Rows in group 0 show a read time under a
 * branded header icon; rows in group 1 hide the time under an icon tinted with a common color.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.participant.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {

    /**
     * The list last passed to setReadStatuses; onUserEnterBinder changes its elements in place.
     */
    private List<BinderInteractor.ReadStatus> readStatuses;
    /**
     * Empty until the first rebuildGroups, then holds two groups: read first, unread second.
     */
    private List<ReadStatusGroup> groups = new ArrayList<>();

    public ReadReciptsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        List<BinderInteractor.ReadStatus> statuses = groups.get(group).getStatuses();
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public boolean hasHeader(int group) {
        // An empty group gets no header, so an all-unread list shows only the "Unread" header and
        // its rows.
        if (groups.get(group).getStatuses().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean hasFooter(int group) {
        return false;
    }

    @Override
    public int getHeaderLayout(int group) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int group) {
        return 0;
    }

    @Override
    public int getChildLayout(int child) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public int getChildViewType(int group, int position) {
        // Group 0 (read) gives type 1 and group 1 (unread) type 2; onBindChildViewHolder checks
        // for 1 to decide whether to show the time.
        if (group == 0) {
            return 1;
        } else if (group == 1) {
            return 2;
        }
        return super.getChildViewType(group, position);
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int group) {
        ReadStatusGroup stausGroup = groups.get(group);
        ImageView icon = ((ImageView) holder.get(R.id.read_receipts_header_icon));
        TextView name = ((TextView) holder.get(R.id.read_receipts_header_name));
        if (name != null) {
            name.setText(stausGroup.getTitle());
        }
        if (icon != null) {
            icon.setImageResource(R.drawable.unread_status);
            if (group == 0) {
                icon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                // The multiply mask has zero RGB channels, so LightingColorFilter replaces each
                // pixel's color with mxCommon3.
                icon.setColorFilter(new LightingColorFilter(0xff000000, ApplicationDelegate.getColor(R.color.mxCommon3)));
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int group) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int group, int child) {
        BinderInteractor.ReadStatus readReceipt = groups.get(group).getStatuses().get(child);
        final BinderMember member = readReceipt.member;
        MXAvatarImageView avatar = (MXAvatarImageView) holder.get(R.id.read_receipts_avatar);

        avatar.setAvatarPicture2x(member.getPicture2x(), UserNameUtil.getInitials(member.getFirstName(), member.getLastName()));
        ((TextView) holder.get(R.id.read_receipts_name)).setText(member.getName());
        TextView timeView = ((TextView) holder.get(R.id.read_receipts_time));
        if (getChildViewType(group, child) == 1) {
            timeView.setVisibility(View.VISIBLE);
            // exacttime picks a clock-time format; otherwise the text is a relative days-ago value
            // measured from the current time.
            if (readReceipt.exacttime) {
                timeView.setText(DateFormatUtil.formatTime(readReceipt.timestamp));
            } else {
                timeView.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), readReceipt.timestamp));
            }
        } else {
            // Unread rows have a timestamp of zero or less, so there is no time to show.
            timeView.setVisibility(View.GONE);
        }
    }

    public void setReadStatuses(List<BinderInteractor.ReadStatus> statuses) {
        readStatuses = statuses;
        rebuildGroups();
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        // Matches by member id and stops at the first match. An equal timestamp returns early with
        // no redraw; a different one is written into the stored status. With no match the list is
        // unchanged but still regrouped and redrawn. For example, a member at timestamp 0 who gets
        // a positive timestamp moves from Unread to Read by.
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                if (status.member.getId().equals(readStatus.member.getId())) {
                    if (status.timestamp == readStatus.timestamp) {
                        return;
                    } else {
                        status.timestamp = readStatus.timestamp;
                        break;
                    }
                }
            }
        }
        rebuildGroups();
        changeDataSet();
    }

    private void rebuildGroups() {
        // Clearing first keeps exactly two groups, each built from fresh lists on every call.
        groups.clear();
        List<BinderInteractor.ReadStatus> readedStatuses = new ArrayList<>();
        List<BinderInteractor.ReadStatus> unreadedStatuses = new ArrayList<>();
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                if (status.timestamp > 0) {
                    readedStatuses.add(status);
                } else {
                    unreadedStatuses.add(status);
                }
            }
        }
        ReadStatusGroup readStatusGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Read_by), readedStatuses);
        ReadStatusGroup unreadStatusGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Unread), unreadedStatuses);
        groups.add(readStatusGroup);
        groups.add(unreadStatusGroup);
    }

    /**
     * Pairs a header title with the status list built for it in rebuildGroups.
     */
    final class ReadStatusGroup {
        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public ReadStatusGroup(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }

        public final String getTitle() {
            return title;
        }

        public final List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }
    }
}
