package com.belrazo.binder.ui.meet;

import android.support.v7.app.AlertDialog;

import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.evrizo.mobile.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing in a meet: the screen, and a file (a whiteboard) with the pen chosen to annotate it. */
@RunWith(RobolectricTestRunner.class)
public class MeetShareTest extends MeetTestBase {

    @Test
    public void shareTheScreen() throws Exception {
        startMeetNow();
        await(LiveMeetManager.getInst()::startScreenShare);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        await(LiveMeetManager.getInst()::quitScreenShare);
        assertTrue(waitFor(() -> !LiveMeetManager.getInst().isScreenSharingStarted()));
    }

    /** The sharing button of a presenter who shares nothing offers pages and the screen; the screen share starts from it. */
    @Test
    public void theSharingButtonStartsAScreenShare() throws Exception {
        startMeetNow();
        meetScreen.findViewById(R.id.btn_sharing).performClick();
        idle(100);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> LiveMeetManager.getInst().isScreenSharingStarted()));
    }

    @Test
    public void shareAFileAndAnnotate() throws Exception {
        startMeetNow();
        await(cb -> LiveMeetManager.getInst().startShareWhiteBoard("Plan", cb));
        assertTrue(waitFor(() -> LiveMeetManager.getInst().isFileSharingStarted()));

        AnnotationToolProvider tools = LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        tools.setToolType(AnnotationToolProvider.AnnotationToolType.Handwriting);
        assertEquals(MxAnnotationToolProvider.MxAnnotationType.Handwriting, ((MxAnnotationToolProvider) tools).getTool());
        tools.setToolType(AnnotationToolProvider.AnnotationToolType.None);
        assertFalse(tools.canUndo() && !tools.undo());
    }

    /** Sharing the screen leaves the meet screen for the floating window; a tap on the window leads back to the meet. */
    @Test
    public void theFloatingWindowOfAScreenShareLeadsBackToTheMeet() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        startMeetNow();
        meetScreen.findViewById(R.id.btn_sharing).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> meetScreen.isFinishing()));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(meetScreen);

        android.view.View window = null;
        for (android.view.View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(R.id.layout_mask) != null) window = v;
        }
        window.findViewById(R.id.layout_mask).performClick();
        android.content.Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), back.getComponent().getClassName());
    }
}
