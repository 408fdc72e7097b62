/*
 * Wraps one binder feed as an article. It exposes the feed's timestamp and a title taken from the
 * first page for three feed type codes. Its id is built from the binder id and sequence, and
 * equality and hashing both use that id.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;

public class SubscriptionArticle {

    private BinderFeed feed;

    SubscriptionArticle(BinderFeed feed) {
        this.feed = feed;
    }

    public long getTimestamp() {
        return feed.getTimestamp();
    }

    public final String getTitle() {
        int type = feed.getType();
        if (type == 200
                || type == 270
                || type == 240) {

            BinderPage page = feed.getFirstPage();
            if (page != null) {
                return page.getName();
            }
        }
        // Other type codes, or a feed with no first page, give a null title.
        return null;
    }

    public final String getId() {
        // Example: binder id "B1" with sequence 7 gives "B1-7".
        return feed.getBinderId() + "-" + feed.getSequence();
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }

        if (o instanceof SubscriptionArticle) {
            SubscriptionArticle other = (SubscriptionArticle) o;
            return getId().equals(other.getId());
        }
        return false;
    }

    @Override
    public String toString() {
        return SubscriptionArticle.class.getSimpleName() + "{id=" + getId() + "}";
    }
}
