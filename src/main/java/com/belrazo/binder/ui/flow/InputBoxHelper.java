/*
 * Drives a chat input box: a text field with send and add buttons, plus a voice button that
 * records audio either by long press (hold) or by double tap (locked). init finds the views, wires
 * the text, focus and touch listeners, and adds a floating record icon to the window's decor view,
 * so it must run before any setter that touches views. Voice-button touches go through a
 * GestureDetectorCompat and set the shared flags recording, holdRecording, lockedRecording and
 * tapPending. The handler drives the recording timer and the delayed state changes, and
 * OnInputBoxListener receives sends, discards and permission checks.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Instances come from Builder() and are configured by chaining init and the setters, each of which
 * returns the same helper.
 */
public class InputBoxHelper {
    static final String TAG = InputBoxHelper.class.getSimpleName();
    OnInputBoxListener listener;
    /**
     * True from startRecording until stopAndSendRecording or discardRecording; the timer message
     * reschedules itself only while this is set.
     */
    boolean recording;
    /**
     * Set by a long press on the voice button; while set, horizontal drags move the button, and
     * lifting the finger schedules message 4 to stop and send.
     */
    boolean holdRecording;
    /**
     * Set by a double tap; while set, drags on the slide-to-cancel view move the record layout,
     * and a single or double tap stops and sends.
     */
    boolean lockedRecording = false;
    /**
     * Set by a confirmed single tap that does not end a locked recording; it makes
     * setTextOrVoiceClicked schedule message 3 and blocks further single taps until cleared.
     */
    boolean tapPending = false;

    /**
     * Whether the box is in voice mode with the text layout hidden; long press and double tap
     * switch to it only if it is not already active.
     */
    boolean textOrVoiceClicked = false;
    private boolean addButtonEnabled = false;
    boolean voiceButtonEnabled = false;
    /**
     * Message 0 stops and sends once elapsed time reaches this, so the timer never shows more than
     * 00:59.
     */
    static final int RECORD_MAX_TIME = 59800;// msec
    EmojiconAutoMentionedTextView inputEditText;
    BrandingImageButton addButton;
    ImageButton textOrVoiceButton;
    private BrandingImageButton sendButton;
    RelativeLayout voiceRecordLayout;
    private TextView voiceHoldHint;
    private TextView recordTimerText;
    private ImageView recordIndicator;
    private LinearLayout sendTextLayout;
    ImageView recordFloatingIcon;
    AlphaAnimation blinkAnimation;
    Activity activity;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    public static interface OnInputBoxListener {
        public void onSendText(String text);

        public void onCreateAudioFeed(String recordAbsPath);

        public void onAddButtonClicked(View v);

        public void onSendVoice(String location, long duration);

        public void onDiscardRecording();

        public boolean onCheckAudioRecordPermission();

        public void onStartRecording();

        public void onStopRecording();
    }

    /**
     * Returns a fresh, unconfigured helper; init must be called on it before any setter that
     * dereferences views.
     */
    public static InputBoxHelper Builder() {
        return new InputBoxHelper();
    }

    float buttonStartX = 0; // the X coordinate of the original button
    float layoutStartX = 0; // the X coordinate of the original layout
    /**
     * Reused buffer for getLocationInWindow: index 0 holds the window x and index 1 the window y.
     */
    private int[] buttonLocation = new int[2];

    /**
     * Views come from inputBoxView, while the floating icon goes into the activity's decor view,
     * so both must live in the same window for positionRecordIcon's window coordinates to line up.
     */
    public InputBoxHelper init(Activity activity, View inputBoxView) {
        this.activity = activity;

        addButton = (BrandingImageButton) inputBoxView.findViewById(R.id.iv_addbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddButtonClicked(v);
                }
            }
        });
        sendTextLayout = (LinearLayout) inputBoxView.findViewById(R.id.layout_send_text);
        voiceHoldHint = (TextView) inputBoxView.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) inputBoxView.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) inputBoxView.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) inputBoxView.findViewById(R.id.iv_record_indicator);

        textOrVoiceButton = (ImageButton) inputBoxView.findViewById(R.id.iv_voice);

        sendButton = (BrandingImageButton) inputBoxView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Input that is empty once spaces and newlines are removed is ignored and left in
                // the field; otherwise the field is cleared and the listener gets the original
                // text with its spacing intact, e.g. " \n " is ignored but " hi " is sent as " hi
                // ".
                String text = inputEditText.getText().toString();
                if (TextUtils.isEmpty(text)
                        || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n",""))) {
                    return;
                }
                inputEditText.setText("");
                if (!TextUtils.isEmpty(text)) {
                    if (listener != null) {
                        listener.onSendText(text);
                    }
                }
            }
        });
        inputEditText = (EmojiconAutoMentionedTextView) inputBoxView.findViewById(R.id.et_input);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send shows when voice is disabled or text exists, the voice button only when
                // voice is enabled and the text is empty, and the add button follows emptiness
                // gated by addButtonEnabled; e.g. with voice enabled, typing "a" hides voice and
                // add and shows send.
                boolean isEmpty = TextUtils.isEmpty(s);
                boolean show = !voiceButtonEnabled || !isEmpty;
                showSendButton(show);
                if (textOrVoiceButton != null) {
                    if (voiceButtonEnabled) {
                        textOrVoiceButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    } else {
                        textOrVoiceButton.setVisibility(View.GONE);
                    }
                }
                if (addButton != null) {
                    setAddButtonVisible(isEmpty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus the window resizes around the keyboard; without focus it pans
                // instead.
                if (activity != null) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });

        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the field's default long-click handling still run after the
                // keyboard is shown.
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                return false;
            }
        });

        // The layout may lack this view; then locked recordings have no drag-to-cancel.
        final TextView slideToCancel = (TextView) inputBoxView.findViewById(R.id.tv_slide_to_cancel);
        // Starts in text mode; sendTextLayout was already looked up above, which this call needs.
        setTextOrVoiceClicked(false);
        if (slideToCancel != null) {
            slideToCancel.setOnTouchListener(new View.OnTouchListener() {
                // Both values are raw screen x; startRawX is where the gesture first went down and
                // is kept until the views are reset, with zero meaning unset.
                private float lastRawX = 0;
                private float startRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastRawX = event.getRawX();
                        // Only the first ACTION_DOWN sets the origin, so the cancel distance is
                        // measured from where the drag began.
                        if (startRawX == 0) {
                            startRawX = lastRawX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {

                        if (recording && lockedRecording) {
                            // deltaX is positive when the finger moves left, and slideRecordLayout
                            // subtracts it, so the layout follows the finger.
                            float deltaX = lastRawX - event.getRawX();
                            slideRecordLayout(deltaX);
                            lastRawX = event.getRawX();
                            // sliding left by a third of the screen cancels the recording
                            if (event.getRawX() - startRawX < -UIDevice.getScreenSize(activity).width / 3) {
                                discardRecording();
                                // Zeroing startRawX here keeps the following ACTION_UP from
                                // resetting the views a second time.
                                if (startRawX != 0) {
                                    startRawX = 0;
                                    resetRecordingViews();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (startRawX != 0) {
                            startRawX = 0;
                            resetRecordingViews();
                        }
                    }
                    // Consuming every event keeps the move events flowing to this listener.
                    return true;
                }
            });

        }

        if (textOrVoiceButton != null) {

            // Only onLongPress acts here; the other callbacks return false, and taps are handled
            // by the double-tap listener set below.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity,
                    new GestureDetector.OnGestureListener() {

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                                float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // A long press is ignored during a locked recording or without
                            // permission; otherwise it cancels the pending message 3 so the
                            // three-second revert to text mode cannot interrupt, switches to state
                            // 103, starts recording and centres the floating icon over the button.
                            if (lockedRecording) {
                                return;
                            }
                            if (!checkRecordPermission()) {
                                return;
                            }

                            handler.removeMessages(3);
                            holdRecording = true;
                            lockedRecording = false;
                            tapPending = false;
                            if (!textOrVoiceClicked) {
                                setTextOrVoiceClicked(true);
                            }
                            updateVoiceButtonState(103);

                            prepareRecordingFile();
                            positionRecordIcon();
                            recordFloatingIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                               float velocityY) {
                            return false;
                        }

                    });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // A further single tap while one is pending does nothing.
                    if (tapPending) {
                        return false;
                    }
                    tapPending = true;

                    // During a locked recording a single tap clears the flags, sends the audio and
                    // returns to text mode; otherwise it enters voice mode with tapPending set,
                    // which schedules message 3 to revert after three seconds unless a recording
                    // starts first.
                    if (lockedRecording) {
                        holdRecording = false;
                        lockedRecording = false;
                        tapPending = false;
                        if (recording) {
                            stopAndSendRecording();
                        }
                        setTextOrVoiceClicked(false);
                    } else {
                        setTextOrVoiceClicked(true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap during any recording stops and sends it; otherwise it cancels
                    // the pending revert, sets lockedRecording, shows the stop icon of state 104
                    // and starts recording.
                    if (!checkRecordPermission()) {
                        return false;
                    }
                    if (recording) {
                        holdRecording = false;
                        lockedRecording = false;
                        tapPending = false;
                        stopAndSendRecording();
                        setTextOrVoiceClicked(false);
                        return true;
                    }
                    handler.removeMessages(3);
                    holdRecording = false;
                    lockedRecording = true;
                    tapPending = false;
                    if (!textOrVoiceClicked) {
                        setTextOrVoiceClicked(true);
                    }
                    updateVoiceButtonState(104);
                    prepareRecordingFile();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            textOrVoiceButton.setOnTouchListener(new View.OnTouchListener() {
                private float lastRawX = 0;
                private float startRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Start positions are captured on the first touch, once layout has given the
                    // views their real x; zero means not captured yet.
                    if (buttonStartX == 0) {
                        buttonStartX = textOrVoiceButton.getX();
                    }
                    if (layoutStartX == 0) {
                        layoutStartX = voiceRecordLayout.getX();
                    }

                    final int action = event.getAction();
                    // The origin is recorded only when not recording, so a touch during an ongoing
                    // recording keeps the original origin.
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        lastRawX = event.getRawX();
                        if (startRawX == 0) {
                            startRawX = lastRawX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {

                        // Drags act only during a hold recording; slideRecordIcon moves button and
                        // layout together and keeps the floating icon over the button.
                        if (recording && holdRecording) {
                            float deltaX = lastRawX - event.getRawX();
                            slideRecordIcon(deltaX);
                            lastRawX = event.getRawX();
                            // sliding left by a third of the screen cancels the recording
                            if (event.getRawX() - startRawX < -UIDevice.getScreenSize(activity).width / 3) {
                                discardRecording();
                                if (startRawX != 0) {
                                    startRawX = 0;
                                    resetRecordingViews();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Lifting after a long press sends message 4 after 300 ms, which stops and
                        // sends unless a double tap has since locked the recording.
                        if (holdRecording) {
                            handler.sendEmptyMessageDelayed(4, 300);
                            if (startRawX != 0) {
                                startRawX = 0;
                                resetRecordingViews();
                            }
                        }


                        // The floating icon hides on every lift or cancel, in any mode.
                        recordFloatingIcon.setVisibility(View.GONE);
                    }
                    // Each event reaches the detector after the drag handling above, and returning
                    // true keeps the whole gesture stream coming so taps and long presses can be
                    // recognised.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // The floating icon is 88 dp square, sits in the decor view above the whole window,
        // carries the same branded circle and tint as state 103, and stays hidden until a long
        // press.
        recordFloatingIcon = new ImageView(activity);
        recordFloatingIcon.setImageResource(R.drawable.chat_action_record);
        recordFloatingIcon.setScaleType(ImageView.ScaleType.CENTER);

        Drawable drawable = activity.getResources()
                .getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordFloatingIcon.setBackgroundDrawable(drawable);
        recordFloatingIcon.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(recordFloatingIcon, UIDevice.dip2px(activity, 88),
                UIDevice.dip2px(activity, 88));
        recordFloatingIcon.setVisibility(View.GONE);
        return this;
    }

    public InputBoxHelper setHint(int resId) {
        inputEditText.setHint(resId);
        return this;
    }

    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The adapter is attached only if init has already run; before that it is just stored. Each
     * filtering pass hands the typed text to the adapter's setFilterString.
     */
    public InputBoxHelper setMentionedPeopleAdapter(MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
        if (this.inputEditText != null) {
            this.inputEditText.setAdapter(this.mentionedPeopleAdapter);
            final InputBoxHelper thiz = this;
            this.inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (thiz.mentionedPeopleAdapter != null) {
                        thiz.mentionedPeopleAdapter.setFilterString(text.toString());
                    }
                }
            });
        }
        return this;
    }

    /**
     * An active recording is discarded rather than sent, and pending timer ticks are dropped; the
     * keyboard is hidden in every case.
     */
    public void stop() {
        if (recording) {
            discardRecording();
            if (handler != null) {
                handler.removeMessages(0);
            }
        }
        showSoftKeyboard(false);
    }

    /**
     * Starts a new recording file while a hold or lock is still active; stopAndSendRecording calls
     * this last, so when message 0 stops at the time limit with the finger still down, recording
     * continues into a fresh file.
     */
    public void recordingNext() {
        if (holdRecording || lockedRecording) {
            prepareRecordingFile();
        }
    }

    /**
     * setAddButtonVisible needs both this flag and a visible request, so later text changes can
     * show the add button only while it is enabled.
     */
    public InputBoxHelper setAddButtonEnable(boolean enable) {
        this.addButtonEnabled = enable;
        setAddButtonVisible(enable);
        return this;
    }

    /**
     * Needs init; the send button rule matches onTextChanged: shown when voice is disabled or the
     * field holds text.
     */
    public InputBoxHelper setVoiceButtonEnable(boolean enable) {
        this.voiceButtonEnabled = enable;
        if (enable && voiceButtonEnabled) {
            textOrVoiceButton.setVisibility(View.VISIBLE);
        } else {
            textOrVoiceButton.setVisibility(View.GONE);
        }
        boolean b = !TextUtils.isEmpty(inputEditText.getText());
        showSendButton(!voiceButtonEnabled || b);
        return this;
    }

    /**
     * Voice mode hides the keyboard and text layout; text mode cancels message 3 and restores the
     * text layout. States 101 and 102 draw the same plain tinted icon.
     */
    private void setTextOrVoiceClicked(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);

        if (textOrVoiceButton == null) {
            return;
        }

        if (isClicked) {
            textOrVoiceClicked = true;
            UIDevice.hideSoftKeyboard(activity, inputEditText);
            sendTextLayout.setVisibility(View.GONE);
            updateVoiceButtonState(102);
            if (tapPending) {
                handler.sendEmptyMessageDelayed(3, 1000*3);
            }

        } else {
            textOrVoiceClicked = false;
            handler.removeMessages(3);
            sendTextLayout.setVisibility(View.VISIBLE);
            updateVoiceButtonState(101);
        }
    }


    /**
     * Stops the recorder with true (stopAndSendRecording passes false) and unlocks rotation under
     * the same SDK test startRecording locks under. It then clears all three recording flags,
     * returns to text mode and notifies the listener; blinkAnimation is created by startRecording,
     * so that must have run first.
     */
    final void discardRecording() {
        AudioRecorder.getInstance().stop(true);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }
        recording = false;
        holdRecording = false;
        lockedRecording = false;
        setTextOrVoiceClicked(false);
        showRecordingLayout(false);
        blinkAnimation.cancel();
        if (listener != null) {
            listener.onDiscardRecording();
        }
    }

    /**
     * Centres the icon on the button in window coordinates; e.g. a 96-pixel button at (900, 1700)
     * has centre (948, 1748), and a 264-pixel icon is translated to (816, 1616).
     */
    final void positionRecordIcon() {
        textOrVoiceButton.getLocationInWindow(buttonLocation);
        int cx = buttonLocation[0] + textOrVoiceButton.getWidth()/2;
        int cy = buttonLocation[1] + textOrVoiceButton.getHeight()/2;

        float x = cx - recordFloatingIcon.getWidth()/2f;
        float y = cy - recordFloatingIcon.getHeight()/2f;

        recordFloatingIcon.setTranslationX(x);
        recordFloatingIcon.setTranslationY(y);
    }

    /**
     * The button moves by -deltaX, clamped to the range from 0 to screen width minus button width,
     * and the record layout moves by -deltaY unclamped; zero-duration animators make both jump at
     * once. E.g. screen 1080, button 96 wide at x 1000 with deltaX -50 gives 1050, clamped to 984.
     */
    final void slideButtonsBack(float deltaX, float deltaY) {
        float translationX = textOrVoiceButton.getX() - deltaX;
        if (translationX < 0) {
            translationX = 0;
        } else if (translationX > UIDevice.getScreenSize(activity).width - textOrVoiceButton.getWidth()) {
            translationX = UIDevice.getScreenSize(activity).width - textOrVoiceButton.getWidth();
        }

        float translationY = voiceRecordLayout.getX() - deltaY;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), translationY);
        ObjectAnimator objectAnimatorButton = ObjectAnimator.ofFloat(textOrVoiceButton, "x",
                textOrVoiceButton.getX(), translationX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimatorButton, objectAnimator);
        set.setDuration(0);
        set.start();
    }

    /**
     * The hold hint and the record layout are shown alternately, never together.
     */
    final void showRecordingLayout(boolean show) {
        if (show) {
            voiceHoldHint.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            voiceHoldHint.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 101 and 102 draw a plain tinted icon, 103 a filled branded circle with foreground tint, and
     * 104 an untinted stop icon; any other value leaves the button unchanged.
     */
    private void updateVoiceButtonState(int viewState) {
        if (textOrVoiceButton == null) {
            return;
        }
        switch (viewState) {
            case 101:// NORMAL
            case 102: {// VOICE INPUT

                textOrVoiceButton.setBackgroundDrawable(null);
                textOrVoiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                textOrVoiceButton.setImageResource(R.drawable.chat_action_record);

            }
            break;
            case 103: {// LP RECORDING
                textOrVoiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = activity.getResources()
                        .getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                textOrVoiceButton.setBackgroundDrawable(drawable);
                textOrVoiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            }
            break;
            case 104: { // DT RECORDING
                textOrVoiceButton.setImageResource(R.drawable.chat_record_stop);
                textOrVoiceButton.setBackgroundDrawable(null);
                textOrVoiceButton.setColorFilter(null);
            }
            break;
        }
    }

    /**
     * A null path is only logged; it is still passed to onCreateAudioFeed, which runs before
     * startRecording.
     */
    final void prepareRecordingFile() {
        AudioRecorder.getInstance().createFilePath();
        String location = AudioRecorder.getInstance().getRecordAbsPath();
        if (location == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        showRecordingLayout(true);
        if (listener != null) {
            listener.onCreateAudioFeed(location);
        }
        startRecording();
    }

    /**
     * Zero means the first timer tick has not run yet; message 0 then takes its own time as the
     * start.
     */
    private long recordStartTime = 0;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the helper. Message 0 ticks the timer, 3 reverts a pending tap to text mode, and 4
     * ends a hold recording.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Ticks repeat every 200 ms while recording; e.g. a difference of 12345 ms
                    // shows "00:12", and at 59800 ms the recording is stopped and sent instead.
                    long currentTime = System.currentTimeMillis();
                    if (recordStartTime == 0){
                        recordStartTime = currentTime;
                    }
                    long timeDiff = currentTime - recordStartTime;
                    if (timeDiff >= RECORD_MAX_TIME) {
                        stopAndSendRecording();
                        break;
                    }
                    if (recording) {
                        if (recordTimerText != null) {
                            recordTimerText.setText(DurationFormatUtils.formatDuration(timeDiff, "mm:ss"));
                        }
                        sendMessageDelayed(obtainMessage(0), 200);
                    }
                    break;
                case 3:
                    // Clears every recording flag and returns to text mode.
                    handler.removeMessages(3);
                    holdRecording = false;
                    lockedRecording = false;
                    tapPending = false;
                    if (holdRecording || lockedRecording) {
                        return;
                    }
                    setTextOrVoiceClicked(false);

                    break;
                case 4:
                    // A recording locked by a double tap after the finger lifted is left running.
                    handler.removeMessages(4);
                    if (lockedRecording) {
                        return;
                    }
                    holdRecording = false;
                    lockedRecording = false;
                    tapPending = false;
                    if (recording) {
                        stopAndSendRecording();
                    }
                    setTextOrVoiceClicked(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Resetting recordStartTime right before the first tick makes elapsed time count from this
     * start; the indicator then blinks until a stop or discard cancels it.
     */
    public void startRecording() {
        recording = true;
        if (null != listener)
            listener.onStartRecording();
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(true, activity);
        }
        AudioRecorder.getInstance().start();
        recordStartTime = 0;
        handler.sendEmptyMessage(0);

        blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the indicator will fade back in
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * The keyboard takes the place of the add panel, so the panel closes.
     */
    public void onSoftKeyboardShown() {
        setAddButtonChecked(false);
    }

    /**
     * The selected state is changed only when it differs from the requested one.
     */
    public void setAddButtonChecked(boolean checked) {
        if (addButton != null && addButton.isSelected() != checked) {
            addButton.setSelected(checked);
        }
    }

    final void setAddButtonVisible(boolean visible) {
        if (visible && addButtonEnabled) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden, the send button leaves sendTextLayout a 44 dp right margin; shown, the margin is
     * zero. Needs init, since sendTextLayout is dereferenced.
     */
    public void showSendButton(boolean show) {
        if (sendButton != null) {
            sendButton.setVisibility(show ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)sendTextLayout.getLayoutParams();
            if (show) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, UIDevice.dip2px(activity, 44), 0);
            }
            sendTextLayout.setLayoutParams(lp);
        }
    }

    /**
     * Shows only when asked and the field exists; every other case, including show with a null
     * field, hides the keyboard.
     */
    protected void showSoftKeyboard(boolean show) {
        if (show && inputEditText != null) {
            inputEditText.requestFocus();
            AndroidUtils.showSoftKeyboard(activity, inputEditText);
        } else {
            AndroidUtils.hideSoftKeyboard(activity, inputEditText);
        }
    }

    public void showEditTextBox(boolean show) {
        if (inputEditText != null) {
            inputEditText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The listener hears onStopRecording before the recorder stops with false. Duration comes from
     * the file's metadata in milliseconds; if reading fails the file is neither sent nor
     * discarded, though the views are still reset.
     */
    private void stopAndSendRecording() {
        if (listener != null) {
            listener.onStopRecording();
        }
        AudioRecorder.getInstance().stop(false);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AndroidUtils.lockScreenRotation(false, activity);
        }
        recording = false;
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        // With an empty path or no activity nothing is sent, and only the view reset below runs.
        if (!TextUtils.isEmpty(path) && activity!=null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            long duration = 0;
            boolean failed = false;
            try {
                inputStream = new FileInputStream(path);
                retriever.setDataSource(inputStream.getFD());
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration leaves 0, which the check below discards.
                if (!StringUtils.isEmpty((CharSequence) d))
                    duration = Long.parseLong(d);
            } catch (Throwable t) {
                Log.e(TAG, "uploadRecording()", t);
                failed = true;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.w(TAG, "uploadRecording(): release failed", e);
                }
            }

            // Check duration first, if duration less than 800ms, discard
            if (!failed) {
                // E.g. 800 ms gives 0.8 and is discarded while 801 ms is sent; a short recording
                // goes through discardRecording, which clears the flags so recordingNext below
                // starts nothing.
                if (duration / 1000.0 > 0.8) {
                    if (listener != null) {
                        listener.onSendVoice(path, duration);
                    }
                } else {
                    discardRecording();
                }
            }
        }

        // Runs on every path, including failed or skipped reads.
        showRecordingLayout(false);
        blinkAnimation.cancel();
        recordingNext();
    }

    /**
     * Zero-duration move of the record layout by -deltaX, with no clamping.
     */
    private void slideRecordLayout(float deltaX) {
        float translationX = voiceRecordLayout.getX() - deltaX;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), translationX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator);
        set.setDuration(0);
        set.start();
    }

    /**
     * Passing the offsets from the start positions makes slideButtonsBack return both views to
     * where they were first touched, e.g. a button now at 700 with start 984 gets offset -284 and
     * moves to 984. The icon is then re-centred and hidden.
     */
    private void resetRecordingViews() {
        float buttonX = textOrVoiceButton.getX() - buttonStartX;
        float layoutX = voiceRecordLayout.getX() - layoutStartX;
        slideButtonsBack(buttonX, layoutX);

        ObjectAnimator objectAnimatorX =
                ObjectAnimator.ofFloat(textOrVoiceButton, "scaleX", 1f, 1f);
        ObjectAnimator objectAnimatorY =
                ObjectAnimator.ofFloat(textOrVoiceButton, "scaleY", 1f, 1f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(objectAnimatorX, objectAnimatorY);
        animationSet.setDuration(500);
        animationSet.start();

        positionRecordIcon();
        recordFloatingIcon.setVisibility(View.GONE);
    }

    /**
     * Without a listener permission counts as denied, so gestures never start a recording.
     */
    private boolean checkRecordPermission() {
        if (listener != null) {
            return listener.onCheckAudioRecordPermission();
        }
        return false;
    }


    /**
     * The button and the layout move by the same delta, and the floating icon is re-centred on the
     * button after each move.
     */
    private void slideRecordIcon(float deltaX) {
        slideButtonsBack(deltaX, deltaX);
        positionRecordIcon();
        recordFloatingIcon.setVisibility(View.VISIBLE);
    }

}
