/*
 * Holds one call participant (id, name, number, contact) that the call log parser fills from JSON;
 * fromBundle rebuilds one from Bundle string extras stored under the same key names.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class CallAgent {
    private String id = null;
    private String name = null;
    private String number = null;
    private String contact = null;

    /**
     * Bundle.getString returns null for a missing key, so an absent extra leaves that field null;
     * the bundle itself must be non-null.
     */
    public static CallAgent fromBundle(Bundle bundle) {
        CallAgent agent = new CallAgent();
        agent.setId(bundle.getString("id"));
        agent.setName(bundle.getString("name"));
        agent.setNumber(bundle.getString("number"));
        agent.setContact(bundle.getString("contact"));
        return agent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
