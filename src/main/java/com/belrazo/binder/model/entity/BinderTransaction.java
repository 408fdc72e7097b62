/*
 * Models a transaction with ordered steps, each step carrying an assignee, a JSON action list and
 * action logs, all read from the same property store through EntityBase. getSteps fetches step ids
 * with a RETRIEVE_LIST request and sorts them by order number. isAssignedToMe walks that sorted
 * list to find the current pending step. Step.getSubmittedAction matches the last action log's
 * clicked button id against the step's actions. Related members and logs are id-only entities that
 * share this transaction's object id, and creator and assignee are cached while their stored id
 * stays the same.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderTransaction extends EntityBase {

    /**
     * Cached creator, rebuilt by getCreator whenever the stored creator id changes.
     */
    private BinderMember creator;

    public BinderMember getCreator() {
        // The same BinderMember is kept while the id is unchanged, so repeated calls return one
        // instance; an empty or missing id clears the cache and returns null.
        String creatorID = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorID)) {
            if (creator == null || !StringUtils.equals(creator.getId(), creatorID)) {
                creator = new BinderMember();
                creator.setId(creatorID);
                creator.setObjectId(mObjectId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public String getTitle() {
        return super.getProperty("title");
    }

    public String getContent() {
        return super.getProperty("content");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public JSONObject getDisplayStatus() {
        // Never returns null: a missing, empty or malformed display_status string yields an empty
        // JSONObject, and a parse error is only printed.
        JSONObject jsonObject = null;
        String displayStatus = super.getProperty("display_status");
        try {
            if (!StringUtils.isEmpty(displayStatus))
                jsonObject = new JSONObject(displayStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public boolean isActive() {
        return super.getPropertyBoolValue("is_active");
    }

    /**
     * Orders steps by ascending order number. Equal numbers compare 0, so Collections.sort, being
     * stable, keeps their fetched order. Comparing with < and > instead of subtracting cannot
     * overflow, for example with Integer.MIN_VALUE against 1.
     */
    private Comparator<Step> stepComparator = new Comparator<Step>() {

        @Override
        public int compare(Step lhs, Step rhs) {
            int leftOrderNumber = lhs.getOrderNumber();
            int rightOrderNumber = rhs.getOrderNumber();
            if (leftOrderNumber < rightOrderNumber) {
                return -1;
            } else if (leftOrderNumber > rightOrderNumber) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public List<Step> getSteps() {
        // The listener adds to this list; the sort that follows orders whatever the list holds at
        // that point.
        final List<Step> steps = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "steps");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }
                JsonResponseData jdata = resp.getDatas();
                // Only the id of each step is taken; order number, assignee and logs are read
                // later through the Step getters.
                List<JsonResponseData> jDatas = jdata.datasWithKey("steps");
                if (jDatas == null) {
                    return;
                }
                for (JsonResponseData jData : jDatas) {
                    String id = jData.stringValueWithKey("id");
                    Step step = new Step();
                    step.setId(id);
                    step.setObjectId(mObjectId);
                    steps.add(step);
                }
            }
        });

        Collections.sort(steps, stepComparator);

        return steps;
    }

    /**
     * Returns true when the transaction is active and the earliest step
     * without an action log is assigned to the current user.
     */
    public boolean isAssignedToMe() {
        List<Step> steps = getSteps();
        BinderMember assignee;
        boolean isMyself;
        BinderTransaction.ActionLog actionLog;

        if (steps == null) {
            return false;
        }

        boolean txnActive = isActive();
        // MIN_VALUE marks that no pending step has been found yet. It is set from the first step,
        // in sorted order, that has an assignee but no action log.
        int current_step = Integer.MIN_VALUE;
        for (BinderTransaction.Step step : steps) {
            assignee = step.getAssignee();
            // Unassigned steps are skipped before the pending check, so they never set
            // current_step.
            if (assignee == null) {
                continue;
            }

            isMyself = assignee.isMyself();
            // first action log of the step
            actionLog = null;
            List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
            if (actionLogs != null && actionLogs.size() > 0) {
                actionLog = actionLogs.get(0);
            }

            // A step with an action log counts as done. Example: steps 1 (logged), 2 (pending,
            // someone else) and 3 (pending, me) set current_step to 2, so step 3 fails the match
            // and the result is false.
            if (actionLog == null) {
                int orderNumber = step.getOrderNumber();
                if (current_step == Integer.MIN_VALUE) {
                    current_step = orderNumber;
                }

                // A later pending step matches only if it shares the current step's order number,
                // so several steps with the same number can all count as current.
                if (isMyself && txnActive && current_step == orderNumber) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * One recorded button click on a step; its id is an entry of that step's action_logs array.
     */
    public static class ActionLog extends EntityBase {

        public String getClickBtnId() {
            return super.getProperty("click_btn_id");
        }

        public long getClickBtnTime() {
            return super.getPropertyLongValue("click_btn_timestamp");
        }
    }

    public static class Step extends EntityBase {

        /**
         * Cached assignee. Unlike the transaction's creator, it is not cleared when the stored id
         * becomes empty, so the last member built, or null, is returned in that case.
         */
        private BinderMember assignee;

        public BinderMember getAssignee() {
            String assignee_id = super.getProperty("assignee");
            if (!StringUtils.isEmpty(assignee_id)) {
                if (assignee == null || !StringUtils.equals(assignee.getId(), assignee_id)) {
                    assignee = new BinderMember();
                    assignee.setId(assignee_id);
                    assignee.setObjectId(mObjectId);
                }
            }
            return assignee;
        }

        public String getActionStyle() {
            return super.getProperty("action_style");
        }

        private JSONArray actions;

        /**
         * Parsed once and then kept, so later changes to the actions property are not seen. An
         * empty value or a parse failure leaves the field null, so the next call tries again.
         */
        public JSONArray getActions() {
            if (actions == null) {
                String actionsJson = super.getProperty("actions");
                if (!StringUtils.isEmpty(actionsJson))
                    try {
                        actions = new JSONArray(actionsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            return actions;
        }

        public List<BinderTransaction.ActionLog> getActionLogs() {
            // Returns null rather than an empty list when the property is missing or empty, so
            // callers must check for null.
            ArrayList<String> arrayList = super.getPropertyStringArrayValue("action_logs");
            if (arrayList != null && arrayList.size() > 0) {
                List<BinderTransaction.ActionLog> list = new ArrayList<>();
                for (String ref_obj_id : arrayList) {
                    BinderTransaction.ActionLog actionLog = new BinderTransaction.ActionLog();
                    actionLog.setId(ref_obj_id);
                    actionLog.setObjectId(mObjectId);
                    list.add(actionLog);
                }
                return list;
            } else {
                return null;
            }
        }

        public int getOrderNumber() {
            return super.getPropertyIntValue("order_number");
        }

        // find submitted action js object
        public JSONObject getSubmittedAction() {
            // Uses the last action log, whereas isAssignedToMe looks at the first. The action
            // whose "id" equals that log's click_btn_id is returned; the result is null when there
            // is no log, no action array or no match.
            List<BinderTransaction.ActionLog> actionLogs = getActionLogs();
            BinderTransaction.ActionLog actionLog = null;
            if (actionLogs != null && actionLogs.size() > 0) {
                actionLog = actionLogs.get(actionLogs.size() - 1);
            }

            if (actionLog != null) {
                JSONArray actions = getActions();
                if (actions != null) {
                    try {
                        for (int i = 0; i < actions.length(); i++) {
                            // getJSONObject throws if an element is not an object; that ends the
                            // scan, prints the stack trace and returns null.
                            JSONObject action = actions.getJSONObject(i);
                            if (action != null && StringUtils.equals(actionLog.getClickBtnId(), action.optString("id")))
                                return action;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

    }
}
