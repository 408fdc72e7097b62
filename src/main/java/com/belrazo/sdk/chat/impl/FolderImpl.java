/*
 * Wraps a BinderFolder as an SDK Folder, copying its name, timestamps and parent chain when
 * constructed and answering later reads from that copy. getChat resolves the owning chat through
 * the folder's object id. Parcelling carries only the folder's id and object id, and reading
 * builds a bare BinderFolder from those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

public class FolderImpl implements Folder {
    private final Folder mParentFolder;

    private final String mName;
    private final long mUpdatedTime;
    private final long mCreatedTime;
    private final BinderFolder binderFolder;


    /**
     * The parent is wrapped recursively, so every ancestor up to the one whose getParent is null
     * gets its own FolderImpl. Later changes to the BinderFolder's name, times or parent are not
     * reflected in this snapshot.
     */
    public FolderImpl(BinderFolder binderFolder) {
        this.mName = binderFolder.getName();
        this.mUpdatedTime = binderFolder.getUpdatedTime();
        this.mCreatedTime = binderFolder.getCreatedTime();
        this.mParentFolder = binderFolder.getParent() == null ? null : new FolderImpl(binderFolder.getParent());
        this.binderFolder = binderFolder;
    }

    @Override
    public String getName() {
        return this.mName;
    }

    @Override
    public long getUpdatedTime() {
        return this.mUpdatedTime;
    }

    @Override
    public long getCreatedTime() {
        return this.mCreatedTime;
    }

    @Override
    public Folder getParentFolder() {
        return this.mParentFolder;
    }

    @Override
    public Chat getChat() {
        // The user binder is looked up by object id on every call, and a new ChatImpl is returned
        // each time; null means no user binder matched.
        UserBinder userBinder = UserBinderUtils.getUserBinder(this.binderFolder.getObjectId());
        if (userBinder == null) {
            return null;
        }
        return new ChatImpl(userBinder);
    }

    /**
     * FileRepoImpl.fetchFiles uses this to reach the underlying folder.
     */
    public BinderFolder getBinderFolder() {
        return this.binderFolder;
    }


    @Override
    public String toString() {
        return "Folder{" +
                ", mName=" + this.mName +
                ", mCreatedTime=" + this.mCreatedTime +
                ", mUpdatedTime=" + this.mUpdatedTime +
                ", mParentFolder=" + (mParentFolder == null ? null : mParentFolder.getName()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only these two strings are written, and createFromParcel must read them back in the same
        // order.
        parcel.writeString(this.binderFolder.getId());
        parcel.writeString(this.binderFolder.getObjectId());

    }

    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {

        @Override
        public FolderImpl createFromParcel(Parcel in) {
            // The rebuilt folder has only its id and object id set. Its name, times and parent are
            // whatever a bare BinderFolder reports, while getChat can still look up its chat by
            // the restored object id.
            String id = in.readString();
            String objectId = in.readString();
            BinderFolder binderFolder = new BinderFolder();
            binderFolder.setId(id);
            binderFolder.setObjectId(objectId);
            return new FolderImpl(binderFolder);
        }

        @Override
        public FolderImpl[] newArray(int size) {
            return new FolderImpl[size];
        }
    };
}
