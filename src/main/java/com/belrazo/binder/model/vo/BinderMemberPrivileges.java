package com.belrazo.binder.model.vo;

/**
 * What a binder's owners, editors or viewers may do: one bit each of the privileges value that
 * the server sends for the role.
 */
public class BinderMemberPrivileges {
    private static final long DELETE_OTHERS_FILE = 1L << 2;
    private static final long DELETE_OTHERS_FILE_COMMENT = 1L << 3;
    private static final long DELETE_OTHERS_MSG = 1L << 4;
    private static final long UPLOAD_FILE = 1L << 5;
    private static final long COMMENT_FILE = 1L << 6;
    private static final long ANNOTATE = 1L << 7;
    private static final long SIGN_FILE = 1L << 8;
    private static final long SHARE_CONTENT = 1L << 9;
    private static final long COPY_TO_OTHER_BINDER = 1L << 10;
    private static final long CHAT = 1L << 12;
    private static final long DOWNLOAD = 1L << 13;

    private final long value;

    public BinderMemberPrivileges(long value) {
        this.value = value;
    }

    private boolean has(long bit) {
        return (value & bit) != 0;
    }

    public boolean canDelOthersFile() {
        return has(DELETE_OTHERS_FILE);
    }

    public boolean canDelOthersFileComment() {
        return has(DELETE_OTHERS_FILE_COMMENT);
    }

    public boolean canDeleteOthersMsg() {
        return has(DELETE_OTHERS_MSG);
    }

    public boolean canUploadFile() {
        return has(UPLOAD_FILE);
    }

    public boolean canCommentFile() {
        return has(COMMENT_FILE);
    }

    public boolean canAnnotate() {
        return has(ANNOTATE);
    }

    public boolean canSignFile() {
        return has(SIGN_FILE);
    }

    public boolean canShareContent() {
        return has(SHARE_CONTENT);
    }

    public boolean canCopyToOtherBinder() {
        return has(COPY_TO_OTHER_BINDER);
    }

    public boolean canChat() {
        return has(CHAT);
    }

    public boolean canDownload() {
        return has(DOWNLOAD);
    }
}
