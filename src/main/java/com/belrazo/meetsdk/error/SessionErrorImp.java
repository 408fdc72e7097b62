/*
 * Turns numeric session error codes into SessionError values with a readable message. Messages
 * come either from the caller, usually a server response, or from a static table keyed by code.
 * Audio-video and screen-share error enums are first mapped to codes and then looked up in the
 * same table. Codes with no table entry end up with an empty message instead of null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxvideo.AVProvider;

import java.util.HashMap;

public class SessionErrorImp implements SessionError {
    private int errorCode;
    private String errorMessage = "";
    /**
     * Filled once when the class loads and only read afterwards; the codes are grouped by area,
     * such as session, screen share, file presenting, audio, video, chat and recording.
     */
    private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();
    static {
        errorMessages.put(1, "Unknown error!");
        errorMessages.put(2, "Invalid parameters!");
        errorMessages.put(3, "Network Proxy connection failed. Please make sure it is valid.");
        errorMessages.put(4, "Connect server failed!");
        errorMessages.put(5, "The API must be called in Main Thread!");

        errorMessages.put(258, "Already in one session, end or leave the session firstly!");
        errorMessages.put(274, "Has not joined session!");
        errorMessages.put(259, "Session invalid, you have quited session or session has been ended!");
        errorMessages.put(260, "Component invalid, component has already been ended or session has been ended!");
        errorMessages.put(261, "Component initialization failed!");

        errorMessages.put(513, "Screen share conference is not ready!");
        errorMessages.put(514, "ScreenShare already in progress!");
        errorMessages.put(515, "No screen share in progress!");
        errorMessages.put(516, "Screen share privilege not acquired");
        errorMessages.put(517, "Start screen share failed!");
        errorMessages.put(531, "ScreenShare isn't in start/resume state!");
        errorMessages.put(518, "Another one is in progress!");
        errorMessages.put(519, "You are not presenter nor host!");
        errorMessages.put(520, "ScreenShare has been stopped!");

        errorMessages.put(769, "File presenting already in progress!");
        errorMessages.put(770, "File presenting privilege not acquired");
        errorMessages.put(771, "Input file doesn't exist!");
        errorMessages.put(772, "Fail to upload file to server!");
        errorMessages.put(784, "No sharing page found!");
        errorMessages.put(775, "Fail to convert file!");

        errorMessages.put(1025, "Audio conference not ready!");
        errorMessages.put(1026, "VOIP already in progress!");
        errorMessages.put(1027, "Audio recording device not found!");
        errorMessages.put(1028, "Audio playback device not found!");

        errorMessages.put(1281, "Video conference not ready!");
        errorMessages.put(1282, "Video already in progress!");
        errorMessages.put(1283, "Camera capture device not found or occupied by other application!");
        errorMessages.put(1284, "Video camera has not been turned on!");
        errorMessages.put(1296, "Has not joined video yet!");

        errorMessages.put(1537, "Chat already in progress!");

        errorMessages.put(1793, "Already started recording");
    }

    /**
     * A null message, for example a code missing from the table, keeps the default empty string,
     * so getErrorMessage never returns null.
     */
    private SessionErrorImp(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        if (errorMessage != null) {
            this.errorMessage = errorMessage;
        }
    }
    /**
     * Keeps the caller's message as it is, such as the server's error description, without looking
     * at the table.
     */
    public static SessionError getError(int errorCode, String errorMessage) {
        return new SessionErrorImp(errorCode, errorMessage);
    }

    /**
     * For example, getError(260) gives the "Component invalid" message, while a code with no entry
     * gives an empty message.
     */
    public static SessionError getError(int errorCode) {
        return new SessionErrorImp(errorCode, errorMessages.get(errorCode));
    }

    public static SessionError fromAVErrorCode(AVProvider.AVErrorCode avError) {
        // Enum values with no case below keep code 1, "Unknown error!".
        int errorCode = 1;
        switch (avError) {
            case INVALID_PARAM:
                errorCode = 2;
                break;
            case NETWORK_PROXY_FAILED:
            case NETWORK_PROXY_PASSWD:
                errorCode = 3;
                break;
            case TIMEOUT_JOINSERVER:
                // Codes 1286, 6 and 1285 have no table entry, so these errors carry an empty
                // message.
                errorCode = 1286;
                break;
            case INTERNAL:
                errorCode = 6;
                break;
            case ERR_VIDEO_NO_DEVICE:
                errorCode = 1283;
                break;
            case INTERNAL_SERVER:
                errorCode = 1285;
                break;
            default:
                break;
        }
        return new SessionErrorImp(errorCode, errorMessages.get(errorCode));
    }

    public static SessionError fromDSErrorCode(DSProvider.DSErrorCode dsError) {
        int errorCode = 1;
        switch (dsError) {
            case INVALID_PARAM:
                errorCode = 2;
                break;
            case NETWORK_PROXY_FAILED:
            case NETWORK_PROXY_PASSWD:
                errorCode = 3;
                break;
            case TIMEOUT_JOINSERVER:
                // Codes 521 and 522 have no entry and give an empty message, while 518 to 520
                // reuse the screen-share texts; for example, START_DS_DENIED becomes 518, "Another
                // one is in progress!".
                errorCode = 522;
                break;
            case START_DS_DENIED:
                errorCode = 518;
                break;
            case STOP_DS_DENIED:
                errorCode = 519;
                break;
            case INVALID_DSID:
                errorCode = 520;
                break;
            case INTERNAL_SERVER:
                errorCode = 521;
                break;
            default:
                break;
        }
        return new SessionErrorImp(errorCode, errorMessages.get(errorCode));
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Shows the code even when the message is empty, for example "error code=[1286] message=".
        return "error code=[" + errorCode + "] message=" + errorMessage;
    }

}
