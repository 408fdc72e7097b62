package com.belrazo.binder.ui.meet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsListView;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video in a meet: join, camera on, camera off. */
@RunWith(RobolectricTestRunner.class)
public class MeetVideoTest extends MeetTestBase {

    @Test
    public void cameraOnAndOff() throws Exception {
        startMeetNow();
        await(LiveMeetManager.getInst()::joinVideo);
        assertTrue(LiveMeetManager.getInst().isVideoSessionJoined());

        await(cb -> LiveMeetManager.getInst().turnOnMyVideo(CameraCapture.VideoCaptureSource.Front, cb));
        assertTrue(waitFor(() -> LiveMeetManager.getInst().isMyVideoStarted()));

        await(LiveMeetManager.getInst()::turnOffMyVideo);
        assertTrue(waitFor(() -> !LiveMeetManager.getInst().isMyVideoStarted()));
        LiveMeetManager.getInst().leaveVideo();
        assertFalse(LiveMeetManager.getInst().isVideoSessionJoined());
    }

    /** The thumbs strip, given its rosters before it has a size (as the expanded thumbs get them), shows them at their size once laid out. */
    @Test
    public void thumbsGivenBeforeLayoutShowOnceLaidOut() throws Exception {
        LiveMeetActivity screen = startMeetNow();
        MXVideoThumbsListView strip = new MXVideoThumbsListView(screen);
        ArrayList<MXVideoRoster> rosters = new ArrayList<>();
        rosters.add(new MXVideoRoster(LiveMeetManager.getInst().getMyRoster()));
        strip.setRosters(rosters);
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 720, 400);
        assertTrue(strip.getChildAt(0).getWidth() > 0);
        assertTrue(strip.getChildAt(0).getHeight() > 0);
    }

    /** A drag along the thumbs strip, laid out at each step as on screen, starts its scroll once, not again at each step. */
    @Test
    public void aDragStartsTheThumbsScrollOnce() throws Exception {
        LiveMeetActivity screen = startMeetNow();
        MXVideoThumbsListView strip = new MXVideoThumbsListView(screen);
        ArrayList<MXVideoRoster> rosters = new ArrayList<>();
        for (String id : new String[] {"1", "2", "3", "4", "5", "6"}) rosters.add(rosterWithId(id));
        strip.setRosters(rosters);
        Runnable layOut = () -> {
            strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 720, 400);
        };
        layOut.run();
        final int[] started = new int[1];
        strip.setOnVideoListViewListener(new MXVideoThumbsListView.OnVideoThumbsListListener() {
            public void onScrollStarted() { started[0]++; }
            public void onScrollEnded() { }
        });
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step < 5; step++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 600 - step * 100, 50, 0));
            layOut.run();
        }
        assertEquals(1, started[0]);
    }

    /** Two participants whose ids end alike (112 and 12): an update of the one leaves the other's video as it was. */
    @Test
    public void anUpdateReachesOnlyItsOwnParticipant() throws Exception {
        LiveMeetActivity screen = startMeetNow();
        MXVideoThumbsContainerView thumbs = new MXVideoThumbsContainerView(screen);
        MXVideoRoster first = rosterWithId("112");
        thumbs.addVideoRoster(first);
        thumbs.addVideoRoster(rosterWithId("12"));
        MXVideoRoster update = rosterWithId("12");
        update.setVideoStarted(true);
        thumbs.updateVideoRoster(update);
        assertEquals("112", first.getRosterId());
        assertFalse(first.isVideoStarted());
    }

    private static MXVideoRoster rosterWithId(final String id) {
        MXVideoRoster roster = new MXVideoRoster(new SessionRoster(null, "", id) {
            @Override
            public String getParticipantId() {
                return id;
            }
        });
        VideoTrack.VideoDimension size = new VideoTrack.VideoDimension();
        size.width = 320;
        size.height = 240;
        roster.setVideoDimension(size);
        return roster;
    }
}
