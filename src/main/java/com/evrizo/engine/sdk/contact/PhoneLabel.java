package com.evrizo.engine.sdk.contact;

/**
 * A phone number type and the label that the server shows for it.
 */
public class PhoneLabel {

    private final String type;
    private final String label;

    public PhoneLabel(String type, String label) {
        this.type = type;
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
