package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.List;

/**
 * Pairs the transaction details view with its presenter.
 */
public interface TransactionContract {

    interface View extends FlowDetailsView {

        /**
         * Notify flow details UI that new step has been created.
         */
        void notifyStepsCreated(List<BinderTransaction.Step> steps);

        /**
         * Notify flow details UI that step has been updated.
         */
        void notifyStepsUpdated(List<BinderTransaction.Step> steps);

        /**
         * Notify flow details UI that step has been deleted.
         */
        void notifyStepsDeleted(List<BinderTransaction.Step> steps);

        /**
         * Notify flow details UI that this transaction is updated.
         */
        void notifyTransactionUpdated();
    }

    class PresenterImpl extends AbsFlowDetailsPresenter<View, BinderTransaction>
            implements BinderInteractor.OnTransactionCallback, BinderTransactionInteractor.OnBinderTransactionCallback {

        private BinderTransactionInteractor transactionInteractor;

        @Override
        public void initialize(BinderFlow baseFlow) {
            super.initialize(baseFlow);
            // The step interactor exists only after initialize, so subscribeStepList must not be
            // called before it or after cleanup.
            transactionInteractor = new BinderTransactionInteractorImpl();
        }

        /**
         * Get a list of transaction steps and listen on the step update events.
         */
        public void subscribeStepList() {
            // init binds the transaction and this callback, and must run before subscribeSteps.
            transactionInteractor.init(mBaseObject, this);
            transactionInteractor.subscribeSteps();
        }

        /**
         * Listen on transaction update events.
         */
        public void subscribeTransList() {
            // Without a binder interactor no transaction updates are received, and nothing reports
            // this.
            if (mBinderInteractor != null) {
                // listen on the update events from Binder Interactor
                mBinderInteractor.setOnTransactionCallback(this);
                // subscribe all transactions
                mBinderInteractor.subscribeTransactions(null);
            }
        }

        /**
         * Clean up all the data used by this presenter
         */
        @Override
        public void cleanup() {
            // Clearing the field makes a second cleanup call a no-op for the step interactor.
            super.cleanup();
            if (transactionInteractor != null) {
                transactionInteractor.cleanup();
                transactionInteractor = null;
            }
        }

        /**
         * Called when there are transaction steps created.
         *
         * @param steps a list of created transaction steps
         */
        @Override
        public void onTransStepsCreated(List<BinderTransaction.Step> steps) {
            // Step events that arrive while no view is attached are dropped.
            if (mView != null) {
                mView.notifyStepsCreated(steps);
            }
        }

        /**
         * Called when there are transaction steps updated.
         *
         * @param steps a list of updated transaction steps
         */
        @Override
        public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                mView.notifyStepsUpdated(steps);
            }
        }

        /**
         * Called when there are transaction steps deleted.
         *
         * @param steps a list of deleted transaction steps
         */
        @Override
        public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                mView.notifyStepsDeleted(steps);
            }
        }

        /**
         * Called when there are transaction updated.
         *
         * @param transactions a list of updated transactions
         */
        @Override
        public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
            // Updates for other transactions are ignored. Each entry equal to the shown
            // transaction triggers one notification, so duplicate entries notify more than once.
            if (transactions != null) {
                for (BinderTransaction tran : transactions) {
                    if (mBaseObject != null && mBaseObject.equals(tran)) {
                        if (mView != null) {
                            mView.notifyTransactionUpdated();
                        }
                    }
                }
            }
        }

        /**
         * Unused in this presenter
         */
        @Override
        public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
            // do nothing
        }

        /**
         * Unused in this presenter
         */
        @Override
        public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
            // do nothing
        }
    }
}
