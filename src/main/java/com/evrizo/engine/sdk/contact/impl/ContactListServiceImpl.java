/*
 * Exposes the engine's contact-list operations through the SDK's transaction API. Every method
 * follows the same three steps. First it wraps the caller's completion in a
 * DefaultAsyncTransaction. Then it wraps that transaction in a listener that turns engine
 * callbacks into completion calls. Last, it hands the transaction an AsyncExecution that calls the
 * engine with the arguments and that listener. The three void operations use VoidAsyncCompletion,
 * and the favourite check uses BooleanAsyncCompletion so its answer arrives as a Boolean.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.ContactStatus;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.BooleanAsyncCompletion;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.contact.ContactListService;

public final class ContactListServiceImpl implements ContactListService {

    /**
     * Engine-side service that does the actual work; each method here delegates to it, and it is
     * set only by the constructor.
     */
    private com.evrizo.engine.ContactListService service;

    public ContactListServiceImpl(com.evrizo.engine.ContactListService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<Void> setContactStatus(final String contactId,
                                                   final ContactStatus contactStatus,
                                                   AsyncCompletion<Void> completion) {
        // The transaction has to exist first because the listener is built around it and reports
        // the engine's success, failure or timeout into it.
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        // The engine call sits inside execute(), so the transaction decides when it runs. Whatever
        // the engine call returns is handed back as a plain Object.
        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.setContactStatus(contactId, contactStatus, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> addContact(final String contactId, AsyncCompletion<Void> completion) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.addContact(contactId, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> removeContact(final String contactId, AsyncCompletion<Void> completion) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.removeContact(contactId, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Boolean> isFavoriteContact(final String contactId,
                                                       AsyncCompletion<Boolean> completion) {

        // Same pattern as the void operations, but typed Boolean so the listener can pass the
        // engine's yes-or-no answer on to the completion.
        DefaultAsyncTransaction<Boolean> transaction = new DefaultAsyncTransaction<>(completion);
        final BooleanAsyncCompletion listener = new BooleanAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Boolean>() {
            @Override
            public Object execute() {
                return service.isFavoriteContact(contactId, listener);
            }
        });
    }
}
