/*
 * Models a catalogue entry (folder, radio or song) parsed from one of two JSON layouts. A
 * song-shaped object is recognised by "song_name" and uses flat keys. Other objects use
 * "item_"-prefixed keys, with song details nested in "item_ext". These may also carry child
 * "groups" and "items" or "songs" lists, which are parsed recursively into YueTingGroupItemV2 and
 * YueTingItemV2 objects. The input JSON text is kept in mJsonString and returned by toString, so
 * an item can be parsed again from it. The parts constructor produces the flat song layout.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingItemV2 implements Serializable {
    /**
     * Values expected in mType. In the non-song layout mType comes straight from "item_type", so
     * it can hold any string, or null if that key is absent.
     */
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_SONG = "song";

    private static final long serialVersionUID = 4773211550642716056L;

    public String mId;
    public String mSsid;
    public String mName;
    public String mUrl;
    public String mArtistName;
    public String mAlbumName;
    public String mCoverUrl;
    public String mType;
    /**
     * Type of this entry's children. nextTypeIsSong compares it with TYPE_SONG.
     */
    public String mNextType;
    public int mIsLike;
    public int mDuration;
    /**
     * Filled only in the non-song layout, and only when "items" or "songs" is present; otherwise
     * it stays null.
     */
    public ArrayList<YueTingItemV2> mItemList;
    public ArrayList<YueTingGroupItemV2> mGroupList;
    public String mJsonString;

    /**
     * mJsonString is captured first, so it holds the full input even if later parsing fails. The
     * presence of "song_name" selects the flat song layout, and in that layout mType is always set
     * to TYPE_SONG.
     */
    public YueTingItemV2(JSONObject jsonObject) {
        try {
            mJsonString = jsonObject.toString();
            if (jsonObject.has("song_name")) {
                if (jsonObject.has("song_id")) {
                    mId = jsonObject.getString("song_id");
                }
                if (jsonObject.has("ssid")) {
                    mSsid = jsonObject.getString("ssid");
                }
                if (jsonObject.has("song_name")) {
                    mName = jsonObject.getString("song_name");
                }
                if (jsonObject.has("songurl")) {
                    mUrl = jsonObject.getString("songurl");
                }
                if (jsonObject.has("artists_name")) {
                    mArtistName = jsonObject.getString("artists_name");
                }
                if (jsonObject.has("albumsname")) {
                    mAlbumName = jsonObject.getString("albumsname");
                }
                if (jsonObject.has("picture")) {
                    mCoverUrl = jsonObject.getString("picture");
                }
                if (jsonObject.has("like")) {
                    mIsLike = jsonObject.getInt("like");
                }
                if (jsonObject.has("duration")) {
                    mDuration = jsonObject.getInt("duration");
                }
                mType = TYPE_SONG;
            } else {
                if (jsonObject.has("item_id")) {
                    mId = jsonObject.getString("item_id");
                }
                if (jsonObject.has("item_ssid")) {
                    mSsid = jsonObject.getString("item_ssid");
                }
                if (jsonObject.has("item_name")) {
                    mName = jsonObject.getString("item_name");
                }
                if (jsonObject.has("item_cover")) {
                    mCoverUrl = jsonObject.getString("item_cover");
                }
                if (jsonObject.has("item_type")) {
                    mType = jsonObject.getString("item_type");
                }
                if (jsonObject.has("item_next_type")) {
                    mNextType = jsonObject.getString("item_next_type");
                }
                // Once "item_ext" exists, all five nested keys are required. A missing key throws,
                // and the exception is caught below. That stops parsing, so the remaining ext
                // fields, the groups and the child list stay unset. For example, an ext without
                // "like" sets mDuration but leaves mIsLike at 0 and mUrl null.
                if (jsonObject.has("item_ext")) {
                    mDuration = jsonObject.getJSONObject("item_ext").getInt("duration");
                    mIsLike = jsonObject.getJSONObject("item_ext").getInt("like");
                    mUrl = jsonObject.getJSONObject("item_ext").getString("song_url");
                    mArtistName = jsonObject.getJSONObject("item_ext").getString("artists_name");
                    mAlbumName = jsonObject.getJSONObject("item_ext").getString("albumsname");
                }
                if (jsonObject.has("groups")) {
                    // The whole object is passed here, not the "groups" array.
                    mGroupList = YueTingGroupItemV2.constructGroups(jsonObject);
                }
                if (jsonObject.has("items") || jsonObject.has("songs")) {
                    // Each child is built by this same constructor, so nesting of any depth is
                    // parsed.
                    mItemList = constructItems(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same flat keys that the JSON constructor reads. As a result, new
     * YueTingItemV2(new JSONObject(item.toString())) yields the same fields. A null string
     * argument drops its key from mJsonString.
     */
    public YueTingItemV2(String id, String ssid, String name, String url, String artist, String album, String cover, int like, int duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("song_id", id);
            jsonObject.put("ssid", ssid);
            jsonObject.put("song_name", name);
            jsonObject.put("songurl", url);
            jsonObject.put("artists_name", artist);
            jsonObject.put("albumsname", album);

            jsonObject.put("picture", cover);
            jsonObject.put("like", like);
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJsonString = jsonObject.toString();
        mId = id;
        mSsid = ssid;
        mName = name;
        mUrl = url;
        mArtistName = artist;
        mAlbumName = album;
        mCoverUrl = cover;
        mIsLike = like;
        mDuration = duration;

        mType = TYPE_SONG;
    }

    /**
     * "items" takes precedence over "songs" when both are present. If neither is present,
     * getJSONArray throws and the method returns null. If an element is not an object, the method
     * returns the items parsed before it.
     */
    public static ArrayList<YueTingItemV2> constructItems(JSONObject jsonObject) {
        ArrayList<YueTingItemV2> itemList = null;
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = null;
                if (jsonObject.has("items")) {
                    jsonArray = jsonObject.getJSONArray("items");
                } else {
                    jsonArray = jsonObject.getJSONArray("songs");
                }
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    itemList = new ArrayList<YueTingItemV2>(count);
                    for (int i=0; i<count; i++)  {
                        itemList.add(new YueTingItemV2(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemList;
    }

    public boolean nextTypeIsSong() {
        // Calling equals on the constant makes this false rather than throwing when mNextType is
        // null.
        return TYPE_SONG.equals(mNextType);
    }

    public String toString() {
        return mJsonString;
    }
}
