/*
 * Shows who has and has not read one binder feed, using a grouped RecyclerView adapter.
 * onViewCreated builds a fresh presenter and adapter, unwraps the feed from the "BinderFeedVO"
 * argument, and calls the presenter in the fixed order initialize, onViewCreate,
 * fetchReadReceipts. The presenter answers through setReadStatus and onUserEnterBinder, which hand
 * the data to the adapter; onDestroyView releases the presenter's interactor.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsDetailFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, ReadReceiptsView {

    private RecyclerView recyclerView;
    private ReadReciptsAdapter adapter;

    private ReadReceiptsPresenter presenter;
    private BinderFeed feed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter for each view creation, so a recreated view never reuses an interactor
        // from an earlier one.
        this.presenter = new ReadReceiptsPresenterImpl();
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ReadReciptsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // If the unwrapped VO or the feed converted from it is null, no presenter call is made and
        // the list stays empty.
        BinderFeedVO feedVO = Parcels.unwrap(getArguments().getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            feed = feedVO.toBinderFeed();
            if (feed != null) {
                // initialize must come before onViewCreate, which builds the interactor from this
                // binder object; fetchReadReceipts only reaches the interactor after that.
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);
                presenter.fetchReadReceipts(feed);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is made in onViewCreated, so it is released with the view.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // Sets the title and a left chevron image button; onClick finishes the host activity when
        // the clicked view has id btn_left_image.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Info);
                actionBarView.showLeftButtonAsImage(R.drawable.ic_chevron_left);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_image) {
            getActivity().finish();
        }
    }

    @Override
    public void setReadStatus(List<BinderInteractor.ReadStatus> statuses) {
        // setReadStatuses regroups the data, then changeDataSet makes the RecyclerView redraw.
        if (adapter != null) {
            adapter.setReadStatuses(statuses);
            adapter.changeDataSet();
        }

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (adapter != null) {
            // The adapter updates one member's timestamp and redraws itself.
            adapter.onUserEnterBinder(status);
        }
    }
}
