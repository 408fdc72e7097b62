package com.evrizo.engine.sdk.async;

public class AuthorizationException extends AsyncException {

    public AuthorizationException() {
        super("Not authorized (403)");
    }
}
