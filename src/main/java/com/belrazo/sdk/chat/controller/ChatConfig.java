/*
 * Holds the settings that shape the chat screen. These are feature switches, colour overrides, an
 * input layout style, annotation tool bits, extra add-file entries and two time limits, each read
 * and written through a plain getter and setter pair. Nothing is validated or derived: each setter
 * stores its argument as given, and each getter returns the stored value. Map type is the
 * exception: setMapType stores nothing here and forwards the value to a new ChatConfigHelper.
 * Colour fields start at INVALID_COLOR, feature flags start at fixed defaults, and toString
 * renders most fields for logging.
 */
package com.belrazo.sdk.chat.controller;

import android.view.View;

import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Config for the chat UI.
 */
public class ChatConfig {
    /**
     * Default for every colour field, so a colour getter that returns it means the colour was
     * never set or was set to 0. Because an Android colour int of 0 is fully transparent black, a
     * transparent colour cannot be told apart from an unset one.
     */
    public static final int INVALID_COLOR = 0;

    /**
     * Bit flags for annotation tools, combined with | and tested with &. PEN starts at bit 1,
     * leaving bit 0 unused. For example PEN | TEXT is 2 | 4 = 6, and 6 & ARROW is 6 & 16 = 0, so
     * ARROW is off in that set.
     */
    public interface AnnotationToolConfig {
        /**
         * ~0 is -1 with every bit set, so any tool flag, named or not, tests as present. NONE
         * clears all bits, so every test against it gives 0.
         */
        int ALL = ~0;
        int NONE = 0;
        int PEN = 1 << 1;
        int TEXT = 1 << 2;
        int RECTANGLE = 1 << 3;
        int ARROW = 1 << 4;
        int ERASER = 1 << 5;
        int HIGHLIGHT_PEN = 1 << 6;
        int SPEECH_BUBBLES = 1 << 7;
        int IMAGE = 1 << 8;
        int OVAL = 1 << 9;
        int LINE = 1 << 10;
        int SELECT_TOOL = 1 << 11;
    }

    public enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC,
    }

    public enum MapType {
        GOOGLE_MAP,
        TENCENT_MAP
    }

    /**
     * Describes one extra entry offered when adding files: an icon resource, a label resource and
     * the listener to run on click. The fields hold 0, 0 and null until their setters are called.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private int labelStringRes;
        private View.OnClickListener onClickListener;

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            AddFileEntry that = (AddFileEntry) o;

            return getIconDrawableRes() == that.getIconDrawableRes()
                    && getLabelStringRes() == that.getLabelStringRes()
                    && getOnClickListener() == that.getOnClickListener();
        }

        @Override
        public int hashCode() {
            int result = getIconDrawableRes();
            result = 31 * result + getLabelStringRes();
            result = 31 * result + System.identityHashCode(getOnClickListener());
            return result;
        }
    }

    /**
     * import files from other chat.
     */
    private boolean importFromOtherChatEnabled = true;
    /**
     * Enable the tabs.
     */
    private boolean tabsEnabled = true;
    /**
     * Enable the feed.
     */
    private boolean chatCreationFeedEnabled = true;

    private boolean voiceMessageEnabled = true;
    /**
     * the chat actor name ( of incoming messages ) text color
     */
    private int chatActorNameTextColor = INVALID_COLOR;
    /**
     * the chat background color
     */
    private int chatBackgroundColor = INVALID_COLOR;
    /**
     * the incoming chat message background color
     */
    private int incomingChatMessageBackgroundColor = INVALID_COLOR;
    /**
     * the incoming chat message text color
     */
    private int incomingChatMessageTextColor = INVALID_COLOR;
    /**
     * the outgoing chat message background color
     */
    private int outgoingChatMessageBackgroundColor = INVALID_COLOR;
    /**
     * the outgoing chat message text color
     */
    private int outgoingChatMessageTextColor = INVALID_COLOR;
    /**
     * show the send location button.
     */
    private boolean locationEnabled = false;

    /**
     * extra entries for adding files.
     */
    private List<AddFileEntry> extraAddFileEntries;

    /**
     * Input layout style.
     */
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;

    /**
     * the system message text color
     */
    private int systemMessageTextColor = INVALID_COLOR;

    /**
     * support emoji.
     */
    private boolean emojiEnabled = false;

    /**
     * enable the read receipt feature
     */
    private boolean readReceiptEnabled = false;

    /**
     * how long a sent message can be modified
     * default: 30 * 60 * 1000
     */
    private int modifyExpireTime = 30 * 60 * 1000;

    /**
     * Switches from here through eSignEnabled start as true, and no dependency between them is
     * enforced. For instance, annotationEnabled and annotationToolsConfig are stored independently
     * of each other.
     */
    private boolean downloadEnabled = true;
    private boolean shareFileEnabled = true;
    private boolean addFileEnabled = true;
    private boolean annotationEnabled = true;
    /**
     * Starts as AnnotationToolConfig.ALL, so every tool bit is set until setAnnotationToolsConfig
     * narrows it. Changing it does not touch annotationEnabled, and vice versa.
     */
    private int annotationToolsConfig = AnnotationToolConfig.ALL;

    private boolean messageFeedMenuEnabled = true;

    private boolean eSignEnabled = true;

    /**
     * Starts at -1, a negative value, unlike the positive default of modifyExpireTime. The getter
     * hands it back unchanged, so readers have to handle the negative case themselves.
     */
    private int fileDeleteExpireTime = -1; // how long a document can be deleted

    /**
     * Defaults to false, like locationEnabled, emojiEnabled and readReceiptEnabled, whereas most
     * other switches here start as true.
     */
    private boolean favoriteEnabled = false;

    private boolean positionCommentEnabled = true;

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.chatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.importFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        this.voiceMessageEnabled = voiceMessageEnabled;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    /**
     * Any int is stored as given. Passing INVALID_COLOR returns the field to its initial value;
     * the same holds for the other colour setters.
     */
    public void setChatActorNameTextColor(int chatActorNameTextColor) {
        this.chatActorNameTextColor = chatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    public void setChatBackgroundColor(int chatBackgroundColor) {
        this.chatBackgroundColor = chatBackgroundColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int incomingChatMessageBackgroundColor) {
        this.incomingChatMessageBackgroundColor = incomingChatMessageBackgroundColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(int incomingChatMessageTextColor) {
        this.incomingChatMessageTextColor = incomingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int outgoingChatMessageBackgroundColor) {
        this.outgoingChatMessageBackgroundColor = outgoingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(int outgoingChatMessageTextColor) {
        this.outgoingChatMessageTextColor = outgoingChatMessageTextColor;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    /**
     * Does not store the type in this object, so it appears in no getter and not in toString. The
     * value goes to a ChatConfigHelper created for this call alone, and this instance keeps no
     * reference to that helper.
     */
    public void setMapType(MapType type) {
        new ChatConfigHelper().setMapType(type);
    }

    /**
     * Returns null until setExtraAddFileEntries is called, so callers iterating the result need a
     * null check.
     */
    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    /**
     * Accepts an ArrayList although the field and getter use List. The list object itself is kept,
     * so later changes the caller makes to it show through getExtraAddFileEntries.
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * toString calls name() on this value, so passing null makes toString throw a
     * NullPointerException.
     */
    public void setInputLayout(InputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public void setSystemMessageTextColor(int systemMessageTextColor) {
        this.systemMessageTextColor = systemMessageTextColor;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean readReceiptEnabled) {
        this.readReceiptEnabled = readReceiptEnabled;
    }

    /**
     * Returns 1,800,000 (30 * 60 * 1000) unless changed. The setter takes any int, including zero
     * or negative values, without checks.
     */
    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    public void setModifyExpireTime(int modifyExpireTime) {
        this.modifyExpireTime = modifyExpireTime;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        this.shareFileEnabled = shareFileEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    /**
     * Read as a set of AnnotationToolConfig bits. For example, PEN | ERASER is 2 | 32 = 34, and 34
     * & TEXT is 0, so TEXT is off.
     */
    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    /**
     * Any int is stored. Bit 0 and bits above SELECT_TOOL match no named tool but are kept as
     * given.
     */
    public void setAnnotationToolsConfig(int annotationToolsConfig) {
        this.annotationToolsConfig = annotationToolsConfig;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return messageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean messageFeedMenuEnabled) {
        this.messageFeedMenuEnabled = messageFeedMenuEnabled;
    }

    public boolean isESignEnabled() {
        return eSignEnabled;
    }

    public void setESignEnabled(boolean ESignEnabled) {
        this.eSignEnabled = ESignEnabled;
    }

    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    /**
     * No range check is made. Passing -1 restores the initial value.
     */
    public void setFileDeleteExpireTime(int fileDeleteExpireTime) {
        this.fileDeleteExpireTime = fileDeleteExpireTime;
    }

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
    }

    public boolean isPositionCommentEnabled() {
        return positionCommentEnabled;
    }

    public void setPositionCommentEnabled(boolean positionCommentEnabled) {
        this.positionCommentEnabled = positionCommentEnabled;
    }

    @Override
    public String toString() {
        // Lists fields as name=value pairs with an m prefix, and the first pair also carries a
        // leading comma right after the brace. extraAddFileEntries, messageFeedMenuEnabled,
        // eSignEnabled and fileDeleteExpireTime are not included, nor is the map type, which this
        // object never holds.
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + importFromOtherChatEnabled +
                ", mTabsEnabled=" + tabsEnabled +
                ", mChatCreationFeedEnabled=" + chatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + voiceMessageEnabled +
                ", mChatActorNameTextColor=" + chatActorNameTextColor +
                ", mChatBackgroundColor=" + chatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + incomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + incomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + outgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + outgoingChatMessageTextColor +
                ", mLocationEnabled=" + locationEnabled +
                ", mInputLayout=" + inputLayout.name() +
                ", mSystemMessageTextColor=" + systemMessageTextColor +
                ", mEmojiEnabled=" + emojiEnabled +
                ", mReadReceiptEnabled=" + readReceiptEnabled +
                ", mModifyExpireTime=" + modifyExpireTime +
                ", mDownloadEnabled=" + downloadEnabled +
                ", mShareFileEnabled=" + shareFileEnabled +
                ", mAddFileEnabled=" + addFileEnabled +
                ", mAnnotationEnabled=" + annotationEnabled +
                ", mAnnotationToolsConfig=" + annotationToolsConfig +
                ", mFavoriteEnabled=" + favoriteEnabled +
                ", mPositionCommentEnabled=" + positionCommentEnabled +
                '}';
    }
}
