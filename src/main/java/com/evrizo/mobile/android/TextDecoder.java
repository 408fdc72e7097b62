package com.evrizo.mobile.android;

import android.util.Base64;

/**
 * Decodes the payload of a provisioning link: URL-safe Base64 of "key=value;key=value".
 */
public class TextDecoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
