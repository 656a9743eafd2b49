/*
 * Holds one favourite entry whose payload depends on its type code. Radio and song-list entries
 * parse their "entity" into a YueTingProgramItem, songs parse into a YueTingItemV2, and play lists
 * keep the entity as a plain string. An item can be built from a server JSON object or from
 * separate parts. Either way it keeps a JSONObject form that toString returns. constructFavItems
 * turns a "favorite_list" array into a list, and getEntity hands back whichever payload matches
 * mType.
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

public class YueTingFavItem implements Serializable {
    private static final long serialVersionUID = -6252447005481570081L;

    /**
     * Type codes read from "type". A value outside 0 to 3 leaves every typed entity field null.
     */
    public static final int FAV_TYPE_RADIO = 0;
    public static final int FAV_TYPE_SONG = 1;
    public static final int FAV_TYPE_PLAY_LIST = 2;
    public static final int FAV_TYPE_SONG_LIST = 3;

    public int mType;
    public String mTitle;
    public String mSubTitle;
    public String mCoverUrl;
    public String mEntityMd5;
    /**
     * Whole JSON form of the item. It is set by both constructors, and toString serialises it.
     */
    public transient JSONObject mJsonObject;
    public YueTingProgramItem mProgramItem;
    public YueTingItemV2 mSongItem;
    /**
     * Filled only when an item of type FAV_TYPE_PLAY_LIST is parsed from JSON; it is read through
     * getEntity.
     */
    private String mPlaylistUrl;

    /**
     * Fields are read in order. getInt and getString throw JSONException on a missing key, and
     * that exception is caught here. So a missing "sub_title" leaves the cover, entity and md5
     * unset, while the type and title stay filled. Only "cover" is optional.
     */
    public YueTingFavItem(JSONObject jsonObject) {
        try {
            mJsonObject = jsonObject;
            mType = jsonObject.getInt("type");
            mTitle = jsonObject.getString("title");
            mSubTitle = jsonObject.getString("sub_title");
            if (jsonObject.has("cover")) {
                mCoverUrl = jsonObject.getString("cover");
            }
            // Radio and song-list entries share the same program-item parsing.
            switch (mType) {
                case FAV_TYPE_RADIO:
                    mProgramItem = new YueTingProgramItem(jsonObject.getJSONObject("entity"));
                    break;
                case FAV_TYPE_SONG:
                    mSongItem = new YueTingItemV2(jsonObject.getJSONObject("entity"));
                    break;
                case FAV_TYPE_PLAY_LIST:
                    mPlaylistUrl = jsonObject.getString("entity");
                    break;
                case FAV_TYPE_SONG_LIST:
                    mProgramItem = new YueTingProgramItem(jsonObject.getJSONObject("entity"));
                    break;
            }
            mEntityMd5 = jsonObject.getString("md5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entity is stored under "entity" in mJsonObject and parsed into the typed entity field,
     * as the JSON constructor does, so getEntity works for an item built by this constructor.
     */
    public YueTingFavItem(int type, String title, String subTitle, String cover, Object entity, String md5) {
        mType = type;
        mTitle = title;
        mSubTitle = subTitle;
        mCoverUrl = cover;
        mEntityMd5 = md5;

        mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", mType);
            mJsonObject.put("title", mTitle);
            mJsonObject.put("sub_title", mSubTitle);
            // In org.json, putting a null value removes the key. A null cover therefore leaves no
            // "cover" key, which the JSON constructor accepts as optional.
            mJsonObject.put("cover", mCoverUrl);
            mJsonObject.put("entity", entity);
            mJsonObject.put("md5", mEntityMd5);
            if (mType == FAV_TYPE_RADIO || mType == FAV_TYPE_SONG_LIST) {
                mProgramItem = new YueTingProgramItem((JSONObject) entity);
            } else if (mType == FAV_TYPE_SONG) {
                mSongItem = new YueTingItemV2((JSONObject) entity);
            } else if (mType == FAV_TYPE_PLAY_LIST) {
                mPlaylistUrl = (String) entity;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject is not Serializable, so mJsonObject is written as its text and parsed back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mJsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mJsonObject = readJson(in);
    }

    /** Reads back a JSONObject that a writeObject wrote as its text; play list items use it too. */
    static JSONObject readJson(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            return new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Selects the payload by mType. An unknown type returns null.
     */
    public Object getEntity() {
        Object entity = null;

        switch (mType) {
            case FAV_TYPE_RADIO:
                entity = mProgramItem;
                break;
            case FAV_TYPE_SONG:
                entity = mSongItem;
                break;
            case FAV_TYPE_PLAY_LIST:
                entity = mPlaylistUrl;
                break;
            case FAV_TYPE_SONG_LIST:
                entity = mProgramItem;
                break;
        }

        return entity;
    }

    /**
     * Returns null when jsonObject is null or when "favorite_list" is absent. Each element's
     * constructor catches its own errors, so only a non-object element stops the loop. For
     * example, if element 1 of 3 is not an object, a one-item list is returned.
     */
    public static ArrayList<YueTingFavItem> constructFavItems(JSONObject jsonObject) {
        ArrayList<YueTingFavItem> itemList = null;
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("favorite_list");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    itemList = new ArrayList<YueTingFavItem>(count);
                    for (int i=0; i<count; i++)  {
                        itemList.add(new YueTingFavItem(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemList;
    }

    /**
     * Builds the entity object for a program favourite, suitable as the entity argument of the
     * parts constructor. A null argument drops its key.
     */
    public static JSONObject constructProgramEntity(String serviceName, String serviceId, String programName, String programUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_name", serviceName);
            jsonObject.put("service_id", serviceId);
            jsonObject.put("program_name", programName);
            jsonObject.put("program_url", programUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * mJsonObject is set by both constructors, so this reflects the item's JSON form.
     */
    public String toString() {
        return mJsonObject.toString();
    }
}
