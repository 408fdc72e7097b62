package com.evrizo.mobile.android.rx.services.contacts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A contacts list answer: {"contacts": {"contact": [...]}}.
 */
public class ContactSearchResult {
    @SerializedName("contacts")
    private Contacts contacts = new Contacts();

    private static class Contacts {
        @SerializedName("contact")
        List<ContactDTO> contact = new ArrayList<>();
    }

    public List<ContactDTO> getContacts() {
        if (contacts == null) contacts = new Contacts();
        if (contacts.contact == null) contacts.contact = new ArrayList<>();
        return contacts.contact;
    }

    public void setContacts(List<ContactDTO> list) {
        getContacts();
        contacts.contact = list;
    }
}
