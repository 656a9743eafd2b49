/*
 * Turns entries of a programs JSON array into serializable program items carrying id, name,
 * description, picture, url and service fields. Parsing starts from raw text or a parsed object
 * and hands each element to the constructor. Because every key is optional, partial entries still
 * produce items.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingProgramItem implements Serializable {
    
    public static final int RATE_CHANNEL_ID = -3;
    
    private static final long serialVersionUID = 6410153978247042082L;
    public String mId;
    public String mName;
    public String mDesc;
    public String mPicUrl;
    public String mUrl;
    public String mServiceName;
    public String mServiceId;
    
    /**
     * Each key is checked with has before reading, so absent keys leave their fields null instead
     * of stopping the parse; values are read as strings.
     */
    public YueTingProgramItem(JSONObject jsonObject) {
        try {
            if(jsonObject.has("program_id")){
                mId = jsonObject.getString("program_id");
            }
            if(jsonObject.has("program_name")){
                mName = jsonObject.getString("program_name");
            }
            if(jsonObject.has("program_desc")){
                mDesc = jsonObject.getString("program_desc");
            }
            if(jsonObject.has("program_picture")){
                mPicUrl= jsonObject.getString("program_picture");
            }
            if(jsonObject.has("program_url")){
                mUrl= jsonObject.getString("program_url");
            }
            if(jsonObject.has("service_id")){
                mServiceId= jsonObject.getString("service_id");
            }
            if(jsonObject.has("service_name")){
                mServiceName= jsonObject.getString("service_name");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String toString(){
        return "mId:" + mId + "mName:" + mName + "mDesc:" + mDesc + "mPicUrl:" +  mPicUrl
                + "mUrl:" + mUrl + "mServiceId:" + mServiceId + "mServiceName:" + mServiceName;
    }

    /**
     * Returns null when the text is not valid JSON or the object overload returns null.
     */
    public static ArrayList<YueTingProgramItem> constructPrograms(String jsonString) {
        ArrayList<YueTingProgramItem> yueTingProgramItems = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            yueTingProgramItems = constructPrograms(jsonObject);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return yueTingProgramItems;
    }
    
    /**
     * Returns null for a null object, a missing programs array or an element that is not an
     * object; otherwise it returns one item per element, in array order.
     */
    public static ArrayList<YueTingProgramItem> constructPrograms(JSONObject jsonObject) {
        try {
            JSONArray programArray;
            if(jsonObject != null){
                programArray = jsonObject.getJSONArray("programs");
                if(programArray != null){
                    int len = programArray.length();
                    ArrayList<YueTingProgramItem> yueTingProgramItems = new ArrayList<YueTingProgramItem>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = programArray.getJSONObject(i);
                        yueTingProgramItems.add(new YueTingProgramItem(temp));
                    }
                    return yueTingProgramItems;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
