/*
 * Wraps one group binder as a subscription app, forwarding most queries to it, and keeps per-user
 * read state in a user tag whose key is built from the binder id. The nested tag store reads and
 * writes that tag through the profile interactor. markAsRead stores the last feed's updated time,
 * and hasUnreadArticles compares the current last feed against that stored value. Equality rests
 * on the same binder reference or the same binder id, which the managers use to match and drop
 * apps.
 */
package com.belrazo.core.webapp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

/**
 * Subscription App.
 */
public class SubscriptionApp {

    private static final String TAG = SubscriptionApp.class.getSimpleName();

    /**
     * The callback for {@link #downloadCover(DownloadCallback)} method.
     */
    public interface DownloadCallback {
        void onProgress(long total, long bytes);

        void onSuccess();

        void onFailure(int code);
    }

    private final GroupBinder groupBinder;

    // cache for unique id
    private String id = null;

    // sync state key store
    private final SubscriptionAppTagStore readTagStore;

    /*package*/ SubscriptionApp(@NonNull GroupBinder groupBinder, @NonNull MyProfileInteractor interactor) {
        super();
        this.groupBinder = groupBinder;
        // The tag key is fixed from the binder id here, once per app.
        this.readTagStore = new SubscriptionAppTagStore(interactor, groupBinder.getBinderId());
    }

    /**
     * With a null callback a null listener is passed on, so the download runs with no progress or
     * result reported back.
     */
    public void downloadCover(@Nullable final DownloadCallback callback) {
        Log.d(TAG, "downloadCover({})...", getId());
        EntityBase.OnDownloadListener listener = null;
        if (callback != null) {
            final SubscriptionApp app = this;
            listener = new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String fileId, long total, long bytes) {
                    callback.onProgress(total, bytes);
                }

                @Override
                public void onComplete(String fileId, String filePath) {
                    Log.d(TAG, "downloadCover({}) complete, path={}, getCover()={}",
                            app.getId(), filePath, app.getCoverPath());
                    callback.onSuccess();
                }

                @Override
                public void onError(String fileId, int errCode, String errMsg) {
                    Log.d(TAG, "downloadCover({}) failed", app.getId());
                    callback.onFailure(errCode);
                }
            };
        }
        groupBinder.downloadCover(listener);
    }

    public String getCoverPath() {
        return groupBinder.getCoverPath();
    }

    public long getCreatedTime() {
        return groupBinder.getCreatedTime();
    }

    /**
     * Gets the unique id.
     *
     * @return unique id
     */
    public String getId() {
        // The id is cached on first use, so later calls return that first value without asking the
        // binder again.
        if (id == null) {
            id = groupBinder.getBinderId();
        }
        return id;
    }

    @Nullable
    public SubscriptionArticle getLastArticle() {
        BinderFeed feed = groupBinder.getLastFeed();
        // Each call builds a new article wrapper, and it returns null when the binder has no last
        // feed.
        return feed == null ? null : new SubscriptionArticle(feed);
    }

    public long getLastUpdateTime() {
        return groupBinder.getLastUpdatedTime();
    }

    public String getName() {
        return groupBinder.getName();
    }

    public boolean hasCover() {
        return groupBinder.hasCover();
    }

    public boolean hasUnreadArticles() {
        BinderFeed feed = groupBinder.getLastFeed();
        if (feed == null) {
            return false;
        }
        // Example: a stored tag of "1200" and a feed updated at 1500 give true; after markAsRead
        // stores 1500, 1500 > 1500 gives false. With no tag the last read time is 0.
        return feed.getUpdatedTime() > readTagStore.getLastReadTime();
    }

    public boolean isFreeSubscription() {
        return groupBinder.isFreeSubscription();
    }

    public boolean isSubscribed() {
        return groupBinder.isSubscribed();
    }

    public long getUpdatedTime() {
        return groupBinder.getUpdatedTime();
    }

    public void markAsRead() {
        BinderFeed feed = groupBinder.getLastFeed();
        if (feed == null) {
            Log.d(TAG, "Unable to mark as read: no feed found");
            return;
        }
        // Does nothing but log when there is no feed, so read state is only ever set from an
        // actual feed time.
        readTagStore.setLastReadTime(feed.getUpdatedTime());
    }

    @Override
    public int hashCode() {
        return groupBinder.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof SubscriptionApp) {
            SubscriptionApp other = (SubscriptionApp) o;
            // Two wrappers built separately around binders with the same id are equal, which is
            // what lets the manager match deleted binders against stored apps.
            return groupBinder == other.groupBinder || getId().equals(other.getId());
        }
        return false;
    }

    @Override
    public String toString() {
        return SubscriptionApp.class.getSimpleName() + "{id=" + getId() + "}";
    }

    final GroupBinder getGroupBinder() {
        return groupBinder;
    }

    private static final class SubscriptionAppTagStore {

        private final MyProfileInteractor interactor;
        private final String tagKey;

        SubscriptionAppTagStore(@NonNull MyProfileInteractor interactor, @NonNull String binderId) {
            this.interactor = interactor;
            // Example: binder id "B1" gives the key "subscription_B1".
            tagKey = "subscription_" + binderId;
        }

        final long getLastReadTime() {
            MxTag tag = findReadTag();
            if (tag != null) {
                try {
                    // A value that fails to parse is logged and falls through to 0, so any feed
                    // with a positive updated time then counts as unread.
                    return Long.valueOf(tag.getValue());
                } catch (Exception e) {
                    Log.w(TAG, "Illegal last read time: " + tag.getKey());
                    e.printStackTrace();
                }
            }
            return 0;
        }

        final void setLastReadTime(long time) {
            MxTag readTag = findReadTag();
            if (readTag == null) {
                // The first markAsRead creates the tag; later calls update the tag that
                // findReadTag returns.
                interactor.createUserTag(tagKey, String.valueOf(time), null);
            } else {
                interactor.updateUserTag(readTag, String.valueOf(time), null);
            }
        }

        private MxTag findReadTag() {
            MxTag readTag = null;
            for (MxTag tag : interactor.getTags()) {
                // Linear scan over all user tags; the first tag whose key matches wins, and null
                // means none matched.
                if (tagKey.equals(tag.getKey())) {
                    readTag = tag;
                    break;
                }
            }
            return readTag;
        }
    }
}
