package com.evrizo.engine.sdk.async;

public class AuthenticationException extends AsyncException {

    public AuthenticationException() {
        super("Not authenticated (401)");
    }
}
