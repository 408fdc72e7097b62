/*
 * Shows the splash layout and opens MainFragmentActivity after splashDelay milliseconds (3000 by
 * default), or immediately on a touch. The scheduled Runnable is removed in onStop and reposted
 * with the full delay in onRestart. A splash that is left and then reopened therefore waits the
 * whole 3 s again. openMainActivity finishes this activity before starting the main one.
 */
package com.evrizo.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.evrizo.mobile.android.R;

public class SplashActivity extends AppCompatActivity {

    /** Delay to launch Main activity */
    protected int splashDelay = 3000;

    /** Handler to schedule the delay */
    protected Handler handler = null;

    /** Runnable to hide the Splash Screen */
    protected Runnable hideRunnable = null;

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        hideRunnable = new Runnable() {

            @Override
            public void run() {
                openMainActivity();
            }
        };

        handler = new Handler();

        // Handler post the runnable after specific amount of time
        handler.postDelayed(hideRunnable, splashDelay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer while the splash is not visible, so the main activity is not opened in
        // the background.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(hideRunnable, splashDelay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The timer is cancelled first so the runnable cannot open the main activity a second
            // time.
            handler.removeCallbacks(hideRunnable);
            openMainActivity();
        }
        // Every touch event is consumed, not only ACTION_DOWN.
        return true;
    }

    private void openMainActivity() {
        finish();
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
    }

}
