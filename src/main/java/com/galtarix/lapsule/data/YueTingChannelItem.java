/*
 * Parses channel entries out of a channels JSON array into serializable items holding id, name and
 * picture url. constructChannels accepts either raw text or a parsed object, and each array
 * element goes to the constructor.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingChannelItem implements Serializable {
    
    public static final int RATE_CHANNEL_ID = -3;
    
    private static final long serialVersionUID = 5798652289163843333L;
    public String mId;
    public String mName;
    public String mDesc;
    public String mPicUrl;
    
    /**
     * channel_id and channel_name are required; if one is missing, parsing stops and the remaining
     * fields stay null, while pic_url is optional and mDesc is not filled here.
     */
    public YueTingChannelItem(JSONObject jsonObject) {
        try {
            mId = jsonObject.getString("channel_id");
            mName = jsonObject.getString("channel_name");
            if(jsonObject.has("pic_url")){
                mPicUrl = jsonObject.getString("pic_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String toString(){
        return "mId:" + mId + "mName:" + mName + "mDesc:" + mDesc + "mPicUrl:" +  mPicUrl;
    }

    /**
     * Returns null when the text is not valid JSON or the object overload returns null.
     */
    public static ArrayList<YueTingChannelItem> constructChannels(String jsonString) {
        ArrayList<YueTingChannelItem> yueTingChannelItems = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            yueTingChannelItems = constructChannels(jsonObject);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return yueTingChannelItems;
    }
    
    /**
     * Returns null for a null object or one without a channels array; otherwise it returns one
     * item per element, in array order.
     */
    public static ArrayList<YueTingChannelItem> constructChannels(JSONObject jsonObject) {
        try {
            JSONArray channelArray;
            if(jsonObject != null){
                channelArray = jsonObject.getJSONArray("channels");
                if(channelArray != null){
                    int len = channelArray.length();
                    ArrayList<YueTingChannelItem> yueTingChannelItems = new ArrayList<YueTingChannelItem>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = channelArray.getJSONObject(i);
                        yueTingChannelItems.add(new YueTingChannelItem(temp));
                    }
                    return yueTingChannelItems;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
