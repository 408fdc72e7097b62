package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserFlow;
import java.util.List;

public interface UserFlowsInteractor extends Interactor {

    void init(OnUserFlowCallback d);

    void subscribe(Interactor.Callback<List<UserFlow>> callback);

    void subscribe(boolean filterTodo, Interactor.Callback<List<UserFlow>> callback);

    void access(UserFlow flow, Interactor.Callback<Void> callback);

    void dismiss(UserFlow flow, Interactor.Callback<Void> callback);

    void cleanup();

    interface OnUserFlowCallback {
        void onUserFlowsCreated(List<UserFlow> flows);

        void onUserFlowsUpdated(List<UserFlow> flows);

        void onUserFlowsDeleted(List<UserFlow> flows);
    }
}
