package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import org.junit.Test;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Holding the voice button records a voice message; letting go sends it to the chat, its row showing its length. A flow's recording shows its time. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest extends ChatTestBase {

    /** Holds the voice button while the "microphone" records this many milliseconds; returns the recording's file. */
    private File hold(ChatFragment chat, String millis) throws Exception {
        shadowOf(EvrizoApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = chat.getView().findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(2000); // a long press starts the recording
        // Robolectric's MediaRecorder writes no file: the test is the microphone.
        File recording = new File(AudioRecorder.getInstance().getRecordAbsPath());
        java.nio.file.Files.write(recording.toPath(), new byte[4096]);
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        return recording;
    }

    private static boolean voiceMessageListed(ChatFragment chat) {
        for (BinderFeed feed : feeds(chat)) {
            BinderComment comment = feed.getBinderComment();
            if (comment != null && comment.hasMedia() && feed.isServerFeed()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void holdingTheVoiceButtonSendsAVoiceMessage() throws Exception {
        ChatFragment chat = openNewChat("Voice");
        hold(chat, "2000");
        assertTrue(waitFor(() -> voiceMessageListed(chat)));
        idle(500); // its row shows its length
        assertEquals("00:02", String.valueOf(((android.widget.TextView) chat.getView().findViewById(R.id.tv_timer_counter)).getText()));
    }

    @Test
    public void aRecordingOfUnderASecondIsThrownAway() throws Exception {
        ChatFragment chat = openNewChat("Voice");
        File recording = hold(chat, "800"); // only recordings longer than 0.8 s are sent
        idle(1000);
        assertFalse(voiceMessageListed(chat));
        assertFalse(recording.exists());
    }

    /** A recording locked with a double tap on a message flow's voice button shows its time as it runs. */
    @Test
    public void aRecordingInAFlowShowsItsTime() throws Exception {
        BinderFeed message = send(openNewChat("Voice"), "Plan the launch");
        com.belrazo.binder.ui.common.Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        android.app.Activity flow = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        idle(1000);
        shadowOf(EvrizoApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = flow.findViewById(R.id.iv_voice);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
        String time = String.valueOf(((android.widget.TextView) flow.findViewById(R.id.tv_record_timer)).getText());
        assertTrue("timer shows " + time, time.matches("\\d\\d:\\d\\d"));
    }

    /** A voice message that breaks off while playing leaves the player able to play the next one. */
    @Test
    public void theNextVoiceMessagePlaysAfterOneThatFailed() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 0);
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/broken.amr"), broken);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/next.amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the player refuses calls in a wrong state as a device's does
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MediaPlayerHelper player = new MediaPlayerHelper(EvrizoApplication.getInstance());
        try {
            player.playAudio("/voice/broken.amr");
            idle(500);
            player.playAudio("/voice/next.amr");
            assertTrue(player.isPlaying());
        } finally {
            player.cleanUp();
            ShadowMediaPlayer.setCreateListener(null);
        }
    }
}
