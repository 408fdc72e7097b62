package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Gives the map and location service (Google or Tencent) that location pages use.
 */
public interface LocationServiceFactory {
    LocationServiceProvider getLocationProvider();
}
