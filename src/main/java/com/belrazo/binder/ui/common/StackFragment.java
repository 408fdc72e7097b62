package com.belrazo.binder.ui.common;

import android.support.v4.app.DialogFragment;

/**
 * On a tablet, the dialog that holds a stack of screens; closing it closes them all.
 */
public class StackFragment extends DialogFragment {
}
