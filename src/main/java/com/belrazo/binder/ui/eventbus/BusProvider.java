/*
 * Holds one process-wide Otto Bus, built when the class loads, that accepts calls from any thread.
 */
package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Global event bus
 * 
 *
 */
public final class BusProvider {

	private static final Bus bus = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return bus;
	}

	private BusProvider() {

	}
}
