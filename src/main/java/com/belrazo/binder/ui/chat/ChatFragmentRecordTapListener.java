package com.belrazo.binder.ui.chat;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ChatFragmentRecordTapListener implements GestureDetector.OnDoubleTapListener {
    private ChatFragment fragment;

    ChatFragmentRecordTapListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A double tap stops a running recording; otherwise it starts one with tapRecording set and
     * holdRecording clear. Returns false only when recording cannot start.
     */
    public boolean onDoubleTap(MotionEvent event) {
        if (!this.fragment.canStartRecording()) {
            return false;
        }

        if (this.fragment.isRecording) {
            ChatFragment.stopRecording(this.fragment);
            this.fragment.holdRecording = false;
            this.fragment.tapRecording = false;
            this.fragment.cancelPending = false;
            this.fragment.showOrHideRecordPanel(false);
            return true;
        }

        this.fragment.delayHandler.removeMessages(3);
        this.fragment.holdRecording = false;
        this.fragment.tapRecording = true;
        this.fragment.cancelPending = false;
        if (!this.fragment.isScrollPending) {
            this.fragment.showOrHideRecordPanel(true);
        }

        this.fragment.updateRecordingMode(ChatFragment.RECORD_STATE_RECORDING);
        ChatFragment.preStartRecording(this.fragment);
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * cancelPending blocks repeat handling. With tapRecording set it is cleared again; otherwise
     * it stays set until a long press or double tap clears it.
     */
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (this.fragment.cancelPending) {
            return false;
        }

        this.fragment.cancelPending = true;
        if (this.fragment.tapRecording) {
            if (this.fragment.isRecording) {
                ChatFragment.stopRecording(this.fragment);
            }

            this.fragment.holdRecording = false;
            this.fragment.tapRecording = false;
            this.fragment.cancelPending = false;
            this.fragment.showOrHideRecordPanel(false);
        } else {
            this.fragment.showOrHideRecordPanel(true);
        }

        return true;
    }
}
