package com.evrizo.engine.sdk.async;

public class FatalException extends AsyncException {

    public FatalException() {
        super("Server error (500)");
    }
}
