/*
 * Connects the tools view to ToolsInteractorImpl. initialize creates the interactor with a
 * context, onViewCreate loads the tools synchronously and pushes them into the view, and save
 * forwards the active entries. initialize must come before onViewCreate, which uses the interactor
 * without a null check.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

public class ToolsPresenterImpl implements ToolsPresenter {

    private static final String TAG = ToolsPresenterImpl.class.getSimpleName();

    private ToolsView view;

    private ToolsInteractor interactor;

    @Override
    public void initialize(Context context) {
        this.interactor = new ToolsInteractorImpl();
        interactor.initialize(context);
    }

    @Override
    public void onViewCreate(ToolsView v) {
        this.view = v;
        List<ToolEntry> results = interactor.load();
        view.setListItems(results);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(List<ToolEntry> entries) {
        if (interactor != null) {
            interactor.save(entries);
        }
    }

    @Override
    public void cleanup() {

    }

}
