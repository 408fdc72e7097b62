/*
 * Specialises a user binder for an organisation's public binder: ownership and follow state come
 * from its properties, the org id is the binder's object id, and marking as read sends an
 * org-specific update request. Unread state combines timestamps with the inner binder's last feed.
 */
package com.belrazo.binder.model.entity;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

public class OrgPublicBinder extends UserBinder {

    public OrgPublicBinder(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * Builds a new wrapper from the same object id and id instead of reusing the given binder.
     */
    public static OrgPublicBinder fromUserBinder(@NonNull UserBinder binder){
        return new OrgPublicBinder(binder.getObjectId(), binder.getId());
    }

    @Override
    public boolean isOwner() {
        return this.getPropertyBoolValue("is_board_owner");
    }

    @Override
    public void markAsRead(final Interactor.Callback<Void> listener) {
        final JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The request targets the current user's object, with this binder as the item.
        request.setObjectId(mBinderSdk.getUserId());
        request.setItemId(this.getId());
        request.addDataItem("accessed_time", 0L);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jsonArray) {
                // Only a SUCCESS code counts as done; any other code goes to onError with the
                // server's code and description, and a null listener receives nothing.
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                }
                else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public boolean isFollowed(){
        return this.getPropertyBoolValue("is_follow");
    }

    public String getOrgId(){
        return this.mObjectId;
    }

    public boolean hasUnreadFeeds() {
        long lastAccessedTime = getLastAccessedTime();
        long lastFeedTimestamp = getLastFeedTimestamp();
        // Feeds count as unread only when the last feed is newer than the last access and was not
        // sent by the current user; for example, an access time of 100 and a feed time of 200 lead
        // to the feed check, while equal times return false.
        if (lastAccessedTime < lastFeedTimestamp){
            // check for last feed
            BinderObject innerBinder = this.getInnerBinder();
            if(innerBinder != null) {
                BinderFeed lastFeed = innerBinder.getLastFeed();
                return lastFeed != null && !lastFeed.isSentFromMyself();
            }
        }
        return false;
    }

    @Override
    public boolean isOrgPublicBinder() {
        return true;
    }
}
