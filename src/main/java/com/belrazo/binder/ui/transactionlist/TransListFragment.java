/*
 * Shows the transactions of one binder that are assigned to the current user, with the most
 * recently updated first, and opens a transaction's flow when its row is tapped. The fragment
 * creates its presenter in onCreate with the "binderId" argument. It builds the adapter in
 * onViewCreated and only then hands itself to the presenter. The presenter later pushes a full
 * list through setListItems and incremental changes through the notify methods. Those change
 * handlers do nothing once the fragment has no activity.
 */
package com.belrazo.binder.ui.transactionlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

public class TransListFragment extends MvpListFragment<TransListContract.Presenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, TransListContract.View {
    private static final String TAG = TransListFragment.class.getSimpleName();
    private TransactionListAdapter adapter;

    /**
     * Orders by updated time, descending: lhs at 5 and rhs at 9 gives 1, so the newer rhs sorts
     * first; equal times give 0.
     */
    private Comparator<BinderTransaction> transactionComparator = new Comparator<BinderTransaction>() {
        @Override
        public int compare(final BinderTransaction lhs, BinderTransaction rhs) {
            long time1 = lhs.getUpdatedTime();
            long time2 = rhs.getUpdatedTime();

            return (time1 < time2) ? 1 : ((time1 > time2) ? -1 : 0);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new TransListPresenterImpl();
        // With no arguments bundle the presenter is initialized with a null id.
        String binderId = getArguments() == null ? null : getArguments().getString("binderId");
        Log.i(TAG, "onCreate: binderId={}", binderId);
        mPresenter.initialize(binderId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the presenter is attached, because setListItems drops any
        // list that arrives while the adapter is null.
        adapter = new TransactionListAdapter(getContext());
        setListAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderTransaction> transactions) {
        // A null list leaves the current rows untouched; otherwise the rows are fully replaced and
        // re-sorted.
        if (transactions != null && adapter != null) {
            adapter.clear();
            adapter.addAll(transactions);
            adapter.sort(transactionComparator);
        }
    }

    @Override
    public void notifyTransactionsCreated(List<BinderTransaction> transactions) {
        // No activity means the fragment is detached, so late callbacks are ignored.
        if (getActivity() == null) {
            return;
        }

        if (adapter != null && transactions != null) {
            // Only non-null transactions assigned to the current user are added, matching the
            // filter used for the initial list; the sort runs only when at least one row was
            // added.
            boolean added = false;
            for (BinderTransaction transaction : transactions) {
                if (transaction != null && transaction.isAssignedToMe()) {
                    adapter.add(transaction);
                    added = true;
                }
            }
            if (added) {
                adapter.sort(transactionComparator);
            }
        }
    }

    @Override
    public void notifyTransactionsUpdated(List<BinderTransaction> transactions) {
        if (getActivity() == null) {
            return;
        }

        // Changed rows are only redrawn, not replaced or re-sorted. Changed transactions no longer
        // assigned to the current user are removed from the list.
        if (adapter != null) {
            // Null entries are skipped; any other entry, kept or removed, leads to one redraw at
            // the end.
            boolean update = false;
            if (transactions != null) {
                for (BinderTransaction transaction : transactions) {
                    if (transaction != null && transaction.isAssignedToMe()) {
                        update = true;
                    } else if (transaction != null) {
                        adapter.remove(transaction);
                        update = true;
                    }
                }
            }
            if (update) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyTransactionsDeleted(List<BinderTransaction> transactions) {
        if (getActivity() == null) {
            return;
        }

        if (adapter != null && transactions != null) {
            // Change notifications are switched off so the removals are followed by a single
            // refresh instead of one per row.
            adapter.setNotifyOnChange(false);
            for (BinderTransaction transaction : transactions) {
                // Only transactions assigned to the current user are removed; the create and
                // initial-list paths add no others.
                if (transaction != null && transaction.isAssignedToMe()) {
                    adapter.remove(transaction);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // open the flow of the clicked transaction
        BinderTransaction transaction = adapter.getItem(position);
        if (mPresenter != null) {
            // The flow is fetched asynchronously; navigation happens only if the fragment is still
            // attached and a flow came back, and errors are only logged.
            mPresenter.fetchFlow(transaction, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    if (getActivity() != null && flow != null) {
                        Navigator.navigateToFlow(getContext(), flow, false);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasNavi) {
        // The same title and right-hand Close button are set whatever hasNavi is.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView mActionBarView) {
                mActionBarView.setTitle(R.string.Title_Transactions);
                mActionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The right text button is the Close button set in getBarConfiguration; it tears down the
        // adaptive UI hosting this fragment.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    final class TransactionListAdapter extends EnhancedArrayAdapter<BinderTransaction> {

        public TransactionListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            // Each row inflates the item layout without a parent and keeps its title view in a
            // holder stored as the view's tag, which bindView reads back.
            TransactionViewHolder viewHolder = new TransactionViewHolder();

            View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);

            view.setTag(viewHolder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderTransaction transaction = getItem(position);
            TransactionViewHolder viewHolder = (TransactionViewHolder) view.getTag();
            // For a null item the row keeps the title it was last bound with.
            if (transaction != null) {
                viewHolder.titleView.setText(transaction.getTitle());
            }
        }

        final class TransactionViewHolder {

            public TextView titleView;

            TransactionViewHolder() {
            }
        }
    }
}
