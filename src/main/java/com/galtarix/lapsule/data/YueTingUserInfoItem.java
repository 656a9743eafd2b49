/*
 * Holds a user's account details for a service, read from JSON. constructUserInfos reads a
 * "user_infos" array and makes one item per element. It accepts either raw text or a parsed
 * object, and the text overload parses the text and then delegates. Failures are printed and
 * reported as a null list.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingUserInfoItem implements Serializable {
    private static final long serialVersionUID = -4542601381025549745L;
    public String serviceId;
    public String serviceName;
    public String userName;
    public String userId;
    public String profileUrl;
    
    /**
     * Leaves all fields null for the caller to fill in.
     */
    public YueTingUserInfoItem() {		
    }

    /**
     * The four keys service_id, service_name, user_name and user_id are required in that order.
     * The first missing one stops the rest, so a missing "user_name" also leaves userId and
     * profileUrl null. "profileUrl" is optional.
     */
    public YueTingUserInfoItem(JSONObject jsonObject) {
        try {
            serviceId = jsonObject.getString("service_id");
            serviceName = jsonObject.getString("service_name");
            userName = jsonObject.getString("user_name");
            userId = jsonObject.getString("user_id");
            if (jsonObject.has("profileUrl"))
            	profileUrl = jsonObject.getString("profileUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Malformed text passes its JSONException on to the caller instead of being printed.
     */
    public YueTingUserInfoItem(String json) throws JSONException {
    	this(new JSONObject(json));   
    }
    
    public static ArrayList<YueTingUserInfoItem> constructUserInfos(String json) {
    	try {
			JSONObject jsonObject  = new JSONObject(json);
			return constructUserInfos(jsonObject);
       } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null for a null object, a missing "user_infos" key, or a non-object element. An
     * empty array gives an empty list.
     */
    public static ArrayList<YueTingUserInfoItem> constructUserInfos(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("user_infos");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingUserInfoItem> userInfos = new ArrayList<YueTingUserInfoItem>(size);
                    for (int i = 0; i < size; ++i) {
                    	userInfos.add(new YueTingUserInfoItem(jsonArray.getJSONObject(i)));
                    }
                    return userInfos;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "serviceId:" + serviceId + " serviceName:" + serviceName + " userName:"
                + userName + " userId:" + userId + " profileUrl:" + profileUrl; 
    }
}
