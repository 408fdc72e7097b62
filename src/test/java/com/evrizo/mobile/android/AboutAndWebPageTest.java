package com.evrizo.mobile.android;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and the web page entry of the left menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndWebPageTest extends AppTestBase {

    private static MainFragmentActivity openMenuEntry(int row) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(row).performClick();
        idle(500);
        return main;
    }

    @Test
    public void aboutShowsTheVersion() {
        configureAlice();
        MainFragmentActivity main = openMenuEntry(9);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
        assertEquals("About", main.getSupportActionBar().getTitle().toString());
        String version = ((TextView) main.findViewById(R.id.about_version)).getText().toString();
        assertTrue(version, version.startsWith("Version: "));
    }

    @Test
    public void webPageLoadsItsUrlWithThePlaceholdersFilled() {
        configureAlice();
        MainFragmentActivity main = openMenuEntry(10);
        WebView web = main.findViewById(R.id.webview);
        assertEquals(PhoneServer.get().getBaseUrl() + "/portal?user=alice&domain=evrizo.test&lang=en&t=ticket-alice",
                shadowOf(web).getLastLoadedUrl());
    }
}
