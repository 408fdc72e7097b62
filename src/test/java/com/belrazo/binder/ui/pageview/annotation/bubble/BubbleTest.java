package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.widget.EditText;

import com.annotation.svg.SvgBubble;
import com.annotation.svg.SvgImageElement;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A text bubble, and a text tag, is picked, written and placed on a page of a chat's picture. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest extends PagesTestBase {

    @Test
    public void aWrittenBubbleIsPlacedOnThePage() throws Exception {
        placeWritten(R.id.imgb_bubble1, R.id.edt_bubble_text, "Looks good");
    }

    /** A tag is kept on the page, and its picture is found again once the file is opened anew (the tag as the server keeps it). */
    @Test
    public void aWrittenTagIsPlacedOnThePage() throws Exception {
        placeWritten(R.id.imgb_text_tag_text, R.id.edt_tag_text, "Check this");
        pager.finish();
        view(file);
        assertTrue("the tag's picture has no file", waitFor(() -> !elements().isEmpty() && hasFile(((SvgBubble) elements().get(0)).findChild(SvgImageElement.class))));
    }

    /** A tag's editor closed at once, before its keyboard is asked for (500 ms on), leaves nothing that fails. */
    @Test
    public void aTagEditorClosedAtOnce() throws Exception {
        PagerFragmentImpl viewer = openPicture("Feedback");
        annotate(viewer, R.id.annotation_bubble, new float[][]{{120, 150}});
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class, shadowOf(pager).getNextStartedActivityForResult().intent).setup().get();
        chooser.findViewById(R.id.imgb_text_tag_text).performClick();
        Robolectric.buildActivity(MXStackActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().pause().stop().destroy();
        idle(600);
    }

    /** Picks the bubble or tag (choice) at a point of the page, writes the text into its field and places it. */
    private void placeWritten(int choice, int field, String text) throws Exception {
        PagerFragmentImpl viewer = openPicture("Feedback");
        annotate(viewer, R.id.annotation_bubble, new float[][]{{120, 150}});

        // the choice of bubbles, then the bubble's text; the result goes back to the page viewer
        ShadowActivity.IntentForResult choose = shadowOf(pager).getNextStartedActivityForResult();
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class, choose.intent).setup().get();
        chooser.findViewById(choice).performClick();
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        idle(300);
        ((EditText) editor.findViewById(field)).setText(text);
        editor.findViewById(R.id.btn_right_text).performClick();
        // the activity hands the result to the page viewer that asked (low 16 bits: the viewer's own code)
        viewer.onActivityResult(choose.requestCode & 0xffff, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        pager.findViewById(R.id.page_annotation_done).performClick();

        String pageId = file.getFirstPage().getId();
        assertTrue(waitFor(() -> pageElements(binder.getObjectId(), pageId).contains(text)));
    }
}
