/*
 * When the sign panel title is tapped, it opens the signer list of the fragment held by the owning
 * AssignFieldsRunnable.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

final class SignTitleClickListener implements View.OnClickListener {
    private AssignFieldsRunnable owner;

    SignTitleClickListener(AssignFieldsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.fragment.openSignerList();
    }
}
