package com.evrizo.engine.sdk.async;

public class TimeoutException extends AsyncException {

    public TimeoutException() {
        super("Timed out (408)");
    }
}
