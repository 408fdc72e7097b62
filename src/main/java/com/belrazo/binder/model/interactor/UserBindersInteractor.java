/*
 * Declares the operations on the current user's binders: listing and subscribing, creating,
 * deleting, duplicating, muting and accepting binders, inviting members, looking up binders by id,
 * and starting conversations from a set of invitees. A second group of methods covers an
 * organization's public binders, which can be subscribed to, followed and unfollowed. Results come
 * through the Callback passed to each call, and pushed changes come through OnUserBinderCallback
 * and OnOrgPublicBinderCallback, which are set separately from any one request.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The interactor of binder model
 */
public interface UserBindersInteractor extends Interactor {
    /**
     * refresh is passed through to the implementation; the result is delivered as a collection of
     * binders.
     */
    void retrieveBinders(boolean refresh, Callback<Collection<UserBinder>> callback);

    void subscribe(boolean refresh, Callback<Collection<UserBinder>> callback);

    /**
     * The shorter overload takes only the refresh flag; this form adds a flag for including meets.
     */
    void subscribe(boolean refresh, boolean loadMeets, Callback<Collection<UserBinder>> callback);

    void unsubscribe();

    void createBinder(String name, Callback<UserBinder> callback);

    void createBinder(String name, boolean securedNetwork, Callback<UserBinder> callback);

    void deleteBinder(UserBinder binder, Callback<Void> callback);

    void markBinderAsFavorite(UserBinder binder, boolean markAsFavorite, Callback<Void> callback);

    void duplicateBinder(@NonNull UserBinder binder, @NonNull String name, Callback<UserBinder> callback);

    /**
     * The only method here that returns its result directly instead of through a callback.
     */
    List<UserBinder> getSharedBinders(String userBinderId);

    void mute(UserBinder binder, boolean mute, Callback<Void> callback);

    void setNotificationLevel(UserBinder binder, int notificationLevel, Callback<Void> callback);

    void acceptBinder(UserBinder binder, Callback<Void> callback);

    void declineBinder(UserBinder binder, Callback<Void> callback);

    /**
     * Besides the invitees, this takes an email-notify level, a message, a confidential flag and a
     * force flag, all passed through to the implementation.
     */
    void inviteMembers(@NonNull UserBinder binder, @NonNull InviteesVO invitees, int emailNotify, String message, boolean confidential, boolean force, Callback<Void> callback);

    void queryMeet(@NonNull String binderId, Callback<UserBinder> callback);

    void queryBinder(@NonNull String binderId, Callback<UserBinder> callback);

    void fetchUserBinder(@NonNull String binderId, Callback<UserBinder> callback);

    void markBinderAsRead(UserBinder binder, Callback<Void> callback);

    void retrieveConversations(InviteesVO invitees, Callback<List<UserBinder>> callback);

    void retrieveSimilarBinders(InviteesVO invitees, Callback<List<UserBinder>> callback);

    /**
     * The answer comes through OnRestrictCallback as a restrict flag together with the invitees it
     * applies to.
     */
    void checkIfExistExternalMembers(InviteesVO invitees, OnRestrictCallback callback);

    /**
     * @deprecated Use {@link #startConversation(InviteesVO, boolean, Callback)} instead.
     */
    @Deprecated
    void startConversation(InviteesVO invitees, Callback<UserBinder> callback);

    /**
     * This is the form the deprecated overload points to; it adds the confidential flag.
     */
    void startConversation(InviteesVO invitees, boolean confidential, Callback<UserBinder> callback);

    void cleanup();

    /**
     * Sets the receiver of created, deleted and updated binder lists.
     */
    void setOnUserBinderCallback(OnUserBinderCallback callback);

    // API for org public binder
    void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback callback);

    /**
     * orgId is required; the subscribed public binders are delivered as a collection.
     */
    void subscribeOrgPublicBinders(@NonNull String orgId, Callback<Collection<OrgPublicBinder>> callback);

    void unsubscribeOrgPublicBinders();

    /**
     * Following needs both the organization id and the binder, while unfollowing needs only the
     * binder.
     */
    void followOrgPublicBinder(@NonNull String orgId, @NonNull OrgPublicBinder binder, Callback<Void> callback);

    void unfollowOrgPublicBinder(@NonNull OrgPublicBinder binder, Callback<Void> callback);

    public interface OnUserBinderCallback {
        void  onUserBindersCreated(List<UserBinder> binders);
        void  onUserBindersDeleted(List<UserBinder> binders);
        void  onUserBindersUpdated(List<UserBinder> binders);
    }

    public interface OnOrgPublicBinderCallback {
        /**
         * Delivers the public binders as a collection.
         */
        void onUpdated(Collection<OrgPublicBinder> binders);
    }

    public interface OnRestrictCallback {
        /**
         * restrict carries the result of checkIfExistExternalMembers, and invitees names the set
         * that was checked.
         */
        void onCompleted(boolean restrict, InviteesVO invitees);
    }
}
