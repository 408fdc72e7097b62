/*
 * Wraps a group binder record and exposes its name, cover, times and subscription flags through
 * the base entity property lookups. The cover download is guarded by a flag so only one request
 * runs at a time. The last feed is rebuilt from the inner board's last_feed property only when its
 * id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief Binder entry with its cover, last feed and subscription state.
 */
public class GroupBinder extends EntityBase {

    private BinderFeed lastFeed;
    /**
     * True while a cover request is in flight; it is set before the request is sent and cleared
     * only once a response reports the request done.
     */
    private boolean coverDownloading = false;

    public GroupBinder(MxBinderSdk binderSdk, String id, String objectId) {
        super(binderSdk, id, objectId);
    }

    public void downloadCover(final OnDownloadListener listener) {
        // A call made while a download is already running does nothing, so its listener is never
        // registered or called.
        if (!coverDownloading) {
            coverDownloading = true;
            final GroupBinder binder = this;
            super.getPropertyValueAsync("cover_path", UUID.randomUUID().toString(),
                    new DownloadAdapter("cover_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String value) {
                            super.onResponse(response, value);
                            if (response.isRequestDone()) {
                                binder.coverDownloading = false;
                            }
                        }
                    });
        }
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getCoverPath() {
        return super.getProperty("cover_path");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * @return returns group binder sequence if binder is integrated, 0 - no integration
     */
    public long getIntegrationSequence() {
        return super.getPropertyLongValue("group_board_sequence");
    }

    /**
     * @return latest BinderFeed object, which is cached. If there is no BinderFeed, null is returned.
     * @brief get last BinderFeed object.
     */
    public BinderFeed getLastFeed() {
        String innerBoardId = super.getProperty("inner_board_id");
        String lastFeedId = mBinderSdk.getPropertyStringValue(innerBoardId, "",
                "last_feed");
        // The feed id is read from the inner board object with an empty item id; an empty feed id
        // clears the cache and returns null.
        if (!StringUtils.isEmpty((CharSequence) lastFeedId)) {
            // Reuses the cached feed while its id still matches, so repeated calls return the same
            // object; a changed id, say from a to b, creates a fresh BinderFeed on the inner
            // board.
            if (this.lastFeed == null ||
                    !StringUtils.equals(lastFeed.getId(), lastFeedId)) {
                this.lastFeed = new BinderFeed();
                this.lastFeed.setId(lastFeedId);
                this.lastFeed.setObjectId(innerBoardId);
            }
        } else {
            this.lastFeed = null;
        }
        return this.lastFeed;
    }

    /**
     * @return the last_feed_timestamp property.
     */
    public long getLastUpdatedTime() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public boolean hasIntegration() {
        // Any non-zero sequence counts as integrated, following the getIntegrationSequence
        // contract.
        return getIntegrationSequence() != 0;
    }

    public boolean isFreeSubscription() {
        return !super.getPropertyBoolValue("is_force_subscirbe");
    }

    public boolean isSubscribed() {
        return super.getPropertyBoolValue("has_subscribe");
    }

    @Override
    public String toString() {
        return GroupBinder.class.getSimpleName() + "{" + "name='" + getName()
                + "',binderId='" + getBinderId()
                + "',objectId='" + getId() + "'}";
    }
}
