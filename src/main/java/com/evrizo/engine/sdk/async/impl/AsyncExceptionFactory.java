/*
 * Turns a numeric result code from an asynchronous engine call into a matching SDK exception type,
 * so failure handlers get a typed error instead of a raw number.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.sdk.async.AsyncException;
import com.evrizo.engine.sdk.async.AuthenticationException;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.async.BadRequestException;
import com.evrizo.engine.sdk.async.FatalException;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.async.TimeoutException;
import com.evrizo.engine.sdk.async.UnknownException;

/**
 * Provider for asynchronous exceptions.
 */
public class AsyncExceptionFactory {

    /**
     * Creates an AsyncException from a result code.
     *
     * @param resultCode The result code.
     * @return The asynchronous exception.
     */
    public static AsyncException fromResultCode(int resultCode) {
        // Each listed code has its own exception: 404 returns NotFoundException and 408 returns
        // TimeoutException.
        switch (resultCode) {
            case 400:
                return new BadRequestException();
            case 401:
                return new AuthenticationException();
            case 403:
                return new AuthorizationException();
            case 404:
                return new NotFoundException();
            case 408:
                return new TimeoutException();
            case 500:
                return new FatalException();
        }
        // Any other code, such as 0 or 302, falls through to UnknownException, so the result is
        // never null.
        return new UnknownException();
    }
}
