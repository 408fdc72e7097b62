/*
 * Shows a selectable list of dial-in phone numbers and returns the chosen location and number to
 * the caller. The fragment's arguments supply the current location and number, and these seed the
 * list adapter. A presenter created in onCreate fills the list once the view exists, and it lets
 * go of the view in onDestroyView. Tapping an item closes the screen with RESULT_OK and the chosen
 * entry.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.sdk.R;

import java.util.List;

public class SelectRegionFragment extends MXFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, SelectRegionView {
    private static final String TAG = SelectRegionFragment.class.getSimpleName();

    private SelectRegionPresenter presenter;

    private ListView listView;

    private DialInListAdapter adapter;
    private String location;
    private String number;

    /* Begin SimpleBarConfigurationFactory  */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean bTablet) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.country_or_region);
                barView.hideLeftButton();
                barView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }
    /* End SimpleBarConfigurationFactory  */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read under the same keys that onItemClick writes into its result bundle,
        // so a result bundle and these arguments carry the same keys.
        location = (String)super.getArguments().get("extra_key_location");
        number =  (String)super.getArguments().get("extra_key_number");
        // The presenter outlives the view: it is made here and released in onDestroy, while
        // onViewCreated and onDestroyView attach and detach the view.
        presenter = new SelectRegionPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            // Clearing the field keeps the later view lifecycle callbacks from reaching a
            // presenter that has already been cleaned up.
            presenter = null;
        }
        super.onDestroy();
    }

    /* Begin Fragment */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        adapter = new DialInListAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The adapter must be set before this call, because the presenter fills the list at once
        // through setListItems, and setListItems drops items while the adapter is null.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }
    /* End Fragment */

    /*Begin SelectRegionView*/
    @Override
    public void setListItems(List<MxSession.PhoneNumberInfo> infoList) {
        // Items are appended with addAll, and any call made before onViewCreated has created the
        // adapter is dropped.
        if(adapter != null){
            adapter.addAll(infoList);
        }
    }

    /* End SelectRegionView*/

    @Override
    public void onClick(View v) {
        final int resId = v.getId();
        // Only clicks on the view with id btn_right_text are handled, and every other click is
        // ignored.
        if (resId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's location and number go back under the same keys this fragment reads its
        // arguments from.
        MxSession.PhoneNumberInfo info = adapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_location", info.location);
        bundle.putString("extra_key_number", info.number);
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
