/*
 * Supplies the region list view with the telephony call-in numbers from LiveMeetManager, holding
 * the view only between onViewCreate and onViewDestroy; initialize and cleanup do nothing.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.meet.LiveMeetManager;

public class SelectRegionPresenterImpl implements SelectRegionPresenter{

      @SuppressWarnings("unused")
      private static final String TAG = SelectRegionPresenterImpl.class.getSimpleName();

      private SelectRegionView view;

    /**
     * * lifecycle
     */
    @Override
    public void initialize(Void args) {

    }

    @Override
    public void cleanup() {

    }

    /**
     * * lifecycle
     */
    @Override
    public void onViewCreate(SelectRegionView view) {
        this.view = view;
        // The list is pushed once per view attach, and no later updates are sent.
        this.view.setListItems(LiveMeetManager.getInst().getTelephonyCallinNumbers());
    }

    /**
     * * lifecycle
     */
    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}
