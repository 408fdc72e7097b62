package com.evrizo.mobile.android.rx.services.contacts.model;

import android.graphics.Bitmap;

/**
 * A contact with its vCard (null when it has none) and photo (null when it has none).
 */
public class ContactInfo2 {
    public ContactDTO contact;
    public VcardDTO vcard;
    public Bitmap photo;

    public ContactInfo2(ContactDTO contact, VcardDTO vcard, Bitmap photo) {
        this.contact = contact;
        this.vcard = vcard;
        this.photo = photo;
    }
}
