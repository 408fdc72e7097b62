/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView (the HListView library, which no
 * registry serves): the base of its list views, here a plain android.widget.ListView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class AdapterView<T extends Adapter> extends ListView {

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
