/*
 * Shows one settings page, chosen by the argument key the fragment receives, and binds its
 * controls to stored preferences. onCreateView inflates a view flipper, moves it to the page for
 * the first matching key and passes the shown child to a configure method; three keys instead open
 * system settings screens. The VoIP page restores the network policy and the enable switch,
 * registers engineListener with the engine, and drives sign-in through attemptLogin, permission
 * results and the SIP instance request from requestVoipSettings. initLoginFields puts the login
 * widgets into fields shared with attemptLogin and the engine callbacks, so that lookup must come
 * first.
 */
package com.evrizo.mobile.android.ui.fragments;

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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrizo.engine.sdk.NetworkService.NetworkPolicy;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.voip.VoipSettingsService;
import com.evrizo.mobile.android.rx.services.placeholder.EmptyPlaceholder;
import com.evrizo.mobile.android.sync.SyncManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SafeViewFlipper;

import java.net.HttpURLConnection;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment that hosts a single settings page. The fields below hold views from the inflated layout
 * and the sign-in state that the engine callbacks and the login paths share.
 */
public class SettingsDetailFragment extends BaseFragment {

  /**
   * Root of the inflated layout. Engine callbacks and Rx observers find their views through it, so
   * they depend on onCreateView having run first.
   */
  private View rootView;
  /**
   * True only from the moment this fragment starts a sign-in, through attemptLogin or the password
   * editor action, until the engine reports success or a handled failure. It decides whether a
   * failure shows the login_failed toast, so sign-ins started elsewhere fail without a toast here.
   */
  boolean loginPending = false;

  /**
   * Engine callbacks that show the sign-in state on the login status view. configureVoipPage
   * registers it and onDestroy removes it. configureVoipPage also calls it once directly to apply
   * the state the engine reports at registration time.
   */
  final EngineListener engineListener = new EngineListener() {

    @Override public void onSigningIn() {
      // Fades the status view in while the engine signs in, whether the attempt started here or
      // somewhere else.
      setLoginProgressVisible(true, rootView.findViewById(R.id.login_status),
          rootView.findViewById(R.id.login_form));
    }

    // Hides the progress view and clears loginPending, so a failure reported after a successful
    // sign-in does not raise a toast for an attempt that has already finished.
    @Override public void onSignedIn() {
      setLoginProgressVisible(false, rootView.findViewById(R.id.login_status),
          rootView.findViewById(R.id.login_form));
      loginPending = false;
    }

    @Override public void onSigningInFailed(SigningInFailureCode code) {
      // Only authentication and unknown failures are handled. For any other code both the progress
      // view and loginPending stay as they are, so the status keeps showing until a later callback
      // changes it.
      if (code == SigningInFailureCode.AuthenticationFailed || code == SigningInFailureCode.Unknown) {
        setLoginProgressVisible(false, rootView.findViewById(R.id.login_status),
            rootView.findViewById(R.id.login_form));
        // The toast appears only if this fragment started the attempt. For example, loginPending
        // true plus AuthenticationFailed shows login_failed once. The flag is then cleared, so
        // repeated failure callbacks raise no more toasts.
        if (loginPending) {
          switch (code) {
            case AuthenticationFailed:
            case Unknown:
            case ConnectionFailed: {
              Toast toast = Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT);
              toast.show();
              break;
            }
            default:
              break;
          }
        }
        loginPending = false;
      }
    }

    // Nothing happens while sign-out is in progress; the reason is acted on only in onSignedOut.
    @Override public void onSigningOut(SingingOutReason reason) {

    }

    // Only two sign-out reasons raise a toast: an expired password and a disabled user. Every
    // other reason, including the SignoutReasonUnknown passed from configureVoipPage, reaches the
    // default case and shows nothing.
    @Override public void onSignedOut(SingingOutReason reason) {
      switch (reason) {
        case SignoutReasonPasswordExpired:
          EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_702_short));
          break;
        case SignoutReasonUserDisabled:
          EvrizoAlertsManager.getInstance().showToast(getString(R.string.http_warning_701));
        default:
          break;
      }
    }


  };

  /**
   * Login widgets. They stay null until initLoginFields finds them under rootView. attemptLogin
   * and the editor action read them, so any path that signs in must run after that lookup.
   */
  TextView loginStatusMessage = null;
  EditText serverUrlField = null;
  EditText emailField = null;

  EditText passwordField = null;
  View loginForm = null;
  View loginStatus = null;

  /**
   * Inflates the layout, hides the wizard buttons and picks the page from the first argument key
   * present, checking the keys in the order below. With no arguments no page is configured and the
   * flipper stays on its default child.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    rootView = inflater.inflate(R.layout.contact_sync_settings, container, false);
    // The wizard's Cancel and OK have no use on a detail page, which is left with back.
    rootView.findViewById(R.id.settings_wizard_buttons).setVisibility(View.GONE);
    // The flipper holds every page. Only the child chosen below is filled in and wired.
    SafeViewFlipper viewFlipper = (SafeViewFlipper) rootView.findViewById(R.id.viewFlipper1);

    if (getArguments() != null) {
      // Each key maps to a fixed flipper child index, which must match the child order in the
      // layout. Only the presence of the key matters, not its value.
      if (getArguments().get("callsetup") != null) {
        viewFlipper.setDisplayedChild(3);
        configureCallSetupPage(viewFlipper.getCurrentView());
      } else if (getArguments().get("transfer") != null) {
        viewFlipper.setDisplayedChild(5);
        configureTransferPage(viewFlipper.getCurrentView());
      } else if (getArguments().get("voip") != null) {
        viewFlipper.setDisplayedChild(4);
        configureVoipPage(viewFlipper.getCurrentView());
      } else if (getArguments().get("app_settings") != null) {
        // The app-settings, overlay and phone-account keys start another screen. The fragment
        // still returns its view, which stays on the default child without any configure call.
        PermissionsHandler.getInstance().openAppSettings(getActivity());
      } else if (getArguments().get("draw_over_settings") != null) {
        PermissionsHandler.getInstance().openOverlaySettings(getActivity());
      } else if (getArguments().get("ConnectionService") != null) {
        openPhoneAccountSettings(getActivity());
      } else if (getArguments().get("logging") != null) {
        viewFlipper.setDisplayedChild(6);
        configureLoggingPage(viewFlipper.getCurrentView());
      } else {
        // No known key was given, so the child the flipper shows by default is configured;
        // configurePage tells which page it is by its view id.
        configurePage(viewFlipper.getCurrentView());
      }
    }
    return rootView;
  }

  /**
   * Removes the engine listener so that engine callbacks, which reach into rootView, stop once the
   * fragment is destroyed. The step is skipped when no engine exists.
   */
  @Override public void onDestroy() {
    if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
      EvrizoApplication.getInstance().getAppServices().getEngine().unregisterEngineListener(engineListener);
    }
    super.onDestroy();
  }

  /**
   * Fills in whichever wizard page the view is, judged by its id: it sets the shared title and
   * that page's texts and wires its controls. An id that matches no branch leaves the page
   * untouched apart from the scroll reset.
   */
  private void configurePage(View view) {

    //Reset scroll position
    rootView.findViewById(R.id.scrollView1).scrollTo(0, 0);

    String appName = getString(R.string.app_name);

    if (view.getId() == R.id.view_settings_start) {
      ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
          getString(R.string.settings_wizard_start_title, appName));
      ((TextView) view.findViewById(R.id.settings_wizard_start_summary)).setText(
          getString(R.string.settings_wizard_start_summary));
      ((TextView) view.findViewById(R.id.settings_wizard_start_summary2)).setText(
          getString(R.string.settings_wizard_start_summary_2, appName));
    } else if (view.getId() == R.id.view_sync_settings) {

      final RadioButton syncButton = (RadioButton) view.findViewById(R.id.radioButtonSync);
      final RadioButton noSyncButton = (RadioButton) view.findViewById(R.id.radioButtonNoSync);
      final RadioButton syncContactsButton =
          (RadioButton) view.findViewById(R.id.radioButtonSyncContacts);
      ((TextView) view.findViewById(R.id.shortSummary)).setText(
          getString(R.string.sync_settings_summary_short, getString(R.string.app_name)));
      final View summaryView = view.findViewById(R.id.sync_settings_summary);
      final TextView readMoreText = (TextView) view.findViewById(R.id.readMoreText);

      // The sync options are wired only on API 5 and later. Older devices take the branch below
      // that hides the rows.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

        // The three radio buttons are not in a RadioGroup, so each listener unchecks the other two
        // by hand. Unchecking fires their listeners with isChecked false, which do nothing, so the
        // writes do not loop. Choosing this option enables account sync, syncs all contacts and
        // enables contact sync.
        syncButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              syncContactsButton.setChecked(false);
              noSyncButton.setChecked(false);
              SyncManager.getInstance()
                  .setAccountSyncEnabled(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.uno.contact",
                      true);
              SyncManager.getInstance().setSyncAllContacts(EvrizoApplication.getInstance(), true);
              SyncManager.getInstance().setSyncContacts(EvrizoApplication.getInstance(), true);
            }
          }
        });

        // Turns off account sync and sync-all. setSyncContacts is not called, so the contact-sync
        // flag keeps whatever value the last option wrote.
        noSyncButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              syncContactsButton.setChecked(false);
              syncButton.setChecked(false);

              SyncManager.getInstance()
                  .setAccountSyncEnabled(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.uno.contact",
                      false);
              SyncManager.getInstance().setSyncAllContacts(EvrizoApplication.getInstance(), false);
            }
          }
        });

        // Enables account sync and contact sync but turns sync-all off. Trace: choosing it after
        // no-sync leaves account sync on, sync-all off and contact sync on.
        syncContactsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              syncButton.setChecked(false);
              noSyncButton.setChecked(false);

              SyncManager.getInstance()
                  .setAccountSyncEnabled(EvrizoApplication.getInstance(), "com.evrizo.mobile.android.uno.contact",
                      true);
              SyncManager.getInstance().setSyncAllContacts(EvrizoApplication.getInstance(), false);
              SyncManager.getInstance().setSyncContacts(EvrizoApplication.getInstance(), true);
            }
          }
        });

        // Each row passes a tap to its radio button through performClick, so the whole row
        // responds to touch and the checked listener runs as if the button itself had been tapped.
        view.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            syncButton.performClick();
          }
        });
        view.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            noSyncButton.performClick();
          }
        });
        view.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            syncContactsButton.performClick();
          }
        });

        // Checks the contacts option every time the page is configured, which fires its listener
        // and writes that choice; no earlier selection is restored. If the button were already
        // checked, the click would change nothing and nothing would be written.
        syncContactsButton.performClick();

        // Toggles the long summary. The summary's current visibility, not a stored flag, decides
        // the next state: GONE turns VISIBLE with the read-less label, and the next tap reverses
        // it.
        view.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (summaryView.getVisibility() == View.GONE) {
              readMoreText.setText(R.string.sync_settings_read_less);
              summaryView.setVisibility(View.VISIBLE);
            } else {
              summaryView.setVisibility(View.GONE);
              readMoreText.setText(R.string.sync_settings_read_more);
            }
          }
        });
      } else {
        // Before API 5 the options cannot be used, so the buttons are disabled and the rows and
        // separators are hidden. The summary further down then shows the not-available text.
        syncButton.setEnabled(false);
        noSyncButton.setEnabled(false);
        view.findViewById(R.id.RadioLayout1).setVisibility(View.GONE);
        view.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
        view.findViewById(R.id.RadioLayout3).setVisibility(View.GONE);
        view.findViewById(R.id.separator1).setVisibility(View.GONE);
        view.findViewById(R.id.separator2).setVisibility(View.GONE);
        view.findViewById(R.id.separator3).setVisibility(View.GONE);
        view.findViewById(R.id.separator4).setVisibility(View.GONE);
      }

      ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
          getString(R.string.sync_settings_title, appName));
      ((TextView) view.findViewById(R.id.sync_setting_sync_all_title)).setText(
          getString(R.string.sync_settings_sync_all_title));
      ((TextView) view.findViewById(R.id.sync_setting_sync_all_summary)).setText(
          getString(R.string.sync_settings_sync_all_summary, appName, appName));
      ((TextView) view.findViewById(R.id.sync_setting_no_sync_title)).setText(
          getString(R.string.sync_settings_no_sync_title));
      ((TextView) view.findViewById(R.id.sync_setting_no_sync_summary)).setText(
          getString(R.string.sync_settings_no_sync_summary, appName, appName));
      ((TextView) view.findViewById(R.id.sync_setting_sync_contacts_title)).setText(
          getString(R.string.sync_settings_sync_contacts));
      ((TextView) view.findViewById(R.id.sync_setting_sync_contact_summary)).setText(
          getString(R.string.sync_settings_sync_contact_summary, appName));

      // The same API 5 gate decides whether the full summary or the not-available text is shown.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
        ((TextView) view.findViewById(R.id.sync_settings_summary)).setText(
            getString(R.string.sync_settings_summary, appName));
      } else {
        ((TextView) view.findViewById(R.id.sync_settings_summary)).setText(
            getString(R.string.not_available_in_this_version));
      }
    } else if (view.getId() == R.id.view_settings_qsb) {

      final View summaryView = view.findViewById(R.id.settings_wizard_qsb_summary2);
      final TextView readMoreText = (TextView) view.findViewById(R.id.readMoreText);

      // The search shortcut is offered from API 4 on. Its button opens the system search-settings
      // screen through SearchManager.INTENT_ACTION_SEARCH_SETTINGS.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
        Button shortcutButton = (Button) rootView.findViewById(R.id.qsb_shortcut);
        shortcutButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            Intent searchSettings = new Intent(SearchManager.INTENT_ACTION_SEARCH_SETTINGS);
            startActivity(searchSettings);
          }
        });

        view.findViewById(R.id.readMoreText).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (summaryView.getVisibility() == View.GONE) {
              readMoreText.setText(R.string.sync_settings_read_less);
              summaryView.setVisibility(View.VISIBLE);
            } else {
              summaryView.setVisibility(View.GONE);
              readMoreText.setText(R.string.sync_settings_read_more);
            }
          }
        });

        ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
            getString(R.string.settings_wizard_qsb_title, appName));
        ((TextView) view.findViewById(R.id.settings_wizard_qsb_summary)).setText(
            getString(R.string.settings_wizard_qsb_summary, appName));
        ((TextView) view.findViewById(R.id.settings_wizard_qsb_summary2)).setText(
            getString(R.string.settings_wizard_qsb_summary_2, appName));
        ((Button) view.findViewById(R.id.qsb_shortcut)).setText(
            getString(R.string.settings_wizard_qsb_shortcut));
      } else {
        ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
            getString(R.string.settings_wizard_qsb_title, appName));
        ((TextView) view.findViewById(R.id.settings_wizard_qsb_summary)).setText(
            getString(R.string.not_available_in_this_version));
        // INVISIBLE rather than GONE keeps the space these views take, so the page layout does not
        // shift on older devices.
        view.findViewById(R.id.qsb_shortcut).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.settings_wizard_qsb_summary2).setVisibility(View.INVISIBLE);
      }
    } else if (view.getId() == R.id.view_callsetup_settings) {

      ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
          getString(R.string.call_setup_settings_title, appName));

      ((TextView) view.findViewById(R.id.call_setup_settings_summary)).setText(
          getString(R.string.call_setup_settings_summary, appName));
      ((TextView) view.findViewById(R.id.call_setup_settings_callback)).setText(
          getString(R.string.call_setup_settings_callback));
      ((TextView) view.findViewById(R.id.call_setup_settings_callback_summary)).setText(
          getString(R.string.call_setup_settings_callback_summary));
      ((TextView) view.findViewById(R.id.call_setup_settings_direct_title)).setText(
          getString(R.string.call_setup_settings_direct_title));
      ((TextView) view.findViewById(R.id.call_setup_settings_direct_summary)).setText(
          getString(R.string.call_setup_settings_direct_summary));

      final RadioButton callback = (RadioButton) view.findViewById(R.id.radioButtonCallback);
      final RadioButton direct = (RadioButton) view.findViewById(R.id.radioDirect);

      // Any stored value other than direct, including an unexpected one, selects the callback
      // option. When nothing is stored, the default direct is selected.
      String event =
          Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct");
      if (event.equals("direct")) {
        direct.setChecked(true);
        callback.setChecked(false);
      } else {
        direct.setChecked(false);
        callback.setChecked(true);
      }

      // The listeners are attached only after the state above is restored, so the restore does not
      // write the preference back. Checking callback unchecks direct, stores callback and commits
      // at once.
      callback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            direct.setChecked(false);
            Preferences.getInstance().setString(Preferences.SettingKey.CallSetup, "callback");
            Preferences.getInstance().commitChanges();
          }
        }
      });

      direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            callback.setChecked(false);
            Preferences.getInstance().setString(Preferences.SettingKey.CallSetup, "direct");
            Preferences.getInstance().commitChanges();
          }
        }
      });

      // Rows pass taps to their buttons: RadioLayout1 goes to callback and RadioLayout2 to direct
      // on this page, while on the sync page the same ids go to other buttons.
      view.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          callback.performClick();
        }
      });
      view.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          direct.performClick();
        }
      });
    } else if (view.getId() == R.id.view_call_transfer) {
      ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
          R.string.settings_wizard_transfer_title);
    } else if (view.getId() == R.id.view_settings_done) {
      ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
          getString(R.string.settings_wizard_done_title, appName));
      ((TextView) view.findViewById(R.id.settings_wizard_done_summary)).setText(
          getString(R.string.settings_wizard_done_summary, appName));
    }
  }

  /**
   * Sets up the call setup page shown for the callsetup argument. It repeats the callsetup branch
   * of configurePage, so both must change together to keep the stored CallSetup values, direct and
   * callback, in step.
   */
  private void configureCallSetupPage(View view) {

    String appName = getString(R.string.app_name);

    ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
        getString(R.string.call_setup_settings_title, appName));

    ((TextView) view.findViewById(R.id.call_setup_settings_summary)).setText(
        getString(R.string.call_setup_settings_summary, appName));
    ((TextView) view.findViewById(R.id.call_setup_settings_callback)).setText(
        getString(R.string.call_setup_settings_callback));
    ((TextView) view.findViewById(R.id.call_setup_settings_callback_summary)).setText(
        getString(R.string.call_setup_settings_callback_summary));
    ((TextView) view.findViewById(R.id.call_setup_settings_direct_title)).setText(
        getString(R.string.call_setup_settings_direct_title));
    ((TextView) view.findViewById(R.id.call_setup_settings_direct_summary)).setText(
        getString(R.string.call_setup_settings_direct_summary));

    final RadioButton callback = (RadioButton) view.findViewById(R.id.radioButtonCallback);
    final RadioButton direct = (RadioButton) view.findViewById(R.id.radioDirect);

    // Reads CallSetup with direct as the default; any other value checks callback. The listeners
    // are attached only after this, so opening the page never rewrites the stored value.
    String event = Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct");
    if (event.equals("direct")) {
      direct.setChecked(true);
      callback.setChecked(false);
    } else {
      direct.setChecked(false);
      callback.setChecked(true);
    }

    // The buttons are not grouped, so checking one option unchecks the other by hand, then stores
    // and commits the choice. The listener of the unchecked button sees isChecked false and
    // returns without writing.
    callback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          direct.setChecked(false);
          Preferences.getInstance().setString(Preferences.SettingKey.CallSetup, "callback");
          Preferences.getInstance().commitChanges();
        }
      }
    });

    direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          callback.setChecked(false);
          Preferences.getInstance().setString(Preferences.SettingKey.CallSetup, "direct");
          Preferences.getInstance().commitChanges();
        }
      }
    });

    // Taps on either row are passed to that row's radio button, so the listeners above run the
    // same as for a direct tap.
    view.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        callback.performClick();
      }
    });

    view.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        direct.performClick();
      }
    });
  }

  /**
   * Sets up the VoIP page. It hides the credentials block, finds the login fields, restores the
   * network preference and the enable switch, and only then attaches the switch listener and
   * registers engineListener. Restoring before attaching keeps setChecked from triggering
   * VoipSwitchListener, and initLoginFields must come before the attemptLogin call further down.
   */
  private void configureVoipPage(View view) {

    ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
        getString(R.string.settings_voip_title));

    // Hidden with INVISIBLE so it keeps its space; no code in this class makes it visible again.
    View credentialsView = rootView.findViewById(R.id.credentials);
    credentialsView.setVisibility(View.INVISIBLE);

    final Switch voipSwitch = (Switch) view.findViewById(R.id.voip_switch);

    final View prefereWifiLayout = (View) view.findViewById(R.id.prefer_voip_wifi_layout);
    final View prefere3GLayout = (View) view.findViewById(R.id.prefer_voip_3g_layout);
    final RadioButton prefereWifiRadio =
        (RadioButton) prefereWifiLayout.findViewById(R.id.prefer_voip_wifi_checkbox);
    final RadioButton prefere3GRadio =
        (RadioButton) prefere3GLayout.findViewById(R.id.prefer_voip_3g_checkbox);
    // Must run before attemptLogin, which reads the fields and loginStatusMessage that this call
    // assigns.
    initLoginFields();

    // Choosing Wi-Fi only sets both radios by hand, stores the WifiOnly name as the VoIP profile,
    // commits, and applies the policy to the running services at once.
    prefereWifiLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        prefereWifiRadio.setChecked(true);
        prefere3GRadio.setChecked(false);
        Preferences.getInstance()
            .setString(Preferences.SettingKey.VoipNetworkProfile, NetworkPolicy.WifiOnly.name());
        Preferences.getInstance().commitChanges();
        EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkPolicy.WifiOnly);
      }
    });
    // Same steps as the Wi-Fi row, but with WifiAndMobile.
    prefere3GLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        prefereWifiRadio.setChecked(false);
        prefere3GRadio.setChecked(true);
        Preferences.getInstance()
            .setString(Preferences.SettingKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());
        Preferences.getInstance().commitChanges();
        EvrizoApplication.getInstance().getAppServices().applyNetworkPolicy(NetworkPolicy.WifiAndMobile);
      }
    });

    // NetworkPolicy is stored as an int and takes precedence over the VoIP profile when it is set.
    // For example, a stored None with profile WifiOnly clicks the Wi-Fi row, while a stored
    // WifiAndMobile clicks the 3G row whatever the profile says. Each path goes through
    // performClick, so opening the page stores and applies the policy again.
    NetworkPolicy selectedPolicy = NetworkPolicy
        .fromInt(Preferences.getInstance()
            .getInt(Preferences.SettingKey.NetworkPolicy, NetworkPolicy.None.getValue()));
    switch (selectedPolicy) {
      case None:
        credentialsView.setVisibility(View.INVISIBLE);
        // With no explicit policy the saved profile decides. It defaults to WifiAndMobile, so when
        // neither value is stored the 3G row is selected.
        String voipProfile = Preferences.getInstance()
            .getString(Preferences.SettingKey.VoipNetworkProfile, NetworkPolicy.WifiAndMobile.name());
        if (voipProfile.equals(NetworkPolicy.WifiAndMobile.name())) {
          prefere3GLayout.performClick();
        } else {
          prefereWifiLayout.performClick();
        }
        break;
      case WifiAndMobile:
        prefere3GLayout.performClick();
        break;
      case WifiOnly:
        prefereWifiLayout.performClick();
        break;
    }

    // VoipDisabled defaults to true, so VoIP shows as off until it is turned on. The switch is set
    // before its listener is attached, so this calls neither setVoipEnabled nor any server
    // request.
    boolean isVoipDisabled =
        Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, true);

    if (isVoipDisabled) {
      voipSwitch.setChecked(false);
    } else {
      voipSwitch.setChecked(true);

      // When VoIP is on but the engine is not signed in, opening the page tries to sign in again.
      // It first asks for the microphone if audio permission is missing. With no engine, nothing
      // is attempted.
      if (EvrizoApplication.getInstance().getAppServices().getEngine() != null
          && !EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
        if (PermissionsHandler.getInstance().hasAudioPermissions(EvrizoApplication.getInstance())) {
          attemptLogin();
        } else {
          showMicrophoneAllowDialog(getActivity());
        }
      }
    }

    // Attached only after the restore above. From here on, every change to the switch runs
    // VoipSwitchListener.
    voipSwitch.setOnCheckedChangeListener(new VoipSwitchListener());

    if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {

      // Registered last. The direct calls below apply the engine's current state to the progress
      // view at once rather than waiting for the next callback.
      EvrizoApplication.getInstance().getAppServices().getEngine().registerEngineListener(engineListener);

      if (EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
        engineListener.onSignedIn();
      } else {
        // SignoutReasonUnknown reaches the default case in onSignedOut, so this call shows no
        // toast and leaves the progress view as it is.
        engineListener.onSignedOut(EngineListener.SingingOutReason.SignoutReasonUnknown);
      }
    }
  }

  /**
   * Reacts to the VoIP switch being flipped. It stores the new state at once through
   * setVoipEnabled. When the mobile VoIP settings feature is on, it then registers or deregisters
   * the SIP instance on the server before signing in or out. If that request fails, it flips the
   * switch back without running itself again.
   */
  private class VoipSwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override public void onCheckedChanged(final CompoundButton buttonView, boolean isOn) {

      Log.d("VoipSett", "SipOnCheckChangedListener : " + isOn);
      // The state is stored before any request, so the preference matches the switch while the
      // request is pending; the onError handlers undo it.
      setVoipEnabled(isOn);

      if (isOn) {
        // The server request is made only when the engine has a SIP instance id and the feature
        // flag is set. Otherwise sign-in goes straight to the permission check.
        if (hasSipInstanceId() && Preferences.getInstance()
            .getBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false)) {
          requestVoipSettings(false).subscribe(new Observer<EmptyPlaceholder>() {
            // The spinner is shown once subscribed and hidden again in onError or onComplete.
            @Override public void onSubscribe(Disposable disposable) {
              Logger2.error("VoipSett", "onSubscribe");
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
            }

            @Override public void onNext(EmptyPlaceholder emptyPlaceholder) {
              Logger2.error("VoipSett", "onNext");
            }

            @Override public void onError(Throwable throwable) {
              Logger2.error("VoipSett", "onError");

              // The listener is detached around setChecked so that reverting the switch does not
              // run onCheckedChanged again, which would send a deregister request. It is
              // reattached afterwards.
              buttonView.setOnCheckedChangeListener(null);
              buttonView.setChecked(false);
              setVoipEnabled(false);
              buttonView.setOnCheckedChangeListener(VoipSwitchListener.this);

              throwable.printStackTrace();
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
              // The toast needs getString and a live activity, so it is skipped if the fragment
              // was detached while the request was running.
              if (isAdded() && getActivity() != null) {
                EvrizoAlertsManager.getInstance().showToast(getString(R.string.login_failed));
              }
            }

            @Override public void onComplete() {
              Logger2.error("VoipSett", "onComplete");
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
              // Registration is done, so sign in now if the microphone is allowed, or else ask for
              // it. The answer comes back in onRequestPermissionsResult, which calls attemptLogin
              // once the permission is granted.
              if (PermissionsHandler.getInstance().hasAudioPermissions(EvrizoApplication.getInstance())) {
                attemptLogin();
              } else {
                PermissionsHandler.getInstance().requestAudioPermissions(SettingsDetailFragment.this);
              }
            }
          });
        } else {
          if (PermissionsHandler.getInstance().hasAudioPermissions(EvrizoApplication.getInstance())) {
            attemptLogin();
          } else {
            PermissionsHandler.getInstance().requestAudioPermissions(SettingsDetailFragment.this);
          }
        }
      } else {
        // Turning VoIP off sends a deregister request when the feature flag is set. Sign-out
        // happens only after the server answers.
        if (Preferences.getInstance()
            .getBoolean(Preferences.SettingKey.FeatureMobileVoipSettings, false)) {
          requestVoipSettings(true).subscribe(new Observer<EmptyPlaceholder>() {
            @Override public void onSubscribe(Disposable disposable) {
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.VISIBLE);
            }

            @Override public void onNext(EmptyPlaceholder emptyPlaceholder) {

            }

            @Override public void onError(Throwable throwable) {
              // A missing registration (404) counts as already deregistered
              if (throwable instanceof com.android.volley.ServerError) {
                // A ServerError whose networkResponse is null throws here and is treated like a
                // 404, as success. For example, status 404 calls onComplete and returns, while
                // status 500 falls through and the switch is turned back on.
                try {
                  com.android.volley.ServerError error = (com.android.volley.ServerError) throwable;
                  if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    onComplete();
                    return;
                  }
                } catch (NullPointerException ignored) {
                  onComplete();
                  return;
                }
              }
              // Any other failure turns the switch back on with the listener detached, so the
              // revert does not start a new registration. setVoipEnabled(true) stores VoipDisabled
              // as false again.
              buttonView.setOnCheckedChangeListener(null);
              buttonView.setChecked(true);
              setVoipEnabled(true);
              buttonView.setOnCheckedChangeListener(VoipSwitchListener.this);
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
            }

            // Also reached from onError for a 404 or a missing response. Signs the engine out if
            // it is signed in and marks VoipLoggedIn false.
            @Override public void onComplete() {
              rootView.findViewById(R.id.voip_settings_spinner).setVisibility(View.INVISIBLE);
              if (EvrizoApplication.getInstance().getAppServices().getEngine() != null
                  && EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
                EvrizoApplication.getInstance().getAppServices().getEngine().logout();
              }
              Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, false);
            }
          });
        } else {
          // Without the feature flag, sign-out happens at once with no server call.
          if (EvrizoApplication.getInstance().getAppServices().getEngine() != null
              && EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
            EvrizoApplication.getInstance().getAppServices().getEngine().logout();
          }
          Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, false);
        }
      }
    }
  }

  /**
   * Finds the login widgets and stores them in the shared fields. For servers not newer than 4.3
   * it also wires the password editor action and the hidden show-password checkbox, and fills the
   * fields from saved settings. For newer servers the three inputs are hidden, and attemptLogin
   * uses placeholder credentials instead.
   */
  private void initLoginFields() {

    serverUrlField = (EditText) rootView.findViewById(R.id.server_url);
    emailField = (EditText) rootView.findViewById(R.id.email);
    // Cleared first. The branch below fills it again for older servers; for newer servers it stays
    // empty and hidden.
    emailField.setText("");

    passwordField = (EditText) rootView.findViewById(R.id.password);
    loginForm = (View) rootView.findViewById(R.id.login_form);
    loginStatus = (View) rootView.findViewById(R.id.login_status);
    loginStatusMessage = (TextView) rootView.findViewById(R.id.login_status_message);

    if (!Preferences.getInstance().isServerNewerThan("4.3")) {

      passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
          // Runs on the login IME action or on IME_NULL, the id sent for a plain Enter key. Any
          // other action returns false so the keyboard handles it.
          if (id == R.id.login || id == EditorInfo.IME_NULL) {
            emailField.setError(null);
            passwordField.setError(null);

            // Checks run in the order password, email, server URL, and each failure overwrites
            // focusView, so the last failing field gets focus. For example, an empty email plus
            // the password abc sets errors on both fields and focuses the email field.
            boolean cancel = false;
            View focusView = null;
            String password = passwordField.getText().toString();
            String email = emailField.getText().toString();
            String serverUrl = serverUrlField.getText().toString();

            // Check for a valid password.
            if (TextUtils.isEmpty(password)) {
              // The required-field message is wrapped in a span coloured with content_text_color
              // before it is set as the error.
              int color_red =
                  ContextCompat.getColor(getActivity(), R.color.content_text_color);
              String text = getString(R.string.error_field_required);
              ForegroundColorSpan fcs =
                  new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
              SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
              ssbuilder.setSpan(fcs, 0, text.length(), 0);
              passwordField.setError(ssbuilder);
              focusView = passwordField;
              cancel = true;
            } else if (password.length() < 4) {
              passwordField.setError(getString(R.string.error_invalid_password));
              focusView = passwordField;
              cancel = true;
            }

            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
              int color_red =
                  ContextCompat.getColor(getActivity(), R.color.content_text_color);
              String text = getString(R.string.error_field_required);
              ForegroundColorSpan fcs =
                  new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
              SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
              ssbuilder.setSpan(fcs, 0, text.length(), 0);
              emailField.setError(ssbuilder);
              focusView = emailField;
              cancel = true;
            }

            // Check for a valid server uri
            if (TextUtils.isEmpty(serverUrl)) {
              int color_red =
                  ContextCompat.getColor(getActivity(), R.color.content_text_color);
              String text = getString(R.string.error_field_required);
              ForegroundColorSpan fcs =
                  new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
              SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
              ssbuilder.setSpan(fcs, 0, text.length(), 0);
              serverUrlField.setError(ssbuilder);
              focusView = serverUrlField;
              cancel = true;
            }

            // focusView is never null when cancel is true, because every branch that sets cancel
            // also sets focusView.
            if (cancel) {
              // There was an error; don't attempt login and focus a
              // form field with an error.
              focusView.requestFocus();
            } else {

              // Show a progress spinner, store the credentials and start signing in.
              loginStatusMessage.setText(R.string.login_progress_signing_in);
              setLoginProgressVisible(true, loginStatus, loginForm);

              // The credentials are trimmed and committed before loginEngine is called; for
              // example, a user name typed with surrounding spaces is stored without them.
              // loginPending is then set so that a failed attempt shows a toast.
              Preferences settings = Preferences.getInstance();

              settings.init(EvrizoApplication.getInstance());
              settings.setString(Preferences.SettingKey.VoipUserName, email.trim());
              settings.setString(Preferences.SettingKey.VoipPassword, password.trim());
              settings.setString(Preferences.SettingKey.VoipURL, serverUrl.trim());
              settings.commitChanges();
              EvrizoApplication.getInstance().getAppServices().loginEngine();
              Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, true);
              loginPending = true;
            }

            // Returning true consumes the action whether or not the checks passed, so the keyboard
            // does not also act on it.
            return true;
          }
          return false;
        }
      });

      // The show-password checkbox is hidden and unchecked, so the password stays masked. Its
      // listener would still switch between masked and plain text if the box were ever checked.
      final CheckBox checkboxShowPass = (CheckBox) rootView.findViewById(R.id.show_password_checkbox);
      checkboxShowPass.setVisibility(View.GONE);
      checkboxShowPass.setChecked(false);
      checkboxShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

      // The saved VoIP values are used first. If no VoIP user name is saved, the address is built
      // from UserName and UserDomain; when both are empty it becomes @, which is not empty and so
      // passes the required-field check.
      String savedUserName = getSavedUserName();
      String savedPassword = getSavedPassword();
      String savedServerUrl = getSavedServerUrl();

      // Get user data from appropriate settings
      if (!TextUtils.isEmpty(savedUserName)) {
        emailField.setText(savedUserName);
      } else {
        emailField.setText(getDefaultUserAddress());
      }

      if (!TextUtils.isEmpty(savedPassword)) {
        passwordField.setText(savedPassword);
      } else {
        passwordField.setText("");
      }

      // The server URL falls back to the general ServerAddress setting, and to an empty string if
      // that is not set either.
      if (!TextUtils.isEmpty(savedServerUrl)) {
        serverUrlField.setText(savedServerUrl);
      } else {
        serverUrlField.setText(
            Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, ""));
      }
    } else {
      // For newer servers no credentials are entered by hand, so the inputs are hidden and
      // attemptLogin supplies placeholders.
      serverUrlField.setVisibility(View.GONE);
      emailField.setVisibility(View.GONE);
      passwordField.setVisibility(View.GONE);
    }
  }

  /**
   * Stores the switch state as VoipDisabled, which is the inverse of enable, sets the engine's
   * auto sign-in to match and asks the main activity to refresh its VoIP status. When the
   * FeatureVoip flag is off, this method does nothing at all.
   */
  private void setVoipEnabled(boolean enable) {
    boolean isVoipEnabled =
        Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false);
    if (isVoipEnabled) {
      if (enable) {

        //Enable VoIP in settings store
        Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, false);
        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
          EvrizoApplication.getInstance().getAppServices().getEngine().setAutoSignIn(true);
        }
      } else {
        //Disable VoIP in settings store
        Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipDisabled, true);

        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
          EvrizoApplication.getInstance().getAppServices().getEngine().setAutoSignIn(false);
        }
      }
      // updateVoipStatus exists only on MainFragmentActivity, so other hosts and a detached
      // fragment are skipped.
      if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
        ((MainFragmentActivity) getActivity()).updateVoipStatus();
      }
    }
  }

  /**
   * True only when the engine configuration holds a non-empty SIP instance id. A null anywhere
   * along the chain of app services, engine and configuration raises NullPointerException, which
   * is caught and reported as false.
   */
  private boolean hasSipInstanceId() {
    try {

      if (!TextUtils.isEmpty(EvrizoApplication.getInstance()
          .getAppServices()
          .getEngine()
          .getConfiguration()
          .getSipInstanceId())) {
        return true;
      }
    } catch (NullPointerException ignored) {

    }
    return false;
  }

  /**
   * Builds a VoipSettingsService and returns its updateSipInstance call for the engine's SIP
   * instance id and the push target; shouldDeregister chooses deregistering over registering. The
   * push target is fcm: followed by the package name, a slash and the current Firebase token, so
   * package P and token T give fcm:P/T. Work is subscribed on the io scheduler and observed on the
   * main thread, so observers can touch views.
   */
  private Observable<EmptyPlaceholder> requestVoipSettings(boolean shouldDeregister) {

    VoipSettingsService settingsService = new VoipSettingsService(new DefaultSessionInfo(),
        new DefaultCacheSettings(),
        RequestManager.getInstance(EvrizoApplication.getInstance()).getRequestQueue());
    return settingsService.updateSipInstance(
        EvrizoApplication.getInstance()
            .getAppServices()
            .getEngine()
            .getConfiguration()
            .getSipInstanceId(),
        "fcm:" + EvrizoApplication.getInstance().getPackageName() + "/" + FirebaseInstanceId.getInstance().getToken(),
        shouldDeregister).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Shows or hides the login status view. From API 13 it makes the view visible, fades alpha to 1
   * or 0 over the platform's short animation time, and sets the final visibility when the fade
   * ends. The view is made VISIBLE first because an animation on a GONE view would not be seen.
   * Older devices switch visibility at once.
   */
  private void setLoginProgressVisible(final boolean show, final View loginStatus,
      final View loginForm) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      loginStatus.setVisibility(View.VISIBLE);
      // setListener replaces any earlier listener, so when calls overlap only the latest show
      // value decides the final visibility.
      loginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0.f).setListener(
          new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            }
          });
    } else {
      loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  private String getSavedUserName() {
    return Preferences.getInstance().getString(Preferences.SettingKey.VoipUserName, "");
  }

  private String getSavedPassword() {
    return Preferences.getInstance().getString(Preferences.SettingKey.VoipPassword, "");
  }

  private String getSavedServerUrl() {
    return Preferences.getInstance().getString(Preferences.SettingKey.VoipURL, "");
  }

  /**
   * Joins UserName and UserDomain with @. Each missing part becomes an empty string, so with
   * neither stored the result is just @.
   */
  private String getDefaultUserAddress() {
    return Preferences.getInstance().getString(Preferences.SettingKey.UserName, "")
        + "@"
        + Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
  }

  /**
   * Restores the transfer mode into the radio group and stores each new choice as a TransferMode
   * ordinal under UserSeletedTransfer. The group is checked before its listener is attached, so
   * restoring does not write the preference.
   */
  private void configureTransferPage(View view) {

    String appName = getString(R.string.app_name);

    ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
        getString(R.string.settings_wizard_transfer_title, appName));

    // The three options are given the museo_sans font from the app resources.
    Typeface typeface = ResourcesCompat.getFont(EvrizoApplication.getInstance(), R.font.museo_sans);

    final RadioButton blindTransfer = (RadioButton) rootView.findViewById(R.id.blind);
    final RadioButton attendedTransfer = (RadioButton) rootView.findViewById(R.id.attended);
    final RadioButton askTransfer = (RadioButton) rootView.findViewById(R.id.ask);

    blindTransfer.setTypeface(typeface);
    attendedTransfer.setTypeface(typeface);
    askTransfer.setTypeface(typeface);

    final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.group);

    // The stored int is an enum ordinal, turned back into a mode through values(), with ASK as the
    // default. Reordering the TransferMode constants would change what saved values mean, and a
    // stored number outside their range would throw.
    int transferModeInt = Preferences.getInstance()
        .getInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ASK.ordinal());
    Preferences.TransferMode transferMode = Preferences.TransferMode.values()[transferModeInt];
    switch (transferMode) {
      case ALWAYS_BLIND_TRANSFER:
        radioGroup.check(R.id.blind);
        break;
      case ALWAYS_ATTENDED_TRANSFER:
        radioGroup.check(R.id.attended);
        break;
      case ASK:
        radioGroup.check(R.id.ask);
        break;
    }

    // Maps the checked id back to a mode. An id that matches none of the three writes nothing.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.blind) {
          Preferences.getInstance()
              .setInt(Preferences.SettingKey.UserSeletedTransfer,
                  Preferences.TransferMode.ALWAYS_BLIND_TRANSFER.ordinal());
        } else if (i == R.id.attended) {
          Preferences.getInstance()
              .setInt(Preferences.SettingKey.UserSeletedTransfer,
                  Preferences.TransferMode.ALWAYS_ATTENDED_TRANSFER.ordinal());
        } else if (i == R.id.ask) {
          Preferences.getInstance()
              .setInt(Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ASK.ordinal());
        }
      }
    });
  }

  /**
   * Starts an engine sign-in unless the engine is already signed in. It picks the credentials,
   * checks that none is empty, and then either marks the failing fields or stores the trimmed
   * credentials, calls loginEngine and sets loginPending. It is called when the page opens with
   * VoIP on, after a SIP registration completes, after the switch turns on, and when microphone
   * permission is granted.
   */
  private void attemptLogin() {
    if (EvrizoApplication.getInstance().getAppServices().getEngine().isLoggedIn()) {
      return;
    }
    String email;
    String password;
    String serverUrl;

    // Without login fields, placeholder credentials are stored
    if (Preferences.getInstance().isServerNewerThan("4.3")) {
      // These placeholders are not empty, so the checks below pass and they are stored as the VoIP
      // credentials.
      serverUrl = "dummyUrl";
      password = "dummyPassword";
      email = "dummy@Email";
    } else {
      email = emailField.getText().toString();
      password = passwordField.getText().toString();
      serverUrl = serverUrlField.getText().toString();
    }

    // Only emptiness is checked here, in the order password, email, server URL, and the last
    // failing field takes focus. For example, an empty email with an empty URL focuses the URL
    // field.
    boolean cancel = false;
    View focusView = null;
    // Check for a valid password.
    if (TextUtils.isEmpty(password)) {
      int color_red = ContextCompat.getColor(getActivity(), R.color.content_text_color);
      String text = getString(R.string.error_field_required);
      ForegroundColorSpan fcs =
          new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
      SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
      ssbuilder.setSpan(fcs, 0, text.length(), 0);
      passwordField.setError(ssbuilder);
      focusView = passwordField;
      cancel = true;
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(email)) {
      int color_red = ContextCompat.getColor(getActivity(), R.color.content_text_color);
      String text = getString(R.string.error_field_required);
      ForegroundColorSpan fcs =
          new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
      SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
      ssbuilder.setSpan(fcs, 0, text.length(), 0);
      emailField.setError(ssbuilder);
      focusView = emailField;
      cancel = true;
    }

    // Check for a valid server uri
    if (TextUtils.isEmpty(serverUrl)) {
      int color_red = ContextCompat.getColor(getActivity(), R.color.content_text_color);
      String text = getString(R.string.error_field_required);
      ForegroundColorSpan fcs =
          new ForegroundColorSpan(color_red);// Span to set text color to some RGB value
      SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
      ssbuilder.setSpan(fcs, 0, text.length(), 0);
      serverUrlField.setError(ssbuilder);
      focusView = serverUrlField;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt login and focus a
      // form field with an error.
      focusView.requestFocus();
    } else {

      // Show a progress spinner, store the credentials and start signing in.
      loginStatusMessage.setText(R.string.login_progress_signing_in);
      // Same steps as the editor path in initLoginFields; keep the two in step if the stored keys
      // change.
      setLoginProgressVisible(true, loginStatus, loginForm);

      Preferences settings = Preferences.getInstance();

      settings.init(EvrizoApplication.getInstance());
      settings.setString(Preferences.SettingKey.VoipUserName, email.trim());
      settings.setString(Preferences.SettingKey.VoipPassword, password.trim());
      settings.setString(Preferences.SettingKey.VoipURL, serverUrl.trim());
      settings.commitChanges();
      EvrizoApplication.getInstance().getAppServices().loginEngine();
      Preferences.getInstance().setBoolean(Preferences.SettingKey.VoipLoggedIn, true);
      // Lets the engine's failure callback show the login_failed toast for this attempt.
      loginPending = true;
    }
  }

  /**
   * Handles results for request code 2 on API 23 and later; other codes and older versions only
   * reach the base class. If all permissions are granted it signs in. A denial where no rationale
   * should be shown opens the denied dialog that points to app settings, and any other denial
   * shows the rationale dialog with retry.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 2) {
      boolean allGranted = true;
      boolean shouldShowRequestPermissionRationale = true;

      // allGranted turns false on any denial, and the rationale flag is recomputed at each denial,
      // so the last denied entry decides. With an empty result array, as happens when the request
      // is interrupted, allGranted stays true and sign-in is attempted.
      for (int i = 0; i < permissions.length; i++) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          allGranted = false;
          shouldShowRequestPermissionRationale = PermissionsHandler.getInstance()
              .shouldShowAudioRationale((AppCompatActivity) getActivity());
        }
      }

      // For example, one permission denied with no rationale wanted gives the denied dialog, while
      // one denied with a rationale wanted gives the retry dialog.
      if (!shouldShowRequestPermissionRationale && !allGranted) {
        showMicrophoneDeniedDialog(getActivity());
      } else if (!allGranted) {
        showMicrophoneRationaleDialog(getActivity());
      } else {
        attemptLogin();
      }
    }
  }

  /**
   * Shown when the permission is denied and no rationale should be shown. The positive button
   * opens the app settings screen, the only way forward from here; cancel or back just closes the
   * dialog.
   */
  public void showMicrophoneDeniedDialog(final Context context) {
    ContextThemeWrapper themedContext =
        new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.setCancelable(true);
    builder.setMessage(R.string.microphone_permission_denial);
    builder.setTitle(R.string.microphone_permission);
    builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        PermissionsHandler.getInstance().openAppSettings(context);
      }
    });
    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
      }
    });
    builder.show();
  }

  /**
   * Explains why the microphone is needed. Retry asks again and the answer returns to
   * onRequestPermissionsResult, so this dialog can appear again until the user grants the
   * permission or cancels.
   */
  public void showMicrophoneRationaleDialog(final Context context) {
    ContextThemeWrapper themedContext =
        new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.setCancelable(true);
    builder.setMessage(R.string.microphone_permission_reason);
    builder.setTitle(R.string.microphone_permission);
    builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        PermissionsHandler.getInstance().requestAudioPermissions(SettingsDetailFragment.this);
      }
    });
    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
      }
    });
    builder.show();
  }

  /**
   * Opens the screen for enabling phone accounts on API 23 and later and does nothing on older
   * versions. For one manufacturer, matched case-insensitively on Build.MANUFACTURER, it targets
   * the telecom settings activity by an explicit component. All other devices use
   * TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS.
   */
  public void openPhoneAccountSettings(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.server.telecom",
            "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
        context.startActivity(intent);
      } else {
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
        context.startActivity(intent);
      }
    }
  }

  /**
   * Restores the engine logging switch and applies the stored state to the logger each time the
   * page opens. The share button is shown only while logging is on. The switch is set before its
   * listener is attached, so restoring neither rewrites the preference nor runs the listener.
   */
  private void configureLoggingPage(View view) {
    final Switch enableLoggingSwitch =
        (Switch) rootView.findViewById(R.id.enable_logging_switch);

    // Defaults to off, so with no stored value logging is stopped when the page opens.
    boolean enabled =
        Preferences.getInstance().getBoolean(Preferences.SettingKey.EngineLoggingEnabled, false);
    if (enabled) {
      enableLoggingSwitch.setChecked(true);
      EvrizoApplication.getInstance().getAppServices().getLogger().startLogging();
    } else {
      enableLoggingSwitch.setChecked(false);
      EvrizoApplication.getInstance().getAppServices().getLogger().stopLogging();
    }

    if (enableLoggingSwitch.isChecked()) {
      (rootView.findViewById(R.id.share_collected_logs_button)).setVisibility(View.VISIBLE);
    } else {
      (rootView.findViewById(R.id.share_collected_logs_button)).setVisibility(View.GONE);
    }

    ((TextView) rootView.findViewById(R.id.settings_wizard_title)).setText(
        getString(R.string.debug_logs));

    // Each toggle commits the preference, updates the share button and then starts or stops the
    // logger, which keeps all three in step.
    enableLoggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isEnabled) {
        if (isEnabled) {
          Preferences.getInstance()
              .setBoolean(Preferences.SettingKey.EngineLoggingEnabled, true);
          Preferences.getInstance().commitChanges();
          (rootView.findViewById(R.id.share_collected_logs_button)).setVisibility(View.VISIBLE);
          EvrizoApplication.getInstance().getAppServices().getLogger().startLogging();
        } else {
          Preferences.getInstance()
              .setBoolean(Preferences.SettingKey.EngineLoggingEnabled, false);
          Preferences.getInstance().commitChanges();
          (rootView.findViewById(R.id.share_collected_logs_button)).setVisibility(View.GONE);
          EvrizoApplication.getInstance().getAppServices().getLogger().stopLogging();
        }
      }
    });

    (rootView.findViewById(R.id.share_collected_logs_button)).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Shares whatever the logger has collected; the button is visible only while logging
            // is on.
            EvrizoApplication.getInstance().getAppServices().getLogger().shareLogs();
          }
        });
  }

  /**
   * Shown before the first permission request when the page opens with VoIP on. Allow starts the
   * system request, whose answer comes back to onRequestPermissionsResult. Skip leaves VoIP
   * switched on but not signed in, until the page is opened again or the switch is toggled.
   */
  public void showMicrophoneAllowDialog(final Context context) {
    ContextThemeWrapper themedContext =
        new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.setCancelable(true);
    builder.setMessage(R.string.microphone_permission_reason);
    builder.setTitle(R.string.microphone_permission);
    builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        PermissionsHandler.getInstance().requestAudioPermissions(SettingsDetailFragment.this);
      }
    });
    builder.setNegativeButton(R.string.settings_wizard_button_skip,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // User cancelled the dialog
          }
        });
    builder.show();
  }
}
