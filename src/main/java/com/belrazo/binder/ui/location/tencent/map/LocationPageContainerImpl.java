/*
 * Shows the location stored on a binder page on a Tencent MapView embedded in the container. The
 * map is obtained synchronously with getMap at attach time and set to zoom 15. The page is then
 * taken from the view's tag, and showPageLocation reads its "geo_location" JSON to centre the
 * camera and add a pin marker. Once a marker exists, later attaches skip showPageLocation's work,
 * so it is placed only once for the life of the view. The host must forward onCreate, onResume,
 * onPause and onDestroy to reach the MapView, and saveMapAsBitmap captures the view through its
 * drawing cache.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends AbsLocationPageContainer {

    private final static String TAG = LocationPageContainerImpl.class.getSimpleName();

    /**
     * Created by init2 in every constructor and added as child 0 on the first attach.
     */
    private MapView mapView;
    private TencentMap map;
    /**
     * Set once by showPageLocation; while it is non-null, showPageLocation returns after its first
     * step.
     */
    private Marker marker;
    /**
     * Decoded once from location_pin and reused; each marker wraps it in a new BitmapDescriptor.
     */
    private Bitmap markerBitmap;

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

    private void init2() {
        mapView = new MapView(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int actionBarHeight = (int)getResources().getDimension(R.dimen.action_bar_height);
        lp.setMargins(0, actionBarHeight, 0, actionBarHeight);
        mapView.setLayoutParams(lp);
        // The map stays a child across detach, so without this check a reattach would add a view
        // that already has a parent, which Android rejects. Index 0 draws the map beneath the
        // other children.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }

        if (mapView != null) {
            // The zoom set here applies until showPageLocation moves the camera to the page
            // location, also at zoom 15.
            map = mapView.getMap();
            map.setZoom(15);
        }

        // A BinderFile tag resolves to its first page; any other tag leaves mPage unchanged.
        Object objTag = super.getTag();
        if(objTag instanceof BinderPage) {
            this.mPage = (BinderPage)objTag;
        } else if(objTag instanceof BinderFile) {
            this.mPage = ((BinderFile)objTag).getFirstPage();
        }

        // Must come after mPage is resolved, because showPageLocation reads it.
        showPageLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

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

    /**
     * Centres the map on the page's "geo_location" tag and adds the marker. It returns early when
     * a marker already exists, when the page or its tags are missing, or when the JSON lacks a
     * nested "location" object; any of these leaves the camera as attach set it.
     */
    private void showPageLocation() {
        if(this.markerBitmap == null) {
            this.markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_pin);
        }
        if(this.marker != null) {
            return;
        }
        // Falls back to fetching the map when attach did not store one.
        if (this.map == null) {
            this.map = this.mapView.getMap();
        }
        if (this.mPage != null) {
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
            // St","location":{"lat":31.2,"lng":121.5}}.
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
            // When "lat" or "lng" cannot be read, the exception is printed and execution goes on:
            // a coordinate read before the failure keeps its value, and any coordinate not read
            // stays 0.
            double lat = 0;
            double lgn = 0;
            try {
                lat = location.getDouble("lat");
                lgn = location.getDouble("lng");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LatLng latLng = new LatLng(lat, lgn);

            if (this.map != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to target
                        .zoom(15)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            if (this.map != null) {
                // Each of title and address fills in for the other when only one is set, so a
                // title "Office" with no address gives a snippet of "Office" as well.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                    title = address;
                } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                    address = title;
                }
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                    this.marker = this.map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(new BitmapDescriptor(this.markerBitmap)));
                } else {
                    this.marker = this.map.addMarker(new MarkerOptions()
                            .title(title)
                            .snippet(address)
                            .position(latLng)
                            .icon(new BitmapDescriptor(this.markerBitmap)));
                    // Only a titled marker opens its info window on placement; an untitled one
                    // shows just the pin.
                    if(!marker.isInfoWindowShown()) {
                        marker.showInfoWindow();
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector sees every intercepted event, but its result is only logged;
        // interception is decided by the superclass.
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
            // capture, and both are restored on every return path except an exception.
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);

            // A cache left over from earlier was built with the non-zero colour, so it is dropped
            // to force a rebuild with the transparent background.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();
            Bitmap cacheBmp = mapView.getDrawingCache();
            // With no cache bitmap, only the flags are restored before returning null.
            if (cacheBmp == null) {
                mapView.setWillNotCacheDrawing(willNotCache);
                mapView.setDrawingCacheBackgroundColor(color);
                return null;
            }
            Bitmap viewBmp = Bitmap.createBitmap(cacheBmp);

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
