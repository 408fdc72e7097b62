package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailException extends Exception {
    public TransferGetThumbnailException(String message) {
        super(message);
    }
}
