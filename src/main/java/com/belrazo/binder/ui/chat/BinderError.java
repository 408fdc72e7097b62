package com.belrazo.binder.ui.chat;

/**
 * Why a binder request failed; MXERR_OK when it did not.
 */
public class BinderError {
    public static final int MXERR_OK = 0;

    private final int errorCode;
    private final String message;

    public BinderError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
