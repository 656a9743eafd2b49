/*
 * Builds radio entries from a JSON response. constructRadios parses the text, reads its "radios"
 * array and makes one item per element. Each item reads its id and name, then hands the same
 * element to YueTingChannelItem.constructChannels for its channel list. JSON errors are printed,
 * not thrown, so callers see either a null list or items with some fields left null.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingRadioItem implements Serializable  {
    private static final long serialVersionUID = 5798652289163843333L;
    public static final int RATE_CHANNEL_ID = -3;
    public String mId;
    public String mName;
    public ArrayList<YueTingChannelItem> mChannels;

    /**
     * The id and name are required and read in that order. A missing "radio_id" throws at once,
     * leaving mName and mChannels null as well. Channels are read only after both strings succeed.
     */
    public YueTingRadioItem(JSONObject jsonObject) {
        try {
            mId = jsonObject.getString("radio_id");
            mName = jsonObject.getString("radio_name");
            mChannels = YueTingChannelItem.constructChannels(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return mName;
    }

    public static ArrayList<YueTingRadioItem> constructRadios(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("radios");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingRadioItem> radios = new ArrayList<YueTingRadioItem>(size);
                    for (int i = 0; i < size; ++i) {
                        radios.add(new YueTingRadioItem(jsonArray.getJSONObject(i)));
                    }
                    return radios;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the text is not valid JSON, has no "radios" array, or holds an element that
        // is not an object. Any of these drops the whole list. An empty array gives an empty list
        // instead.
        return null;
    }
}
