/*
 * A process-wide entry point for finding people to call, built on a contacts interactor, a teams
 * interactor and a group interactor. Callers must run initialize once before searching; until then
 * the lookup methods do nothing or return null, and after cleanup the same holds for the contacts
 * side. Searches and lookups try contacts first and consult teams only when contacts give nothing,
 * while searchOnline queries group members directly. The contact-change callbacks this class
 * registers are accepted but ignored.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.util.Log;

import java.util.List;

public class ContactsSearchApi implements UserContactsInteractor.OnUserContactCallback {

    private final static String TAG = ContactsSearchApi.class.getSimpleName();

    /**
     * The field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully constructed object.
     */
    private static volatile ContactsSearchApi instance = null;

    private UserContactsInteractor contactsInteractor;

    UserTeamsInteractor teamsInteractor;

    private BizGroupInteractor groupInteractor;

    private ContactsSearchApi() {
    }

    public static ContactsSearchApi getInstance() {
        // The unlocked check skips synchronisation once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ContactsSearchApi.class) {
                if (instance == null) {
                    instance = new ContactsSearchApi();
                }
            }
        }
        return instance;
    }

    /**
     * Builds all three interactors, but only the contacts interactor is given the SDK and this
     * object as its listener. The two subscriptions only log completion or the error code and
     * message.
     */
    public void initialize() {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);
        contactsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int err, String errMsg) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", err, errMsg);
            }
        });

        groupInteractor = new BizGroupInteractorImpl();

        teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int err, String errMsg) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", err, errMsg);
            }
        });
    }

    /**
     * Releases only the contacts interactor, so the teams and group interactors stay in place.
     * Afterwards search and addContactWithUserId do nothing, while the getContactBy methods still
     * consult teams.
     */
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
    }

    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> cb) {
        if (contactsInteractor != null)
            contactsInteractor.addContactWithUserId(userId, cb);
    }

    /**
     * The search runs in two stages. A non-empty contacts result goes straight to the callback,
     * and only a null or empty result sends the same query to teams, whose result or error is
     * forwarded unchanged. For example, a query that matches no contact but one team member yields
     * that single team result. A null callback is allowed; the result is then dropped.
     */
    public synchronized void search(final String query, final Interactor.Callback<List<UserContactSearchItem>> callback) {
        if (contactsInteractor != null) {
            contactsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                @Override
                public void onCompleted(List<UserContactSearchItem> searchItems) {
                    if (searchItems == null || searchItems.isEmpty()) {
                        if (teamsInteractor != null) {
                            teamsInteractor.search(query, new Interactor.Callback<List<UserContactSearchItem>>() {
                                @Override
                                public void onCompleted(List<UserContactSearchItem> searchItems) {
                                    if (callback != null)
                                        callback.onCompleted(searchItems);
                                }

                                @Override
                                public void onError(int err, String errMsg) {
                                    if (callback != null)
                                        callback.onError(err, errMsg);
                                }
                            });
                        }
                    } else {
                        if (callback != null)
                            callback.onCompleted(searchItems);
                    }
                }

                @Override
                public void onError(int err, String errMsg) {
                    if (callback != null)
                        callback.onError(err, errMsg);
                }
            });
        }
    }

    public void searchOnline(String query, final Interactor.Callback<List<BizGroupMember>> cb) {
        if (groupInteractor != null) {
            // The query is sent with the fixed arguments null, 0 and 100, and the caller's
            // callback is handed over directly.
            groupInteractor.searchGroupMembers(null, query, 0, 100, cb);
        }
    }

    /**
     * Returns the contacts match if there is one, otherwise the teams match, otherwise null. An
     * uninitialised instance returns null.
     */
    public UserObject getContactByPhoneNum(String phoneNum) {
        UserObject user = null;
        if (contactsInteractor != null) {
            user = contactsInteractor.getContactByPhoneNum(phoneNum);
        }

        if (user == null && teamsInteractor != null) {
            user = teamsInteractor.getContactByPhoneNum(phoneNum);
        }

        return user;
    }

    /**
     * Uses the same order as the phone-number lookup: contacts first, then teams only when
     * contacts return null.
     */
    public UserObject getContactByUserId(String userId) {
        UserObject user = null;
        if (contactsInteractor != null) {
            user = contactsInteractor.getContactByUserId(userId);
        }

        if (user == null && teamsInteractor != null) {
            user = teamsInteractor.getContactByUserId(userId);
        }

        return user;
    }

    @Override
    public void onContactsCreated(List<UserContact> list) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> list) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> list) {

    }

}
