package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests to join a chat: each can be approved or denied, or all at once.
 */
public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements MemberRequestsView {
    private final List<BinderFeed> requests = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MemberRequestsPresenterImpl();
        mPresenter.initialize((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mx_member_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.list_member_requests);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> mPresenter.approveInviteRequest(requests.get(position)));
        list.setOnItemLongClickListener((parent, v, position, id) -> {
            mPresenter.denyInviteRequest(requests.get(position));
            return true;
        });
        view.findViewById(R.id.btn_approve_all).setOnClickListener(v -> mPresenter.approveAllRequests(new ArrayList<>(requests)));
        view.findViewById(R.id.btn_deny_all).setOnClickListener(v -> mPresenter.denyAllRequests(new ArrayList<>(requests)));
        mPresenter.onViewCreate(this);
    }

    private void refresh() {
        adapter.clear();
        for (BinderFeed feed : requests) {
            adapter.add(UserNameUtil.getActorFullName(feed.getActor()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        requests.clear();
        requests.addAll(feeds);
        refresh();
    }

    @Override
    public void notifyItemsCreated(List<BinderFeed> feeds) {
        requests.addAll(feeds);
        refresh();
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        for (BinderFeed feed : feeds) {
            int i = requests.indexOf(feed);
            if (i >= 0) {
                requests.set(i, feed);
            }
        }
        refresh();
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
