/*
 * Registers the app's phone account with Android Telecom and announces each new SDK call to
 * Telecom. enableTelecomConnectionService builds the account handle from VoipConnectionService and
 * a fixed account id, and registers the account as both call provider and connection manager. It
 * also stores the TelecomManager, the handle and the context; disableTelecomConnectionService and
 * onCallCreated read those fields, so enable must run first. When a call is created and the user
 * has enabled the account, onCallCreated passes the call's number and unique id to Telecom, which
 * then asks VoipConnectionService for an incoming connection. Every path is guarded by a check for
 * API level 23.
 */
package com.evrizo.engine.sdk.telecom.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.R;
import com.evrizo.engine.sdk.telecom.TelecomConnectionService;
import com.evrizo.engine.sdk.telecom.VoipConnectionService;

public class TelecomConnectioServiceImpl implements CallLifecycleListener, TelecomConnectionService {

    @Override
    public void enableTelecomConnectionService(Context context) {
        // Below API 23 the method does nothing, and the fields stay null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);


            ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(), VoipConnectionService.class.getName());
            // The handle ties the account to VoipConnectionService, and isEnabled rebuilds an
            // equal handle from the same package, class and id.
            phoneAccountHandle = new PhoneAccountHandle(cn, ACCOUNT_ID);
            phoneAccount = PhoneAccount.builder(phoneAccountHandle, context.getString(R.string.phone_account_label))
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                    .build();

            telecomManager.registerPhoneAccount(phoneAccount);

            this.context = context;
        }
    }

    /**
     * Asks Telecom whether the user has turned the account on. It returns false below API 23 or
     * when no account is registered for the handle.
     */
    public static boolean isEnabled(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(), VoipConnectionService.class.getName());
            PhoneAccountHandle handle = new PhoneAccountHandle(cn, ACCOUNT_ID);
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccount account = telecomManager.getPhoneAccount(handle);
            if(account != null)
                return account.isEnabled();
        }
        return false;
    }

    @Override
    public void disableTelecomConnectionService() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            telecomManager.unregisterPhoneAccount(phoneAccountHandle);
        }
    }

    @Override
    public Intent getPhoneAccountIntent() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On devices from one manufacturer, the Telecom account settings screen is opened
            // directly by component name; other devices use the generic change-phone-accounts
            // action. Below API 23 the method returns null.
            if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")){
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                return intent;
            }
            return new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
        }
        return null;
    }

    @Override
    public void onCallCreated(Call call) {


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the user has not enabled the account in system settings, Telecom is not told
            // about the call.
            if(isEnabled(context)) {
                Bundle b = new Bundle();
                Uri uri = Uri.fromParts("tel", call.getRemotePartyDisplayNumber(), null);

                b.putParcelable("incoming_number", uri);

                // The unique id lets VoipConnectionService find the SDK call and detect
                // connections that already exist.
                b.putString(VoipConnectionService.VOIP_CONNECTION_SERVICE_CALL_ID, call.getUniqueId());

                if (!call.isIncoming()) {
                    // Outgoing calls are tagged so that the service returns no connection for
                    // them.
                    b.putString("callType", "outgoing");
                }


                // Every call, incoming or outgoing, is announced through addNewIncomingCall; only
                // the callType extra tells the two apart.
                telecomManager.addNewIncomingCall(phoneAccountHandle, b);
            }



        }
    }

    @Override
    public void onCallTerminated(Call call) {

    }


    private Context context;
    private PhoneAccountHandle phoneAccountHandle;
    private TelecomManager telecomManager;
    /**
     * The account is static, so each instance that enables the service overwrites the last stored
     * account.
     */
    private static PhoneAccount phoneAccount;

    private static String ACCOUNT_ID = "1234";
}
