package com.evrizo.engine.sdk.conference;

public interface Participant {

    void setId(String id);

    void setFirstName(String firstName);

    void setLastName(String lastName);

    void setEmail(String email);

    void setBusinessPhone(String businessPhone);

    void setMobilePhone(String mobilePhone);

    String getId();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getBusinessPhone();

    String getMobilePhone();

    String getDisplayName();
}
