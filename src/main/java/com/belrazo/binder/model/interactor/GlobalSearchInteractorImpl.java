/*
 * Runs global searches over binders, contacts, teams and business group members. Binder search
 * sends SEARCH_BOARD for the current user and maps each returned board id to a UserBinder, reusing
 * instances from a per-instance cache. The contact and team searches fetch full collections
 * through their own interactors and filter them locally by case-insensitive substring match, while
 * the business search hands the keyword to BizGroupInteractorImpl.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {

    private static final String logTag = GlobalSearchInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Keyed by board id and kept for the lifetime of this instance. A board returned by several
     * searches maps to the same UserBinder object, and entries are never removed.
     */
    private Map<String, UserBinder> userBinderCache = new HashMap<>();

    public GlobalSearchInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void searchBinders(String keyword, final Interactor.Callback<List<UserBinder>> callback) {
        // Default page: from index 0, with a size of 100.
        searchBinders(keyword, 0, 100, callback);
    }

    @Override
    public void searchBinders(String keyword, int fromIndex, int size, final Interactor.Callback<List<UserBinder>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // The current user's id is the request's object id, and it is also set on each UserBinder
        // built from the reply.
        req.setObjectId(binderSdk.getUserId());

        req.addDataItem("keyword", keyword);
        req.addDataItem("from_index", fromIndex);
        req.addDataItem("size", size);

        Log.i(logTag, "searchBinders(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Any code other than SUCCESS goes to onError; this differs from the file creates,
                // which ignore codes other than SUCCESS and ERROR.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> result = new ArrayList<>();
                    JsonResponseData rspData = response.getDatas();
                    // A SUCCESS reply with no data or no boards list still yields an empty list,
                    // not an error.
                    if (rspData != null) {
                        List<JsonResponseData> binders = rspData.datasWithKey("boards");
                        if (binders != null) {
                            for (JsonResponseData binderData : binders) {
                                String id = binderData.stringValueWithKey("id");

                                // A cached binder is reused as is; only new ids create and store a
                                // UserBinder.
                                UserBinder binder = userBinderCache.get(id);
                                if (binder == null) {
                                    binder = new UserBinder();
                                    binder.setId(id);
                                    binder.setObjectId(binderSdk.getUserId());
                                    userBinderCache.put(id, binder);
                                }

                                // The result keeps the order in which the boards appear in the
                                // reply.
                                result.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Interactor.Callback<List<UserContact>> callback) {
        // A new contacts interactor is built on each call, initialised with the shared sdk and
        // null as its second argument.
        UserContactsInteractor userContactsInteractor = new UserContactsInteractorImpl();
        userContactsInteractor.init(binderSdk, null);
        userContactsInteractor.retrieveContacts(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                List<UserContact> result = new ArrayList<>();
                if (contacts != null) {
                    for (UserContact contact : contacts) {
                        // A contact matches when the lowercased keyword occurs in any of last
                        // name, first name, name, email, department, division or phone number, and
                        // empty fields are skipped. Example: keyword "LAB" matches department
                        // "Biolab". A null or empty keyword matches nothing, so the result is an
                        // empty list.
                        if ((!TextUtils.isEmpty(contact.getLastName())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getLastName().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getFirstName())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getFirstName().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getName())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getName().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getEmail())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getEmail().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getDepartment())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getDepartment().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getDivision())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getDivision().toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                                || (!TextUtils.isEmpty(contact.getPhoneNum())
                                && !TextUtils.isEmpty(keyword)
                                && contact.getPhoneNum().toLowerCase().indexOf(keyword.toLowerCase()) != -1)) {
                            result.add(contact);
                        }
                    }
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            // Load errors are passed on to callback.
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Interactor.Callback<List<UserTeam>> callback) {
        // The teams interactor is created per call and used without an init call.
        UserTeamsInteractorImpl userTeamsInteractor = new UserTeamsInteractorImpl();
        userTeamsInteractor.retrieveTeams(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                List<UserTeam> result = new ArrayList<>();
                if (teams != null) {
                    for (UserTeam team : teams) {
                        // Only teams whose getType() is 10 and whose name contains the keyword,
                        // ignoring case, are kept. An empty keyword again gives an empty list.
                        if (team.getType() == 10
                                && !TextUtils.isEmpty(team.getName())
                                && !TextUtils.isEmpty(keyword)
                                && team.getName().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            result.add(team);
                        }
                    }
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void searchBusinessContacts(final String keyword, Interactor.Callback<List<BizGroupMember>> callback) {
        BizGroupInteractorImpl bizGroupInteractor = new BizGroupInteractorImpl();
        // Passes the keyword through with a null first argument and the values 0 and 200. callback
        // receives whatever that interactor reports, with no local filtering.
        bizGroupInteractor.searchGroupMembers(null, keyword, 0, 200, callback);
    }
}
