package com.belrazo.sdk.meet.model;

/** The time limit of a meet and the minutes left before it ends. */
public class MeetExpiredData {
    private final long timeLimitInMinutes;
    private final long minutesLeft;

    public MeetExpiredData(long timeLimitInMinutes, long minutesLeft) {
        this.timeLimitInMinutes = timeLimitInMinutes;
        this.minutesLeft = minutesLeft;
    }

    public long getTimeLimitInMinutes() {
        return timeLimitInMinutes;
    }

    public long getMinutesLeft() {
        return minutesLeft;
    }
}
