package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Global event bus for core UI events.
 *
 *
 */

public final class CoreBusProvider {

    /**
     * Distinct from BusProvider's bus; events posted here reach only subscribers registered here.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return bus;
    }

    private CoreBusProvider() {

    }
}
