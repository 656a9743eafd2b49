/*
 * Parses the slave devices listed under "slave_list" in a JSON object the caller has already
 * parsed. All device properties, including volume, mute and channel, are kept as strings exactly
 * as received. constructSlaveDevices makes one item per array element. Each item's constructor
 * needs all seven keys.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingSlaveDeviceItem implements Serializable  {
    private static final long serialVersionUID = 2082660016621050103L;

    public String mName;
    public String mMask;
    public String mVolume;
    public String mMute;
    public String mChannel;
    public String mIP;
    public String mVersion;
    
    /**
     * Keys are read in a fixed order: name, mask, volume, mute, channel, ip, version. The first
     * missing key throws and stops the rest. For example, an entry without "mute" keeps mName,
     * mMask and mVolume and leaves the other four null.
     */
    public YueTingSlaveDeviceItem(JSONObject jsonObject) {
        try {
        	this.mName = jsonObject.getString("name");
        	this.mMask = jsonObject.getString("mask");
        	this.mVolume = jsonObject.getString("volume");
        	this.mMute = jsonObject.getString("mute");
        	this.mChannel = jsonObject.getString("channel");
        	this.mIP = jsonObject.getString("ip");
        	this.mVersion = jsonObject.getString("version");
        	
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "mName:" + mName + "mMask:" + mMask + "mVolume:" + mVolume + "mMute:" + mMute + "mChannel:" + mChannel +
        		"mIP:" + mIP + "mVersion:" + mVersion;
    }

    public static ArrayList<YueTingSlaveDeviceItem> constructSlaveDevices(JSONObject object) {
        try {
        	// Unlike the other list builders here, a null object or an absent "slave_list" key is
        	// checked up front. Either case returns null without printing a stack trace.
        	if (object != null && object.has("slave_list")) {
        		JSONArray jsonArray = object.getJSONArray("slave_list");
        		 if (jsonArray != null) {
                     int size = jsonArray.length();
                     ArrayList<YueTingSlaveDeviceItem> slaves = new ArrayList<YueTingSlaveDeviceItem>(size);
                     for (int i = 0; i < size; ++i) {
                    	 slaves.add(new YueTingSlaveDeviceItem(jsonArray.getJSONObject(i)));
                     }
                     return slaves;
                 }
        	}               
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also returned when an array element is not an object. That error discards the devices
        // already collected.
        return null;
    }
}
