/*
 * Shows the device's photos in a grid, lets the user tick several, and returns their file paths to
 * the caller. onCreate wires the buttons and branding colours, then loadPhotos either asks for
 * storage read permission or starts a loader whose cursor, in onLoadFinished, becomes the
 * PhotoSelectCursorAdapter that fills the grid. Taps toggle entries in the adapter's tick map and
 * refresh the original-size label; Confirm packs the selected paths and checkbox state into the
 * RESULT_OK intent. The inner listeners reach the activity's fields directly, so a null
 * photoAdapter, before loading or after onDestroy, is their shared guard.
 */
package com.belrazo.binder.ui.imagepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.sdk.R;

public class MultiImagePickerActivity extends MXActivity {

    /**
     * Request code matched in onRequestPermissionsResult to resume loadPhotos once the user
     * answers the storage prompt.
     */
    private static final int REQUEST_PERMISSIONS = 107;


    private GridView gridView;
    private PhotoSelectCursorAdapter photoAdapter;
    private CheckBox originalSizeCheckBox;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);

        View title = super.findViewById(R.id.MX_RootView);
        mRootView = title;

        gridView = (GridView) findViewById(R.id.gridView);
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new ConfirmClickListener());
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new CancelClickListener());

        //branding
        buttonCancel.setTextColor(OrgBranding.getInstance().getNavFgColor());
        findViewById(R.id.linearlayoutTitle).setBackgroundColor(OrgBranding.getInstance().getNavBgColor());


        this.originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);

        loadPhotos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the field after recycling makes any listener that still fires see null and
        // return early.
        ImageRecycler.recycleAdapterView(photoAdapter);
        photoAdapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Only the first result is checked since one permission was requested; on denial
                // nothing loads and the grid stays empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPhotos();
                }
                break;
        }
    }

    private void loadPhotos() {
        // When this check returns true the permission prompt is shown and loading waits; the
        // loader starts only below, or again after a grant.
        if (AndroidUtils.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

            return;
        }
        // initLoader reuses a loader already registered under id 0x01 rather than starting a
        // second query.
        this.getSupportLoaderManager().initLoader(0x01, null, new PhotoLoaderCallbacks());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    final class CancelClickListener implements View.OnClickListener {

        private MultiImagePickerActivity activity = MultiImagePickerActivity.this;
        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    final class ConfirmClickListener implements View.OnClickListener {

        private MultiImagePickerActivity activity = MultiImagePickerActivity.this;

        @Override
        public final void onClick(View v) {

            // With nothing ticked, or no cursor loaded yet, the tap is ignored and the picker
            // stays open.
            if (activity.photoAdapter == null || !activity.photoAdapter.hasSelectedItems()) {

                return;
            }

            ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(new Intent());
            wrapper.setAssetPathList(activity.photoAdapter.getSelectedFilePaths());
            // Without the checkbox the original-size flag is left unset in the result intent.
            if (activity.originalSizeCheckBox != null) {
                wrapper.setOriginalSize(activity.originalSizeCheckBox.isChecked());
            }
            activity.setResult(RESULT_OK, wrapper.getIntent());
            activity.finish();
        }
    }

    final class ItemClickListener implements AdapterView.OnItemClickListener {

        private MultiImagePickerActivity activity = MultiImagePickerActivity.this;


        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (activity.photoAdapter == null) return;

            // tick maps grid position to its item; tapping position 3 once adds key 3 and tapping
            // it again removes it, so each tap toggles that photo.
            if (activity.photoAdapter.tick.containsKey(position)) {

                activity.photoAdapter.tick.remove(Integer.valueOf(position));

            } else {

                activity.photoAdapter.tick.put(position, activity.photoAdapter.getItem(position));
            }

            // The label gets the value MXFileUtil.getFileSizes returns for all selected paths,
            // followed by "M", and reverts to the plain text when the selection empties.
            if (activity.photoAdapter.getSelectedFilePaths().size() > 0) {
                activity.originalSizeCheckBox.setText(ApplicationDelegate.getString(R.string.ORIGINAL_SIZE) + " [ "
                        + MXFileUtil.getFileSizes(activity.photoAdapter.getSelectedFilePaths()) + "M ]");
            } else {
                activity.originalSizeCheckBox.setText(ApplicationDelegate.getString(R.string.ORIGINAL_SIZE));
            }

            // Redraws the grid so the tick marks follow the updated map.
            activity.photoAdapter.notifyDataSetChanged();
        }
    }

    final class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultiImagePickerActivity activity = MultiImagePickerActivity.this;

        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {

            return new CursorAsyncTaskLoader(activity.getApplicationContext());
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {

            Cursor cursor = (Cursor) data;
            // A null cursor leaves the grid without an adapter, so Confirm and item taps stay
            // no-ops.
            if (cursor != null) {
                activity.photoAdapter = new PhotoSelectCursorAdapter(activity, cursor);

                activity.gridView.setAdapter(activity.photoAdapter);
                activity.gridView.setOnItemClickListener(activity.new ItemClickListener());
                // The adapter also receives the grid's scroll events.
                activity.gridView.setOnScrollListener(activity.photoAdapter);
            }
        }

        @Override
        public final void onLoaderReset(Loader loader) {

        }
    }
}
