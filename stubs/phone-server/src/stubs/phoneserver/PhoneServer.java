package stubs.phoneserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Stands in for the business phone server's HTTP API. It answers on 127.0.0.1 from JSON files
 * kept under a data folder, one file per URL path (api/contacts/list/d/u -> api/contacts/list/d/u.json),
 * and writes the app's changes back to them:
 * GET reads a file (with ${base} replaced by the server's own address) (or the item with that id from the first list in the parent's file; "query"
 * filters lists), PUT/POST merge a JSON body into it (other bodies are kept as bytes), DELETE removes it.
 * aliases.json maps paths onto others ({x} matches one segment); users.json holds the users,
 * their passwords and tickets: every /api/ call must carry a user's ticket as t.
 * /stub/users lists the users, /stub/activation-code and /stub/activate sign a device in,
 * /stub/event puts a message on a user's event channel (/mcc/eventchannel, EventChannels), /stub/call
 * logs an ended call of a user's phone (the engine stand-in) in the communication logs, and /stub/gsm-call-ended
 * ends the transfers of a user's GSM call that ended.
 * A conference's web meet (api/conference/d/u/id/webmeet) is scheduled, on its first read, as a
 * meet of the collaboration server stand-in (stubs/binder-core), which runs in the same process.
 */
public class PhoneServer {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static PhoneServer running;

    private final HttpServer server;
    private final File dataDir;
    private final EventChannels events = new EventChannels();

    private PhoneServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "phone-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on port with a fresh copy of the seed data (stubs/phone-server/data). */
    public static synchronized PhoneServer start(int port) throws IOException {
        File work = Files.createTempDirectory("phone-server").toFile();
        copy(seedDir().toPath(), work.toPath());
        return start(port, work);
    }

    /** Starts on port, keeping its data in dataDir (which must hold at least users.json). */
    public static synchronized PhoneServer start(int port, File dataDir) throws IOException {
        stop();
        running = new PhoneServer(port, dataDir);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static synchronized PhoneServer get() {
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** Usage: PhoneServer [port] [data folder]; without a folder a fresh copy of the seed data is used. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        PhoneServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("phone server on " + s.getBaseUrl() + ", data in " + s.getDataDir());
        Thread.currentThread().join();
    }

    static File seedDir() {
        String dir = System.getProperty("phoneserver.seed", "stubs/phone-server/data");
        return new File(dir);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if (path.equals("/mcc/eventchannel")) {
                events.handle(this, ex, query, body);
                return;
            }
            synchronized (this) {
                if (path.startsWith("/stub/")) {
                    stubCall(ex, path.substring(6), body);
                    return;
                }
                if (path.startsWith("/collaboration/board/") && segments(path.substring(1)).size() == 4) {
                    // a shared item's download link (the collaboration stand-in's domain): /collaboration/board/<board>/<sequence>?d=&t=<view token>
                    List<String> segs = segments(path.substring(1));
                    File kept = com.belrazo.isdk.impl.MxBinderSdkImpl.publicFile(segs.get(2), segs.get(3), query.get("t"));
                    if (kept == null || !kept.exists()) send(ex, 404, "{}");
                    else sendBytes(ex, 200, Files.readAllBytes(kept.toPath()));
                    return;
                }
                if (!path.startsWith("/api/")) {
                    send(ex, 404, "{}");
                    return;
                }
                JsonObject user = userByTicket(query.get("t"));
                if (user == null) {
                    send(ex, 401, "{\"error\":\"invalid ticket\"}");
                    return;
                }
                List<String> segs = alias(segments(path.substring(1)));
                if ((query.containsKey("itemId") || query.containsKey("untilItemId")) && file(segs, ".json").exists()) {
                    items(ex, segs, query, method.equals("DELETE"));
                    return;
                }
                if (method.equals("GET") && segs.size() == 6 && segs.get(1).equals("conference") && segs.get(5).equals("webmeet") && !file(segs, ".json").exists()) {
                    // a conference's web meet: scheduled once for its user on the collaboration server stand-in, then kept
                    JsonObject data = new JsonObject();
                    data.addProperty("meet_id", com.belrazo.isdk.impl.MxBinderSdkImpl.scheduleMeet(segs.get(3) + "@" + segs.get(2),
                            java.util.Objects.toString(com.evrizo.engine.NativeEngine.conferenceName(segs.get(4)), user.get("displayName").getAsString())));
                    JsonObject meet = new JsonObject();
                    meet.addProperty("code", "RESPONSE_SUCCESS");
                    meet.add("data", data);
                    write(file(segs, ".json"), meet);
                }
                if (segs.size() >= 7 && segs.get(2).equals("distgroup") && segs.get(5).equals("calllog") && !segs.get(6).equals("assigned")
                        && !method.equals("GET") && itemInParent(segs.subList(0, 7)) != null) {
                    // a group call's state and note: kept as its handling status, under the agent named (else the user)
                    JsonObject call = itemInParent(segs.subList(0, 7));
                    JsonObject status = call.has("handledStatus") ? call.getAsJsonObject("handledStatus") : new JsonObject();
                    JsonElement change = parse(body);
                    if (change != null && change.isJsonObject()) for (Map.Entry<String, JsonElement> e : change.getAsJsonObject().entrySet()) status.add(e.getKey(), e.getValue());
                    if (query.containsKey("agent") || !status.has("agent")) {
                        // the agent named (by user id or user@domain), with the name and number of that user
                        JsonObject agent = new JsonObject();
                        String agentId = query.getOrDefault("agent", segs.get(4)).split("@")[0];
                        agent.addProperty("userId", agentId + "@" + segs.get(3));
                        for (JsonElement u : users()) {
                            if (!str(u.getAsJsonObject(), "userId").equals(agentId)) continue;
                            agent.addProperty("name", str(u.getAsJsonObject(), "displayName"));
                            agent.addProperty("number", str(u.getAsJsonObject(), "phoneNumber"));
                        }
                        status.add("agent", agent);
                    }
                    status.addProperty("timeStamp", java.time.Instant.now().toString());
                    call.add("handledStatus", status);
                    saveParent(segs.subList(0, 7));
                    send(ex, 200, gson.toJson(call));
                    return;
                }
                if (method.equals("GET") && segs.size() >= 7 && segs.get(2).equals("distgroup") && segs.get(6).equals("assigned")) {
                    // the group calls whose handling agent is the user (in one group when it is named)
                    JsonArray mine = new JsonArray();
                    JsonArray all = firstList(read(file(segs.subList(0, 6), ".json")));
                    for (JsonElement e : all == null ? new JsonArray() : all) {
                        JsonObject st = e.getAsJsonObject().getAsJsonObject("handledStatus");
                        if (st != null && st.has("agent") && st.getAsJsonObject("agent").get("userId").getAsString().equals(segs.get(4) + "@" + segs.get(3))
                                && (segs.size() < 8 || segs.get(7).equals(e.getAsJsonObject().get("groupId").getAsString()))) mine.add(e);
                    }
                    JsonObject log = new JsonObject();
                    log.addProperty("hintCount", mine.size());
                    log.add("callLogItem", mine);
                    send(ex, 200, gson.toJson(log));
                    return;
                }
                if (method.equals("GET") && (segs.size() == 6 || segs.size() == 7 && !segs.get(6).equals("assigned")) && segs.get(2).equals("distgroup") && segs.get(5).equals("calllog")
                        && file(segs.subList(0, 6), ".json").exists()) {
                    // the group calls (of one group when it is named) from a caller number, of a type, after (older than) an item,
                    // as many as the limit; with the counts of each type and the number of matching calls
                    JsonObject log = read(file(segs.subList(0, 6), ".json")).getAsJsonObject();
                    JsonArray calls = new JsonArray();
                    Map<String, Integer> counts = new java.util.HashMap<>();
                    boolean after = !query.containsKey("olderThan");
                    int matching = 0;
                    for (JsonElement e : log.getAsJsonArray("callLogItem")) {
                        JsonObject c = e.getAsJsonObject();
                        if (segs.size() == 7 && !str(c, "groupId").equals(segs.get(6))
                                || query.containsKey("callerNumber") && !str(c, "callerNumber").equals(query.get("callerNumber"))) continue;
                        counts.merge(str(c, "itemType"), 1, Integer::sum);
                        if (query.containsKey("itemType") && !str(c, "itemType").equals(query.get("itemType"))) continue;
                        matching++;
                        if (after && calls.size() < Integer.parseInt(query.getOrDefault("limit", "1000"))) calls.add(c);
                        after |= str(c, "itemId").equals(query.get("olderThan"));
                    }
                    log.addProperty("hintCount", matching);
                    for (String type : new String[]{"Answered", "Forwarded", "Missed"}) log.addProperty("callCount" + type, counts.getOrDefault(type.toUpperCase(), 0));
                    log.add("callLogItem", calls);
                    send(ex, 200, gson.toJson(log));
                    return;
                }
                if (!method.equals("GET") && segs.size() == 6 && segs.get(2).equals("line") && segs.get(5).equals("status") && parse(body) != null) {
                    // the line chosen as caller id: kept as the user's line status with its number and name, and marked active in the lines
                    JsonObject chosen = parse(body).getAsJsonObject();
                    File linesFile = file(segs.subList(0, 5), ".json");
                    JsonElement lines = linesFile.exists() ? read(linesFile) : null;
                    for (JsonElement l : firstList(lines) == null ? new JsonArray() : firstList(lines)) {
                        JsonObject line = l.getAsJsonObject();
                        boolean same = line.get("groupId").getAsInt() == chosen.get("groupId").getAsInt() && line.get("type").equals(chosen.get("type"));
                        line.addProperty("active", same);
                        if (same) chosen = line.deepCopy();
                    }
                    if (lines != null) write(linesFile, lines);
                    write(file(segs, ".json"), chosen);
                    send(ex, 200, gson.toJson(chosen));
                    return;
                }
                if (!method.equals("GET") && !method.equals("DELETE") && segs.size() == 6 && segs.get(1).equals("contacts") && segs.get(2).equals("list")
                        && itemInParent(segs) == null && file(Arrays.asList("api", "contacts", "info", segs.get(3), segs.get(5)), ".json").exists()) {
                    // a user of the domain (found in the directory) added to the list, or given a status (e.g. a favourite)
                    JsonObject added = read(file(Arrays.asList("api", "contacts", "info", segs.get(3), segs.get(5)), ".json")).getAsJsonObject();
                    added.addProperty("inlist", true);
                    added.addProperty("contactStatus", "");
                    if (parse(body) != null && parse(body).isJsonObject()) added = merge(added, parse(body)).getAsJsonObject();
                    parentList(segs).add(added);
                    saveParent(segs);
                    send(ex, 200, gson.toJson(added));
                    return;
                }
                if (segs.size() == 5 && segs.get(1).equals("calls") && segs.get(4).equals("transfer") && !method.equals("DELETE")) {
                    // the user's call transfers: a POST starts one with a new id (a blind one is done at once, an attended one is
                    // kept as transfer/<id> until it is cancelled by a DELETE there or its call ends, /stub/gsm-call-ended); a GET
                    // answers 200 while one is kept, else 404
                    String[] kept = file(segs, "").list();
                    if (method.equals("GET")) {
                        send(ex, kept != null && kept.length > 0 ? 200 : 404, "{}");
                        return;
                    }
                    JsonObject transfer = new JsonObject(), started = new JsonObject();
                    transfer.addProperty("id", "transfer-" + System.currentTimeMillis());
                    for (String k : new String[]{"transferType", "destination"}) transfer.addProperty(k, query.get(k));
                    if ("ATTENDED_TRANSFER".equals(query.get("transferType"))) write(new File(file(segs, ""), str(transfer, "id") + ".json"), transfer);
                    started.add("transferId", transfer);
                    send(ex, 200, gson.toJson(started));
                    return;
                }
                switch (method) {
                    case "GET": get(ex, segs, query, user); break;
                    case "DELETE": delete(ex, segs); break;
                    default: put(ex, segs, body, ex.getRequestHeaders().getFirst("Content-Type"), query, method.equals("POST"));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void get(HttpExchange ex, List<String> segs, Map<String, String> query, JsonObject reader) throws IOException {
        File json = file(segs, ".json");
        File bin = file(segs, ".bin");
        JsonElement doc = json.exists() ? read(json) : null;
        if (segs.size() >= 5 && segs.get(1).equals("contacts") && !segs.get(2).equals("v1")) doc = contacts(segs, doc, reader, query.get("query"));
        if (segs.size() >= 5 && segs.get(1).equals("user") && segs.get(2).equals("acd-attendant-group")) doc = groups(segs);
        if (doc != null) {
            if (!"2".equals(query.get("jsonver")) && segs.size() > 2 && segs.get(1).equals("contacts")) {
                // The first JSON form (no jsonver=2): capabilities as one "capability" string, a contact's info under "contact".
                doc = firstForm(doc.deepCopy());
                if (segs.size() == 5 && segs.get(2).equals("info")) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.add("contact", doc);
                    doc = wrapped;
                }
            }
            String q = query.get("query");
            send(ex, 200, gson.toJson(q == null || q.isEmpty() ? doc : filter(doc, q.toLowerCase())).replace("${base}", getBaseUrl()));
        } else if (bin.exists()) {
            File type = file(segs, ".type");
            ex.getResponseHeaders().set("Content-Type", type.exists() ? new String(Files.readAllBytes(type.toPath()), StandardCharsets.UTF_8) : "application/octet-stream");
            sendBytes(ex, 200, Files.readAllBytes(bin.toPath()));
        } else {
            JsonObject item = itemInParent(segs);
            if (item != null) send(ex, 200, gson.toJson(item));
            else send(ex, 404, "{}");
        }
    }

    /**
     * A contacts answer as its reader sees it. A user's list holds the private contacts too (as PERSONAL contacts), and on a
     * search also the domain's other users (the directory) that are not in it. A contact (info/d/id) is a user of the domain
     * or one of the reader's private contacts, with the reader's status for it from the reader's list; a private contact's
     * vCard is made from its fields. Every contact carries its owner's presence (info/d/id/presence), the one record that
     * presence updates change.
     */
    private JsonElement contacts(List<String> segs, JsonElement doc, JsonObject reader, String q) {
        String d = segs.get(3);
        if (segs.size() == 5 && segs.get(2).equals("list")) {
            doc = contactList(d, segs.get(4));
            if (doc == null || q == null || q.isEmpty()) return doc;
            for (JsonElement u : users()) {
                String id = str(u.getAsJsonObject(), "userId") + "@" + d;
                File entry = file(Arrays.asList("api", "contacts", "info", d, id), ".json");
                if (!str(u.getAsJsonObject(), "domain").equals(d) || id.equals(segs.get(4) + "@" + d) || listed(firstList(doc), id) != null || !entry.exists()) continue;
                JsonObject c = withPresence(read(entry).getAsJsonObject(), d);
                c.addProperty("inlist", false);
                c.addProperty("contactStatus", "");
                firstList(doc).add(c);
            }
            return doc;
        }
        JsonElement mine = contactList(d, str(reader, "userId"));
        JsonObject own = mine == null ? null : listed(firstList(mine), segs.get(4));
        if (segs.size() == 5 && segs.get(2).equals("info") && (doc != null || own != null)) {
            JsonObject c = doc != null ? withPresence(doc.getAsJsonObject(), d) : own;
            c.addProperty("inlist", own != null && (!own.has("inlist") || own.get("inlist").getAsBoolean()));
            c.add("contactStatus", own != null && own.has("contactStatus") ? own.get("contactStatus") : new com.google.gson.JsonPrimitive(""));
            return c;
        }
        if (segs.size() == 6 && segs.get(5).equals("vcard") && doc == null && own != null && "PERSONAL".equals(str(own, "type"))) {
            JsonObject p = listed(firstList(read(file(Arrays.asList("api", "personal_contacts", "user", d, str(reader, "userId")), ".json"))), segs.get(4));
            return p == null ? null : vcardOf(p);
        }
        return doc;
    }

    /** The user's contact list, with the private contacts listed as PERSONAL contacts; each contact with its presence. */
    private JsonElement contactList(String d, String u) {
        File f = file(Arrays.asList("api", "contacts", "list", d, u), ".json");
        File own = file(Arrays.asList("api", "personal_contacts", "user", d, u), ".json");
        JsonElement doc = read(f);
        if (firstList(doc) == null) return doc;
        for (JsonElement e : own.exists() ? firstList(read(own)) : new JsonArray()) {
            JsonObject mine = e.getAsJsonObject(), c = listed(firstList(doc), idOf(mine)); // changed in the list (e.g. a favourite)
            if (c == null) firstList(doc).add(c = new JsonObject());
            for (String k : new String[]{"id", "firstname", "lastname", "company", "contactStatus"}) if (mine.has(k) && !c.has(k)) c.add(k, mine.get(k));
            c.add("cid", mine.get("id"));
            JsonArray phones = mine.has("phoneNumbers") ? mine.getAsJsonArray("phoneNumbers") : new JsonArray();
            if (phones.size() > 0) c.add("preferredNumber", phones.get(0).getAsJsonObject().get("phoneNumber"));
            if (!c.has("inlist")) c.addProperty("inlist", mine.has("showInDefaultContactList") && mine.get("showInDefaultContactList").getAsBoolean());
            c.addProperty("type", "PERSONAL");
        }
        for (JsonElement c : firstList(doc)) withPresence(c.getAsJsonObject(), d);
        return doc;
    }

    private static JsonObject listed(JsonArray list, String id) {
        for (JsonElement e : list == null ? new JsonArray() : list) if (idOf(e).equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject withPresence(JsonObject contact, String d) {
        JsonElement presence = read(file(Arrays.asList("api", "contacts", "info", d, idOf(contact), "presence"), ".json"));
        if (presence != null && presence.isJsonObject()) {
            JsonObject p = presence.getAsJsonObject().deepCopy();
            p.remove("presence");
            contact.add("presence", p);
        }
        return contact;
    }

    /**
     * The ACD groups that the user (api/user/acd-attendant-group/d/u[/g]) is an agent of, from the domain's one record of each
     * (api/acd-attendant-group/d), with the user's own log-in and roles, and the agents logged in and free (logged in and
     * available by their presence) counted from its agents.
     */
    private JsonElement groups(List<String> segs) {
        String d = segs.get(3);
        JsonArray all = firstList(read(file(Arrays.asList("api", "acd-attendant-group", d), ".json")));
        JsonArray mine = new JsonArray();
        for (JsonElement e : all == null ? new JsonArray() : all) {
            JsonObject g = e.getAsJsonObject().deepCopy(), me = listed(g.getAsJsonArray("agents"), segs.get(4));
            if (me == null || segs.size() > 5 && !idOf(g).equals(segs.get(5))) continue;
            int loggedIn = 0, free = 0;
            for (JsonElement a : g.getAsJsonArray("agents")) {
                if (!a.getAsJsonObject().get("isLoggedIn").getAsBoolean()) continue;
                JsonElement presence = read(file(Arrays.asList("api", "contacts", "info", d, idOf(a) + "@" + d, "presence"), ".json"));
                loggedIn++;
                if (presence != null && presence.getAsJsonObject().get("available").getAsBoolean()) free++;
            }
            g.getAsJsonObject("statistic").addProperty("numberOfLoggedInAgents", loggedIn);
            g.getAsJsonObject("statistic").addProperty("numberOfFreeAgents", free);
            g.add("isLoggedIn", me.get("isLoggedIn"));
            g.add("roles", me.get("roles"));
            mine.add(g);
        }
        if (segs.size() > 5) return mine.size() > 0 ? mine.get(0) : null;
        JsonObject groups = new JsonObject(), list = new JsonObject();
        groups.add("groups", mine);
        list.add("acdAttendantGroups", groups);
        return list;
    }

    /** A private contact's vCard, from the fields that the app stored with it. */
    private static JsonObject vcardOf(JsonObject p) {
        JsonObject desc = new JsonObject(), n = new JsonObject(), org = new JsonObject(), adr = new JsonObject(), vcard = new JsonObject();
        desc.addProperty("FN", (str(p, "firstname") + " " + str(p, "lastname")).trim());
        n.addProperty("Given", str(p, "firstname"));
        n.addProperty("Family", str(p, "lastname"));
        desc.add("N", n);
        if (p.has("email")) {
            JsonObject email = new JsonObject();
            email.addProperty("value", str(p, "email"));
            email.addProperty("type", "internet");
            desc.add("EMAIL", email);
        }
        String[][] parts = {{"Orgname", "company"}, {"Orgunit", "department"}, {"Street", "street"}, {"Locality", "city"}, {"Pcode", "postalcode"}, {"Country", "country"}};
        for (int i = 0; i < parts.length; i++) if (!str(p, parts[i][1]).isEmpty()) (i < 2 ? org : adr).addProperty(parts[i][0], str(p, parts[i][1]));
        if (org.size() > 0) desc.add("ORG", org);
        if (adr.size() > 0) desc.add("ADR", adr);
        JsonArray tels = new JsonArray();
        for (JsonElement e : p.has("phoneNumbers") ? p.getAsJsonArray("phoneNumbers") : new JsonArray()) {
            JsonObject tel = new JsonObject();
            JsonArray types = new JsonArray();
            tel.addProperty("value", str(e.getAsJsonObject(), "phoneNumber"));
            for (String kind : str(e.getAsJsonObject(), "type").toLowerCase().replace("mobile", "cell").split("_")) {
                JsonObject type = new JsonObject();
                type.addProperty("resource", "http://www.w3.org/2001/vcard-rdf/3.0#" + kind);
                types.add(type);
            }
            tel.add("type", types);
            tels.add(tel);
        }
        desc.add("TEL", tels);
        vcard.add("Description", desc);
        return vcard;
    }

    private void put(HttpExchange ex, List<String> segs, byte[] body, String contentType, Map<String, String> query, boolean post) throws IOException {
        JsonElement value = parse(body);
        if (value == null && contentType != null && contentType.contains("xml")) {
            value = Xml.toJson(body);
            if (value != null && segs.get(segs.size() - 1).equals("presence")) {
                // an activity (with its expiration) or a role that the app has not loaded it writes as "null": the server keeps its own
                JsonObject sent = value.getAsJsonObject();
                if (sent.has("activity") && sent.get("activity").isJsonObject() && str(sent.getAsJsonObject("activity"), "id").equals("null")) sent.remove("activity");
                if (str(sent, "role").equals("null")) sent.remove("role");
                if (sent.has("activity") && str(sent.getAsJsonObject("activity"), "expiration").equals("nextworkingday")) { // it ends as the next working day (Monday to Friday) starts, at 8:00 in the phone system's zone
                    java.time.LocalDate day = java.time.LocalDate.now().plusDays(1);
                    while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
                    sent.getAsJsonObject("activity").addProperty("expiration", day.atTime(8, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toString());
                }
                // the presence is read both as its fields and under "presence"
                File json = file(segs, ".json");
                JsonObject merged = merge(json.exists() ? read(json) : null, value).getAsJsonObject().deepCopy();
                merged.remove("presence");
                JsonElement activity = merged.get("activity");
                JsonObject user = userByTicket(query.get("t")), known = activity != null && activity.isJsonObject() && !activity.getAsJsonObject().has("available")
                        ? listed(firstList(read(file(Arrays.asList("api", "config", "user", str(user, "domain"), str(user, "userId"), "activities"), ".json"))), str(activity.getAsJsonObject(), "id")) : null;
                if (known != null) activity.getAsJsonObject().add("available", known.get("available")); // sent without it: as the activity is defined (the user's activities)
                if (activity != null && activity.isJsonObject() && activity.getAsJsonObject().has("available")) merged.add("available", activity.getAsJsonObject().get("available")); // the user is as available as the activity
                JsonObject both = merged.deepCopy();
                both.add("presence", merged);
                value = both;
            }
        }
        if (query.containsKey("action") && updateAgent(segs, query)) {
            send(ex, 200, "{}");
            return;
        }
        if (value == null && body.length == 0) {
            // a request that carries its data in the query (e.g. a callback's destination) is kept as that
            JsonObject params = new JsonObject();
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!q.getKey().equals("t") && !q.getKey().equals("jsonver")) params.addProperty(q.getKey(), q.getValue());
            }
            if (params.size() > 0) value = params;
        }
        if (value == null && body.length > 0 && !isText(contentType)) {
            File bin = file(segs, ".bin");
            bin.getParentFile().mkdirs();
            Files.write(bin.toPath(), body);
            Files.write(file(segs, ".type").toPath(), (contentType == null ? "application/octet-stream" : contentType).getBytes(StandardCharsets.UTF_8));
            if (segs.get(segs.size() - 1).equals("image")) {
                // a new photo gets a new version, so that clients fetch it again
                File owner = file(segs.subList(0, segs.size() - 1), ".json");
                JsonElement doc = read(owner);
                if (doc != null && doc.isJsonObject()) {
                    JsonElement v = doc.getAsJsonObject().get("image");
                    doc.getAsJsonObject().addProperty("image", (v != null && v.isJsonPrimitive() ? v.getAsInt() : 0) + 1);
                    write(owner, doc);
                }
            }
            send(ex, 200, "{}");
            return;
        }
        File json = file(segs, ".json");
        JsonArray own = post && json.exists() && value != null && value.isJsonObject() ? firstList(read(json)) : null;
        if (own != null && (own.size() == 0 || !idOf(own.get(0)).isEmpty())) {
            // a POST to a list adds an item, with a new id when it has none
            JsonElement doc = read(json);
            own = firstList(doc);
            JsonObject added = value.getAsJsonObject().deepCopy();
            if (idOf(added).isEmpty()) {
                String key = own.size() > 0 ? idKey(own.get(0)) : "id";
                added.addProperty(key, "id-" + System.currentTimeMillis());
            }
            // a scheduled presence that a user makes is the phone system's own (INTERNAL), not a calendar's
            if (segs.get(segs.size() - 1).equals("presence") && !added.has("source")) added.addProperty("source", "INTERNAL");
            // a private contact is answered with its id where the app reads it (cid), as the contact list gives it
            if (segs.get(1).equals("personal_contacts")) added.add("cid", added.get(idKey(added)));
            own.add(added);
            write(json, doc);
            send(ex, 200, gson.toJson(added));
            return;
        }
        JsonObject item = itemInParent(segs);
        if (json.exists() || item == null) {
            boolean existed = json.exists();
            JsonElement old = existed ? read(json) : null;
            JsonElement merged = merge(old, value);
            if (merged == null) merged = new JsonObject();
            write(json, merged);
            if (!existed) addToParent(segs, merged);
            send(ex, 200, gson.toJson(merged));
        } else {
            if (value != null && value.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) item.add(e.getKey(), e.getValue());
                saveParent(segs);
            }
            send(ex, 200, gson.toJson(item));
        }
    }

    private void delete(HttpExchange ex, List<String> segs) throws IOException {
        boolean found = false;
        for (String ext : new String[]{".json", ".bin", ".type"}) {
            found |= file(segs, ext).delete();
        }
        JsonArray list = parentList(segs);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (idOf(list.get(i)).equals(segs.get(segs.size() - 1))) {
                    list.remove(i);
                    found = true;
                }
            }
            saveParent(segs);
        }
        send(ex, found ? 200 : 404, "{}");
    }

    /** DELETE removes the listed items (itemId=a,b or up to untilItemId); PUT/POST sets the other query values on them. */
    private void items(HttpExchange ex, List<String> segs, Map<String, String> query, boolean delete) throws IOException {
        File f = file(segs, ".json");
        JsonElement doc = read(f);
        JsonArray list = firstList(doc);
        if (list == null) {
            send(ex, 404, "{}");
            return;
        }
        List<String> ids = query.containsKey("itemId") ? java.util.Arrays.asList(query.get("itemId").split(",")) : new ArrayList<String>();
        String until = query.get("untilItemId");
        int changed = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            String id = idOf(list.get(i));
            boolean match = ids.contains(id) || (until != null && !id.isEmpty() && compareIds(id, until) <= 0);
            if (!match) continue;
            changed++;
            if (delete) {
                list.remove(i);
            } else {
                for (Map.Entry<String, String> q : query.entrySet()) {
                    if (!java.util.Arrays.asList("t", "jsonver", "itemId", "untilItemId", "itemType", "updateCallItem").contains(q.getKey())) {
                        list.get(i).getAsJsonObject().addProperty(q.getKey(), q.getValue());
                    }
                }
            }
        }
        write(f, doc);
        send(ex, changed > 0 ? 200 : 404, "{}");
    }

    private static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * An ACD agent's log-in or log-out (.../acd-attendant-group/d/u/g[/server]/agents/bob?action=login): the agent's entry in
     * that group's one record (api/acd-attendant-group/d, which all its agents read) is changed, so that reading it back shows it.
     */
    private boolean updateAgent(List<String> segs, Map<String, String> query) {
        if (segs.size() < 8 || !segs.get(2).equals("acd-attendant-group") || !segs.get(segs.size() - 2).equals("agents")) return false;
        File f = file(Arrays.asList("api", "acd-attendant-group", segs.get(3)), ".json");
        JsonElement doc = read(f);
        JsonObject group = listed(firstList(doc), segs.get(5));
        JsonObject agent = group == null ? null : listed(group.getAsJsonArray("agents"), segs.get(segs.size() - 1).split("@")[0]); // the app names an agent by user@domain
        if (agent == null) return false;
        String action = query.get("action");
        if (action.equalsIgnoreCase("login") || action.equalsIgnoreCase("logout")) agent.addProperty("isLoggedIn", action.equalsIgnoreCase("login"));
        else agent.addProperty("action", action);
        write(f, doc);
        return true;
    }

    private static JsonElement firstForm(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                if (c.getKey().equals("capabilities") && c.getValue().isJsonArray()) {
                    StringBuilder caps = new StringBuilder();
                    for (JsonElement cap : c.getValue().getAsJsonArray()) caps.append(caps.length() > 0 ? "," : "").append(cap.getAsString());
                    JsonObject capability = new JsonObject();
                    capability.addProperty("capability", caps.toString());
                    c.setValue(capability);
                } else {
                    firstForm(c.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) firstForm(c);
        }
        return e;
    }

    // ---- sign-in and users, for the app's device activation and the engine stand-in ----

    private void stubCall(HttpExchange ex, String what, byte[] body) throws IOException {
        JsonObject req = parse(body) != null && parse(body).isJsonObject() ? parse(body).getAsJsonObject() : new JsonObject();
        JsonArray users = users();
        if (what.equals("users")) {
            send(ex, 200, gson.toJson(users));
            return;
        }
        JsonObject user = null;
        for (JsonElement u : users) {
            JsonObject o = u.getAsJsonObject();
            if (str(o, "phoneNumber").equals(str(req, "phoneNumber")) || (str(o, "userId").equals(str(req, "userId")) && !str(req, "userId").isEmpty())) user = o;
        }
        if (user == null) {
            send(ex, 404, "{\"error\":\"unknown user\"}");
            return;
        }
        if (what.equals("activation-code")) {
            user.addProperty("activationCode", String.format("%06d", new Random().nextInt(1000000)));
            write(new File(dataDir, "users.json"), users);
            send(ex, 200, "{}");
        } else if (what.equals("activate")) {
            boolean ok = str(req, "activationCode").equals(str(user, "activationCode")) && !str(user, "activationCode").isEmpty()
                    || !str(req, "password").isEmpty() && str(req, "password").equals(str(user, "password"));
            if (!ok) {
                send(ex, 403, "{\"error\":\"wrong code\"}");
                return;
            }
            user.remove("activationCode");
            write(new File(dataDir, "users.json"), users);
            JsonObject info = new JsonObject();
            info.addProperty("baseUrl", getBaseUrl());
            info.addProperty("ticket", str(user, "ticket"));
            info.addProperty("domain", str(user, "domain"));
            info.addProperty("userId", str(user, "userId"));
            send(ex, 200, gson.toJson(info));
        } else if (what.equals("call")) {
            // a call of the user's phone (the engine stand-in) ended: logged for the user and, when the other party is a user, for them too
            boolean incoming = req.get("incoming").getAsBoolean(), answered = req.get("answered").getAsBoolean();
            logCall(user, str(req, "number"), incoming ? (answered ? "INCOMING_CALL" : "MISSED_CALL") : "OUTGOING_CALL", req);
            for (JsonElement u : users) {
                JsonObject other = u.getAsJsonObject();
                if (str(other, "phoneNumber").equals(str(req, "number")) || str(other, "extension").equals(str(req, "number"))) {
                    logCall(other, str(user, "phoneNumber"), incoming ? "OUTGOING_CALL" : answered ? "INCOMING_CALL" : "MISSED_CALL", req);
                }
            }
            send(ex, 200, "{}");
        } else if (what.equals("gsm-call-ended")) {
            // the user's GSM call, which the phone system carries, ended: so did the transfers of that call
            File[] kept = file(Arrays.asList("api", "calls", str(user, "domain"), str(user, "userId"), "transfer"), "").listFiles();
            for (File f : kept == null ? new File[0] : kept) f.delete();
            send(ex, 200, "{}");
        } else if (what.equals("event")) {
            events.post(str(user, "userId") + "@" + str(user, "domain"), str(req, "message"));
            send(ex, 200, "{}");
        } else {
            send(ex, 404, "{}");
        }
    }

    /** Adds a call (its start time and duration taken from call) to the user's communication log, newest first. */
    private void logCall(JsonObject user, String number, String type, JsonObject call) {
        File f = file(Arrays.asList("api", "communicationlog", str(user, "domain"), str(user, "userId")), ".json");
        JsonElement doc = read(f);
        JsonArray items = firstList(doc);
        if (items == null) return;
        long id = 0;
        for (JsonElement e : items) id = Math.max(id, Long.parseLong(idOf(e)));
        JsonObject item = new JsonObject(), party = new JsonObject();
        item.addProperty("itemId", id + 1);
        item.addProperty("itemType", type);
        item.addProperty("isSeen", String.valueOf(!type.equals("MISSED_CALL")));
        item.add("startTime", call.get("startTime"));
        item.addProperty("duration", type.equals("MISSED_CALL") ? "0" : str(call, "duration"));
        party.addProperty("number", number);
        for (JsonElement u : users()) {
            JsonObject o = u.getAsJsonObject();
            if (!number.isEmpty() && (number.equals(str(o, "phoneNumber")) || number.equals(str(o, "extension")))) {
                party.addProperty("displayName", str(o, "displayName"));
                party.addProperty("contactId", str(o, "userId") + "@" + str(o, "domain"));
            }
        }
        // else one of the user's private contacts with that number, by its id
        JsonArray own = firstList(read(file(Arrays.asList("api", "personal_contacts", "user", str(user, "domain"), str(user, "userId")), ".json")));
        for (JsonElement e : own == null ? new JsonArray() : own) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement phone : c.has("phoneNumbers") ? c.getAsJsonArray("phoneNumbers") : new JsonArray()) {
                if (number.isEmpty() || party.has("contactId") || !number.equals(str(phone.getAsJsonObject(), "phoneNumber"))) continue;
                party.addProperty("displayName", (str(c, "firstname") + " " + str(c, "lastname")).trim());
                party.addProperty("contactId", idOf(c));
            }
        }
        item.add("remoteParty", party);
        items.add(item);
        for (int i = items.size() - 1; i > 0; i--) items.set(i, items.get(i - 1));
        items.set(0, item);
        JsonObject list = doc.getAsJsonObject().getAsJsonObject("historyList");
        if (list != null) list.addProperty("hintCount", String.valueOf(items.size()));
        write(f, doc);
    }

    JsonArray users() {
        JsonElement u = read(new File(dataDir, "users.json"));
        return u != null && u.isJsonArray() ? u.getAsJsonArray() : new JsonArray();
    }

    private JsonObject userByTicket(String ticket) {
        if (ticket == null || ticket.isEmpty()) return null;
        for (JsonElement u : users()) {
            if (ticket.equals(str(u.getAsJsonObject(), "ticket"))) return u.getAsJsonObject();
        }
        return null;
    }

    // ---- the document store ----

    private List<String> alias(List<String> segs) {
        JsonElement aliases = read(new File(dataDir, "aliases.json"));
        if (aliases == null || !aliases.isJsonObject()) return segs;
        for (Map.Entry<String, JsonElement> e : aliases.getAsJsonObject().entrySet()) {
            List<String> pattern = segments(e.getKey());
            if (pattern.size() != segs.size()) continue;
            Map<String, String> vars = new LinkedHashMap<>();
            boolean match = true;
            for (int i = 0; i < pattern.size() && match; i++) {
                String p = pattern.get(i);
                if (p.startsWith("{")) vars.put(p, segs.get(i));
                else match = p.equals(segs.get(i));
            }
            if (!match) continue;
            List<String> out = new ArrayList<>();
            for (String p : segments(e.getValue().getAsString())) {
                for (Map.Entry<String, String> v : vars.entrySet()) p = p.replace(v.getKey(), v.getValue());
                out.add(p);
            }
            return out;
        }
        return segs;
    }

    private File file(List<String> segs, String ext) {
        File f = dataDir;
        for (int i = 0; i < segs.size(); i++) {
            String s = segs.get(i).replace("/", "_").replace("\\", "_");
            if (s.equals("..") || s.equals(".")) s = "_";
            f = new File(f, i == segs.size() - 1 ? s + ext : s);
        }
        return f;
    }

    private final Map<File, JsonElement> parents = new LinkedHashMap<>();

    /** The list in the parent path's file: the file itself when it is an array, else its first array member. */
    private JsonArray parentList(List<String> segs) {
        if (segs.size() < 2) return null;
        File pf = file(segs.subList(0, segs.size() - 1), ".json");
        if (!pf.exists()) return null;
        JsonElement doc = read(pf);
        parents.put(pf, doc);
        return firstList(doc);
    }

    private static JsonArray firstList(JsonElement doc) {
        if (doc == null) return null;
        if (doc.isJsonArray()) return doc.getAsJsonArray();
        if (doc.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject().entrySet()) {
                JsonArray list = e.getValue().isJsonObject() || e.getValue().isJsonArray() ? firstList(e.getValue()) : null;
                if (list != null) return list;
            }
        }
        return null;
    }

    private void saveParent(List<String> segs) {
        File pf = file(segs.subList(0, segs.size() - 1), ".json");
        if (parents.containsKey(pf)) write(pf, parents.remove(pf));
    }

    private JsonObject itemInParent(List<String> segs) {
        JsonArray list = parentList(segs);
        if (list == null) return null;
        for (JsonElement e : list) {
            if (e.isJsonObject() && idOf(e).equals(segs.get(segs.size() - 1))) return e.getAsJsonObject();
        }
        return null;
    }

    private void addToParent(List<String> segs, JsonElement value) {
        JsonArray list = parentList(segs);
        // only a list of items (objects with ids) takes the new one
        if (list == null || !value.isJsonObject() || (list.size() > 0 && idOf(list.get(0)).isEmpty())) return;
        JsonObject item = value.getAsJsonObject().deepCopy();
        if (!item.has("id")) item.addProperty("id", segs.get(segs.size() - 1));
        list.add(item);
        saveParent(segs);
        file(segs, ".json").delete();
    }

    private static String idKey(JsonElement e) {
        for (String k : new String[]{"id", "itemId", "presenceId", "Id", "ID", "contactId", "uri"}) {
            if (e.isJsonObject() && e.getAsJsonObject().has(k)) return k;
        }
        return "id";
    }

    private static String idOf(JsonElement e) {
        if (!e.isJsonObject()) return "";
        for (String k : new String[]{"id", "itemId", "presenceId", "Id", "ID", "contactId", "uri"}) {
            JsonElement v = e.getAsJsonObject().get(k);
            if (v != null && v.isJsonPrimitive()) return v.getAsString();
        }
        return "";
    }

    private static JsonElement filter(JsonElement doc, String q) {
        if (doc.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : doc.getAsJsonArray()) {
                // an item matches by its own values (a contact's names, numbers, company), not by keys or nested records
                boolean match = false;
                for (Map.Entry<String, JsonElement> v : e.isJsonObject() ? e.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
                    match |= v.getValue().isJsonPrimitive() && v.getValue().getAsString().toLowerCase().contains(q);
                }
                if (match) out.add(e);
            }
            return out;
        }
        if (doc.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject().entrySet()) {
                out.add(e.getKey(), e.getValue().isJsonArray() || e.getValue().isJsonObject() ? filter(e.getValue(), q) : e.getValue());
            }
            return out;
        }
        return doc;
    }

    static JsonElement merge(JsonElement old, JsonElement value) {
        if (old != null && old.isJsonObject() && value != null && value.isJsonObject()) {
            JsonObject out = old.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        }
        return value != null ? value : old;
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static boolean isText(String contentType) {
        return contentType == null || contentType.startsWith("text/") || contentType.contains("json");
    }

    static JsonElement parse(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() || e.isJsonArray() ? e : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    JsonElement read(File f) {
        try {
            return f.exists() ? new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    void write(File f, JsonElement value) {
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            try {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            } catch (IOException e) {
                out.add(s);
            }
        }
        return out;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) out.put(URLDecoder.decode(pair, "UTF-8"), "");
            else out.merge(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"), (a, b) -> a + "," + b);
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
