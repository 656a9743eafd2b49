/*
 * Parses a groups JSON array into named groups, each with the list of items found inside its own
 * entry.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingGroupItemV2 implements Serializable {
    
    public static final int RATE_CHANNEL_ID = -3;
    
    private static final long serialVersionUID = 7103193174716804014L;
    public String mId;
    public String mName;
    public ArrayList<YueTingItemV2> mItemList;
    
    /**
     * The group's own object is passed on to YueTingItemV2.constructItems, so each group's items
     * are read from within that group entry; a missing group_id or group_name skips that call and
     * leaves mItemList null.
     */
    public YueTingGroupItemV2(JSONObject jsonObject) {
        try {
            mId = jsonObject.getString("group_id");
            mName = jsonObject.getString("group_name");
            mItemList = YueTingItemV2.constructItems(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String toString(){
        return "mSongId:" + mId + " mName:" + mName + " mItemList:" + mItemList;
    }

    /**
     * Returns null for a null object, a missing groups array or an element that is not an object;
     * otherwise it returns one group per element, in order.
     */
    public static ArrayList<YueTingGroupItemV2> constructGroups(JSONObject jsonObject) {
        try {
            JSONArray groupArray;
            if(jsonObject != null){
                groupArray = jsonObject.getJSONArray("groups");
                if(groupArray != null){
                    int len = groupArray.length();
                    ArrayList<YueTingGroupItemV2> pkgList = new ArrayList<YueTingGroupItemV2>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = groupArray.getJSONObject(i);
                        pkgList.add(new YueTingGroupItemV2(temp));
                    }
                    return pkgList;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
