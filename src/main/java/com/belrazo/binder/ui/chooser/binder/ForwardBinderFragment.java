/*
 * A binder chooser for forwarding. Picking a writable binder closes the adaptive UI and passes the
 * binder and arguments to the presenter, which posts an action event, instead of opening a further
 * chooser. The row accessory is hidden on every row.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public class ForwardBinderFragment extends SelectBinderFragment {
    public final static String TAG = "forward_binder_fragment";

    @Override
    protected void onBoardSelected(UserBinder userBinder) {
        // Checks canWrite directly, because the accessory here is always hidden and the base check
        // would block every binder.
        if (!super.canWrite(userBinder)) {
            Log.w(TAG, "onBoardSelected(), you\'re viewer!");
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());
        if (mPresenter != null)
            mPresenter.onBoardSelected(userBinder, getArguments());
    }

    @Override
    protected boolean isCellAccessoryVisible(UserBinder userBinder) {
        return false;
    }
}
