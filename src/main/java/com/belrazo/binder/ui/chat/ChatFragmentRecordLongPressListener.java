/*
 * Gesture callbacks for the voice record button in which only a long press acts; every other
 * callback returns false or does nothing. A long press starts a hold-style recording: it sets
 * holdRecording, shows the record panel unless a scroll is pending, and switches the mode to hold.
 * It then prepares recording and shows the floating image at its computed position.
 */
package com.belrazo.binder.ui.chat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ChatFragmentRecordLongPressListener implements GestureDetector.OnGestureListener {
    private ChatFragment fragment;

    ChatFragmentRecordLongPressListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent event) {
        // Ignored when tapRecording is already set or recording cannot start.
        if (!this.fragment.tapRecording && this.fragment.canStartRecording()) {
            // Pending message 3 on the fragment's delay handler is cleared before the new
            // recording starts; the double-tap path clears it the same way.
            this.fragment.delayHandler.removeMessages(3);
            this.fragment.holdRecording = true;
            this.fragment.tapRecording = false;
            this.fragment.cancelPending = false;
            if (!this.fragment.isScrollPending) {
                this.fragment.showOrHideRecordPanel(true);
            }

            this.fragment.updateRecordingMode(ChatFragment.RECORD_STATE_HOLD);
            // preStartRecording runs before the floating image is positioned and made visible.
            ChatFragment.preStartRecording(this.fragment);
            this.fragment.positionFloatingImage();
            this.fragment.floatingImageView.setVisibility(View.VISIBLE);
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
