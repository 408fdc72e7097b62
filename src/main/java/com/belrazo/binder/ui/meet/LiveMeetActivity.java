/*
 * Hosts a single meeting or call fragment in the root view, chosen from the call_type extra. The
 * two getStartIntent helpers build the launch intent for the class Navigator returns for 4, adding
 * the new-task flag when started from the application context. onCreate may start the meet
 * service, adds a fragment only when none is restored, and routes volume keys to the voice-call
 * stream until onDestroy. onPause, when the activity is finishing after a launch from the
 * foreground notification, sends the user to the parent activity.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.uc.PBXCallFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.sdk.R;

public class LiveMeetActivity extends MXActivity {
    private final static String TAG = LiveMeetActivity.class.getSimpleName();

    /**
     * Read from the meet_foreground_notification extra in onCreate and checked in onPause.
     */
    private boolean foregroundNotification;

    /**
     * The caller's extras are copied first and call_type is put afterwards, so it overrides any
     * call_type already in args.
     */
    public static Intent getStartIntent(Context context, Bundle args, int callType) {
        Intent intent = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            // starting from a application context so add the new task flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (args != null)
            intent.putExtras(args);
        intent.putExtra("call_type", callType);
        return intent;
    }

    /**
     * Carries only the panel id, floating orientation and call type; no other extras are added.
     */
    public static Intent getStartIntent(Context context, int panelId, int floatingOrientation, int callType) {
        Intent intent = new Intent(context, Navigator.getActivity(4));
        if (context instanceof Application) {
            // starting from a application context so add the new task flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("panel_id", panelId);
        intent.putExtra("floating_orientation", floatingOrientation);

        intent.putExtra("call_type", callType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreation after a configuration change does not start
        // the service again.
        if (savedInstanceState == null && Flaggr.getInstance().isEnabled(R.bool.enable_meet_service)) {
            LiveMeetManager.getInst().startMeetService(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This must run before any WebView is created in the process, which is why it comes
            // before setContentView.
            WebView.enableSlowWholeDocumentDraw();
        }

        super.setContentView(R.layout.activity_live_meet);

        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            foregroundNotification = intent.getBooleanExtra("meet_foreground_notification", false);
            bundle = intent.getExtras();
        }

        FragmentManager fragmentManager = super.getSupportFragmentManager();
        AbsMeetFragment meetFragment = (AbsMeetFragment) FragmentUtil
                .findFragmentById(fragmentManager, R.id.MX_RootView);
        // Null means a fresh start; after recreation the fragment manager has already restored the
        // fragment, and adding another would stack a duplicate.
        if (meetFragment == null) {
            // Example: 1 gives the PBX call fragment, 0 the audio call fragment, and 2 or any
            // other value, including a missing extra, gives LiveMeetFragment; all receive the
            // intent's extras as arguments.
            int callType = intent != null ? intent.getIntExtra("call_type", 2) : 2;
            switch (callType) {
                case 1:
                    meetFragment = new PBXCallFragment();
                    FragmentUtil.addFragmentById(fragmentManager, meetFragment, bundle, R.id.MX_RootView);
                    break;
                case 0:
                    meetFragment = new AudioCallFragment();
                    FragmentUtil.addFragmentById(fragmentManager, meetFragment, bundle, R.id.MX_RootView);
                    break;
                default:
                    meetFragment = new LiveMeetFragment();
                    FragmentUtil.addFragmentById(fragmentManager, meetFragment, bundle, R.id.MX_RootView);
                    break;
            }
        }

        // While this activity is in front, the volume keys adjust the voice-call stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is truly finishing and was opened from the meeting notification,
        // so the user lands in the app instead of the prior task.
        if (super.isFinishing() && foregroundNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // No parent activity is declared, so there is nowhere to go up to.
            if (upIntent == null) {
                return;
            }
            // A fresh back stack with the parent is built when going up would belong to another
            // task or when nothing lies below this activity; otherwise the existing parent is
            // brought back.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot()) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
