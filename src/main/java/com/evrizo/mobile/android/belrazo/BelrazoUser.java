/*
 * Turns a conference Participant into the user JSON that Belrazo expects. The constructor copies
 * the participant's fields once, so later changes to the participant are not seen. toJson then
 * emits only the email, unique id and phone number.
 */
package com.evrizo.mobile.android.belrazo;

import android.text.TextUtils;

import com.evrizo.mobile.android.conference.Participant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a conference participant for the Belrazo user JSON. uniqueId and participantId both take
 * participant.id.
 */
public class BelrazoUser {
    String email;
    String uniqueId;
    String participantId;
    String phoneNumber;
    String firstName;
    String lastName;
    String displayName;

    public BelrazoUser(Participant participant) {
        this.email = participant.email;
        this.participantId = participant.id;
        this.uniqueId = participant.id;
        this.phoneNumber = participant.businessPhone;
        this.firstName = participant.getFirstName();
        this.lastName = participant.getLastName();
        this.displayName = participant.getDisplayName();
    }

    /**
     * Builds a map of the form {"user":{...}} and skips any empty or null field. For example,
     * email "a@b" with id "42" and no phone gives {"user":{"email":"a@b","unique_id":"42"}}. With
     * all three empty, the result is {"user":{}}. A JSONException is only printed, and the object
     * built so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject tmpObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.email)) {
                tmpObject.putOpt("email", this.email);
            }

            if (!TextUtils.isEmpty(this.uniqueId)) {
                tmpObject.putOpt("unique_id", this.uniqueId);
            }

            if (!TextUtils.isEmpty(this.phoneNumber)) {
                tmpObject.putOpt("phone_number", this.phoneNumber);
            }

            jsonObject.put("user", tmpObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
