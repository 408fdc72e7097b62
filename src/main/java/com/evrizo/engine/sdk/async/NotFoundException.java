package com.evrizo.engine.sdk.async;

public class NotFoundException extends AsyncException {

    public NotFoundException() {
        super("Not found (404)");
    }
}
