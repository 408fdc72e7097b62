package com.evrizo.mobile.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Holds the status, the message and an unread body stream. The stream may be null, which reads as
 * an empty body.
 */
public class HttpResponse {
    private int statusCode = 0;
    private String body = null;
    private String statusMessage = null;
    private String contentType;
    private InputStream stream;

    /**
     * Constructor for the HttpResponse object
     */
    public HttpResponse(int statusCode, String statusMessage, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
        this.statusMessage = statusMessage;
    }

    /**
     * Returns the status code of the HttpResponse
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the http response body in string.
     */
    public String readBody() throws IOException {
        // Consumes and closes the stream, so it can be read only once. Keep the returned string.
        body = readStream(stream);
        return body;
    }

    /**
     * Returns the status message
     */
    public String getStatusMessage() {
        // Never null; a missing message reads as an empty string.
        return (statusMessage != null) ? statusMessage : "";
    }

    /**
     * Returns the data read from stream in string format.
     */
    private String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }

        // Decodes with the platform default charset, UTF-8 on Android, whatever the Content-Type
        // says.
        InputStreamReader inputReader = new InputStreamReader(stream);
        String result = "";
        try {
            char[] data = new char[2000];
            int count;
            // Reads up to 2000 chars per pass until read() returns -1. The stream is closed when
            // reading ends, and also when it fails.
            while ((count = inputReader.read(data)) > 0) {
                result += String.copyValueOf(data, 0, count);
                data = new char[2000];
            }
            stream.close();
        } catch (IOException e) {
            IOUtils.closeQuietly(stream);
            throw new IOException("Error reading from InputStream : " + e.getMessage());
        }

        return result;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
