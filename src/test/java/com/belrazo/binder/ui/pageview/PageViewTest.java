package com.belrazo.binder.ui.pageview;

import android.view.ViewGroup;

import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;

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
    }
}
