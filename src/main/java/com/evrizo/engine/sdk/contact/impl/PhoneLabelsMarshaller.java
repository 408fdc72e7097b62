package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.PhoneLabels;
import com.evrizo.engine.sdk.contact.PhoneLabel;

import java.util.ArrayList;
import java.util.List;

public final class PhoneLabelsMarshaller {

    private PhoneLabelsMarshaller() {
    }

    public static List<PhoneLabel> unmarshal(PhoneLabels labels) {
        List<PhoneLabel> result = new ArrayList<PhoneLabel>();
        for (int i = 0; i < labels.size(); i++) {
            result.add(new PhoneLabel(labels.get(i).getFirst(), labels.get(i).getSecond()));
        }
        return result;
    }
}
