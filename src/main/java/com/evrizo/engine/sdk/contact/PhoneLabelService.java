package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.List;

public interface PhoneLabelService {

    AsyncTransaction<List<PhoneLabel>> getLabels(String at, AsyncCompletion<List<PhoneLabel>> completion);
}
