/*
 * Stands in for RebindReportingHolder of the recyclerview-multiselect library (not served by any
 * registry): a row holder told each time it is laid out for an item again, so that the selection
 * state kept outside the adapter can be applied to it.
 */
package android.support.v7.widget;

import android.view.View;

public abstract class RebindReportingHolder extends RecyclerView.ViewHolder {

    public RebindReportingHolder(View itemView) {
        super(itemView);
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                if (getPosition() != RecyclerView.NO_POSITION) {
                    onRebind();
                }
            }
        });
    }

    protected abstract void onRebind();
}
