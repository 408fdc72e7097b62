package com.belrazo.binder.ui.base;

public interface SimpleBarConfigurationFactory {
    /**
     * @param isRoot whether the screen is the first of its stack
     */
    SimpleBarConfiguration getBarConfiguration(boolean isRoot);
}
