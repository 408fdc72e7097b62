/*
 * Translates error codes from the meeting session layer and from binder requests into one SDK
 * range of 0 to 10, and turns an SDK code into a fixed English message. Callers convert first and
 * then pass the result to convertToSDKErrorMessage, so 408 becomes 5 and then "Request timeout".
 * Any input not listed becomes 0, which maps to "Unknown error".
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.SessionError;

public class ErrorCodeUtils {

    /**
     * Reads the code from the SessionError, so the argument must not be null. This overload can
     * only yield 0, 2, 3, 7, 8, 9 or 10; for example, 771 gives 7.
     */
    public static int convertToSDKErrorCode(SessionError sessionError) {
        int errorCode = 0;

        switch (sessionError.getErrorCode()) {
            case 2:
                errorCode = 9;
                break;
            case 3:
            case 4:
                errorCode = 2;
                break;
            case 258:
            case 514:
            case 515:
                errorCode = 8;
                break;
            case 260:
            case 771:
            case 775:
                errorCode = 7;
                break;
            case 516:
            case 770:
                errorCode = 3;
                break;
            case 1027:
            case 1283:
                errorCode = 10;
                break;
            default:
                errorCode = 0;
                break;
        }

        return errorCode;
    }

    /**
     * Several inputs share one result: 404, 409 and 60020 all give 7. Only 10201 gives 1, and this
     * overload never returns 10.
     */
    public static int convertToSDKErrorCode(int error) {
        switch (error) {
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                return 4;

            case 400:
                return 9;

            case 401:
                return 6;

            case 403:
                return 3;

            case 404:
            case 406:
            case 409:
            case 60010:
            case 60020:
                return 7;

            case 408:
                return 5;

            case 412:
                return 8;

            case 3000:
                return 2;

            case 10201:
                return 1;

            default:
                return 0;
        }
    }

    public static String convertToSDKErrorMessage(int errorCode) {
        String errorMessage = "";

        // Covers codes 1 to 10; 0 and every other value fall through to "Unknown error".
        switch (errorCode) {
            case 1:
                errorMessage = "No account is linked yet";
                break;
            case 2:
                errorMessage = "No network connection";
                break;
            case 3:
                errorMessage = "No permission for the request";
                break;
            case 4:
                errorMessage = "Exceed limit of the user\u2019s plan";
                break;
            case 5:
                errorMessage = "Request timeout";
                break;
            case 6:
                errorMessage = "Invalid account info";
                break;
            case 7:
                errorMessage = "Some object related with the request is invalid";
                break;
            case 8:
                errorMessage = "The precondition of the request is not satisfied";
                break;
            case 9:
                errorMessage = "The request is not valid which typically means parameter error";
                break;
            case 10:
                errorMessage = "The request is not supported by the device or declined by the user";
                break;

            default:
                errorMessage = "Unknown error";
                break;
        }

        return errorMessage;
    }
}
