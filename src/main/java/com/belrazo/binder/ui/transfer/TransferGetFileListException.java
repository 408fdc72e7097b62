package com.belrazo.binder.ui.transfer;

public class TransferGetFileListException extends Exception {
    public TransferGetFileListException(String message) {
        super(message);
    }
}
