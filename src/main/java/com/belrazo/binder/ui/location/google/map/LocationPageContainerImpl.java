/*
 * Shows the location stored on a binder page inside a Google MapView that this container embeds.
 * On attach, the container adds the map beneath its other children, with a margin the height of
 * the action bar above and below. It then takes the page from the view's tag and asks for the map
 * asynchronously. Once the map is ready, onMapReady reads the page's "geo_location" tag as JSON,
 * centres the camera on it at zoom 15 and drops a pin marker that carries a title and snippet. The
 * host must forward onCreate, onResume, onPause and onDestroy, which pass straight to the MapView
 * as the Maps API requires, and saveMapAsBitmap captures the view through its drawing cache.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this), called at attach time, delivers the
 * GoogleMap to onMapReady.
 */
public class LocationPageContainerImpl extends AbsLocationPageContainer implements OnMapReadyCallback {

    private final static String TAG = LocationPageContainerImpl.class.getSimpleName();

    /**
     * Created by init2 in every constructor, so it is non-null from construction on; it is added
     * as child 0 on the first attach.
     */
    MapView mapView;
    private GoogleMap map;
    private UiSettings uiSettings;
    /**
     * Set each time onMapReady adds a marker, and read by the click listener installed there.
     */
    Marker marker;
    /**
     * Loaded from the location_pin drawable in onMapReady; no marker is added while it is null.
     */
    private BitmapDescriptor markerIcon = null;

    public LocationPageContainerImpl(Context context) {
        super(context);
        init2();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init2();
    }

    /**
     * Runs right after the super constructor in all three constructors, so mapView already exists
     * when the host forwards onCreate.
     */
    private void init2() {
        mapView = new MapView(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // getDimension returns pixels as a float and the cast truncates them, so 56.7 px becomes a
        // margin of 56 px at both top and bottom.
        int actionBarHeight = (int)getResources().getDimension(R.dimen.action_bar_height);
        lp.setMargins(0, actionBarHeight, 0, actionBarHeight);
        mapView.setLayoutParams(lp);
        // Attach can happen again after a detach, and onDetachedFromWindow does not remove the
        // map. Without this check addView would be handed a view that already has a parent, which
        // Android rejects with an IllegalStateException. Index 0 draws the map beneath the
        // container's other children.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }

        // A BinderFile tag resolves to its first page; any other tag leaves mPage as it was
        // before.
        Object objTag = super.getTag();
        if(objTag instanceof BinderPage) {
            this.mPage = (BinderPage)objTag;
        } else if(objTag instanceof BinderFile) {
            this.mPage = ((BinderFile)objTag).getFirstPage();
        }

        if (mapView != null) {
            // Every attach requests the map again, so onMapReady can run more than once, and each
            // run adds a new marker and replaces the click listener.
            mapView.getMapAsync(this);
        }
    }

    /**
     * Called once the map is available: centers it on the page's stored location
     * and adds a marker there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps SDK before BitmapDescriptorFactory.fromResource is used below,
        // since that factory needs the SDK initialized.
        MapsInitializer.initialize(getContext());
        this.map = googleMap;
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        uiSettings = map.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);

        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        // Each early return below leaves the map on its default camera with no marker.
        if(this.mPage != null) {
            Map<String, String> tags = mPage.getPageTags();
            if (tags == null) {
                return;
            }
            String geoLocation = tags.get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return;
            }
            // The expected shape is, for example, {"title":"Office","address":"1 Main
            // St","location":{"lat":31.2,"lng":121.5}}, where "location" is a nested JSONObject.
            Map<String, Object> map = JSONUtil.parse(geoLocation);

            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return;
            }
            String title = (String) map.get("title");
            String address = (String) map.get("address");
            Object objLoc = map.get("location");
            if (!(objLoc instanceof JSONObject)) {
                Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
                return;
            }
            JSONObject location = (JSONObject) objLoc;
            // If "lat" or "lng" is missing or not numeric, the map keeps its default camera and
            // gets no marker.
            double lat = 0;
            double lgn = 0;
            try {
                lat = location.getDouble("lat");
                lgn = location.getDouble("lng");
            } catch (JSONException e) {
                Log.e(TAG, "getLocation() invalid lat/lng " + e.getMessage());
                return;
            }
            LatLng latLng = new LatLng(lat, lgn);

            if (this.map != null) {
                // moveCamera jumps to the target without animation.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to target
                        .zoom(15)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            if (this.map != null && markerIcon != null) {
                // Each of title and address fills in for the other when only one is present, so an
                // empty title with the address "1 Main St" gives both as "1 Main St". When both
                // are empty, the marker gets neither title nor snippet.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                    title = address;
                } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                    address = title;
                }
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                    marker = this.map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(markerIcon));
                } else {
                    marker = this.map.addMarker(new MarkerOptions()
                            .title(title)
                            .snippet(address)
                            .position(latLng)
                            .icon(markerIcon));
                }
                // Opens the info window as soon as the marker is placed, before any click.
                marker.showInfoWindow();

                // Every marker click toggles the info window of the marker placed above. Returning
                // true keeps the map's default marker-click handling from running.
                this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public final boolean onMarkerClick(final Marker clicked) {
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        } else {
                            marker.showInfoWindow();
                        }
                        // Asks the MapView to redraw after the info window has been toggled.
                        mapView.invalidate();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Only calls super; the MapView stays a child and is reused on the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The host must call these in its own lifecycle order; the MapView must receive onCreate
     * before its map is used.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted event is fed to the base class's gesture detector, but its result is
        // only logged; whether to intercept is left to the superclass.
        boolean result = mGestureDetector.onTouchEvent(ev);
        if (result) {
            Log.d(TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Bitmap saveMapAsBitmap() {
        try {
            mapView.clearFocus();
            mapView.setPressed(false);

            // Caching is turned on and the background colour is set to 0 (transparent) for the
            // capture; both are restored after it.
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);

            // A cache left from earlier was built with the non-zero colour, so it is dropped to
            // force a rebuild with the transparent background.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();
            Bitmap cacheBmp = mapView.getDrawingCache();
            // The bitmap is taken before destroyDrawingCache below releases the cache; a null
            // cache gives null, and the flags are still restored.
            Bitmap viewBmp = cacheBmp != null ? Bitmap.createBitmap(cacheBmp) : null;

            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);

            return viewBmp;

        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
        }
        return null;
    }
}
