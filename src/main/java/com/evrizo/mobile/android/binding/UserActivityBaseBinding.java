/*
 * Declares the view fields and the userActivity and widgetModel variables for the user activity
 * layout, and adds static inflate helpers. inflate goes through DataBindingUtil with
 * R.layout.user_activity_data_binding and casts the result, so that layout's generated binding
 * must be a subclass of this type. The three-argument form uses the default binding component.
 * Subclasses implement the two setters and bind the views.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.widgets.PresenceActionHolder;

public abstract class UserActivityBaseBinding extends ViewDataBinding {


    // views
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final android.widget.ImageView iconView;
    @NonNull
    public final android.widget.TextView summaryView;
    @NonNull
    public final android.widget.TextView footerView;
    @NonNull
    public final android.widget.ImageView badgeView;
    // variables
    protected UserActivity userActivity;
    protected PresenceActionHolder widgetModel;

    /**
     * The parameter order title, icon, summary, footer, badge decides which final field each cast
     * view is stored in.
     */
    protected UserActivityBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView titleView
        , android.widget.ImageView iconView
        , android.widget.TextView summaryView
        , android.widget.TextView footerView
        , android.widget.ImageView badgeView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.footerView = footerView;
        this.badgeView = badgeView;
    }

    public abstract void setUserActivity(@Nullable UserActivity UserActivity);
    public abstract void setWidgetModel(@Nullable PresenceActionHolder WidgetModel);
    /**
     * Returns whatever a subclass setter last stored, or null before any setter has run.
     */
    @Nullable
    public UserActivity getUserActivity() {
        return userActivity;
    }

    @NonNull
    public static UserActivityBaseBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast fails with ClassCastException if the inflated layout produces a binding of some
     * other type.
     */
    @NonNull
    public static UserActivityBaseBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (UserActivityBaseBinding)DataBindingUtil.inflate(inflater, com.evrizo.mobile.android.R.layout.user_activity_data_binding, root, attachToRoot, bindingComponent);
    }
}
