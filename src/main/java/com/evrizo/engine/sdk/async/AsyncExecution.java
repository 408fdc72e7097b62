package com.evrizo.engine.sdk.async;

/**
 * Starts the engine request of a transaction and gives back its handle.
 */
public interface AsyncExecution<T> {

    Object execute();
}
