/*
 * Adapts the SDK conference interface onto an engine-level conference service by running each call
 * as an asynchronous transaction. Every method follows the same order: build a
 * DefaultAsyncTransaction from the caller's completion, wrap that transaction in a result listener
 * suited to the result type, then give the transaction an AsyncExecution whose execute method
 * calls the engine service with that listener. Before create and update, SDK conference objects
 * are converted to engine form through ConferenceMarshaller. Before joining, the SDK answer place
 * is mapped to the engine enum. The transaction that execute returns is what the caller gets back.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceService;

import java.util.List;

public class ConferenceServiceImpl implements ConferenceService {

    /**
     * Engine-side service that every call delegates to; the constructor sets it once and all
     * methods share it.
     */
    private com.evrizo.engine.ConferenceService service;

    public ConferenceServiceImpl(com.evrizo.engine.ConferenceService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<Conference> createConference(final Conference conference, AsyncCompletion<Conference> completionListener) {

        // The listener is created outside execute and declared final so the anonymous
        // AsyncExecution can capture it; the engine call receives this listener, which is built
        // around the transaction.
        DefaultAsyncTransaction<Conference> transaction = new DefaultAsyncTransaction<Conference>(completionListener);
        final ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Conference>() {
            @Override
            public Object execute() {
                // The engine takes its own conference type, so the SDK object is marshalled here,
                // when execute runs, not when createConference is called.
                return service.createConference(ConferenceMarshaller.marshal(conference), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Conference> getConference(final String conferenceId, AsyncCompletion<Conference> completion) {

        DefaultAsyncTransaction<Conference> transaction = new DefaultAsyncTransaction<Conference>(completion);
        final ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Conference>() {
            @Override
            public Object execute() {
                return service.getConference(conferenceId, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<List<Conference>> getConferences(AsyncCompletion<List<Conference>> completionListener) {

        DefaultAsyncTransaction<List<Conference>> transaction = new DefaultAsyncTransaction<List<Conference>>(completionListener);
        // The list variant uses ConferencesAsyncCompletion, which unmarshals the engine's list
        // into SDK conferences when the result is read.
        final ConferencesAsyncCompletion listener = new ConferencesAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<List<Conference>>() {
            @Override
            public Object execute() {
                return service.getConferences(listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Conference> updateConference(final Conference conference, AsyncCompletion<Conference> completionListener) {
        DefaultAsyncTransaction<Conference> transaction = new DefaultAsyncTransaction<Conference>(completionListener);
        final ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Conference>() {
            @Override
            public Object execute() {
                // Uses the same marshalling as create, and the same single-conference listener
                // type carries the outcome back.
                return service.updateConference(ConferenceMarshaller.marshal(conference), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> deleteConference(final String conferenceId, AsyncCompletion<Void> completionListener) {

        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completionListener);
        // Delete yields no value, so a VoidAsyncCompletion takes the place of a typed listener.
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.deleteConference(conferenceId, listener);
            }
        });
    }

    @Override
    public AsyncTransaction joinConference(final String conferenceId, final AnswerPlace answerPlace, AsyncCompletion<Void> completionListener) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completionListener);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                final com.evrizo.engine.AnswerPlace ap;
                // Each SDK answer place maps to the engine constant of the same name, so
                // AnswerPlaceMobile becomes the engine's AnswerPlaceMobile. Any constant not
                // listed falls to AnswerPlaceUnknown, and a null answerPlace makes this switch
                // throw NullPointerException when execute runs.
                switch (answerPlace) {
                    case AnswerPlaceAll:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceAll;
                        break;
                    case AnswerPlaceDesktop:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceDesktop;
                        break;
                    case AnswerPlaceExternalPbx:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceExternalPbx;
                        break;
                    case AnswerPlaceFax:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceFax;
                        break;
                    case AnswerPlaceFxs:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceFxs;
                        break;
                    case AnswerPlaceMobile:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceMobile;
                        break;
                    case AnswerPlaceSoftphone:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceSoftphone;
                        break;
                    case AnswerPlaceUnknown:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceUnknown;
                        break;
                    default:
                        ap = com.evrizo.engine.AnswerPlace.AnswerPlaceUnknown;
                }
                return service.joinConference(conferenceId, ap, listener);
            }
        });
    }

    @Override
    public AsyncTransaction joinConference(final String conferenceId, final String number, AsyncCompletion<Void> completionListener) {

        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completionListener);
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                // This overload joins by a number string instead of an answer place; the string is
                // passed to the engine unchanged.
                return service.joinConference(conferenceId, number, listener);
            }
        });
    }
}
