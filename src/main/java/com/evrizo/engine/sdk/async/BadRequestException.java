package com.evrizo.engine.sdk.async;

public class BadRequestException extends AsyncException {

    public BadRequestException() {
        super("Bad request (400)");
    }
}
