package com.evrizo.engine.sdk;

/*
* Class to provide the binding between activityId and diversion phone number
* This is used only in case of multi-activities scenario e.g. when desktop and mobile belong to 
* different activities, and mobile has mapping of activityId to Diversion Phone number
*
*/

public class DiversionMapping {
    /**
     * Both fields stay mutable through the setters; the constructor stores whatever is passed,
     * null included.
     */
    private String activityId;
    private String phoneNumber;

    public DiversionMapping(String activityId, String phoneNumber){
        this.activityId = activityId;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Accessors use capitalised names, matching the method style of DiversionService.
     */
    public void SetActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void SetPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public String GetActivityId (){
        return activityId;
    }

    public String GetPhoneNumber() {
        return phoneNumber;
    }
}
