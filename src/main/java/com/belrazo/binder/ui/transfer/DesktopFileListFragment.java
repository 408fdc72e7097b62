/*
 * Transfer file list that takes its API from the current TransferManager, shows a plain Back
 * button and closes itself with RESULT_OK once a download completes.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;

import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.List;

public class DesktopFileListFragment extends TransferFileListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDownloadFileComplete(List<String> downloadPaths) {
        // Rotation is unlocked first; the list is refreshed only for a null path list, which the
        // asynchronous download mode reports, and then the progress is hidden.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (downloadPaths == null) {
            adapter.notifyDataSetChanged();
        }
        hideProgress();
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    protected void getApi(Activity activity) {
        // Without a current manager the api field keeps its previous value, which is attached
        // again if set.
        if (TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }
        if (api != null) {
            api.attach(activity);
        }
    }

    @Override
    protected void checkLeftButton() {
        if (mActionBarView != null) {
            mActionBarView.showDefaultBackButton(FileBrowserFragment.LeftButtonState.BACK, R.string.Back);
        }
    }
}
