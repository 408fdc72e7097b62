/*
 * Runs a place picker screen: the user either taps a nearby place in a list under the map or
 * switches to a search mode that hides the map and the action bar and shows search results in the
 * same list. Map work (moving the camera, keyword search, snapshot) goes to a
 * LocationServiceProvider taken from the application's factory, which is initialized with the
 * presenter whose methods forward to this fragment as the LocationView. Every lifecycle callback
 * is relayed to the provider only when one exists, so without a factory the screen still shows but
 * map actions do nothing. Send asks the provider for a snapshot, and closeForResult later returns
 * the selected place to the caller.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationFragment extends MvpFragment<LocationPresenter>
        implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, LocationView {

    private static final String TAG = LocationFragment.class.getSimpleName();
    /**
     * Set only when the bar configuration's configure runs; its visibility tells the list click
     * handler which mode is active: shown means the nearby list, hidden means search.
     */
    ActionBarView actionBarView;
    private RelativeLayout mapViewLayout;
    private ListView poiListView;
    private ImageButton myLocationButton;

    public AutoCompleteTextView mSearchEd;
    public PlaceListAdapter searchListAdapter;
    public PlaceListAdapter placeListAdapter;
    public TextView mSelectAddressTv;
    /**
     * Both get bounds in onViewCreated because setCompoundDrawables draws a drawable only at its
     * preset bounds.
     */
    public Drawable mThisDrawable, currentLocationDrawable;
    /**
     * Starts as an empty place so setAddressText and setFilePath have an object before any
     * selection; replaced by setPlace and by list taps.
     */
    public MXPlace mSelectPlace = new MXPlace();

    public ProgressBar mProgressLoading;

    private LocationServiceProvider locationProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the provider so that locationProvider.initialize receives
        // a non-null presenter.
        mPresenter = new LocationPresenterImpl();
        mPresenter.initialize(null);
        LocationServiceFactory factory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        // With no factory, locationProvider stays null and every later provider call is skipped by
        // its null guard.
        if(factory != null) {
            locationProvider = factory.getLocationProvider();
            locationProvider.initialize(mPresenter);
            locationProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // In each lifecycle method below the provider is notified first and the base class
        // afterwards.
        if(locationProvider != null) {
            locationProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(locationProvider != null) {
            locationProvider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if(locationProvider != null) {
            locationProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(locationProvider != null) {
            locationProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(locationProvider != null) {
            locationProvider.onViewCreated(this, view, savedInstanceState);
        }

        // Bounds are the drawable's minimum size, e.g. a 48x48 icon gets the rectangle
        // (0,0)-(48,48).
        currentLocationDrawable = getResources().getDrawable(R.drawable.location_current_position);
        currentLocationDrawable.setBounds(0, 0, currentLocationDrawable.getMinimumWidth(), currentLocationDrawable.getMinimumHeight());
        mThisDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        mThisDrawable.setBounds(0, 0, mThisDrawable.getMinimumWidth(), mThisDrawable.getMinimumHeight());

        mSelectAddressTv = (TextView) view.findViewById(R.id.tv_map_select_address);
        mSelectAddressTv.setText(getString(R.string.current_location));

        mapViewLayout = (RelativeLayout)view.findViewById(R.id.rl_map_view_layout);
        mSearchEd = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        mSearchEd.setOnClickListener(this);
        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed: a non-empty keyword starts a provider
                // search, an empty one just hides the spinner; other actions return false for
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchEd.getText().toString();
                    if(!TextUtils.isEmpty(keyword)) {
                        searchPlaceByKeyWord(keyword);
                    } else {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, including the setText("") in showSearchUI(false), hides any
                // spinner left from a search.
                if (s.toString().length() == 0) {
                    mProgressLoading.setVisibility(View.GONE);
                }
            }
        });
        // Suggestions picked from the autocomplete dropdown go through autoTextItemClickListener,
        // not the list handler below.
        mSearchEd.setOnItemClickListener(autoTextItemClickListener);
        // Created here but attached to poiListView only while search mode is on.
        searchListAdapter = new PlaceListAdapter(getActivity());

        poiListView = (ListView)view.findViewById(R.id.map_poi_list);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        placeListAdapter = new PlaceListAdapter(getActivity());
        poiListView.setAdapter(placeListAdapter);
        // One ListView serves both adapters, so position is read from the nearby list when the
        // action bar is visible and from the search results otherwise.
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d(TAG, "onItemClick position:" + position);
                if(locationProvider != null) {
                    locationProvider.notifyItemClick();
                }
                if(actionBarView.isShown()) {
                    // Moves the check mark: tapping row 2 sets selectPosition to 2 and the redraw
                    // shows the mark only on row 2.
                    placeListAdapter.selectPosition = position;
                    placeListAdapter.notifyDataSetChanged();
                    mSelectPlace = placeListAdapter.getItem(position);
                    animateTo(mSelectPlace);
                    setAddressText();
                } else {
                    mSelectPlace = searchListAdapter.getItem(position);
                    // The trimmed address is written back into the place before it is shown, and
                    // the tap also leaves search mode.
                    mSelectPlace.setAddress(mSelectPlace.getAddress().trim());
                    animateTo(mSelectPlace);
                    setAddressText();
                    showSearchUI(false);
                }
            }
        });

        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The label switches to the current-location text and icon at once, before the
                // camera move is asked of the provider.
                mSelectAddressTv.setText(getString(R.string.current_location));
                mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
                animateToCurrentLocation();
            }
        });

        // The presenter gets its view last, after every widget above exists, so calls it forwards
        // find them set.
        if(mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(locationProvider != null) {
            // Forwarded to the provider after the base class has handled the result.
            locationProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the search box registers this fragment as its click listener; tapping it enters
        // search mode.
        if (id == R.id.et_map_search) {
            showSearchUI(true);
        }
    }

    @Override
    public void showList(boolean visible) {
        if(visible) {
            poiListView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            poiListView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isSheetMode) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Keeps the bar so item clicks and showSearchUI can test or change its visibility;
                // Cancel closes with no result, Send only starts getSnapshot.
                actionBarView = actionBar;
                String title = TextUtils.isEmpty(null) ? getString(R.string.Location) : null;
                actionBar.showRightButtonAsBold(R.string.Send);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.setTitle(title);
                actionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int vid = v.getId();
                        if (vid == R.id.btn_left_text) {
                            UIDevice.destroyAdaptiveUI(getActivity());
                        } else if (vid == R.id.btn_right_text) {
                            getSnapshot();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void setListItems(ArrayList<MXPlace> list) {
        if(placeListAdapter == null) {
            return;
        }
        // Replacing the items puts the mark back on the first row so it never points at a stale
        // index.
        placeListAdapter.selectPosition = 0;
        placeListAdapter.clear();
        placeListAdapter.addAll(list);
    }

    public void add(MXPlace item) {
        if(placeListAdapter == null) {
            return;
        }
        // Adding one item also moves the mark back to row 0.
        placeListAdapter.selectPosition = 0;
        placeListAdapter.add(item);
    }

    @Override
    public void clearListItems() {
        if(placeListAdapter == null) {
            return;
        }
        placeListAdapter.selectPosition = 0;
        placeListAdapter.clear();
    }

    /**
     * This and the three methods below are plain forwards to the provider and do nothing when it
     * is absent.
     */
    public void animateTo(MXPlace place) {
        if(locationProvider != null) {
            locationProvider.animateTo(place);
        }
    }

    public void animateToCurrentLocation() {
        if(locationProvider != null) {
            locationProvider.animateToCurrentLocation();
        }
    }

    public void searchPlaceByKeyWord(String keyword) {
        if(locationProvider != null) {
            locationProvider.searchPlaceByKeyWord(keyword);
        }
    }

    public void getSnapshot() {
        if (locationProvider != null) {
            locationProvider.getSnapshot();
        }
    }

    /**
     * The place travels as the Serializable extra "place" with RESULT_OK, which MXPlace supports
     * by implementing Serializable.
     */
    public void destroyAdaptiveUIForResult(MXPlace place) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", place);
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onBack() {
        // A hidden map means search mode: Back leaves it and returns true to consume the press;
        // otherwise false lets the activity handle Back.
        if(!mapViewLayout.isShown()) {
            showSearchUI(false);
            return true;
        }
        return false;
    }

    /**
     * Entering hides the bar and map and swaps in the search adapter; leaving restores them,
     * clears the box, hides the keyboard and empties the search results so the next search starts
     * blank. The bar check covers configure not having run yet.
     */
    public void showSearchUI(boolean isShow) {
        if (isShow) {
            if (null != actionBarView) {
                actionBarView.setVisibility(View.GONE);
            }
            if (null != mapViewLayout) {
                mapViewLayout.setVisibility(View.GONE);
            }
            poiListView.setAdapter(searchListAdapter);
            mProgressLoading.setVisibility(View.GONE);
        } else {
            if (null != actionBarView) {
                actionBarView.setVisibility(View.VISIBLE);
            }
            if (null != mapViewLayout) {
                mapViewLayout.setVisibility(View.VISIBLE);
            }
            poiListView.setAdapter(placeListAdapter);
            mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mSearchEd);
            searchListAdapter.clear();
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener autoTextItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1,
                                int position, long id) {
            OnItemClickAutoTextView(position);
        }
    };

    /**
     * The provider resolves the suggestion at this position first; the label is then rebuilt from
     * mSelectPlace as it stands after that call.
     */
    public void OnItemClickAutoTextView(int position)
    {
        if (locationProvider != null) {
            locationProvider.OnItemClickAutoTextView(position);
        }

        setAddressText();
        showSearchUI(false);
    }

    @Override
    public void setPlace(MXPlace place, boolean animate, boolean isCurrentLocation) {
        // The selection is always replaced, but the label changes only when animate is true,
        // choosing the current-location or this-location text and icon.
        mSelectPlace = place;
        if (animate) {
            if (isCurrentLocation) {
                showCurrentLocationText();
            } else {
                showThisLocationText();
            }
        }
    }

    @Override
    public void setAddressText() {
        mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        // Order: title, then address, then the this-location string, each only if non-blank after
        // trimming; title "  " with address "Main St" shows "Main St". The shown text itself is
        // untrimmed.
        if (!TextUtils.isEmpty(mSelectPlace.getTitle()) && !TextUtils.isEmpty(mSelectPlace.getTitle().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getTitle());
        } else if (!TextUtils.isEmpty(mSelectPlace.getAddress()) && !TextUtils.isEmpty(mSelectPlace.getAddress().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getAddress());
        } else {
            mSelectAddressTv.setText(getString(R.string.this_location));
        }
    }

    public void showCurrentLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.current_location));
            mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
        }
    }

    public void showThisLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.this_location));
            mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress() {
        if(mProgressLoading != null) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if(mProgressLoading != null) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilePath(String originalPath, String thumbnailPath) {
        // Paths are stored on the selected place so the place returned by closeForResult carries
        // them.
        if(mSelectPlace != null) {
            mSelectPlace.setOriginalPath(originalPath);
            mSelectPlace.setThumbnailPath(thumbnailPath);
        }
    }

    @Override
    public void closeForResult() {
        if (mSelectPlace != null) {
            destroyAdaptiveUIForResult(mSelectPlace);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        // A null adapter is ignored, keeping the current one.
        if(mSearchEd != null && adapter != null) {
            mSearchEd.setAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> list) {
        // A null list leaves the current search results as they are.
        if(searchListAdapter != null && list != null) {
            searchListAdapter.clear();
            searchListAdapter.addAll(list);
        }
    }

}
