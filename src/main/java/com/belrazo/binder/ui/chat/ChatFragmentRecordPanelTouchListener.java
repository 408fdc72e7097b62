/*
 * Tracks horizontal drags on the record panel during a tap-started recording. A down event stores
 * the start x, and a move slides the record layout step by step, discarding the recording after a
 * third of the screen width of travel. An up or cancel event resets the record button. Every event
 * is consumed.
 */
package com.belrazo.binder.ui.chat;

import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.controller.ChatConfig;

final class ChatFragmentRecordPanelTouchListener implements View.OnTouchListener {
    private ChatFragment fragment;
    /**
     * downX is the x of the gesture's first touch, and 0 means no gesture is being tracked, so a
     * touch at exactly raw x 0 reads as unset. lastX is the x at the last handled event.
     */
    private float downX;
    private float lastX;

    ChatFragmentRecordPanelTouchListener(ChatFragment fragment) {
        this.fragment = fragment;
        this.lastX = 0.0f;
        this.downX = 0.0f;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.lastX = motionEvent.getRawX();
                if (this.downX == 0f) {
                    this.downX = this.lastX;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The reset runs only while downX is set, so it does not repeat after a cancel
                // slide has already cleared downX.
                if (this.downX != 0f) {
                    this.downX = 0.0f;
                    ChatFragment.resetRecordButton(this.fragment);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves are acted on only while recording with tapRecording set; otherwise they
                // are ignored.
                if (this.fragment.isRecording) {
                    if (this.fragment.tapRecording) {
                        // The step is the previous x minus the current x, so it is positive for
                        // leftward moves; moving from 300 to 280 passes 20.
                        ChatFragment.slideRecordLayout(this.fragment, this.lastX - motionEvent.getRawX());
                        this.lastX = motionEvent.getRawX();
                        // Sliding a third of the screen width cancels; the direction depends on the input layout
                        boolean slidLeft = motionEvent.getRawX() - this.downX < -(UIDevice.getScreenSize(this.fragment.getActivity()).width / 3L);
                        boolean cancel;
                        if (this.fragment.getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            // In the classic layout, cancelling is a rightward slide. On a 1080 px
                            // wide screen with downX at 200, the third of the width is 360, so any
                            // x above 560 cancels.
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
                }

                break;
            }
        }

        return true;
    }
}
