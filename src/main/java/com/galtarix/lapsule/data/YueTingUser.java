/*
 * Holds a signed-in account parsed from a sign-on response. All seven keys are required. Unlike
 * the other data classes here, a failure propagates as JSONException, so a caller never receives a
 * half-filled user.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YueTingUser implements Serializable {
    /**
     * Texts for matching server error responses. ERROR_NON_FIELD_ERRORS holds a key name rather
     * than a message.
     */
    public static final String ERROR_CREDENTIALS = "Unable to login with provided credentials";
    public static final String ERROR_NON_FIELD_ERRORS = "non_field_errors";
    public static final String ERROR_SIGNUP = "This field must be unique.";

    private static final long serialVersionUID = 2093224044457210957L;

    public String authToken;
    public String email;
    public String userId;
    public String dataUrl;
    public String userName;
    public String iotToken;
    public String iotUuid;

    public YueTingUser(JSONObject jsonObject) throws JSONException {
        authToken = jsonObject.getString("auth_token");
        email = jsonObject.getString("email");
        userId = jsonObject.getString("id");
        dataUrl = jsonObject.getString("url");
        userName = jsonObject.getString("username");
        iotToken = jsonObject.getString("iot_token");
        iotUuid = jsonObject.getString("iot_uuid");
    }

    /**
     * Parses the text first, so malformed text also throws JSONException to the caller.
     */
    public YueTingUser(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public String toString() {
        return "authToken:" + authToken + " email:" + email + " userId:" + userId + " dataUrl:" + dataUrl + " userName:" + userName + " iotToken:" + iotToken + " iotUuid:" + iotUuid;
    }
}
