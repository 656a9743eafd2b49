/*
 * Represents Wi-Fi access points listed under "aplist", in two JSON formats. constructWifiInfos
 * reads full records, where each element supplies ssid, channel, auth, encry and extch as strings.
 * constructWifiInfosZX reads only each element's "ESSID" and builds items with just mSsid set.
 * Both take a parsed object, and the string overload parses the text first.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingWifiInfo implements Serializable {
	
    private static final long serialVersionUID = 823480064999838744L;
    public static final int RATE_CHANNEL_ID = -3;
    public String mSsid;   
    public String mChannel;   
    public String mAuth; 
    public String mEncry;   
    public String mExtch;  
    
    /**
     * Used by the ESSID-only format. Every other field stays null.
     */
    public YueTingWifiInfo(String ssid) {
    	this.mSsid = ssid;
    }

    /**
     * The five keys are required in order. The first missing key stops the rest and leaves the
     * later fields null, but the item is still created.
     */
    public YueTingWifiInfo(JSONObject jsonObject) {
        try {
        	this.mSsid = jsonObject.getString("ssid");
        	this.mChannel = jsonObject.getString("channel");
        	this.mAuth = jsonObject.getString("auth");
        	this.mEncry = jsonObject.getString("encry");
        	this.mExtch = jsonObject.getString("extch");  	
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "mSsid:" + mSsid + " mChannel:" + mChannel + " mAuth:" + mAuth + " mEncry:" + 
        mEncry + " mExtch:" + mExtch;
    }

    /**
     * Parses the text and delegates. Invalid text is caught here and returns null.
     */
    public static ArrayList<YueTingWifiInfo> constructWifiInfos(String json) {
    	 try {
             JSONObject jsonObject = new JSONObject(json);            
             return constructWifiInfos(jsonObject);     
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return null;
    }
    
    /**
     * Missing keys inside an element do not fail the list, because the constructor catches them.
     * Only a missing "aplist" or a non-object element returns null.
     */
    public static ArrayList<YueTingWifiInfo> constructWifiInfos(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("aplist");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingWifiInfo> aps = new ArrayList<YueTingWifiInfo>(size);
                    for (int i = 0; i < size; ++i) {
                        aps.add(new YueTingWifiInfo(jsonArray.getJSONObject(i)));                         
                    }
                    return aps;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
       
    }
    
    /**
     * Here the key is read inside the loop, so one entry without "ESSID" throws out of the loop
     * and returns null for the whole list. For example, an aplist of [{"ESSID":"a"},{}] gives
     * null, not a one-item list.
     */
    public static ArrayList<YueTingWifiInfo> constructWifiInfosZX(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("aplist");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingWifiInfo> aps = new ArrayList<YueTingWifiInfo>(size);
                    for (int i = 0; i < size; ++i) {
                        String ssid  = jsonArray.getJSONObject(i).getString("ESSID");
                        aps.add(new YueTingWifiInfo(ssid));                         
                    }
                    return aps;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;    
    }
}
