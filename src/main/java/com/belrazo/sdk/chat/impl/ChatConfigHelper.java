/*
 * Installs the map-backed location service factory and page container factory that the rest of the
 * UI obtains through ApplicationDelegate and PageContainerProvider. The Tencent implementations
 * are loaded by class name, so they need to be present only at runtime. Every other map type gets
 * the implementations imported from the google.map package.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.page.PageContainerFactory;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.sdk.chat.controller.ChatConfig;

public class ChatConfigHelper {
    /**
     * 设置地图样式
     */
    public void setMapType(ChatConfig.MapType mapType) {
        // Switching on a null mapType throws NullPointerException.
        switch (mapType) {
            case TENCENT_MAP:
                try {
                    // Both classes are resolved before anything is installed, so a missing class
                    // leaves both current factories unchanged. If the second newInstance fails
                    // after the first setter has run, only the location factory is replaced. Each
                    // newInstance needs an accessible no-argument constructor.
                    Class<?> locationServiceFactoryImpl = Class.forName("com.belrazo.binder.ui.location.tencent.map.LocationServiceFactoryImpl");
                    Class<?> pageContainerFactoryImpl = Class.forName("com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl");
                    ApplicationDelegate.getInstance().setLocationServiceFactory((LocationServiceFactory)locationServiceFactoryImpl.newInstance());
                    PageContainerProvider.setPageContainerFactory((PageContainerFactory)pageContainerFactoryImpl.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any map type other than TENCENT_MAP installs these implementations directly,
                // without reflection.
                ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
                PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());
                break;
        }
    }
}
