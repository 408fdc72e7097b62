/*
 * Shows the existing checklist templates of a flow in a searchable list and reports the one the
 * user picks. onCreate builds the adapter and a presenter initialised with the flow from the
 * arguments. onViewCreated attaches the list and search box, then hands itself to the presenter,
 * which pushes templates back through setListData. Typing in the search box refilters the adapter.
 * Picking an item notifies the presenter and pops this fragment.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ExistChecklistFragment extends MvpFragment<ExistChecklistPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, ExistChecklistAdapter.OnViewsClickListener, ExistChecklistView {

    public static final String TAG = "ExistChecklistFragment";
    private ExistChecklistAdapter adapter;
    private RecyclerView recyclerView;
    private ClearableEditText searchQuery;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ExistChecklistAdapter<ChecklistTemplate>(this);
        // The arguments must hold a parcel under "BinderFlowVO"; it is converted to a BinderFlow
        // for the presenter.
        BinderFlowVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        mPresenter = new ExistChecklistPresenterImpl();
        mPresenter.initialize(vo.toBinderFlow());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exist_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        searchQuery = (ClearableEditText) view.findViewById(R.id.search_query);
        searchQuery.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String text) {
                if (adapter != null) {
                    adapter.setFilterString(text);
                    adapter.filter();
                }
            }
        });

        // The presenter is given the view only after the adapter is attached, so the template list
        // it pushes has a place to go.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void setListData(List<ChecklistTemplate> items) {
        if (adapter != null) {
           // setData replaces the shown list and drops the unfiltered copy, so new data appears
           // unfiltered until the search text changes again.
           adapter.setData(items);
           adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView toolbar) {
                toolbar.showDefaultBackButton(0);
                toolbar.hideRightButton();
                toolbar.setTitle(getString(R.string.Existing_List));
            }
        };
    }

    @Override
    public void onItemClick(ChecklistTemplate item) {
        if (item == null) {
            return;
        }

        // The presenter is told about the choice before the fragment is popped.
        if (mPresenter != null) {
            mPresenter.onTemplateSelect(item);
        }
        onClose();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }
}
