package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTransaction;
import java.util.List;

public interface BinderTransactionInteractor extends Interactor {

    void init(BinderTransaction transaction, OnBinderTransactionCallback callback);

    void subscribeSteps();

    void cleanup();

    interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> steps);

        void onTransStepsUpdated(List<BinderTransaction.Step> steps);

        void onTransStepsDeleted(List<BinderTransaction.Step> steps);
    }
}
