package com.belrazo.binder.ui.location;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a chat's Location entry a place is picked on the map and sent; the chat's location page shows it on a map. The
 * app chooses the Google map (no Play services here: no fix, the user drags the map).
 */
@RunWith(RobolectricTestRunner.class)
public class SendLocationTest extends PagesTestBase {

    @Test
    public void aPlacePickedOnTheMapIsSentAndShownInThePageViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChatFragment chatScreen = openNewChat("Trip");
        BinderFragment chat = (BinderFragment) chatScreen.getParentFragment();
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "CHAT");
        chat.onFileEntryClick(9, null, from);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        MXStackActivity picker = Robolectric.buildActivity(MXStackActivity.class, pick.intent).setup().get();
        idle(500);

        // the user drags the map 90 px to the left and 45 px down, then sends
        View map = picker.findViewById(R.id.map);
        drag(map, 200, 100, 110, 145);
        picker.findViewById(R.id.btn_right_text).performClick();
        idle(500);
        assertTrue("picker not closed", picker.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        AtomicReference<BinderFile> sent = new AtomicReference<>();
        assertTrue("no location in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chatScreen)) {
                if (feed.getFile() != null && feed.getFile().getFirstPage() != null && feed.getFile().getFirstPage().getType() == 90) {
                    sent.set(feed.getFile());
                    return true;
                }
            }
            return false;
        }));
        BinderPage page = sent.get().getFirstPage();
        JSONObject place = new JSONObject(page.getPageTags().get("geo_location")).getJSONObject("location");
        double lat = place.getDouble("lat"), lng = place.getDouble("lng");
        assertEquals(45 / (256 * 4 / 360.0), lat, 0.01);   // zoom 2: 256 * 2^2 px for 360 degrees
        assertEquals(90 / (256 * 4 / 360.0), lng, 0.01);

        // the page viewer shows the place on a map, with its pin
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getUserBinderVO().toUserBinder().getBinderId());
        Navigator.navigateToPageView(main, binder, sent.get());
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AtomicReference<com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl> shown = new AtomicReference<>();
        assertTrue("no map page", waitFor(() -> {
            shown.set(find(viewer.getWindow().getDecorView()));
            return shown.get() != null && marker(shown.get()) != null;
        }));
        assertEquals(lat, marker(shown.get()).getPosition().latitude, 1e-6);
        assertEquals(lng, marker(shown.get()).getPosition().longitude, 1e-6);
    }

    /** The pin that the location page put on its map. */
    private static com.google.android.gms.maps.model.Marker marker(View page) throws Exception {
        java.lang.reflect.Field marker = page.getClass().getDeclaredField("marker");
        marker.setAccessible(true);
        return (com.google.android.gms.maps.model.Marker) marker.get(page);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(300);
    }

    private static com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl find(View v) {
        if (v instanceof com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl) {
            return (com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl in = find(((android.view.ViewGroup) v).getChildAt(i));
                if (in != null) return in;
            }
        }
        return null;
    }
}
