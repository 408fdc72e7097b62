package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the page viewer, one's own signature is drawn and saved as an image. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends PagesTestBase {

    @Test
    public void aDrawnSignatureIsSavedAsAnImage() throws Exception {
        openPicture("Contract").editSignature();
        Intent started = shadowOf(pager).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        idle(500);
        View canvas = editor.findViewById(R.id.mxv_draw);
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
        editor.findViewById(R.id.btn_right_text).performClick();
        idle(500);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(path, new File(path).length() > 0);
    }
}
