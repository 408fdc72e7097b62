package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A bubble (text with an optional voice clip) or a tag. The id carries the kind, the picture
 * index and the flip: audioBubble_2_0_..., audioTag_1_1_... (voice tag) or textTag_0_0_....
 */
public class BubbleTagData extends TextTagData implements Parcelable {
    public String mId;
    public boolean mIsBubble;
    public boolean mIsVoice;
    public boolean mIsFlip;
    public int mResIndex;
    public int mResId;
    public String mTextString;
    public String mVoicePath;

    public BubbleTagData(boolean isBubble) {
        mIsBubble = isBubble;
    }

    public void genNewID() {
        String kind = mIsBubble ? "audioBubble" : mIsVoice ? "audioTag" : "textTag";
        mId = kind + "_" + mResIndex + "_" + (mIsFlip ? 1 : 0) + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    public void parseID() {
        if (mId == null) {
            return;
        }
        mIsBubble = mId.startsWith("audioBubble");
        mIsVoice = mId.startsWith("audioTag");
        String[] parts = mId.split("_");
        if (parts.length >= 3) {
            try {
                mResIndex = Integer.parseInt(parts[1]);
                mIsFlip = "1".equals(parts[2]);
            } catch (NumberFormatException e) {
                mResIndex = 0;
            }
        }
    }

    /**
     * Keeps the old id while kind, picture and flip are unchanged; otherwise takes a new one.
     */
    public void checkDataChangedWithOldData(BubbleTagData old) {
        if (old != null && old.mId != null && old.mIsBubble == mIsBubble && old.mResIndex == mResIndex
                && old.mIsFlip == mIsFlip && (mIsBubble || old.mIsVoice == mIsVoice)) {
            mId = old.mId;
        } else {
            genNewID();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(mFontColor);
        out.writeValue(mOutlineColor);
        out.writeInt(mIsFontBold ? 1 : 0);
        out.writeInt(mIsFontItalic ? 1 : 0);
        out.writeString(mFontName);
        out.writeFloat(mFontSize);
        out.writeString(mAlign);
        out.writeFloat(mStrokeWidth);
        out.writeString(mId);
        out.writeInt(mIsBubble ? 1 : 0);
        out.writeInt(mIsVoice ? 1 : 0);
        out.writeInt(mIsFlip ? 1 : 0);
        out.writeInt(mResIndex);
        out.writeInt(mResId);
        out.writeString(mTextString);
        out.writeString(mVoicePath);
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            BubbleTagData data = new BubbleTagData(false);
            data.mFontColor = (Integer) in.readValue(Integer.class.getClassLoader());
            data.mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
            data.mIsFontBold = in.readInt() != 0;
            data.mIsFontItalic = in.readInt() != 0;
            data.mFontName = in.readString();
            data.mFontSize = in.readFloat();
            data.mAlign = in.readString();
            data.mStrokeWidth = in.readFloat();
            data.mId = in.readString();
            data.mIsBubble = in.readInt() != 0;
            data.mIsVoice = in.readInt() != 0;
            data.mIsFlip = in.readInt() != 0;
            data.mResIndex = in.readInt();
            data.mResId = in.readInt();
            data.mTextString = in.readString();
            data.mVoicePath = in.readString();
            return data;
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
