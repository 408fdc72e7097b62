/*
 * Deferred action queued during a reconnect; running it retries the owner's switch out of call
 * mode.
 */
package com.belrazo.sdk2.meet;

final class NotifyMeetStartedRunnable implements Runnable {
    private AbstractMeetCall owner;

    NotifyMeetStartedRunnable(AbstractMeetCall owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyMeetStarted();
    }
}
