package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject>
        implements
        BinderInteractor.OnBinderCallback,
        TodoAssigneeListPresenter {
    private static final String TAG = "TodoAssigneeListPresenterImpl";
    /**
     * Orders members by name, ignoring case, and treats a null name as empty so it sorts first;
     * for example "bob", null, "Alice" becomes null, "Alice", "bob".
     */
    private static Comparator<BinderMember> nameComparator = new Comparator() {

        public int compare(Object lhs, Object rhs) {
            String lhsName = ((BinderMember) lhs).getName();
            String rhsName = ((BinderMember) rhs).getName();
            if (lhsName == null) {
                lhsName = "";
            }

            if (rhsName == null) {
                rhsName = "";
            }
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };
    /**
     * Set by initialize; loadMembers dereferences it, so it must be set before the view is created
     * or any callback arrives.
     */
    private BinderObject binder;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView view) {
        super.onViewCreate(view);
        loadMembers();
    }

    /**
     * Sorts the binder's own member list in place, so the new order is also seen by anything else
     * holding that list.
     */
    private void loadMembers() {
        List<UserObject> userList = new ArrayList<>();
        List<BinderMember> members = binder.getMembers();
        // Sorting is skipped for empty or single-member lists, where the order cannot change.
        if (members != null && members.size() > 1) {
            Collections.sort(members, nameComparator);
        }

        if (members != null) {
            Iterator<BinderMember> iterator = members.iterator();
            while (iterator.hasNext()) {
                BinderMember member = iterator.next();
                // Null members and members with login type 100 are left out of the result and also
                // removed from the binder's list through the iterator.
                if (member != null && member.getLoginType() != 100) {
                    // A team is listed first, followed directly by its non-null TeamMembers in the
                    // team's own order; with sorted members alice, b (a team of x and y) and
                    // carol, the result is alice, b, x, y, carol.
                    if (member.isTeam()) {
                        userList.add(member);

                        UserTeam team = member.getTeam();
                        if (team != null) {
                            List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (TeamMember teamMember : teamMembers) {
                                    if (teamMember != null) {
                                        userList.add(teamMember);
                                    }
                                }
                            }
                        }
                    } else {
                        userList.add(member);
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        // With no attached view, the sort and removals still happen but nothing is shown.
        if (mView != null) {
            mView.showUsers(userList);
        }
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);

        // Progress is shown before the request; hiding it is left to the callback from
        // getCallbackWithHideProgressOnly.
        showProgress();

        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(binderTodo, null);
        interactor.assignTo(userObject, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setTeamId(String teamId) {

    }

    @Override
    public void onBinderLoadSuccess(boolean loaded) {
        // Hides progress and reloads, so the reloaded binder's members replace the displayed list.
        hideProgress();
        loadMembers();
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    /**
     * Created, deleted and updated member events all rebuild the full list rather than patching
     * it, which keeps the sort order and the team grouping consistent.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        loadMembers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        loadMembers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        loadMembers();
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }
}
