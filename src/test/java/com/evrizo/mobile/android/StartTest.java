package com.evrizo.mobile.android;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SplashActivity;
import com.evrizo.mobile.android.ui.fragments.ContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, then the main screen with its left menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensTheMainScreenWithItsMenu() {
        configureAlice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        ViewGroup menu = main.findViewById(R.id.left_menu);
        assertEquals(13, menu.getChildCount());
        assertEquals("Contacts", ((TextView) menu.getChildAt(0).findViewById(R.id.menu_item_name)).getText().toString());
        assertEquals("About", ((TextView) menu.getChildAt(9).findViewById(R.id.menu_item_name)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsFragment);
        assertEquals(main.getString(R.string.tab_title_contacts), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void leavingTheSplashOpensNoMainScreen() {
        configureAlice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().get();
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutAServerTheMainScreenAsksForActivation() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertEquals(GettingStartedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
