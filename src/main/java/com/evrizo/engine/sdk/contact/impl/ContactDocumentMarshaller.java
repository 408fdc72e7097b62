package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.contact.ContactDocument;

public final class ContactDocumentMarshaller {

    private ContactDocumentMarshaller() {
    }

    public static com.evrizo.engine.ContactDocument marshal(ContactDocument contact) {
        com.evrizo.engine.ContactDocument result = new com.evrizo.engine.ContactDocument();
        result.setCid(contact.getId());
        result.setFirstName(contact.getFirstName());
        result.setLastName(contact.getLastName());
        result.setCompany(contact.getCompany());
        result.setDepartment(contact.getDepartment());
        result.setEmail(contact.getEmail());
        return result;
    }

    public static ContactDocument unmarshal(com.evrizo.engine.ContactDocument contact) {
        ContactDocument result = new ContactDocument();
        result.setId(contact.getCid());
        result.setFirstName(contact.getFirstName());
        result.setLastName(contact.getLastName());
        result.setCompany(contact.getCompany());
        result.setDepartment(contact.getDepartment());
        result.setEmail(contact.getEmail());
        return result;
    }
}
