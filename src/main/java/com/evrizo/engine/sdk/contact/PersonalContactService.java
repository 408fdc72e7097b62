package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface PersonalContactService {

    AsyncTransaction<ContactDocument> getPersonalContact(String contactId, AsyncCompletion<ContactDocument> completion);

    AsyncTransaction<ContactDocument> createPersonalContact(ContactDocument contact, AsyncCompletion<ContactDocument> completion);

    AsyncTransaction<Void> updatePersonalContact(ContactDocument contact, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> deletePersonalContact(String contactId, AsyncCompletion<Void> completion);
}
