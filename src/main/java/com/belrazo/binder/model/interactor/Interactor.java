package com.belrazo.binder.model.interactor;

/**
 * Base of the interactors: each sends requests to the binder SDK and reports through a Callback.
 */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }
}
