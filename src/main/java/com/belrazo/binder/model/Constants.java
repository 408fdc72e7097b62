package com.belrazo.binder.model;

/**
 * Values that the model shares with the server.
 */
public class Constants {

    /**
     * How far a binder is loaded: not yet, ready to read, up to date, or (a meet) up to date.
     */
    public enum BinderState {
        NONE, READY, UPTODATE, MEET_UPTODATE
    }

    /**
     * The state of a user waiting to be let into a meet; the name is the value sent, the code
     * the value that the server keeps.
     */
    public enum WaitingStatus {
        none(0), pending(10), approved(20), denied(30);

        private final int code;

        WaitingStatus(int code) {
            this.code = code;
        }

        public static WaitingStatus valueOf(int code) {
            for (WaitingStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return none;
        }
    }
}
