/*
 * Wraps a UserBinder as a Chat and copies its values into final fields once, in the constructor,
 * so the getters return a snapshot from that moment. The actions (cover fetch, mark read,
 * favorite, mute, category move) run asynchronously against the binder or an interactor. Each
 * failure code is converted with ErrorCodeUtils before it reaches the caller's ApiCallback.
 * Equality and hashing use the wrapped binder alone. Parceling keeps only the binder's id and
 * objectId, and unparceling builds a fresh UserBinder from those two strings and runs the
 * constructor again.
 */
package com.belrazo.sdk.chat.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatImpl implements Chat {

    /**
     * The tag takes the Chat interface's simple name, so log lines read "Chat" rather than
     * "ChatImpl"; it is package-visible.
     */
    static final String logTag = Chat.class.getSimpleName();

    /**
     * The one live reference: equals, hashCode, the parcel and every asynchronous action go
     * through it, while the other fields are copies taken in the constructor.
     */
    private final UserBinder binder;

    private final String binderId;
    private final boolean conversation;
    private final boolean owned;
    private final String topic;
    private final long lastFeedTimeStamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;
    private final List<User> latestUpdatedMembers;
    private final Category category;
    private final boolean favorite;
    private final boolean muted;
    private final boolean accepted;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final long totalSignaturesCount;
    private final long waitingSignaturesCount;
    private final long createdTime;
    private final User owner;
    private final boolean external;

    /**
     * Null unless the binder is a conversation with exactly two members, as decided by
     * findIndividualPeerMember.
     */
    private final ChatMember individualPeerMember;

    /**
     * The getters do not follow later changes to the binder; fetchCover and getTags read the
     * binder again when called.
     */
    public ChatImpl(@NonNull UserBinder userBinder) {
        binder = userBinder;
        binderId = binder.getBinderId();
        conversation = binder.isConversation();
        topic = BinderUtil.getDisplayTitle(binder);
        owned = binder.isOwner();
        // A timestamp of zero or less falls back to the creation time; e.g. a new chat with no
        // feeds reports 0, and a creation time of 1500 gives 1500.
        lastFeedTimeStamp = binder.getLastFeedTimestamp() <= 0 ? binder.getCreatedTime() : binder.getLastFeedTimestamp();
        unreadFeedCount = binder.getUnreadFeedCount();
        lastFeedContent = BinderFeedUtil.getLastFeedContent(binder);
        lastFeedMember = DataMapper.getLastFeedMember(binder);
        latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(binder);
        category = DataMapper.getCategory(binder);

        totalTodosCount = binder.getTotalTodoCount();
        openTodosCount = binder.getOpenedTodoCount();
        assignToMeTodosCount = binder.getAssignedToMeTodoCount();

        favorite = binder.isFavorite();
        muted = binder.isNotificationOff();
        external = binder.isExternal();
        // Only status 0 counts as accepted; any other value gives false.
        accepted = binder.getStatus() == 0;

        owner = new UserImpl(binder.getOwner());
        createdTime = binder.getCreatedTime();
        totalSignaturesCount = binder.getTotalSignaturesCount();
        waitingSignaturesCount = binder.getWaitingSignaturesCount();

        // Runs after binder is assigned on the first line, because the lookup reads that field.
        individualPeerMember = findIndividualPeerMember();
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public ChatDetail getChatDetail() {
        // A new ChatDetailImpl wrapping this snapshot is built on each call.
        return new ChatDetailImpl(this);
    }

    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public boolean isIndividualChat() {
        // True for any conversation binder, including one whose only member is the current user.
        return conversation;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return muted;
    }


    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        // The "my turn" count is the binder's waiting-signatures count.
        return waitingSignaturesCount;
    }

    @Override
    public long getSignFilesCount() {
        return totalSignaturesCount;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getOwner() {
        return this.owner;
    }

    /**
     * The result is a file path. It is the peer's avatar for a two-member conversation and the
     * binder thumbnail otherwise, with branding and bundled fallbacks when the download yields an
     * empty path.
     */
    @Override
    public void fetchCover(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(logTag, "fetchCover() called with: apiCallback = {}", apiCallback);
        // Shared by both download branches below; progress updates are ignored.
        EntityBase.OnDownloadListener onDownloadListener = new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String token, final long progress, long total) {

            }

            @Override
            public void onComplete(String token, final String resultCoverPath) {
                Log.i(logTag, "fetchCover() completed with result = {}", resultCoverPath);
                // Null or empty means there was no cover to download. Only this case falls back; a
                // download error goes to onError instead.
                if (TextUtils.isEmpty(resultCoverPath)) {
                    Branding.getInstance().getDefaultBrandingCoverPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String token, long progress, long total) {

                        }

                        @Override
                        public void onComplete(String token, final String brandingCoverPath) {
                            // If the branding path is empty too, getDefaultCoverPath writes the
                            // bundled image to the cache and returns that path.
                            String validPath = !TextUtils.isEmpty(brandingCoverPath) ? brandingCoverPath : getDefaultCoverPath();
                            apiCallback.onCompleted(validPath);
                        }

                        @Override
                        public void onError(String token, int errorCode, String errorMessage) {
                            // A branding failure is not reported to the caller; it still gets the
                            // bundled default.
                            apiCallback.onCompleted(getDefaultCoverPath());
                        }
                    });

                } else {
                    apiCallback.onCompleted(resultCoverPath);
                }
            }

            @Override
            public void onError(String token, final int errorCode, final String errorMessage) {
                Log.e(logTag, "fetchCover() failed with errorCode = {}, error message = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        };

        // Reads the binder's current member count, not the snapshot, with the same two-member test
        // as findIndividualPeerMember.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            //for oneToOne chat(with two members),use peer avatar
            Log.i(logTag, "fetchCover() for 1-1 chat with 2 members");
            for (BinderMember binderMember : getUserBinder().getInnerBinder().getMembers()) {
                if (!binderMember.isMyself()) {
                    // Only the first member that is not the current user is downloaded, and break
                    // stops the loop there.
                    binderMember.downloadPicture4x(onDownloadListener);
                    break;
                }
            }
        } else {
            //for oneToOne chat(with only myself in the binder),or one normal chat,download custom cover image
            Log.i(logTag, "fetchCover() for 1-1 chat with 1 members or for chat");
            // Covers group chats and conversations whose member count is not two, such as one
            // holding only the current user.
            getUserBinder().downloadThumbnailPath(onDownloadListener);
        }
    }

    @Override
    public void markAsRead(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "markAsRead() called with: apiCallback = {}", apiCallback);
        // The interactor's result object is dropped, and the caller gets null on success.
        getUserBinder().markAsRead(new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "markAsRead: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                Log.i(logTag, "markAsRead: success");
                apiCallback.onCompleted(null);
            }
        });
    }

    @Override
    public void markAsFavorite(final boolean isFavorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite, apiCallback);

        // Issues the same favorite request as setFavorite, on the same binder.
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(getUserBinder(), isFavorite, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "markAsFavorite: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }


            @Override
            public void onCompleted(Object result) {
                Log.i(logTag, "markAsFavorite() success!");
                apiCallback.onCompleted(null);
            }
        });

    }

    /**
     * Each call builds a new HashMap from the binder's current tags, so insertion order is not
     * kept.
     */
    @Override
    public Map<String, String> getTags() {
        Log.i(logTag, "getTags() called.");

        Map<String, String> map = new HashMap<>();
        for (BinderTag tag : binder.getTags()) {
            try {
                String tagName = tag.getName();
                // A leading "API_" is removed. Because startsWith guarantees indexOf returns 0,
                // this is substring(4); e.g. "API_color" becomes "color".
                if (tagName != null && tagName.startsWith("API_")) {
                    tagName = tagName.substring(tagName.indexOf("API_") + 4);
                }
                String tagValue = tag.getValue();
                // Tags whose name or value is null are skipped. Names that collide after stripping
                // overwrite each other: "API_x" and "x" both map to key "x", and the later tag
                // wins.
                if (tagName != null && tagValue != null) {
                    map.put(tagName, tagValue);
                }
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
        }
        return map;
    }

    /**
     * Not part of the Chat interface. It sends the same request as markAsFavorite.
     */
    public void setFavorite(final boolean favorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "setFavorite() called with favorite = {}, callback = {}.", favorite, apiCallback);

        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(binder, favorite, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "setFavorite() success: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                Log.i(logTag, "setFavorite() success!");
                apiCallback.onCompleted(null);
            }
        });
    }

    @Override
    public void setMute(final boolean mute, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "setMute() called with mute = {}, callback = {}.", mute, apiCallback);

        // Muting goes through the user-binders interactor; success returns null to the caller.
        InteractorFactory.getInstance().makeUserBindersInteractor().mute(binder, mute, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "setMute() success: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                Log.i(logTag, "setMute() success!");
                apiCallback.onCompleted(null);

            }
        });
    }

    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> apiCallback) {
        // The category must be non-null and a CategoryImpl: getName is called first, and the cast
        // below needs that class to reach its UserCategory.
        Log.i(logTag, "moveChatTo() called with chat = {}, category = {},  callback = {}", getTopic(), category.getName(), apiCallback);
        UserCategory sdkUserCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().assignToCategory(getUserBinder(), sdkUserCategory, new Interactor.Callback() {
            @Override
            public void onError(int code, String message) {
                Log.e(logTag, "moveToCategory() failed with errorCode = {}, errorMessage = {}", code, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object o) {
                Log.i(logTag, "moveToCategory() success.");
                apiCallback.onCompleted(null);
            }
        });
    }

    @Override
    public ChatMember getIndividualPeerMember() {
        return individualPeerMember;
    }

    /**
     * Finds the peer in a one-to-one chat: the first member that is not the current user, wrapped
     * as a ChatMemberImpl.
     */
    private ChatMember findIndividualPeerMember() {
        // A conversation needs exactly two members to have one peer; group chats and one-member
        // conversations return null here.
        if (!binder.isConversation() || binder.getMemberCount() != 2) {
            return null;
        }

        List<BinderMember> members = binder.getInnerBinder().getMembers();
        if (members == null || members.isEmpty()) {
            return null;
        }

        for (BinderMember member : members) {
            if (member.isMyself()) {
                continue;
            }

            // Any later members are never examined.
            return new ChatMemberImpl(member);
        }

        // Reached when every member is the current user.
        return null;
    }

    /**
     * Returns a fixed path in the app cache directory. On the first call it decodes a bundled
     * drawable and writes it there as a PNG.
     */
    static String getDefaultCoverPath() {
        Resources res = ApplicationDelegate.getContext().getResources();
        String path = ApplicationDelegate.getContext().getCacheDir().getPath() + "/default_binder_cover.png";
        File file = new File(path);
        // An existing file is returned as is and never rewritten.
        if (file.exists()) {
            return path;
        }

        // Decoded only when the cache file is missing, so later calls skip the decode and the disk
        // write.
        Bitmap defaultBmp = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            if (!defaultBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                // The file is removed when compression reports failure, so the exists check does
                // not return a partial file next time and the write is tried again.
                file.delete();
            }
        } catch (FileNotFoundException e) {
            Log.e(logTag, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close deletes the file for the same reason.
                    file.delete();
                }
            }
        }

        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChatImpl chat = (ChatImpl) o;

        // Two snapshots of the same binder are equal even if taken at different times with
        // different counts or topics.
        return binder.equals(chat.binder);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only the binder.
        return binder.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId='" + binderId + '\'' +
                ", mIsIndividualChat=" + conversation +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + owned +
                ", mLastFeedTimeStamp=" + lastFeedTimeStamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    /*Parcelable*/

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings are written, and createFromParcel reads them in the same order:
        // id first, then objectId.
        dest.writeString(this.binder.getId());
        dest.writeString(this.binder.getObjectId());
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public ChatImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();

            // The constructor runs against this new binder, so every snapshot field reflects what
            // it reports, not the values of the instance that was parceled.
            UserBinder binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(objectId);

            return new ChatImpl(binder);
        }

        @Override
        public Chat[] newArray(int size) {
            // The array is typed as Chat, matching the Creator's declared type.
            return new Chat[size];
        }
    };
}
