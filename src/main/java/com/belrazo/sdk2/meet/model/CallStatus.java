package com.belrazo.sdk2.meet.model;

public enum CallStatus {
    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int code;

    CallStatus(int code) {
        this.code = code;
    }

    /**
     * Unknown codes, including 0, map to INVALID. The 1xx codes are in-progress states and the 2xx
     * codes are end states.
     */
    public static CallStatus fromCode(int code) {
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                break;
        }
        return INVALID;
    }

    /**
     * Gets the internal code of the call status.
     *
     * @return the code of the call status.
     */
    public final int getCode() {
        return code;
    }

    /**
     * Tell whether the status is terminal, which means the status will not change any more.
     *
     * @return <code>true</code> if no more status changes; <code>false</code> if not.
     */
    public final boolean isTerminal() {
        // Exactly the 2xx statuses are terminal; INVALID and the 1xx statuses are not. A new end
        // status must be added here as well as in fromCode.
        return code == CANCELED.getCode() ||
                code == NO_ANSWER.getCode() ||
                code == DECLINED.getCode() ||
                code == ENDED.getCode() ||
                code == FAILED.getCode();
    }

}
