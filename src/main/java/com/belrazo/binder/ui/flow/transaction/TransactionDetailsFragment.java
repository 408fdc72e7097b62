/*
 * Shows a transaction's details screen by pairing a TransactionContract presenter with a
 * TransactionViewHolder header. The action bar title is taken from the transaction. Once flow data
 * is ready, it subscribes to transaction and step updates. Presenter callbacks arrive through the
 * contract's view methods: any step creation, update or deletion rebuilds the whole step list, and
 * a transaction update refreshes only the status badge.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionContract.PresenterImpl, BinderTransaction, TransactionViewHolder>
        implements TransactionContract.View {
    public static final String TAG = "TransactionDetailsFragment";

    @Override
    protected TransactionContract.PresenterImpl getPresenter() {
        // Returns a new presenter on each call.
        return new TransactionContract.PresenterImpl();
    }

    @Override
    protected TransactionViewHolder createHeaderViewHolder() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details, null, false);
        // The fragment passes itself as the header's item click listener.
        return new TransactionViewHolder(getContext(), v, this);
    }

    @Override
    protected void updateTitle() {
        if (mBaseObject == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }
        // A null or empty title leaves the current action bar title unchanged.
        if (mActionBarView != null && !TextUtils.isEmpty(mBaseObject.getTitle())) {
            mActionBarView.setTitle(mBaseObject.getTitle());
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow baseFlow) {
        // The base class handles the flow data first; both subscriptions are then started only if
        // a presenter exists.
        super.onFlowDataReady(baseFlow);
        if (mPresenter != null) {
            mPresenter.subscribeTransList();
            mPresenter.subscribeStepList();
        }
    }

    @Override
    public void notifyStepsCreated(List<BinderTransaction.Step> steps) {
        // The step list argument is not used; the holder redraws every step from its transaction.
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsUpdated(List<BinderTransaction.Step> steps) {
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyStepsDeleted(List<BinderTransaction.Step> steps) {
        if (mViewHolder != null) {
            mViewHolder.reloadSteps();
        }
    }

    @Override
    public void notifyTransactionUpdated() {
        // Skipped when the fragment is no longer attached to an activity.
        if(getActivity() == null) {
            return;
        }

        if (mViewHolder != null) {
            mViewHolder.updateStatus();
        }

    }

    /**
     * Leaves the menu empty, so the transaction itself has no context menu entries.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //do nothing
    }
}
