/*
 * Each getVersionProvider call returns a new provider with the fixed version code 190304 and name
 * "5.2.7"; the code matches the one SDKBizServerFactory reports.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.AppVersionFactory;
import com.belrazo.binder.ui.app.VersionProvider;

public class SDKVersionFactoryImpl implements AppVersionFactory {
    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public final int getVersionCode() {
                return 190304;
            }

            @Override
            public final String getVersionName() {
                return "5.2.7";
            }
        };
    }
}
