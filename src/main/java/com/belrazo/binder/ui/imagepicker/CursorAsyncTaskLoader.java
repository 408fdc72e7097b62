/*
 * Supplies the photo cursor from MediaDAO.getMediaPhotos through the loader framework, with
 * deliverResult passing results straight on to the single-instance base loader.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;

public class CursorAsyncTaskLoader extends AbsSingleDataInstanceAsyncTaskLoader<Cursor> {

    public CursorAsyncTaskLoader(Context context) {
        super(context);
    }


    @Override
    public Cursor loadInBackground() {
        return MediaDAO.getMediaPhotos(getContext());
    }

    @Override
    public void deliverResult(Cursor data) {
        super.deliverResult(data);
    }
}
