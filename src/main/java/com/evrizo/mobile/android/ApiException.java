/*
 * Checked exception that carries a caller-supplied message and nothing else.
 */
package com.evrizo.mobile.android;

public class ApiException extends Exception
{
    public ApiException(String message) {
        super(message);
    }
}
