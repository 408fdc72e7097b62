/*
 * Receives DirectoryApi results: a parsed field list, or a status and message.
 */
package com.evrizo.mobile.android;

import java.util.ArrayList;

public interface DirectoryCallback {
    void onSuccess(ArrayList<DirectoryField> response);
    void onFailure(int statusCode, String message);
}
