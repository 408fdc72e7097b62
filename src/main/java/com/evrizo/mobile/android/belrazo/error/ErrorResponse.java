/*
 * Gson target for an error body's code and message. @Expose only matters if the Gson instance
 * excludes fields that lack it.
 */
package com.evrizo.mobile.android.belrazo.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("message")
    @Expose
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
