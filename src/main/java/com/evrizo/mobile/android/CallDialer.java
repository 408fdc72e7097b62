/*
 * Places phone calls through the system dialer for a number rewritten by transfer mode. placeCall
 * checks the number and the permission, starts an ACTION_CALL intent with the URI from
 * buildTelUri, and, when the stored transfer setting is attended, shows a notification once the
 * call has started.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class CallDialer {

    public static void placeCall(Context ctx, String number, Preferences.TransferType ttype) {
        // Returns silently, with no call, on an empty or null number or without phone permission.
        if (TextUtils.isEmpty(number) || !PermissionsHandler.getInstance().hasPhonePermissions(ctx)) {
            return;
        }

        Intent callDialerIntent = new Intent(Intent.ACTION_CALL, buildTelUri(number, ttype));
        ctx.startActivity(callDialerIntent);

        // The notification depends on the stored FeatureTransfer setting, which defaults to blind,
        // not on the ttype argument.
        int cmode = Preferences.getInstance().getInt(Preferences.SettingKey.FeatureTransfer, Preferences.TransferType.BLIND_TRANSFER.ordinal());
        if (cmode != Preferences.TransferType.ATTENDED_TRANSFER.ordinal()) {
            return;
        }

        AppNotifier.getInstance(ctx).show(
                9,
                ctx.getResources().getString(R.string.attended_transfer_notification_ticker),
                ctx.getResources().getString(R.string.app_name),
                ctx.getResources().getString(R.string.attended_transfer_notification_text),
                System.currentTimeMillis(), null);

    }

    /**
     * Returns null for an empty or null number. For blind transfer with an empty prefix, "+4412"
     * becomes "14412" and "5551234" becomes "05551234"; attended transfer puts the digits 3 and 2
     * in the same places.
     */
    public static Uri buildTelUri(String number, Preferences.TransferType ttype) {
        if (!TextUtils.isEmpty(number)) {
            String transferNumber;
            switch (ttype) {
                case ATTENDED_TRANSFER:
                    transferNumber = Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "") +
                            (number.contains("+") ? (number.replace('+', '3')) : ("2" + number));
                    break;
                case BLIND_TRANSFER:
                default:
                    transferNumber = Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "") +
                            (number.contains("+") ? (number.replace('+', '1')) : ("0" + number));
                    break;
            }

            // Pause letters p and P become ',' and wait letters w and W become ';', across the
            // whole string including the prefix.
            if (transferNumber.contains("p")) {
                transferNumber = transferNumber.replace('p', ',');
            }
            if (transferNumber.contains("P")) {
                transferNumber = transferNumber.replace('P', ',');
            }
            if (transferNumber.contains("w")) {
                transferNumber = transferNumber.replace('w', ';');
            }
            if (transferNumber.contains("W")) {
                transferNumber = transferNumber.replace('W', ';');
            }

            String uriString;

            // A string holding ',' or ';' gets a trailing '#', so "0555p12" ends as "0555,12#".
            // Uri.fromParts encodes the result as the tel scheme-specific part.
            if (transferNumber.contains(",") || transferNumber.contains(";")) {
                uriString = transferNumber + "#";
            } else {
                uriString = transferNumber;
            }
            return Uri.fromParts("tel", uriString, null);
        }
        return null;
    }


}
