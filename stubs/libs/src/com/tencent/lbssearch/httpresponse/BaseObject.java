/*
 * Stand-in for com.tencent.lbssearch.httpresponse.BaseObject (the Tencent place search web
 * API's client, which no registry serves): the answer to a request.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
