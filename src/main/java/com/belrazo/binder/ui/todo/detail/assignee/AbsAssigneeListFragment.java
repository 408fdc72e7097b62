package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAssigneeListFragment extends
        TodoDetailSubListFragment<TodoAssigneeListPresenter> implements
        View.OnClickListener,
        SimpleBarConfigurationFactory,
        TodoAssigneeListView {
    /**
     * Returned by getItemViewType for every row after position 0; the first row uses type 0, so
     * with getViewTypeCount returning 2 both types stay in the range 0 to 1.
     */
    private static int itemViewType = 1;
    private static int counter = 0;

    /**
     * Created in onViewCreated; showUsers dereferences it, so it must exist before the presenter
     * is given the view.
     */
    protected AssigneeListAdapter mListAdapter;

    /**
     * Builds the presenter and binds it to mBinderObject before any view exists, so onViewCreated
     * can pass the view to an already initialized presenter.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set before mPresenter.onViewCreate because that call loads the members
        // and may call showUsers at once, which would fail on a null adapter.
        mListAdapter = new AssigneeListAdapter();
        getListView().setAdapter(mListAdapter);
        mPresenter.onViewCreate(this);
    }

    /**
     * Treats a null member as not a viewer; subclasses use it to ignore clicks on viewers, and
     * bind uses it to mark them.
     */
    protected boolean isViewer(BinderMember friend) {
        if (friend != null) {
            return friend.isViewer();
        }
        return false;
    }

    /**
     * Replaces the whole list on each call rather than merging, so a reload after member changes
     * cannot leave duplicates.
     */
    @Override
    public void showUsers(List<UserObject> users) {
        mListAdapter.clearItems();
        mListAdapter.addItems(users);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Row 0 is always the fixed No one entry and user rows are shifted down by one, so every
     * position-to-item mapping subtracts 1.
     */
    final class AssigneeListAdapter extends BaseAdapter {
        private AbsAssigneeListFragment fragment;
        private List<UserObject> items = new ArrayList<>();

        AssigneeListAdapter() {
            fragment = AbsAssigneeListFragment.this;
        }

        public final void clearItems() {
            items.clear();
        }

        /**
         * Null input adds nothing. BinderMember entries with status 10 are skipped, and every
         * other user, including types that are not BinderMember, is kept in the given order.
         */
        public final void addItems(List<UserObject> users) {
            if (users != null) {
                for (UserObject user : users) {
                    if (user instanceof BinderMember) {
                        if (((BinderMember) user).getStatus() != 10) {
                            items.add(user);
                        }
                    } else {
                        items.add(user);
                    }

                }
            }
        }

        /**
         * One more than the stored users to make room for the No one row; with no users the list
         * still shows that single row.
         */
        public final int getCount() {
            return items.size() + 1;
        }

        /**
         * Position 0 yields null, which the subclasses' click handlers read as the No one choice;
         * with three users, for example, position 2 returns items.get(1).
         */
        public final Object getItem(int position) {
            if (items == null) {
                return null;
            }
            if (position == 0) {
                return null;
            }
            return items.get(position - 1);
        }

        public final long getItemId(int position) {
            return 0;
        }

        public final int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return itemViewType;
            }
        }

        public final int getViewTypeCount() {
            return 2;
        }

        /**
         * Both view types inflate the same layout, so a recycled row of either type can be rebound
         * as long as its tag holds a view holder.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            AssigneeViewHolder viewHolder;
            if (convertView != null && convertView.getTag() instanceof AssigneeViewHolder) {
                rowView = convertView;
                viewHolder = (AssigneeViewHolder) convertView.getTag();
            } else {
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                viewHolder = fragment.new AssigneeViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            if (getItemViewType(position) == itemViewType) {
                final UserObject friend = (UserObject) getItem(position);
                viewHolder.bind(friend);
            } else {
                // No one row: a fixed drawable and label, with the subtitle hidden because there
                // is nothing to describe.
                viewHolder.avatar.setAvatarPictureResource(R.drawable.todo_no_one);
                viewHolder.title.setText(R.string.No_one);
                viewHolder.subtitle.setVisibility(View.GONE);
            }
            return rowView;
        }
    }

    /**
     * Looks up the row's child views once per inflated row; the constructor also hides the
     * indicator and sets the avatar border, so those settings carry over when the row is recycled.
     */
    final class AssigneeViewHolder {
        MXAvatarImageView avatar;
        TextView title;
        TextView subtitle;
        private AbsAssigneeListFragment fragment;
        private Space spacer;

        public AssigneeViewHolder(View view) {
            fragment = AbsAssigneeListFragment.this;
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) view.findViewById(R.id.spacer);
        }

        /**
         * Team and org binder members show the team name, a team avatar and a member-count
         * subtitle. BizGroupMember and TeamMember rows get an initials avatar and a visible
         * spacer. Other binder members show their name, a Viewer suffix when they are viewers, and
         * their own subtitle.
         */
        public void bind(UserObject friend) {
            String displayName = friend.getName();
            if (friend instanceof BinderMember &&
                    (((BinderMember) friend).isTeam() || ((BinderMember) friend).isOrg())) {
                displayName = ((BinderMember) friend).getTeamName();
            }

            StringBuffer sb = new StringBuffer(10);
            final String picture = friend.getPicture();
            if(friend instanceof BizGroupMember || friend instanceof TeamMember) {
                avatar.setAvatarPicture(picture, ContactInfo.getInitials(friend));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if ((friend instanceof BinderMember) &&
                        (((BinderMember) friend).isTeam() || ((BinderMember) friend).isOrg())) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (friend instanceof BinderMember) {
                    avatar.setAvatarPicture(picture, ContactInfo.getInitials(friend));
                }
                // This branch is reached only outside the BizGroupMember and TeamMember case, so
                // only BinderMember rows can carry the Viewer suffix.
                if((friend instanceof BinderMember) && fragment.isViewer((BinderMember)friend)) {
                    displayName += " (" + fragment.getString(R.string.Viewer) + ")";
                }
                spacer.setVisibility(View.GONE);
            }

            title.setText(displayName);

            if (friend instanceof BinderMember &&
                    (((BinderMember) friend).isTeam() || ((BinderMember) friend).isOrg())) {
                subtitle.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                        ((BinderMember) friend).getTeam().getMemberCount(),
                        ((BinderMember) friend).getTeam().getMemberCount()));
            } else {
                // Made visible again because a recycled No one row arrives with its subtitle
                // hidden.
                subtitle.setVisibility(View.VISIBLE);
                sb.append(friend.getSubtitle());
                subtitle.setText(sb.toString());
            }

        }
    }

    /**
     * Hides the left button and shows Close on the right; each subclass's onClick handles that
     * right button.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean inPortrait) {
        return new SimpleBarConfiguration() {
            public final void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(R.string.Assign_to);
            }
        };
    }
}
