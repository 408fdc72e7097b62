package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A chat's file is opened in the page viewer, which shows its page. */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest extends PagesTestBase {

    @Test
    public void aChatImageIsShownInThePageViewer() throws Exception {
        PageFragment page = openPicture("Photos").getPrimaryFragment();
        assertEquals(file.getFirstPage().getId(), page.getPage().getId());
        assertTrue(((ViewGroup) page.getView()).getChildAt(0) instanceof ImagePageContainer);
        // the page's picture (its background, "downloaded" from the chat) is on show
        ImageView background = (ImageView) ((ViewGroup) page.getView().findViewById(R.id.annotation_view)).getChildAt(0);
        assertTrue(waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap() != null));
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void aPageIsSharedOutByItsPublicLink() throws Exception {
        PagerFragmentImpl viewer = openPicture("Photos");
        viewer.sharePage(file.getFirstPage()); // the viewer's Share
        assertTrue("no share options", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // not "Resources are not ready for sharing"
    }
}
