/*
 * Base for clickable table cells. The cell registers itself as its own click listener and forwards
 * each click, with its index path, to an optional OnCellClickListener. initChildViews finds the
 * accessory image, applies the default background, and later widens the accessory's touch area by
 * 30 pixels on every side. The accessory can be set from an enum, a drawable or a resource id. An
 * internal listener reports accessory clicks and long clicks together with the index path.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

abstract public class AbsUITableCellView extends UITableItemView implements View.OnClickListener {

    protected OnCellClickListener onCellClickListener;

    protected ImageView accessoryView;

    public AbsUITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // Calling super keeps the registration away from any subclass override of
        // setOnClickListener that runs during construction.
        super.setOnClickListener(this);
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(v, indexPath);
        }
    }

    @Override
    protected void initChildViews() {
        accessoryView = (ImageView) findViewById(R.id.accessory);
        setDefaultBackgroundColor();
        if (accessoryView != null) {
            // Posted so that the hit rect is read later on the UI thread rather than during setup,
            // when the child may not have bounds yet.
            post(getTouchDelegateAction(this, accessoryView, 30, 30, 30, 30));
        }
    }

    /**
     * Needs initChildViews to have found an accessory view. NONE hides it, CHECKMARK and
     * DISCLOSURE show their drawables, and any other value makes the view visible with whatever
     * image it already holds.
     */
    public void setAccessory(AccessoryType accessoryType) {
        if (accessoryType == AccessoryType.NONE) {
            accessoryView.setVisibility(View.GONE);
            return;
        }

        accessoryView.setVisibility(View.VISIBLE);
        switch (accessoryType) {
            case CHECKMARK:
                accessoryView.setImageResource(R.drawable.acessory_checkmark);
                break;
            case DISCLOSURE:
                accessoryView.setImageResource(R.drawable.accessory_disclosure);
                break;
            default:
                // nothing to do
        }
    }

    public void setAccessory(Drawable accessory) {
        // A null drawable hides the accessory rather than clearing its image.
        if (accessory == null) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(accessory);
        }
    }

    public void setAccessory(int accessoryResId) {
        // Resource id 0 is the hide signal, mirroring the null drawable case above.
        if (accessoryResId == 0) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(accessoryResId);
        }
    }

    @Override
    public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener listener) {
        // If there is no accessory view, nothing is wired up, but the listener is still stored in
        // the inherited field below.
        if (listener != null && accessoryView != null) {
            // The anonymous listeners read me.indexPath at click time, so they report the index
            // path current then, not the one at setup.
            final AbsUITableCellView me = this;
            accessoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCellAccessoryClick(v, me.indexPath);
                }
            });
            accessoryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onCellAccessoryLongClick(v, me.indexPath);
                }
            });
        }

        this.internalAccessoryListener = listener;
    }

    @Override
    public void setIndexPath(IndexPath indexPath) {
        super.setIndexPath(indexPath);
        // Reapplies the inherited line colors whenever the index path changes.
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    // Static utility methods
    protected static Runnable getTouchDelegateAction(final View parentView, final View flagView,
            final int topT, final int bottomT, final int leftT, final int rightT) {

        return new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                flagView.getHitRect(delegateArea);

                // Math.max drops negative insets, so the area can only grow. For example, a 40x40
                // hit rect with 30 on each side becomes 100x100.
                delegateArea.top -= Math.max(0, topT);
                delegateArea.bottom += Math.max(0, bottomT);
                delegateArea.left -= Math.max(0, leftT);
                delegateArea.right += Math.max(0, rightT);

                TouchDelegate expanded = new TouchDelegate(delegateArea, flagView);

                // A view holds only one TouchDelegate, so this replaces any earlier one on the
                // parent.
                parentView.setTouchDelegate(expanded);
            }
        };
    }

}
