package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BinderFlow extends AbsTodo {

    private static final String TAG = BinderFlow.class.getSimpleName();
    /**
     * 0 marks "not yet read"; see getBaseObjectType.
     */
    private int baseObjectType = 0;

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Returns a boolean value represents whether the flow has references
     * 
     * @return true, if the flow has references,or false
     */
    @Override
    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    /**
     * Returns a boolean value represents whether the flow was deleted.
     * 
     * @return true, if the flow was deleted ,or false
     */
    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * Get the activity count of this flow.
     */
    public int getRepliedCommentCount() {
        return super.getPropertyIntValue("activity_count");
    }

    /**
     * Get the number of total comments this flow has.
     */
    public int getTotalCommentCount() {
        return super.getPropertyIntValue("total_comments");

    }

    /**
     * Get the number of checklists this flow has
     */

    public int getChecklistCount() {
        return super.getPropertyIntValue("checklist_count");
    }

    /**
     * <p>
     * Get a boolean value represents whether this flow is Bookmarked.
     */
    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }

    /**
     * Get the due date of this flow.
     */
    @Override
    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public EntityBase getBaseObject() {
        String objectId = super.getProperty("base_object");
        if (!StringUtils.isEmpty((CharSequence) objectId)) {
            // Each type code maps to one entity class. An unknown code returns null, as does a
            // base_object that fails the f.a check.
            switch (getBaseObjectType()) {
                case 10: {
                    BinderComment comment = new BinderComment();
                    comment.setId(objectId);
                    comment.setObjectId(mObjectId);
                    return comment;
                }
                case 20: {
                    BinderPage page = new BinderPage();
                    page.setId(objectId);
                    page.setObjectId(mObjectId);
                    return page;
                }
                case 30: {
                    BinderPositionComment posComment = new BinderPositionComment();
                    posComment.setId(objectId);
                    posComment.setObjectId(mObjectId);
                    return posComment;
                }
                case 40: {
                    BinderTodo todo = new BinderTodo();
                    todo.setId(objectId);
                    todo.setObjectId(mObjectId);
                    return todo;
                }
                case 50: {
                    SignatureFile signature = new SignatureFile();
                    signature.setId(objectId);
                    signature.setObjectId(mObjectId);
                    return signature;
                }
                case 60: {
                    UserBinder member = new UserBinder();
                    member.setId(objectId);
                    // Unlike every other case, the object id is the current user id from the SDK
                    // rather than this flow's object id.
                    member.setObjectId(mBinderSdk.getUserId());
                    return member;
                }
                case 70: {
                    BinderFile binderFile = new BinderFile();
                    binderFile.setId(objectId);
                    binderFile.setObjectId(mObjectId);
                    return binderFile;
                }
                case 80: {
                    BinderTransaction binderTransaction = new BinderTransaction();
                    binderTransaction.setId(objectId);
                    binderTransaction.setObjectId(mObjectId);
                    return binderTransaction;
                }
                default: {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Get the activities of this flow
     */

    public List<BinderFeed> getActivities() {
        List<BinderFeed> list = new ArrayList<BinderFeed>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("activities");
        if (ids != null) {
            for (String id : ids) {
                BinderFeed feed = new BinderFeed();
                feed.setId(id);
                feed.setObjectId(mObjectId);
                list.add(feed);
            }
        }
        return list;
    }

    /**
     * Get the checklists of this flow
     */

    public List<BinderChecklist> getChecklist() {
        List<BinderChecklist> list = new ArrayList<BinderChecklist>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("checklists");
        if (ids != null) {
            for (String id : ids) {
                BinderChecklist checklist = new BinderChecklist();
                checklist.setId(id);
                checklist.setObjectId(mObjectId);
                list.add(checklist);
            }
        }
        return list;
    }

    /**
     * Get the comments on this flow
     */
    public List<BinderComment> getComments() {
        List<BinderComment> list = new ArrayList<BinderComment>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("comments");
        if (ids != null) {
            for (String id : ids) {
                BinderComment binderComment = new BinderComment();
                binderComment.setId(id);
                binderComment.setObjectId(mObjectId);
                list.add(binderComment);
            }
        }
        return list;
    }

    @Override
    public List<FlowReference> getReferences() {
        List<FlowReference> list = new ArrayList<FlowReference>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("references");
        if (ids != null) {
            for (String id : ids) {
                FlowReference binderRef = new FlowReference();
                binderRef.setId(id);
                binderRef.setObjectId(mObjectId);
                // getFiles is queried for every reference id, so this getter costs one files
                // lookup per reference.
                List<EntityBase> files = binderRef.getFiles();
                // keep only references whose original file still exists and has files
                if (!binderRef.isOriginalFileDeleted() && files != null && !files.isEmpty()) {
                    list.add(binderRef);
                }
            }
        }
        return list;
    }

    /**
     * Get all followers of this flow.
     */
    public List<BinderFollower> getFollowers() {
        List<BinderFollower> list = new ArrayList<BinderFollower>();
        ArrayList<String> ids = super.getPropertyStringArrayValue("followers");
        if (ids != null) {
            for (String id : ids) {
                BinderFollower binderFollower = new BinderFollower();
                binderFollower.setId(id);
                binderFollower.setObjectId(mObjectId);
                list.add(binderFollower);
            }
        }
        return list;

    }

    /**
     * Get the last checklist
     */
    public BinderChecklist getLastChecklist() {
        String lastChecklistID = super.getProperty("last_checklist");
        // No cache: a new checklist per call, or null without a valid id.
        BinderChecklist mBinderChecklist = null;
        if (!StringUtils.isEmpty((CharSequence) lastChecklistID)) {
            mBinderChecklist = new BinderChecklist();
            mBinderChecklist.setId(lastChecklistID);
            mBinderChecklist.setObjectId(mObjectId);
        }
        return mBinderChecklist;
    }

    public int getBaseObjectType() {
        // Once a nonzero type is read it is kept and never re-read. A stored 0 makes every call
        // query the property again.
        if (baseObjectType == 0) {
            baseObjectType = super.getPropertyIntValue("base_object_type");
        }
        return baseObjectType;
    }

    /**
     * Get the number of completed actions of this flow.
     */

    public int getTotalCompletedTaskCount() {
        return super.getPropertyIntValue("total_completed_actions");
    }

    /**
     * Get the total number of actions of this flow.
     */
    public int getTotalTaskCount() {
        return super.getPropertyIntValue("total_actions");
    }

    /**
     * Get the total number of position comments of this flow.
     */
    public int getTotalPositionCommentCount() {
        return super.getPropertyIntValue("total_position_comments");
    }

    @Override
    public String getBinderId() {
        return super.getProperty("board_id");
    }

    /**
     * Get a boolean value represents whether this flow is Pure
     */
    public boolean isPure() {
        return getType().equals(AbsTodo.PURE_FLOW_TODO);
    }

    /**
     * A boolean value indicating whether this flow is considered as a todo to the user.
     * 
     * @return true if it has todo flag,otherwise false
     */
    public boolean hasTodoFlag() {
        return super.getPropertyBoolValue("flow_is_todo");
    }

    @Override
    public int getCommentCount() {
        int commentCnt;
        // The base object decides the count: a page base uses the page's own comment count, and
        // anything else, including no base, uses "total_comments".
        EntityBase base = getBaseObject();
        if (base instanceof BinderPage) {
            BinderPage page = (BinderPage) base;
            commentCnt = page.getCommentCount();
        } else {
            commentCnt = getTotalCommentCount();
        }
        return commentCnt;
    }

    public BinderFeed getOriginalFeed() {
        String orgFeedId =
                super.getProperty("base_object_feed");
        if (!StringUtils.isEmpty((CharSequence) orgFeedId)) {
            // Cached in the inherited mOriginalFeed and reused while the feed id matches. The
            // cache is cleared when the id fails the f.a check.
            if (mOriginalFeed == null || !StringUtils.equals(orgFeedId, mOriginalFeed.getId())) {
                mOriginalFeed = new BinderFeed();
                mOriginalFeed.setId(orgFeedId);
                mOriginalFeed.setObjectId(mObjectId);
            }
        } else {
            mOriginalFeed = null;
        }
        return mOriginalFeed;
    }

    /**
     * Always returns null; use {@link #getBaseObject()} instead.
     */

    public BinderTodo getTodo() {
        return null;
    }
}
