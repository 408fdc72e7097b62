package com.belrazo.binder.ui.base;

public interface SimpleBottomBarConfigurationFactory {
    SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRoot);
}
