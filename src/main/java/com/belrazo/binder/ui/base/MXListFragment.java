/*
 * List fragment base that gives MvpView screens a progress HUD, toast errors and dialogs that wait
 * for resume. showDialog reads the paused flag kept by onPause and onResume. While paused it
 * queues dialogs by tag, and onResume shows them in request order through the fragment's manager.
 */
package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.util.LinkedHashMap;

/**
 * The list fragment for sdk
 */
public abstract class MXListFragment extends ListFragment implements MvpView,
        AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    /**
     * False until the first onPause, so dialogs requested before then show at once.
     */
    private boolean paused;
    private final static String logTag = MXListFragment.class.getSimpleName();
    /**
     * A second request with the same tag while paused replaces the queued dialog but keeps its
     * place in the order.
     */
    private LinkedHashMap<String, DialogFragment> pendingDialogs = new LinkedHashMap<String, DialogFragment>();
    /**
     * Set by subclasses; it is used only to unbind drawables in onDestroyView.
     */
    protected View mRootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // pop/push dialogs
        for (String key : pendingDialogs.keySet()) {
            DialogFragment dialog = pendingDialogs.get(key);
            // Both this replay and the direct path in showDialog use getFragmentManager().
            dialog.show(super.getFragmentManager(), key);
        }
        pendingDialogs.clear();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(final String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    public void showDialog(DialogFragment dialogFragment, String tag) {

        Log.i(logTag, "showDialog(), tag={}, mPaused={}", tag, paused);
        if (paused) {
            pendingDialogs.put(tag, dialogFragment);
        } else {
            dialogFragment.show(super.getFragmentManager(), tag);
        }
    }

    /**
     * Null supplies no custom view for alert dialogs.
     */
    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {

    }
}
