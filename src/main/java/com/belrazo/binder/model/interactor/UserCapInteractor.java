package com.belrazo.binder.model.interactor;


public interface UserCapInteractor extends Interactor {

    void fetchUserCap(Callback<Void> callback);

    void fetchSessionOwnerCap(String sessionKey, Callback<Void> callback);

    long getValue(int capType, String capName, long defaultValue);

}
