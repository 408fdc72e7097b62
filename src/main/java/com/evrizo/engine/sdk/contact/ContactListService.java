package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.ContactStatus;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface ContactListService {

    AsyncTransaction<Void> setContactStatus(String contactId, ContactStatus contactStatus, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> addContact(String contactId, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> removeContact(String contactId, AsyncCompletion<Void> completion);

    AsyncTransaction<Boolean> isFavoriteContact(String contactId, AsyncCompletion<Boolean> completion);
}
