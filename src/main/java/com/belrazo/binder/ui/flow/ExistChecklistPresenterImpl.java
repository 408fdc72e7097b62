package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

/**
 * Loads a flow's checklist templates and announces which one the user selects. initialize
 * registers this presenter on the event bus even when the flow is null, and creates the flow
 * interactor only for a non-null flow. cleanup releases the interactor and unregisters from the
 * bus. onViewCreate subscribes to the templates and passes each result to the view.
 * onTemplateSelect posts the chosen template to the bus.
 */
public class ExistChecklistPresenterImpl extends MvpPresenterBase<ExistChecklistView, BinderFlow> implements ExistChecklistPresenter {

    private static final String TAG = ExistChecklistPresenterImpl.class.getSimpleName();
    private BinderFlowInteractor interactor;
    private BinderFlow flow;

    @Override
    public void initialize(BinderFlow object) {
        // Registration happens before the null check, so cleanup's unregister always has a
        // matching register once initialize has run.
        BusProvider.getInstance().register(this);
        if (object == null) {
            return;
        }
        flow = object;
        interactor = new BinderFlowInteractorImpl();
        // Only the flow is supplied; the other four arguments stay null.
        interactor.init(flow, null, null, null, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ExistChecklistView view) {
        super.onViewCreate(view);
        mView = view;
        // interactor is null here if initialize received a null flow; there is nothing to subscribe then.
        if (interactor == null) {
            return;
        }
        interactor.subscribeChecklistTemplates(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // Each result replaces the whole list shown by the view.
                List<ChecklistTemplate> list = (List<ChecklistTemplate>) result;
                if (mView != null) {
                    mView.setListData(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void onTemplateSelect(ChecklistTemplate template) {
        // event 196 reports the selected checklist template
        ActionEvent event = new ActionEvent(template, 196);
        BusProvider.getInstance().post(event);
    }
}
