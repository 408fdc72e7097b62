/*
 * Reads a checklist's creator, name and tasks from the base entity's properties and wraps each
 * stored id in a new entity that shares this checklist's object id.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BinderChecklist extends EntityBase {
    /**
     * Get the creator of this checklist
     */

    public BinderMember getCreator() {
        String creatorId = super.getProperty("checklist_creator");
        BinderMember bm = null;
        // An empty or missing creator id yields null rather than a member without an id.
        if (!StringUtils.isEmpty((CharSequence) creatorId)) {
            bm = new BinderMember();
            bm.setId(creatorId);
            bm.setObjectId(mObjectId);
        }
        return bm;
    }

    /**
     * Get the name of this checklist
     */

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Get the tasks contained in this checklist
     */

    public List<ChecklistTask> getTasks() {
        List<ChecklistTask> list = new ArrayList<ChecklistTask>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("tasks");
        // A missing tasks property gives an empty list; each call builds new ChecklistTask objects
        // and caches none.
        if (ids != null) {
            for (String id : ids) {
                ChecklistTask task = new ChecklistTask();
                task.setId(id);
                task.setObjectId(mObjectId);
                list.add(task);
            }
        }
        return list;
    }
}
