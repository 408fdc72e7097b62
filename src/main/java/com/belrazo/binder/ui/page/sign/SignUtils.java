package com.belrazo.binder.ui.page.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

public class SignUtils {

    /**
     * must be .png file format for server
     *
     * @param name
     * @return png name
     */
    public static String getNameForServer(String name) {
        // A null or empty name is returned as is.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // The extension check ignores case. "Sig.PNG" is kept, "sig" becomes "sig.png", and
        // "sig.jpg" becomes "sig.jpg.png".
        String name2 = name.toLowerCase();
        if (name2.endsWith(".png")) {
            return name;
        }
        return name + ".png";
    }

    /**
     * get file name for signature
     *
     * @param feed
     * @return the file name, or an empty string if none is found
     */
    public static String getSignatureFileName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        SignatureFile sign = feed.getSignatureFile();
        String name = "";
        if (sign == null) {
            return name;
        }

        // An empty name falls back to the name of the original signature file's first page. The
        // result is never null.
        name = sign.getName();
        if (TextUtils.isEmpty(name)) {
            sign = feed.getOriginalSignatureFile();
            if (sign != null && sign.getFirstPage() != null) {
                name = sign.getFirstPage().getName();
            }
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    public static boolean isSignElement(int type) {
        return type == 60 || type == 70
                || type == 80 || type == 90
                || type == 100;
    }
}
