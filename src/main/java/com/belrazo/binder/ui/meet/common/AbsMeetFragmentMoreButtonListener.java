/*
 * Builds and shows a list dialog of extra meeting options on each tap. The fragment supplies the
 * adapter from the tapped view and builder, and a chosen row's adapter item id is passed back to
 * onMoreOptionItemClick.
 */
package com.belrazo.binder.ui.meet.common;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.belrazo.sdk.R;

final class AbsMeetFragmentMoreButtonListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    final AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentMoreButtonListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter adapter = fragment.createMoreOptions(view, builder);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // The fragment receives the adapter's id for the tapped row, narrowed from long to
                // int, not the raw row position.
                fragment.onMoreOptionItemClick((int) adapter.getItemId(which));
            }

        });
        // Stored on the fragment so the open dialog stays reachable from it; each tap replaces the
        // previous reference.
        fragment.mAlertDialog = builder.create();
        fragment.mAlertDialog.show();
    }

}
