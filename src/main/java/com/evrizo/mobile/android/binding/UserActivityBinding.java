/*
 * Binds the user activity layout. A UserActivity supplies the title and summary text; a
 * PresenceActionHolder supplies the title's left icon, the summary's visibility and the footer
 * label. Two click listeners send root and icon taps to the holder. The setters set bits 0x1
 * (activity) and 0x2 (holder) under the lock, and invalidateAll sets 0x4 (all); executeBindings
 * takes the bits and updates views through masks 0x5 and 0x6, which both include the
 * full-invalidation bit.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.evrizo.mobile.android.R;

public class UserActivityBinding extends UserActivityBaseBinding  implements com.evrizo.mobile.android.view.click.PositionClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * imageView5 in slot 5 is mapped by id only; it becomes badgeView, which gets no binding and
     * keeps its tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageView5, 5);
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener mClickListener1;
    @Nullable
    private final android.view.View.OnClickListener mClickListener2;

    public UserActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private UserActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes titleView, 3 iconView, 2 summaryView, 4 footerView and 5 badgeView; slot
        // 0 is the root layout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            );
        this.titleView.setTag(null);
        this.iconView.setTag(null);
        this.summaryView.setTag(null);
        this.footerView.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener1 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 1);
        mClickListener2 = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUserActivity(@Nullable com.evrizo.mobile.android.UserActivity UserActivity) {
        this.userActivity = UserActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Ids 5 and 1 sent here match the ids setVariable uses for the same variables.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setWidgetModel(@Nullable com.evrizo.mobile.android.widgets.PresenceActionHolder WidgetModel) {
        this.widgetModel = WidgetModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Routing through the setters keeps the dirty bits and property notifications that a bare
     * field write would skip.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (5 == variableId) {
            setUserActivity((com.evrizo.mobile.android.UserActivity) variable);
        } else if (1 == variableId) {
            setWidgetModel((com.evrizo.mobile.android.widgets.PresenceActionHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.UserActivity userActivity = this.userActivity;
        java.lang.String userActivityNote = null;
        int widgetModelActionableBoolean8Int0 = 0;
        java.lang.String widgetModelActionLabel = null;
        java.lang.String userActivityDescription = null;
        com.evrizo.mobile.android.widgets.PresenceActionHolder widgetModel = this.widgetModel;
        android.graphics.drawable.Drawable widgetModelPresenceIcon = null;
        boolean widgetModelActionable = false;

        // A null userActivity leaves the description and note null, so titleView and summaryView
        // are given null text.
        if ((dirtyFlags & 0x5L) != 0) {

            if (userActivity != null) {
                // read userActivity.getNote()
                userActivityNote = userActivity.getNote();
                // read userActivity.getDescription()
                userActivityDescription = userActivity.getDescription();
            }
        }
        // A null holder leaves the icon and label null and hasNote false, so summaryView gets 8
        // (GONE).
        if ((dirtyFlags & 0x6L) != 0) {

            if (widgetModel != null) {
                // read widgetModel.getPresenceIcon()
                widgetModelPresenceIcon = widgetModel.getPresenceIcon();
                // read widgetModel.getLabel()
                widgetModelActionLabel = widgetModel.getLabel();
                // read widgetModel.hasNote()
                widgetModelActionable = widgetModel.hasNote();
            }
            // Bits 0x8 and 0x10 only record the branch taken; the updates below test 0x6, 0x5 and
            // 0x4.
            if((dirtyFlags & 0x6L) != 0) {
                if(widgetModelActionable) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read widgetModel.hasNote() ? View.VISIBLE : View.GONE
                widgetModelActionableBoolean8Int0 = widgetModelActionable ? 0 : 8;
        }

        // summaryView is fed from both variables: its visibility comes from the holder and its
        // text from the activity. For example, hasNote false with note "In a meeting" still sets
        // the text, but the view stays GONE.
        if ((dirtyFlags & 0x6L) != 0) {

                TextViewBindingAdapter.setDrawableLeft(this.titleView, widgetModelPresenceIcon);
                this.summaryView.setVisibility(widgetModelActionableBoolean8Int0);
                TextViewBindingAdapter.setText(this.footerView, widgetModelActionLabel);
        }
        if ((dirtyFlags & 0x5L) != 0) {

                TextViewBindingAdapter.setText(this.titleView, userActivityDescription);
                TextViewBindingAdapter.setText(this.summaryView, userActivityNote);
        }
        // Both listeners depend on no variable, so only full invalidation attaches them.
        if ((dirtyFlags & 0x4L) != 0) {

            this.iconView.setOnClickListener(mClickListener2);
            this.rootLayout.setOnClickListener(mClickListener1);
        }
    }
    // callback impls
    @Override
    public final void onPositionClick(int sourceId , android.view.View view) {
        // widgetModel != null
        boolean widgetModelJavaLangObjectNull = false;
        com.evrizo.mobile.android.widgets.PresenceActionHolder widgetModel = null;

        // Ids other than 1 and 2 do nothing, and neither case acts when no holder is set.
        switch(sourceId) {
            case 1: {
                widgetModel = this.widgetModel;

                widgetModelJavaLangObjectNull = (widgetModel) != (null);
                if (widgetModelJavaLangObjectNull) {

                    widgetModel.applyStatus();
                }
                break;
            }
            case 2: {
                widgetModel = this.widgetModel;

                widgetModelJavaLangObjectNull = (widgetModel) != (null);
                if (widgetModelJavaLangObjectNull) {

                    widgetModel.showTimePicker();
                }
                break;
            }
        }
    }
    /**
     * No observed fields are registered, so there are never field changes to report.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
