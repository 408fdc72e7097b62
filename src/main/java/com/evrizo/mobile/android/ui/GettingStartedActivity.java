/*
 * Runs device activation in two steps: the user enters a phone number (and a server address unless
 * a host is preset), requests an activation code, then enters that code to activate the device.
 * Text watchers call the isPhoneNumberValid, isServerAddressValid and updateActivationCodeState
 * helpers, which both gate the buttons and toggle the clear and info buttons. A successful code
 * request switches the screen to the code step through showActivationCodeStep. A successful
 * activation stores the returned info in the engine and Preferences, then opens
 * MainFragmentActivity. Failures open dialogs that either reset to the first step or return to the
 * code step. The phone number and the activationOngoing flag are saved in onPause and restored in
 * onResume, so a user can leave to read the code and come back to the code step.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthenticationException;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.async.BadRequestException;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.async.UnknownException;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceType;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.log.Logger2;

public class GettingStartedActivity extends AppCompatActivity {

    // Views
    private EditText phoneNumberEditText;
    private EditText activationCodeEditText;
    private EditText serverAddressEditText;
    private Button getStartedButton;
    private Button activateButton;
    private ImageButton clearServerAddressButton;
    private ImageButton clearPhoneNumberButton;
    private ImageButton clearActivationCodeButton;
    private ImageButton infoButton;
    private ImageButton phoneNumberInfoButton;
    private ImageView validPhoneNumberIcon;
    private ImageView validServerUrlIcon;
    private ProgressBar getActivateCodeProgress;
    private ProgressBar activateCodeProgress;
    private ProgressBar serverAddressProgress;

    private TextView tryAgainText;
    private TextView alternativeLoginText;
    private TextView versionNumberText;
    private FrameLayout serverAddressLayout;
    private FrameLayout phoneNumberLayout;
    private FrameLayout activationCodeLayout;
    /**
     * Minimum lengths, counted in characters only: the phone count includes the leading '+', and
     * the address is not checked for format.
     */
    private final int minPhoneLength = 8;
    private final int minCodeLength = 6;
    private final int minServerLength = 5;

    /**
     * True only when the activationHostName resource is non-empty and no "host" intent extra
     * overrides it; while true the server box stays hidden and presetHost is used for the code
     * request.
     */
    boolean hostPreset = false;
    private String presetHost = null;
    /**
     * Created with the activity, so it posts to the thread the activity is built on; it only
     * carries the delayed Try Again runnable.
     */
    private Handler handler = new Handler();
    /**
     * Set after a code request succeeds and cleared on activation success or Try Again; onPause
     * persists it so onResume can reopen the code step.
     */
    private boolean activationOngoing = false;
    /**
     * Posted 2500 ms after the code step opens and removed again by resetInputState, so Try Again
     * appears only after a short wait on the code step.
     */
    private Runnable showTryAgainRunnable = new Runnable() {
        @Override
        public void run() {
            tryAgainText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Holds only the most recently shown help popup, which onDestroy dismisses.
     */
    PopupWindow helpPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.MyActionbarTheme);
        getSupportActionBar().hide();
        setContentView(R.layout.getting_started_layout);

        //
        // Force portrait orientation
        //
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        //
        // Initialize settings store
        //
        Preferences.getInstance().init(this.getApplicationContext());

        //
        // Initialize the subviews
        //
        getStartedButton = (Button) findViewById(R.id.GetStartedButton);

        clearPhoneNumberButton = (ImageButton) findViewById(R.id.clear_phone_number_button);
        clearActivationCodeButton = (ImageButton) findViewById(R.id.clear_activation_code_button);
        clearServerAddressButton = (ImageButton) findViewById(R.id.clear_server_address_button);
        infoButton = (ImageButton) findViewById(R.id.infoButton);
        phoneNumberEditText = (EditText) findViewById(R.id.PhoneNumberEditText);
        activationCodeEditText = (EditText) findViewById(R.id.ActivationCodeEditText);
        serverAddressEditText = (EditText) findViewById(R.id.ServerAddressEditText);
        validPhoneNumberIcon = (ImageView) findViewById(R.id.valid_phone_number_icon);
        validServerUrlIcon = (ImageView) findViewById(R.id.valid_server_url_icon);
        phoneNumberInfoButton = (ImageButton) findViewById(R.id.phonenumberInfoButton);

        tryAgainText = (TextView) findViewById(R.id.TryAgain);
        tryAgainText.setPaintFlags(tryAgainText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        alternativeLoginText = (TextView) findViewById(R.id.AlternativeLogin);
        alternativeLoginText.setPaintFlags(alternativeLoginText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        versionNumberText = (TextView) findViewById(R.id.VersionNumber);
        activateButton = (Button) findViewById(R.id.ActivateButton);
        getActivateCodeProgress = (ProgressBar) findViewById(R.id.get_activate_code_progress);
        activateCodeProgress = (ProgressBar) findViewById(R.id.activate_code_progress);
        serverAddressProgress = (ProgressBar) findViewById(R.id.server_address_progress);

        serverAddressLayout = (FrameLayout) findViewById(R.id.server_address_layout);
        phoneNumberLayout = (FrameLayout) findViewById(R.id.phonenumber_layout);
        activationCodeLayout = (FrameLayout) findViewById(R.id.activation_code_layout);

        //
        // Get host address from activationHostName resource
        //
        presetHost = getString(R.string.activationHostName);
        // A non-empty resource host fills the server box and marks the host as preset, which hides
        // the box below.
        if (!TextUtils.isEmpty(presetHost)) {
            serverAddressEditText.setText(presetHost);
            hostPreset = true;
        }

        //
        // If we got server address from intent, use that and override
        // the one from resource.
        //
        String intentServerAddress = getIntent().getStringExtra("host");
        if (!TextUtils.isEmpty(intentServerAddress)) {
            if (intentServerAddress.startsWith("http:") ||
                    intentServerAddress.startsWith("https:")) {
                presetHost = intentServerAddress;
            } else {
                presetHost = "https://" + intentServerAddress;
            }

            serverAddressEditText.setText(presetHost);
            // An intent host leaves the server box visible and editable with the value filled in,
            // unlike a resource host.
            hostPreset = false;
        }

        //
        // If a preset host is in place, hide the server address box
        //
        if (hostPreset) {
            serverAddressLayout.setVisibility(View.GONE);
        }
        else {
            serverAddressLayout.setVisibility(View.VISIBLE);
        }

        //
        // If we have a preset host, do not do self-provisioning (link) functionality
        //
        if (TextUtils.isEmpty(getString(R.string.activationHostName))) {
            // The alternative login link depends only on the resource host, so it shows even when
            // an intent host was given.
            alternativeLoginText.setVisibility(View.VISIBLE);
        } else {
            alternativeLoginText.setVisibility(View.GONE);
        }

        // Called only for its side effect of showing the clear or info button to match the current
        // phone text; the result is ignored here.
        isPhoneNumberValid(phoneNumberEditText.getEditableText());

        //
        // Manager when user inputs the CID
        //
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            // Last text handled by this watcher; the setText below re-enters afterTextChanged, and
            // this comparison stops the second pass on identical text.
            private String previousText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String newText = s.toString();

                //
                // Prevent infinite loop. These are caused by prepending '+'
                //
                if (TextUtils.equals(newText, previousText)) {
                    return;
                }

                // Stored before the '+' is added, so the nested call made by setText sees new text
                // once, finds it already starts with '+', and adds nothing.
                previousText = newText;

                //
                // The phone number should start with '+'
                //
                if (s.length() > 0 && !s.toString().startsWith("+")) {
                    // Typing "4" produces "+4"; setText moves the cursor to the start, so the next
                    // line puts it back at the end.
                    phoneNumberEditText.setText("+" + s);
                    phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                }

                // Reads the field again instead of s, because the nested call may have changed the
                // text. The server check only runs when the phone check passes, and both must pass
                // to enable Get Started.
                if (!isPhoneNumberValid(phoneNumberEditText.getText())) {
                    getStartedButton.setEnabled(false);
                    return;
                }

                if (!isServerAddressValid(serverAddressEditText.getText())) {
                    getStartedButton.setEnabled(false);
                    return;
                }

                getStartedButton.setEnabled(true);
            }
        });

        // Setting empty text fires the watcher above, which disables Get Started and shows the
        // info button again.
        clearPhoneNumberButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                phoneNumberEditText.setText("");
            }
        });

        //
        // Only show the button if the edit field is not empty
        //
        if (TextUtils.isEmpty(serverAddressEditText.getText())) {
            clearServerAddressButton.setVisibility(View.GONE);
        }
        else {
            clearServerAddressButton.setVisibility(View.VISIBLE);
        }

        //
        // ServerAddress manager
        //
        serverAddressEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same gate as the phone watcher; with a preset host the hidden box still holds
                // that host, so the server check passes once it has at least 5 characters.
                if (!isPhoneNumberValid(phoneNumberEditText.getText())) {
                    getStartedButton.setEnabled(false);
                    return;
                }

                if (!isServerAddressValid(serverAddressEditText.getText())) {
                    getStartedButton.setEnabled(false);
                    return;
                }

                getStartedButton.setEnabled(true);
            }
        });

        clearServerAddressButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                serverAddressEditText.setText("");
            }
        });

        activationCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateActivationCodeState(s);
            }
        });

        // Run once so the Activate button and the clear and info buttons match the field before
        // the user types.
        updateActivationCodeState(activationCodeEditText.getEditableText());

        clearActivationCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activationCodeEditText.setText("");
            }
        });

        //
        // The "GetStarted" button
        //
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //
                // Clear the button
                //
                clearPhoneNumberButton.setVisibility(View.GONE);

                // Shows progress and locks the button and phone field so a second request cannot
                // start while one is pending; they stay locked until a dialog resets them or the
                // code step opens.
                getActivateCodeProgress.setVisibility(View.VISIBLE);
                getStartedButton.setEnabled(false);
                phoneNumberEditText.setEnabled(false);

                //
                // If the server address input box is visible, remove the x button
                //
                if (!hostPreset) {
                    clearServerAddressButton.setVisibility(View.GONE);
                }

                // A preset host bypasses the box text; otherwise whatever the user typed is sent
                // as the host.
                String host = hostPreset ? presetHost : serverAddressEditText.getText().toString();
                final String phoneNumber = phoneNumberEditText.getText().toString();

                // The phone number is passed as both the second and third argument.
                EvrizoApplication.getInstance().getAppServices().getEngine().getDeviceActivationService().requestActivationCode(host,
                        phoneNumber, phoneNumber, DeviceType.MobileAndroid, new AsyncCompletion<Void>() {

                            /**
                             * Success from backend -- show activation step
                             */
                            @Override
                            public void onSuccess(AsyncResult<Void> voidAsyncResult) {

                                // Opens the code step before marking activation as ongoing, so
                                // onPause from here on saves the flag as true.
                                showActivationCodeStep();

                                activationOngoing = true;
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // Authentication, authorization and not-found errors clear the
                                // phone number through the invalid-number dialog. UnknownException
                                // keeps the number via the server-not-found dialog. Any other
                                // error resets and clears the number through the generic dialog
                                // with true.
                                if (throwable instanceof AuthenticationException ||
                                        throwable instanceof AuthorizationException ||
                                        throwable instanceof NotFoundException) {
                                    // We've sent a bad data -- display dialog input
                                    showInvalidNumberDialog();
                                } else if (throwable instanceof UnknownException) {
                                    showServerNotFoundDialog();
                                } else {
                                    showGenericErrorDialog(true);
                                }
                            }
                        });
            }
        });

        //
        // The 'Activate" button
        //
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //
                // Clear the x button in the activation code UI
                //
                clearActivationCodeButton.setVisibility(View.GONE);

                // Only the Activate button is locked; the code field stays editable while the
                // request runs.
                activateCodeProgress.setVisibility(View.VISIBLE);
                activateButton.setEnabled(false);

                // Reads the box text even when the host is preset; in that case the box was filled
                // with presetHost, so the same host as the code request is used.
                String host = serverAddressEditText.getText().toString();
                final String phoneNumber = phoneNumberEditText.getText().toString();
                String activationCode = activationCodeEditText.getText().toString();

                EvrizoApplication.getInstance().getAppServices().getEngine().getDeviceActivationService().activateDeviceWithActivationCode(host,
                        phoneNumber, phoneNumber, DeviceType.MobileAndroid, activationCode,
                        new AsyncCompletion<DeviceActivationInfo>() {
                            @Override
                            public void onSuccess(AsyncResult<DeviceActivationInfo> deviceActivationInfoAsyncResult) {

                                //
                                // Save the new settings
                                //
                                DeviceActivationInfo activationInfo = deviceActivationInfoAsyncResult.getResult();
                                // The engine configuration is updated first, then the base URL,
                                // ticket, domain and user id are written to Preferences and
                                // committed together.
                                EvrizoApplication.getInstance().getAppServices().getEngine().getConfiguration().setDeviceActivationInfo(activationInfo);

                                Preferences.getInstance().setString(Preferences.SettingKey.ServerAddress, activationInfo.getBaseUrl());
                                Preferences.getInstance().setString(Preferences.SettingKey.Ticket, activationInfo.getTicket());
                                Preferences.getInstance().setString(Preferences.SettingKey.UserDomain, activationInfo.getDomain());
                                Preferences.getInstance().setString(Preferences.SettingKey.UserName, activationInfo.getUserId());
                                Preferences.getInstance().commitChanges();

                                //
                                // Initialize strategy
                                //
                                EvrizoApplication.getInstance().getAppServices().getEngine().
                                        setApiAccessStrategy(activationInfo.getBaseUrl(),
                                                activationInfo.getTicket(),
                                                activationInfo.getDomain(),
                                                activationInfo.getUserId());

                                //
                                // Forward the user to the main activity
                                //
                                activationOngoing = false;
                                // Finishing here removes this screen from the back stack once the
                                // main activity starts.
                                Intent contentIntent = new Intent(GettingStartedActivity.this, MainFragmentActivity.class);
                                GettingStartedActivity.this.startActivity(contentIntent);
                                GettingStartedActivity.this.finish();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // Both branches return to the code step, which clears the entered
                                // code; only the dialog text differs.
                                if (throwable instanceof BadRequestException) {
                                    showInvalidActivationCodeDialog();
                                } else {
                                    showGenericErrorDialog(false);
                                }

                            }
                        });
            }
        });

        //
        // Wire onClick listeners
        //
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first means a pause after Try Again no longer reopens the code
                // step on resume.
                activationOngoing = false;
                resetInputState(false);
            }
        });

        alternativeLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String infoMessage = getString(R.string.alternative_login_description);
                showHelpPopup(alternativeLoginText, infoMessage);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String infoMessage = getString(R.string.activation_code_info);
                showHelpPopup(infoButton, infoMessage);
            }
        });

        phoneNumberInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String infoMessage = getString(R.string.phone_format_info);
                showHelpPopup(phoneNumberInfoButton, infoMessage);
            }
        });



        // Shows "versionName(versionCode)", for example "1.4(27)"; if the package lookup throws,
        // the text stays "unknown".
        String versionNumber = "unknown";
        try {
            versionNumber = getPackageManager().getPackageInfo(getPackageName(),0).versionName + "(" +
                    getPackageManager().getPackageInfo(getPackageName(),0).versionCode + ")";
        } catch(Exception e) {
        }

        versionNumberText.setText(versionNumber);

        //
        // Initial state of UI
        //
        if (!isPhoneNumberValid(phoneNumberEditText.getText()) ||
                !isServerAddressValid(serverAddressEditText.getText())) {
            // Same gate as the watchers, applied once for text set during creation.
            getStartedButton.setEnabled(false);
        } else {
            getStartedButton.setEnabled(true);
        }

        // A provisioning link sets the server and ticket at once and skips the activation steps.
        if (getIntent().getData() != null && Preferences.getInstance().applyProvisioningUrl(getIntent().getData().toString())) {
            // Reached only when Preferences accepts the link data; this activity finishes so the
            // user lands in the main activity without activating by code.
            startActivity(new Intent(this, MainFragmentActivity.class));
            finish();
        }
    }

    /**
     * Switches to the code step: hides every spinner, locks and dims the phone and server inputs,
     * swaps Get Started for Activate and shows the code field. It is used after a successful code
     * request, after any activation error dialog, and on resume when activation was ongoing.
     */
    private void showActivationCodeStep() {

        //
        // Clear all indicators
        //
        getActivateCodeProgress.setVisibility(View.GONE);
        serverAddressProgress.setVisibility(View.GONE);
        activateCodeProgress.setVisibility(View.GONE);


        phoneNumberEditText.setEnabled(false);
        serverAddressEditText.setEnabled(false);
        phoneNumberLayout.setAlpha(0.6f);
        serverAddressLayout.setAlpha(0.6f);

        //
        // hide the x in the phone number box
        //
        clearPhoneNumberButton.setVisibility(View.GONE);

        // Get Started is hidden a few lines below, and resetInputState sets its enabled state
        // again before showing it.
        getStartedButton.setEnabled(true);

        //
        // Setup timer for displaying the Try Again option
        //
        handler.postDelayed(showTryAgainRunnable, 2500);

        getStartedButton.setVisibility(View.GONE);
        activateButton.setVisibility(View.VISIBLE);

        activationCodeLayout.setVisibility(View.VISIBLE);
        // Clearing the code fires its watcher, which disables Activate until at least 6 characters
        // are typed again.
        activationCodeEditText.setText("");
        validPhoneNumberIcon.setVisibility(View.VISIBLE);
        validServerUrlIcon.setVisibility(View.VISIBLE);
        alternativeLoginText.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to the first step: unlocks and undims the inputs, hides the code field,
     * icons and Try Again, and shows Get Started again. The Get Started button is re-gated on the
     * current text, and the phone number is cleared only when asked.
     */
    private void resetInputState(boolean shouldClearPhoneNumber) {

        //
        // Clear all indicators
        //
        getActivateCodeProgress.setVisibility(View.GONE);
        serverAddressProgress.setVisibility(View.GONE);

        phoneNumberEditText.setEnabled(true);
        serverAddressEditText.setEnabled(true);
        phoneNumberLayout.setAlpha(1.0f);
        serverAddressLayout.setAlpha(1.0f);

        if (!isPhoneNumberValid(phoneNumberEditText.getText()) ||
                !isServerAddressValid(serverAddressEditText.getText())) {
            getStartedButton.setEnabled(false);
        } else {
            getStartedButton.setEnabled(true);
        }

        //
        // If we have a preset host, do not show the host layout
        //
        if (hostPreset) {
            serverAddressLayout.setVisibility(View.GONE);
        }
        else {
            serverAddressLayout.setVisibility(View.VISIBLE);
        }

        activationCodeLayout.setVisibility(View.GONE);
        // Removes any pending runnable so Try Again cannot reappear on the first step.
        handler.removeCallbacks(showTryAgainRunnable);
        tryAgainText.setVisibility(View.GONE);
        getStartedButton.setVisibility(View.VISIBLE);

        activateButton.setVisibility(View.GONE);
        validPhoneNumberIcon.setVisibility(View.GONE);
        validServerUrlIcon.setVisibility(View.GONE);

        if (shouldClearPhoneNumber) {
            // Clearing the text fires the phone watcher, which disables Get Started again.
            phoneNumberEditText.setText("");
        }

        //
        // If we have a preset host, do not do self-provisioning (link) functionality
        //
        if (TextUtils.isEmpty(getString(R.string.activationHostName))) {
            alternativeLoginText.setVisibility(View.VISIBLE);
        } else {
            alternativeLoginText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for 8 or more characters, so "+1234567" passes and "+123456" does not. It
     * also shows the clear button for non-empty text and the info button for empty text.
     */
    private boolean isPhoneNumberValid(Editable s) {
        boolean valid = false;

        if (s.length() > 0) {
            valid = s.length() >= minPhoneLength;
            clearPhoneNumberButton.setVisibility(View.VISIBLE);
            phoneNumberInfoButton.setVisibility(View.GONE);
        } else if (s.length() == 0) {
            clearPhoneNumberButton.setVisibility(View.GONE);
            phoneNumberInfoButton.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    /**
     * Enables Activate only at 6 or more characters and swaps the clear and info buttons as the
     * field goes empty or non-empty.
     */
    private void updateActivationCodeState(Editable s) {
        if (s.length() > 0 ) {
            if ( s.length() >= minCodeLength) {
                activateButton.setEnabled(true);
            } else {
                activateButton.setEnabled(false);
            }

            clearActivationCodeButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
        } else if (s.length() == 0) {
            activateButton.setEnabled(false);
            clearActivationCodeButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes any text of 5 or more characters, such as "a.com". The clear button is shown for
     * non-empty text and hidden for empty text.
     */
    private boolean isServerAddressValid(Editable s) {
        boolean valid = false;

        if (s.length() > 0) {
            valid = s.length() >= minServerLength;
            clearServerAddressButton.setVisibility(View.VISIBLE);

        } else if (s.length() == 0) {
            clearServerAddressButton.setVisibility(View.GONE);
        }

        return valid;
    }

    /**
     * Builds a white text view capped at 600 px wide and sizes the popup to the measured text plus
     * 24 px width and 16 px height.
     */
    private void showHelpPopup(View anchor, String helpText) {
        helpPopup = new PopupWindow(getApplicationContext());

        TextView text = new TextView(this);
        text.setText(helpText);
        text.setTextColor(Color.WHITE);
        text.setPadding(12, 8, 8, 12);
        text.setMaxWidth(600);
        // Measuring with spec 0, which means unspecified, gives the text view its natural size
        // within the max width before the popup exists.
        text.measure(0, 0);

        helpPopup.setContentView(text);
        helpPopup.setHeight(text.getMeasuredHeight() +16);
        helpPopup.setWidth(text.getMeasuredWidth() +24);
        helpPopup.setOutsideTouchable(true);
        // Any touch dismisses the popup; returning false lets the touch continue to its normal
        // target.
        helpPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();

                helpPopup.dismiss();
                return false;
            }
        });

        // A drop-down normally sits below the anchor; shifting it up by the popup height plus the
        // anchor height places it above the anchor. With a 100 px popup and a 48 px anchor, the
        // offset is -148.
        helpPopup.showAsDropDown(anchor, 0, -(helpPopup.getHeight() + anchor.getHeight()));
    }

    private void showInvalidNumberDialog() {
        final String dialogText = getString(R.string.invalid_number);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An invalid number is cleared so the user starts over with an empty
                        // field.
                        resetInputState(true);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showGenericErrorDialog(final boolean clearInputState) {
        final String dialogText = getString(R.string.something_went_wrong);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // True is passed on, so the phone number is cleared; false brings back the
                        // code step for another attempt.
                        if (clearInputState) {
                            resetInputState(clearInputState);
                        } else {
                            showActivationCodeStep();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void showServerNotFoundDialog() {
        final String dialogText = getString(R.string.server_not_found);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets but keeps the phone number, so only the server address needs
                        // changing.
                        resetInputState(false);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void showInvalidActivationCodeDialog() {
        final String dialogText = getString(R.string.invalid_activation_code);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogText)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Returns to the code step, which clears the rejected code and restarts
                        // the Try Again delay.
                        showActivationCodeStep();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the latest help popup so its window does not outlive the activity.
        if (helpPopup != null) {
            helpPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the phone text and the ongoing flag in the private "activation" store; commit
        // writes them before returning.
        SharedPreferences.Editor editor = getSharedPreferences("activation", Context.MODE_PRIVATE).edit();
        editor.putString("activation_cid", phoneNumberEditText.getText().toString());
        editor.putBoolean("activation_ongoing", activationOngoing);
        editor.commit();
        Logger2.error("RESTORE", "saving");

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An already configured server ends this screen, but the restore steps below still run
        // before it closes.
        if (Preferences.getInstance().isServerConfigured()) {
            finish();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("activation", Context.MODE_PRIVATE);

        //
        // Restore the previously entered phone number
        //
        String cid = sharedPreferences.getString("activation_cid", null);
        // A missing saved value gives null, which a TextView shows as empty; setting the text
        // fires the phone watcher, which adds the '+' and re-gates Get Started.
        phoneNumberEditText.setText(cid);

        boolean activationState = sharedPreferences.getBoolean("activation_ongoing", false);

        // A saved ongoing activation reopens the code step and hides the server clear button,
        // since the phone and server were already submitted.
        if (activationState) {
            activationOngoing = true;
            clearServerAddressButton.setVisibility(View.GONE);
            showActivationCodeStep();
        }
    }
}
