/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and wraps the status, message and body
 * stream in an HttpResponse. The public methods come in two forms. The string-URL calls (get, put,
 * post, delete) choose executeHttpUrl or executeHttpsUrl from the scheme prefix. The HttpRequest
 * calls (get, put) choose executeHttp or executeHttps from the URL's protocol. Every call first
 * runs checkNetwork. The chosen executor then sets headers, writes any body, connects, picks the
 * body stream with responseStream and raises alerts with reportWarning701. A failure inside an
 * executor becomes an IOException from connectError.
 */
package com.evrizo.mobile.android.net;

import android.text.TextUtils;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.EvrizoAlertsManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    // Singleton objects
    private static HttpClient instance = null;
    /**
     * These four names are passed to setRequestMethod, so each must be a method that
     * HttpURLConnection accepts.
     */
    private final String getMethod = "GET";
    private final String putMethod = "PUT";
    private final String postMethod = "POST";
    private final String deleteMethod = "DELETE";

    private HttpClient() {
    }

    /**
     * Returns the shared instance of the HttpClient
     */
    public static HttpClient getInstance() {
        // Creates the instance on first use. The class holds no per-request state, so every caller
        // shares one instance.
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public HttpResponse get(String url) throws IOException {
        checkNetwork();
        HttpResponse response = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:")) {
                response = executeHttpUrl(url, getMethod, null, null);
            } else if (url.startsWith("https:")) {
                response = executeHttpsUrl(url, getMethod, null, null);
            }
        }

        return response;
    }

    /**
     * A null or empty data string sends the PUT with no body and no Content-Length.
     */
    public HttpResponse put(String url, String data, String contentType) throws IOException {
        checkNetwork();
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:")) {
                return executeHttpUrl(url, putMethod, data, contentType);
            } else if (url.startsWith("https:")) {
                return executeHttpsUrl(url, putMethod, data, contentType);
            }
        }

        return null;
    }

    /**
     * The protocol is compared exactly with "http" and "https". Any other protocol, such as "ftp",
     * returns null without opening a connection.
     */
    public HttpResponse get(HttpRequest request) throws IOException {
        // Check internet availability
        checkNetwork();

        // Execute request
        if (request.getUrl() != null) {
            if (request.getUrl().getProtocol().equals("http")) {
                // Execute http request
                return executeHttp(request, getMethod);
            } else if (request.getUrl().getProtocol().equals("https")) {
                // Execute https request
                return executeHttps(request, getMethod);
            }
        }

        return null;
    }

    /**
     * Same dispatch as get(HttpRequest), with the PUT method.
     */
    public HttpResponse put(HttpRequest request) throws IOException {
        // Check internet availability
        checkNetwork();

        // Execute request
        if (request.getUrl() != null) {
            if (request.getUrl().getProtocol().equals("http")) {
                // Execute http request
                return executeHttp(request, putMethod);
            } else if (request.getUrl().getProtocol().equals("https")) {
                // Execute https request
                return executeHttps(request, putMethod);
            }
        }

        return null;
    }

    /**
     * Same scheme dispatch as put(String, ...). An empty data string sends the POST with no body.
     */
    public HttpResponse post(String url, String data, String contentType) throws IOException {
        checkNetwork();

        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:")) {
                return executeHttpUrl(url, postMethod, data, contentType);
            } else if (url.startsWith("https:")) {
                return executeHttpsUrl(url, postMethod, data, contentType);
            }
        }

        return null;
    }

    /**
     * Sends no body. An empty URL or an unmatched scheme returns null, as in get(String).
     */
    public HttpResponse delete(String url) throws IOException {
        checkNetwork();
        HttpResponse response = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().startsWith("http:")) {
                response = executeHttpUrl(url, deleteMethod, null, null);
            } else if (url.startsWith("https:")) {
                response = executeHttpsUrl(url, deleteMethod, null, null);
            }
        }

        return response;
    }

    /**
     * openConnection only creates the connection object, so the type check happens before any
     * network traffic. A failure there throws directly, without connectError.
     */
    private HttpResponse executeHttp(HttpRequest request, String method) throws IOException {
        // Open the connection
        URLConnection connection = request.getUrl().openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }

        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        try {
            // Configure the connection
            httpConnection.setAllowUserInteraction(false);
            // HttpURLConnection does not follow a redirect that changes the protocol, such as http
            // to https. That redirect status reaches the caller as a non-2xx response.
            httpConnection.setInstanceFollowRedirects(true);

            // Set accepted content
            if (!TextUtils.isEmpty(request.getAccept())) {
                httpConnection.setRequestProperty("Accept", request.getAccept());
            } else {
                // An empty or null accept value from the request falls back to application/json.
                httpConnection.setRequestProperty("Accept", "application/json");
            }

            // Setting Accept-Encoding here turns off the platform's own gzip handling, so the
            // branches below must unzip the body themselves.
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            // addRequestProperty adds to any value already set. So a caller's "Accept" header is
            // sent alongside the default instead of replacing it, and a repeated name keeps every
            // value.
            for (HttpRequest.Header header : request.getHeaders()) {
                httpConnection.addRequestProperty(header.name, header.value);
            }

            // Set request method
            httpConnection.setRequestMethod(method);

            // Write body if it exists
            if (request.getBody() != null && request.getBody().length > 0) {
                // The length is the byte count of the body, so a 5-byte array sends "5". An empty
                // array skips this block and sends no body headers.
                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(request.getBody().length));

                if (!TextUtils.isEmpty(request.getContentType())) {
                    httpConnection.setRequestProperty("Content-Type", request.getContentType());
                }

                // Write body
                httpConnection.setDoOutput(true);
                // getOutputStream opens the connection itself, so the connect call below does
                // nothing when a body was written. setDoOutput has to come first for the stream to
                // be available.
                DataOutputStream printout = new DataOutputStream(httpConnection.getOutputStream());
                printout.write(request.getBody());
                printout.flush();
                printout.close();
            }

            // Only needed when there was no body. The status is read inside responseStream, which
            // waits for the response headers.
            httpConnection.connect();

            //Get input stream from connection to read the response.
            InputStream inStream = responseStream(httpConnection);

            // check for 701 warning
            reportWarning701(httpConnection);

            // Create response object
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), inStream);
            response.setContentType(httpConnection.getContentType());

            return response;
        } catch (Exception e) {
            // Any exception, even one from responseStream or reportWarning701, is rethrown as a
            // plain IOException that keeps only the message text.
            throw connectError(e, httpConnection);
        }
    }

    /**
     * Identical to executeHttp except that the connection must be an HttpsURLConnection.
     */
    private HttpResponse executeHttps(HttpRequest request, String method) throws IOException {
        // Open the connection
        URLConnection connection = request.getUrl().openConnection();
        // A URL with an https protocol yields an HttpsURLConnection, so this only throws if
        // openConnection returns another type.
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IOException("Not an HTTPS connection");
        }

        HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
        try {
            // Configure the connection for HTTPS
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);

            // Set accepted content
            if (!TextUtils.isEmpty(request.getAccept())) {
                httpConnection.setRequestProperty("Accept", request.getAccept());
            } else {
                httpConnection.setRequestProperty("Accept", "application/json");
            }
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            for (HttpRequest.Header header : request.getHeaders()) {
                httpConnection.addRequestProperty(header.name, header.value);
            }

            // Set request method
            httpConnection.setRequestMethod(method);

            // Write body if it exists
            if (request.getBody() != null && request.getBody().length > 0) {
                // Content-Length is the body's byte count, as in executeHttp.
                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(request.getBody().length));

                if (!TextUtils.isEmpty(request.getContentType())) {
                    httpConnection.setRequestProperty("Content-Type", request.getContentType());
                }

                // Write body
                httpConnection.setDoOutput(true);
                DataOutputStream printout = new DataOutputStream(httpConnection.getOutputStream());
                printout.write(request.getBody());
                printout.flush();
                printout.close();
            }

            // When a body was written, the connection is already open and this call does nothing.
            httpConnection.connect();

            //Get input stream from connection to read the response.
            InputStream inStream = responseStream(httpConnection);

            // check for 701 warning
            reportWarning701(httpConnection);

            // Create response object
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), inStream);
            response.setContentType(httpConnection.getContentType());

            return response;
        } catch (Exception e) {
            // Wraps any failure in the same way as executeHttp and disconnects.
            throw connectError(e, httpConnection);
        }
    }

    /**
     * new URL runs outside the try block, so a malformed string throws MalformedURLException
     * directly and skips connectError.
     */
    private HttpResponse executeHttpUrl(String url, String method, String data, String contentType) throws IOException {
        // Open the connection
        URL apiUrl = new URL(url);
        URLConnection connection = apiUrl.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }

        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        try {
            // Configure the connection
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);

            // Set accepted content
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");

            // Set request method
            httpConnection.setRequestMethod(method);

            // Write body if it exists
            if (!TextUtils.isEmpty(data)) {
                // Android's default charset is UTF-8, so this count equals the bytes written
                // below. For example, "é" counts as 2.
                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes().length));

                // Content-Type is only sent when one is given. An empty contentType leaves the
                // header out.
                if (!TextUtils.isEmpty(contentType)) {
                    httpConnection.setRequestProperty("Content-Type", contentType);
                }

                // Write body
                httpConnection.setDoOutput(true);
                DataOutputStream printout = new DataOutputStream(httpConnection.getOutputStream());
                printout.write(data.getBytes("UTF-8"));
                printout.flush();
                printout.close();
            }

            httpConnection.connect();

            //Get input stream from connection to read the response.
            InputStream inStream = responseStream(httpConnection);

            // check for 701 warning
            reportWarning701(httpConnection);

            // Create response object
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), inStream);
            response.setContentType(httpConnection.getContentType());

            return response;
        } catch (Exception e) {
            throw connectError(e, httpConnection);
        }
    }

    /**
     * Same steps as executeHttpUrl, but it requires an HttpsURLConnection.
     */
    private HttpResponse executeHttpsUrl(String url, String method, String data, String contentType) throws IOException {
        // Open the connection
        URL apiUrl = new URL(url);
        URLConnection connection = apiUrl.openConnection();
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IOException("Not an HTTPs connection");
        }

        HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
        try {
            // Configure the connection
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);

            // Set accepted content
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Accept-Charset", "utf-8");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");

            // Set request method
            httpConnection.setRequestMethod(method);

            // Write body if it exists
            if (!TextUtils.isEmpty(data)) {
                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes().length));
                // Unlike executeHttpUrl, this sets Content-Type whenever there is a body, even if
                // contentType is empty.
                httpConnection.setRequestProperty("Content-Type", contentType);

                // Write body
                httpConnection.setDoOutput(true);
                DataOutputStream printout = new DataOutputStream(httpConnection.getOutputStream());
                printout.write(data.getBytes("UTF-8"));
                printout.flush();
                printout.close();
            }

            // Does nothing once the body's output stream has opened the connection.
            httpConnection.connect();

            //Get input stream from connection to read the response.
            InputStream inStream = responseStream(httpConnection);

            // check for 701 warning
            reportWarning701(httpConnection);

            // Create response object
            HttpResponse response = new HttpResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), inStream);
            response.setContentType(httpConnection.getContentType());

            return response;
        } catch (Exception e) {
            throw connectError(e, httpConnection);
        }
    }

    /**
     * This is the only check made before the request. It gives no result when the network is
     * reachable, and is called before the URL is checked.
     */
    private void checkNetwork() throws IOException {
        // Check if the network is available
        if (!CommonUtils.isInternetReachable()) {
            throw new IOException("Internet not available");
        }
    }

    /**
     * Any 2xx code reads the normal stream. Any other code uses getErrorStream(), which may be
     * null. Gzip bodies are unzipped in both cases.
     */
    private static InputStream responseStream(HttpURLConnection httpConnection) throws IOException {
        // Get the content-encoding header from the response connection
        String encoding = httpConnection.getContentEncoding();
        // getResponseCode blocks until the status line arrives. The second call returns the cached
        // value. A 204 takes the input stream, while a 404 takes the error stream.
        InputStream inStream = httpConnection.getResponseCode() >= HttpURLConnection.HTTP_OK
                && httpConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE
                ? httpConnection.getInputStream() : httpConnection.getErrorStream();
        // contains() also accepts values such as "x-gzip" or a list like "gzip, br".
        if (inStream != null && encoding != null && encoding.contains("gzip")) {
            // The GZIPInputStream constructor reads the gzip header right away. A body that is
            // empty or not gzip makes it throw here, and the caller turns that into connectError.
            inStream = new GZIPInputStream(inStream);
        }
        return inStream;
    }

    /**
     * The failure's message, with the response message when there is one, and the connection
     * released.
     */
    private static IOException connectError(Exception e, HttpURLConnection httpConnection) throws IOException {
        // For example, a timeout with the server message "Not Found" gives "Error connecting :
        // timeout -> Not Found".
        String message = "Error connecting : " + e.getMessage();
        try {
            // getResponseMessage can throw when no response arrived. The finally block still
            // disconnects, and that IOException leaves this method in place of the built one.
            if (!TextUtils.isEmpty(httpConnection.getResponseMessage())) {
                message += " -> " + httpConnection.getResponseMessage();
            }
        } finally {
            httpConnection.disconnect();
        }
        return new IOException(message);
    }

    /**
     * Adds one alert per Warning value containing "701 BCS". The text passed is the matching
     * Warning value.
     */
    private static void reportWarning701(HttpURLConnection httpConnection) {
        Map<String, List<String>> headers = httpConnection.getHeaderFields();
        // Does nothing when the response has no Warning header.
        if (headers.containsKey("Warning")) {
            List<String> warnings = headers.get("Warning");
            if (warnings != null) {
                for (String warning : warnings) {
                    // Substring match, so "299 host 701 BCS note" also counts. Two matching values
                    // cause two addError calls.
                    if (warning.contains("701 BCS")) {
                        EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_701.name()
                                , warning, false);
                    }
                }
            }
        }
    }
}
