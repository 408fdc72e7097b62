/*
 * Tracks one asynchronous engine operation, acting both as the completion callback that receives
 * its outcome and as the Future-style handle callers wait on. After execute starts the work, the
 * first onSuccess or onFailure stores the outcome, releases blocked get calls through a one-count
 * latch and notifies each registered listener. Each transaction sits in a static set from
 * construction until it completes or a timed get gives up.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A default implementation for asynchronous transactions offered
 * by the engine interfaces.
 *
 * @param <T> The type of response returned upon completion of the transaction.
 */
public final class DefaultAsyncTransaction<T> implements AsyncCompletion<T>, AsyncTransaction<T> {

    /**
     * Stores the list of active transactions.
     */
    private static Set<AsyncTransaction<?>> transactions =
            Collections.synchronizedSet(new HashSet<AsyncTransaction<?>>());

    private Object handle;
    private AsyncExecution<T> execution;
    /**
     * After construction, all access synchronizes on this set itself.
     */
    private Set<FutureCallback<AsyncResult<T>>> callbacks = new HashSet<>();
    /**
     * Count of one: the first completion releases every thread blocked in get.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private AsyncResult<T> result;
    private Throwable failure;

    public DefaultAsyncTransaction(AsyncCompletion<T> completion) {
        transactions.add(this);
        if (completion != null) {
            callbacks.add(completion);
        }
    }

    public AsyncTransaction<T> execute(AsyncExecution<T> execution) {
        this.execution = execution;
        this.handle = execution.execute();
        return this;
    }

    @Override
    public void addListener(final FutureCallback<AsyncResult<T>> resultFutureCallback) {
        // Only listeners added before the outcome arrives are called, because completion clears
        // this set.
        synchronized (callbacks) {
            this.callbacks.add(resultFutureCallback);
        }
    }

    @Override
    public void onSuccess(AsyncResult<T> boolAsyncResult) {
        // The outcome is stored before countDown so a thread returning from await sees it.
        this.result = boolAsyncResult;
        latch.countDown();
        synchronized (callbacks) {
            for (FutureCallback<AsyncResult<T>> callback : callbacks) {
                callback.onSuccess(boolAsyncResult);
            }
            // Dropping the static entry and the listeners leaves the object holding only its
            // outcome.
            transactions.remove(this);
            callbacks.clear();
        }
        execution = null;
        handle = null;
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.failure = throwable;
        latch.countDown();
        synchronized (callbacks) {
            for (FutureCallback<AsyncResult<T>> callback : callbacks) {
                callback.onFailure(throwable);
            }
            transactions.remove(this);
            callbacks.clear();
        }
        execution = null;
        handle = null;
    }

    @Override
    public boolean isDone() {
        return (result != null || failure != null);
    }

    @Override
    public AsyncResult<T> get() throws InterruptedException, ExecutionException {
        if (!isDone()) {
            latch.await();
        }
        // A stored failure is rethrown wrapped, with the original throwable as its cause.
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return result;
    }

    @Override
    public AsyncResult<T> get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {

        // A finished transaction returns at once; otherwise await returns false if the timeout
        // passes first.
        if(isDone() || latch.await(timeout, unit)) {
            if (failure != null) {
                throw new ExecutionException(failure);
            }
            return result;
        } else {
            // On timeout, listeners receive the SDK TimeoutException while the caller gets the
            // java.util.concurrent one; a completion arriving later still stores its outcome but
            // notifies nobody.
            synchronized (callbacks) {
                for (FutureCallback<AsyncResult<T>> callback : callbacks) {
                    callback.onFailure(new com.evrizo.engine.sdk.async.TimeoutException());
                }
                transactions.remove(this);
                callbacks.clear();
            }
            execution = null;
            handle = null;
            throw new TimeoutException();
        }

    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is not supported: it returns false and changes no state.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

}
