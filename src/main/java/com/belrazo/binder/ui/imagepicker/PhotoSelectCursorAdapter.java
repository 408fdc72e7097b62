package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of the phone's photos. tick holds the chosen ones, by position, with their paths;
 * a chosen photo is drawn dimmed.
 */
public class PhotoSelectCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    public final Map<Integer, String> tick = new HashMap<>();

    public PhotoSelectCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
    }

    /** The path of the photo at position. */
    @Override
    public String getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    }

    public boolean hasSelectedItems() {
        return !tick.isEmpty();
    }

    public List<String> getSelectedFilePaths() {
        return new ArrayList<>(tick.values());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setId(R.id.iv_photo);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 200;
        view.setLayoutParams(new GridView.LayoutParams(size, size));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView image = (ImageView) view;
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        Glide.with(context).load(path == null ? null : new File(path)).into(image); // decoded off the main thread
        image.setColorFilter(tick.containsKey(cursor.getPosition()) ? Color.argb(120, 0, 0, 0) : Color.TRANSPARENT);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
