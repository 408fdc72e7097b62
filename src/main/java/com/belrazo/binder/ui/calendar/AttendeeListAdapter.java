/*
 * Shows a list of contacts as attendee rows, where one shared sentinel item, mock_invite, stands
 * for an invite row with its own layout. newView chooses the layout by whether the item is that
 * sentinel and caches the child views in a ViewHolder. bindView fills the avatar, name, role,
 * subtitle, divider and checkbox from whichever entity type the ContactInfo wraps. Clicks on the
 * invite row and on its select-all text are passed to an ActionEventListener. sort moves the
 * sentinel first, then owners, then the current user. exist and remove match contacts by
 * reference, then email, then user id, and exist also tries entity id.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo<?>> implements View.OnClickListener {
    /**
     * A single shared instance that is always compared with ==, never equals. Putting this exact
     * object in the list makes that position render as the invite row, and every lookup skips it.
     */
    public static final ContactInfo<String> mock_invite = new ContactInfo<String>(null);
    /**
     * newView reads this flag when it inflates the invite row. The select-all TextView only exists
     * if the flag was true at that moment. The flag also decides whether getInvitees filters by
     * checked state.
     */
    private boolean checkboxMode = false;
    private boolean memberRoleVisible = false;
    private boolean memberInfoVisible = true;
    private boolean arrowVisible = true;
    /**
     * Holds the state last computed by bindView for the invite row. It is true when every contact
     * counts as an invitee. onClick sends its opposite, so it only has meaning once the invite row
     * has been bound.
     */
    private boolean selectAll = true;

    /**
     * The row at this position hides its divider. It defaults to 0, so until setLastMembersIndex
     * is called, the first row has no divider.
     */
    private int lastMembersIndex;

    protected void setCheckboxType(boolean checkboxType) {
        this.checkboxMode = checkboxType;
    }

    public void setMemberRoleVisible(boolean visible) {
        memberRoleVisible = visible;
    }

    public void setArrowVisible(boolean visible) {
        this.arrowVisible = visible;
    }

    public void setMemberInfoVisible(boolean memberInfoVisible) {
        this.memberInfoVisible = memberInfoVisible;
    }

    public AttendeeListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public ViewGroup mContentLayout;
        public CheckBox mCheckbox;
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public TextView mTeamMembersCountTv;
        public ImageView mArrowIv;
        public View mDivideLineView;
        public TextView mSelectTv;
        public ImageView mExtIndicator;

        public ContactInfo<?> mUserTag;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactInfo<?> contact = getItem(position);

        // The tag is set in newView. This cast assumes the view was inflated for the same kind of
        // item, invite or contact, because the two holders fill different fields.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUserTag = contact;

        if (contact == mock_invite) {
            if (holder.mSelectTv != null) {
                // A count of 1 or less means the sentinel is the only item. In that case the
                // select text is hidden and the whole content area acts as the invite button.
                // Otherwise the content area's listener is cleared, so only the title, the icon
                // and the select text respond.
                if (getCount() <= 1) {
                    holder.mSelectTv.setVisibility(View.GONE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(this);
                    }
                } else {
                    holder.mSelectTv.setVisibility(View.VISIBLE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(null);
                    }
                }

                // getInvitees never includes the sentinel, so equality with getCount() - 1 means
                // every contact is selected. For example, with 4 items (the sentinel plus 3
                // contacts), 3 checked shows Deselect All and 2 checked shows Select All.
                if (getInvitees().size() == getCount() - 1) {
                    selectAll = true;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.AGIPC_DeselectAll));
                } else {
                    selectAll = false;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.Select_All));
                }
                holder.mSelectTv.setOnClickListener(this);

            } else {
                if (holder.mContentLayout != null) {
                    holder.mContentLayout.setOnClickListener(this);
                }
            }
        } else {

            ContactInfo contactInfo = contact;
            holder.mMemberRoleTv.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);

            Object userObject = contactInfo.getUserObject();
            // The avatar URL is only read from a UserObject. For any other type it stays null and
            // only initials are passed to the avatar view.
            String avatarURL = null;
            if (userObject instanceof UserObject) {
                avatarURL = ((UserObject) userObject).getPicture2x();
            }
            // Presence is switched off before the type checks. Branches that do not compute
            // presence therefore leave it hidden.
            holder.mIconIv.setBorderWidth(2);
            holder.mIconIv.showPresence(false);
            boolean isTeam = false;
            String teamName = null;
            int memberSize = 0;
            // The first matching instanceof wins. An object that also matches an earlier check
            // never reaches a later branch, so the order of these checks decides the avatar and
            // the role handling.
            if (userObject instanceof UserContact) {
                UserContact userContact = (UserContact) userObject;

                String nameInitials = ContactInfo.getInitials(userContact);
                holder.mIconIv.setAvatarPicture(avatarURL, nameInitials);
                boolean isOnline = userContact.isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(isOnline);
            } else if (userObject instanceof BinderMember) {
                BinderMember binderMember = (BinderMember) userObject;
                if (binderMember.isTeam()) {
                    teamName = binderMember.getTeamName();
                    if (binderMember.getTeam() != null) {
                        memberSize = binderMember.getTeam().getMemberCount();
                    }
                    holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    isTeam = true;
                } else {
                    String nameInitials = ContactInfo.getInitials(binderMember);
                    holder.mIconIv.setAvatarPicture(avatarURL, nameInitials);
                    boolean isOnline = binderMember.isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
                    holder.mIconIv.showPresence(isOnline);
                }

                // The role label is only written for BinderMember rows. Owner takes precedence
                // over status, status value 10 shows Pending, and anything else shows Accepted.
                if (binderMember.isOwner()) {
                    holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                } else if (binderMember.getStatus() == 10) {
                    holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Pending)));
                } else {
                    holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Accepted)));
                }
            } else if (userObject instanceof UserObject) {
                String nameInitials = ContactInfo.getInitials((UserObject) userObject);
                holder.mIconIv.setAvatarPicture(avatarURL, nameInitials);
                boolean isOnline = ((UserObject) userObject).isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(isOnline);
            } else if (userObject instanceof UserTeam) {
                teamName = ((UserTeam) userObject).getName();
                memberSize = ((UserTeam) userObject).getMemberCount();
                holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                isTeam = true;
            } else if (userObject instanceof BizGroupMember) {
                BizGroupMember groupMember = (BizGroupMember) userObject;
                String nameInitials = ContactInfo.getInitials(groupMember);
                holder.mIconIv.setAvatarPicture(avatarURL, nameInitials);
                boolean isOnline = groupMember.isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(isOnline);
            } else {
                holder.mIconIv.setAvatarPicture(null, null);
                holder.mIconIv.showPresence(false);
            }

            // The external indicator is hidden by default. Only a row that is neither a team nor
            // the current user can turn it back on, below.
            if (holder.mExtIndicator != null) {
                holder.mExtIndicator.setVisibility(View.GONE);
            }
            if (isTeam) {
                holder.mMemberNameTv.setText(teamName);
                holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
                // memberSize stays 0 when the team object is null or reports no members, and the
                // count text is then cleared. For a count of 3, getQuantityString picks the plural
                // form for 3 and substitutes 3 into it.
                if (memberSize != 0) {
                    holder.mTeamMembersCountTv.setText(ApplicationDelegate.getContext().getResources()
                            .getQuantityString(R.plurals.members, memberSize, memberSize));
                } else {
                    holder.mTeamMembersCountTv.setText("");
                }
            } else {
                // The current user gets a "(Me)" suffix, and the external indicator is hidden
                // for that row.
                if (isCurrentUser(contact)) {
                    holder.mMemberNameTv
                            .setText(contact.getDisplayName() + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    holder.mMemberNameTv.setText(contact.getDisplayName());
                    if (holder.mExtIndicator != null) {
                        // A row is marked external only when the feature flag is on, the signed-in
                        // user belongs to an org, and the contact's org id differs from the
                        // user's. TextUtils.equals(null, "x") is false, so a contact with no org
                        // id is also marked external.
                        boolean isExt = Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                                && MyProfileInteractorImpl.getInstance().isOrgMember() && contact != null
                                && !TextUtils.equals(contact.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId()) ? true : false;
                        holder.mExtIndicator.setVisibility(isExt ? View.VISIBLE : View.GONE);
                    }
                }
                // Only UserObject rows get a subtitle. Other non-team rows keep whatever text and
                // visibility the subtitle view already had.
                if (userObject instanceof UserObject) {
                    String subTitle = "";
                    String orgName = "";
                    if (userObject instanceof Me) {
                        orgName = ((Me) userObject).getOrgName();
                    } else {
                        orgName = ((UserObject) userObject).getOrgName();
                    }
                    String jobTitle = ((UserObject) userObject).getJobTitle();
                    // The subtitle is chosen as follows. With both an org and a title it reads
                    // "Org | Title". With no org it is the title, or the email if there is no
                    // title either. With an org but no title it is just the org. For example, org
                    // "Acme" with an empty title gives "Acme".
                    if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                        subTitle = String.format("%s | %s", orgName, jobTitle);
                    } else if (TextUtils.isEmpty(orgName)) {
                        if (!TextUtils.isEmpty(jobTitle)) {
                            subTitle = jobTitle;
                        } else {
                            subTitle = ((UserObject) userObject).getEmail();
                        }
                    } else {
                        subTitle = orgName;
                    }
                    // An empty subtitle is always hidden, even when memberInfoVisible is true.
                    if (!TextUtils.isEmpty(subTitle)) {
                        holder.mTeamMembersCountTv.setText(subTitle);
                        holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
                    } else {
                        holder.mTeamMembersCountTv.setVisibility(View.GONE);
                    }
                }
            }

            if (position == lastMembersIndex) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }

            // In checkbox mode the checkbox replaces the arrow and mirrors the contact's checked
            // flag. Otherwise the arrow obeys arrowVisible.
            if (checkboxMode) {
                holder.mCheckbox.setVisibility(View.VISIBLE);
                holder.mArrowIv.setVisibility(View.GONE);
                holder.mCheckbox.setChecked(contact.isChecked());
            } else {
                holder.mCheckbox.setVisibility(View.GONE);
                holder.mArrowIv.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The contact counts as the current user only when it wraps a UserObject that either reports
     * itself as myself or has the same user id as the signed-in profile.
     */
    private static boolean isCurrentUser(ContactInfo<?> contact) {
        Object userObject = contact.getUserObject();
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).isMyself() || TextUtils.equals(((UserObject) userObject).getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())
                    ;
        }
        return false;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();

        View view = null;

        // The invite row uses one of two layouts. Only the checkbox-mode layout has the tv_select
        // view, so mSelectTv stays null in the other mode.
        if (getItem(position) == mock_invite) {
            if (checkboxMode) {
                view = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                holder.mSelectTv = (TextView) view.findViewById(R.id.tv_select);
            } else {
                view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }

            TextView tvTitleView = (TextView) view.findViewById(R.id.tv_title);
            tvTitleView.setText(R.string.Invite);
            // The title, the icon and, when bindView enables it, the content area all route to
            // onClick, which calls clickOnInvite.
            tvTitleView.setOnClickListener(this);

            holder.mContentLayout = (ViewGroup) view.findViewById(R.id.layout_content);

            view.findViewById(R.id.invite_member_icon).setOnClickListener(this);

        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);

            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);

            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);

            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);

            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);

            holder.mTeamMembersCountTv = (TextView) view.findViewById(R.id.tv_team_members_count);

            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);

            holder.mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.mExtIndicator = (ImageView) view.findViewById(R.id.external_indicator);

        }

        view.setTag(holder);

        return view;
    }

    /**
     * These callbacks come from the invite row. setSelectAll receives the requested new state. The
     * adapter changes no checked flags itself, so the listener has to do that and refresh the
     * list.
     */
    public interface ActionEventListener {
        void setSelectAll(boolean isSelectAll);

        void clickOnInvite(View v);
    }

    private ActionEventListener actionEventListener;

    public void setActionEventListener(ActionEventListener actionEventListener) {
        this.actionEventListener = actionEventListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_select) {
            // This sends the opposite of the selectAll value computed at the last bind. Clicking
            // Deselect All therefore requests false.
            boolean is_select_all = !selectAll;

            if (null != actionEventListener) {
                actionEventListener.setSelectAll(is_select_all);
            }

        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (null != actionEventListener) {
                actionEventListener.clickOnInvite(v);
            }
        }
    }

    /**
     * The ordering is: the sentinel first; then owners before non-owners, but only when both sides
     * wrap a BinderMember; then the current user before everyone else. All other pairs compare as
     * 0.
     */
    private Comparator<ContactInfo<?>> sortComparator = new Comparator<ContactInfo<?>>() {

        @Override
        public int compare(ContactInfo<?> contact1, ContactInfo<?> contact2) {
            if (contact1 == mock_invite) {
                return -1;
            } else if (contact2 == mock_invite) {
                return 1;
            }

            Object user1 = contact1.getUserObject();
            Object user2 = contact2.getUserObject();

            if ((user1 instanceof BinderMember) && (user2 instanceof BinderMember)) {
                BinderMember contactInfo1 = (BinderMember) user1;
                BinderMember contactInfo2 = (BinderMember) user2;
                if (contactInfo1.isOwner() && (!contactInfo2.isOwner())) {
                    return -1;
                } else if ((!contactInfo1.isOwner()) && contactInfo2.isOwner()) {
                    return 1;
                }
            }

            if (isCurrentUser(contact1) && !isCurrentUser(contact2)) {
                return -1;
            } else if (!isCurrentUser(contact1) && isCurrentUser(contact2)) {
                return 1;
            }

            return 0;
        }
    };

    public void setLastMembersIndex(int lastMembersIndex) {
        this.lastMembersIndex = lastMembersIndex;
    }

    /**
     * Sorts the backing list in place. Collections.sort is stable, so ties keep their insertion
     * order. This method does not notify observers itself.
     */
    public void sort() {
        Collections.sort(mObjects, sortComparator);
    }

    /**
     * Each contact added through this overload starts out checked, so in checkbox mode it is
     * immediately counted by getInvitees.
     */
    public void addAll(List<ContactInfo<?>> collection) {
        if (collection != null && !collection.isEmpty()) {
            for (ContactInfo<?> tagged : collection) {
                tagged.setChecked(true);
            }
        }
        super.addAll(collection);
    }

    /**
     * The sentinel is always excluded. In checkbox mode only checked contacts are returned;
     * otherwise every contact is returned.
     */
    public List<ContactInfo<?>> getInvitees() {
        List<ContactInfo<?>> contacts = new ArrayList<ContactInfo<?>>();

        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            ContactInfo<?> contact = getItem(i);

            if (checkboxMode) {
                if (contact != mock_invite && contact.isChecked()) {
                    contacts.add(contact);
                }
            } else {
                if (contact != mock_invite) {
                    contacts.add(contact);
                }
            }

        }

        return contacts;
    }

    /**
     * After a reference check, only the first key that both sides have is compared: email, else
     * user id, else entity id. For example, if both have emails that differ, the result is no
     * match even when their user ids are equal.
     */
    public boolean exist(ContactInfo<?> another) {
        if (another == null) {
            return false;
        }

        int count = super.getCount();
        String anotherEmail = another.getEmail();
        String anotherUserId = another.getUserId();
        String anotherEntityId = null;
        if (another.getUserObject() instanceof EntityBase) {
            anotherEntityId = ((EntityBase) another.getUserObject()).getId();
        }

        for (int i = 0; i < count; i++) {
            ContactInfo<?> contact = getItem(i);
            if (contact == null || contact == mock_invite)
                continue;

            if (another == contact) {
                return true;
            }
            String email = contact.getEmail();
            String userId = contact.getUserId();
            String entityId = null;
            if (contact.getUserObject() instanceof EntityBase) {
                entityId = ((EntityBase) contact.getUserObject()).getId();
            }

            if (!TextUtils.isEmpty(anotherEmail) && !TextUtils.isEmpty(email)) {
                if (TextUtils.equals(anotherEmail, email)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(anotherUserId) && !TextUtils.isEmpty(userId)) {
                if (TextUtils.equals(anotherUserId, userId)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(anotherEntityId) && !TextUtils.isEmpty(entityId)) {
                if (TextUtils.equals(anotherEntityId, entityId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same matching as exist without the entity id step. It removes only the first
     * matching contact and stops. The sentinel is never removed this way, and input that matches
     * nothing leaves the list unchanged.
     */
    @Override
    public void remove(ContactInfo<?> another) {
        if (another == null) {
            return;
        }

        int count = super.getCount();

        String anotherEmail = another.getEmail();
        String anotherUserId = another.getUserId();

        for (int i = 0; i < count; i++) {
            ContactInfo<?> contact = getItem(i);
            if (contact == null || contact == mock_invite)
                continue;

            if (another == contact) {
                super.remove(contact);
                return;
            }

            String email = contact.getEmail();
            String userId = contact.getUserId();

            if (!TextUtils.isEmpty(anotherEmail) && !TextUtils.isEmpty(email)) {
                if (TextUtils.equals(anotherEmail, email)) {
                    super.remove(contact);
                    return;
                }
            } else if (!TextUtils.isEmpty(anotherUserId) && !TextUtils.isEmpty(userId)) {
                if (TextUtils.equals(anotherUserId, userId)) {
                    super.remove(contact);
                    return;
                }
            }
        }
    }

}
