/*
 * Builds the settings screen from R.xml.settings_preferences_with_voip and prunes it by feature
 * flags and platform version each time its state is refreshed. Preference writes happen inside a
 * batch opened in onCreate, or again in refreshState, and closed in onStop. While resumed the
 * fragment listens to UserConfigManager, and each success rebuilds the screen on the main thread.
 * The sync-favorites checkbox is tied to the contacts permission: a click without it starts a
 * request and unchecks the box, and the permission result sets the box again.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.RequestCallback;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragmentCompat implements RequestCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences is initialised with the application context before beginBatch uses it; the
        // batch stays open until onStop.
        if (getActivity() != null)
            Preferences.getInstance().init(getActivity().getApplicationContext());
        Preferences.getInstance().beginBatch();
        EvrizoAlertsManager.getInstance().removeAlert("voip");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupPreferences();
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent != null) {
            float padding = getResources().getDimension(R.dimen.fragment_layout_padding);
            ListView list = (ListView) parent.findViewById(android.R.id.list);
            // The padding dimension is truncated to whole pixels and applied only left and right.
            // Clearing the item animator keeps rows from animating when setupPreferences rebuilds
            // the list.
            getListView().setPadding((int) padding, 0, (int) padding, 0);
            getListView().setVerticalScrollBarEnabled(false);
            setDivider(null);
            getListView().setItemAnimator(null);
        }
        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so onSuccess refreshes only while the fragment is
        // resumed.
        UserConfigManager.getInstance().removeListener(this);
    }

    @SuppressWarnings("deprecation")
    private void setupPreferences() {
        // Runs from onCreatePreferences, onCreateView and refreshState, so an existing root screen
        // is emptied before the XML is inflated into it again. On the first call the screen exists
        // only after inflation, hence the second lookup below.
        PreferenceScreen screen = (PreferenceScreen) findPreference("preferences");
        if (screen != null)
            screen.removeAll();

        addPreferencesFromResource(R.xml.settings_preferences_with_voip);
        if (screen == null)
            screen = (PreferenceScreen) findPreference("preferences");
        // Remove VoIP and debug logs according to feature availability
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false)) {
            screen.removePreference(screen.findPreference("voip"));
            screen.removePreference(screen.findPreference("debug_logs"));
        }

        // Call transfer is hidden only when the HTTP transfer feature is off and no transfer
        // prefix is stored; either one alone keeps the entry.
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false)
                && Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() == 0)
            screen.removePreference(screen.findPreference("call_transfer"));

        // The app_settings entry is dropped below Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            screen.removePreference(screen.findPreference("app_settings"));

        // Reassign summary for sync favorites
        ((CheckBoxPreference)findPreference(Preferences.SettingKey.SyncFavorites.name())).setSummaryOn(getString(R.string.sync_preference_summary, getString(R.string.app_name)));
        ((CheckBoxPreference)findPreference(Preferences.SettingKey.SyncFavorites.name())).setSummaryOff(getString(R.string.sync_preference_summary, getString(R.string.app_name)));
    }

    /**
     * Appends the stored network policy to the VoIP summary, in HTML small text, when a text
     * exists for it. Example: WifiOnly gives "summary (<small>wifi text</small>)", rendered by
     * Html.fromHtml. A missing policy setting falls back to None.
     */
    private void updateVoipSummary(Preference voipPreference) {
        String summaryExtra = "";

        if (voipPreference == null)
            return;

        String summary = getString(R.string.settings_voip_summary);

        NetworkService.NetworkPolicy policy = NetworkService.NetworkPolicy.fromInt(Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
        switch (policy) {
            case None:
                summaryExtra = getString(R.string.disable_voip_settings);
                break;
            case WifiOnly:
                summaryExtra = getString(R.string.prefer_voip_on_wifi_settings);
                break;
            case WifiAndMobile:
                summaryExtra = getString(R.string.prefer_voip_on_3g_settings);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(summaryExtra))
            summary += " (<small>" + summaryExtra + "</small>)";

        voipPreference.setSummary(Html.fromHtml(summary));
    }

    private void bindSyncFavoritesClick() {
        findPreference(Preferences.SettingKey.SyncFavorites.name()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without contacts permission, a request is started and the box is forced
                // unchecked until onRequestPermissionsResult decides, and true marks the click as
                // handled. With permission, false lets the click go on as a normal checkbox click.
                if (!PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
                    PermissionsHandler.getInstance().requestContactsPermissions(SettingsFragment.this);
                    ((CheckBoxPreference)findPreference(Preferences.SettingKey.SyncFavorites.name())).setChecked(false); // We are clearing the flag to handle it in onRequestPermissionsResult
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UserConfigManager.getInstance().addListener(this);
        refreshState();
    }

    public void refreshState() {
        // onStop ends the batch, so a resume after a stop opens a new one here. The check stops a
        // second batch from starting while the one from onCreate is still open.
        if (!Preferences.getInstance().isInBatch())
            Preferences.getInstance().beginBatch();

        setupPreferences();
        bindSyncFavoritesClick();

        // The VoIP preference is looked up with its title string as key; when setupPreferences has
        // removed it, the summary is skipped.
        Preference preference = findPreference(this.getString(R.string.settings_voip_title));

        if (preference != null)
            updateVoipSummary(preference);
    }

    @Override
    public void onStop() {
        super.onStop();
        Preferences.getInstance().endBatch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean isRationNeeded = true;

                // Each granted result checks the box and each denied one clears it, so with
                // several results the last one decides. isRationNeeded likewise keeps the answer
                // for the last denial. A cancelled request has empty arrays, so nothing changes
                // and isRationNeeded stays true.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ((CheckBoxPreference)findPreference(Preferences.SettingKey.SyncFavorites.name())).setChecked(true);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isRationNeeded = PermissionsHandler.getInstance().shouldShowContactsRationale((AppCompatActivity)getActivity());
                        ((CheckBoxPreference)findPreference(Preferences.SettingKey.SyncFavorites.name())).setChecked(false);

                    }
                }

                // When no rationale is to be shown after a denial, the contacts group is passed to
                // PermissionsHandler.isPermissionRequested.
                if (!isRationNeeded) {
                    PermissionsHandler.getInstance().isPermissionRequested(this.getActivity(), PermissionsHandler.PermissionGroup.Contacts);
                }

                return;
            }
        }
    }

    @Override
    public void onSuccess() {
        // The callback is not assumed to arrive on the main thread, so the preference screen is
        // rebuilt there.
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });

    }

    @Override
    public void onError(int code, Throwable er) {
    }

    @Override
    public void onCancel() {
    }
}
