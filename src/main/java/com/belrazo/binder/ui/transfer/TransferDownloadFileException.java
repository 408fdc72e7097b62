package com.belrazo.binder.ui.transfer;

public class TransferDownloadFileException extends Exception {
    public TransferDownloadFileException(String message) {
        super(message);
    }
}
