/*
 * Stand-in for com.tencent.tencentmap.mapsdk.map.MapView (Tencent raster map SDK, which no
 * registry serves): draws its map's markers around the camera's centre on a plain grid, in a
 * simple equirectangular projection that doubles with each zoom level.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.Marker;

public class MapView extends View {
    private final TencentMap map = new TencentMap(this);
    private final Projection projection = new Projection();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return projection;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        paint.setColor(Color.rgb(0xD0, 0xCC, 0xC0));
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360.0;
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float x = (float) (getWidth() / 2.0 + (marker.getPosition().getLongitude() - map.target.getLongitude()) * pixelsPerDegree);
            float y = (float) (getHeight() / 2.0 - (marker.getPosition().getLatitude() - map.target.getLatitude()) * pixelsPerDegree);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(32);
                canvas.drawText(marker.getTitle(), x, y - 48, paint);
            }
        }
    }
}
