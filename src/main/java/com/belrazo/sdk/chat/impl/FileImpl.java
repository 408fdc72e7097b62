package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * The class for <code>{@link File}</code>: the name and times are read once, from the BinderFile.
 */
public class FileImpl implements File {

    private final BinderFile binderFile;
    private final String name;
    private final long updatedTime;
    private final long createdTime;

    public FileImpl(BinderFile binderFile) {
        this.binderFile = binderFile;
        this.name = binderFile.getName();
        this.updatedTime = binderFile.getUpdatedTime();
        this.createdTime = binderFile.getCreatedTime();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Chat getChat() {
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only id and objectId are written, in this order, which createFromParcel must match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }

    public static final Parcelable.Creator<FileImpl> CREATOR = new Parcelable.Creator<FileImpl>() {
        @Override
        public FileImpl createFromParcel(Parcel in) {
            BinderFile binderFile = new BinderFile();
            binderFile.setId(in.readString());
            binderFile.setObjectId(in.readString());
            return new FileImpl(binderFile);
        }

        @Override
        public FileImpl[] newArray(int size) {
            return new FileImpl[size];
        }
    };
}
