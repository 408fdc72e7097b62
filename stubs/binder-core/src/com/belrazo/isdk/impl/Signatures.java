package com.belrazo.isdk.impl;

import com.belrazo.isdk.impl.MxBinderSdkImpl.Node;
import com.belrazo.isdk.impl.MxBinderSdkImpl.Server;
import com.belrazo.isdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the collaboration server's signing of documents (part of the core stand-in):
 * a board's "signatures" (a copy of a file's pages, status 10 preparing, 20 signing, 30 completed,
 * 40 declined), their ordered "signee" list (actor = a member of the board) and the signature
 * elements placed on their pages, each assigned to one signee.
 */
final class Signatures {

    private Signatures() {
    }

    /** Answers a signing request, or null when the type is not one. */
    static JSONObject answer(MxBinderSdkImpl sdk, String type, String objectId, String itemId, JSONObject data) throws JSONException {
        Server server = Server.INSTANCE;
        Node board = server.objects.get(objectId);
        if (board == null || !type.contains("SIGN")) return null;
        String me = member(board, sdk.getUserId());
        switch (type) {
            case "CREATE_BOARD_SIGNATURE": {
                Node original = server.find(objectId, data.optString("original_file"));
                if (original == null) return MxBinderSdkImpl.error(404, "no such file");
                Node sig = server.add(board, "signatures", server.newId("SG"));
                sig.props.put("name", original.props.get("name"));
                sig.props.put("creator", me);
                sig.props.put("status", 10);
                for (Node page : original.list("pages").values()) {
                    Node copy = server.add(sig, "pages", server.newId("P"));
                    for (String key : new String[]{"page_type", "name", "original_path", "width", "height"}) {
                        copy.props.put(key, page.props.get(key));
                    }
                    copy.props.put("file", sig.id);
                    if (data.optBoolean("copy_annotations")) {
                        for (Node e : page.list("elements").values()) server.add(copy, "elements", server.newId("EL")).props.putAll(e.props);
                    }
                    if (!sig.props.containsKey("first_page")) sig.props.put("first_page", copy.id);
                }
                sdk.changed(objectId, "", "signatures", sig.id, "ADD");
                return MxBinderSdkImpl.success(new JSONObject().put("signature_id", sig.id));
            }
            case "GET_SIGNEE":
            case "CREATE_SIGNATURE_SIGNEE": {
                Node sig = server.find(objectId, itemId);
                if (sig == null) return MxBinderSdkImpl.error(404, "no such signature");
                String user = data.optString("user_id", null);
                if (user == null && server.userByUniqueId.containsKey(data.optString("email"))) {
                    user = server.userByUniqueId.get(data.optString("email"));
                }
                String actor = member(board, user);
                if (actor == null) return MxBinderSdkImpl.error(404, "not a member of the board");
                for (Node s : sig.list("signee").values()) {
                    if (actor.equals(s.props.get("actor"))) return MxBinderSdkImpl.success(new JSONObject().put("signee_id", s.id));
                }
                if ("GET_SIGNEE".equals(type)) return MxBinderSdkImpl.error(404, "no such signee");
                Node signee = server.add(sig, "signee", server.newId("SE"));
                signee.props.put("actor", actor);
                signee.props.put("current_signature", sig.id);
                signee.props.put("elements_count", 0);
                signee.props.put("is_submitted", false);
                sdk.changed(objectId, sig.id, "signee", signee.id, "ADD");
                return MxBinderSdkImpl.success(new JSONObject().put("signee_id", signee.id));
            }
            case "REORDER_SIGNATURE_SIGNEE": {
                Node sig = server.find(objectId, itemId);
                if (sig == null) return MxBinderSdkImpl.error(404, "no such signature");
                LinkedHashMap<String, Node> signees = sig.list("signee");
                LinkedHashMap<String, Node> ordered = new LinkedHashMap<>();
                JSONArray ids = data.optJSONArray("signees");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    Node s = signees.get(ids.optString(i));
                    if (s != null) ordered.put(s.id, s);
                }
                ordered.putAll(signees);
                signees.clear();
                signees.putAll(ordered);
                for (String id : signees.keySet()) sdk.changed(objectId, sig.id, "signee", id, "UPDATE");
                return MxBinderSdkImpl.success(null);
            }
            case "CREATE_PAGE_SIGNATURE_ELEMENT": {
                Node page = server.find(objectId, itemId);
                if (page == null) return MxBinderSdkImpl.error(404, "no such page");
                Node element = server.add(page, "elements", server.newId("EL"));
                element.props.put("svg_tag", data.optString("svg_tag"));
                element.props.put("svg_tag_type", data.optInt("type"));
                element.props.put("creator", me);
                sdk.changed(objectId, page.id, "elements", element.id, "ADD");
                return MxBinderSdkImpl.success(new JSONObject().put("element_id", element.id));
            }
            case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
            case "UNASSIGN_PAGE_SIGNATURE_ELEMENT": {
                Node element = server.find(objectId, itemId);
                if (element == null) return MxBinderSdkImpl.error(404, "no such element");
                assign(sdk, objectId, element, type.startsWith("ASSIGN") ? server.find(objectId, data.optString("signee_id")) : null);
                return MxBinderSdkImpl.success(null);
            }
            case "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE": { // a signer's image (signature, initials) for a field of the page
                Node page = server.find(objectId, itemId);
                if (page == null) return MxBinderSdkImpl.error(404, "no such page");
                Node resource = server.add(page, "resources", server.newId("R"));
                resource.props.put("name", data.optString("resource_name"));
                resource.props.put("path", data.optString("resource_path"));
                return MxBinderSdkImpl.success(new JSONObject().put("resource_id", resource.id));
            }
            case "LOCAL_UPDATE_SIGNATURE_ELEMENT": // the signer's fill, sent on with the submit
            case "UPDATE_PAGE_SIGNATURE_ELEMENT": {
                Node element = server.find(objectId, itemId);
                if (element == null) return MxBinderSdkImpl.error(404, "no such element");
                element.props.put("svg_tag", data.optString("svg_tag"));
                if (data.has("is_signed")) element.props.put("is_signed", data.optBoolean("is_signed"));
                if (data.has("resource_names")) element.props.put("is_signed", true);
                changedElement(sdk, objectId, element);
                return MxBinderSdkImpl.success(null);
            }
            case "DELETE_PAGE_SIGNATURE_ELEMENT": {
                Node page = server.find(objectId, itemId);
                JSONArray ids = data.optJSONArray("elements");
                for (int i = 0; page != null && ids != null && i < ids.length(); i++) {
                    Node element = page.list("elements").remove(ids.optString(i));
                    if (element == null) continue;
                    assign(sdk, objectId, element, null);
                    server.items.get(objectId).remove(element.id);
                    sdk.changed(objectId, page.id, "elements", element.id, "DELETE");
                }
                return page == null ? MxBinderSdkImpl.error(404, "no such page") : MxBinderSdkImpl.success(null);
            }
            case "START_SIGNATURE":
            case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
            case "DECLINE_SIGNATURE_ELEMENTS": {
                Node sig = server.find(objectId, itemId);
                if (sig == null) return MxBinderSdkImpl.error(404, "no such signature");
                int status = ((Number) sig.props.get("status")).intValue();
                if ("START_SIGNATURE".equals(type)) {
                    if (status != 10) return MxBinderSdkImpl.error(409, "already started");
                    sig.props.put("status", 20);
                } else {
                    Node current = current(sig);
                    boolean signNow = status == 10 && type.startsWith("SUBMIT") && sig.list("signee").size() == 1; // Sign now: its one signee submits it unstarted
                    if ((status != 20 && !signNow) || current == null || !current.props.get("actor").equals(me)) {
                        return MxBinderSdkImpl.error(403, "not your turn to sign");
                    }
                    if ("DECLINE_SIGNATURE_ELEMENTS".equals(type)) {
                        current.props.put("msg", data.optString("message"));
                        current.props.put("is_submitted", true); // a decline is a submit of no fields (BinderSignee.getStatus: 3 declined)
                        current.props.put("submitted_elements_count", 0);
                        sig.props.put("status", 40);
                    } else {
                        for (Node e : current.list("elements").values()) {
                            if (!Boolean.TRUE.equals(e.props.get("is_signed"))) return MxBinderSdkImpl.error(400, "a field is not signed");
                        }
                        current.props.put("is_submitted", true);
                        current.props.put("submitted_elements_count", current.list("elements").size());
                        current.list("submitted_elements").putAll(current.list("elements"));
                        if (current(sig) == null) {
                            sig.props.put("status", 30);
                            signedPdf(sdk, sig);
                        }
                    }
                    current.props.put("updated_time", System.currentTimeMillis());
                    sdk.changed(objectId, sig.id, "signee", current.id, "UPDATE");
                }
                sig.props.put("updated_time", System.currentTimeMillis());
                if (sig.props.get("feed") == null) { // sent for signing: the chat's row of it (feed 1200), which shows its status
                    Node feed = sdk.addFeed(board, 1200, me);
                    feed.props.put("feed_signature_file", sig.id);
                    feed.props.put("feed_original_signature_file", sig.id);
                    feed.props.put("feed_is_self_sign", !"START_SIGNATURE".equals(type)); // a first submit with no start: signed now by its one signee (BinderFeed.isSelfSigned: "Signed report.pdf")
                    sig.props.put("feed", feed.id);
                    sdk.changed(objectId, "", "feeds", feed.id, "ADD");
                } else {
                    sdk.changed(objectId, "", "feeds", (String) sig.props.get("feed"), "UPDATE");
                }
                sdk.changed(objectId, "", "signatures", sig.id, "UPDATE");
                return MxBinderSdkImpl.success(null);
            }
        }
        return null;
    }

    /** A signature's "my_signee" and an element's "is_assigned_to_me", for the signed-in user. */
    static Object valueOf(MxBinderSdkImpl sdk, String objectId, Node node, String key) {
        Node board = Server.INSTANCE.objects.get(objectId);
        String me = board == null ? null : member(board, sdk.getUserId());
        if (me == null) return null;
        if ("my_signee".equals(key) && "signatures".equals(node.list)) {
            for (Node s : node.list("signee").values()) {
                if (me.equals(s.props.get("actor"))) return s.id;
            }
        }
        if ("is_assigned_to_me".equals(key) && node.props.containsKey("element_signature_signee")) {
            Node signee = Server.INSTANCE.find(objectId, (String) node.props.get("element_signature_signee"));
            return signee != null && me.equals(signee.props.get("actor"));
        }
        return null;
    }

    /**
     * The signed document, made when the last signer submits (the signature file's "converted_pdf_resource", which
     * Share and Download take): its pages' one-page PDFs (a picture's page: the picture on a page of its size) merged,
     * each signed field's picture drawn where it was placed (its SVG x, y, width, height in page units, y down), kept
     * as a resource of the signature file.
     */
    private static void signedPdf(MxBinderSdkImpl sdk, Node sig) {
        File out = new File(sdk.getResourceTempFolder(), sig.id + ".pdf");
        try (PDDocument signed = new PDDocument()) {
            for (Node page : sig.list("pages").values()) {
                String path = String.valueOf(page.props.get("original_path"));
                float width = ((Number) page.props.get("width")).floatValue(), height = ((Number) page.props.get("height")).floatValue();
                try (PDDocument one = Integer.valueOf(50).equals(page.props.get("page_type")) ? PDDocument.load(new File(path)) : new PDDocument()) {
                    if (one.getNumberOfPages() == 0) {
                        PDPage picture = new PDPage(new PDRectangle(width, height));
                        one.addPage(picture);
                        try (PDPageContentStream content = new PDPageContentStream(one, picture)) {
                            content.drawImage(PDImageXObject.createFromFile(path, one), 0, 0, width, height);
                        }
                    }
                    new PDFMergerUtility().appendDocument(signed, one);
                }
                PDPage target = signed.getPage(signed.getNumberOfPages() - 1);
                PDRectangle box = target.getMediaBox();
                for (Node e : page.lists.getOrDefault("elements", new LinkedHashMap<>()).values()) {
                    String svg = String.valueOf(e.props.get("svg_tag"));
                    String picture = null;
                    for (Node r : Boolean.TRUE.equals(e.props.get("is_signed")) ? page.lists.getOrDefault("resources", new LinkedHashMap<>()).values() : new ArrayList<Node>()) { // the signer's upload
                        if (r.props.get("name").equals(attribute(svg, "xlink:href"))) picture = String.valueOf(r.props.get("path"));
                    }
                    if (picture == null || !new File(picture).isFile()) continue;
                    float x = Float.parseFloat(attribute(svg, "x")) * box.getWidth() / width, w = Float.parseFloat(attribute(svg, "width")) * box.getWidth() / width;
                    float y = Float.parseFloat(attribute(svg, "y")) * box.getHeight() / height, h = Float.parseFloat(attribute(svg, "height")) * box.getHeight() / height;
                    try (PDPageContentStream content = new PDPageContentStream(signed, target, PDPageContentStream.AppendMode.APPEND, true, true)) {
                        content.drawImage(PDImageXObject.createFromFile(picture, signed), box.getLowerLeftX() + x, box.getUpperRightY() - y - h, w, h);
                    }
                }
            }
            signed.save(out);
        } catch (IOException e) {
            Log.w("Signatures", "cannot make the signed document " + out);
            return;
        }
        Node resource = Server.INSTANCE.add(sig, "resources", Server.INSTANCE.newId("R"));
        resource.props.put("name", String.valueOf(sig.props.get("name")).replaceFirst("\\.[^.]*$", "") + ".pdf"); // Download's file name
        resource.props.put("content_path", out.getAbsolutePath());
        resource.props.put("content_length", out.length());
        sig.props.put("converted_pdf_resource", resource.id);
    }

    /** An attribute's value in an element's SVG tag, or null. */
    private static String attribute(String svg, String name) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(svg);
        return m.find() ? m.group(1) : null;
    }

    /** The first signee in order with fields to sign who has not submitted. */
    private static Node current(Node sig) {
        for (Node s : sig.list("signee").values()) {
            if (!s.list("elements").isEmpty() && !Boolean.TRUE.equals(s.props.get("is_submitted"))) return s;
        }
        return null;
    }

    private static void assign(MxBinderSdkImpl sdk, String objectId, Node element, Node signee) {
        Object old = element.props.remove("element_signature_signee");
        Node before = old == null ? null : Server.INSTANCE.find(objectId, old.toString());
        List<Node> touched = new ArrayList<>();
        if (before != null && before.list("elements").remove(element.id) != null) touched.add(before);
        if (signee != null) {
            element.props.put("element_signature_signee", signee.id);
            signee.list("elements").put(element.id, element);
            touched.add(signee);
        }
        for (Node s : touched) {
            s.props.put("elements_count", s.list("elements").size());
            sdk.changed(objectId, String.valueOf(s.props.get("current_signature")), "signee", s.id, "UPDATE");
        }
        changedElement(sdk, objectId, element);
    }

    private static void changedElement(MxBinderSdkImpl sdk, String objectId, Node element) {
        for (Node page : Server.INSTANCE.items.get(objectId).values()) {
            LinkedHashMap<String, Node> elements = page.lists.get("elements");
            if (elements != null && elements.get(element.id) == element && !"signee".equals(page.list)) {
                sdk.changed(objectId, page.id, "elements", element.id, "UPDATE");
            }
        }
    }

    private static String member(Node board, String userId) {
        LinkedHashMap<String, Node> users = board.lists.get("users");
        for (Node m : users == null ? new ArrayList<Node>() : users.values()) {
            if (userId != null && userId.equals(m.props.get("user_id"))) return m.id;
        }
        return null;
    }
}
