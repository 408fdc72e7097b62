/*
 * Holds what one HTTP call needs: a URL parsed at construction, optional body bytes with their
 * content type, an Accept value and extra headers. HttpClient.get and HttpClient.put read these
 * through the getters and send the headers in the order they were added.
 */
package com.evrizo.mobile.android.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HttpRequest {
    private ArrayList<Header> headers = new ArrayList<>();
    private URL url = null;
    private byte[] body = null;
    /**
     * Left empty, which makes HttpClient send Accept: application/json.
     */
    private String accept = "";
    private String contentType;
    private int timeout = 0;

    /**
     * The constructor to create the HttpRequest object
     */
    public HttpRequest(String url, byte[] body, int timeout) throws MalformedURLException {
        // A malformed string throws MalformedURLException here, so a constructed request always
        // has a non-null URL.
        this.url = new URL(url);
        this.body = body;
        this.timeout = timeout;
    }

    public String getContentType() {
        return contentType;
    }

    public URL getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * A null or empty data array makes HttpClient send no body or Content-Length. contentType is
     * then ignored.
     */
    public void setBody(byte[] data, String contentType) {
        this.body = data;
        this.contentType = contentType;
    }

    public String getAccept() {
        return accept;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Nothing is checked for duplicates, so adding a name twice sends both values.
     */
    public void addHeader(String name, String value) {
        Header header = new Header(name, value);
        headers.add(header);
    }

    /**
     * Returns the live list, so changes made to it go out with the request.
     */
    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * An inner, non-static class, so each Header holds a reference to its request. HttpClient
     * reads name and value directly through package access.
     */
    public class Header {
        String name;
        String value;

        Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
