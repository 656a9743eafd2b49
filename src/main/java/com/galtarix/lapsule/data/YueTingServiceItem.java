/*
 * Models a service entry read from a JSON "services" array. Every field is optional and is read
 * only if its key is present. The authentication flag is kept as raw text and interpreted by
 * isNeedAuth. constructServices builds one item per array element and returns null when the JSON
 * cannot be read.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingServiceItem implements Serializable {

    private static final long serialVersionUID = 4553749272380401745L;

    /**
     * Raw value of "need_authentication". It stays null when the key is absent.
     */
    private String needAuth;

    public String mId;

    public String mName;

    public String mIconUrl;

    /**
     * Leaves every field null, so isNeedAuth returns false.
     */
    public YueTingServiceItem() {		
    }
    
    public YueTingServiceItem(JSONObject jsonObject) {
    	
        // Each key is checked with has before it is read. A missing key leaves that field null and
        // the remaining keys are still read, rather than the first gap aborting the rest.
        try {
        	if (jsonObject.has("need_authentication")) {
				this.needAuth = jsonObject.getString("need_authentication");
			}        	
        	
            if(jsonObject.has("id")) 
            	mId = jsonObject.getString("id");
            if(jsonObject.has("name"))
            	mName = jsonObject.getString("name");
            if(jsonObject.has("icon"))
            	mIconUrl = jsonObject.getString("icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only the exact string "true" counts. For example, "true" gives true, while "TRUE", "1" or a
     * null field give false.
     */
    public boolean isNeedAuth() {
    	return "true".equals(needAuth);
    }

    public String toString() {
    	return "needAuth:" + needAuth + "mId:" + mId + "mName:" + mName +"mIconUrl:" + mIconUrl;     
    }
    
    public static ArrayList<YueTingServiceItem> constructServices(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("services");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingServiceItem> services = new ArrayList<YueTingServiceItem>(size);
                    for (int i = 0; i < size; ++i) {
                    	services.add(new YueTingServiceItem(jsonArray.getJSONObject(i)));
                    }
                    return services;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned for invalid JSON text, a missing "services" key, or a non-object element. An
        // empty array yields an empty list.
        return null;
    }    
    
}
