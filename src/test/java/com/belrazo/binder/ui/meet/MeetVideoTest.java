package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.CameraCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
