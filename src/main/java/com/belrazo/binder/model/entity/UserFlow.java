/*
 * Reads a user's flow entry and links it to the flow and to the board that holds it. getFlow
 * builds a BinderFlow bound to that board and reuses it while the flow id is unchanged. Building a
 * new flow also primes the memoized board id.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserFlow extends EntityBase {
    private BinderFlow flow;
    private String binderId;

    /**
     * When the flow id property is empty, the flow built earlier is returned unchanged, or null if
     * none was built.
     */
    public BinderFlow getFlow() {
        String flowId = super.getProperty("user_flow_flow");
        if (!StringUtils.isEmpty(flowId)) {
            if (flow == null || !StringUtils.equals(flow.getId(), flowId)  ) {
                flow = new BinderFlow();
                flow.setId(flowId);
                flow.setObjectId(super.getProperty("user_flow_board"));
                // Called to fill the binderId cache; its return value is not used here.
                getBinderId();
            }
        }
        return flow;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getLastFeedUpdatedTime() {
        return super.getPropertyLongValue("timestamp");
    }

    /**
     * Memoized once non-null; a null property is looked up again on the next call.
     */
    public String getBinderId() {
        if (binderId == null) {
            binderId = super.getProperty("user_flow_board_id");
        }
        return binderId;
    }

    /**
     * Builds a new BinderObject on every call, bound to the flow's board.
     */
    public BinderObject getInnerBinder() {
        BinderObject ret = new BinderObject();
        ret.setObjectId(super.getProperty("user_flow_board"));
        return ret;
    }

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }
}
