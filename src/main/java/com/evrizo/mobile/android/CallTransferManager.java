/*
 * Routes outgoing calls, hang-ups and call transfers to one of three places: the engine's VoIP
 * call service, a callback-call screen, or the system dialer. Any of these that needs phone
 * permission is deferred. A lazily created singleton holds the pending number, pending action,
 * transfer type and transfer source. A method that lacks permission stores these and asks
 * PermissionsHandler for phone permissions, and resumePendingAction later replays the stored
 * action once and clears it. Deferred work happens only when some caller invokes
 * resumePendingAction after the permission request.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

import java.lang.reflect.Method;

public class CallTransferManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CallTransferManager instance;
    /**
     * Holds the number that a deferred dial or transfer will use. placeCall2 sets it before a
     * telephony attempt and sets it to null when it hands the call to the callback screen.
     */
    private String pendingNumber = null;
    /**
     * Tells resumePendingAction which deferred operation to replay; null means nothing is pending.
     */
    private PendingAction pendingAction = null;
    /**
     * Filled, together with pendingTransferSource, only when transferCall is deferred. The
     * TRANSFER_CALL branch of resumePendingAction reads both.
     */
    private Preferences.TransferType pendingTransferConfig = null;
    private TransferManager2.TransferCallback pendingTransferSource = null;

    private CallTransferManager() {
    }

    private enum PendingAction {
        INIT_CALL,
        HANGUP_CALL,
        TRANSFER_CALL
    }

    public static CallTransferManager getInstance() {
        if (instance == null) {
            instance = new CallTransferManager();
        }
        return instance;
    }

    /**
     * Chooses a call route. An empty number is ignored. A number that isVoipNumber flags goes
     * straight to the system: ACTION_CALL when phone permission is held, otherwise ACTION_DIAL,
     * which only opens the dialer. Any other number first tries VoIP. If VoIP declines, it uses
     * the callback screen when CallSetup is not "direct" and a network is connected. Otherwise it
     * makes a direct telephony call or asks for permission.
     */
    public void placeCall2(final String number, final Context context, String contactId, ContactDTO contactDTO) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        if (isVoipNumber(number)) {

            pendingNumber = number;
            if (PermissionsHandler.getInstance().hasPhonePermissions(context)) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                // FLAG_ACTIVITY_NEW_TASK lets the dialer start even when the context is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            else {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else {
            //If we are using wifi and VOIP, and wifi network is available, place VOIP call.
            if (!tryPlaceVoipCall(number, context)) {

                // The active network is read only after VoIP has declined. A null network skips
                // the callback route.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // A missing CallSetup value defaults to "direct", which also skips the callback
                // route.
                if (!Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct").equals("direct")
                        && (networkInfo != null && networkInfo.isConnected())) {
                    // The callback screen takes over the call, so no number is left for a later
                    // permission replay.
                    pendingNumber = null;
                    Intent i = new Intent(context, CallbackCallActivity.class);
                    i.putExtra("number", number);
                    if (!TextUtils.isEmpty(contactId)) {
                        i.putExtra("contact.id", contactId);
                    }
                    if (contactDTO != null) {
                        i.putExtra("contactDTO", contactDTO.toContentValues());
                    }
                    context.startActivity(i);
                    return;
                }

                pendingNumber = number;
                if (!Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct").equals("direct")
                        && networkInfo != null) {
                    networkInfo.isConnected();
                }

                if (PermissionsHandler.getInstance().hasPhonePermissions(context)) {
                    // The broadcast is sent before the CALL_PHONE check, so it goes out even when
                    // that check returns early.
                    context.sendBroadcast(new Intent("AUTO_POPUP_UI"));
                    // This check is separate from hasPhonePermissions. If CALL_PHONE is not
                    // granted, the method returns with pendingNumber set and no pending action
                    // recorded.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
                    // After a successful start, any older pending action is dropped, so a later
                    // resumePendingAction does nothing.
                    clearPendingAction();
                } else if (context instanceof AppCompatActivity) {

                    // reset the phone permission state to force another request
                    PermissionsHandler.getInstance().setPermissionRequested(context, PermissionsHandler.PermissionGroup.Phone, false);
                    // The action is recorded before the request so that resumePendingAction dials
                    // pendingNumber afterwards. When the context is not an AppCompatActivity,
                    // nothing is requested and the call is not placed.
                    setPendingAction(PendingAction.INIT_CALL);
                    PermissionsHandler.getInstance().requestPhonePermissions((AppCompatActivity) context);
                }
            }
        }
    }


    /**
     * Decides whether VoIP should carry the call and returns that decision. The VoipDisabled
     * preference, or an engine that is missing or not logged in, means no VoIP. Otherwise the
     * stored NetworkPolicy decides, defaulting to None: WifiAndMobile needs either network and
     * WifiOnly needs Wi-Fi. A true result stops placeCall2 from falling back to telephony.
     */
    public boolean tryPlaceVoipCall(final String number, final Context context) {

        boolean isUseVoip = false;

        NetworkService.NetworkPolicy networkPolicy;
        //Do not place voip calls.
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, false)) {
            networkPolicy = NetworkService.NetworkPolicy.None;
        } else {
            Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
            boolean isEngineStarted = engine != null && engine.isLoggedIn();
            if (isEngineStarted) {
                // fromInt maps the stored int back to a policy; when the setting is absent, None's
                // value is read.
                networkPolicy = NetworkService.NetworkPolicy.fromInt(Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));

                switch (networkPolicy) {
                    case None:
                        isUseVoip = false;
                        break;

                    case WifiAndMobile:
                        //Place call via wifi or mobile network, if one of them is connected.
                        isUseVoip = CommonUtils.isWifiConnected(context) || CommonUtils.isMobileConnected(context);
                        break;

                    case WifiOnly:
                        isUseVoip = CommonUtils.isWifiConnected(context);
                        break;
                }
            } else {
                isUseVoip = false;
            }
        }

        if (isUseVoip) {
            //Place Voip call
            if (EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().getCalls().size() <= 1) {
                EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().placeCall(number);
            }
        }
        return isUseVoip;
    }

    public void dialPendingNumber(Context context) {
        // dial a call after running the permissions policy for the dialer
        if (pendingNumber != null) {

            context.sendBroadcast(new Intent("AUTO_POPUP_UI"));
            // Without CALL_PHONE the method returns silently. In both outcomes pendingNumber stays
            // set.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", pendingNumber, null)));
        }
    }

    public void setPendingAction(PendingAction action) {
        pendingAction = action;
    }

    public void clearPendingAction() {
        pendingAction = null;
    }

    /**
     * Replays the action stored when permission was requested, then clears it. It does not recheck
     * permissions itself. INIT_CALL relies on the CALL_PHONE check inside dialPendingNumber.
     * HANGUP_CALL tries the reflective end-call and removes the "transfer_cancel" alert.
     * TRANSFER_CALL dials only when both a number and a transfer type are stored.
     */
    public void resumePendingAction(AppCompatActivity context) {
        if (pendingAction != null) {
            switch (pendingAction) {
                case INIT_CALL:
                    dialPendingNumber(context);
                    break;

                case HANGUP_CALL:
                    endCallViaTelephony(context);
                    EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
                    break;

                case TRANSFER_CALL:
                    if (!TextUtils.isEmpty(pendingNumber) && pendingTransferConfig != null) {
                        // place the new call, then notify the transfer source
                        CallDialer.placeCall(context, pendingNumber, pendingTransferConfig);

                        // The source stored by the deferred transferCall is told the transfer
                        // succeeded, with TransferMethod.DTMF, the stored type and a null third
                        // argument.
                        pendingTransferSource.onTransferSucceeded(TransferManager2.TransferMethod.DTMF, pendingTransferConfig, null);
                    }
                    break;
            }
        }

        // The action is cleared even when it was null or the replayed step returned early, so each
        // stored action runs at most once.
        clearPendingAction();
    }

    public boolean hangUp(AppCompatActivity context) {
        // run the permission check for the Phone group before doing anything
        if (PermissionsHandler.getInstance().hasPhonePermissions(context)) {
            clearPendingAction();
            return endCallViaTelephony(context);
        } else {
            // Returns false while permission is pending; the hang-up happens later, in
            // resumePendingAction.
            setPendingAction(PendingAction.HANGUP_CALL);
            PermissionsHandler.getInstance().requestPhonePermissions(context);
            return false;
        }
    }

    /**
     * Ends the active call through reflection by calling TelephonyManager's getITelephony, then
     * endCall on the object it returns. Any exception is logged and yields false, including a
     * missing method, denied access or a null service object. True means endCall was invoked
     * without throwing.
     */
    private boolean endCallViaTelephony(Context context) {

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // setAccessible is needed so the declared method can be invoked even if it is not
            // public.
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // invoke endCall()

            return true;

        } catch (Exception e) { // Many things can go wrong with reflection calls
            Logger2.error("CallTransferManager", "PhoneStateReceiver **" + e.toString());
        }
        return false;
    }

    /**
     * With phone permission, the call is placed at once, the pending number and type are set to
     * null, and the method returns true. Without it, the number, type and source are stored,
     * TRANSFER_CALL is recorded and permission is requested. It then returns false so the caller
     * knows the transfer was deferred.
     */
    public boolean transferCall(AppCompatActivity context, String phoneNumber, Preferences.TransferType transferType, TransferManager2.TransferCallback transferSource) {

        // check for phone permission before placing the call
        if (PermissionsHandler.getInstance().hasPhonePermissions(context)) {
            CallDialer.placeCall(context, phoneNumber, transferType);
            pendingTransferConfig = null;
            pendingNumber = null;
            return true;
        } else {
            pendingTransferConfig = transferType;
            pendingNumber = phoneNumber;
            pendingTransferSource = transferSource;

            setPendingAction(PendingAction.TRANSFER_CALL);
            PermissionsHandler.getInstance().requestPhonePermissions(context);
            return false;
        }
    }

    public boolean isVoipNumber(String number) {
        // numbers flagged in the preferences are called directly

        if (Preferences.getInstance().isEmergencyNumber(number)) {
            return true;
        }
        return false;
    }

}
