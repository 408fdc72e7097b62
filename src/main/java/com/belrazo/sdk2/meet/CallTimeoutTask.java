/*
 * Timer task that cancels its owner's timer, so it never repeats, and then reports no answer.
 */
package com.belrazo.sdk2.meet;

import java.util.TimerTask;

final class CallTimeoutTask extends TimerTask {
    private AbstractMeetCall owner;

    CallTimeoutTask(AbstractMeetCall owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.stopTimer2();
        owner.onNoAnswer();
    }
}
