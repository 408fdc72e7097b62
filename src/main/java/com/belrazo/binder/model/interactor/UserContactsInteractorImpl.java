/*
 * Holds the current user's contacts in contactCache, keyed by contact id, and fills it from a
 * subscription, a one-shot list request and add-contact replies. init must be called first,
 * because it supplies the SDK and the callback that receives ADD, UPDATE and DELETE notices from
 * the subscription. search, getContactByPhoneNum and getContactByUserId scan the cache linearly,
 * and the phone and user-id lookups check the current user from MyProfileInteractorImpl before any
 * contact. Cache reads and writes are made inside blocks synchronized on contactCache.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.vo.UserContactVO;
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

import org.apache.commons.lang3.StringUtils;

public class UserContactsInteractorImpl implements UserContactsInteractor{
    private static final String TAG = "UserContactsInteractorImpl";
    /**
     * Supplied by init, not the constructor; subscribe and retrieveContacts throw
     * IllegalStateException while it is null, and the other request methods assume it is set.
     */
    private MxBinderSdk binderSdk;

    /**
     * The same id is the request id and the subscription listener key; null once unsubscribed.
     */
    private String subscribeId;
    /**
     * Maps contact id to the single UserContact instance handed out for it; the map itself is the
     * lock for guarded access, and being final that lock object never changes.
     */
    private final Map<String, UserContact> contactCache = new HashMap<>();
    /**
     * Receives subscription change notices; separate from the per-call callbacks passed to
     * subscribe and retrieveContacts.
     */
    private OnUserContactCallback callback;

    public UserContactsInteractorImpl() {}

    @Override
    public void init(MxBinderSdk binderSdk, OnUserContactCallback callback) {
        this.binderSdk = binderSdk;
        this.callback = callback;
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserContact>> callback) {
        if (null == binderSdk) throw new IllegalStateException("mBinderSdk must not be null");

        // Any previous subscription is dropped so only one listener is registered.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> contactDatas = datas.datasWithKey("contacts");
                        // Only ids not yet cached get a new UserContact; existing instances are
                        // left untouched, and ids missing from the reply stay cached.
                        synchronized (contactCache) {
                            for (JsonResponseData contactData : contactDatas) {
                                String contactId = contactData.stringValueWithKey("id");
                                UserContact contact = contactCache.get(contactId);
                                if(contact == null) {
                                    contact = new UserContact(binderSdk.getUserId(), contactId);
                                    contactCache.put(contactId, contact);
                                }
                            }
                        }
                    }
                    // HashMap.values() is a live view, so the collection the callback holds
                    // reflects later additions and removals in the cache.
                    if (null != callback) callback.onCompleted(contactCache.values());
                    return;
                }
                if (null != callback) callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
            @Override
            public void onResponse(JsonResponse response, String msg) {
                handleContactsUpdated(response);
            }
        });
        // The listener was registered under this id before the request is sent, so replies for it
        // reach onExecute or onResponse.
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "contacts");
        req.addOptionItem("is_initall_contact", true);
        req.setSubscribe(true);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveContacts(final Interactor.Callback<Collection<UserContact>> callback) {
        if (null == binderSdk) throw new IllegalStateException("mBinderSdk must not be null");

        // This one-shot request leaves any subscription in place and only merges new ids into the
        // cache.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "contacts");

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> contactDatas = datas.datasWithKey("contacts");
                        synchronized (contactCache) {
                            for (JsonResponseData contactData : contactDatas) {
                                String contactId = contactData.stringValueWithKey("id");
                                UserContact contact = contactCache.get(contactId);
                                if(contact == null) {
                                    contact = new UserContact(binderSdk.getUserId(), contactId);
                                    contactCache.put(contactId, contact);
                                }
                            }
                        }
                    }
                    if (null != callback) callback.onCompleted(contactCache.values());
                    return;
                }
                if (null != callback) callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    @Override
    public void addContact(UserContactVO userContactVO, final Interactor.Callback<UserContact> callback) {
        JsonRequest req = new JsonRequest("ADD_CONTACT");
        String reqId = UUID.randomUUID().toString();
        req.setRequestId(reqId);
        req.setObjectId(binderSdk.getUserId());
        // Each of email, first name and last name is sent only when non-empty; a VO with all three
        // empty sends a request with no contact data.
        if (!StringUtils.isEmpty(userContactVO.getEmail())) {
            req.addDataItem("email", userContactVO.getEmail());
        }
        if (!StringUtils.isEmpty(userContactVO.getFirstName())) {
            req.addDataItem("first_name", userContactVO.getFirstName());
        }
        if (!StringUtils.isEmpty(userContactVO.getLastName())) {
            req.addDataItem("last_name", userContactVO.getLastName());
        }
        Log.d(TAG, "addContact(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Contact invited/added
                    JsonResponseData datas = response.getDatas();
                    // The new contact's id comes back as item_id; the cached instance is reused if
                    // a subscription notice already added it, so both paths share one object.
                    final String contactId = datas.stringValueWithKey("item_id");
                    UserContact contact;
                    synchronized (contactCache) {
                        contact = contactCache.get(contactId);
                        if (contact == null) {
                            contact = new UserContact();
                            contact.setObjectId(binderSdk.getUserId());
                            contact.setId(contactId);
                            contactCache.put(contactId, contact);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(contact);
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
    public void addContactWithUserId(String userId, final Interactor.Callback<UserContact> callback) {
        // An empty id is logged and the method returns without a request, and the callback is not
        // called in that case either.
        if (StringUtils.isEmpty(userId)) {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("ADD_CONTACT");
        String reqId = UUID.randomUUID().toString();
        req.setRequestId(reqId);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("contact_user_id", userId);
        Log.d(TAG, "addContactWithUserId(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String msg) {
                // The response is ignored; the callback is not notified.
            }
        });
    }

    @Override
    public synchronized void search(String key, Interactor.Callback<List<UserContactSearchItem>> callback) {
        List<UserContactSearchItem> results = new ArrayList<>();
        synchronized (contactCache) {
            for (UserContact contact : contactCache.values()) {
                String phoneNum = contact.getPhoneNum();
                String extPhoneNum = contact.getExtPhoneNum();
                String workPhoneNum = contact.getWorkPhoneNum();
                if (!StringUtils.isEmpty(extPhoneNum) && extPhoneNum.indexOf(key) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(contact);
                    searchItem.setIsExtPhoneNumMatched(true);
                    results.add(searchItem);
                }
                if (!StringUtils.isEmpty(workPhoneNum) && workPhoneNum.indexOf(key) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(contact);
                    searchItem.setIsWorkPhoneNumMatched(true);
                    results.add(searchItem);
                }
                if (!StringUtils.isEmpty(phoneNum) && phoneNum.indexOf(key) != -1) {
                    UserContactSearchItem searchItem = new UserContactSearchItem(contact);
                    searchItem.setIsPhoneNumMatched(true);
                    results.add(searchItem);
                }
            }
        }

        // Results go to the callback on the caller's thread; the list is empty when nothing
        // matches.
        if(null != callback) {
            callback.onCompleted(results);
        }
    }

    @Override
    public synchronized UserObject getContactByPhoneNum(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) return null;

        // The current user is checked first, so a number shared by the user and a contact resolves
        // to the user.
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (currentUser != null) {
            // PhoneNumberUtils.compare matches differently formatted forms of a number instead of
            // requiring identical strings.
            if (PhoneNumberUtils.compare(phoneNum, currentUser.getPhoneNum())
                    || PhoneNumberUtils.compare(phoneNum, currentUser.getWorkPhoneNum())
                    || PhoneNumberUtils.compare(phoneNum, currentUser.getExtPhoneNum())) {
                // current user
                return currentUser;
            }
        }
        synchronized (contactCache) {
            // The first match in HashMap iteration order wins, and that order is unspecified, so
            // with two contacts sharing a number either may be returned.
            for (UserContact contact : contactCache.values()) {
                if (PhoneNumberUtils.compare(phoneNum, contact.getPhoneNum())
                        || PhoneNumberUtils.compare(phoneNum, contact.getWorkPhoneNum())
                        || PhoneNumberUtils.compare(phoneNum, contact.getExtPhoneNum())) {
                    return contact;
                }
            }
        }
        return null;
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        if (StringUtils.isEmpty(userId)) return null;

        // A match with the signed-in user's id returns the profile object and skips the contact
        // scan.
        if(StringUtils.equals(binderSdk.getUserId(), userId)) {
            // current user
            return MyProfileInteractorImpl.getInstance().getCurrentUser();
        }

        synchronized (contactCache) {
            for (UserContact contact : contactCache.values()) {
                // Matches on the contact's user id, not on the cache key, which is the contact id,
                // hence the linear scan.
                if (StringUtils.equals(contact.getUserId(), userId)) {
                    return contact;
                }
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        // Only the subscription is dropped; unlike the category interactor, the callback and the
        // cache are kept.
        unsubscribe();
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private void handleContactsUpdated(JsonResponse data) {
        if (null == data) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }
        UserContact contact;
        // Each list is created only when an entry of that kind arrives, so null means none
        // occurred.
        List<UserContact> added = null, updated = null, removed = null;
        // Non-success notices are ignored without informing the callback.
        if (data.isRequestSuccess()) {
            JsonResponseData datas = data.getDatas();
            List<JsonResponseData> contactDatas = datas.datasWithKey("contacts");
            if (null != contactDatas) {
                synchronized (contactCache) {
                    for (JsonResponseData contactData : contactDatas) {
                        String contactId = contactData.stringValueWithKey("id");
                        String operation = contactData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            contact = contactCache.get(contactId);
                            // An ADD for an already cached id reports the existing instance
                            // without changing it.
                            if (contact == null) {
                                contact = new UserContact();
                                contact.setId(contactId);
                                contact.setObjectId(binderSdk.getUserId());
                                contactCache.put(contactId, contact);
                            }
                            if(null == added) added = new ArrayList<>();
                            added.add(contact);
                        } else if ("UPDATE".equals(operation)) {
                            contact = contactCache.get(contactId);
                            // UPDATE changes no field on the cached contact; it only reports the
                            // instance, and unknown ids are skipped.
                            if (contact != null) {
                                if(null == updated) updated = new ArrayList<>();
                                updated.add(contact);
                            }
                        } else if ("DELETE".equals(operation)) {
                            contact = contactCache.remove(contactId);
                            if (contact != null) {
                                if(null == removed) removed = new ArrayList<>();
                                removed.add(contact);
                            }
                        }
                    }
                }
            }

            // Runs after the lock is released. Example: [ADD a, DELETE b uncached, UPDATE a]
            // yields added=[a], updated=[a] and removed null, so onContactsCreated and
            // onContactsUpdated receive the same object and onContactsDeleted is not called.
            if (null != this.callback) {
                if (added != null && !added.isEmpty()) {
                    this.callback.onContactsCreated(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    this.callback.onContactsUpdated(updated);
                }
                if (removed != null && !removed.isEmpty()) {
                    this.callback.onContactsDeleted(removed);
                }
            }
        }
    }
}
