/*
 * Holds a snapshot of player status parsed from JSON. It covers the play state, current track
 * metadata, source service and program, flags, queue mode, and queue position. Every key is
 * optional. String fields default to empty and ints to 0, so an absent key never leaves a string
 * null. Predicate methods turn the raw codes into booleans, and constructSongs parses a "songs"
 * array out of a JSON string.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueTingSongInfoItem implements Serializable {
    private static final long serialVersionUID = 1418173885784216052L;

    /**
     * Values of mQueueMode. Any other value makes all three isQueue predicates false. Because the
     * default is 0, an item with no "queue_mode" reports cycle mode.
     */
    public static final int QUEUE_MODE_CYCLE = 0;
    public static final int QUEUE_MODE_SINGLE = 1;
    public static final int QUEUE_MODE_RANDOM = 2;

    /**
     * The empty-string defaults keep these fields non-null when their keys are absent.
     */
    public String mStatus = "";
    public String mTitle = "";
    public String mArtistName = "";
    public String mAlbumName = "";
    public String mCoverUrl = "";
    public String mServiceId = "";
    public String mServiceName = "";
    public String mProgramName = "";

    /**
     * Flag codes. The predicates treat only 1 as true, so 0, 2 or any other value reads as false.
     */
    public int mIsLike;
    public int mIsRadio;
    public int mDuration;
    public int mQueueMode;
    public int mLineinMode;

    /**
     * Queue length and current position, stored as delivered without range checks.
     */
    public int mQueueNum;
    public int mQueueIndex;

    /**
     * Each key is checked with has, so a missing key keeps its default. A present key of the wrong
     * type, such as "like":"yes", throws, and the exception is caught. That stops parsing, so
     * every later field keeps its default.
     */
    public YueTingSongInfoItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("status")) {
                mStatus = jsonObject.getString("status");
            }
            if (jsonObject.has("song_name")) {
                mTitle = jsonObject.getString("song_name");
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
            if (jsonObject.has("service_id")) {
                mServiceId = jsonObject.getString("service_id");
            }
            if (jsonObject.has("service_name")) {
                mServiceName = jsonObject.getString("service_name");
            }
            if (jsonObject.has("program_name")) {
                mProgramName = jsonObject.getString("program_name");
            }
            if (jsonObject.has("like")) {
                mIsLike = jsonObject.getInt("like");
            }
            if (jsonObject.has("duration")) {
                mDuration = jsonObject.getInt("duration");
            }
            if (jsonObject.has("is_radio")) {
                mIsRadio = jsonObject.getInt("is_radio");
            }
            if (jsonObject.has("queue_mode")) {
                mQueueMode = jsonObject.getInt("queue_mode");
            }
            if (jsonObject.has("linein_mode")) {
                mLineinMode = jsonObject.getInt("linein_mode");
            }
            if (jsonObject.has("queue_num")) {
                mQueueNum = jsonObject.getInt("queue_num");
            }
            if (jsonObject.has("queue_index")) {
                mQueueIndex = jsonObject.getInt("queue_index");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSONObject is built before the delegated constructor's try block runs. So malformed text
     * throws JSONException to the caller instead of being caught.
     */
    public YueTingSongInfoItem(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public boolean isPlay() {
        // Only the exact lowercase string "play" counts, so the empty default reads as not
        // playing.
        return "play".equals(mStatus);
    }

    public boolean isLike() {
        return mIsLike == 1;
    }

    public boolean isRadio() {
        return mIsRadio == 1;
    }

    public boolean isQueueCycle() {
        return mQueueMode == QUEUE_MODE_CYCLE;
    }

    public boolean isQueueSingle() {
        return mQueueMode == QUEUE_MODE_SINGLE;
    }

    public boolean isQueueRandom() {
        return mQueueMode == QUEUE_MODE_RANDOM;
    }

    public boolean isLinein() {
        return mLineinMode == 1;
    }

    /**
     * Returns null if the text is malformed or has no "songs" array. If an element is not an
     * object, it returns the songs parsed before that element.
     */
    public static ArrayList<YueTingSongInfoItem> constructSongs(String json) {
        ArrayList<YueTingSongInfoItem> songList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("songs");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    songList = new ArrayList<YueTingSongInfoItem>(count);
                    for (int i=0; i<count; i++)  {
                        songList.add(new YueTingSongInfoItem(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return songList;
    }

    public String toString() {
        // Leaves out the cover, like, duration and queue fields.
        return "mStatus:" + mStatus + " mTitle:" + mTitle + " mArtistName:" + mArtistName + " mAlbumName:" + mAlbumName + " mServiceId:" + mServiceId + " mServiceName:" + mServiceName + " mProgramName:" + mProgramName + " mIsRadio:" + mIsRadio;
    }
}
