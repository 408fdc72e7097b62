package stubs.phoneserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Part of the phone server stand-in: reads an XML body (e.g. a presence update) as JSON, one key per
 * child element, text leaves as strings ("true"/"false" as booleans).
 */
class Xml {
    static JsonElement toJson(byte[] body) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            JsonElement e = convert(root);
            return e.isJsonObject() ? e : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement convert(Element element) {
        NodeList children = element.getChildNodes();
        JsonObject out = new JsonObject();
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node c = children.item(i);
            if (c instanceof Element) {
                hasElements = true;
                out.add(c.getNodeName(), convert((Element) c));
            }
        }
        if (hasElements) return out;
        String text = element.getTextContent().trim();
        if (text.equals("true") || text.equals("false")) return new com.google.gson.JsonPrimitive(Boolean.parseBoolean(text));
        return new com.google.gson.JsonPrimitive(text);
    }
}
