/*
 * Lists BinderMember rows that may include two shared sentinel objects, mock_invite and
 * mock_see_all_members, which are recognized by identity throughout. newView picks a layout per
 * item and stores a ViewHolder as the view's tag. bindView fills avatar, name, role, description
 * and divider for real members and leaves the sentinel rows as inflated. addMember and
 * removeMember keep equal duplicates out of the list, and sort() applies the display order.
 * lastMembersIndex and delegateEnabled are read on every bind, so callers set them before binding.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for binder/chat member list.
 *
 */
public class MemberGroupAdapter extends EnhancedArrayAdapter<BinderMember> {

    /**
     * Expected to hold one of the MEMBER_TYPE_ constants; the setter accepts any int.
     */
    private int memberType;
    public static final int MEMBER_TYPE_CHAT = 0;
    public static final int MEMBER_TYPE_BINDER = 1;
    public static final int MEMBER_TYPE_START_MEET = 2;
    /**
     * When false, editors marked as delegate are still labeled Editor.
     */
    private boolean delegateEnabled;
    // position whose divider line is hidden
    private int lastMembersIndex;
    // mock user to present Invite row item
    public final static BinderMember mock_invite = new BinderMember();
    // mock user to present See all members row item
    public final static BinderMember mock_see_all_members = new BinderMember();

    /**
     * Order: the invite sentinel first and the see-all sentinel last, then owners, then the
     * current user, then individual users ahead of teams and orgs, and finally names ignoring
     * case. Example: Bob, a team, Ann as owner and the current user sort as Ann, current user,
     * Bob, team.
     */
    private Comparator<BinderMember> memberComparator = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember lhs, BinderMember rhs) {
            if (lhs == mock_invite && rhs != mock_invite) {
                return -1;
            }
            if (lhs != mock_invite && rhs == mock_invite) {
                return 1;
            }
            if (lhs != mock_see_all_members && rhs == mock_see_all_members) {
                return -1;
            }
            if (lhs == mock_see_all_members && rhs != mock_see_all_members) {
                return 1;
            }
            if (lhs.isOwner() && !rhs.isOwner()) {
                return -1;
            }
            if (!lhs.isOwner() && rhs.isOwner()) {
                return 1;
            }
            if (lhs.isMyself() && !rhs.isMyself()) {
                return -1;
            }
            if (!lhs.isMyself() && rhs.isMyself()) {
                return 1;
            }
            // non user items should be put at the bottom
            if ((lhs.isTeam() || lhs.isOrg()) && !rhs.isTeam() && !rhs.isOrg()) {
                return 1;
            }

            if (!lhs.isTeam() && !lhs.isOrg() && (rhs.isTeam() || rhs.isOrg())) {
                return -1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * For sentinel rows only mUserTag is ever filled; the view fields stay null.
     */
    public static class ViewHolder {
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public ImageView mArrowIv;
        public TextView mMemberRoleTv;
        public TextView mTeamMembersCountTv;
        public BinderMember mUserTag;
        public View mDivideLineView;
        public ImageView extIndicator;//Show external partner
    }

    public MemberGroupAdapter(Context context) {
        super(context);
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * Sorts the backing mObjects in place with memberComparator; nothing here notifies observers.
     */
    public void sort() {
        Collections.sort(mObjects, memberComparator);
    }

    /**
     * Matches with equals, so the result is -1 when no equal member is present.
     */
    public int getItemPosition(BinderMember user) {
        return mObjects.indexOf(user);
    }

    /**
     * Appends only when no equal member is already listed, and returns true only in that case;
     * null and duplicates return false. New members go to the end, so sort() is needed to restore
     * display order.
     */
    public boolean addMember(BinderMember user) {
        if (user == null) {
            return false;
        }
        boolean existed = false;
        for (BinderMember u : mObjects) {
            if (u != null && u.equals(user)) {
                existed = true;
                break;
            }
        }
        if (!existed) {
            mObjects.add(user);
        }

        return !existed;
    }

    /**
     * Removes the first listed member equal to user. Returning right after the removal matters:
     * continuing the for-each over the modified list would throw ConcurrentModificationException
     * for the standard java.util lists.
     */
    public boolean removeMember(BinderMember user) {
        if (user == null) {
            return false;
        }
        for (BinderMember u : mObjects) {
            if (u != null && u.equals(user)) {
                mObjects.remove(u);
                return true;
            }
        }
        return false;
    }

    /**
     * Records the member in the holder for every row, then leaves the views alone for the two
     * sentinels, whose holders have no view fields.
     */
    @Override
    public void bindView(View view, Context context, int position) {
        BinderMember user = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUserTag = user;
        if (user == mock_invite) {
            //do nothing
        } else if (user == mock_see_all_members) {
            //do nothing
        } else {
            if (null != holder.mMemberRoleTv) {
                holder.mMemberRoleTv.setVisibility(View.VISIBLE);
            }

            String url = null;
            if (user != null) {
                url = user.getPicture2x();
            }
            holder.mIconIv.setBorderWidth(2);
            // Teams and orgs get a fixed team avatar, full opacity, the arrow set to INVISIBLE so
            // it still holds its space, no external indicator, and a plural member count only when
            // getTeam() returns a team. Example: 3 members gives
            // getQuantityString(R.plurals.members, 3, 3).
            if (user.isTeam() || user.isOrg()) {
                holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                holder.mArrowIv.setVisibility(View.INVISIBLE);
                setRowAlpha(holder, 1);
                if (null != holder.extIndicator) {
                    holder.extIndicator.setVisibility(View.GONE);
                }

                UserTeam team = user.getTeam();
                holder.mTeamMembersCountTv.setVisibility(null != team ? View.VISIBLE : View.GONE);
                if (null != team) {
                    holder.mTeamMembersCountTv.setText(ApplicationDelegate
                            .getContext()
                            .getResources()
                            .getQuantityString(R.plurals.members,
                                    team.getMemberCount(), team.getMemberCount()));
                }
            } else {
                // Disabled members are dimmed to 20% opacity. Every row sets all five views, so
                // rebinding a view never keeps an earlier alpha.
                setRowAlpha(holder, user.isDisabled() ? 0.2f : 1);
                // Shown only when the MyProfileInteractorImpl profile belongs to an org, this
                // member's org id differs from that org id, and the enable_external_indicator flag
                // is on; every other case hides it.
                if (null != holder.extIndicator) {
                    // external indicator
                    if (MyProfileInteractorImpl.getInstance().isOrgMember()
                            && !user.getOrgId().equals(
                            MyProfileInteractorImpl.getInstance().getOrgId())) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                            holder.extIndicator.setVisibility(View.VISIBLE);
                        } else {
                            holder.extIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        holder.extIndicator.setVisibility(View.GONE);
                    }
                }

                holder.mIconIv.setAvatarPicture(url, UserNameUtil.getInitials(user));
                holder.mArrowIv.setVisibility(View.VISIBLE);

                // With both org and job title the line is "org | title"; a title alone gives the
                // title, neither gives the email, and an org alone gives the org. Example: org
                // "North" and title "Lead" give "North | Lead".
                String desc;
                String orgName = user.getOrgName();
                String jobTitle = user.getJobTitle();
                if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                    desc = String.format("%s | %s", orgName, jobTitle);
                } else if (TextUtils.isEmpty(orgName)) {
                    if (!TextUtils.isEmpty(jobTitle)) {
                        desc = jobTitle;
                    } else {
                        desc = user.getEmail();
                    }
                } else {
                    desc = orgName;
                }

                // The team count view doubles as this description line; an empty result hides it.
                if (!TextUtils.isEmpty(desc)) {
                    holder.mTeamMembersCountTv.setText(desc);
                    holder.mTeamMembersCountTv.setVisibility(View.VISIBLE);
                } else {
                    holder.mTeamMembersCountTv.setVisibility(View.GONE);
                }
            }

            // Presence is switched off for every bound member row.
            holder.mIconIv.showPresence(false);
            // R.string.disabled is used as a format string around the display name. The current
            // user, unless a team, gets R.string.Me in parentheses appended to the name before
            // formatting.
            if (user.isDisabled()) {
                if(!user.isTeam() && user.isMyself()) {
                    holder.mMemberNameTv.setText(String.format(context.getResources().getString(R.string.disabled),
                            UserNameUtil.getDisplayName(user) + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me))));
                } else {
                    holder.mMemberNameTv.setText(String.format(context.getResources().getString(R.string.disabled),
                            UserNameUtil.getDisplayName(user)));
                }
            } else {
                if(!user.isTeam() && user.isMyself()) {
                    holder.mMemberNameTv.setText(UserNameUtil.getDisplayName(user) + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    holder.mMemberNameTv.setText(UserNameUtil.getDisplayName(user));
                }
            }
            holder.mMemberNameTv.setTextColor(Color.BLACK);

            // Role precedence is owner, then editor, then viewer, else empty text. An editor is
            // shown as FR_Delegate only when they are a delegate and delegateEnabled is set, and
            // any non-zero status replaces the role with Pending. Example: an editor with status 1
            // shows Pending. The hair_space string is appended in every case.
            String roleText = "";
            if (user != null) {
                if (user.isOwner()) {
                    roleText = ApplicationDelegate.getString(R.string.Owner);
                } else if (user.isEditor()) {
                    roleText = ApplicationDelegate.getString(user.isDelegate() && delegateEnabled
                            ? R.string.FR_Delegate : R.string.Editor);
                } else if(user.isViewer()){
                    roleText = ApplicationDelegate.getString(R.string.Viewer);
                }

                if(user.getStatus() != 0) {
                    roleText = ApplicationDelegate.getString(R.string.Pending);
                }
                holder.mMemberRoleTv.setText(roleText + getContext().getString(R.string.hair_space));
            } else {
                holder.mMemberRoleTv.setVisibility(View.GONE);
            }

            // Only the row at lastMembersIndex loses its divider; every other row shows it, so a
            // recycled view never keeps a hidden line from another position.
            if (position == lastMembersIndex) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dims the five main views only; the external indicator and the divider keep their opacity.
     */
    private static void setRowAlpha(ViewHolder holder, float alpha) {
        holder.mIconIv.setAlpha(alpha);
        holder.mArrowIv.setAlpha(alpha);
        holder.mMemberNameTv.setAlpha(alpha);
        holder.mMemberRoleTv.setAlpha(alpha);
        holder.mTeamMembersCountTv.setAlpha(alpha);
    }

    /**
     * The layout is chosen from the item at position. Sentinel layouts get a ViewHolder with no
     * view fields, and bindView relies on that by skipping them.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        View view;
        if(getItem(position) == mock_invite) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if(getItem(position) == mock_see_all_members) {
            view = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);
            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) view
                    .findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            holder.extIndicator = (ImageView)view.findViewById(R.id.external_indicator);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * Compared with the adapter position on each bind; until set it is 0, so the first row's
     * divider is hidden.
     */
    public void setLastMembersIndex(int value){
        lastMembersIndex = value;
    }

    /**
     * Read on each bind, so rows bound before a change keep their old role text until they are
     * bound again.
     */
    public void setDelegateEnabled(boolean enabled) {
        this.delegateEnabled = enabled;
    }
}
