/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Maps for Android; the served
 * releases need AndroidX): draws its map's markers around the camera's centre on a plain grid
 * (an equirectangular projection that doubles with each zoom level); a tap on a marker reaches
 * the map's marker listener; a drag pans the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private float[] toScreen(Marker marker) {
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360.0;
        return new float[]{
                (float) (getWidth() / 2.0 + (marker.getPosition().longitude - map.target.longitude) * pixelsPerDegree),
                (float) (getHeight() / 2.0 - (marker.getPosition().latitude - map.target.latitude) * pixelsPerDegree)};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(event.getX() - downX, event.getY() - downY) > 24) {
            // a drag pans the map: the point under the finger follows it, the camera tells its listener
            double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360.0;
            double lat = Math.max(-85, Math.min(85, map.target.latitude + (event.getY() - downY) / pixelsPerDegree));
            double lng = ((map.target.longitude - (event.getX() - downX) / pixelsPerDegree) % 360 + 540) % 360 - 180;
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            for (Marker marker : map.markers) {
                if (marker.getPosition() == null) continue;
                float[] p = toScreen(marker);
                if (Math.hypot(event.getX() - p[0], event.getY() - p[1]) < 48) {
                    map.markerClickListener.onMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xEA, 0xED));
        paint.setColor(Color.rgb(0xCC, 0xCF, 0xD4));
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float[] p = toScreen(marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 12, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(32);
                canvas.drawText(marker.getTitle(), p[0], p[1] - 48, paint);
            }
        }
    }
}
