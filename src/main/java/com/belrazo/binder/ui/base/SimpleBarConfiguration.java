package com.belrazo.binder.ui.base;

import android.content.Context;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * How a screen wants the action bar and the system bars: configure() sets up the action bar's
 * title and buttons; the rest describes the status bar.
 */
public class SimpleBarConfiguration {
    private Context context;
    private boolean tintAllType;
    private boolean darkMode;
    private int tintStatusBarColor;
    private boolean compensateForStatusBar;
    private int statusBarDrawableAlpha = 255;
    private boolean fitSystemWindowsForWebItem;

    public SimpleBarConfiguration() {
    }

    public SimpleBarConfiguration(Context context) {
        this.context = context;
    }

    public void configure(ActionBarView actionBarView) {
    }

    public Context getContext() {
        return context;
    }

    public boolean isTintAllType() {
        return tintAllType;
    }

    public void setTintAllType(boolean tintAllType) {
        this.tintAllType = tintAllType;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public int getTintStatusBarColor() {
        return tintStatusBarColor;
    }

    public void setTintStatusBarColor(int tintStatusBarColor) {
        this.tintStatusBarColor = tintStatusBarColor;
    }

    public boolean isCompensateForStatusBar() {
        return compensateForStatusBar;
    }

    public void setCompensateForStatusBar(boolean compensateForStatusBar) {
        this.compensateForStatusBar = compensateForStatusBar;
    }

    public int getStatusBarDrawableAlpha() {
        return statusBarDrawableAlpha;
    }

    public void setStatusBarDrawableAlpha(int statusBarDrawableAlpha) {
        this.statusBarDrawableAlpha = statusBarDrawableAlpha;
    }

    public boolean isFitSystemWindowsForWebItem() {
        return fitSystemWindowsForWebItem;
    }

    public void setFitSystemWindowsForWebItem(boolean fitSystemWindowsForWebItem) {
        this.fitSystemWindowsForWebItem = fitSystemWindowsForWebItem;
    }
}
