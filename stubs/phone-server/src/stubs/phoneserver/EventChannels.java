package stubs.phoneserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the phone server's event channel (/mcc/eventchannel): long-polled PUTs that carry
 * text messages both ways ("METHOD length target", headers, a blank line, the body). A PUT without
 * id connects (answered with CONNECTED and the new id); later PUTs send the app's messages and wait
 * for messages to it. A MESSAGE request is answered 200 and passed to the connections of the user
 * that its target names; every message passed is logged in mcc/messages.json.
 */
class EventChannels {
    private static final int EXPIRES = 30;

    private static class Connection {
        String user = "";
        final List<String> queue = new ArrayList<>();
    }

    private final Map<String, Connection> connections = new LinkedHashMap<>();

    void handle(PhoneServer server, HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String id = query.get("id");
        Connection c;
        synchronized (this) {
            if (id == null) {
                c = new Connection();
                id = UUID.randomUUID().toString();
                connections.put(id, c);
                for (JsonElement u : server.users()) {
                    if (PhoneServer.str(u.getAsJsonObject(), "ticket").equals(query.get("t"))) c.user = identity(u.getAsJsonObject());
                }
                receive(server, c, new String(body, StandardCharsets.UTF_8));
                PhoneServer.send(ex, 200, "CONNECTED 0 " + id + "\r\nExpires: " + EXPIRES + "\r\n\r\n");
                return;
            }
            c = connections.get(id);
            if (c == null) {
                PhoneServer.send(ex, 410, "");
                return;
            }
            receive(server, c, new String(body, StandardCharsets.UTF_8));
            long end = System.currentTimeMillis() + (EXPIRES - 10) * 1000L;
            while (c.queue.isEmpty() && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            for (String m : c.queue) out.append(m);
            c.queue.clear();
        }
        PhoneServer.send(ex, 200, out.toString());
    }

    /** Puts a message to the user (domain/userId, or user@domain) on the user's connections, or on all when none is known. */
    synchronized void post(String user, String message) {
        String identity = user.contains("@") ? user : user.substring(user.indexOf('/') + 1) + "@" + user.substring(0, Math.max(0, user.indexOf('/')));
        boolean delivered = false;
        for (Connection c : connections.values()) {
            if (c.user.equalsIgnoreCase(identity)) {
                c.queue.add(message);
                delivered = true;
            }
        }
        if (!delivered) {
            for (Connection c : connections.values()) c.queue.add(message);
        }
        notifyAll();
    }

    private static String identity(JsonObject user) {
        return PhoneServer.str(user, "userId") + "@" + PhoneServer.str(user, "domain");
    }

    private void receive(PhoneServer server, Connection from, String text) {
        int cursor = 0;
        while (cursor < text.length()) {
            int eol = text.indexOf('\n', cursor);
            if (eol < 0) break;
            String[] first = text.substring(cursor, eol).trim().split(" ", 3);
            int headersEnd = text.indexOf("\r\n\r\n", cursor);
            if (first.length < 2 || headersEnd < 0) break;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line : text.substring(eol + 1, headersEnd).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            int len = Integer.parseInt(first[1]);
            byte[] rest = text.substring(headersEnd + 4).getBytes(StandardCharsets.UTF_8);
            String body = new String(rest, 0, Math.min(len, rest.length), StandardCharsets.UTF_8);
            cursor = headersEnd + 4 + body.length();
            String method = first[0];
            String target = first.length > 2 ? first[2] : "";
            String from0 = headers.getOrDefault("From", "");
            if (from0.contains("<sip:") && from.user.isEmpty()) {
                from.user = from0.substring(from0.indexOf("<sip:") + 5, from0.indexOf('>', from0.indexOf("<sip:")));
            }
            String callId = headers.get("Request");
            if (callId == null) continue;
            from.queue.add(method + " 0\r\nResponse: " + callId + " 200 Ok\r\n\r\n");
            if (method.equals("MESSAGE")) {
                String to = target.replace("sip:", "");
                if (to.contains(";")) to = to.substring(0, to.indexOf(';'));
                StringBuilder m = new StringBuilder();
                m.append("MESSAGE ").append(body.getBytes(StandardCharsets.UTF_8).length).append(' ').append(target).append("\r\n");
                m.append("Request: ").append(UUID.randomUUID()).append("\r\n");
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (!h.getKey().equals("Request")) m.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                m.append("\r\n").append(body);
                log(server, from0, to, body);
                for (Connection c : connections.values()) {
                    if (c != from && c.user.equalsIgnoreCase(to)) c.queue.add(m.toString());
                }
            }
        }
        notifyAll();
    }

    private void log(PhoneServer server, String from, String to, String body) {
        File f = new File(server.getDataDir(), "mcc/messages.json");
        JsonElement doc = server.read(f);
        JsonArray list = doc != null && doc.isJsonArray() ? doc.getAsJsonArray() : new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("body", body);
        o.addProperty("time", System.currentTimeMillis());
        list.add(o);
        server.write(f, list);
    }
}
