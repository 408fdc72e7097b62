/*
 * Converts event-channel messages between text and objects. parse walks a buffer that may hold
 * several messages in a row, each made of a start line "method length [target]", header lines, a
 * blank line and a body of exactly length UTF-8 bytes; certain header names set the type, call id
 * and status instead of being stored. request, response and ack build outgoing messages, with
 * response and ack copying the call id of the message they answer, and toString writes the same
 * layout back. NameAddressImpl reads parts of an address-style header value on demand.
 */
package com.evrizo.mobile.android.events;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message on the event channel. Type, call id and status are kept in fields;
 * all other headers go into a LinkedHashMap in the order they were added.
 */
public class Message2 {
    /**
     * parse splits each header at its first colon and trims both sides, so the space here is
     * optional on input.
     */
    private static final Object SEPARATOR = ": ";
    /**
     * parse turns these header names into the message type, not into stored headers; toString
     * writes the matching one as the first header line.
     */
    private static final Object REQUEST_NAME = "Request";
    private static final Object RESPONSE_NAME = "Response";
    private static final Object RELIABLE_RESPONSE_NAME = "R-Response";
    private static final Object EMPTY_NAME = "";

    public enum MessageType {
        EVENT,
        REQUEST,
        RESPONSE,
        RELIABLE_RESPONSE,
        ACK
    }

    /**
     * The constructor is private, so messages come only from parse, request, response or ack,
     * which set these fields directly.
     */
    private String body;
    private MessageType type;
    private String callId;
    private String method;
    private String target;
    private Date timestamp;

    private LinkedHashMap<String,String> headers;
    private int statusCode;
    private String statusReason;

    /**
     * type is left null here; every caller sets it before returning the message.
     */
    private Message2() {
        callId = null;
        statusCode = 0;
        statusReason = null;
        headers = new LinkedHashMap<String,String>();
    }

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }

    public String getMethod() { return method; }

    public String getTarget() {
        return target;
    }

    public MessageType getType() {
        return type;
    }

    public String getCallId() { return callId; }

    public void setStatus(int code, String reason) {
        // Only responses carry a status. Any other type throws IllegalStateException, e.g. calling
        // this on a REQUEST.
        switch (type) {
            case RESPONSE:
            case RELIABLE_RESPONSE:
                statusCode = code;
                statusReason = reason;
                break;
            default:
                throw new IllegalStateException("Message type is " + type + " cannot update response status");
        }
    }

    public void addHeader(String name, String value) {
        // A repeated name replaces the old value, and the LinkedHashMap keeps that name's original
        // position in toString output.
        headers.put(name, value);
    }

    /**
     * Warning - this method assumes that header exists and is numeric; otherwise it
     * throws NumberFormatException.
     * @param name name of the required header
     * @return value of the header converted to int
     */
    public int getIntHeader(String name) {
        return Integer.parseInt(getHeader(name));
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public ChannelInfo getNameAddressHeader(String name) {
        String value = headers.get(name);
        // Null when the header is absent; otherwise the raw value is wrapped and only parsed when
        // a getter is called.
        return value == null ? null: new NameAddressImpl(value);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String value) { this.body = value; }

    /**
     * Each getter scans the raw value again on every call; nothing is cached.
     */
    private static class NameAddressImpl implements ChannelInfo {
        private final String value;

        public NameAddressImpl(String value) {
            this.value = value;
        }

        /**
         * Returns the text between the first pair of double quotes, or null if there is none.
         */
        @Override
        public String getToken() {
            // An opening quote with no closing one throws IllegalArgumentException; for "t1" <u1>
            // the result is t1.
            int index = value.indexOf('"');
            if (index == -1) {
                return null;
            } else {
                int index2 = value.indexOf('"', index+1);
                if (index2 == -1) {
                    throw new IllegalArgumentException("Error in address format: " + value);
                }
                return value.substring(index+1, index2);
            }
        }

        @Override
        public String getUserId() {
            // Returns the text between the first '<' and the next '>', e.g. u1 from "t1" <u1>. A
            // '<' needs a matching '>', or substring gets -1 and throws
            // StringIndexOutOfBoundsException.
            int index = value.indexOf('<');
            if (index == -1) {
                return null;
            } else {
                int index2 = value.indexOf('>', index);
                return value.substring(index+1, index2);
            }
        }

        @Override
        public String getServerUrl() {
            String userId = getUserId();
            // When the check passes, the first four characters of the user id are dropped and the
            // rest up to the first ';' is returned: abcdhost;x=1 gives host. Otherwise the result
            // is null.
            if (userId != null && userId.startsWith("")) {
                userId = userId.substring(4);
                int index = userId.indexOf(';');
                if (index != -1) {
                    return userId.substring(0,index);
                } else {
                    return userId;
                }
            } else {
                return null;
            }
        }

        @Override
        public String getHeader(String name) {
            // Only text after the first '>' is searched, so parameters inside the angle brackets
            // are never matched. With <u1>;tag=7;x=1 and name tag, the value runs from after
            // "tag=" to the next ';', giving 7.
            int index = value.indexOf('>');
            if (index == -1) {
                return null;
            }
            index = value.indexOf(name + "=", index);
            if (index == -1) {
                return null;
            }
            int index2 = value.indexOf(";", index);
            if (index2 == -1) {
                index2 = value.length();
            }
            return value.substring(index + name.length() + 1, index2);
        }
    }

    /**
     * Parses the input string to a collection of Message2 objects. Throws an exception if the input
     * is malformed.
     */
    public static Collection<Message2> parse(String message) {
        // Each pass of the outer loop reads one message from cursor. A buffer ending in a partial
        // message throws, so the complete messages before it are not returned either.
        Collection<Message2> messages = new ArrayList<Message2>();
        int cursor = 0;
        while (message.length() > cursor) {
            Message2 msg = new Message2();
            int colon1 = message.indexOf(' ',cursor);
            if (colon1 == -1) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }
            msg.method = message.substring(cursor, colon1);
            int colon2 = message.indexOf(' ', colon1+1);
            int crlf = message.indexOf('\n', colon1+1);
            int len;
            // If no space comes before the newline, the start line is "method length" and target
            // is empty; otherwise it is "method length target". "NOTIFY 5 abc\r\n" gives method
            // NOTIFY, len 5 and target abc, and trim drops the '\r'.
            if (colon2 == -1 || crlf < colon2) {
                len = Integer.parseInt(message.substring(colon1+1, crlf).trim());
                colon2 = crlf;
                msg.target = "";
            } else {
                len = Integer.parseInt(message.substring(colon1+1, colon2).trim());
                int crlf2 = message.indexOf('\n', colon2+1);
                msg.target = message.substring(colon2+1,crlf2).trim();
                colon2 = crlf2;
            }
            // A length that is not a number already failed in Integer.parseInt with
            // NumberFormatException; here only negatives are rejected.
            if (len < 0) {
                throw new IllegalArgumentException("Malformed event message");
            }
            cursor = colon2+1;
            // Process headers
            msg.type = MessageType.EVENT;
            while (true) {
                colon1 = message.indexOf(':', cursor);
                colon2 = message.indexOf('\n',cursor);
                if (colon2 == -1) {
                    throw new IllegalArgumentException("Malformed event message");
                } else if (colon2 == cursor+1 || colon2 == cursor+2){
                    break;
                } else if (colon1 == -1 || colon1 > colon2) {
                    throw new IllegalArgumentException("Malformed event message");
                } else {
                    String name = message.substring(cursor, colon1).trim();
                    String value = message.substring(colon1+1,colon2).trim();
                    // If several type headers appear, each overwrites type and call id, so the
                    // last one decides.
                    if (REQUEST_NAME.equals(name)) {
                        msg.type = MessageType.REQUEST;
                        msg.callId = value;
                    } else if (RESPONSE_NAME.equals(name)) {
                        msg.type = MessageType.RESPONSE;
                        parseStatusLine(value, msg);
                    } else if (RELIABLE_RESPONSE_NAME.equals(name)) {
                        msg.type = MessageType.RELIABLE_RESPONSE;
                        parseStatusLine(value, msg);
                    } else if (EMPTY_NAME.equals(name)) {
                        msg.type = MessageType.ACK;
                        msg.callId = value;
                    } else {
                        msg.headers.put(name, value);
                    }
                    cursor = colon2+1;
                }
            }
            // colon2 still points at the blank line's newline, so the body starts right after it.
            cursor = colon2+1;
            // Process body
            if (utf8Length(message.substring(cursor)) < len) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }
            // Only len bytes are taken; anything after them is the next message, read in the next
            // pass. For ASCII text chars and bytes match: body hello with len 5 moves cursor by 5.
            msg.body = truncateUtf8(message.substring(cursor), len);
            cursor += msg.body.length();
            messages.add(msg);
        }
        return messages;
    }

    /**
     * Parses a status line for response and reliable-response message, it has the form
     *      callId status status-reason
     *
     * @param value the header's value to be parsed
     * @param msg the message whose status shall be updated
     */
    private static void parseStatusLine(String value, Message2 msg) {
        // "c1 404 Not Found" gives call id c1, status 404 and reason Not Found. Everything after
        // the second space is kept, so the reason may contain spaces; fewer than two spaces
        // throws.
        int space1 = value.indexOf(' ');
        if (space1 == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }
        int space2 = value.indexOf(' ',space1+1);
        if (space2 == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }
        msg.callId = value.substring(0,space1).trim();
        msg.statusCode = Integer.parseInt(value.substring(space1+1,space2).trim());
        msg.statusReason = value.substring(space2+1).trim();
    }

    public static Message2 request(String method, String target) {
        Message2 msg = new Message2();
        msg.type = MessageType.REQUEST;
        msg.method = method;
        msg.target = target;
        // A fresh random UUID serves as call id; response() copies it so the reply can be matched
        // to this request.
        msg.callId = UUID.randomUUID().toString();
        return msg;
    }

    /**
     * Create a response to a request message
     * @param request the request message to respond to. This methos does not modify the request object
     * @param code status code of the response
     * @param reason status reason (free text) of the response
     * @return an object representing the response message
     */
    public static Message2 response(Message2 request, int code, String reason) {
        if (request.getType() != MessageType.REQUEST) {
            throw new IllegalArgumentException("Response can only be created on a " + MessageType.REQUEST + ", this is a " + request.getType());
        }
        Message2 msg = new Message2();
        msg.type = MessageType.RESPONSE;
        msg.method = request.getMethod();
        msg.target = "";
        // The shared call id is what links the response to its request.
        msg.callId = request.callId;
        msg.statusCode = code;
        msg.statusReason = reason;
        return msg;
    }

    /**
     * Create an ACK to a reliable response message
     * @param request the reliable response to acknowledge. This method does not modify the given object
     * @return an object representing the ACK
     */
    public static Message2 ack(Message2 request) {
        if (request.getType() != MessageType.RELIABLE_RESPONSE) {
            throw new IllegalArgumentException("Ack can only be created on a " + MessageType.RELIABLE_RESPONSE + ", this is a " + request.getType());
        }
        Message2 msg = new Message2();
        msg.type = MessageType.ACK;
        msg.method = request.getMethod();
        msg.target = "";
        // The ACK carries the call id of the reliable response it acknowledges.
        msg.callId = request.callId;
        return msg;
    }

    @Override
    public String toString() {
        // Writes the layout parse reads: the start line with the body's UTF-8 byte length (0 when
        // there is no body), the type header, the other headers in insertion order, a blank line,
        // then the body. Method NOTIFY, target t and body hi give "NOTIFY 2 t\r\n".
        StringBuilder cat = new StringBuilder();
        cat.append(method).append(" ");
        if (body != null) {
            cat.append(utf8Length(body));
        } else {
            cat.append('0');
        }
        if (target != null) {
            cat.append(" ").append(target);
        }
        cat.append("\r\n");
        // EVENT has no case, so no type header is written, and parse reads such text back as
        // EVENT.
        switch (type) {
            case REQUEST:
                cat.append(REQUEST_NAME).append(SEPARATOR).append(callId).append("\r\n");
                break;
            case RESPONSE:
                cat.append(RESPONSE_NAME).append(SEPARATOR).append(callId).append(" ").append(statusCode).append(" ").append(statusReason).append("\r\n");
                break;
            case RELIABLE_RESPONSE:
                cat.append(RELIABLE_RESPONSE_NAME).append(SEPARATOR).append(callId).append(" ").append(statusCode).append(" ").append(statusReason).append("\r\n");
                break;
            case ACK:
                cat.append(EMPTY_NAME).append(SEPARATOR).append(callId).append("\r\n");
                break;
        }
        for (Map.Entry<String,String> entry: headers.entrySet()) {
            cat.append(entry.getKey()).append(SEPARATOR).append(entry.getValue()).append("\r\n");
        }
        cat.append("\r\n");
        if (body != null) {
            cat.append(body);
        }
        String s ="";
        try {
            s = new String(cat.toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the builder text is returned as is.
            e.printStackTrace();
            s = cat.toString();
        }

        return s;
    }
    private static int utf8Length(String s) {
        try {
            // Every Java platform must support UTF-8, so the fallback of 0 below is not reached in
            // practice.
            byte[] temp = s.getBytes("UTF-8");
            return temp.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static void appendBytes(StringBuilder cat, String s, int offset, int len) {
        try {
            byte[] temp = s.getBytes("UTF-8");
            // len is clamped to the bytes left after offset, and nothing is appended when none
            // remain: a 6-byte string with offset 0 and len 10 appends all 6.
            if (len > temp.length - offset) {
                len = temp.length - offset;
            }
            if (len<=0) {
                return;
            }
            temp = Arrays.copyOfRange(temp, offset, offset+len);
            cat.append(new String(temp));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static String truncateUtf8(String input, int byteCount) {
        StringBuilder cat = new StringBuilder();
        // Keeps at most byteCount bytes of the UTF-8 form of input, counted from its start.
        appendBytes(cat, input, 0, byteCount);
        return cat.toString();
    }
}
