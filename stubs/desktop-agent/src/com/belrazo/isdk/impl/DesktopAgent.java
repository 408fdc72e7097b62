package com.belrazo.isdk.impl;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the desktop agent: the program on a user's computer that shares the computer's
 * files with the user's devices through the collaboration server. Here an agent shares one local
 * folder; it is listed in its user's "agents" and answers the agent requests that the core passes
 * on: list a folder, take the pass code, upload a file into a board. Like the core, which kept the
 * agent's listing, it answers these and the "entries" lists at once.
 */
public final class DesktopAgent {

    /** An agent's folder listing was asked without the right pass code. */
    static final int PASSCODE_REQUIRED = 40301;

    private static final Map<String, DesktopAgent> AGENTS = new HashMap<>();

    private final File folder;
    private final String passcode;
    private String givenPasscode;

    private DesktopAgent(File folder, String passcode) {
        this.folder = folder;
        this.passcode = passcode;
    }

    /**
     * Puts an agent online for the user with this unique id, sharing folder; a null passcode
     * leaves it unprotected. Answers the agent's id.
     */
    public static String start(String uniqueId, String name, File folder, String passcode) {
        MxBinderSdkImpl.Server server = MxBinderSdkImpl.Server.INSTANCE;
        synchronized (server) {
            MxBinderSdkImpl.Node user = server.userByUnique(uniqueId);
            MxBinderSdkImpl.Node agent = server.add(user, "agents", server.newId("A"));
            agent.props.put("agent_id", agent.id);
            agent.props.put("name", name);
            agent.props.put("os_type", 0);
            agent.props.put("is_online", true);
            agent.props.put("is_password_protected", passcode != null);
            agent.props.put("path", folder.getAbsolutePath());
            AGENTS.put(agent.id, new DesktopAgent(folder, passcode));
            return agent.id;
        }
    }

    /** Takes the agent offline. */
    public static void stop(String uniqueId, String agentId) {
        MxBinderSdkImpl.Server server = MxBinderSdkImpl.Server.INSTANCE;
        synchronized (server) {
            MxBinderSdkImpl.Node agent = server.find(server.userByUnique(uniqueId).id, agentId);
            if (agent != null) agent.props.put("is_online", false);
            AGENTS.remove(agentId);
        }
    }

    /**
     * Answers an agent request, or a RETRIEVE_LIST of "entries", at once; false for any other
     * request, which the core answers itself.
     */
    static boolean answer(MxBinderSdk sdk, JSONObject req, MxBinderSdk.OnResponseListener listener) {
        String type = req.optString("type");
        JSONObject data = req.optJSONObject("data");
        if (data == null) data = new JSONObject();
        if (!type.startsWith("AGENT_REQUEST_")
                && !("RETRIEVE_LIST".equals(type) && "entries".equals(data.optString("property")))) {
            return false;
        }
        JSONObject resp;
        try {
            synchronized (MxBinderSdkImpl.Server.INSTANCE) {
                resp = handle(sdk, type, req.optString("object_id"), req.optString("item_id"), data);
            }
        } catch (JSONException e) {
            resp = MxBinderSdkImpl.error(400, e.getMessage());
        }
        if (listener != null) listener.onResponse(new JsonResponse(resp.toString()), req.optString("request_id"));
        return true;
    }

    private static JSONObject handle(MxBinderSdk sdk, String type, String objectId, String itemId, JSONObject data)
            throws JSONException {
        MxBinderSdkImpl.Server server = MxBinderSdkImpl.Server.INSTANCE;
        MxBinderSdkImpl.Node node = server.find(objectId, itemId);
        if (node == null) return MxBinderSdkImpl.error(404, "no such agent or entry");
        DesktopAgent agent = AGENTS.get(agentOf(node));
        if (agent == null) return MxBinderSdkImpl.error(404, "the computer is offline");
        switch (type) {
            case "AGENT_REQUEST_SET_PASSCODE":
                agent.givenPasscode = data.optString("passcode");
                return MxBinderSdkImpl.success(null);
            case "AGENT_REQUEST_LIST_FOLDER": {
                if (agent.passcode != null && !agent.passcode.equals(agent.givenPasscode)) {
                    return MxBinderSdkImpl.error(PASSCODE_REQUIRED, "passcode required");
                }
                File dir = new File(node.props.get("path").toString());
                File[] files = dir.listFiles();
                if (files == null) return MxBinderSdkImpl.error(404, "no such folder");
                Arrays.sort(files);
                list(server, node, files);
                return MxBinderSdkImpl.success(null);
            }
            case "AGENT_REQUEST_UPLOAD_RESOURCE": {
                MxBinderSdkImpl.Node entry = server.find(objectId, data.optString("entry_id"));
                if (entry == null || !(entry.props.get("type") instanceof Integer)
                        || (Integer) entry.props.get("type") != 10) {
                    return MxBinderSdkImpl.error(404, "no such file");
                }
                // the agent uploads the file into the board, as the user
                JsonRequest upload = new JsonRequest("CREATE_FILE");
                upload.setObjectId(data.optString("board_id"));
                upload.addDataItem("name", entry.props.get("name"));
                upload.addDataItem("path", entry.props.get("path"));
                sdk.sendLongRequest(upload);
                return MxBinderSdkImpl.success(null);
            }
            case "RETRIEVE_LIST": {
                JSONArray entries = new JSONArray();
                for (MxBinderSdkImpl.Node e : node.list("entries").values()) {
                    JSONObject item = new JSONObject().put("id", e.id);
                    for (Map.Entry<String, Object> p : e.props.entrySet()) item.put(p.getKey(), p.getValue());
                    entries.put(item);
                }
                return MxBinderSdkImpl.success(new JSONObject().put("entries", entries));
            }
            default:
                return MxBinderSdkImpl.error(400, "unsupported request " + type);
        }
    }

    /** The agent that an agent node or one of its entries belongs to. */
    private static String agentOf(MxBinderSdkImpl.Node node) {
        Object agentId = node.props.get("agent_id");
        return agentId == null ? null : agentId.toString();
    }

    /** Makes the folder node's "entries" the files of the folder, keeping the nodes of known names. */
    private static void list(MxBinderSdkImpl.Server server, MxBinderSdkImpl.Node folder, File[] files) {
        Map<String, MxBinderSdkImpl.Node> old = new HashMap<>();
        for (MxBinderSdkImpl.Node e : folder.list("entries").values()) old.put(e.props.get("name").toString(), e);
        folder.list("entries").clear();
        for (File file : files) {
            MxBinderSdkImpl.Node e = old.remove(file.getName());
            if (e != null) {
                folder.list("entries").put(e.id, e);
            } else {
                e = server.add(folder, "entries", server.newId("E"));
            }
            e.props.put("agent_id", folder.props.get("agent_id"));
            e.props.put("name", file.getName());
            e.props.put("path", file.getAbsolutePath());
            e.props.put("type", file.isDirectory() ? 20 : 10);
            e.props.put("modified", file.lastModified());
            e.props.put("length", file.isDirectory() ? 0L : file.length());
            String lower = file.getName().toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                // the agent makes a picture's thumbnail from the picture itself
                e.props.put("thumbnail_path", file.getAbsolutePath());
            }
        }
        for (MxBinderSdkImpl.Node gone : old.values()) {
            server.items.get(folder.objectId).remove(gone.id);
        }
    }
}
