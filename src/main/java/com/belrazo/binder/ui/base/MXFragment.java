/*
 * Base fragment for MvpView screens that adds a content-view scheme, dialogs that wait for resume,
 * and a kept child fragment manager for retained instances. Subclasses build their UI in
 * onCreateView(Bundle) by calling setContentView, which uses the inflater and container captured
 * by the framework's onCreateView. The stored view is returned to the framework and cleared in
 * onDestroyView. For retained fragments, onAttach captures the child fragment manager on first
 * attach and writes it back into Fragment's private field through reflection on later attaches.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * All the fragment linked to sdk should extend from this class
 */

public abstract class MXFragment extends Fragment implements MvpView,
        AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate, AlertDialogFragment.OnDismissListener {

    /**
     * Container and inflater are set only between onCreateView and onDestroyView, and
     * setContentView(int) needs both.
     */
    private ViewGroup container;
    private View contentView;
    private boolean paused;
    private final static String logTag = MXFragment.class.getSimpleName();
    /**
     * Dialogs requested while paused, keyed by tag in request order; a repeated tag replaces the
     * queued dialog.
     */
    private LinkedHashMap<String, DialogFragment> pendingDialogs = new LinkedHashMap<String, DialogFragment>();
    protected LayoutInflater mInflater;
    protected View mRootView;
    /**
     * Cleared in onDestroyView, so the next onAttach captures a fresh manager instead of
     * re-injecting the old one.
     */
    private FragmentManager retainedChildFragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Re-inject the kept child fragment manager into a retained fragment
        if (this.getRetainInstance()) {
            if (retainedChildFragmentManager != null) {
                try {
                    // Writes the stored manager into Fragment's private mChildFragmentManager
                    // field. If the field is missing or inaccessible, only the stack trace is
                    // printed and the framework's own manager stays.
                    Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFMField.setAccessible(true);
                    childFMField.set(this, retainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                retainedChildFragmentManager = this.getChildFragmentManager();
            }
        }
    }

    /**
     * Returns the child fragment manager kept for this fragment, obtaining it on first use.
     * @return The kept child fragment manager
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        // Captures the child manager on first call if onAttach has not.
        if (retainedChildFragmentManager == null)
            retainedChildFragmentManager = this.getChildFragmentManager();
        return retainedChildFragmentManager;
    }

    //This is to simulate onCreateView with SavedInstanceState
    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no initialized application delegate, the host activity is finished and onCreate
        // returns early.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            // crash case
            getActivity().finish();
            return;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        this.container = container;
        // Lets subclasses call setContentView; if none did, the framework's default view is
        // returned instead.
        onCreateView(savedInstanceState);
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return contentView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AndroidUtils.unbindDrawables(mRootView);
        mInflater = null;
        this.container = null;
        this.contentView = null;
        this.retainedChildFragmentManager = null;
        MXProgressHUD.destory(this.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected View getContentView() {
        return this.contentView;
    }

    protected void setContentView(int layoutResID) {
        // Inflates against the captured container for its layout parameters without attaching. It
        // must run while mInflater is set, that is from onCreateView(Bundle) until onDestroyView.
        View layout = mInflater.inflate(layoutResID, this.container, false);
        this.setContentView(layout);
    }

    protected void setContentView(View view) {
        this.contentView = view;
    }

    public View findViewById(int resId) {
        View view = null;
        // Null until a content view has been set.
        if (contentView != null)
            view = contentView.findViewById(resId);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // False until the first onPause, so earlier showDialog calls show at once.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // pop/push dialogs
        for (String key : pendingDialogs.keySet()) {
            DialogFragment dialog = pendingDialogs.get(key);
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
            // While running, the dialog is shown through the child fragment manager.
            dialogFragment.show(super.getChildFragmentManager(), tag);
        }
    }

    /**
     * Null supplies no custom view for the alert dialog.
     */
    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        //User can override this to return a custom view
        return null;
    }

    /**
     * Empty alert callbacks for subclasses to override.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onDismiss(AlertDialogFragment dialogFragment) {
    }
}
