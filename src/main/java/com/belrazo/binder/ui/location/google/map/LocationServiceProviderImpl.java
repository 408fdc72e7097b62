/*
 * Backs the location picker fragment with Google Maps and Play services. It inflates a map,
 * connects a GoogleApiClient and centres on the last known location. On each camera stop it drops
 * a pin, reverse geocodes the target when needed and runs a 1000 m nearby search, feeding results
 * to the LocationPresenter. The mutable place is the one shared selection that camera moves,
 * autocomplete picks and geocoding write and the presenter receives. The flags isDrag,
 * pendingReverseGeocode and mItemClickCount tell onCameraChange whether a move came from a drag, a
 * programmatic jump or a list pick. Calls must run in order: initialize, then onCreate for the
 * context, then onViewCreated to build the client and the adapter.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location service provider
 */
public class LocationServiceProviderImpl implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback, LocationServiceProvider {
    /**
     * Package-private so CurrentLocationConnectionCallbacks logs under the same tag.
     */
    static final String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Appended as the key parameter to every Places and Geocoding web request built below.
     */
    private static final String PLACE_KEY = "YOUR_PLACES_API_KEY";
    private LocationPresenter presenter;
    private Fragment fragment;
    private GoogleMap map;
    /**
     * Set from the activity in onCreate and overwritten by getCurrentLocation; the async tasks and
     * the snapshot read whichever value is current.
     */
    Context context;

    /**
     * Shared with CurrentLocationConnectionCallbacks; asks for high-accuracy fixes every 5000 ms
     * and accepts them as often as every 16 ms.
     */
    static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setInterval(5000L)
            .setFastestInterval(16L)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Reassigned by both onViewCreated and getCurrentLocation, so the lifecycle methods connect
     * and disconnect whichever client was built last.
     */
    GoogleApiClient apiClient;

    /**
     * Mutated in place by every writer, then passed to the presenter through updatePresenterPlace.
     */
    MXPlace place = new MXPlace();

    /**
     * Set only in onConnected, so animateToCurrentLocation does nothing until a last location has
     * been read.
     */
    private LatLng currentLatLng = null;
    private BitmapDescriptor pinIcon = null;
    /**
     * Makes the next camera stop reverse geocode even when isDrag is false; it is also forwarded
     * to the presenter with each place update.
     */
    private boolean pendingReverseGeocode = false;
    /**
     * True means the next camera stop counts as a user drag. Programmatic moves clear it first,
     * and onCameraChange sets it back to true after each stop it handles.
     */
    public boolean isDrag = true;

    /**
     * Initial autocomplete bias; onConnected replaces it with a box one degree either way around
     * the fix.
     */
    private LatLngBounds bounds = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * Counts list picks; a positive value makes the next camera stop skip the place update and
     * both searches.
     */
    public int mItemClickCount = 0;

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        // The map layout is inflated into the stub first, so the R.id.map container exists before
        // the child fragment lookup below.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        viewStub.setLayoutResource(R.layout.layout_google_map_view);
        viewStub.inflate();
        Log.d(TAG, "initMap");

        SupportMapFragment mapFragment =
                (SupportMapFragment) this.fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // Reuses a map fragment the child manager already holds, creating and attaching one only
        // when none is found.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = this.fragment.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.map, mapFragment).commit();
        }

        // The map arrives later in onMapReady; until then map stays null, and animateTo, the
        // camera jump in onConnected and getSnapshot skip their work.
        mapFragment.getMapAsync(this);

        // This instance receives onConnected, which positions the map, unlike the client built in
        // getCurrentLocation.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.location.LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        apiClient.connect();

        // The adapter queries through the same client and starts with the fixed bounds until
        // onConnected narrows them.
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1, apiClient, bounds, null);
    }

    @Override
    public void onResume(LocationFragment fragment) {
        // Reconnects after the disconnect in onPause, and onConnected then repeats the camera jump
        // and the place update.
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
        // The adapter exists only after onViewCreated, so an earlier resume passes nothing to the
        // presenter.
        if (presenter != null && mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onStop(LocationFragment fragment) {

    }

    @Override
    public void onPause(LocationFragment fragment) {
        apiClient.disconnect();
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        this.fragment = null;
    }

    @Override
    public void onActivityResult(LocationFragment fragmentInt, int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        if (presenter != null) {
            presenter.showList(true);
        }

        // Runs before the BitmapDescriptorFactory call below, which needs the Maps library
        // initialized.
        MapsInitializer.initialize(this.context);
        // onCameraChange draws the pin only once this icon is set.
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        googleMap.setMyLocationEnabled(true); // blue dot

        googleMap.setOnCameraChangeListener(this);
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void addAll(ArrayList<MXPlace> pList) {
        // A null list is ignored and leaves the presenter's list as it was.
        if (pList == null) {
            return;
        }
        if (presenter != null) {
            presenter.setListItems(pList);
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        if (map != null && place != null) {
            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            // Keeps the current zoom and leaves isDrag alone, so the stop that follows is handled
            // as a drag unless a caller cleared the flag first.
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng), null);
        }
    }

    @Override
    public void animateToCurrentLocation() {
        // isDrag false keeps the place fields from being blanked on arrival, while
        // pendingReverseGeocode still forces a fresh address lookup.
        if (map != null && currentLatLng != null) {
            isDrag = false;
            pendingReverseGeocode = true;
            map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), null);
        }
    }

    @Override
    public void notifyItemClick() {
        // The next onCameraChange sees the positive count, resets it and returns early, so the
        // picked place is not overwritten.
        mItemClickCount ++;
        isDrag = false;
    }

    /**
     * Fills place from the first returned Place and moves the camera to it; the buffer is released
     * on both the failure and the success path.
     */
    private final ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }

            com.google.android.gms.location.places.Place place = places.get(0);
            LocationServiceProviderImpl.this.place.setTitle(place.getName().toString());
            LocationServiceProviderImpl.this.place.setAddress(place.getAddress().toString());
            LocationServiceProviderImpl.this.place.setLatitude(place.getLatLng().latitude);
            LocationServiceProviderImpl.this.place.setLongitude(place.getLatLng().longitude);

            // Passes opened as false, unlike the updates from onConnected and from drags.
            updatePresenterPlace(false);
            // OnItemClickAutoTextView cleared isDrag, so the camera stop that follows keeps this
            // name and address but still rewrites the coordinates to the camera target and starts
            // a nearby search.
            animateTo(LocationServiceProviderImpl.this.place);
            if (presenter != null) {
                presenter.setAddressText();
            }

            Log.i(TAG, "Place details received: " + place.getName());
            places.release();
        }
    };

    /**
     * Searches places near the given coordinates.
     */
    final class NearbySearchTask extends AsyncTask<Double, Object, ArrayList<MXPlace>> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * args[0] is the latitude and args[1] the longitude, searched within 1000 m. A network or
         * I/O error makes the task return null, and so does a parse failure.
         */
        @Override
        protected ArrayList<MXPlace> doInBackground(Double... args) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            String response;

            try {
                url = new URL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + args[0] + "," + args[1] +
                        "&radius=" + 1000 +
                        "&key=" + PLACE_KEY);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = readStream(in);

                // The finally block still disconnects after this return.
                return parsePlaceList(response);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> result) {
            // A null result leaves the list as onCameraChange cleared it, but the progress
            // indicator is hidden either way.
            if (result != null) {
                addAll(result);
            }
            hideProgress();
        }

        NearbySearchTask(Context context) {
        }
    }

    /**
     * Looks up the address of the selected place.
     */
    final class ReverseGeocodeTask extends AsyncTask<Void, Object, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Reads place's coordinates when the task runs, not when it is created, so a later write
         * to place before it runs changes the point looked up.
         */
        @Override
        protected String doInBackground(Void... args) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            String response;

            try {
                url = new URL("https://maps.googleapis.com/maps/api/geocode/json?" +
                        "latlng=" + place.getLatitude() + "," + place.getLongitude() +
                        "&key=" + PLACE_KEY);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = readStream(in);
                return parseFormattedAddress(response);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result clears the address. The title is always blanked, since
            // geocoding yields only an address.
            if (!TextUtils.isEmpty(result)) {
                place.setAddress(result);
            } else {
                place.setAddress("");
            }
            place.setTitle("");
            updatePresenterPlace(false);
        }

        ReverseGeocodeTask(Context context) {
        }
    }

    /**
     * Searches places matching a keyword around the selected place.
     */
    final class KeywordSearchTask extends AsyncTask<String, Object, ArrayList<MXPlace>> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Searches within 50000 m of the current place. The keyword is URL-encoded as UTF-8, so
         * spaces and symbols survive in the query.
         */
        @Override
        protected ArrayList<MXPlace> doInBackground(String... args) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            String response;

            try {
                url = new URL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + place.getLatitude() + "," + place.getLongitude() +
                        "&radius=" + 50000 +
                        "&keyword=" + URLEncoder.encode(String.valueOf(args[0]), "UTF-8") +
                        "&key=" + PLACE_KEY);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = readStream(in);

                return parsePlaceList(response);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> result) {
            // Matches go to the separate search-result list, not to the nearby list that addAll
            // fills.
            if(result != null){
                if(presenter != null){
                    presenter.setSearchResultListItems(result);
                }
            }
            hideProgress();
        }

        KeywordSearchTask(Context context) {
        }
    }

    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    @Override
    public void OnItemClickAutoTextView(int position) {
        isDrag = false;
        // position indexes the adapter's current suggestions.
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);
        com.google.android.gms.common.api.PendingResult<com.google.android.gms.location.places.PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(apiClient, placeId);
        // The details arrive asynchronously in placeDetailsCallback.
        placeResult.setResultCallback(placeDetailsCallback);
        Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
    }

    @Override
    public void searchPlaceByKeyWord(String keyword) {
        showProgress();
        // showProgress runs first; the task's onPostExecute hides it again whatever the result.
        new KeywordSearchTask(this.context).execute(keyword);
    }

    @Override
    public void getCurrentLocation(Context context, final Interactor.Callback<MXPlace> callback) {
        // Overwrites the context and apiClient the map flow uses. Its callbacks go to
        // CurrentLocationConnectionCallbacks instead of this instance, so the map and place are
        // not touched.
        this.context = context;
        apiClient = new GoogleApiClient.Builder(this.context)
                .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.location.LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(new CurrentLocationConnectionCallbacks(this, callback))
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        // A failed connection reports the same error as a missing location.
                        callback.onError(0, "Can not get current location.");
                    }
                })
                .build();
        apiClient.connect();
    }

    private void updatePresenterPlace(boolean opened) {
        if (presenter != null) {
            // pendingReverseGeocode tells the presenter whether an address lookup is still due.
            presenter.setPlace(place, opened, pendingReverseGeocode);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Registers this instance for updates, but onLocationChanged ignores them, so the position
        // comes only from getLastLocation.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, LOCATION_REQUEST, this);

        if (apiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // With no fix, nothing changes: currentLatLng stays null and the map does not move.
            if (location == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }

            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();

            place.setLatitude(currentLatitude);
            place.setLongitude(currentLongitude);

            currentLatLng = new LatLng(currentLatitude, currentLongitude);
            // The camera move below is programmatic: isDrag false keeps it from blanking the
            // place, and pendingReverseGeocode makes that stop fetch an address.
            pendingReverseGeocode = true;
            isDrag = false;

            // Move the camera instantly to the current location with a zoom of 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(currentLatLng)
                    .zoom(15)
                    .build());
            // If the map is not ready yet, the camera stays put, and place is still updated.
            if (map != null) {
                map.moveCamera(cameraUpdate);
            }

            Log.d(TAG, "latitude:" + currentLatitude + "-longitude:" + currentLongitude);
            // Sends the fix with opened true. The bounds below then become a two-degree box, so a
            // fix at 10.5, 20.0 gives corners 9.5, 19.0 and 11.5, 21.0.
            updatePresenterPlace(true);

            // Limit autocomplete results to the area around the current location
            bounds = new LatLngBounds(new LatLng(currentLatitude - 1 , currentLongitude - 1),
                    new LatLng(currentLatitude + 1, currentLongitude + 1));
            ((PlaceAutocompleteAdapter)mAutoCompleteAdapter).setBounds(bounds);
            return;
        }

        Log.w(TAG, "mGoogleApiClient is not connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        Log.d(TAG, "onCameraChange latitude:" + lat + "-longitude:" + lng);

        // A target with latitude or longitude exactly 0 is ignored entirely, with no pin and no
        // search.
        if (lat != 0 && lng != 0) {
            if (map != null && pinIcon != null) {
                // Clearing first leaves one pin, at the new target.
                map.clear();
                map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(pinIcon));
            }

            // Return directly cause of clicking item
            if (mItemClickCount > 0) {
                // Resets both values, so the next move counts as a drag while place and the lists
                // stay as the pick left them.
                mItemClickCount = 0;
                isDrag = true;
                return;
            }

            place.setLatitude(lat);
            place.setLongitude(lng);
            // On a drag, the stale name and address are blanked and shown before the new lookup
            // completes.
            if (isDrag) {
                place.setAddress("");
                place.setTitle("");
                updatePresenterPlace(true);
            }

            // After onConnected, isDrag is false and pending is true, so the address is kept, one
            // lookup runs and pending is cleared. After a drag, isDrag is true, so the place is
            // blanked and geocoded.
            if (pendingReverseGeocode || isDrag) {
                new ReverseGeocodeTask(this.context).execute();
                pendingReverseGeocode = false;
            }
            isDrag = true;

            Log.d(TAG, "nearbySearch");
            if (presenter != null) {
                presenter.clearListItems();
            }
            // Every handled stop clears the list and starts a new nearby search at the camera
            // target.
            showProgress();
            new NearbySearchTask(this.context).execute(lat, lng);
        }
    }

    /**
     * Returns the first result's formatted_address; an empty results array gives null, and so does
     * malformed JSON.
     */
    private static String parseFormattedAddress(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray result = json.getJSONArray("results");
            String address = null;
            if (result.length() > 0) {
                address = ((JSONObject) (result.get(0))).getString("formatted_address");
            }
            return address;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads each result's name, vicinity and geometry.location. A missing field or bad JSON turns
     * the whole list into null rather than skipping the entry.
     */
    private static ArrayList<MXPlace> parsePlaceList(String response) {
        try {
            ArrayList<MXPlace> placeList = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            JSONArray result = json.getJSONArray("results");
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = (JSONObject) result.get(i);
                MXPlace place = new MXPlace();
                place.setTitle(object.getString("name"));
                place.setAddress(object.getString("vicinity"));
                // geometry and location are read as strings and parsed again into objects.
                JSONObject geometry = new JSONObject(object.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                place.setLatitude(location.getDouble("lat"));
                place.setLongitude(location.getDouble("lng"));
                placeList.add(place);
            }
            return placeList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty stream yields an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        if (s.hasNext()) {
            return s.next();
        } else {
            return "";
        }
    }

    @Override
    public void getSnapshot() {
        // Without a map nothing happens, and the presenter is never closed.
        if (null == map) {
            return;
        }

        GoogleMap.OnMapLoadedCallback mapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        Log.d(TAG, "GoogleMap onMapScreenShot");

                        String filePath = LocationServiceProviderImpl.this.context.getCacheDir().getPath();
                        // The millisecond timestamp keeps successive snapshots from overwriting
                        // each other in the cache.
                        String fileName = "Location_" + String.valueOf(System.currentTimeMillis());
                        File file = new File(filePath, fileName + ".png");
                        ImageUtil.saveAsPNG(bitmap, file, 100);
                        final String thumbnailPath = ImageUtil.createThumbnailImage(filePath, bitmap);
                        if (presenter != null) {
                            presenter.setFilePath(file.getPath(), thumbnailPath);
                            presenter.closeForResult();
                        }
                    }
                };

                map.snapshot(callback);
            }
        };

        // The snapshot is taken only once the map reports it has loaded, and the presenter closes
        // after receiving both file paths.
        map.setOnMapLoadedCallback(mapLoadedCallback);
    }
}
