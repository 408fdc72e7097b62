/*
 * Represents an assignee step of a transaction, exposing its status, update time, acting member
 * and button actions from stored properties. getActions parses the JSON array in the buttons
 * property into Action objects on every call. The actor member is cached across calls until the
 * stored actor id changes.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAssignee extends EntityBase {
    private BinderMember cachedActor;

    public class Action {
        public String text;
        public String payload;
        public String btnType;
        public String uiStyle;
    }

    /**
     * Returns null when the buttons property is empty or is not valid JSON array text. Keys
     * missing from a button object become empty strings through optString.
     */
    public Action[] getActions() {
        String strButtons = super.getProperty("buttons");
        Action[] actions = null;
        if (!StringUtils.isEmpty((CharSequence) strButtons)) {
            try {
                JSONArray jsonArray = new JSONArray(strButtons);
                actions = new Action[jsonArray.length()];
                for (int i = 0; i < actions.length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Action action = new Action();
                    action.text = jsonObject.optString("text");
                    action.payload = jsonObject.optString("payload");
                    action.btnType = jsonObject.optString("btn_type");
                    action.uiStyle = jsonObject.optString("ui_style");
                    actions[i] = action;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    /**
     * An empty actor id clears the cache and returns null; a changed id replaces the cached
     * member.
     */
    public BinderMember getActor() {
        String actor = super.getProperty("actor");
        if (!StringUtils.isEmpty((CharSequence) actor)) {
            if (cachedActor == null || !StringUtils.equals(cachedActor.getId(), actor)) {
                cachedActor = new BinderMember();
                cachedActor.setId(actor);
                cachedActor.setObjectId(mObjectId);
            }
        } else {
            cachedActor = null;
        }
        return cachedActor;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }
}
