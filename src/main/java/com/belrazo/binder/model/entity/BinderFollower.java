/*
 * Wraps a follower record of a binder, turning the actor and current_flow ids into cached entity
 * objects and reading access and bookmark fields from inherited properties.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderFollower extends EntityBase {
    private UserObject actor;
    private BinderFlow flow;

    public UserObject getActor() {
        String userId = getProperty("actor");
        if (!StringUtils.isEmpty(userId)) {
            // Keeps the cached UserObject while the actor id is unchanged and builds a new one
            // when it differs; an empty or missing id clears the cache and returns null.
            if (actor == null || !StringUtils.equals(actor.getId(), userId)) {
                actor = new UserObject(mObjectId, userId);
            }
        } else {
            actor = null;
        }

        return actor;
    }

    public BinderFlow getFlow() {
        String flowId = getProperty("current_flow");
        if (!StringUtils.isEmpty(flowId)) {
            // Same caching rule as getActor, keyed on the current_flow id, with the flow given
            // this follower's object id.
            if (flow == null || !StringUtils.equals(flow.getId(), flowId)) {
                flow = new BinderFlow();
                flow.setId(flowId);
                flow.setObjectId(mObjectId);
            }
        } else {
            flow = null;
        }

        return flow;
    }

    /**
     * Get the last accessed time
     */
    public long getAccessTime() {
        return getPropertyLongValue("accessed_time");
    }

    public boolean isBookmarked() {
        return getPropertyBoolValue("is_bookmarked");
    }
}
