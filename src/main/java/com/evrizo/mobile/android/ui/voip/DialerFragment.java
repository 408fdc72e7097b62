/*
 * A dialpad, shown as a floating dialog or embedded from the left menu, for typing a number and
 * then placing a VoIP call or transferring the current call to it. The inner DialerController is
 * bound to the layout as its listener and edits the number input, while long presses clear it or
 * add '+', pause or wait characters. A text watcher enables the call buttons only while the input
 * is non-empty. While resumed, the fragment follows the app's intent events and the phone's call
 * state so that the transfer row shows only when TransferManager2 reports a transfer is available.
 * In embedded mode actions leave it open and dialog styling is skipped.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.binding.DialerBinding;
import com.evrizo.mobile.android.ui.fragments.ThemedDialogFragment;

public class DialerFragment extends ThemedDialogFragment implements IntentListener {
    private DialerBinding binding;
    private DialerController controller;

    /**
     * Read from the "isFromLeftMenu" argument; when true, actions don't dismiss the fragment, the
     * clear row is hidden and the window styling and reveal animation in onStart are skipped.
     */
    private boolean fromLeftMenu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voip_dialer, container, false);

        // Without arguments the fragment behaves as a floating dialog.
        if(getArguments() != null){
            fromLeftMenu = getArguments().getBoolean("isFromLeftMenu", false);
        }

        binding = DialerBinding.bind(view);

        controller = new DialerController();

        binding.setDialerListener(controller);
        // A long press on the dialer icon erases the whole number at once.
        binding.dialerIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.clearInput();
                return true;
            }
        });

        binding.inputRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.appendPlus();
                return true;
            }
        });

        // Long press on this row inserts ',' after existing text, or '*' on empty input; see
        // appendPause.
        binding.actionRow4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.appendPause();
                return true;
            }
        });

        binding.actionRow3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.appendWait();
                return true;
            }
        });

        // All three start disabled because the input starts empty; the text watcher toggles them
        // as text is typed or deleted.
        setButtonEnabled(false, binding.callFab);
        setButtonEnabled(false, binding.dialerIcon);
        setButtonEnabled(false, binding.dialRow);

        // With phone permission the emergency label is set but hidden until the typed text passes
        // isVoipNumber; without permission the no-emergency-calls text is shown instead.
        if (PermissionsHandler.getInstance().hasPhonePermissions(getActivity())) {
            binding.digitLabel.setText(R.string.emergency_number);
            binding.digitLabel.setVisibility(View.INVISIBLE);
        } else {
            binding.digitLabel.setText(R.string.no_emergency_calls);
        }

        binding.numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "1" gives length 1 and enables the buttons at full opacity;
                // deleting it disables them and dims them to 0.7.
                if (editable.length() > 0) {
                    setButtonEnabled(true, binding.callFab);
                    setButtonEnabled(true, binding.dialerIcon);
                    setButtonEnabled(true, binding.dialRow);
                } else {
                    setButtonEnabled(false, binding.callFab);
                    setButtonEnabled(false, binding.dialerIcon);
                    setButtonEnabled(false, binding.dialRow);
                }

                // Without phone permission the label is left alone, keeping the no-emergency-calls
                // text.
                if (PermissionsHandler.getInstance().hasPhonePermissions(getActivity())) {
                    if (CallTransferManager.getInstance().isVoipNumber(editable.toString())) {
                        binding.digitLabel.setVisibility(View.VISIBLE);
                    } else {
                        binding.digitLabel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        if (fromLeftMenu) {
            binding.clearRow.setVisibility(View.GONE);
        }
        // Hidden at first; in dialog mode onStart reveals it with a pop-in animation after 500 ms.
        binding.clearLabel.setVisibility(View.INVISIBLE);

        binding.backspaceRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Forwards the long press to the number input and returns false, so this long
                // press is not reported as consumed.
                binding.numberInput.performLongClick();
                return false;
            }
        });

        return view;
    }

    /**
     * Disabled buttons stay visible but dimmed to 70% alpha instead of being hidden.
     */
    private void setButtonEnabled(boolean enabled, View button) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setAlpha(1f);
        } else {
            button.setAlpha(.7f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown embedded, so no window styling or animation
        // applies then.
        if (getDialog() == null)
            return;

        if (!fromLeftMenu) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The window is drawn at 95% opacity and the screen behind it is dimmed by 0.7.
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = .95f;
                params.dimAmount = .7f;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);

                window.setWindowAnimations(R.style.dialog_animation_fade);
            }

            // After 500 ms the clear row and label appear and the backspace button rotates back to
            // 0; the activity check skips this if the fragment was detached meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;
                    binding.clearRow.setVisibility(View.VISIBLE);
                    binding.clearLabel.setVisibility(View.VISIBLE);
                    binding.backspaceButton.animate().rotation(0);
                    binding.clearLabel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popin));
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so intent callbacks arrive only while the
        // fragment is resumed.
        EvrizoApplication.getInstance().addListener(this);

        if (getActivity() != null) {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                binding.numberInput.requestInputFocus();
            }
        }, 50);
    }

    @Override
    public void onPause() {
        super.onPause();

        EvrizoApplication.getInstance().removeListener(this);

        if (getActivity() != null) {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops call-state callbacks to this listener, undoing the listen call
            // made in onResume.
            if (manager != null) manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Offhook shows the transfer row only if a transfer is available, idle always hides it, and
     * ringing leaves it as it is.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (controller.isTransferAvailable(getActivity())) {
                        binding.dialRow.setVisibility(View.VISIBLE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    binding.dialRow.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onIntentActive(Intent intent) {
        // Both intent callbacks apply the same rule, recomputing availability rather than relying
        // on which event arrived.
        if(controller.isTransferAvailable(getActivity()))
            binding.dialRow.setVisibility(View.VISIBLE);
        else
            binding.dialRow.setVisibility(View.GONE);
    }

    @Override
    public void onIntentInactive(Intent intent) {
        if(controller.isTransferAvailable(getActivity()))
            binding.dialRow.setVisibility(View.VISIBLE);
        else
            binding.dialRow.setVisibility(View.GONE);
    }

    /**
     * Embedded (left-menu) instances stay on screen after a call or transfer.
     */
    private void dismissIfNotFromLeftMenu() {
        if (!fromLeftMenu)
            dismiss();
    }

    /**
     * Set as the layout's dialer listener; its methods read and edit binding.numberInput, so they
     * may only run after onCreateView has set the binding.
     */
    public class DialerController {
        public void onKeyPressed(char digit) {
            binding.numberInput.insertChar(digit);
        }

        void clearInput() {
            binding.numberInput.clearNumber();
        }

        public void onKeypadBackClicked() {
            binding.numberInput.deleteChar();
        }

        public void onHideClicked() {
            dismissIfNotFromLeftMenu();
        }


        public void onTransferClicked() {

            // The same typed text is passed as both number arguments to startTransfer.
            final String phoneNumber = binding.numberInput.getText().toString();

            TransferManager2.startTransfer((AppCompatActivity) getActivity(), phoneNumber, phoneNumber, new TransferManager2.TransferCallback() {
                @Override
                public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferNumber) {
                    // A toast appears only for a blind transfer done over HTTP; other successful
                    // combinations finish silently, and both success and failure clear the input
                    // and close the dialog.
                    if (transferType == Preferences.TransferType.BLIND_TRANSFER &&
                            method == TransferManager2.TransferMethod.HTTP) {
                        Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
                    }

                    binding.numberInput.clearNumber();
                    dismissIfNotFromLeftMenu();
                }

                @Override
                public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String message) {
                    // The failure is reported through the alerts manager under the
                    // "transferfailed" key with the callback's message.
                    EvrizoAlertsManager.getInstance().addError("transferfailed", message, true);
                    binding.numberInput.clearNumber();
                    dismissIfNotFromLeftMenu();
                }
            });
        }

        public boolean isTransferAvailable(Context context) {
            return TransferManager2.isTransferAvailable(context);
        }

        public void onFabClicked() {
            String phoneNumber = binding.numberInput.getText().toString();
            // With empty input or a detached fragment no call is placed, but the input is still
            // cleared and the dialog closed.
            if(getActivity()!=null && !TextUtils.isEmpty(phoneNumber))
                CallTransferManager.getInstance().placeCall2(phoneNumber, getActivity(), null, null);

            binding.numberInput.clearNumber();
            dismissIfNotFromLeftMenu();
        }

        void appendPlus() {
            binding.numberInput.insertChar('+');
        }

        /**
         * Example: on empty input '*' is inserted; after "123" a ',' is added, giving "123,".
         */
        void appendPause() {
            char c = '*';
            if (binding.numberInput.getText().length() > 0)
                c = ',';

            binding.numberInput.insertChar(c);
        }

        /**
         * Example: on empty input '#' is inserted; after "123" a ';' is added, giving "123;".
         */
        void appendWait() {
            char c = '#';
            if (binding.numberInput.getText().length() > 0)
                c = ';';

            binding.numberInput.insertChar(c);
        }
    }
}
