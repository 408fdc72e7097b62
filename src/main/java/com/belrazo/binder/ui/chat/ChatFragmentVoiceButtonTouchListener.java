/*
 * Handles touches on the voice button for press-and-hold recording. Each event first goes through
 * the hold, drag and cancel handling here, then reaches the supplied gesture detector, so gesture
 * callbacks run after this handling of the same event. A press marks the button held on the
 * presenter. Dragging during a hold recording moves the button and may discard the recording.
 * Release schedules message 4 and hides the floating image.
 */
package com.belrazo.binder.ui.chat;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.controller.ChatConfig;

final class ChatFragmentVoiceButtonTouchListener implements View.OnTouchListener {
    private ChatFragment fragment;
    private GestureDetectorCompat touchDetector;
    private float downX;
    private float lastX;

    ChatFragmentVoiceButtonTouchListener(ChatFragment fragment, GestureDetectorCompat touchDetector) {
        this.fragment = fragment;
        this.touchDetector = touchDetector;
        this.downX = 0.0f;
        this.lastX = 0.0f;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both drag offsets treat 0 as unset, so they are captured on the first touch after being
        // cleared.
        if (this.fragment.dragOffsetX == 0f) {
            this.fragment.dragOffsetX = this.fragment.voiceButton.getX();
        }

        if (this.fragment.dragOffsetY == 0f) {
            this.fragment.dragOffsetY = this.fragment.bottomLayout.getX();
        }

        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press during an active recording leaves downX, lastX and the presenter's hold
                // flag untouched.
                if (!this.fragment.isRecording) {
                    this.lastX = motionEvent.getRawX();
                    if (this.downX == 0f) {
                        this.downX = this.lastX;
                    }

                    if (this.fragment.mPresenter != null) {
                        this.fragment.mPresenter.setVoiceButtonHold(true);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (this.fragment.holdRecording) {
                    // Releasing during a hold recording posts message 4 to the delay handler after
                    // 300 ms, then resets the record button if a drag was being tracked.
                    this.fragment.delayHandler.sendEmptyMessageDelayed(4, 300);
                    if (this.downX != 0f) {
                        this.downX = 0.0f;
                        ChatFragment.resetRecordButton(this.fragment);
                    }
                }

                // The presenter's hold flag is cleared only when no recording is running; during a
                // recording it stays set.
                if (!this.fragment.isRecording && this.fragment.mPresenter != null) {
                    this.fragment.mPresenter.setVoiceButtonHold(false);
                }

                this.fragment.floatingImageView.setVisibility(View.GONE);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.fragment.isRecording && this.fragment.holdRecording) {
                    // The drag step is the previous x minus the current x, which is positive for
                    // leftward moves. Example for a non-classic layout: on a 1080 px screen with
                    // downX at 900, the recording is discarded once x drops below 540.
                    ChatFragment.onRecordButtonDragged(this.fragment, this.lastX - motionEvent.getRawX());
                    this.lastX = motionEvent.getRawX();
                    // Sliding a third of the screen width cancels; the direction depends on the input layout
                    boolean slidLeft = motionEvent.getRawX() - this.downX < -(UIDevice.getScreenSize(this.fragment.getActivity()).width / 3L);
                    boolean cancel;
                    if (this.fragment.getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                        cancel = motionEvent.getRawX() - this.downX > UIDevice.getScreenSize(this.fragment.getActivity()).width / 3L;
                    } else {
                        cancel = slidLeft;
                    }

                    if (cancel) {
                        this.fragment.discardRecording();
                        if (this.downX != 0f) {
                            this.downX = 0.0f;
                            ChatFragment.resetRecordButton(this.fragment);
                        }
                    }
                }

                break;
            }
        }

        // Every event reaches the detector, including ones ignored above. Returning true keeps the
        // whole gesture coming to this button.
        this.touchDetector.onTouchEvent(motionEvent);
        return true;
    }
}
