/*
 * Bridges the SDK's personal-contact operations to the engine's personal-contact service, turning
 * each call into an AsyncTransaction. Get and create return a ContactDocument, so they attach a
 * ContactDocumentAsyncCompletion that unmarshals the engine's reply. Update and delete return
 * nothing and attach a VoidAsyncCompletion. Documents going to the engine pass through
 * ContactDocumentMarshaller.marshal, the counterpart of the unmarshal step in the completion.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.contact.ContactDocument;
import com.evrizo.engine.sdk.contact.PersonalContactService;

public final class PersonalContactServiceImpl implements PersonalContactService {

    /**
     * Engine service that carries out the requests; assigned only by the constructor.
     */
    private com.evrizo.engine.PersonalContactService service;

    public PersonalContactServiceImpl(com.evrizo.engine.PersonalContactService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<ContactDocument> getPersonalContact(final String contactId,
                                                                AsyncCompletion<ContactDocument> completion) {

        // The listener is built around the transaction, so the engine's success, failure or
        // timeout callbacks end up in the caller's completion.
        DefaultAsyncTransaction<ContactDocument> transaction = new DefaultAsyncTransaction<>(completion);
        final ContactDocumentAsyncCompletion listener = new ContactDocumentAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<ContactDocument>() {
            @Override
            public Object execute() {
                return service.getPersonalContact(contactId, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<ContactDocument> createPersonalContact(final ContactDocument contact,
                                                                   AsyncCompletion<ContactDocument> completion) {

        DefaultAsyncTransaction<ContactDocument> transaction = new DefaultAsyncTransaction<>(completion);
        final ContactDocumentAsyncCompletion listener = new ContactDocumentAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<ContactDocument>() {
            @Override
            public Object execute() {
                // The document is marshalled inside execute(), so marshalling happens only when
                // the transaction runs the engine call, not when this method is entered.
                return service.createPersonalContact(ContactDocumentMarshaller.marshal(contact), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> updatePersonalContact(final ContactDocument contact,
                                                        AsyncCompletion<Void> completion) {

        // Update sends a marshalled document but expects no value back, so a VoidAsyncCompletion
        // signals only success or failure.
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.updatePersonalContact(ContactDocumentMarshaller.marshal(contact), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> deletePersonalContact(final String contactId,
                                                        AsyncCompletion<Void> completion) {

        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                // Delete needs only the id, so no document is marshalled on this path.
                return service.deletePersonalContact(contactId, listener);
            }
        });
    }
}
