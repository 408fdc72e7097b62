/*
 * Hosts every settings page in one view flipper and picks what to show from the launching intent's
 * extras. An extra for sync, search, call setup, transfer, VoIP or logging opens that single page
 * with OK/Cancel semantics. Three other extras hand off to a system settings screen and close at
 * once. No recognised extra runs a wizard in which configureWizardStep relabels and rebinds the
 * two shared bottom buttons for each page it lands on. The VoIP page ties a switch to engine
 * login, server registration of the SIP instance and the audio permission flow through
 * VoipToggleListener, engineListener and onRequestPermissionsResult, which all share the
 * Preferences singleton and the login form fields.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telecom.TelecomManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.voip.VoipSettingsService;
import com.evrizo.mobile.android.rx.services.placeholder.EmptyPlaceholder;
import com.evrizo.mobile.android.sync.SyncManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One activity serves both the wizard and the stand-alone pages, so the done and cancel buttons,
 * the title and the flipper are shared: whichever configure method ran last owns their labels and
 * click listeners.
 */
public class SettingsWizardActivity extends AppCompatActivity {
    /**
     * Set to true only when this screen starts a login, in submitVoipLogin or the password field's
     * editor action. It is cleared when engineListener reports a sign-in or a handled sign-in
     * failure, and it decides whether a failure toast is shown, so failures from logins started
     * elsewhere stay silent.
     */
    boolean loginPending = false;

    /**
     * Chooses the page from the intent. Only the presence of an extra is tested, never its value,
     * and the first matching extra in this chain wins if several are present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up; moving it
        // after the inflation would leave the views styled by the manifest theme.
        setTheme(R.style.MyActionbarTheme);
        setContentView(R.layout.contact_sync_settings);
        SafeViewFlipper vf = findViewById(R.id.viewFlipper1);

        if (getIntent().hasExtra("sync")) {
            // The numbers passed to setDisplayedChild are positions of the pages inside the
            // flipper layout, so reordering the layout's children means updating every index here
            // and the showNext/showPrevious path of the wizard.
            vf.setDisplayedChild(1);
            configureSyncStep(vf.getCurrentView());
        } else if (getIntent().hasExtra("search")) {
            vf.setDisplayedChild(2);
            configureSearchStep(vf.getCurrentView());
        } else if (getIntent().hasExtra("callsetup")) {
            vf.setDisplayedChild(3);
            configureCallSetupStep(vf.getCurrentView());
        } else if (getIntent().hasExtra("transfer")) {
            vf.setDisplayedChild(5);
            configureTransferStep(vf.getCurrentView());
        } else if (getIntent().hasExtra("voip")) {
            vf.setDisplayedChild(4);
            configureVoipStep(vf.getCurrentView());
        } else if (getIntent().hasExtra("app_settings")) {
            // These three extras open an outside settings screen and then finish, so this
            // activity's own layout is never shown for them and onBackPressed does not need to
            // list them.
            PermissionsHandler.getInstance().openAppSettings(this);
            finish();
        } else if (getIntent().hasExtra("draw_over_settings")) {
            PermissionsHandler.getInstance().openOverlaySettings(this);
            finish();
        } else if (getIntent().hasExtra("ConnectionService")) {
            openPhoneAccountSettings(this);
            finish();
        } else if (getIntent().hasExtra("logging")) {
            vf.setDisplayedChild(6);
            configureLoggingStep(vf.getCurrentView());
        } else {
            // With no recognised extra the wizard starts on whatever child the flipper displays
            // after inflation, and that page's id selects the first branch of configureWizardStep.
            configureWizardStep(vf.getCurrentView());
        }
    }

    /**
     * The engine listener is registered only by configureVoipStep, but it is removed here for
     * every page so the engine does not keep calling into a destroyed activity; the null check
     * covers an application without an engine.
     */
    @Override
    protected void onDestroy() {
        if(EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
            EvrizoApplication.getInstance().getAppServices().getEngine().unregisterEngineListener(engineListener);
        }
        super.onDestroy();
    }

    /**
     * Single-page modes simply close. In wizard mode Back steps one page back and reconfigures it;
     * on the first page it does nothing, and super is not called, so the key cannot close the
     * wizard there.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("sync") || getIntent().hasExtra("search")
                || getIntent().hasExtra("callsetup") || getIntent().hasExtra("transfer")
                || getIntent().hasExtra("voip") || getIntent().hasExtra("logging")) {
            finish();
        } else {
            SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
            if (vf.getDisplayedChild() != 0) {
                vf.showPrevious();
                // Reconfiguring is required after every page change, because the buttons still
                // carry the labels and listeners of the page that was showing before.
                configureWizardStep(vf.getCurrentView());
            }
        }
    }

    /**
     * Dispatches on the id of the page now shown. Every branch sets the shared title and button
     * texts and rebinds done and cancel to move the flipper and call this method again, so
     * navigation is a chain of reconfigurations rather than fixed listeners.
     */
    private void configureWizardStep(final View current) {
        String appName = getString(R.string.app_name);
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);
        View scroll = findViewById(R.id.scrollView1);
        // Pages share one scroll view, so it is reset to the top; otherwise a new page would open
        // at the previous page's scroll offset.
        scroll.scrollTo(0,0);
        // On the first page the cancel button is labelled Skip but made invisible, so Next is the
        // only way forward and its later pages make it visible again.
        if (current.getId() == R.id.view_settings_start) {
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_skip);
            findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_start_title,appName));
            ((TextView)current.findViewById(R.id.settings_wizard_start_summary)).setText(getString(R.string.settings_wizard_start_summary));
            ((TextView)current.findViewById(R.id.settings_wizard_start_summary2)).setText(getString(R.string.settings_wizard_start_summary_2,appName));

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } else if (current.getId() == R.id.view_sync_settings) {
            // Unlike configureSyncStep, this wizard page applies each choice to SyncManager the
            // moment a radio becomes checked instead of waiting for a confirm button.
            final RadioButton syncall = current.findViewById(R.id.radioButtonSync);
            final RadioButton none = current.findViewById(R.id.radioButtonNoSync);
            final RadioButton txm = current.findViewById(R.id.radioButtonSyncContacts);
            ((TextView)current.findViewById(R.id.shortSummary)).setText(getString(R.string.sync_settings_summary_short,appName));
            final View summary = current.findViewById(R.id.sync_settings_summary);
            final TextView readmoreText = current.findViewById(R.id.readMoreText);

            // The choices are only wired on API level 5 and up; older systems get the rows and
            // separators hidden in the else branch and a not-available summary further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

                // The three radios are not in a RadioGroup, so each listener unchecks the other
                // two itself. Those setChecked(false) calls fire the other listeners with false,
                // which they ignore, so there is no loop.
                syncall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txm.setChecked(false);
                            none.setChecked(false);
                            // Sync all sets three flags to true: the account sync for the contact
                            // account type, sync of all contacts and contact sync.
                            SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", true);
                            SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), true);
                            SyncManager.getInstance().setSyncContacts(getApplicationContext(), true);
                        }
                    }
                });

                none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txm.setChecked(false);
                            syncall.setChecked(false);
                            // No sync turns off the account sync and the all-contacts flag but
                            // leaves the contact sync flag as it was.
                            SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", false);
                            SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), false);
                        }
                    }
                });

                txm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            none.setChecked(false);
                            syncall.setChecked(false);
                            SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", true);
                            // The contacts option keeps the account sync on and contact sync on,
                            // with the all-contacts flag off, which is what separates it from sync
                            // all.
                            SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), false);
                            SyncManager.getInstance().setSyncContacts(getApplicationContext(), true);
                        }
                    }
                });

                // Each whole row forwards a tap to its radio through performClick, so the checked
                // listener runs as if the radio itself had been tapped.
                current.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncall.performClick();
                    }
                });

                current.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        none.performClick();
                    }
                });

                current.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txm.performClick();
                    }
                });
                // Clicked after the listeners are attached, so each time this page is configured,
                // including on return through Back or Next, the contacts option is selected and
                // its three SyncManager settings are written again.
                txm.performClick();

                // The read-more link toggles the long summary between GONE and VISIBLE and swaps
                // its own label to match.
                current.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (summary.getVisibility() == View.GONE) {
                            readmoreText.setText(R.string.sync_settings_read_less);
                            summary.setVisibility(View.VISIBLE);
                        } else {
                            summary.setVisibility(View.GONE);
                            readmoreText.setText(R.string.sync_settings_read_more);
                        }
                    }
                });

            } else {
                // On systems below API level 5 the radios are disabled and all three rows and four
                // separators are removed from the layout.
                syncall.setEnabled(false);
                none.setEnabled(false);
                current.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
                current.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
                current.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
                current.findViewById(R.id.separator1).setVisibility(View.GONE);
                current.findViewById(R.id.separator2).setVisibility(View.GONE);
                current.findViewById(R.id.separator3).setVisibility(View.GONE);
                current.findViewById(R.id.separator4).setVisibility(View.GONE);
            }
            // Next moves one page forward and reconfigures it; the same pattern repeats in every
            // middle page below.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            // Back moves one page back; it relies on the flipper to provide the earlier child and
            // on configureWizardStep to restore that page's bindings.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    configureWizardStep(vf.getCurrentView());

                }
            });
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync_settings_title, appName));

            ((TextView)current.findViewById(R.id.sync_setting_sync_all_title)).setText(getString(R.string.sync_settings_sync_all_title));
            ((TextView)current.findViewById(R.id.sync_setting_sync_all_summary)).setText(getString(R.string.sync_settings_sync_all_summary,appName,appName));

            ((TextView)current.findViewById(R.id.sync_setting_no_sync_title)).setText(getString(R.string.sync_settings_no_sync_title));
            ((TextView)current.findViewById(R.id.sync_setting_no_sync_summary)).setText(getString(R.string.sync_settings_no_sync_summary,appName,appName));

            ((TextView)current.findViewById(R.id.sync_setting_sync_contacts_title)).setText(getString(R.string.sync_settings_sync_contacts));
            ((TextView)current.findViewById(R.id.sync_setting_sync_contact_summary)).setText(getString(R.string.sync_settings_sync_contact_summary,appName));

            // The long summary text itself depends on the same API level 5 check as the radios
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ((TextView)current.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.sync_settings_summary, appName));
            } else {
                ((TextView)current.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.not_available_in_this_version));
            }

        } else if (current.getId() == R.id.view_settings_qsb) {
            // The search page shows a shortcut to system search settings and an expandable second
            // summary; nothing on it is stored.
            final View summary2 = current.findViewById(R.id.settings_wizard_qsb_summary2);
            final TextView readmore = current.findViewById(R.id.readMoreText);

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    configureWizardStep(vf.getCurrentView());
                }
            });

            // The shortcut needs API level 4; below that the summary is replaced by a
            // not-available message and the shortcut and second summary are hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                ((Button)findViewById(R.id.qsb_shortcut)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This standard action opens the system's search settings screen as a
                        // separate activity, so the wizard stays underneath and resumes when the
                        // user comes back.
                        Intent shortcutIntent = new Intent(SearchManager.INTENT_ACTION_SEARCH_SETTINGS);
                        startActivity(shortcutIntent);
                    }
                });

                current.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (summary2.getVisibility() == View.GONE) {
                            readmore.setText(R.string.sync_settings_read_less);
                            summary2.setVisibility(View.VISIBLE);
                        } else {
                            summary2.setVisibility(View.GONE);
                            readmore.setText(R.string.sync_settings_read_more);
                        }
                    }
                });

                ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
                ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
                ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));
                ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.settings_wizard_qsb_summary, appName));
                ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary2)).setText(getString(R.string.settings_wizard_qsb_summary_2, appName));
                ((Button)current.findViewById(R.id.qsb_shortcut)).setText(getString(R.string.settings_wizard_qsb_shortcut));
            } else {
                ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
                ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
                ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));
                ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.not_available_in_this_version));
                // INVISIBLE keeps the space of the hidden views in the layout, unlike the GONE
                // used by configureSearchStep for the same case.
                current.findViewById(R.id.qsb_shortcut).setVisibility(View.INVISIBLE);
                current.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.INVISIBLE);

            }

        } else if (current.getId() == R.id.view_callsetup_settings) {
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, appName));
            ((TextView)current.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, appName));

            ((TextView)current.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));
            ((TextView)current.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));

            ((TextView)current.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));
            ((TextView)current.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));

            // In the wizard the call setup choice is written and committed as soon as a radio is
            // checked, unlike the stand-alone page, which stores it only on OK.
            final RadioButton callbackRadio = current.findViewById(R.id.radioButtonCallback);
            final RadioButton directRadio = current.findViewById(R.id.radioDirect);

            // With nothing stored the default is direct; any stored value other than direct shows
            // callback. The radios are set before the listeners are attached, so merely showing
            // the page writes nothing.
            if (Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct").equals("direct")) {
                directRadio.setChecked(true);
                callbackRadio.setChecked(false);
            } else {
                directRadio.setChecked(false);
                callbackRadio.setChecked(true);
            }

            // The two radios are kept exclusive by hand because they sit in separate row layouts;
            // each checked listener unchecks the other and persists its own mode.
            callbackRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        directRadio.setChecked(false);
                        Preferences.getInstance().setString(Preferences.SettingKey.CallSetup,"callback");
                        Preferences.getInstance().commitChanges();
                    }
                }
            });

            directRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        callbackRadio.setChecked(false);
                        Preferences.getInstance().setString(Preferences.SettingKey.CallSetup,"direct");
                        Preferences.getInstance().commitChanges();
                    }
                }
            });

            // Taps on the rows are passed to the radios so the whole row acts as the choice.
            current.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackRadio.performClick();
                }
            });

            current.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directRadio.performClick();
                }
            });


            // Next from call setup advances to the following child of the flipper, which
            // configureWizardStep then configures by its id.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    configureWizardStep(vf.getCurrentView());
                }
            });

        } else if (current.getId() == R.id.view_call_transfer) {
            // The step opened on its own shows the stored mode and stores each pick; the lines
            // below give its buttons, title and the hidden Back their wizard roles again.
            configureTransferStep(current);
            // configureTransferStep hides cancel, so it is shown again here before being
            // relabelled as Back.
            cancel.setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_next);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(R.string.settings_wizard_transfer_title);


            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showNext();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    configureWizardStep(vf.getCurrentView());
                }
            });

        } else if (current.getId() == R.id.view_settings_done) {
            // On the last page the done button, labelled Finish, closes the activity; all choices
            // were already stored by earlier pages.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeViewFlipper vf = findViewById(R.id.viewFlipper1);
                    vf.showPrevious();
                    configureWizardStep(vf.getCurrentView());
                }
            });
            ((Button)findViewById(R.id.btn_cancel)).setText(R.string.settings_wizard_button_back);
            ((Button)findViewById(R.id.btn_done)).setText(R.string.settings_wizard_button_finish);
            ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_done_title,appName));
            ((TextView)current.findViewById(R.id.settings_wizard_done_summary)).setText(getString(R.string.settings_wizard_done_summary, appName));
        }
    }

    /**
     * Stand-alone sync page. The radios start from the current sync state, but the choice is
     * applied only on OK; cancel closes without writing anything.
     */
    private void configureSyncStep(final View current) {
        String appName = getString(R.string.app_name);
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.sync_settings_title, appName));

        ((TextView)current.findViewById(R.id.shortSummary)).setText(getString(R.string.sync_settings_summary_short,appName));

        ((TextView)current.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.sync_settings_summary, appName));

        ((TextView)current.findViewById(R.id.sync_setting_sync_all_title)).setText(getString(R.string.sync_settings_sync_all_title));
        ((TextView)current.findViewById(R.id.sync_setting_sync_all_summary)).setText(getString(R.string.sync_settings_sync_all_summary, appName, appName));

        ((TextView)current.findViewById(R.id.sync_setting_no_sync_title)).setText(getString(R.string.sync_settings_no_sync_title));
        ((TextView)current.findViewById(R.id.sync_setting_no_sync_summary)).setText(getString(R.string.sync_settings_no_sync_summary, appName, appName));

        ((TextView)current.findViewById(R.id.sync_setting_sync_contacts_title)).setText(getString(R.string.sync_settings_sync_contacts));
        ((TextView)current.findViewById(R.id.sync_setting_sync_contact_summary)).setText(getString(R.string.sync_settings_sync_contact_summary, appName));

        final RadioButton syncall = current.findViewById(R.id.radioButtonSync);
        final RadioButton none = current.findViewById(R.id.radioButtonNoSync);
        final RadioButton txm = current.findViewById(R.id.radioButtonSyncContacts);

        // None is shown when contacts permission is missing or the account sync is off. Otherwise
        // sync all or contacts is shown from the stored all-contacts flag. The states are set
        // before the listeners below, so they trigger nothing.
        if ( !PermissionsHandler.getInstance().hasContactsPermissions(this) || !SyncManager.getInstance().isAccountSyncEnabled(this, "com.evrizo.mobile.android.uno.contact") ) {
            txm.setChecked(false);
            syncall.setChecked(false);
            none.setChecked(true);
        } else {
            if (SyncManager.getInstance().isSyncAllContacts(getApplicationContext())) {
                txm.setChecked(false);
                syncall.setChecked(true);
            } else {
                txm.setChecked(true);
                syncall.setChecked(false);
            }
            none.setChecked(false);
        }

        // Here the listeners only keep the three radios exclusive; they write nothing, which is
        // why cancel can discard the choice.
        syncall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    txm.setChecked(false);
                    none.setChecked(false);
                }
            }
        });

        none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    txm.setChecked(false);
                    syncall.setChecked(false);
                }
            }
        });

        txm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    none.setChecked(false);
                    syncall.setChecked(false);
                }
            }
        });

        // Row taps go to the radios so the row area selects the option.
        current.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncall.performClick();
            }
        });

        current.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                none.performClick();
            }
        });

        current.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txm.performClick();
            }
        });

        // OK applies the choice and closes.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing none is applied without contacts permission; any other choice needs it.
                // If it is missing the permission is requested and the page stays open; nothing
                // re-runs this handler after the request, so the user taps OK again.
                if (none.isChecked() || PermissionsHandler.getInstance().hasContactsPermissions(SettingsWizardActivity.this)) {
                    // Example: with sync all checked the account sync, all-contacts and
                    // contact-sync flags are all set to true; with the contacts option the
                    // all-contacts flag is false; with none all three are false.
                    if ( syncall.isChecked()) {
                        SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", true);
                        SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), true);
                        SyncManager.getInstance().setSyncContacts(getApplicationContext(), true);
                    } else if(txm.isChecked()) {
                        SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", true);
                        SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), false);
                        SyncManager.getInstance().setSyncContacts(getApplicationContext(), true);
                    } else {
                        SyncManager.getInstance().setAccountSyncEnabled(getApplicationContext(), "com.evrizo.mobile.android.uno.contact", false);
                        SyncManager.getInstance().setSyncAllContacts(getApplicationContext(), false);
                        SyncManager.getInstance().setSyncContacts(getApplicationContext(), false);
                    }
                    finish();
                } else {
                    PermissionsHandler.getInstance().requestContactsPermissions(SettingsWizardActivity.this);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The read-more link expands or collapses the long summary and switches its own label.
        final View summary = current.findViewById(R.id.sync_settings_summary);
        final TextView readmoreText = current.findViewById(R.id.readMoreText);

        current.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summary.getVisibility() == View.GONE) {
                    readmoreText.setText(R.string.sync_settings_read_less);
                    summary.setVisibility(View.VISIBLE);
                } else {
                    summary.setVisibility(View.GONE);
                    readmoreText.setText(R.string.sync_settings_read_more);
                }
            }
        });

        // Below API level 5 the page shows only the not-available message: the summary is forced
        // visible and the short summary, link, rows and separators are removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

        } else {
            ((TextView)current.findViewById(R.id.sync_settings_summary)).setText(getString(R.string.not_available_in_this_version));
            current.findViewById(R.id.sync_settings_summary).setVisibility(View.VISIBLE);
            current.findViewById(R.id.shortSummary).setVisibility(View.GONE);
            current.findViewById(R.id.readMoreText).setVisibility(View.GONE);
            current.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
            current.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
            current.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
            current.findViewById(R.id.separator1).setVisibility(View.GONE);
            current.findViewById(R.id.separator2).setVisibility(View.GONE);
            current.findViewById(R.id.separator3).setVisibility(View.GONE);
            current.findViewById(R.id.separator4).setVisibility(View.GONE);
        }

    }

    /**
     * Stand-alone search page: both buttons just close the activity, and only the shortcut and the
     * read-more link do anything.
     */
    private void configureSearchStep(final View current) {

        String appName = getString(R.string.app_name);
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button)findViewById(R.id.qsb_shortcut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shortcutIntent = new Intent(SearchManager.INTENT_ACTION_SEARCH_SETTINGS);
                startActivity(shortcutIntent);
            }
        });

        final View summary2 = current.findViewById(R.id.settings_wizard_qsb_summary2);
        final TextView readmoreText = current.findViewById(R.id.readMoreText);

        // Toggles the second summary between hidden and shown, switching the link's label to
        // match.
        current.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summary2.getVisibility() == View.GONE) {
                    readmoreText.setText(R.string.sync_settings_read_less);
                    summary2.setVisibility(View.VISIBLE);
                } else {
                    summary2.setVisibility(View.GONE);
                    readmoreText.setText(R.string.sync_settings_read_more);
                }
            }
        });

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_qsb_title, appName));
        ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.settings_wizard_qsb_summary, appName));
        ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary2)).setText(getString(R.string.settings_wizard_qsb_summary_2, appName));
        ((Button)current.findViewById(R.id.qsb_shortcut)).setText(getString(R.string.settings_wizard_qsb_shortcut));

        // Applied after the texts above so the not-available message replaces the normal summary;
        // GONE here removes the views from the layout entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            ((TextView)current.findViewById(R.id.settings_wizard_qsb_summary)).setText(getString(R.string.not_available_in_this_version));
            current.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.GONE);
            current.findViewById(R.id.qsb_shortcut).setVisibility(View.GONE);
            readmoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Stand-alone call setup page. The radios start from the stored mode, default direct, and the
     * choice is written only on OK; cancel closes with the stored value unchanged.
     */
    private void configureCallSetupStep(final View current) {

        String appName = getString(R.string.app_name);
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.call_setup_settings_title, appName));
        ((TextView)current.findViewById(R.id.call_setup_settings_summary)).setText(getString(R.string.call_setup_settings_summary, appName));

        ((TextView)current.findViewById(R.id.call_setup_settings_callback)).setText(getString(R.string.call_setup_settings_callback));
        ((TextView)current.findViewById(R.id.call_setup_settings_callback_summary)).setText(getString(R.string.call_setup_settings_callback_summary));

        ((TextView)current.findViewById(R.id.call_setup_settings_direct_title)).setText(getString(R.string.call_setup_settings_direct_title));
        ((TextView)current.findViewById(R.id.call_setup_settings_direct_summary)).setText(getString(R.string.call_setup_settings_direct_summary));

        final RadioButton callbackRadio = current.findViewById(R.id.radioButtonCallback);
        final RadioButton directRadio = current.findViewById(R.id.radioDirect);

        // Example: a stored value of callback checks the callback radio; a missing value reads as
        // direct and checks the direct radio.
        if (Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct").equals("direct")) {
            directRadio.setChecked(true);
            callbackRadio.setChecked(false);
        } else {
            directRadio.setChecked(false);
            callbackRadio.setChecked(true);
        }

        // These listeners keep the two radios exclusive without writing anything; persisting is
        // left to the OK button.
        callbackRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    directRadio.setChecked(false);
                }
            }
        });

        directRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    callbackRadio.setChecked(false);
                }
            }
        });


        // On OK the checked radio decides the stored mode, and the value is committed before
        // finishing. Example: leaving callback checked writes callback again.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackRadio.isChecked()) {
                    Preferences.getInstance().setString(Preferences.SettingKey.CallSetup,"callback");
                    Preferences.getInstance().commitChanges();
                } else {
                    Preferences.getInstance().setString(Preferences.SettingKey.CallSetup,"direct");
                    Preferences.getInstance().commitChanges();
                }
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        current.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackRadio.performClick();
            }
        });

        current.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directRadio.performClick();
            }
        });

    }

    /**
     * Stand-alone VoIP page. It reflects the stored network policy and the engine's login state,
     * registers engineListener so the progress views follow the engine, wires the switch through
     * VoipToggleListener and fills the login form fields that submitVoipLogin later reads.
     */
    private void configureVoipStep(final View current) {

        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_voip_title));

        // The credentials container is hidden on this page; its fields are still looked up and
        // filled below because submitVoipLogin reads them.
        View creds = findViewById(R.id.credentials);
        creds.setVisibility(View.INVISIBLE);

        Switch voipSwitch = current.findViewById(R.id.voip_switch);

        View prefer_voip_wifi_layout = current.findViewById(R.id.prefer_voip_wifi_layout);
        View prefer_voip_mobile_layout = current.findViewById(R.id.prefer_voip_3g_layout);

        RadioButton preferVoipOverWifi = prefer_voip_wifi_layout.findViewById(R.id.prefer_voip_wifi_checkbox);
        RadioButton preferVoipOverMobile = prefer_voip_mobile_layout.findViewById(R.id.prefer_voip_3g_checkbox);

        // The stored policy is an int mapped back through fromInt, with the int of None as the
        // default when nothing is stored.
        NetworkService.NetworkPolicy voipPolicyPreference = NetworkService.NetworkPolicy.fromInt(Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
        switch (voipPolicyPreference) {
            // With the policy None, one radio is still shown checked, taken from the saved network
            // profile name. Example: a profile of WifiOnly, or any name other than WifiAndMobile,
            // checks the wifi radio; a missing profile defaults to WifiAndMobile and checks the
            // mobile radio.
            case None:
                preferVoipOverWifi.setChecked(false);
                preferVoipOverMobile.setChecked(false);
                creds.setVisibility(View.INVISIBLE);

                final String defaultPolicy = Preferences.getInstance().getString(Preferences.SettingKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiAndMobile.name());
                if (defaultPolicy.equals(NetworkService.NetworkPolicy.WifiAndMobile.name())) {
                    preferVoipOverMobile.setChecked(true);
                } else {
                    preferVoipOverWifi.setChecked(true);
                }
                break;
            case WifiOnly:
                preferVoipOverWifi.setChecked(true);
                preferVoipOverMobile.setChecked(false);
                break;
            case WifiAndMobile:
                preferVoipOverWifi.setChecked(false);
                preferVoipOverMobile.setChecked(true);
                break;
            // Any other policy value leaves the radios as the layout defines them.
            default:
                break;

        }

        // The switch mirrors whether the engine is logged in; with no engine it keeps its layout
        // state.
        if(EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
            EvrizoApplication.getInstance().getAppServices().getEngine().registerEngineListener(engineListener);
            voipSwitch.setChecked(EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn());
        }

        // attached after the initial state is set so that it does not trigger a login or logout
        voipSwitch.setOnCheckedChangeListener(new VoipToggleListener());

        // Choosing a network row takes effect at once: the radios are updated, the profile name is
        // saved and committed, and the policy is applied whether or not the VoIP switch is on.
        prefer_voip_wifi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferVoipOverWifi.setChecked(true);
                preferVoipOverMobile.setChecked(false);
                Preferences.getInstance().setString(Preferences.SettingKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiOnly.name());
                Preferences.getInstance().commitChanges();
                EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiOnly);
            }
        });

        prefer_voip_mobile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferVoipOverWifi.setChecked(false);
                preferVoipOverMobile.setChecked(true);
                Preferences.getInstance().setString(Preferences.SettingKey.VoipNetworkProfile, NetworkService.NetworkPolicy.WifiAndMobile.name());
                Preferences.getInstance().commitChanges();
                EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiAndMobile);
            }
        });

        // The OK button unregisters the engine listener before finishing; onDestroy removes it
        // again as well.
        done.requestFocus();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
                    EvrizoApplication.getInstance().getAppServices().getEngine().unregisterEngineListener(engineListener);
                }
                finish();
            }
        });

        // Cancel is hidden on this page, so its listener runs only if the button is shown again.
        cancel.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvrizoApplication.getInstance().getAppServices().getEngine().unregisterEngineListener(engineListener);
                finish();
            }
        });

        // Pushes the current login state through engineListener once, so the progress views start
        // out consistent. A logged-out engine is reported with the unknown reason, for which
        // onSignedOut shows no toast.
        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
            EvrizoApplication.getInstance().getAppServices().getEngine().registerEngineListener(engineListener);
            if (EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn())
                engineListener.onSignedIn();
            else
                engineListener.onSignedOut(EngineListener.SingingOutReason.SignoutReasonUnknown);
        }

        // These fields are null until this method runs; submitVoipLogin and the permission
        // callback read them, so they depend on the VoIP page having been configured first.
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = findViewById(R.id.login_status_message);

        serverUrlField = findViewById(R.id.server_url);
        emailField = findViewById(R.id.email);
        // Cleared here and then refilled further down from saved values or the default identity.
        emailField.setText("");
        passwordField = findViewById(R.id.password);


        // Servers newer than 4.3 get no credential fields on screen; submitVoipLogin then skips
        // validation for the same condition.
        if (Preferences.getInstance().isServerNewerThan("4.3")){
            serverUrlField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
        }

        // The login action or a plain enter key (IME_NULL) validates the fields and starts a
        // login. Both return true to consume the event; any other action returns false and is left
        // to the system.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    emailField.setError(null);
                    passwordField.setError(null);

                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    String url = serverUrlField.getText().toString();

                    // cancel marks a validation failure and focusView is the field that receives
                    // focus. Checks run password, then email, then URL, so the last failing one
                    // wins. Example: an empty email and an empty URL leave focus on the URL field.
                    boolean cancel = false;
                    View focusView = null;

                    // Check for a valid password, if the user entered one.
                    if (TextUtils.isEmpty(password)) {
                        focusView = passwordField;
                        // Required-field errors are built as spans coloured with the content text
                        // colour, so the error text uses that colour instead of the default error
                        // popup text.
                        int color = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                        String errorString = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                        ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                        passwordField.setError(ssbuilder);
                        cancel = true;
                    } else if (password.length() < 4) {
                        passwordField.setError(getString(R.string.error_invalid_password));
                        focusView = passwordField;
                        cancel = true;
                    }

                    // Check for a valid email address.
                    if (TextUtils.isEmpty(email)) {
                        int color = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                        String errorString = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                        ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                        emailField.setError(ssbuilder);
                        focusView = emailField;
                        cancel = true;
                    }

                    // Check for a valid server URL, if the user entered one.
                    if (TextUtils.isEmpty(url)) {
                        int color = ContextCompat.getColor(SettingsWizardActivity.this, R.color.content_text_color);
                        String errorString = getString(R.string.error_field_required);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                        ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                        serverUrlField.setError(ssbuilder);
                        focusView = serverUrlField;
                        cancel = true;
                    }

                    if (cancel) {
                        // There was an error; don't attempt login and focus the
                        // form field with an error.
                        focusView.requestFocus();
                    } else {
                        // Shows the signing-in progress before saving the trimmed credentials and
                        // asking the application to log the engine in; engineListener hides it
                        // again on success or on a handled failure.
                        loginStatusMessage.setText(R.string.login_progress_signing_in);
                        SettingsWizardActivity.this.setProgressVisible(true, SettingsWizardActivity.this.loginStatus, SettingsWizardActivity.this.loginForm);

                        // All good to go - log in
                        Preferences pref = Preferences.getInstance();
                        pref.init(getApplicationContext());
                        pref.setString(Preferences.SettingKey.VoipUserName, email.trim());
                        pref.setString(Preferences.SettingKey.VoipPassword, password.trim());
                        pref.setString(Preferences.SettingKey.VoipURL, url.trim());
                        pref.commitChanges();

                        // start login...
                        EvrizoApplication.getInstance().getAppServices().loginEngine();
                        // Marking the login as pending lets engineListener show the failure toast
                        // only for this attempt.
                        Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn,true);
                        loginPending = true;
                    }
                    return true;
                }
                return false;
            }
        });

        // The show-password checkbox is hidden, though it keeps the listener attached below.
        CheckBox showPasswordCheckBox = (CheckBox)findViewById(R.id.show_password_checkbox);
        showPasswordCheckBox.setVisibility(View.GONE);


        // Saved credentials take priority when they are non-empty.
        String userName = getSavedVoipUserName();
        String password = getSavedVoipPassword();
        String url = getSavedVoipUrl();

        // Without a saved user name the default identity from getDefaultUserIdentity is used.
        // Example: user name user and domain domain give user@domain, and two empty values give
        // just "@".
        if (!TextUtils.isEmpty(userName))
            emailField.setText(userName);
        else
            emailField.setText(getDefaultUserIdentity());

        if (!TextUtils.isEmpty(password))
            passwordField.setText(password);
        else
            passwordField.setText("");

        if (!TextUtils.isEmpty(url))
            serverUrlField.setText(url);
        else {
            // Without a saved VoIP URL the general server address is used, or an empty field if
            // that is unset too.
            final String defaultUrl = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress,"");
            serverUrlField.setText(defaultUrl);
        }


        // Toggling the checkbox switches the password field between masked and plain text through
        // its transformation method.
        showPasswordCheckBox.setChecked(false);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!checked) {
                    // hide password
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // show password
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }

    /**
     * Returns true only for a non-empty SIP instance id. A null engine or configuration anywhere
     * in the chain surfaces as a NullPointerException, which is caught and reported as false.
     */
    private boolean hasSipInstanceId() {
        try {
            String sipInstanceId = EvrizoApplication.getInstance().getAppServices().getEngine().getConfiguration().getSipInstanceId();
            if (!TextUtils.isEmpty(sipInstanceId))
                return true;
        } catch (NullPointerException ignored) {}

        return false;
    }

    /**
     * Builds a new VoipSettingsService on each call and sends the SIP instance id with a push
     * token, to enable the instance or, when disable is true, to disable it. Work runs on the io
     * scheduler and results arrive on the main thread, so observers may touch views.
     */
    private Observable<EmptyPlaceholder> registerSipInstance(boolean disable) {
        VoipSettingsService voipSettingsService = new VoipSettingsService(
                new DefaultSessionInfo(), new DefaultCacheSettings(), RequestManager.getInstance(this).getRequestQueue());

        String sipInstanceId = EvrizoApplication.getInstance().getAppServices().getEngine().getConfiguration().getSipInstanceId();
        // The token has the form "fcm:" + package name + "/" + Firebase token; for a package p and
        // token t it reads fcm:p/t.
        String firebaseToken = "fcm:" + getPackageName() + "/" + FirebaseInstanceId.getInstance().getToken();

        return voipSettingsService.updateSipInstance(sipInstanceId, firebaseToken, disable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Drives VoIP on and off from the switch. When the mobile VoIP settings feature is on, the
     * server is told first; the local steps follow only once that call completes, and on failure
     * the switch is put back.
     */
    private class VoipToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean checked) {

            if (checked) {
                // Server registration is used only when a SIP instance id exists and the feature
                // flag is set; otherwise the enable steps in the else branch run immediately.
                if (hasSipInstanceId() && Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false)) {
                    registerSipInstance(false).subscribe(new Observer<EmptyPlaceholder>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Logger2.error("VoipSett", "onSubscribe");
                            // While the request runs, OK is disabled and a spinner shown, so the
                            // page cannot be left mid-request; every terminal callback re-enables
                            // it.
                            findViewById(R.id.btn_done).setEnabled(false);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onNext(EmptyPlaceholder val) {
                            Logger2.error("VoipSett", "onNext");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.error("VoipSett", "onError");
                            // The switch is put back without triggering this listener again:
                            // detaching it, changing the state and reattaching avoids starting a
                            // second request.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(false);
                            compoundButton.setOnCheckedChangeListener(VoipToggleListener.this);
                            e.printStackTrace();
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);

                            EvrizoAlertsManager.getInstance().showToast(getString(R.string.login_failed));
                        }

                        @Override
                        public void onComplete() {
                            Logger2.error("VoipSett", "onComplete");
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);


                            // Applies the saved network profile: WifiAndMobile when that name is
                            // stored or nothing is stored, WifiOnly for any other name.
                            String policy = Preferences.getInstance().getString(Preferences.SettingKey.VoipNetworkProfile,NetworkService.NetworkPolicy.WifiAndMobile.name());
                            if (policy.equals(NetworkService.NetworkPolicy.WifiAndMobile.name()))
                                EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiAndMobile);
                            else
                                EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiOnly);

                            Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, false);

                            // The login needs audio permission. If it is missing, the request is
                            // made and onRequestPermissionsResult continues with submitVoipLogin
                            // once it is granted.
                            if (PermissionsHandler.getInstance().hasAudioPermissions(getApplicationContext())) {
                                submitVoipLogin();
                            } else {
                                PermissionsHandler.getInstance().requestAudioPermissions(SettingsWizardActivity.this);
                            }
                        }
                    });
                } else {

                    // Same enable steps as the onComplete path above, run without contacting the
                    // server.
                    String policy = Preferences.getInstance().getString(Preferences.SettingKey.VoipNetworkProfile,NetworkService.NetworkPolicy.WifiAndMobile.name());
                    if (policy.equals(NetworkService.NetworkPolicy.WifiAndMobile.name()))
                        EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiAndMobile);
                    else
                        EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.WifiOnly);

                    Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, false);

                    if (PermissionsHandler.getInstance().hasAudioPermissions(getApplicationContext())) {
                        submitVoipLogin();
                    } else {
                        PermissionsHandler.getInstance().requestAudioPermissions(SettingsWizardActivity.this);
                    }
                }

            } else {
                // Turning VoIP off informs the server first when the feature flag is set, without
                // checking for a SIP instance id; otherwise the disable steps run directly.
                if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false)) {
                    registerSipInstance(true).subscribe(new Observer<EmptyPlaceholder>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            findViewById(R.id.btn_done).setEnabled(false);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onNext(EmptyPlaceholder value) {
                        }

                        @Override
                        public void onError(Throwable e) {

                            // A ServerError with status 404 is treated as a successful disable and
                            // finished through onComplete. A ServerError without a response body
                            // hits the NullPointerException branch and is treated the same way;
                            // any other error turns the switch back on.
                            boolean pass = false;
                            if (e instanceof com.android.volley.ServerError) {
                                try {
                                    // a 404 response is handled like a successful completion
                                    if (((com.android.volley.ServerError)e).networkResponse.statusCode == 404) {
                                        pass = true;
                                        onComplete();
                                    }
                                } catch(NullPointerException ignored) { pass = true; onComplete(); }
                            }
                            if (!pass) {
                                compoundButton.setOnCheckedChangeListener(null);
                                compoundButton.setChecked(true);
                                compoundButton.setOnCheckedChangeListener(VoipToggleListener.this);
                                findViewById(R.id.btn_done).setEnabled(true);
                                findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onComplete() {
                            findViewById(R.id.btn_done).setEnabled(true);
                            findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
                            // Completing the disable marks VoIP disabled, logs out a logged-in
                            // engine, stops automatic sign-in, applies the None network policy and
                            // clears the logged-in flag.
                            Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, true);
                            if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
                                if (EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn())
                                    EvrizoApplication.getInstance().getAppServices().getEngine().logout();
                                EvrizoApplication.getInstance().getAppServices().getEngine().setAutoSignIn(false);
                            }
                            EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.None);
                            Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, false);
                        }
                    });
                } else {
                    // Same disable steps as onComplete above, run without a server call.
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, true);
                    if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
                        if (EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn())
                            EvrizoApplication.getInstance().getAppServices().getEngine().logout();
                        EvrizoApplication.getInstance().getAppServices().getEngine().setAutoSignIn(false);
                    }
                    EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkService.NetworkPolicy.None);
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, false);
                }
            }
        }
    }


    // UI References
    EditText serverUrlField = null;
    /**
     * Login form references shared by configureVoipStep, the password editor action and
     * submitVoipLogin; all stay null until configureVoipStep assigns them.
     */
    EditText emailField = null;
    EditText passwordField = null;

    View loginForm = null;
    View loginStatus = null;
    TextView loginStatusMessage = null;

    /**
     * Keeps the progress and form views in step with the engine. Its callbacks look the views up
     * by id each time rather than using the fields above.
     */
    final EngineListener engineListener = new EngineListener() {
        @Override
        public void onSigningIn() {
            SettingsWizardActivity.this.setProgressVisible(true, SettingsWizardActivity.this.findViewById(R.id.login_status), SettingsWizardActivity.this.findViewById(R.id.login_form));
        }

        @Override
        public void onSignedOut(EngineListener.SingingOutReason signingOutReason) {
            // Only two sign-out reasons produce a toast; every other reason, including the unknown
            // one used when the page opens, is silent.
            switch (signingOutReason) {
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().showToast(SettingsWizardActivity.this.getString(R.string.http_warning_702_short));
                    break;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().showToast(SettingsWizardActivity.this.getString(R.string.http_warning_701));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSigningOut(EngineListener.SingingOutReason signingOutReason) {
        }

        @Override
        public void onSigningInFailed(EngineListener.SigningInFailureCode signingInFailureCode) {
            // Only authentication and unknown failures hide the progress and clear loginPending;
            // other failure codes leave both as they are.
            if (signingInFailureCode == EngineListener.SigningInFailureCode.AuthenticationFailed || signingInFailureCode == EngineListener.SigningInFailureCode.Unknown) {
                SettingsWizardActivity.this.setProgressVisible(false, SettingsWizardActivity.this.findViewById(R.id.login_status), SettingsWizardActivity.this.findViewById(R.id.login_form));
                // The toast appears only for a login this screen started, which is why
                // loginPending is checked before it is cleared.
                if (SettingsWizardActivity.this.loginPending) {
                    switch (signingInFailureCode) {
                        case AuthenticationFailed:
                        case ConnectionFailed:
                        case Unknown:
                            Toast.makeText(SettingsWizardActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
                SettingsWizardActivity.this.loginPending = false;
            }
        }

        @Override
        public void onSignedIn() {
            // A successful sign-in hides the progress and ends any pending login without a
            // message.
            SettingsWizardActivity.this.setProgressVisible(false, SettingsWizardActivity.this.findViewById(R.id.login_status), SettingsWizardActivity.this.findViewById(R.id.login_form));
            SettingsWizardActivity.this.loginPending = false;
        }
    };

    /**
     * Starts a VoIP login from the form unless the engine is already logged in. It expects
     * configureVoipStep to have assigned the fields and the engine to exist. Unlike the editor
     * action it has no minimum password length.
     */
    private void submitVoipLogin() {
        if(!EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String url = serverUrlField.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // For servers up to 4.3 each field must be non-empty, and the last empty one checked
            // (password, email, URL) receives focus.
            if (!Preferences.getInstance().isServerNewerThan("4.3")) {
                // Check for a valid password, if the user entered one.
                if (TextUtils.isEmpty(password)) {
                    focusView = passwordField;
                    int color = ContextCompat.getColor(this, R.color.content_text_color);
                    String errorString = getString(R.string.error_field_required);
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                    ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                    passwordField.setError(ssbuilder);
                    cancel = true;
                }

                // Check for a valid email address.
                if (TextUtils.isEmpty(email)) {
                    int color = ContextCompat.getColor(this, R.color.content_text_color);
                    String errorString = getString(R.string.error_field_required);
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                    ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                    emailField.setError(ssbuilder);
                    focusView = emailField;
                    cancel = true;
                }

                // Check for a valid server URL, if the user entered one.
                if (TextUtils.isEmpty(url)) {
                    int color = ContextCompat.getColor(this, R.color.content_text_color);
                    String errorString = getString(R.string.error_field_required);
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorString);
                    ssbuilder.setSpan(fgcspan, 0, errorString.length(), 0);

                    serverUrlField.setError(ssbuilder);
                    focusView = serverUrlField;
                    cancel = true;
                }
            } else {

                // For newer servers no field is validated, and these fixed literal values are
                // saved as the three credentials instead of the form contents.
                url = "dummyUrl";
                password = "dummyPassword";
                email = "dummy@Email";

            }

            if (cancel) {
                // There was an error; don't attempt login and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Saves the trimmed credentials, starts the engine login, sets the logged-in flag
                // and marks the login pending for engineListener.
                loginStatusMessage.setText(R.string.login_progress_signing_in);
                SettingsWizardActivity.this.setProgressVisible(true, loginStatus, loginForm);

                // All good to go - log in
                Preferences pref = Preferences.getInstance();
                pref.init(getApplicationContext());
                pref.setString(Preferences.SettingKey.VoipUserName,email.trim());
                pref.setString(Preferences.SettingKey.VoipPassword,password.trim());
                pref.setString(Preferences.SettingKey.VoipURL,url.trim());
                pref.commitChanges();

                // start login...
                EvrizoApplication.getInstance().getAppServices().loginEngine();
                Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn,true);
                loginPending = true;
            }
        }
    }

    /**
     * Only request code 2 on Android 6 and later is handled, and its outcome decides whether the
     * VoIP login goes ahead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 2) {
                boolean storage = true;
                boolean mic = true;
                // Any denied permission clears mic and rechecks storage permission; storage stays
                // true when nothing was denied. An empty result, as when the request is
                // interrupted, leaves mic true and the login proceeds.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        mic = false;
                        storage = PermissionsHandler.getInstance().hasStoragePermissions(this);
                    }
                }

                // Example: a denial while storage permission is also missing gives the dialog
                // leading to app settings; a denial with storage held gives the retry dialog; no
                // denial calls submitVoipLogin.
                if (!storage && !mic)
                    showMicPermissionDenied(this);
                else if (!mic) {
                    showMicPermissionReason(this);
                } else
                    submitVoipLogin();
            }
        }
    }

    /**
     * Shown when the permission cannot be retried from here: the positive button opens this app's
     * system settings and cancel just dismisses the dialog.
     */
    public void showMicPermissionDenied(final Context ctx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_denial);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionsHandler.getInstance().openAppSettings(ctx);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The retry button asks for audio permission again, so its result returns to
     * onRequestPermissionsResult and may lead straight to the login.
     */
    public void showMicPermissionReason(final Context ctx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(R.string.microphone_permission_reason);
        builder.setTitle(R.string.microphone_permission);

        builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionsHandler.getInstance().requestAudioPermissions(SettingsWizardActivity.this);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Saved credentials read with an empty default, so callers only need TextUtils.isEmpty to
     * detect a missing value.
     */
    private String getSavedVoipUserName() {
        return Preferences.getInstance().getString(Preferences.SettingKey.VoipUserName,"");
    }

    private String getSavedVoipPassword() {
        return Preferences.getInstance().getString(Preferences.SettingKey.VoipPassword,"");
    }

    private String getSavedVoipUrl() {
        return Preferences.getInstance().getString(Preferences.SettingKey.VoipURL,"");
    }

    /**
     * Joins the general user name and domain with "@"; with either value unset that side of the
     * "@" is empty.
     */
    private String getDefaultUserIdentity() {
        return Preferences.getInstance().getString(Preferences.SettingKey.UserName,"")+"@"+Preferences.getInstance().getString(Preferences.SettingKey.UserDomain,"");
    }

    /**
     * On API level 13 and later the status view is made visible first so a fade-in can be seen,
     * then faded to full or zero alpha over the system's short animation time; when hiding, it
     * becomes GONE only after the fade ends.
     */
    private void setProgressVisible(final boolean visible, final View statusView, final View formView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            statusView.setVisibility(View.VISIBLE);
            statusView.animate().setDuration(shortAnimTime).alpha(
                    visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusView.setVisibility(visible ? View.VISIBLE
                            : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // or hide the status view.
            statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Transfer mode page, also reused by the wizard. The stored mode preselects a radio before the
     * listener is attached, and each later pick is stored at once as the mode's ordinal.
     */
    private void configureTransferStep(final View current) {
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);

        cancel.setVisibility(View.GONE);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.settings_wizard_transfer_title, getString(R.string.app_name)));

        // The three transfer options get the bundled font explicitly.
        Typeface font = ResourcesCompat.getFont(getApplicationContext(), R.font.museo_sans);
        ((RadioButton)findViewById(R.id.blind)).setTypeface(font);
        ((RadioButton)findViewById(R.id.attended)).setTypeface(font);
        ((RadioButton)findViewById(R.id.ask)).setTypeface(font);

        RadioGroup group = findViewById(R.id.group);
        // The stored int is used as an index into TransferMode.values(), so it must be a valid
        // ordinal; nothing stored defaults to ASK.
        Preferences.TransferMode transferMode = Preferences.TransferMode.values()[Preferences.getInstance().getInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ASK.ordinal())];
        switch(transferMode) {
            case ASK:
                group.check(R.id.ask);
                break;
            case ALWAYS_BLIND_TRANSFER:
                group.check(R.id.blind);
                break;
            case ALWAYS_ATTENDED_TRANSFER:
                group.check(R.id.attended);
                break;
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one mode's ordinal; any other id stores nothing.
                if (checkedId == R.id.blind) {
                    Preferences.getInstance().setInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ALWAYS_BLIND_TRANSFER.ordinal());
                } else if (checkedId == R.id.attended) {
                    Preferences.getInstance().setInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ALWAYS_ATTENDED_TRANSFER.ordinal());
                } else if (checkedId == R.id.ask) {
                    Preferences.getInstance().setInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ASK.ordinal());
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Opens the screen where calling accounts are enabled, only on Android 6 and later; on older
     * systems nothing starts and onCreate still finishes the activity.
     */
    public void openPhoneAccountSettings(Context context) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // On devices whose manufacturer string matches this name, the telecom settings
            // activity is started by explicit component; every other device uses the standard
            // action for changing phone accounts.
            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
            }
        }
    }

    /**
     * Logging page. Opening it applies the stored flag to the logger, starting or stopping
     * collection, and shows the share button only while logging is on.
     */
    private void configureLoggingStep(final View current) {
        Button done = findViewById(R.id.btn_done);
        Button cancel = findViewById(R.id.btn_cancel);
        // Cancel is hidden and gets no listener here, so OK is the only button on this page.
        cancel.setVisibility(View.GONE);

        ((Button)findViewById(R.id.btn_cancel)).setText(R.string.button_cancel);
        ((Button)findViewById(R.id.btn_done)).setText(R.string.button_ok);

        Switch loggingSwitch = findViewById(R.id.enable_logging_switch);
        if(Preferences.getInstance().getBoolean(Preferences.SettingKey.EngineLoggingEnabled,false)){
            loggingSwitch.setChecked(true);
            EvrizoApplication.getInstance().getAppServices().getLogger().startLogging();
        } else{
            loggingSwitch.setChecked(false);
            EvrizoApplication.getInstance().getAppServices().getLogger().stopLogging();
        }
        if(loggingSwitch.isChecked()){
            findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.settings_wizard_title)).setText(getString(R.string.debug_logs));
        // Attached after the initial state is set, so opening the page does not rewrite the flag.
        // A toggle commits the new flag, shows or hides the share button and starts or stops
        // collection.
        loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.EngineLoggingEnabled,true);
                    Preferences.getInstance().commitChanges();
                    findViewById(R.id.share_collected_logs_button).setVisibility(View.VISIBLE);
                    EvrizoApplication.getInstance().getAppServices().getLogger().startLogging();
                }else{
                    Preferences.getInstance().setBoolean(Preferences.SettingKey.EngineLoggingEnabled,false);
                    Preferences.getInstance().commitChanges();
                    findViewById(R.id.share_collected_logs_button).setVisibility(View.GONE);
                    EvrizoApplication.getInstance().getAppServices().getLogger().stopLogging();
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share button hands the collected logs to the logger's share action.
        findViewById(R.id.share_collected_logs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvrizoApplication.getInstance().getAppServices().getLogger().shareLogs();
            }
        });
    }
}
