/*
 * An in-call twelve-key dialpad. While the keypad is not offset vertically, each key press sends a
 * DTMF digit and a tone request through a listener, gives haptic feedback and adds the character
 * to a read-only digits field. onFinishInflate labels the keys, wires press and touch handling and
 * locks down the digits field, so keys work only once inflation has finished. Held keys are
 * tracked in a set, so the tone stops only after every key is released. The owner supplies the
 * listener and reaches the hide and end buttons through getters.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class KeypadView extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnKeyListener, View.OnLongClickListener, DialpadKeyButton.OnPressedListener {

    /**
     * The order places each digit key at the index equal to its digit, with star at index 10 and
     * pound at 11. onFinishInflate relies on this order when it labels the keys.
     */
    private final int keyIds[] = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound};

    /**
     * Holds the keys currently held down. Because it is a set, a repeated press report for the
     * same key is counted once.
     */
    private final HashSet<View> pressedViews = new HashSet<View>(12);

    private Button hideButton;

    private FancyButton endButton;

    private EditText digitsField;

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnKeypadListener keypadListener;

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.keypadListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getContext().getResources();
        NumberFormat nf;
        // Farsi gets digits in its own locale, every other language gets English digits.
        if ("fa".equals(res.getConfiguration().locale.getLanguage())) {
            nf = DecimalFormat.getInstance(res.getConfiguration().locale);
        } else {
            nf = DecimalFormat.getInstance(Locale.ENGLISH);
        }
        for (int i = 0; i < keyIds.length; i++) {
            DialpadKeyButton dialpadKey =
                    (DialpadKeyButton) findViewById(keyIds[i]);

            final TextView numberView =
                    (TextView) dialpadKey.findViewById(R.id.dialpad_key_number);

            String number;
            if (keyIds[i] == R.id.pound) {
                number = res.getString(R.string.dialpad_pound_number);
            } else if (keyIds[i] == R.id.star) {
                number = res.getString(R.string.dialpad_star_number);
            } else {
                // A digit key's label is its array index formatted with the chosen NumberFormat;
                // for example, index 7 gives "7" under English digits.
                number = nf.format(i);
            }

            // The key's logical number (which may differ from the resource ID) is
            // the same as the key's index in the array.
            numberView.setText(number);

            // This call is guarded by the version check because setElegantTextHeight does not
            // exist on older platform levels.
            if (AndroidUtils.isAndroidL())
                numberView.setElegantTextHeight(false);

            // The same label also serves as the key's accessibility description.
            dialpadKey.setContentDescription(number);
        }
        digitsField = (EditText) super.findViewById(R.id.digits);
        // The field is display-only, with no clicks, long clicks, touch focus or cursor, so digits
        // reach it only through pressKey.
        digitsField.setClickable(false);
        digitsField.setLongClickable(false);
        digitsField.setFocusableInTouchMode(false);
        digitsField.setCursorVisible(false);
        // Check for the presence of the keypad
        View oneButtonView = super.findViewById(R.id.one);

        // Press and touch handlers are wired only when the layout actually contains the digit
        // keys.
        if (oneButtonView != null) {

            final int buttonId[] = new int[]{
                    R.id.one,
                    R.id.two,
                    R.id.three,
                    R.id.four,
                    R.id.five,
                    R.id.six,
                    R.id.seven,
                    R.id.eight,
                    R.id.nine,
                    R.id.star,
                    R.id.zero,
                    R.id.pound};

            for (int i : buttonId) {
                DialpadKeyButton b = (DialpadKeyButton) findViewById(i);
                b.setOnPressedListener(this);
                // Touch down and up also report presses. Returning false leaves the event to the
                // button's own handling, including the long-click listener set below.
                b.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            onPressed(v, true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            onPressed(v, false);
                        }
                        return false;
                    }
                });
            }
            ((DialpadKeyButton) findViewById(R.id.one)).setOnLongClickListener(this);

            ((DialpadKeyButton) findViewById(R.id.zero)).setOnLongClickListener(this);
        }

        // Check whether we are in talkback/accessibility mode and configure its
        // always on digits field.
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            digitsField.setSelected(true);
        }

        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);

        hideButton = (Button) findViewById(R.id.hideKeypadButton);
        endButton = (FancyButton) findViewById(R.id.dialpad_floating_action_button);
    }

    /**
     * Clears the typed digits. It may be called before inflation, when the field is still null,
     * and then does nothing.
     */
    public void reset() {
        if (digitsField != null)
            digitsField.setText("");
    }

    /**
     * Lets the owner attach its own click handling. The result is null if the layout has no view
     * with this ID.
     */
    public Button getHideButton() {
        return hideButton;
    }

    public FancyButton getEndButton() {
        return endButton;
    }


    @Override
    public void onPressed(View view, boolean pressed) {
        if (pressed) {
            int id = view.getId();
            if (id == R.id.one) {
                pressKey(KeyEvent.KEYCODE_1);
            } else if (id == R.id.two) {
                pressKey(KeyEvent.KEYCODE_2);
            } else if (id == R.id.three) {
                pressKey(KeyEvent.KEYCODE_3);
            } else if (id == R.id.four) {
                pressKey(KeyEvent.KEYCODE_4);
            } else if (id == R.id.five) {
                pressKey(KeyEvent.KEYCODE_5);
            } else if (id == R.id.six) {
                pressKey(KeyEvent.KEYCODE_6);
            } else if (id == R.id.seven) {
                pressKey(KeyEvent.KEYCODE_7);
            } else if (id == R.id.eight) {
                pressKey(KeyEvent.KEYCODE_8);
            } else if (id == R.id.nine) {
                pressKey(KeyEvent.KEYCODE_9);
            } else if (id == R.id.zero) {
                pressKey(KeyEvent.KEYCODE_0);
            } else if (id == R.id.pound) {
                pressKey(KeyEvent.KEYCODE_POUND);
            } else if (id == R.id.star) {
                pressKey(KeyEvent.KEYCODE_STAR);
            }
            // The view is recorded even when pressKey ignored the press because the keypad was
            // offset, so the later release still balances it.
            pressedViews.add(view);
        } else {
            pressedViews.remove(view);
            if (pressedViews.isEmpty() && keypadListener != null) {
                keypadListener.stopTone();
            }
        }
    }

    /**
     * When a key is pressed, we start playing DTMF tone, do vibration, and enter the digit
     * immediately. When a key is released, we stop the tone.
     */
    private void pressKey(int keyCode) {

        // Any vertical offset, for example 40 px during a slide, drops the press entirely: no
        // DTMF, no tone, no haptic feedback and no digit.
        if (getTranslationY() != 0) {
            return;
        }

        // Each key sends its character as DTMF and requests the matching ToneGenerator tone with
        // duration -1; the tone is stopped separately through stopTone when the keys are released.
        // With no listener set nothing is sent, but the digit is still entered below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                if (keypadListener != null) {
                    keypadListener.callDtmf("0");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_0, -1);
                }
                break;
            case KeyEvent.KEYCODE_1:
                if (keypadListener != null) {
                    keypadListener.callDtmf("1");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_1, -1);
                }
                break;
            case KeyEvent.KEYCODE_2:
                if (keypadListener != null) {
                    keypadListener.callDtmf("2");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_2, -1);
                }
                break;
            case KeyEvent.KEYCODE_3:
                if (keypadListener != null) {
                    keypadListener.callDtmf("3");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_3, -1);
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (keypadListener != null) {
                    keypadListener.callDtmf("4");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_4, -1);
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (keypadListener != null) {
                    keypadListener.callDtmf("5");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_5, -1);
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (keypadListener != null) {
                    keypadListener.callDtmf("6");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_6, -1);
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (keypadListener != null) {
                    keypadListener.callDtmf("7");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_7, -1);
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (keypadListener != null) {
                    keypadListener.callDtmf("8");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_8, -1);
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (keypadListener != null) {
                    keypadListener.callDtmf("9");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_9, -1);
                }
                break;
            case KeyEvent.KEYCODE_STAR:
                if (keypadListener != null) {
                    keypadListener.callDtmf("*");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_S, -1);
                }
                break;
            case KeyEvent.KEYCODE_POUND:
                if (keypadListener != null) {
                    keypadListener.callDtmf("#");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_P, -1);
                }
                break;
            default:
                break;
        }
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The synthetic key-down makes the field insert the character at its selection as if it
        // had been typed; for example, KEYCODE_POUND adds "#".
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsField.onKeyDown(keyCode, event);
        // If the cursor is at the end of the text we hide it.
        final int length = digitsField.length();
        // When the selection is collapsed at the end, for example length 5 with selection start
        // and end both at 5, the cursor is hidden. A selection anywhere else leaves the cursor as
        // it is.
        if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()) {
            digitsField.setCursorVisible(false);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Supplied by the owner through setOnKeypadListener. playTone receives a ToneGenerator tone
     * constant and a duration, stopTone is called once all keys are up, and callDtmf receives the
     * key's single character.
     */
    public interface OnKeypadListener {

        void playTone(int tone, int duration);

        void stopTone();

        void callDtmf(String tone);
    }
}
