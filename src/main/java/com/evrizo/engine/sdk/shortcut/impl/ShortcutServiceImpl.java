/*
 * Implements the SDK ShortcutService on top of an engine ShortcutService. Each async method first
 * wraps the caller's completion in a DefaultAsyncTransaction, then builds a listener adapter that
 * forwards engine callbacks into that transaction. It then passes an AsyncExecution to
 * transaction.execute, whose execute() makes the engine call with any marshalled input and the
 * listener. Whatever transaction.execute returns goes back to the caller as the handle.
 */
package com.evrizo.engine.sdk.shortcut.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.engine.sdk.shortcut.ShortcutService;

import java.util.List;

public class ShortcutServiceImpl implements ShortcutService {

    /**
     * Engine-side service that does the actual work; every call in this class goes through it.
     */
    private com.evrizo.engine.ShortcutService service;

    public ShortcutServiceImpl(com.evrizo.engine.ShortcutService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<Shortcut> createShortcut(final Shortcut shortcut, AsyncCompletion<Shortcut> completion) {

        // The transaction must exist before the listener, because the listener's callbacks target
        // it.
        DefaultAsyncTransaction<Shortcut> transaction = new DefaultAsyncTransaction<Shortcut>(completion);
        final ShortcutAsyncCompletion listener = new ShortcutAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Shortcut>() {

            @Override
            public Object execute() {
                // Marshalling happens inside execute(), when the engine call is made, and the
                // engine's return value goes back to the transaction as an Object.
                return service.createShortcut(ShortcutMarshaller.marshal(shortcut), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Shortcut> getShortcut(final String id, AsyncCompletion<Shortcut> completion) {

        DefaultAsyncTransaction<Shortcut> transaction = new DefaultAsyncTransaction<Shortcut>(completion);
        final ShortcutAsyncCompletion listener = new ShortcutAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Shortcut>() {

            @Override
            public Object execute() {
                return service.getShortcut(id, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<List<Shortcut>> getShortcuts(AsyncCompletion<List<Shortcut>> completion) {

        DefaultAsyncTransaction<List<Shortcut>> transaction = new DefaultAsyncTransaction<List<Shortcut>>(completion);
        // A list result needs the list adapter, which unmarshals every element.
        final ShortcutsAsyncCompletion listener = new ShortcutsAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<List<Shortcut>>() {

            @Override
            public Object execute() {
                return service.getShortcuts(listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Shortcut> updateShortcut(final Shortcut shortcut, AsyncCompletion<Shortcut> completion) {

        DefaultAsyncTransaction<Shortcut> transaction = new DefaultAsyncTransaction<Shortcut>(completion);
        final ShortcutAsyncCompletion listener = new ShortcutAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Shortcut>() {

            @Override
            public Object execute() {
                return service.updateShortcut(ShortcutMarshaller.marshal(shortcut), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> deleteShortcut(final String id, AsyncCompletion<Void> completion) {

        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
        // Delete has no payload, so a void adapter forwards only the outcome.
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {

            @Override
            public Object execute() {
                return service.deleteShortcut(id, listener);
            }
        });
    }

    /**
     * Synchronous pass-through to the engine with no transaction; the interface names this
     * parameter deltaFromNowSeconds.
     */
    @Override
    public String getApproxUtcTime(long utcDelta) {
        return service.getApproxUtcTime(utcDelta);
    }

}
