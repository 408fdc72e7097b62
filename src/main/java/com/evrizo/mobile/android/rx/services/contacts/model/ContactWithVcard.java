package com.evrizo.mobile.android.rx.services.contacts.model;

/**
 * A contact with its vCard (null when it has none).
 */
public class ContactWithVcard {
    public ContactDTO contact;
    public VcardDTO vcard;

    public ContactWithVcard(ContactDTO contact, VcardDTO vcard) {
        this.contact = contact;
        this.vcard = vcard;
    }
}
