/*
 * Lets the user pick a binder as the destination for shared or opened content, and hands that
 * binder back to the calling screen. A tapped list item or a newly created binder goes through one
 * write-permission check. It is then copied into a UserBinderVO, stored under
 * "extra_open_in_binder", and returned with RESULT_OK. A null list item cancels the chooser
 * instead. Pressing the right-text button clears the pending open-in URIs before the superclass
 * handles the click.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class OpenInFragment extends SelectBinderFragment {
    private static final String TAG = OpenInFragment.class.getSimpleName();

    public OpenInFragment() {
    }

    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Hides the keyboard before the result is delivered so it is not left showing over the
        // next screen.
        AndroidUtils.hideSoftKeyboard(getActivity(), v);
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        // A position with no item cancels the whole chooser with RESULT_CANCELED and no data.
        if (binder != null) {
            setResultBinder(binder);
        } else {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        Log.v(TAG, "onNewBoardCreated()");
        // A binder created from this screen is returned like a picked one, so it must also pass
        // the write check.
        setResultBinder(binder);
    }

    @Override
    public void onClick(View v) {
        // Dropping the stored URIs here means the shared content is not carried over to a later
        // open.
        if (v.getId() == R.id.btn_right_text) {
            // clear open in
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
        super.onClick(v);
    }

    private void setResultBinder(UserBinder binder) {
        // A binder the user cannot write to is ignored with only a log line: no result is sent and
        // the chooser stays open.
        if (!super.canWrite(binder)) {
            Log.w(TAG, "onBinderClick(), you're viewer!");
            return;
        }

        Intent intent = new Intent();
        // Reuses the fragment's own arguments, when present, so any extras the caller passed in
        // come back with the result.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The entity is copied into a value object and wrapped with Parceler because bundle extras
        // must be Parcelable.
        UserBinderVO binderVo = new UserBinderVO();
        binderVo.copyFrom(binder);

        bundle.putParcelable("extra_open_in_binder", Parcels.wrap(binderVo));

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
