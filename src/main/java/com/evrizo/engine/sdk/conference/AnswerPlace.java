package com.evrizo.engine.sdk.conference;

/**
 * Where a conference call that the server places to the user is answered.
 */
public enum AnswerPlace {
    AnswerPlaceUnknown,
    AnswerPlaceAll,
    AnswerPlaceDesktop,
    AnswerPlaceSoftphone,
    AnswerPlaceMobile,
    AnswerPlaceFxs,
    AnswerPlaceFax,
    AnswerPlaceExternalPbx
}
