package com.belrazo.sdk.common;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The user's contacts and teams, as the phone app's screens read them through ChatClient. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTeamsTest extends CollabTestBase {

    @Test
    public void addedContactAndNewTeamAreListed() throws Exception {
        UserRepo users = startLinked().createUserRepo();
        UserContactsInteractor contacts = new UserContactsInteractorImpl();
        contacts.init(SdkFactory.getBinderSdk(), null);
        UserContactVO dana = new UserContactVO();
        dana.setEmail("dana@evrizo.test");
        dana.setFirstName("Dana");
        dana.setLastName("Reyes");
        UserContact added = done(cb -> contacts.addContact(dana, cb));
        UserTeamsInteractor teams = new UserTeamsInteractorImpl();
        CollabTestBase.<UserTeam>done(cb -> teams.createTeam("Support", cb));

        List<User> people = result(users::getUserList);
        assertTrue(people.stream().anyMatch(u -> "Dana".equals(u.getFirstName()) && "dana@evrizo.test".equals(u.getEmail())));
        List<Team> groups = result(users::getTeamList);
        assertTrue(groups.stream().anyMatch(t -> "Support".equals(t.getTeamName())));
    }
}
