/*
 * Reads a checklist template's name, creator and task list from the property store.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChecklistTemplate extends EntityBase {

    static final String KEY_NAME = "name";
    static final String KEY_CREATOR = "checklist_creator";
    static final String KEY_TASKS = "tasks";

    public String getName() {
        return super.getProperty(KEY_NAME);
    }

    public BinderMember getCreator() {
        // A new BinderMember is built on each call with no caching; null is returned when the
        // creator id is missing or empty.
        BinderMember creator;
        String props = super.getProperty(KEY_CREATOR);
        if (!StringUtils.isEmpty(props)) {
            creator = new BinderMember();
            creator.setId(props);
            creator.setObjectId(mObjectId);
        } else {
            creator = null;
        }
        return creator;
    }

    public List<String> getTasks() {
        // Returns the stored string array unchanged, which is null when no SDK is set.
        String key = KEY_TASKS;
        return super.getPropertyStringArrayValue(key);
    }

}
