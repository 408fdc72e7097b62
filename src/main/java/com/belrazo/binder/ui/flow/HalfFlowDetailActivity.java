/*
 * Activity that closes when its blank area is tapped and, only on API 26 (Android 8.0), manages
 * the system rotation setting. onResume asks once for write-settings access when rotation is on,
 * then locks rotation; onActivityResult locks it after the grant; onStop reverts it unless
 * onResume found rotation off without having locked it. The three flags carry this state across
 * the lifecycle.
 */
package com.belrazo.binder.ui.flow;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class HalfFlowDetailActivity extends MXStackActivity {
    private View blankSpace;

    /**
     * Cleared when onResume sees rotation off that this activity did not set; nothing here sets it
     * back to true.
     */
    private boolean shouldUnlockRotation = true;

    /**
     * Distinguishes rotation turned off by this activity from rotation the user had off.
     */
    private boolean rotationLockedByActivity = false;

    /**
     * Opens the settings screen at most once, so returning without a grant does not reopen it on
     * each resume.
     */
    private boolean writeSettingsRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blankSpace = findViewById(R.id.blank_space);
        blankSpace.setVisibility(View.VISIBLE);
        // Tapping the blank area closes the activity.
        blankSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All rotation handling applies only to API 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (AndroidUtils.isRotationOn(this)) {
                if (!Settings.System.canWrite(this)) {
                    if (writeSettingsRequested) {
                        return;
                    }
                    writeSettingsRequested = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 1000);
                    return;
                }
                AndroidUtils.lockRotationUtils(this, true);
                rotationLockedByActivity = true;
            } else if (!rotationLockedByActivity) {
                shouldUnlockRotation = false;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the transition animation when the activity pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isAutoRotate() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return true;
        } else {
            return super.isAutoRotate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 matches the settings request in onResume.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            AndroidUtils.lockRotationUtils(this, true);
            rotationLockedByActivity = true;
        }
    }

    @Override
    protected void onStop() {
        // Rotation is unlocked only on API 26, with settings writable, and when onResume did not
        // find rotation turned off by the user.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && Settings.System.canWrite(this) && shouldUnlockRotation) {
            AndroidUtils.lockRotationUtils(this, false);
            rotationLockedByActivity = false;
        }
        super.onStop();
    }
}
