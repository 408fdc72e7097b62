/*
 * Wraps one user's binder entry and reads its fields as named properties through the base class,
 * turning them into ids, counts, times and flags. Meeting-related getters can memoize their values
 * in atomic holders while setMeetCacheEnable(true) is in force, and clearCache drops those values
 * so the next read fetches them again. The binder id, meet flag and inner board id are memoized
 * whatever that switch says, and clearCache leaves them alone. The inner board id links the entry
 * to a BinderObject, a recording resource and a tag list. markAsRead, getTags and
 * downloadThumbnailPath send requests through the SDK and report back through listeners.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends EntityBase {
    /**
     * Reused while the recording id read from the inner board stays the same; set to null when no
     * id is present.
     */
    private BinderResource meetRecordResource;
    /**
     * Rebuilt only when the inner board id changes, so getInnerBinder hands out the same instance
     * while that id is unchanged.
     */
    private BinderObject innerBinder;
    /**
     * Non-null while a cover-path download is in flight; it blocks a second download until the
     * response reports that the request is done.
     */
    private String downloadRequestId;
    /**
     * Memoized on first read and kept across clearCache; setBinderId overrides it.
     */
    private AtomicReference<String> binderId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();
    /**
     * Memoized whatever meetCacheEnabled says; setIsMeet(null) makes the next isMeet call read the
     * property again.
     */
    private AtomicReference<Boolean> meetFlag = new AtomicReference<>();
    /**
     * The holders from here through members are used only while meetCacheEnabled is true. A null
     * value means not yet read, and clearCache resets them all.
     */
    private AtomicReference<Long> lastFeedTimestamp = new AtomicReference<>();
    private AtomicReference<String> meetTopic = new AtomicReference<>();
    private AtomicReference<Boolean> meetStarted = new AtomicReference<>();
    private AtomicReference<Boolean> meetEnded = new AtomicReference<>();
    private AtomicReference<Long> meetStartTime = new AtomicReference<>();
    private AtomicReference<Long> meetEndTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTime = new AtomicReference<>();
    private AtomicReference<BinderMember> owner = new AtomicReference<>();
    private AtomicReference<String> sessionKey = new AtomicReference<>();
    private AtomicReference<Integer> memberCount = new AtomicReference<>();
    private AtomicReference<List<BinderMember>> members = new AtomicReference<>();
    private UserCategory category;
    /**
     * Off by default, so the meeting getters read their properties on every call until
     * setMeetCacheEnable(true).
     */
    private boolean meetCacheEnabled = false;

    public UserBinder() {
        super();
    }

    public UserBinder(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * For a meeting with a non-empty topic, the topic wins. A meeting with an empty topic, or any
     * entry that is not a meeting, falls back to the stored name.
     */
    public String getName() {
        if (isMeet()) {
            String topic = getMeetTopic();
            if (!TextUtils.isEmpty(topic)) {
                return topic;
            }
        }
        return super.getProperty("name");
    }

    /**
     * A null property is stored as null, so the lookup repeats on later calls until a non-null id
     * is read or one is set.
     */
    public String getBinderId() {
        if (binderId.get() == null) {
            String ret = super.getProperty("board_id");
            binderId.set(ret);
        }
        return binderId.get();
    }

    public void setBinderId(String boardId) {
        binderId.set(boardId);
    }

    /**
     * @return the original binder id of a meet
     */
    public String getOriginalBinderId() {
        String ret = super.getProperty("meet_original_board_id");
        return ret;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getTotalTodoCount() {
        return (int) super.getPropertyLongValue("total_todos");
    }

    public int getOpenedTodoCount() {
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public int getAssignedToMeTodoCount() {
        BinderObject innerBinder = getInnerBinder();
        if (innerBinder != null) {
            return innerBinder.getAssignedToMeTodoCount();
        }
        return 0;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * With the cache on, the first read is kept and later reads return it, so a value stored by
     * setLastFeedTimestamp replaces the property. With the cache off, the property is read on
     * every call and the setter's value is not returned.
     */
    public long getLastFeedTimestamp() {
        if (meetCacheEnabled) {
            Long startTime = lastFeedTimestamp.get();
            if (startTime == null) {
                startTime = super.getPropertyLongValue("last_feed_timestamp");
                lastFeedTimestamp.set(startTime);
            }
            return startTime;
        } else {
            return super.getPropertyLongValue("last_feed_timestamp");
        }
    }

    public void setLastFeedTimestamp(Long timestamp) {
        lastFeedTimestamp.set(timestamp);
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public int getUnreadFeedCount() {
        return (int) super.getPropertyLongValue("feed_unread_count");
    }

    /**
     * Notification level 20 is treated as off; every other level counts as on.
     */
    public boolean isNotificationOff() {
        return getNotificationLevel() == 20;
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    /**
     * Cached on first call whether or not the meeting cache is on, and not reset by clearCache;
     * after that only setIsMeet changes it.
     */
    public boolean isMeet() {
        if (meetFlag.get() == null) {
            boolean flag = super.getPropertyBoolValue("is_meet");
            meetFlag.set(flag);
        }
        return meetFlag.get();
    }

    public void setIsMeet(Boolean flag) {
        meetFlag.set(flag);
    }

    public boolean isRecurringMeet() {
        return super.getPropertyBoolValue("is_recurring_meet");
    }

    public String getRRule() {
        return super.getProperty("rrule");
    }

    /**
     * The meeting getters from here on share one pattern. With the cache on, the first property
     * read is stored and returned until clearCache runs; with it off, the property is read on
     * every call.
     */
    public boolean isMeetStarted() {
        if (meetCacheEnabled) {
            Boolean started = meetStarted.get();
            if (started == null) {
                started = super.getPropertyBoolValue("is_meet_started");
                meetStarted.set(started);
            }
            return started;
        } else {
            return super.getPropertyBoolValue("is_meet_started");
        }
    }

    public boolean isMeetEnded() {
        if (meetCacheEnabled) {
            Boolean ended = meetEnded.get();
            if (ended == null) {
                ended = super.getPropertyBoolValue("is_meet_ended");
                meetEnded.set(ended);
            }
            return ended;
        } else {
            return super.getPropertyBoolValue("is_meet_ended");
        }
    }

    public long getMeetStartTime() {
        if (meetCacheEnabled) {
            Long time = meetStartTime.get();
            if (time == null) {
                time = super.getPropertyLongValue("meet_start_time");
                meetStartTime.set(time);
            }
            return time;
        } else {
            return super.getPropertyLongValue("meet_start_time");
        }
    }

    public long getMeetEndTime() {
        if (meetCacheEnabled) {
            Long time = meetEndTime.get();
            if (time == null) {
                time = super.getPropertyLongValue("meet_end_time");
                meetEndTime.set(time);
            }
            return time;
        } else {
            return super.getPropertyLongValue("meet_end_time");
        }
    }

    public long getScheduledStartTime() {
        if (meetCacheEnabled) {
            Long time = scheduledStartTime.get();
            if (time == null) {
                time = super.getPropertyLongValue("scheduled_start_time");
                scheduledStartTime.set(time);
            }
            return time;
        } else {
            return super.getPropertyLongValue("scheduled_start_time");
        }
    }

    public long getScheduledEndTime() {
        if (meetCacheEnabled) {
            Long time = scheduledEndTime.get();
            if (time == null) {
                time = super.getPropertyLongValue("scheduled_end_time");
                scheduledEndTime.set(time);
            }
            return time;
        } else {
            return super.getPropertyLongValue("scheduled_end_time");
        }
    }

    public String getSessionKey() {
        if (meetCacheEnabled) {
            String key = sessionKey.get();
            if (key == null) {
                key = super.getProperty("meet_session_key");
                sessionKey.set(key);
            }
            return key;
        } else {
            return super.getProperty("meet_session_key");
        }
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    /**
     * Reads the recording id from the inner board through the SDK. The same resource object is
     * returned while that id is unchanged, a new one is built when the id differs, and null is
     * returned when there is no id.
     */
    public BinderResource getMeetRecordResource() {
        final String binderId = getInnerBoardId();
        final String resId = mBinderSdk.getPropertyStringValue(binderId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(resId)) {
            if ((meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), resId))) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(resId);
                meetRecordResource.setObjectId(binderId);
            }
        } else {
            meetRecordResource = null;
        }

        return meetRecordResource;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    /**
     * The owner comes from the inner binder and is cached with the other meeting values while the
     * cache is on.
     */
    public BinderMember getOwner() {
        if (meetCacheEnabled) {
            BinderMember member = owner.get();
            if (member == null) {
                member = getInnerBinder().getOwner();
                owner.set(member);
            }
            return member;
        } else {
            return getInnerBinder().getOwner();
        }
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    /**
     * Only one download runs at a time. A call made while downloadRequestId is set returns without
     * starting a request, and its listener is never used.
     */
    public void downloadThumbnailPath(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(downloadRequestId)) {
            // The id is stored before the request is sent, so any call made in the meantime
            // already sees the download as running.
            downloadRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("cover_path", downloadRequestId,
                    new DownloadAdapter("cover_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String id) {
                            // The adapter passes the response on to the listener. The guard is
                            // cleared only once the response says the request is done, so
                            // responses before that keep it set.
                            super.onResponse(response, id);
                            if (response.isRequestDone()) {
                                downloadRequestId = null;
                            }
                        }
                    });
        }
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public int getMemberCount() {
        if (meetCacheEnabled) {
            Integer count = memberCount.get();
            if (count == null) {
                count = (int) super.getPropertyLongValue("total_members");
                memberCount.set(count);
            }
            return count;
        } else {
            return (int) super.getPropertyLongValue("total_members");
        }
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("total_pages");
    }

    public boolean isJBHEnabled() {
        return super.getPropertyBoolValue("is_jbh_meet");
    }

    public String getMeetTopic() {
        if (meetCacheEnabled) {
            String ret = meetTopic.get();
            if (ret == null) {
                ret = super.getProperty("meet_topic");
                meetTopic.set(ret);
            }
            return ret;
        } else {
            return super.getProperty("meet_topic");
        }
    }

    /**
     * With a non-empty inner board id, the cached object is kept while its object id matches and
     * replaced when it differs. With no id, a new BinderObject with no object id is created on
     * every call, so callers always get a non-null object.
     */
    public BinderObject getInnerBinder() {
        final String binderId = getInnerBoardId();
        if (StringUtils.isNotEmpty(binderId)) {
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), binderId)) {
                innerBinder = new BinderObject();
                innerBinder.setObjectId(binderId);
            }
        } else {
            innerBinder = new BinderObject();
        }

        return innerBinder;
    }

    /**
     * An access type of 200 or higher allows writing: 200 passes, 199 does not.
     */
    public boolean canWrite() {
        return getAccessType() >= 200;
    }

    /**
     * Built from the category id property and bound to this entry's object id. It is reused while
     * the id is unchanged and becomes null when the property is empty.
     */
    public UserCategory getCategory() {
        final String catId = super.getProperty("category");
        if (!StringUtils.isEmpty(catId)) {
            if (category == null || !StringUtils.equals(category.getId(), catId)) {
                category = new UserCategory();
                category.setId(catId);
                category.setObjectId(mObjectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    /**
     * Org public binders are handed to OrgPublicBinder, which reports to the same callback. All
     * other entries send a request that clears the unread badge for this user board, keyed by its
     * id.
     */
    public void markAsRead(final Interactor.Callback<Void> callback) {
        if (isOrgPublicBinder()) {
            OrgPublicBinder.fromUserBinder(this).markAsRead(callback);
            return;
        }
        final JsonRequest request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("userboard_id", mId);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // The callback is optional. Success reports null; any other code passes on the
                // response's error code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * True only when a tag named API_MXCallFlag holds the text "true"; hasCallFlag below accepts
     * that tag with any value.
     */
    public boolean isUCMeet() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null) {
                    if ("API_MXCallFlag".equals(tag.getName())) {
                        if (Boolean.TRUE.toString().equals(tag.getValue())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like isUCMeet, this calls getTags, which sends a new request each time, so every check
     * repeats the round trip.
     */
    public boolean hasCallFlag() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null) {
                    if ("API_MXCallFlag".equals(tag.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends a list request for the inner board's tags and returns the list that the response
     * listener fills. Entries are added only for a successful response that carries data under
     * "tags".
     */
    public List<BinderTag> getTags() {
        final List<BinderTag> result = new ArrayList<>();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        final String binderId = getInnerBoardId();
        request.setObjectId(binderId);
        request.addDataItem("property", "tags");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.isRequestSuccess()) {
                    JsonResponseData ds = response.getDatas();
                    if (ds != null) {
                        List<JsonResponseData> tagDatas = ds.datasWithKey("tags");
                        if (tagDatas != null) {
                            for (JsonResponseData data : tagDatas) {
                                // Each tag gets only its id, plus the inner board id as its object
                                // id.
                                BinderTag tag = new BinderTag();
                                tag.setId(data.stringValueWithKey("id"));
                                tag.setObjectId(binderId);
                                result.add(tag);
                            }
                        }
                    }
                }
            }
        });

        return result;
    }

    public boolean isRestricted() {
        return super.getPropertyBoolValue("is_restricted");
    }

    /**
     * True only for a user who belongs to an organization and whose entry has the external flag
     * set; false for everyone else.
     */
    public boolean isExternal() {
        return (MyProfileInteractorImpl.getInstance().isOrgMember() && super.getPropertyBoolValue("is_external"));
    }

    public long getTotalSignaturesCount() {
        return super.getPropertyLongValue("board_total_signatures");
    }

    public long getWaitingSignaturesCount() {
        return super.getPropertyLongValue("user_board_waiting_signatures");
    }

    public boolean isAnonymousBinder() {
        return super.getPropertyBoolValue("is_anonymous_board");
    }

    /**
     * Memoized whatever the cache switch says, and kept across clearCache. A null property leaves
     * it null, so the property is read again next time.
     */
    private String getInnerBoardId() {
        String ret = innerBoardId.get();
        if (ret == null) {
            ret = super.getProperty("inner_board_id");
            innerBoardId.set(ret);
        }
        return innerBoardId.get();
    }

    /**
     * Overrides the memoized inner board id, which changes the board that getInnerBinder,
     * getMeetRecordResource and getTags work on.
     */
    public void setInnerBinderId(String boardId) {
        innerBoardId.set(boardId);
    }

    /**
     * Builds a new entry under the same object, with its id taken from the original recurrent meet
     * property; nothing is fetched here.
     */
    public UserBinder getOriginalRecurringMeet() {
        UserBinder originalMeet = new UserBinder();
        originalMeet.setObjectId(getObjectId());
        originalMeet.setId(super.getProperty("original_recurrent_meet_userboard"));
        return originalMeet;
    }

    public int getNotificationLevel() {
        return super.getPropertyIntValue("push_notification_level");
    }

    /**
     * The member list comes from the inner binder and is cached with the other meeting values
     * while the cache is on.
     */
    public List<BinderMember> getMeetMembers() {
        if (meetCacheEnabled) {
            List<BinderMember> meetMembers = members.get();
            if (meetMembers == null) {
                meetMembers = getInnerBinder().getMembers();
                members.set(meetMembers);
            }
            return meetMembers;
        } else {
            return getInnerBinder().getMembers();
        }
    }

    /**
     * Clears the cached values on every switch, so turning the cache on starts from fresh reads
     * and turning it off drops stored ones.
     */
    public void setMeetCacheEnable(boolean enable) {
        meetCacheEnabled = enable;
        clearCache();
    }

    public boolean isOrgPublicBinder() {
        return super.getPropertyBoolValue("is_org_public_board");
    }

    /**
     * Resets only the values governed by meetCacheEnabled; binderId, meetFlag and innerBoardId
     * keep their values.
     */
    public void clearCache() {
        lastFeedTimestamp.set(null);
        meetTopic.set(null);
        meetStarted.set(null);
        meetEnded.set(null);
        meetStartTime.set(null);
        meetEndTime.set(null);
        scheduledStartTime.set(null);
        scheduledEndTime.set(null);
        owner.set(null);
        sessionKey.set(null);
        memberCount.set(null);
        members.set(null);
    }
}
