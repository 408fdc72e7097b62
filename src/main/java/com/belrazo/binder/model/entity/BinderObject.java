/*
 * Wraps a binder: it reads flags, counts and ids from inherited properties and turns referenced
 * ids into lightweight entity objects. Each single-reference getter caches one instance per field
 * and rebuilds it only when the referenced id changes. getLastFeed, getOwner and getUserBinder
 * return an empty instance when the id is missing, while the two self-member getters return null.
 * List getters either wrap id arrays already held in the properties or send a RETRIEVE_LIST
 * request and fill a new list from the response listener.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderObject extends EntityBase {
    /**
     * Each cached reference below is replaced whenever the matching property id differs from the
     * cached instance's id.
     */
    private BinderFeed lastFeed;
    private BinderMember owner;
    private BinderMember myselfInTeam;
    private BinderMember myselfInBinder;
    private UserBinder userBinder;

    public BinderFeed getLastFeed() {
        String feedId = getProperty("last_feed");
        if (!StringUtils.isEmpty(feedId)) {
            if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), feedId)) {
                lastFeed = new BinderFeed();
                lastFeed.setId(feedId);
                lastFeed.setObjectId(mObjectId);
            }
        } else {
            // With no feed id, a new empty BinderFeed replaces the cache on every call, so callers
            // never get null.
            lastFeed = new BinderFeed();
        }
        return lastFeed;
    }

    /**
     * Get the owner of this binder
     * 
     * @return The binder owner, return an empty `BinderMember` if there is no owner. In this case,
     *         you may want to call a `retrieve member` request to initialize your binder.
     */
    public BinderMember getOwner() {
        String ownerId = getProperty("owner");
        if (!StringUtils.isEmpty(ownerId)) {
            if (owner == null || !StringUtils.equals(owner.getId(), ownerId)) {
                owner = new BinderMember();
                owner.setId(ownerId);
                owner.setObjectId(mObjectId);
            }
        } else {
            // With no owner id, each call builds a new member with neither id nor object id set,
            // so callers must check the id rather than test for null.
            owner = new BinderMember();
        }

        return owner;
    }

    /**
     * Get all the members of the binder
     * 
     * @param ignoreBots Do not include the bots
     * @return List of BinderMember
     */
    public List<BinderMember> getMembers(final boolean ignoreBots) {
        // A new list on each call, unlike the cached lists in BinderFolder, so members from
        // earlier calls are never carried over; it is returned whether or not the listener has run
        // yet.
        final List<BinderMember> members = new ArrayList<BinderMember>();
        final BinderObject outer = this;
        String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "users");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String objectId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> users = response.getDatas().datasWithKey(
                            "users");
                    // Missing users data, like a failed request, leaves the list empty.
                    if (users != null) {
                        for (JsonResponseData jsonUser : users) {
                            String userId = jsonUser.stringValueWithKey("id");
                            boolean isExisting = false;
                            // Skips ids already added, so a user listed twice in one response
                            // appears once.
                            for (BinderMember member : members) {
                                if (StringUtils.equals(member.getId(), userId)) {
                                    isExisting = true;
                                    break;
                                }
                            }

                            if (!isExisting) {
                                BinderMember member = new BinderMember();
                                member.setId(userId);
                                member.setObjectId(outer.mObjectId);
                                // When ignoreBots is true, a member whose login type is 100 is
                                // left out of the list.
                                if (ignoreBots && member.getLoginType() == 100) {
                                    continue;
                                }
                                members.add(member);
                            }
                        }
                    }
                }
            }
        });

        return members;
    }

    /**
     * Get all the members of the binder, just a shortcut of `getMembers(boolean)`
     * 
     * @return List of BinderMember
     */
    public List<BinderMember> getMembers() {
        return this.getMembers(false);
    }

    public boolean isConversation() {
        return getPropertyBoolValue("isconversation");
    }

    public boolean isCall() {
        return getPropertyBoolValue("iscall");
    }

    /**
     * Get the revision of the binder properties.
     * 
     * @return the revision
     */
    public long getRevision() {
        return getPropertyLongValue("revision");
    }

    public BinderMember getMyselfInTeam() {
        // Returns null rather than an empty member when self_member is empty, unlike getOwner.
        String selfId = getProperty("self_member");
        if (!StringUtils.isEmpty(selfId)) {
            if (myselfInTeam == null || !StringUtils.equals(myselfInTeam.getId(), selfId)) {
                myselfInTeam = new BinderMember();
                myselfInTeam.setId(selfId);
                myselfInTeam.setObjectId(mObjectId);
            }
        } else {
            myselfInTeam = null;
        }

        return myselfInTeam;
    }

    public BinderMember getMyselfInBinder() {
        // Same rule as getMyselfInTeam, keyed on self_board_user.
        String selfId = getProperty("self_board_user");
        if (!StringUtils.isEmpty(selfId)) {
            if (myselfInBinder == null || !StringUtils.equals(myselfInBinder.getId(), selfId)) {
                myselfInBinder = new BinderMember();
                myselfInBinder.setId(selfId);
                myselfInBinder.setObjectId(mObjectId);
            }
        } else {
            myselfInBinder = null;
        }

        return myselfInBinder;
    }

    public boolean isDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public String getEmailAddress() {
        return getProperty("email_address");
    }

    public String getDescription() {
        return getProperty("description");
    }

    public int getAccessType() {
        return getPropertyIntValue("access_type");
    }

    public int getMemberCount() {
        // The stored long is narrowed to int, so a value beyond the int range would wrap.
        return (int) getPropertyLongValue("members_count");
    }

    /**
     * Are we able to write feeds to the binder
     * 
     * @return true if we are able to write feeds
     */
    public boolean canWrite() {
        // With BinderMember's codes, editor (200) and owner (300) pass and viewer (100) does not;
        // any code of 200 or more counts as writable.
        return getAccessType() >= 200 ? true : false;
    }

    public int getAssignedToMeTodoCount() {
        return (int) getPropertyLongValue("assign_to_me_todo_count");
    }

    public List<AbsTodo> getMyTodoList() {
        List<AbsTodo> todoList = new ArrayList<AbsTodo>();
        // Each id becomes a BinderTodo with only its id and this binder's object id set; a missing
        // array gives an empty list, never null.
        List<String> idList = getPropertyStringArrayValue("assign_to_me_todo");
        if (idList != null) {
            for (String id : idList) {
                BinderTodo todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(mObjectId);
                todoList.add(todo);
            }
        }

        return todoList;
    }

    public List<AbsTodo> getCreateByMeTodoList() {
        List<AbsTodo> todoList = new ArrayList<AbsTodo>();
        // Same wrapping as getMyTodoList, over the created_by_me_todo ids.
        List<String> idList = getPropertyStringArrayValue("created_by_me_todo");
        if (idList != null) {
            for (String id : idList) {
                BinderTodo todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(mObjectId);
                todoList.add(todo);
            }
        }

        return todoList;
    }

    /**
     * Get the user binder instance
     * 
     * @return UserBinder instance
     */
    public UserBinder getUserBinder() {
        String userBinderId = getProperty("user_board");
        if (!StringUtils.isEmpty(userBinderId)) {
            if (userBinder == null || !StringUtils.equals(userBinder.getId(), userBinderId)) {
                userBinder = new UserBinder();
                userBinder.setId(userBinderId);
                // Addressed by the SDK user's id, like BinderMember.getTeam, not by this binder's
                // object id.
                userBinder.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            // No id gives a fresh empty UserBinder on each call.
            userBinder = new UserBinder();
        }

        return userBinder;
    }

    public String getName() {
        return getProperty("name");
    }

    /**
     * Get the tags of the binder
     * 
     * @return The list of tags.
     */
    public List<BinderTag> getTags() {
        // Unlike getMembers, this path checks isRequestSuccess and null datas, and it does not
        // drop duplicate tag ids.
        final List<BinderTag> tags = new ArrayList<BinderTag>();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("property", "tags");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String objectId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas
                                .datasWithKey("tags");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                BinderTag tag = new BinderTag();
                                tag.setId(data.stringValueWithKey("id"));
                                // The listener reads mObjectId straight from the enclosing binder,
                                // so each tag shares this binder's object id.
                                tag.setObjectId(mObjectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });

        return tags;
    }

    /**
     * Get the count of pending invitations
     * 
     * @return count of pending invitations
     */
    public int getPendingInvitesCount() {
        return (int) getPropertyLongValue("pending_delegate_feed_count");
    }

    /**
     * Get the total disk size of this binder.
     */
    public long getUsedTotalSize() {
        return getPropertyLongValue("total_size");
    }

    /**
     * Check is anonymous binder or not
     * 
     * @return true/false
     */
    public boolean isAnonymousBinder() {
        return getPropertyBoolValue("is_anonymous_board");
    }

    /**
     * Check is personal room or not
     * 
     * @return true/false
     */
    public boolean isPersonalRoom() {
        return getPropertyBoolValue("is_personal_room");
    }

    /**
     * Check the binder enabled member approvement or not.
     * 
     * @return true/false
     */
    public boolean isMemberApproveEnabled() {
        return getPropertyBoolValue("is_owner_delegate_enabled");
    }

    /**
     * Check the meet session of the binder is locked or not
     * 
     * @return true/false
     */
    public boolean isMeetLocked() {
        return getPropertyBoolValue("is_locked");
    }

    /**
     * Whether the binder is flagged external (from another org).
     */
    public boolean isExternal() {
        return getPropertyBoolValue("is_external");
    }

    public long getCreatedTime() {
        return 0;
    }

    public long getThumbnailSequence() {
        return getPropertyLongValue("thumbnail_sequence");
    }

    public long getUpdatedTime() {
        return 0;
    }
}
