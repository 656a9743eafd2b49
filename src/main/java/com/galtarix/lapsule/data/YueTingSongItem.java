/*
 * Holds song metadata read from JSON and can write it back out. The JSONObject constructor reads
 * nine optional keys. constructJsonObject writes the same nine keys, so a song can be turned into
 * JSON and rebuilt with either constructor. constructSongs builds a list from a "songs" array.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingSongItem implements Serializable {

    private static final long serialVersionUID = 1418173885784216052L;
	public String mSongId;
    public String mSsid;
    public String mTitle;
    public String mUrl;
    public String mArtistName;
    public String mAlbumName;
    public String mCoverUrl;
    /**
     * Stays 0 when "like" is absent. isLike treats only the value 1 as liked.
     */
    public int mIsLike;
    /**
     * Stays 0 when "duration" is absent.
     */
    public int mDuration;

    /**
     * Keys are guarded with has, but a present value that getInt cannot convert throws. That skips
     * the keys after it: a bad "like" leaves mDuration at 0.
     */
    public YueTingSongItem(JSONObject jsonObject) {
        try {
        	if(jsonObject.has("song_id")) 
            	mSongId = jsonObject.getString("song_id");
            if(jsonObject.has("ssid")) 
            	mSsid = jsonObject.getString("ssid");
            if (jsonObject.has("song_name"))
                mTitle = jsonObject.getString("song_name");
            if(jsonObject.has("songurl"))
            	mUrl = jsonObject.getString("songurl");
            if (jsonObject.has("artists_name"))
                mArtistName = jsonObject.getString("artists_name");
            if(jsonObject.has("albumsname"))
            	mAlbumName = jsonObject.getString("albumsname");
            if (jsonObject.has("picture"))
            	mCoverUrl = jsonObject.getString("picture");
            if (jsonObject.has("like"))
                mIsLike = jsonObject.getInt("like");
            if(jsonObject.has("duration"))
            	mDuration = jsonObject.getInt("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }  
    
    /**
     * Unlike the JSONObject constructor, malformed text here passes its JSONException on to the
     * caller.
     */
    public YueTingSongItem(String json) throws JSONException {
    	this(new JSONObject(json));    		
    }
    
    public boolean isLike() {
    	return 1 == mIsLike;
    }

    public String toString() {
    	return "mSongId:" + mSongId + " mTitle:" + mTitle + " mArtistName:" + mArtistName + " mAlbumName:" + mAlbumName + " mSsid:" + mSsid + " mUrl:" + mUrl 
                 + " mCoverUrl:" + mCoverUrl + " mIsLike:" + mIsLike + " mDuration:" + mDuration; 
    }
    
    public static ArrayList<YueTingSongItem> constructSongs(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("songs");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    ArrayList<YueTingSongItem> songs = new ArrayList<YueTingSongItem>(size);
                    for (int i = 0; i < size; ++i) {
                    	songs.add(new YueTingSongItem(jsonArray.getJSONObject(i)));
                    }
                    return songs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned for invalid JSON, a missing "songs" key, or a non-object element. An empty
        // array gives an empty list.
        return null;
    } 
    
    /**
     * Uses the key names the constructor reads. With org.json, putting a null value removes the
     * key, so null string fields are left out. The constructor then leaves those fields null
     * again.
     */
    public JSONObject constructJsonObject() {
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("song_id" , mSongId);
			obj.put("ssid" , mSsid);
			// The int fields are always written. An item built without "like" or "duration"
			// therefore writes them back as 0.
			obj.put("duration" , mDuration);
			obj.put("like" , mIsLike);
			obj.put("albumsname" , mAlbumName);
			obj.put("picture" , mCoverUrl);
			obj.put("artists_name" , mArtistName);
			obj.put("songurl" , mUrl);
			obj.put("song_name" , mTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return obj;    	
    }
}
