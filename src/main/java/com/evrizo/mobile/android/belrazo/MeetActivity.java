package com.evrizo.mobile.android.belrazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.DialInDialog;

/**
 * Joins a meet and opens the meet screen. The meet's session controller, with the app's meet
 * settings, is registered before the screen opens. When joining fails, the conference's dial-in
 * options are offered instead.
 */
public class MeetActivity extends BaseActivity {
    private static final String EXTRA_MEET = "meet";
    private static final String EXTRA_CONFERENCE = "conference";

    public static void start(Activity activity, Meet meet, Conference conference) {
        Intent intent = new Intent(activity, MeetActivity.class);
        intent.putExtra(EXTRA_MEET, meet);
        intent.putExtra(EXTRA_CONFERENCE, conference);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Meet meet = getIntent().getParcelableExtra(EXTRA_MEET);
        final Conference conference = getIntent().getParcelableExtra(EXTRA_CONFERENCE);
        if (meet == null) {
            finish();
            return;
        }
        LiveMeetManager.getInst().joinMeet(meet.getID(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String sessionKey) {
                openMeet(meet);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                Toast.makeText(MeetActivity.this, R.string.meet_join_failed, Toast.LENGTH_SHORT).show();
                if (conference != null) {
                    DialInDialog.getInstance().showDialInOptions(MeetActivity.this, conference);
                } else {
                    finish();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
                openMeet(meet);
            }
        }, null);
    }

    private void openMeet(Meet meet) {
        MeetSessionControllerImpl controller = new MeetSessionControllerImpl(new MeetSessionImpl(((MeetImpl) meet).getUserBinder()));
        controller.setMeetSessionConfig(BelrazoChatManager.getInstance(getApplication()).getMeetSessionConfig());
        Navigator.navigateToMeet(this, null);
        finish();
    }
}
