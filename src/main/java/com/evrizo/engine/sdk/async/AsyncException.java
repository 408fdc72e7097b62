package com.evrizo.engine.sdk.async;

/**
 * A request to the engine that ended without success; each subclass stands for one result code.
 */
public class AsyncException extends Exception {

    public AsyncException(String message) {
        super(message);
    }
}
