package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.JsonResponseData;

public interface LoginInteractor extends Interactor {

    void loginWithEmail(String email, String password, Interactor.Callback<Void> callback);

    void loginWithFacebookToken(String fbToken, Interactor.Callback<Void> callback);

    void loginWithGoogleToken(String googleToken, Interactor.Callback<Void> callback);

    void loginWithUserId(String userId, String userToken, Interactor.Callback<Void> callback);

    void loginWithAccessToken(String token, Interactor.Callback<Void> callback);

    void loginWithWeibo(String id, String token, Interactor.Callback<Void> callback);

    void loginWithQQ(String id, String token, String key, Interactor.Callback<Void> callback);

    void register(String email, String firstName, String lastName, String passcode, String timeZoneID, Interactor.Callback<Void> callback);

    void loginWithEmail(String email, String password, String firstName, String lastName, Interactor.Callback<Void> callback);

    void loginWithUniqueId(String clientId, String clientSecret, String uniqueId, Interactor.Callback<Void> callback);

    void loginWithOrgId(String clientId, String clientSecret, String orgId, String uniqueId, Interactor.Callback<Void> callback);

    boolean isLoggedIn();

    void getPasswordRule(Interactor.Callback<JsonResponseData> callback);

    void verifyEmail(String email, Interactor.Callback<Void> callback);

    void verifyEmailCode(String email, String verificationCode, Interactor.Callback<Void> callback);

    void register(String email, String verificationCode, String firstName, String lastName, String passcode, String timeZoneID, Interactor.Callback<Void> callback);

}
