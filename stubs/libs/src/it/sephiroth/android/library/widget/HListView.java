/*
 * Stand-in for it.sephiroth.android.library.widget.HListView (a horizontal list view from a
 * library that no registry serves): a list view with single choice and smooth scrolling.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
