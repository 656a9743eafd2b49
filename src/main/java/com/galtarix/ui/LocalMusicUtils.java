package com.galtarix.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.server.LocalMusicServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the phone's music from the media store. Each song's URL points at LocalMusicServer on the
 * phone's address, so that a speaker can fetch it.
 */
public class LocalMusicUtils {

	private final ArrayList<Map<String, Long>> mMusicIds = new ArrayList<Map<String, Long>>();

	public ArrayList<YueTingItemV2> getlocalResList(ContentResolver resolver, String phoneIp) {
		ArrayList<YueTingItemV2> list = new ArrayList<YueTingItemV2>();
		mMusicIds.clear();
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DURATION},
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String url = "http://" + phoneIp + ":" + LocalMusicServer.PORT + Uri.encode(cursor.getString(5), "/");
				list.add(new YueTingItemV2(String.valueOf(id), "", cursor.getString(1), url, cursor.getString(2),
						cursor.getString(3), "", 0, (int) (cursor.getLong(6) / 1000)));
				Map<String, Long> ids = new HashMap<String, Long>();
				ids.put("music_id", id);
				ids.put("album_id", cursor.getLong(4));
				mMusicIds.add(ids);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The media store ids of the songs that getlocalResList read last, in the same order. */
	public ArrayList<Map<String, Long>> getMusicId() {
		return mMusicIds;
	}
}
