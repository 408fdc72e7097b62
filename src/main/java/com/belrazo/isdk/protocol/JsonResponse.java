package com.belrazo.isdk.protocol;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON response
 *
 */
public class JsonResponse {
    /**
     * Response code type
     */
    public enum ResponseCodeType {
        SUCCESS,

        ERROR,

        PENDING,

        NONE,
    }

    /**
     * Response error code
     */
    public enum ResponseErrorCode {
    }

    /*
     * Response json string
     */
    public String responseStr;

    /*
     * Response code
     */
    public String responseCode;

    /*
     * Response state
     */
    public String responseState;

    /*
     * Response code type
     */
    private ResponseCodeType responseCodeType;

    /**
     * Null when the one-argument constructor got an empty string or the text failed to parse.
     * getDatas and the error getters then return null or 0.
     */
    private JSONObject mJsonResponse;

    // Response code
    public static final int RESPONSE_CODE_NONE = 0;
    /**
     * Numeric codes for the two-argument constructor. They only choose the default body used when
     * no body was received.
     */
    public static final int RESPONSE_CODE_SUCCESS = 10000;
    public static final int RESPONSE_CODE_PENDING = 10001;
    public static final int RESPONSE_CODE_ERROR = 10002;

    // An JSON error response
    private static final String JSON_ERROR = "{\"code\": \"RESPONSE_ERROR\"}";
    // An JSON pending response
    private static final String JSON_PENDING = "{\"code\": \"RESPONSE_PENDING\"}";
    // An JSON success response
    private static final String JSON_SUCCESS = "{\"code\": \"RESPONSE_SUCCESS\"}";

    // A response when an invalid request was sent
    private static final String INVALID_RESP = "null\n";

    /**
     * Defaults to a success body, so isRequestSuccess returns true.
     */
    public JsonResponse() {
        this(JSON_SUCCESS);
    }

    /**
     * JSON response with code and string.
     *
     * @param response_code response code
     * @param responseStr   JSON string
     */
    public JsonResponse(int response_code, String responseStr) {
        // Replace an empty or invalid response with a default one for the code
        if (TextUtils.isEmpty(responseStr) || responseStr.equals(INVALID_RESP)) {
            // Any code other than success or pending, including RESPONSE_CODE_NONE, gets the error
            // body.
            switch (response_code) {
                case RESPONSE_CODE_SUCCESS:
                    responseStr = JSON_SUCCESS;
                    break;
                case RESPONSE_CODE_PENDING:
                    responseStr = JSON_PENDING;
                    break;
                case RESPONSE_CODE_ERROR:
                default:
                    responseStr = JSON_ERROR;
                    break;
            }
        }
        if (responseStr.equals(INVALID_RESP))
            Log.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");

        this.responseStr = responseStr;
        parseResponse();
    }

    /**
     * JSON response with JSON string
     *
     * @param responseStr JSON string
     */
    public JsonResponse(String responseStr) {
        // An empty string skips parsing and leaves the code type null. isRequestDone,
        // isRequestSuccess and isRequestPending then all return false.
        this.responseStr = responseStr;
        if (!TextUtils.isEmpty(responseStr)) {
            parseResponse();
        }
    }

    /**
     * Parse response string.
     */
    private void parseResponse() {
        try {
            // Invalid JSON is only logged, and mJsonResponse and the code fields stay null.
            mJsonResponse = new JSONObject(responseStr);
            if (mJsonResponse.has("code")) {
                responseCode = mJsonResponse.optString("code", null);
                setResponseCodeType();
            }

            if (mJsonResponse.has("state")) {
                responseState = mJsonResponse.optString("state", null);
                // optString turns a non-string state into text, e.g. 3 becomes "3". Storing it
                // back makes later reads of the body match getState.
                mJsonResponse.put("state", responseState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get state
     *
     * @return state
     */
    public String getState() {
        return responseState;
    }

    /**
     * Get response code type
     *
     * @return response type
     */
    public ResponseCodeType getCodeType() {
        return responseCodeType;
    }

    /**
     * Set response code type
     */
    private void setResponseCodeType() {
        // Codes not listed here map to NONE, which counts as neither done nor pending.
        switch (responseCode) {
            case "RESPONSE_SUCCESS":
                responseCodeType = ResponseCodeType.SUCCESS;
                break;
            case "RESPONSE_PENDING":
                responseCodeType = ResponseCodeType.PENDING;
                break;
            case "RESPONSE_ERROR":
            case "RESPONSE_FAILED":
                responseCodeType = ResponseCodeType.ERROR;
                break;
            default:
                responseCodeType = ResponseCodeType.NONE;
                break;
        }
    }

    /**
     * Whether request finished or not
     *
     * @return Finished or not
     */
    public boolean isRequestDone() {
        // PENDING and NONE both count as not done.
        return responseCodeType == ResponseCodeType.SUCCESS
                || responseCodeType == ResponseCodeType.ERROR;
    }

    /**
     * Whether request is successful or not
     *
     * @return successful or not
     */
    public boolean isRequestSuccess() {
        return responseCodeType == ResponseCodeType.SUCCESS;
    }

    /**
     * Whether request is pending or not
     *
     * @return pending or not
     */
    public boolean isRequestPending() {
        return responseCodeType == ResponseCodeType.PENDING;
    }

    /**
     * Get JSON response string
     *
     * @return json response string
     */
    public String toString() {
        return responseStr;
    }

    /**
     * Get json response data
     *
     * @return json response data
     */
    public JsonResponseData getDatas() {
        if (mJsonResponse == null)
            return null;

        JSONObject dataObj = mJsonResponse.optJSONObject("data");
        if (dataObj != null) {
            return new JsonResponseData(dataObj);
        } else {
            return null;
        }
    }

    public String[] stringArrayValueWithKey(String key) {
        String[] re = null;
        JSONArray jsonArray = mJsonResponse.optJSONArray(key);

        // Returns null, not an empty array, when the key is missing, is not an array, or holds an
        // empty array.
        if (jsonArray != null && jsonArray.length() > 0) {
            re = new String[jsonArray.length()];
            for (int i = 0; i < re.length; i++) {
                re[i] = jsonArray.optString(i, null);
            }
        }
        return re;
    }

    /**
     * Get json response error
     *
     * @return json response error
     */
    @Deprecated
    public JsonResponseData getError() {
        if (mJsonResponse == null)
            return null;

        JSONObject dataObj = mJsonResponse.optJSONObject("error");
        if (dataObj != null) {
            return new JsonResponseData(dataObj);
        } else {
            return null;
        }
    }

    /**
     * @return detail code of the error, or 0 if there is none
     */
    public int getErrorCode() {
        if (mJsonResponse == null)
            return 0;

        JSONObject dataObj = mJsonResponse.optJSONObject("error");
        if (dataObj != null) {
            // optInt also accepts a numeric string; any other value gives 0.
            return dataObj.optInt("detail_code", 0);
        } else {
            return 0;
        }
    }

    /**
     * @return description of the error, or null if there is none
     */
    public String getErrorDescription() {
        if (mJsonResponse == null)
            return null;

        JSONObject dataObj = mJsonResponse.optJSONObject("error");
        if (dataObj != null) {
            // An error object without a description yields an empty string, not null.
            return dataObj.optString("description");
        } else {
            return null;
        }
    }
}
