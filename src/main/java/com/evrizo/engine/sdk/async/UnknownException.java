package com.evrizo.engine.sdk.async;

public class UnknownException extends AsyncException {

    public UnknownException() {
        super("Unknown result");
    }
}
