package com.belrazo.binder.model.interactor;

/**
 * One line of a log sent to the server: the time, the tag and the message.
 */
class ServerLogObject {
    private final long time = System.currentTimeMillis();
    private final String tag;
    private final String message;

    ServerLogObject(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public String toString() {
        return time + " " + tag + ": " + message;
    }
}
