package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.widget.MXSignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pad on which a user draws a signature (or initials), saved as a PNG in a folder of the
 * user's own.
 */
public class SignatureView extends MXSignatureView {
    private File signatureFile;

    public SignatureView(Context context) {
        super(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Saves into folder, under the user's id, as the signature or (initials) the initials. */
    public void init(String folder, String userId, boolean initials) {
        signatureFile = new File(folder, (initials ? "initials_" : "signature_") + userId + ".png");
    }

    /** Writes what is drawn to the file; false when nothing is drawn or the file cannot be written. */
    public boolean save() {
        if (signatureFile == null || getAllPoints().isEmpty()) {
            return false;
        }
        Bitmap bitmap = getSignatureBitmap();
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public String getSignatureImageFile() {
        return signatureFile == null ? null : signatureFile.getAbsolutePath();
    }
}
