/*
 * Base RecyclerView holder whose subclasses bind a position and handle item clicks. When hooked,
 * which is the default, a long click stores an "item_view" marker and the adapter position in the
 * item view's tags for whoever handles the long click afterwards, and a plain click is routed to
 * onItemClick() with the current adapter position.
 */
package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.sdk.R;

abstract public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(final View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder(final View itemView, boolean isHooked) {
        super(itemView);
        if (isHooked) {
            // tag the long-clicked item view with its adapter position
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(v -> {
                v.setTag(R.id.tag_key_1, "item_view");
                v.setTag(R.id.tag_key_2, getAdapterPosition());
                // Returning false leaves the long click unconsumed, so the view's normal
                // long-click handling, such as a context menu, still runs and can read the tags
                // just set.
                return false;
            });

            // The position is read when the click happens rather than at bind time, so it follows
            // later moves; it can be RecyclerView.NO_POSITION while the adapter is updating.
            itemView.setOnClickListener(v -> onItemClick(v, getAdapterPosition()));
        }
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View v, int position);
}
