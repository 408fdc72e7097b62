package com.belrazo.binder.ui.pageview.annotation;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.pageview.widget.MovableEditText;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In the page viewer a pen stroke is drawn on a chat's picture and kept on the page as SVG. */
@RunWith(RobolectricTestRunner.class)
public class PageAnnotationTest extends PagesTestBase {

    @Test
    public void aPenStrokeIsSavedOnThePage() throws Exception {
        PagerFragmentImpl viewer = openPicture("Plans");
        annotate(viewer, R.id.annotation_draw, new float[][]{{100, 100}, {150, 160}, {200, 220}, {250, 260}});
        pager.findViewById(R.id.page_annotation_done).performClick();

        String pageId = file.getFirstPage().getId();
        assertTrue(waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("\"svg_tag\":\"<polyline points=")));
    }

    /** Undo takes a saved stroke off the page again. */
    @Test
    public void undoRemovesTheStrokeFromThePage() throws Exception {
        PagerFragmentImpl viewer = openPicture("Sketch");
        annotate(viewer, R.id.annotation_draw, new float[][]{{100, 100}, {150, 160}, {200, 220}});
        String pageId = file.getFirstPage().getId();
        assertTrue(waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("<polyline points=")));
        pager.findViewById(R.id.page_detail_undo).performClick();
        assertTrue("stroke still on the page", waitFor(() -> !pageElements(binder.getObjectId(), pageId).contains("<polyline points=")));
    }

    /** Typed text is kept with the size of the field it was typed in, so it is drawn. */
    @Test
    public void typedTextIsSavedWithItsSize() throws Exception {
        PagerFragmentImpl viewer = openPicture("Notes");
        EditText field = typeText(viewer, "Meet at the north gate");
        idle(100);
        ViewGroup bar = styleBar(viewer);
        int dones = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.Button) dones++;
        }
        assertEquals("the style bar is made twice over: the buttons that show are not the ones it handles", 1, dones);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pager.findViewById(R.id.page_annotation_done).performClick();

        String pageId = file.getFirstPage().getId();
        assertTrue(waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("<textArea")));
        assertFalse("text kept with no width", pageElements(binder.getObjectId(), pageId).contains("width=\\\"0\\\""));
    }

    /** Text ended with the text style bar's Done is kept on the page, as with the keyboard's Done. */
    @Test
    public void textEndedWithTheStyleBarsDoneIsSaved() throws Exception {
        PagerFragmentImpl viewer = openPicture("Minutes");
        EditText field = typeText(viewer, "Third");
        ViewGroup bar = styleBar(viewer);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle(100);
        assertFalse("the field stays open", field.isAttachedToWindow());
        pager.findViewById(R.id.page_annotation_done).performClick();

        String pageId = file.getFirstPage().getId();
        assertTrue(waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("Third")));
    }

    /** Types the text into a new text annotation on the page; returns its field, still open. */
    private EditText typeText(PagerFragmentImpl viewer, String text) {
        annotate(viewer, R.id.annotation_text, new float[][]{{150, 200}});
        idle(500);
        EditText field = find(pager.getWindow().getDecorView(), MovableEditText.class);
        field.setText(text);
        return field;
    }

    /** The text style bar, in the pop-up that the viewer shows it in. */
    private static ViewGroup styleBar(PagerFragmentImpl viewer) {
        android.widget.PopupWindow styles = org.robolectric.util.ReflectionHelpers.getField(viewer, "textStylePopup");
        return find(styles.getContentView(), TextStyleSelectView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
