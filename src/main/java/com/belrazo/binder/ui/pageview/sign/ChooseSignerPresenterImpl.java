/*
 * Presents the list of people who can be picked as a signer for a binder's signature file, built
 * from the binder's members plus any signees already on the file. initialize stores the binder and
 * creates the interactor, so it must run before onViewCreate, which shows progress, registers this
 * presenter as the interactor callback and starts the load. A successful load fetches owner
 * privileges and then hides progress and builds the list. Member create, update and delete events
 * rebuild the list. A picked user or typed email is posted on the shared event bus.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseSignerPresenterImpl extends MvpPresenterBase<ChooseSignerView, BinderObject> implements
        BinderInteractor.OnBinderCallback, ChooseSignerPresenter {

    private BinderObject binderObject;
    private SignatureFile signatureFile;
    private BinderInteractorImpl interactor;

    /**
     * Orders members by name ignoring case; a null name counts as the empty string, so it sorts
     * first (null vs "adam" compares "" with "adam").
     */
    private static Comparator<BinderMember> nameComparator = (m1, m2) -> {
        String n1 = m1.getName();
        String n2 = m2.getName();
        if (n1 == null)
            n1 = "";
        if (n2 == null)
            n2 = "";
        return n1.compareToIgnoreCase(n2);
    };
    /**
     * Stays null until fetchOwnerCap completes or fails, so getBinderMemberPrivileges returns null
     * before then, and also after a load error.
     */
    BinderMemberPrivileges memberPrivileges;

    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;

        interactor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(ChooseSignerView view) {
        super.onViewCreate(view);

        mView.showProgress();
        // The callback is registered before load so the load results reach onBinderLoadSuccess or
        // the error handlers.
        interactor.init(this);
        interactor.load(binderObject.getObjectId(), null);
    }

    /**
     * Builds a flat list: members sorted by name; each team is followed by its non-null team
     * members; then signee actors not already present. For example, members [team "B" with x and
     * y, "a"] yields [a, B, x, y].
     */
    final void refreshUsers() {
        List<UserObject> users = new ArrayList<>();
        // The iterator removals below edit the list returned here.
        List<BinderMember> members = FilterBotUtil.filterBotMembers(binderObject.getMembers());
        // A list of zero or one members needs no sorting.
        if (null != members && members.size() > 1) {
            Collections.sort(members, nameComparator);
        }
        if (members != null) {
            for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
                BinderMember member = it.next();
                if (member == null) {
                    it.remove();
                    continue;
                }

                // Each team entry is added before its members, so every team's members follow it
                // directly.
                if (member.isTeam()) {
                    users.add(member);

                    UserTeam team = member.getTeam();
                    if (team != null) {
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers != null)
                            for (TeamMember teamMember : teamMembers) {
                                if (teamMember != null)
                                    users.add(teamMember);
                            }
                    }
                } else {
                    // A non-team member with status 10 is removed from the members list and not
                    // shown.
                    if (member.getStatus() == 10) {
                        it.remove();
                        continue;
                    }
                    users.add(member);
                }
            }
        }

        SignatureFile file = this.signatureFile;
        if (file != null) {
            List<BinderSignee> signees = file.getOrderedSignees();
            if (signees != null && signees.size() > 0) {
                for (BinderSignee signee : signees) {
                    // The contains check depends on UserObject equality and stops an actor who is
                    // already listed from being added again. New actors are appended in signing
                    // order.
                    if (signee.getActor() != null && !users.contains(signee.getActor())) {
                        users.add(signee.getActor());
                    }
                }
            }
        }

        // The view may have been detached by the time a callback arrives.
        if (null != mView) {
            mView.showUsers(users);
        }
    }

    /**
     * Binder events other than member changes and load results leave the list unchanged.
     */
    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // The passed list is ignored; the whole list is rebuilt from binderObject.
        refreshUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        refreshUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        refreshUsers();
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderLoadSuccess(boolean isUpdated) {
        if (interactor != null) {
            // Privileges are fetched before the list is shown, so they are set by the time users
            // appear.
            interactor.fetchOwnerCap(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    // The result is read as a string-keyed map; if the key is absent,
                    // memberPrivileges keeps its previous value.
                    Map<String, Object> response = (Map<String, Object>) result;
                    if (response.containsKey("board_viewer_privileges")) {
                        memberPrivileges = (BinderMemberPrivileges) response.get("board_viewer_privileges");
                    }

                    if (null != mView) {
                        hideProgress();
                        refreshUsers();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    //fall back to default privileges.
                    memberPrivileges = new BinderMemberPrivileges(12288L);
                    if (null != mView) {
                        refreshUsers();
                        hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
        // After a load error, progress is still cleared, and the list shows whatever members
        // binderObject already holds.
        if (null != mView) {
            hideProgress();
            refreshUsers();
        }
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        if (null != mView) {
            hideProgress();
            refreshUsers();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void postData(UserObject user) {
        // The chosen user is sent as action code 163; bus subscribers act on the selection.
        ActionEvent event = new ActionEvent(user, 163);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void postEmail(String email) {
        // A typed email is sent the same way under action code 182.
        ActionEvent event = new ActionEvent(email, 182);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void setSignatureFile(SignatureFile file) {
        // Only affects later refreshes, so set it before the load completes for its signees to
        // appear.
        this.signatureFile = file;
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        return memberPrivileges;
    }
}
