/*
 * Adapts the engine's contact-document callbacks to the SDK's generic completion. A success hands
 * on a result whose value is unmarshalled into a ContactDocument. A failure or a timeout becomes
 * an exception built from the engine's result code. The personal-contact service creates one of
 * these around each transaction that expects a document back.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.ContactDocumentAsyncResult;
import com.evrizo.engine.ContactDocumentAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.contact.ContactDocument;

public final class ContactDocumentAsyncCompletion extends ContactDocumentAsyncResultListener {
    /**
     * Completion that every callback forwards to; assigned only in the constructor.
     */
    private AsyncCompletion<ContactDocument> transaction;

    public ContactDocumentAsyncCompletion(AsyncCompletion<ContactDocument> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSuccess(final ContactDocumentAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onFailure(final ContactDocumentAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onTimeout(final ContactDocumentAsyncResult result) {
        // A timeout takes the same failure path, so the caller can tell it apart only through the
        // result code the exception is built from.
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    private AsyncResult<ContactDocument> createAsyncResult(final ContactDocumentAsyncResult result) {
        return new AsyncResult<ContactDocument>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public ContactDocument getResult() {
                // The marshaller runs again on each getResult call rather than when the callback
                // arrives, and nothing is cached.
                return ContactDocumentMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
