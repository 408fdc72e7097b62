package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.sdk.R;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Draws pages (with their annotations when asked) into pictures and puts them in the photo album.
 */
public class SavePagesToAlbumTask extends AsyncTask<Boolean, Void, Integer> {
    private final Activity activity;
    private final PageElementsDataProvider dataProvider;
    private final List<BinderPage> pages;

    public SavePagesToAlbumTask(Activity activity, PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    @Override
    protected Integer doInBackground(Boolean... withAnnotations) {
        boolean annotations = withAnnotations != null && withAnnotations.length > 0 && Boolean.TRUE.equals(withAnnotations[0]);
        int saved = 0;
        for (BinderPage page : pages) {
            if (isCancelled()) {
                break;
            }
            String path = OpenPageInTask.renderToFile(dataProvider, page, annotations);
            if (path == null) {
                continue;
            }
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, page.getName(), null);
                saved++;
            } catch (FileNotFoundException e) {
                // this page is left out
            }
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Integer saved) {
        if (!isCancelled() && activity != null) {
            Toast.makeText(activity, saved > 0 ? R.string.Saved_to_album : R.string.Save_to_album_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
