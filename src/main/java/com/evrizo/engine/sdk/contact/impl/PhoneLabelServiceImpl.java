package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.contact.PhoneLabel;
import com.evrizo.engine.sdk.contact.PhoneLabelService;

import java.util.List;

public final class PhoneLabelServiceImpl implements PhoneLabelService {

    private com.evrizo.engine.PhoneLabelService service;

    public PhoneLabelServiceImpl(com.evrizo.engine.PhoneLabelService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<List<PhoneLabel>> getLabels(final String at, AsyncCompletion<List<PhoneLabel>> completion) {
        DefaultAsyncTransaction<List<PhoneLabel>> transaction = new DefaultAsyncTransaction<>(completion);
        final PhoneLabelsAsyncCompletion listener = new PhoneLabelsAsyncCompletion(transaction);
        return transaction.execute(new AsyncExecution<List<PhoneLabel>>() {
            @Override
            public Object execute() {
                return service.getLabels(at, listener);
            }
        });
    }
}
