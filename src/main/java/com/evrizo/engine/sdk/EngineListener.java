package com.evrizo.engine.sdk;

/**
 * Account events of the engine: signing in, signed in, failures and signing out.
 * Both enums list the engine's own constants in the engine's order.
 */
public interface EngineListener {

    enum SigningInFailureCode {
        Unknown,
        ConnectionFailed,
        AuthenticationFailed,
        UserDisabled,
        PasswordExpired
    }

    enum SingingOutReason {
        SignoutReasonUnknown,
        SignoutReasonConnectionFailed,
        SignoutReasonAuthenticationFailed,
        SignoutReasonUserDisabled,
        SignoutReasonPasswordExpired
    }

    void onSigningIn();

    void onSigningInFailed(SigningInFailureCode code);

    void onSignedIn();

    void onSigningOut(SingingOutReason reason);

    void onSignedOut(SingingOutReason reason);
}
