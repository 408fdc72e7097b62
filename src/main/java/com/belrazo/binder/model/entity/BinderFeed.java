/*
 * Wraps one feed entry of a binder as a view over named properties read through EntityBase,
 * addressed by this feed's item id and object id. Scalar getters read one property each. Reference
 * getters turn an id property into a lightweight entity that carries that id and the feed's object
 * id, and cache it in a field until the id changes. An offline flag switches the times, the type,
 * the binder comment, the actor, the delegate and the flow comment to locally held fields, which
 * only offline setters may write. Email attachments, effected users and pages come from
 * RETRIEVE_LIST requests sent through the SDK, while files, steps and step logs are built from
 * string array properties.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class represents a <code>Binder_Feed</code> in a <code>Binder</code>, which is an action/event occurred in a
 * <code>Binder</code>.
 * </p>
 * <p>
 * You may get the detail information of the <code>Binder_Feed</code> through this class, including receiving time,
 * creator, creation time, which type of object it is associated to and so on.
 * </p>
 */
public class BinderFeed extends EntityBase {

    private final static String LOG_TAG = "BinderFeed";

    /**
     * When true, the getters that honor this flag return the locally held fields below instead of
     * reading properties, and the matching setters are allowed; it defaults to false, so values
     * come from SDK data.
     */
    private boolean offline = false;
    /**
     * Hold the created time, updated time and type for offline mode; online, each getter
     * overwrites its field with the property value on every call, so the field always reflects the
     * last read.
     */
    private long createdTime;
    private long updatedTime;
    private int type;
    /**
     * Cached reference wrappers: each getter keeps its wrapper while the property id is unchanged,
     * replaces it when the id differs and nulls it when the property is empty, so callers get the
     * same instance across calls for a stable id.
     */
    private BinderComment binderComment;
    private BinderPage firstPage;
    private BinderComment pageComment;
    private BinderPositionComment positionComment;
    private BinderResource resource;
    private BinderResource originalResource;
    private BinderMember actor;
    private BinderMember delegate;
    private BinderComment todoComment;
    private BinderTodo todo;
    private BinderFolder folder;
    private BinderFile file;
    /**
     * Shared across calls to getEmailAttachments and cleared at the start of each call, so a list
     * handed out earlier is emptied and refilled by the next call.
     */
    private List<BinderResource> emailAttachments;
    private BinderObject binderObject;
    private UserBinder meet;

    /**
     * Local state not backed by any property; callers set it and only getTotalProgress combines
     * the two values.
     */
    private int convertStatus = 0;
    private float fileUploadProgress;

    private SignatureFile signatureFile;
    private SignatureFile originalSignatureFile;
    private BinderSignee signee;
    private BinderComment flowComment;
    private BinderTransaction transaction;
    private BinderTodo activityTodo;
    private BinderFlow activityFlow;


    /**
     * An offline feed starts with every local field at its default, so the gated getters return 0
     * or null until the offline setters fill them.
     */
    public BinderFeed(boolean offline) {
        this.offline = offline;
    }

    public BinderFeed() {
        //use sdk data in default condition
        this(false);
    }

    /**
     * Creates an online feed, so every property-backed getter reads its values under the given
     * item id and object id.
     */
    public static BinderFeed newInstance(String id, String objectId) {
        BinderFeed feed = new BinderFeed();
        feed.setId(id);
        feed.setObjectId(objectId);
        return feed;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Only flips the flag and leaves the local fields alone: switching to online makes the next
     * getter calls overwrite them with property values, and switching back to offline keeps
     * whatever was read last.
     */
    public void setIsOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
        }
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("timestamp");
    }

    /**
     * Return the time when the feed is created.
     *
     * @return the time when the feed is created.
     */
    public long getCreatedTime() {
        // Online, the property is re-read on every call and stored in the field, so a later switch
        // to offline returns the last value seen here.
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    /**
     * Set the time when the feed is created. This API is only available under offline mode.
     *
     * @param createdTime the created time to set
     */
    public void setCreatedTime(long createdTime) {
        // Online values come from properties, so a local write is refused with
        // UnsupportedOperationException, since the next getter call would overwrite it anyway.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    /**
     * Return the time when the feed is updated.
     *
     * @return the time when the feed is updated.
     */
    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getPropertyLongValue("updated_time");
        }
        return updatedTime;
    }

    /**
     * Set the time when the feed is updated. This API is only available under offline mode.
     *
     * @param updatedTime the updated time to set
     */
    public void setUpdatedTime(long updatedTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

    /**
     * Return the type of this feed.
     *
     * @return the type of this feed.
     */
    public int getType() {
        if (!offline) {
            type = super.getPropertyIntValue("type");
        }
        return type;
    }

    /**
     * Set the type of this feed. This API is only available under offline mode.
     *
     * @param type the type to set
     */
    public void setType(int type) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.type = type;
    }

    public String getBinderName() {
        return super.getProperty("board_name");
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    public boolean isTodoFeed() {
        return super.getPropertyBoolValue("is_todo_feed");
    }

    public boolean isPageComment() {
        // Compares getType() with 260, so in offline mode the result follows the value passed to
        // setType rather than the property.
        return getType() == 260;
    }

    public boolean isPositionCommentFeed() {
        return super.getPropertyBoolValue("is_position_comment");
    }

    public boolean isPositionCommentReplyFeed() {
        return super.getPropertyBoolValue("is_position_comment_reply");
    }

    public BinderComment getBinderComment() {
        // Online, an empty board_comment property clears the cached comment to null; offline, the
        // field set by setBinderComment is returned unchanged.
        if (!offline) {
            String commentId = super.getProperty("board_comment");
            if (!StringUtils.isEmpty((CharSequence) commentId)) {
                // The cached wrapper is reused only when its id matches: a cached comment with id
                // c1 survives repeat calls while the property reads c1, and is replaced with a new
                // one once it reads c2.
                if (binderComment == null || !StringUtils.equals(binderComment.getId(), commentId)) {
                    binderComment = new BinderComment();
                    binderComment.setId(commentId);
                    binderComment.setObjectId(mObjectId);
                }
            } else {
                binderComment = null;
            }
        }
        return binderComment;
    }

    /**
     * Set the binder comment of this feed. This API is only available under offline mode.
     *
     * @param binderComment the binderComment to set
     */
    public void setBinderComment(BinderComment binderComment) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.binderComment = binderComment;
    }

    public int getFileCount() {
        long count = super.getPropertyLongValue("files_count");
        // Read as a long and narrowed to int, so counts beyond the int range wrap.
        return (int) count;
    }

    public int getPageCount() {
        return super.getPropertyIntValue("pages_count");
    }

    public BinderPage getFirstPage() {
        // Unlike getBinderComment, this getter ignores the offline flag and always reads the
        // property; most reference getters in this class follow the same ungated pattern.
        String pageId = super.getProperty("first_page");
        if (!StringUtils.isEmpty((CharSequence) pageId)) {
            if (firstPage == null || !StringUtils.equals(firstPage.getId(), pageId)) {
                firstPage = new BinderPage();
                firstPage.setId(pageId);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public BinderComment getPageComment() {
        String commentId = super.getProperty("page_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (pageComment == null || !StringUtils.equals(pageComment.getId(), commentId)) {
                pageComment = new BinderComment();
                pageComment.setId(commentId);
                pageComment.setObjectId(mObjectId);
            }
        } else {
            pageComment = null;
        }
        return pageComment;
    }

    public BinderPositionComment getPositionComment() {
        String commentId = super.getProperty("page_position_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (positionComment == null || !StringUtils.equals(positionComment.getId(), commentId)) {
                positionComment = new BinderPositionComment();
                positionComment.setId(commentId);
                positionComment.setObjectId(mObjectId);
            }
        } else {
            positionComment = null;
        }
        return positionComment;
    }

    public BinderResource getResource() {
        String resourceId = super.getProperty("resource");
        if (!StringUtils.isEmpty((CharSequence) resourceId)) {
            if (resource == null || !StringUtils.equals(resource.getId(), resourceId)) {
                resource = new BinderResource();
                resource.setId(resourceId);
                resource.setObjectId(mObjectId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    public String getResourceName() {
        // Returns null when the resource property is empty; otherwise the name comes from the
        // cached resource wrapper.
        BinderResource res = getResource();
        if (res != null) {
            return res.getName();
        }

        return null;
    }

    public BinderResource getOriginalResource() {
        String resourceId = super.getProperty("original_resource");
        if (!StringUtils.isEmpty((CharSequence) resourceId)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getId(), resourceId)) {
                originalResource = new BinderResource();
                originalResource.setId(resourceId);
                originalResource.setObjectId(mObjectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    public int getPageCommentCount() {
        long count = super.getPropertyLongValue("page_comments_count");
        return (int) count;
    }

    public String getFileName() {
        // Prefers the name of the referenced file entity and falls back to the raw file_name
        // property only when no file id is set; both getFile() calls return the same cached
        // wrapper while the id is stable.
        if (getFile() != null) {
            return getFile().getName();
        } else {
            return super.getProperty("file_name");
        }
    }

    /**
     * The file name property of this feed.
     *
     * @return file name
     */
    public String getFeedFileName() {
        // Always the raw property, even when a file entity is referenced, unlike getFileName.
        return super.getProperty("file_name");
    }

    public String getFeedSignatureFileName() {
        return super.getProperty("signature_name");
    }

    public boolean isEmailFeed() {
        return super.getPropertyBoolValue("is_email_feed");
    }

    public String getEmailSubject() {
        return super.getProperty("email_subject");
    }

    public String getSenderEmail() {
        return super.getProperty("sender_email");
    }

    public int getEmailAttachmentCount() {
        long count = super.getPropertyLongValue("email_attachment_files_count");
        return (int) count;
    }

    /**
     * Lazily creates the shared list and clears it, then requests the email_attachment_files
     * property of this feed; the listener appends one BinderResource per returned id, and this
     * same list object is what the method returns.
     */
    public List<BinderResource> getEmailAttachments() {
        if (emailAttachments == null) {
            emailAttachments = new ArrayList<BinderResource>();
        }
        emailAttachments.clear();

        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "email_attachment_files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String uId) {
                // Any non-success response leaves the list empty, because it was cleared before
                // the request was sent.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> array = response.getDatas().datasWithKey("email_attachment_files");
                    if (array != null) {
                        for (JsonResponseData data : array) {
                            String entityId = data.stringValueWithKey("id");
                            BinderResource existEntity = null;
                            // Skips ids already present, so a response carrying ids r1, r2, r1
                            // yields two resources rather than three.
                            if (emailAttachments != null && !emailAttachments.isEmpty()) {
                                for (BinderResource entity : emailAttachments) {
                                    if (entity != null && StringUtils.equals(entity.getId(), entityId)) {
                                        // if the entity exists, don't add it
                                        existEntity = entity;
                                        break;
                                    }
                                }
                            }
                            if (existEntity == null) {
                                // add a new entity
                                BinderResource entity = new BinderResource();
                                entity.setObjectId(mObjectId);
                                entity.setId(entityId);
                                emailAttachments.add(entity);
                            }
                        }
                    }

                }
            }
        });
        // The shared field is returned, so its contents are cleared and replaced on the next call.
        return emailAttachments;
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_timestamp");
    }

    public boolean isMeetFeed() {
        return super.getPropertyBoolValue("is_meet_feed");
    }

    public boolean isMeetDeleted() {
        return super.getPropertyBoolValue("is_meet_deleted");
    }

    public String getMeetTopic() {
        return super.getProperty("meet_topic");
    }

    public String getMeetId() {
        return super.getProperty("meet_board_id");
    }

    public String getMeetKey() {
        return super.getProperty("meet_key");
    }

    public int getMeetStatus() {
        return super.getPropertyIntValue("meet_status");
    }

    public int getLastMeetStatus() {
        return super.getPropertyIntValue("meet_last_status");
    }

    public long getMeetScheduledStartTime() {
        return super.getPropertyLongValue("meet_schedule_start_time");
    }

    public long getMeetScheduledEndTime() {
        return super.getPropertyLongValue("meet_schedule_end_time");
    }

    public long getMeetStartedTime() {
        return super.getPropertyLongValue("meet_started_time");
    }

    public long getMeetEndedTime() {
        return super.getPropertyLongValue("meet_ended_time");
    }

    /**
     * Return the actor of this feed. It also doubles as the creator of the object, such as <code>UserBinder</code> or
     * <code>BinderPage</code>, etc.
     *
     * @return the actor of this feed.
     */
    public BinderMember getActor() {
        String actorId = null;
        // A type 1200 feed whose signature file has sign status 30 returns that file's creator
        // directly, bypassing both the actor property and the offline field.
        if (getType() == 1200) {
            SignatureFile sf = getSignatureFile();
            if (sf != null) {
                if (sf.getSignStatus() == 30) {
                    return sf.getCreator();
                }
            }
        }

        // Online, a missing actor id yields a new empty BinderMember instead of null; offline, the
        // field set by setActor is used as is.
        if (!offline) {
            actorId = super.getProperty("actor");
            if (!StringUtils.isEmpty((CharSequence) actorId)) {
                if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                    actor = new BinderMember();
                    actor.setId(actorId);
                    actor.setObjectId(mObjectId);
                }
            } else {
                //return an empty object when not exist
                actor = new BinderMember();
            }
        }

        // The actor can be null here only in offline mode when setActor was never called or was
        // given null; the warnings record the id (still null offline), the mode and the feed type.
        if (actor == null) {
            Log.w(LOG_TAG, "getActor(), id={}", actorId);
            Log.w(LOG_TAG, "getActor(), mIsOffline={}", offline);
            Log.w(LOG_TAG, "getActor(), feed type={}", getType());
        }

        return actor;
    }

    /**
     * Set the actor of this feed. This API is only available under offline mode.
     *
     * @param actor the actor to set
     */
    public void setActor(BinderMember actor) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.actor = actor;
    }

    /**
     * Return the effected users of this feed.
     *
     * @return the effected users of this feed
     */
    public List<BinderMember> getEffectedUsers() {
        // Builds a new list on each call and requests the effected_users property of this feed;
        // the listener appends one member per returned id without de-duplication, and a
        // non-success response leaves the list empty.
        final List<BinderMember> users = new ArrayList<BinderMember>();
        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "effected_users");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String uId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> array = response.getDatas().datasWithKey("effected_users");
                    if (array != null) {
                        for (JsonResponseData data : array) {
                            BinderMember user = new BinderMember();
                            user.setId(data.stringValueWithKey("id"));
                            user.setObjectId(mObjectId);
                            users.add(user);
                        }
                    }
                }
            }
        });
        return users;
    }

    /**
     * Return the first effected user of this feed.
     *
     * @return the effected user of this feed, may be <code>null</code>
     */
    public BinderMember getEffectedUser() {
        // Sends the full list request and keeps only its first member, or returns null when the
        // list is empty.
        List<BinderMember> effectedUsers = getEffectedUsers();
        if (effectedUsers != null && !effectedUsers.isEmpty()) {
            return effectedUsers.get(0);
        }

        return null;
    }

    public BinderComment getTodoComment() {
        String commentId = super.getProperty("todo_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (todoComment == null || !StringUtils.equals(todoComment.getId(), commentId)) {
                todoComment = new BinderComment();
                todoComment.setId(commentId);
                todoComment.setObjectId(mObjectId);
            }
        } else {
            todoComment = null;
        }
        return todoComment;
    }

    public String getFolderName() {
        // As in getFileName, the entity's name wins, and the folder_name property is the fallback
        // only when no folder id is set.
        BinderFolder folder = getFolder();
        if (folder != null) {
            return folder.getName();
        }
        return super.getProperty("folder_name");
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pinned_content_type");
    }

    public List<BinderFile> getFiles() {
        // Built fresh from the files string array on each call, without caching; a missing
        // property yields an empty list, never null.
        List<BinderFile> files = new ArrayList<BinderFile>();
        ArrayList<String> fileIds = super.getPropertyStringArrayValue("files");
        if (fileIds != null) {
            for (String fileId : fileIds) {
                BinderFile file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(mObjectId);
                files.add(file);
            }
        }

        return files;
    }

    public List<BinderPage> getPages() {
        // Same request pattern as getEffectedUsers, for the pages property: a fresh list per call,
        // filled by the listener only on success.
        final List<BinderPage> pages = new ArrayList<BinderPage>();
        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String uId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> array = response.getDatas().datasWithKey("pages");
                    if (array != null) {
                        for (JsonResponseData data : array) {
                            String pageId = data.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public BinderTodo getTodo() {
        String todoId = super.getProperty("todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (todo == null || !StringUtils.equals(todo.getId(), todoId)) {
                todo = new BinderTodo();
                todo.setId(todoId);
                todo.setObjectId(mObjectId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    public BinderTodo getActivityTodo() {
        String todoId = super.getProperty("activity_todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (activityTodo == null || !StringUtils.equals(activityTodo.getId(), todoId)) {
                activityTodo = new BinderTodo();
                activityTodo.setId(todoId);
                activityTodo.setObjectId(mObjectId);
            }
        } else {
            activityTodo = null;
        }
        return activityTodo;
    }

    public BinderFolder getFolder() {
        String folderId = super.getProperty("folder");
        if (!StringUtils.isEmpty((CharSequence) folderId)) {
            if (folder == null || !StringUtils.equals(folder.getId(), folderId)) {
                folder = new BinderFolder();
                folder.setId(folderId);
                folder.setObjectId(mObjectId);
            }
        } else {
            folder = null;
        }
        return folder;
    }

    public BinderFile getFile() {
        String fileId = super.getProperty("file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (file == null || !StringUtils.equals(file.getId(), fileId)) {
                file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    /**
     * The getter function of binder feed signature file field.
     *
     * @return SignatureFile
     */
    public SignatureFile getSignatureFile() {
        // getActor reads this for type 1200 feeds, so a change in feed_signature_file can change
        // who is reported as the actor.
        String sid = super.getProperty("feed_signature_file");
        if (!StringUtils.isEmpty((CharSequence) sid)) {
            if (signatureFile == null || !StringUtils.equals(signatureFile.getId(), sid)) {
                signatureFile = new SignatureFile();
                signatureFile.setId(sid);
                signatureFile.setObjectId(mObjectId);
            }
        } else {
            signatureFile = null;
        }

        return signatureFile;
    }

    /**
     * The getter function of binder feed original signature file field.
     *
     * @return SignatureFile
     */
    public SignatureFile getOriginalSignatureFile() {
        String sfid = super.getProperty("feed_original_signature_file");
        if (!StringUtils.isEmpty((CharSequence) sfid)) {
            if (originalSignatureFile == null || !StringUtils.equals(originalSignatureFile.getId(), sfid)) {
                originalSignatureFile = new SignatureFile();
                originalSignatureFile.setId(sfid);
                originalSignatureFile.setObjectId(mObjectId);
            }
        } else {
            originalSignatureFile = null;
        }

        return originalSignatureFile;
    }

    /**
     * The getter function of binder feed signee field.
     *
     * @return BinderSignee
     */
    public BinderSignee getSignee() {
        String sid = super.getProperty("feed_signature_signee");
        if (!StringUtils.isEmpty((CharSequence) sid)) {
            if (signee == null || !StringUtils.equals(signee.getId(), sid)) {
                signee = new BinderSignee();
                signee.setId(sid);
                signee.setObjectId(mObjectId);
            }
        } else {
            signee = null;
        }

        return signee;
    }


    public UserBinder getMeet() {
        String meetId = super.getProperty("meet");
        if (!StringUtils.isEmpty((CharSequence) meetId)) {
            if (meet == null || !StringUtils.equals(meet.getId(), meetId)) {
                meet = new UserBinder();
                meet.setId(meetId);
                // Unlike the other references, the meet wrapper takes the SDK's current user id as
                // its object id, not this feed's object id.
                meet.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            meet = null;
        }
        return meet;
    }

    public boolean isSentFromMyself() {
        // Returns false when getActor returns null; otherwise the actor's isMyself decides.
        BinderMember m = getActor();
        if (m == null) {
            return false;
        }
        return m.isMyself();
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public BinderObject getBinderObject() {
        // Keyed by object id rather than item id: the cached wrapper is replaced when the feed's
        // object id changes, and an empty object id yields a new empty BinderObject on every call.
        String objectId = getObjectId();
        if (!StringUtils.isEmpty((CharSequence) objectId)) {
            if (binderObject == null || !StringUtils.equals(objectId, binderObject.getObjectId())) {
                binderObject = new BinderObject();
                binderObject.setObjectId(objectId);
            }
        } else {
            //return an empty object when not exist
            binderObject = new BinderObject();
        }
        return binderObject;
    }

    public BinderObject getInnerBinder() {
        // Starts as an empty BinderObject, which is returned when the userboard property is empty;
        // otherwise a UserBinder under the current user's id resolves the inner binder.
        BinderObject innerBinder = new BinderObject();
        String binderId = super.getProperty("userboard");
        if (!StringUtils.isEmpty((CharSequence) binderId)) {
            UserBinder binder = new UserBinder();
            binder.setObjectId(mBinderSdk.getUserId());
            binder.setId(binderId);
            innerBinder = binder.getInnerBinder();
        }
        return innerBinder;
    }

    public String getActorId() {
        // Goes through getActor, so for a signed type 1200 feed the id is that of the signature
        // file's creator.
        BinderMember actor = getActor();
        return actor.getId();
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float progress) {
        fileUploadProgress = progress;
    }

    public float getTotalProgress() {
        float totalProgress = 0;

        // Only two statuses produce progress: 10 scales the upload fraction by 100, and 30 reports
        // 100; every other status, including the default 0, yields 0. For example, status 10 with
        // progress 0.42 gives 42.
        switch (convertStatus) {
        case 10:
            totalProgress = 100 * fileUploadProgress;
            break;
        case 30:
            totalProgress = 100;
            break;
        default:
            break;
        }

        return totalProgress;
    }

    public int getCallStatus() {
        // The long property is narrowed to int.
        int callStatus = (int) super.getPropertyLongValue("call_log_status");
        return callStatus;
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("call_log_start_time");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("call_log_end_time");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    /**
     * Return the owner delegate of this feed.
     *
     * @return the owner delegate of this feed.
     */
    public BinderMember getDelegate() {
        String delegateId = null;
        // Mirrors getActor without the signature shortcut: online, a missing owner_delegate id
        // yields an empty BinderMember; offline, the held field is returned as is, and a null
        // field triggers the warnings below.
        if (!offline) {
            delegateId = super.getProperty("owner_delegate");
            if (!StringUtils.isEmpty((CharSequence) delegateId)) {
                if (delegate == null || !StringUtils.equals(delegate.getId(), delegateId)) {
                    delegate = new BinderMember();
                    delegate.setId(delegateId);
                    delegate.setObjectId(mObjectId);
                }
            } else {
                //return an empty object when not exist
                delegate = new BinderMember();
            }
        }

        if (delegate == null) {
            Log.w(LOG_TAG, "getDelegate(), id={}", delegateId);
            Log.w(LOG_TAG, "getDelegate(), mIsOffline={}", offline);
            Log.w(LOG_TAG, "getDelegate(), feed type={}", getType());
        }

        return delegate;
    }

    public long getViewTokenSequence() {
        return super.getPropertyLongValue("view_token_sequence");
    }

    public String getBoardViewTokens() {
        return super.getProperty("view_tokens_token");
    }

    public long getSequence() {
        return super.getPropertyLongValue("feed_sequence");
    }

    public String getCurrentUserId() {
        return super.getProperty("current_user_id");
    }

    public String getCurrentUserToken() {
        return super.getProperty("current_user_token");
    }

    public BinderMember getBotUser() {
        String botUserId = super.getProperty("view_token_actor_file_as");
        // A new wrapper is built on every call, unlike the cached references, so repeated calls
        // return distinct instances; the result is null when the property is empty.
        BinderMember botUser = null;
        if (!StringUtils.isEmpty((CharSequence) botUserId)) {
            botUser = new BinderMember();
            botUser.setId(botUserId);
            botUser.setObjectId(mObjectId);
        }

        return botUser;
    }

    public BinderFlow getFlow() {
        String flowId = super.getProperty("flow");
        // Also not cached: each call returns a new BinderFlow, or null when the flow property is
        // empty.
        BinderFlow flow = null;
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            flow = new BinderFlow();
            flow.setId(flowId);
            flow.setObjectId(mObjectId);
        }

        return flow;
    }

    public boolean isFlowReply() {
        return super.getPropertyBoolValue("is_flow_reply");
    }

    public BinderComment getFlowComment() {
        // Gated by the offline flag like getBinderComment: online it tracks the flow_comment
        // property, and offline it returns the field unchanged.
        if (!offline) {
            String commentId = super.getProperty("flow_comment");
            if (!StringUtils.isEmpty((CharSequence) commentId)) {
                if (flowComment == null || !StringUtils.equals(flowComment.getId(), commentId)) {
                    flowComment = new BinderComment();
                    flowComment.setId(commentId);
                    flowComment.setObjectId(mObjectId);
                }
            } else {
                flowComment = null;
            }
        }

        return flowComment;
    }

    public List<EntityBase> getAttachedFiles() {
        List<EntityBase> files = null;
        if (getType() == 606) {
            BinderReference reference = getTodoReference();
            if (reference != null) {
                files = reference.getFiles();
            }
        } else {
            FlowReference reference = getFlowReference();
            if (reference != null) {
                files = reference.getFiles();
            }
        }

        return files;
    }

    public FlowReference getFlowReference() {
        // A new reference is built per call and never cached; the result is null when
        // flow_reference is empty, which makes getAttachedFiles return null.
        String flowReferenceId = super.getProperty("flow_reference");
        FlowReference reference = null;
        if (!StringUtils.isEmpty((CharSequence) flowReferenceId)) {
            reference = new FlowReference();
            reference.setId(flowReferenceId);
            reference.setObjectId(mObjectId);
        }

        return reference;
    }

    public BinderReference getTodoReference() {
        String todoReferenceId = super.getProperty("todo_reference");
        BinderReference reference = null;
        if (!StringUtils.isEmpty((CharSequence) todoReferenceId)) {
            reference = new BinderReference();
            reference.setId(todoReferenceId);
            reference.setObjectId(mObjectId);
        }

        return reference;
    }

    public boolean isSelfSigned() {
        return super.getPropertyBoolValue("feed_is_self_sign");
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getPropertyBoolValue("todo_attachment_is_deleted");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getPropertyBoolValue("flow_attachment_is_deleted");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("flow_due_date");
    }

    public long getTodoDueDate() {
        return super.getPropertyLongValue("todo_due_date");
    }

    public String getMeetRRule() {
        return super.getProperty("meet_rrule");
    }

    public BinderFlow getActivityFlow() {
        String flowId = super.getProperty("feed_activity_flow");
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            if (activityFlow == null || !StringUtils.equals(activityFlow.getId(), flowId)) {
                activityFlow = new BinderFlow();
                activityFlow.setId(flowId);
                activityFlow.setObjectId(mObjectId);
            }
        } else {
            activityFlow = null;
        }

        return activityFlow;
    }

    public BinderTransaction getTransaction() {
        String id = super.getProperty("transaction");
        if (!StringUtils.isEmpty((CharSequence) id)) {
            if (transaction == null || !StringUtils.equals(transaction.getId(), id)) {
                transaction = new BinderTransaction();
                transaction.setId(id);
                transaction.setObjectId(mObjectId);
            }
        } else {
            transaction = null;
        }

        return transaction;
    }

    public List<BinderTransaction.Step> getSteps() {
        // Stays null until the first id is seen, so a missing property and an empty id array both
        // return null rather than an empty list; isTransactionUpdated relies on that null.
        List<BinderTransaction.Step> steps = null;

        ArrayList<String> stepIds = super.getPropertyStringArrayValue("transaction_steps");
        if (stepIds != null) {
            for (String id : stepIds) {
                BinderTransaction.Step step = new BinderTransaction.Step();
                step.setId(id);
                step.setObjectId(mObjectId);

                if (steps == null) {
                    steps = new ArrayList<>();
                }
                steps.add(step);
            }
        }

        return steps;
    }

    public String getTransactionTitle() {
        return super.getProperty("title");
    }

    public boolean isTransactionActive() {
        return super.getPropertyBoolValue("is_active");
    }

    public JSONObject getTransactionDisplayStatus() {
        String status = super.getProperty("display_status");
        // An empty property and malformed JSON both fall through to a new empty JSONObject, so
        // callers never receive null; a parse error only prints a stack trace.
        try {
            if (!StringUtils.isEmpty((CharSequence) status)) { return new JSONObject(status); }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public List<BinderTransaction.ActionLog> getStepLogs() {
        // Same lazy allocation as getSteps: the result is null for a missing or empty
        // transaction_step_logs array.
        List<BinderTransaction.ActionLog> logs = null;

        ArrayList<String> logIds = super.getPropertyStringArrayValue("transaction_step_logs");
        if (logIds != null) {
            for (String id : logIds) {
                BinderTransaction.ActionLog step = new BinderTransaction.ActionLog();
                step.setId(id);
                step.setObjectId(mObjectId);

                if (logs == null) {
                    logs = new ArrayList<BinderTransaction.ActionLog>();
                }
                logs.add(step);
            }
        }

        return logs;
    }

    public String getMeetRecordUrl() {
        return super.getProperty("session_recording_url");
    }

    public String getMeetRecordName() {
        return super.getProperty("session_recording_name");
    }

    public long getMeetRecordSequence() {
        return super.getPropertyLongValue("session_recording_sequence");
    }

    public boolean isTransactionUpdated() {
        // For type 1222 with a transaction set, returns true when the transaction is inactive or
        // has no step ids; for example, an active transaction with steps s1 and s2 gives false.
        // Other types, or a feed with no transaction, give false.
        if (getType() == 1222) {
            BinderTransaction transaction = getTransaction();
            if (transaction != null) {
                List<BinderTransaction.Step> steps = getSteps();

                return !transaction.isActive() || steps == null;
            }
        }

        return false;
    }

    public String getSenderName() {
        return null;
    }

    public boolean isPinned() {
        return false;
    }
}
