package com.belrazo.binder.ui.clip;

import android.Manifest;
import android.os.Bundle;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DeviceRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat's Clip entry records the page screen; the recording is saved into the chat as a clip file. A video file opens in the device's player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceRecorder.class, com.evrizo.mobile.android.shell.DeviceRetriever.class})
public class RecordClipTest extends PagesTestBase {

    private org.robolectric.android.controller.ActivityController<PagerActivity> clipScreen;

    /** Views animate as on the device (Robolectric's own runner loops for ever on the paused clip's endless blink). */
    @Before
    public void realAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void fakeAnimations() {
        ShadowView.setUseRealViewAnimations(false);
        // the clip screen ends with the test, as with its process: its page view leaves the SDK's event bus (a later test's tap would reach it)
        if (clipScreen != null) clipScreen.pause().stop().destroy();
    }

    @Test
    public void aRecordedClipIsSavedToTheChat() throws Exception {
        // the device: permissions granted, a back and a front camera, the recorder service bound as the system binds it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        DeviceRecorder.install(RuntimeEnvironment.getApplication());

        ChatFragment chatScreen = openNewChat("Demo");
        BinderFragment chat = (BinderFragment) chatScreen.getParentFragment();
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "CHAT");
        chat.onFileEntryClick(1, null, from);
        clipScreen = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PagerActivity clip = clipScreen.get();
        idle(1000);

        clip.findViewById(R.id.clip_toggle).performClick();   // record
        idle(2000);
        clip.findViewById(R.id.clip_toggle).performClick();   // pause: Done shows (its record button blinks)
        idle(500);
        assertEquals(android.view.View.VISIBLE, clip.findViewById(R.id.clip_done).getVisibility());
        clip.findViewById(R.id.clip_done).performClick();     // done
        idle(1000);

        MXStackActivity save = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(500);
        // the recording's length, read from the file (the device's retriever), is what the save screen sends
        assertTrue(save.getIntent().getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).getLong("duration") >= 1500);
        ((EditText) save.findViewById(R.id.et_clip_name)).setText("Walkthrough.mp4");
        save.findViewById(R.id.btn_save_clip).performClick();

        AtomicReference<BinderFile> saved = new AtomicReference<>();
        assertTrue("no clip in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chatScreen)) {
                BinderFile file = feed.getFile();
                if (file != null && "Walkthrough.mp4".equals(file.getName())) {
                    saved.set(file);
                    return true;
                }
            }
            return false;
        }));
        assertEquals(70, saved.get().getFirstPage().getType());   // a clip page
        assertTrue("clip still sending", waitFor(() -> { // its row's play button, enabled once the server holds the clip
            android.view.View play = chatScreen.getView().findViewById(R.id.iv_video_play_btn);
            return play != null && play.isEnabled();
        }));
        // the saved file is the recording that the app joined from the recorder's pieces: one video track of about 2 s
        java.lang.reflect.Method property = com.belrazo.binder.model.entity.EntityBase.class.getDeclaredMethod("getProperty", String.class);
        property.setAccessible(true);
        File video = new File((String) property.invoke(saved.get().getFirstPage(), "original_path"));
        Movie movie = MovieCreator.build(video.getPath());
        assertEquals("vide", movie.getTracks().get(0).getHandler());
        assertTrue(movie.getTracks().get(0).getDuration() >= 1500);
    }

    /** The player, another app, is lent the file through the app's file provider (a raw file URI is refused by the system). */
    @Test
    public void aVideoFileOpensInThePlayerThroughTheFileProvider() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Walkthrough.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[64]);
        com.belrazo.binder.ui.util.UIDevice.playVideo(Robolectric.buildActivity(android.app.Activity.class).setup().get(), video.getPath());
        assertEquals("content", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
    }
}
