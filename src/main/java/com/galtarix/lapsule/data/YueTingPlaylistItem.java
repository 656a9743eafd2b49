/*
 * Represents a saved playlist by its file name and list name and keeps the JSON object they came
 * from. Items are built from a play_list array or directly from the two names. Custom
 * serialization writes the JSON as text, because the field holding it is transient.
 */
package com.galtarix.lapsule.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingPlaylistItem implements Serializable {
    
    private static final long serialVersionUID = -8142195911624599733L;
    public String mFileName;
    public String mListName;
    public transient JSONObject mJsonObject;
    /**
     * mJsonObject is stored before the keys are read, so toString and writeObject still have an
     * object when file_name or list_name is missing.
     */
    public YueTingPlaylistItem(JSONObject jsonObject) {
        try {
            mJsonObject = jsonObject;
            mFileName = jsonObject.getString("file_name");
            mListName = jsonObject.getString("list_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same two-key JSON that a play_list entry carries, so items made here serialize
     * and print like parsed ones.
     */
    public YueTingPlaylistItem(String fileName, String listName) {
        
        mFileName = fileName;
        mListName = listName;
        mJsonObject = new JSONObject();
        try {
            mJsonObject.put("file_name", mFileName);
            mJsonObject.put("list_name", mListName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * JSONObject is not Serializable, so mJsonObject is written as its text and parsed back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The JSON text is written after the default fields, and readObject reads in that same
        // order.
        out.defaultWriteObject();
        out.writeObject(mJsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mJsonObject = YueTingFavItem.readJson(in);
    }

    @Override
    public String toString(){
        return mJsonObject.toString();
    }
    
    /**
     * Returns null for a null object, a missing play_list array or an element that is not an
     * object; otherwise it returns one item per element, in order.
     */
    public static ArrayList<YueTingPlaylistItem> constructPlayListItems(JSONObject jsonObject) {
        try {
            JSONArray playlistArray;
            if(jsonObject != null){
                playlistArray = jsonObject.getJSONArray("play_list");
                if(playlistArray != null){
                    int len = playlistArray.length();
                    ArrayList<YueTingPlaylistItem> playlistItems = new ArrayList<YueTingPlaylistItem>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = playlistArray.getJSONObject(i);
                        playlistItems.add(new YueTingPlaylistItem(temp));
                    }
                    return playlistItems;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
