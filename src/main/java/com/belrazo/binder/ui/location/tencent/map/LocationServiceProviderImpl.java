/*
 * Shows a Tencent map in a location-picking screen and tracks the device position. It
 * reverse-geocodes whichever point the user settles on, searches nearby places and keyword
 * matches, and can take a map screenshot. Each result goes to a LocationPresenter. The host
 * fragment drives the lifecycle methods, and the map's camera callbacks drive most of the work. A
 * single shared MXPlace, together with the isDrag, locationFixed and mItemClickCount flags,
 * decides whether a camera stop moves the chosen point, looks up its address or only refreshes the
 * nearby list. A background AsyncTask posts a message to a UI-thread Handler, which fans out one
 * search per category, then blocks until every answer has arrived.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;

/**
 * Acts as the map camera listener and the location listener for the fragment's map. The View click
 * listener does no work.
 */
public class LocationServiceProviderImpl implements View.OnClickListener, LocationServiceProvider, TencentLocationListener, TencentMap.OnMapCameraChangeListener{
    static final String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Host fragment, set in onCreate and set to null again in onDestroy.
     */
    private Fragment fragment;
    /**
     * Activity from onCreate, or the context passed to getCurrentLocation. It is used for
     * resources, searches and the cache directory.
     */
    Context context;

    /**
     * Inflated from a ViewStub in onViewCreated. Every lifecycle call after that forwards to it,
     * so onViewCreated must run before onResume, onPause, onStop or onDestroy.
     */
    MapView mapView;

    /**
     * Map taken from mapView. It receives this object's camera callbacks and is cleared and
     * re-marked on every camera move.
     */
    private TencentMap tencentMap = null;
    /**
     * Bitmap for the device-position marker, decoded in onViewCreated and recycled in onDestroy.
     */
    private Bitmap currentLocationIcon = null;
    /**
     * Bitmap for the pin drawn at the camera centre, which is the point the user is choosing.
     */
    private Bitmap pinIcon = null;
    /**
     * Updated on each successful location fix. It places the position marker and is the origin for
     * nearby-place distances; while it is null, no distance is set.
     */
    LatLng currentLatLng = null;
    /**
     * When true, the next camera stop moves the chosen place to the camera centre. Code paths that
     * move the camera themselves clear it first, and onCameraChangeFinish sets it back to true.
     */
    public boolean isDrag = true;
    /**
     * Set when the camera is sent to the device position. While set, the next camera stop
     * reverse-geocodes the centre even if isDrag is false. Both geocode callbacks clear it.
     */
    private boolean locationFixed = false;

    /**
     * Receives places, list items, progress state and snapshot paths. It is null-checked before
     * every use except in onResume's adapter hand-off, which also checks it.
     */
    LocationPresenter presenter;
    /**
     * The single place object the user is choosing. It is mutated in place and handed to the
     * presenter through updatePlace each time.
     */
    MXPlace place = new MXPlace();
    /**
     * City name from the latest successful reverse geocode. It bounds keyword searches and sets
     * the autocomplete region.
     */
    String city = "";

    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;

    /**
     * Counts list-item clicks whose camera move should not trigger a new place update, geocode or
     * nearby search. Each camera stop consumes one count.
     */
    public int  mItemClickCount = 0;

    /**
     * One nearby search is issued per keyword. The array length, six, is also the number of
     * answers the Handler waits for before it publishes the list.
     */
    String[] categories = {"写字楼", "酒店", "学校", "小区", "商店", "银行"};

    private static final int[] REQUEST_LEVELS = new int[] {0, 1, 3, 4};

    /**
     * Takes the second entry of REQUEST_LEVELS and passes it to setRequestLevel in startLocation.
     */
    private int requestLevel = REQUEST_LEVELS[1];

    /**
     * Stores the last location fix reported without an error.
     */
    private TencentLocation lastLocation;
    /**
     * Fetched in onViewCreated and again in getCurrentLocation, which both set GCJ-02 coordinates
     * before requesting updates.
     */
    private TencentLocationManager locationManager;

    /**
     * The nearby search now running. A new camera stop cancels it before it starts another, so
     * only the newest task can publish its list.
     */
    NearbyHttpTask nearbyTask = null;

    /**
     * Written by searchNearby under the worker thread's id: false when the search starts, true
     * once the wait is interrupted.
     */
    HashMap<Long, Boolean> cancelFlags = new HashMap<Long, Boolean>();

    /**
     * Bound to the looper of the thread that builds this object, so the constructor must run on
     * the UI thread for the searches it starts to be posted there.
     */
    private Handler handler;

    /**
     * The Handler's what == 1 branch performs every nearby search. NearbyHttpTask only posts the
     * request and waits on its own monitor.
     */
    public LocationServiceProviderImpl() {
        //UI线程

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Sent only by NearbyHttpTask.searchNearby. obj holds the search centre and the
                // waiting task, and the data bundle carries the id of the worker thread.
                if (msg.what == 1) {
                    //If you need UI to display, please use Handler to call back
                    final long threadId = msg.getData().getLong("threadId");
                    // Fresh lists for each message, so the answers from two search runs never mix.
                    // They are captured by all six listeners of this run.
                    final ArrayList<MXPlace> nearlist = new ArrayList<MXPlace>();
                    final ArrayList<String> completed = new ArrayList<String>();
                    nearlist.clear();
                    completed.clear();
                    // Index 0 is the search centre and index 1 is the task whose monitor is
                    // notified when the run ends.
                    Object[] payload = (Object[]) msg.obj;
                    Location latlon = (Location) payload[0];
                    final NearbyHttpTask task = (NearbyHttpTask) payload[1];
                    for (int i = 0; i < categories.length; i++) {
                        // Each category is searched within a 1000-unit radius of the centre. Only
                        // the first page, of at most 10 results, is requested, so a full run
                        // yields at most 60 places.
                        SearchParam.Nearby boundary = new SearchParam.Nearby().point(latlon).r(1000);
                        SearchParam param = new SearchParam().keyword(categories[i]).boundary(boundary).page_index(1).page_size(10);
                        // Every listener shares completed and nearlist, so whichever answer
                        // arrives sixth, success or failure, finishes the run.
                        new TencentSearch(context).search(param, new HttpResponseListener() {

                            @Override
                            public void onSuccess(int arg0, Header[] arg1,
                                                  BaseObject arg2) {
                                Log.d(TAG, "nearbySearch onSuccess {} ", completed.size());
                                // Answers that arrive after the task is cancelled are counted
                                // but their places are dropped.
                                boolean cancelled = task.isCancelled();
                                if (arg2 != null && !cancelled) {
                                    SearchResultObject obj = (SearchResultObject) arg2;
                                    if (obj.data != null) {
                                        for (SearchResultObject.SearchResultData item : obj.data) {
                                            MXPlace place = new MXPlace();
                                            place.setTitle(item.title);
                                            place.setAddress(item.address);
                                            place.setLatitude(item.location.lat);
                                            place.setLongitude(item.location.lng);

                                            // The distance is measured from the last device fix,
                                            // not from the search centre, so dragging the map does
                                            // not change how places are measured.
                                            LatLng newLatLng = new LatLng (item.location.lat, item.location.lng);
                                            if (currentLatLng != null) {
                                                double distance = mapView.getProjection().distanceBetween(currentLatLng, newLatLng);
                                                place.setDistance(distance);
                                            }
                                            nearlist.add(place);
                                        }
                                    }
                                }
                                // Counted whether or not the places were kept, because the count
                                // alone tells the run when every category has answered.
                                completed.add("onSuccess");
                                // With six categories, the sixth answer of either kind is the one
                                // that sorts, notifies and publishes.
                                if(completed.size() >= categories.length) {
                                    // The order comes from MXPlace's own compareTo.
                                    Collections.sort(nearlist);
                                    // notify must be called while holding the task monitor that
                                    // searchNearby waits on. This wakes the worker, which then
                                    // returns and ends the task.
                                    synchronized (task) {
                                        task.notify();
                                        // A task cancelled after the answers began arriving still
                                        // gets its notify, but its list is not shown, so an older
                                        // run cannot overwrite a newer one.
                                        if (!task.isCancelled()) {
                                            addAll(nearlist);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1,
                                                  String arg2, Throwable arg3) {
                                // A failed category still counts toward the six answers, so the
                                // run ends with whatever the other categories returned.
                                completed.add("onFailure");
                                Log.e(TAG, "nearbySearch onFailure");
                                // Same completion step as onSuccess. Without it, a failure that
                                // arrives last would leave the worker waiting.
                                if(completed.size() >= categories.length) {
                                    Collections.sort(nearlist);
                                    synchronized (task) {
                                        task.notify();
                                        if (!task.isCancelled()) {
                                            addAll(nearlist);
                                        }
                                    }
                                }
                                if (arg2 == null) {
                                    return;
                                }
                                Log.e(TAG, arg2);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Called before onViewCreated. The map-loaded callback, progress display and all result
     * delivery go through this presenter.
     */
    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stores the activity as context. onViewCreated needs it to decode icons and build the
     * location manager, so onCreate must come first.
     */
    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.context = this.fragment.getActivity();
    }

    /**
     * Inflates the map into the stub and decodes both marker icons. It then configures the map and
     * location manager, starts location updates with this object as listener, and builds the
     * autocomplete adapter.
     */
    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        ViewStub stub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_map_view);
        View inflated = stub.inflate();

        Log.d(TAG, "initMap");
        mapView = (MapView) inflated.findViewById(R.id.mx_qq_map);

        // Decoded once here and reused for every marker until onDestroy recycles them.
        currentLocationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
        pinIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_pin);

        tencentMap = mapView.getMap();
        // Registered before any camera move, so the animation that follows the first location fix
        // reaches onCameraChangeFinish.
        tencentMap.setOnMapCameraChangeListener(this);
        // Zoom level 15 is set before the first fix animates the camera to the device position.
        tencentMap.setZoom(15);

        //定位
        locationManager = TencentLocationManager.getInstance(context);
        // GCJ-02 fixes match the coordinate system the Tencent map and search services use, so
        // markers and search centres line up.
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        //监听器的使用
        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {

            // The place list is shown only once the map has finished loading.
            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded");
                if(presenter != null) {
                    presenter.showList(true);
                }
            }
        });

        //开始定位
        startLocation(this);
        //设置模糊搜索
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1);

    }

    /**
     * Declared by LocationServiceProvider; no result is handled here.
     */
    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data){
    }

    /**
     * Resumes the map and hands the autocomplete adapter to the presenter. The adapter exists only
     * after onViewCreated.
     */
    @Override
    public void onResume(LocationFragment fragment) {
        //展示地图
        mapView.onResume();
        // Discards pending click skips from before the pause, so the first camera stop after
        // resuming is handled in full.
        mItemClickCount = 0;
        if (presenter != null && mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    /**
     * Pauses the map and removes this object as location listener. Updates are only started again
     * by startLocation, which onResume does not call.
     */
    @Override
    public void onPause(LocationFragment fragment) {
        //暂停地图
        mapView.onPause();
        //停止定位
        stopLocation(this);
    }

    @Override
    public void onStop(LocationFragment fragment) {
        //停止地图
        mapView.onStop();
    }

    /**
     * Releases the map and the fragment reference, recycles both icons and cancels any unfinished
     * nearby search.
     */
    @Override
    public void onDestroy(LocationFragment fragment) {
        //销毁地图
        mapView.onDestroy();
        this.fragment = null;
        // The isRecycled checks mean a second call does not recycle a bitmap twice.
        if(currentLocationIcon != null && !currentLocationIcon.isRecycled()){
            currentLocationIcon.recycle();
        }
        if(pinIcon != null && !pinIcon.isRecycled()){
            pinIcon.recycle();
        }

        //停止搜索
        if(nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) interrupts the worker's wait, and the Handler run then drops its late
            // results.
            nearbyTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 开启定位
     */
    private void startLocation(TencentLocationListener listener) {
        // Shows progress first. No matching hideProgress runs when the fix arrives; only a
        // finished nearby search or a keyword search hides it.
        showProgress();
        Log.d(TAG, "startLocation");
        // The update interval is 5 * 60 * 1000 = 300000 ms, which is five minutes between periodic
        // fixes.
        TencentLocationRequest request = TencentLocationRequest.create();
        /* 修改定位请求周期 */
        request.setInterval(5 * 60 * 1000);
        /* 修改定位请求参数 */
        request.setRequestLevel(requestLevel);
        if(listener != null) {
            // A non-zero result code means the request was not registered. It is only logged, so
            // no updates will arrive.
            int resultCode = locationManager.requestLocationUpdates(request, listener);
            Log.d(TAG, "startLocation resultCode:" + resultCode);
        }
    }

    /**
     * 停止定位
     */
    final void stopLocation(TencentLocationListener listener) {
        // Unregisters only the listener passed in, so the map's listener and a one-shot
        // getCurrentLocation listener are stopped separately.
        locationManager.removeUpdates(listener);
    }

    /**
     * Called repeatedly while the camera moves, so the pin follows the centre and the device
     * marker stays drawn during a drag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        // Clearing every overlay first keeps exactly one device marker and one pin on the map
        // instead of a trail of pins.
        tencentMap.clearAllOverlays();
        if (currentLatLng != null && currentLocationIcon != null) {
            //当前位置标记(自定义位图)
            MarkerOptions bjOpt = new MarkerOptions().position(currentLatLng).icon(new BitmapDescriptor(currentLocationIcon));
            //在地图上添加Marker，并显示
            tencentMap.addMarker(bjOpt);
        }

        LatLng targetLatLng = new LatLng(cameraPosition.getTarget().getLatitude(),cameraPosition.getTarget().getLongitude());
        if (pinIcon != null) {
            MarkerOptions bjOpt = new MarkerOptions().position(targetLatLng).icon(new BitmapDescriptor(pinIcon));
            tencentMap.addMarker(bjOpt);
        }
    }

    /**
     * Runs when the camera comes to rest. It redraws the markers, then uses the flags to decide
     * whether to move the chosen place and geocode it, and always restarts the nearby search
     * unless a click skip applies.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChangeFinish");
        tencentMap.clearAllOverlays();
        if(currentLatLng != null) {
            if (currentLocationIcon != null) {
                //当前位置标记(自定义位图)
                MarkerOptions bjOpt = new MarkerOptions().position(currentLatLng).icon(new BitmapDescriptor(currentLocationIcon));
                //在地图上添加Marker，并显示
                tencentMap.addMarker(bjOpt);
            }
        }
        LatLng targetLatLng = new LatLng(cameraPosition.getTarget().getLatitude(),cameraPosition.getTarget().getLongitude());
        if (pinIcon != null) {
            MarkerOptions bjOpt = new MarkerOptions().position(targetLatLng).icon(new BitmapDescriptor(pinIcon));
            tencentMap.addMarker(bjOpt);
        }

        // A list-item click moves the camera but keeps the clicked place. One pending click
        // consumes this stop, resets isDrag and skips geocoding and the nearby search. For
        // example, two quick clicks cause the next two stops to return here.
        if(mItemClickCount > 0) {
            mItemClickCount--;
            isDrag = true ;
            return ;
        }

        double latitude = cameraPosition.getTarget().getLatitude();
        double longitude = cameraPosition.getTarget().getLongitude();
        // Only a user drag moves the chosen place. After a location fix or a selection, isDrag is
        // false and the place keeps the coordinates set there.
        if(isDrag){
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            updatePlace(true);
        }

        // The centre is geocoded after a drag, or after the camera was sent to the device position
        // even though isDrag is false then.
        if(locationFixed || isDrag) {
            // Coordinates are narrowed to float for the search API, so precision beyond float is
            // lost in the query.
            Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(Double.valueOf(latitude).floatValue()).lng(Double.valueOf(longitude).floatValue()));
            new TencentSearch(context).geo2address(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int arg0, Header[] arg1,
                                      BaseObject arg2) {
                    if (arg2 == null) {
                        return;
                    }
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                    if (obj.result != null) {
                        // The title is cleared because a geocoded point has an address but no
                        // place name.
                        place.setAddress(obj.result.address);
                        place.setTitle("");

                        updatePlace(false);
                        city = obj.result.ad_info.city;
                        // Cleared on both success and failure, so a device-position camera move
                        // triggers geocoding at most once.
                        locationFixed = false;
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    String msg = "";
                    if(arg2 != null) {
                        msg = arg2;
                    }
                    Log.e(TAG, msg);
                    locationFixed = false;
                }
            });
        }

        // Reset before the search so the next camera stop counts as a drag unless a caller clears
        // it again.
        isDrag = true ;

        double nearbyLatitude = cameraPosition.getTarget().getLatitude();
        double nearbyLongitude = cameraPosition.getTarget().getLongitude();
        Log.d(TAG, "nearbySearch");
        // Empties the list at once so results from the previous centre are not shown while the new
        // search runs.
        if(presenter != null) {
            presenter.clearListItems();
        }

        showProgress();
        // Only an unfinished task is cancelled. A finished one is simply replaced.
        if(nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
        nearbyTask = new NearbyHttpTask();
        // The centre travels as a two-element array, latitude then longitude, which searchNearby
        // reads as params[0] and params[1].
        nearbyTask.execute(new Double[]{nearbyLatitude, nearbyLongitude});
    }

    /**
     * On a successful fix it records the position, sends the camera there with isDrag off and
     * locationFixed on, publishes the fix as the chosen place, and reverse-geocodes it only to
     * learn the city. Errors are ignored.
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.d(TAG, "onLocationChanged");
        if (error == TencentLocation.ERROR_OK) {
            //定位成功回调信息，设置相关消息
            lastLocation = location;
            // The map is redrawn at once; the marker itself is added by the camera callbacks that
            // the animation below triggers.
            mapView.invalidate();

            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Clearing isDrag keeps the coming camera stop from overwriting the fix's coordinates,
            // while locationFixed still lets that stop geocode the centre.
            if(lastLocation != null) {
                isDrag = false;
                locationFixed = true;
                tencentMap.animateTo(currentLatLng);
            }

            place.setLatitude(location.getLatitude());
            place.setLongitude(location.getLongitude());
            place.setAddress(location.getAddress());
            // The place is published from the fix's own address before any geocode answer arrives.
            updatePlace(true);

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(Double.valueOf(latitude).floatValue()).lng(Double.valueOf(longitude).floatValue()));
            new TencentSearch(context).geo2address(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int arg0, Header[] arg1,
                                      BaseObject arg2) {
                    if (arg2 == null) {
                        return;
                    }
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                    if (obj.result != null) {
                        // The city is stored for keyword searches and also narrows autocomplete
                        // suggestions.
                        city = obj.result.ad_info.city;
                        if (mAutoCompleteAdapter != null) {
                            mAutoCompleteAdapter.setRegion(city);
                        }
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    Log.e(TAG, arg2);
                }
            });
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.d(TAG, "onStatusUpdate");
    }

    /**
     * Publishes a nearby result list. A null list is ignored and nothing is sent while there is no
     * presenter.
     */
    public void addAll(ArrayList<MXPlace> item) {
        if(item == null) {
            return;
        }
        if(presenter != null) {
            presenter.setListItems(item);
        }
    }

    /**
     * Waits in the background while the Handler runs the nearby searches on the UI thread. Its
     * end, normal or cancelled, marks the end of one search run.
     */
    class NearbyHttpTask extends AsyncTask {
        /**
         * Kept so onPostExecute can hide the progress shown for this run.
         */
        private LocationServiceProviderImpl owner;

        NearbyHttpTask() {
            owner = LocationServiceProviderImpl.this;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Posts the centre and this task to the Handler, then blocks on its own monitor until the
         * sixth answer notifies it or cancel(true) interrupts it. It always returns null; the
         * results reach the presenter through addAll.
         */
        private ArrayList<MXPlace> searchNearby(Double... params) {
            Log.d(TAG, "NearbyHttpTask doInBackground");
            // Both coordinates are narrowed to float for the search API's location type.
            Location latlon = new Location().lat(params[0].floatValue()).lng(params[1].floatValue());
            // Registered before the message is sent, keyed by this thread id.
            cancelFlags.put(Thread.currentThread().getId(), false);
            Message message = new Message();
            // Passing the task itself lets the listeners lock and notify this same monitor and
            // check whether it was cancelled.
            message.obj = new Object[]{latlon, this};
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("threadId", Thread.currentThread().getId());
            message.setData(bundle);
            // The message must reach the UI thread before the wait below; the Handler can only
            // handle it once the worker is already waiting, because the notify needs the same
            // lock.
            handler.sendMessage(message);
            // Holding the monitor while waiting means the notify from the Handler cannot be missed
            // between sending the message and calling wait.
            synchronized (this) {
                try {
                    // blocks until all nearby searches have reported back
                    wait();
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the wait. Late answers for this run leave the list
                    // alone because the task is cancelled.
                    Log.w(TAG, "InterruptedException NearbyHttpTask cancel");
                    cancelFlags.remove(Thread.currentThread().getId());
                    cancelFlags.put(Thread.currentThread().getId(), true);

                }
            }
            return null;
        }

        /**
         * Runs on the AsyncTask worker thread. The cast holds because onCameraChangeFinish always
         * passes a Double array.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return searchNearby((Double[])  params);
        }

        /**
         * Runs on the UI thread only when the task was not cancelled, so a replaced run does not
         * hide progress that the newer run has shown.
         */
        @Override
        protected void onPostExecute(Object results) {
            owner.hideProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "NearbyHttpTask onCancelled");
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        // Only moves the camera. onCameraChangeFinish then decides from the flags whether the
        // place, the geocode and the nearby list change.
        if(place != null) {
            tencentMap.animateTo(new LatLng(place.getLatitude(), place.getLongitude()));
        }
    }

    /**
     * Returns the camera to the last fix. With isDrag off and locationFixed on, the next camera
     * stop geocodes the position without moving the place.
     */
    @Override
    public void animateToCurrentLocation(){
        if(tencentMap != null && currentLatLng != null) {
            isDrag = false;
            locationFixed = true;
            tencentMap.animateTo(currentLatLng);
        }
    }

    /**
     * Called for a nearby list click before the camera moves. The next camera stop is then
     * consumed by the mItemClickCount check and keeps the clicked place as chosen.
     */
    @Override
    public void notifyItemClick(){
        mItemClickCount++;
        isDrag = false;
    }

    /**
     * Takes a screenshot of the map and hands its saved PNG path and a thumbnail path to the
     * presenter, which is then asked to close with a result.
     */
    @Override
    public void getSnapshot() {
        // 地图截图
        tencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

                Log.d(TAG, "Tencent Map onMapScreenShot");

                File file = null;
                String path = null;
                String thumbnailImagePath = null;
                path = context.getCacheDir().getPath();

                // The name adds the current epoch milliseconds, so a value of 12345 gives
                // Location_12345.png, and successive snapshots do not overwrite each other.
                String originalImageName = "Location_" + String.valueOf(System.currentTimeMillis());
                file = new File(path, originalImageName + ".png");
                // The file is saved in the app cache directory at quality 100.
                ImageUtil.saveAsPNG(bitmap, file, 100);
                thumbnailImagePath = ImageUtil
                        .createThumbnailImage(path, bitmap);
                // Without a presenter, the files are still written but nobody is told about them.
                if(presenter != null) {
                    presenter.setFilePath(file.getPath(), thumbnailImagePath);
                    presenter.closeForResult();
                }
            }
        });

    }

    public void showProgress() {
        if(presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if(presenter != null) {
            presenter.hideProgress();
        }
    }

    /**
     * Makes an autocomplete suggestion the chosen place and moves the camera to it. It then
     * refines the address by reverse geocoding the suggestion's coordinates.
     */
    @Override
    public void OnItemClickAutoTextView(int position) {
        // With isDrag off, the coming camera stop keeps the suggestion's coordinates; unless
        // locationFixed is still set, it skips geocoding and only refreshes the nearby list.
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);

        // The suggestion text fills both title and address until the geocode answer replaces the
        // address.
        place.setTitle(item.description.toString());
        place.setLatitude(item.latitude);
        place.setLongitude(item.longitude);
        place.setAddress(item.description.toString());
        animateTo(place);

        // The place is published right away, before the camera arrives and before the geocode
        // answers.
        updatePlace(false);
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(Double.valueOf(item.latitude).floatValue()).lng(Double.valueOf(item.longitude).floatValue()));
        new TencentSearch(context).geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1,
                                  BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                // Only the address is replaced; the title keeps the suggestion text.
                if (obj.result != null) {
                    place.setAddress(obj.result.address);
                    updatePlace(false);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e(TAG, arg2);
            }
        });
    }

    /**
     * Searches the keyword inside the current city rather than around the chosen point. At most 20
     * first-page results go to the presenter's search list, and progress is hidden on either
     * outcome.
     */
    @Override
    public void searchPlaceByKeyWord(String keyWord) {
        showProgress();
        Location latlon = new Location().lat((float) place.getLatitude()).lng((float) place.getLongitude());
        // autoExtend lets the search widen beyond the named city.
        SearchParam.Region region = new SearchParam.Region().poi(city).autoExtend(true);
        SearchParam param = new SearchParam().keyword(keyWord).boundary(region).page_index(1).page_size(20);
        new TencentSearch(context).search(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1,
                                  BaseObject arg2) {
                hideProgress();
                if (arg2 != null) {
                    SearchResultObject obj = (SearchResultObject) arg2;
                    if (obj.data != null) {
                        ArrayList<MXPlace> searchlist = new ArrayList<MXPlace>();
                        for (SearchResultObject.SearchResultData item : obj.data) {
                            MXPlace place = new MXPlace();
                            place.setTitle(item.title);
                            place.setAddress(item.address);
                            place.setLatitude(item.location.lat);
                            place.setLongitude(item.location.lng);
                            LatLng newLatLng = new LatLng (item.location.lat, item.location.lng);
                            searchlist.add(place);
                        }
                        if(presenter != null) {
                            presenter.setSearchResultListItems(searchlist);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1,
                                  String arg2, Throwable arg3) {
                // Progress is hidden before the null check, so a failure without a message still
                // clears it.
                hideProgress();
                if (arg2 == null) {
                    return;
                }
                Log.e(TAG, arg2);
            }
        });
    }

    /**
     * Gets one location fix without the map. On success, it downloads a 600 by 400 static map of
     * that point and gives the callback a place whose original path is the downloaded image or a
     * bundled fallback.
     */
    @Override
    public void getCurrentLocation(Context ctx, final Interactor.Callback<MXPlace> callback) {
        // Replaces the stored context, so later map and search calls also use the caller's
        // context.
        this.context = ctx;
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        // The anonymous listener removes itself after its first callback, success or error, so
        // this request behaves as a single fix.
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                if (error == TencentLocation.ERROR_OK) {
                    if (callback != null) {
                        final MXPlace place = new MXPlace();
                        place.setLatitude(location.getLatitude());
                        place.setLongitude(location.getLongitude());
                        place.setAddress(location.getAddress());
                        // 地图缩略图
                        String snapPath = "";
                        try {
                            // The key is read from the manifest meta-data entry named
                            // TencentMapSDK. If the package lookup fails, the URL is never built
                            // and the download falls back to the bundled image.
                            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                            String apiKey = info.metaData.getString("TencentMapSDK");
                            String map = "https://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s";
                            // The fix coordinates are formatted twice, once as the map centre and
                            // once as the position of the red marker.
                            snapPath = String.format(map, place.getLatitude(), place.getLongitude(), place.getLatitude(), place.getLongitude(), apiKey);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The download runs off the UI thread because FutureTarget.get blocks.
                        // onPostExecute then calls the callback back on the UI thread.
                        AsyncTask task = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                return loadCover((String[]) params);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                String path = (String) o;
                                place.setOriginalPath(path);
                                callback.onCompleted(place);
                            }

                            private String loadCover(String... params) {
                                FutureTarget<File> futureTarget;
                                // downloadOnly fetches the image at 600 by 400 into Glide's cache
                                // and yields the file, not a decoded bitmap.
                                futureTarget = Glide.with(context).load(params[0]).downloadOnly(600, 400);
                                String path = null;
                                try {
                                    path = futureTarget.get().getPath();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs after any failure as well as success. A missing path is
                                    // replaced by a cover image in the cache directory.
                                    if (TextUtils.isEmpty(path)) {
                                        String cachePath = context.getCacheDir().getPath();
                                        File file = new File(cachePath, "Location_Cover" + ".png");
                                        // The fallback file is written once and then reused for
                                        // every later failure.
                                        if (!file.exists()) {
                                            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_pin_2);
                                            ImageUtil.saveAsPNG(bmp, file, 100);
                                        }
                                        path = file.getPath();
                                    }
                                }
                                return path;
                            }
                        };
                        task.execute(new String[]{snapPath});
                    }
                } else {
                    if (callback != null) {
                        callback.onError(error, reason);
                    }
                }
                // Runs after both branches, so an error also ends the one-shot request.
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        });
    }

    /**
     * Sends the shared place to the presenter with the current locationFixed flag. The boolean is
     * passed through as isUpdateSearch: true after a fix or a drag, false after geocoding or a
     * selection.
     */
    private void updatePlace(boolean isUpdateSearch) {
        if(presenter != null) {
            presenter.setPlace(place, isUpdateSearch, locationFixed);
        }
    }
}
