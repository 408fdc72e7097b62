package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

/**
 * A map and location service behind the location screen (Google or Tencent): the map follows the
 * screen's life cycle, finds places and takes a snapshot of the map.
 */
public interface LocationServiceProvider {
    void initialize(LocationPresenter presenter);

    void onCreate(LocationFragment fragment, Bundle savedInstanceState);

    void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState);

    void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data);

    void onResume(LocationFragment fragment);

    void onPause(LocationFragment fragment);

    void onStop(LocationFragment fragment);

    void onDestroy(LocationFragment fragment);

    void animateTo(MXPlace place);

    void animateToCurrentLocation();

    void notifyItemClick();

    void getSnapshot();

    void OnItemClickAutoTextView(int position);

    void searchPlaceByKeyWord(String keyWord);

    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);
}
