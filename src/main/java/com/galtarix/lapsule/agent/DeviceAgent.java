/*
 * Controls one networked speaker, found as a UPnP Device, by sending it JSON commands and turning
 * its replies into cached state. Each command method builds an object whose "command" field names
 * the action, serialises it and passes the string to the socket agent. Replies come back through
 * the Parser callback into parserData, which switches on the echoed command, overwrites the
 * matching public field and forwards the result to LapsuleAgent's app agent. Favorites, default
 * channels, the playlist index and each playlist's songs live in key-value storage on the device,
 * reached through getdata/savedata. Wi-Fi, status, multiroom and firmware operations instead make
 * direct HTTP calls to the host taken from the device description.
 */
package com.galtarix.lapsule.agent;

import android.text.TextUtils;

import com.galtarix.lapsule.LapsuleAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingAlarmItem;
import com.galtarix.lapsule.data.YueTingFavItem;
import com.galtarix.lapsule.data.YueTingItemV2;
import com.galtarix.lapsule.data.YueTingPlaylistItem;
import com.galtarix.lapsule.data.YueTingSlaveDeviceItem;
import com.galtarix.lapsule.data.YueTingSongInfoItem;
import com.galtarix.lapsule.data.YueTingUpdateInfo;
import com.galtarix.lapsule.data.YueTingUserInfoItem;
import com.galtarix.lapsule.data.YueTingVersionInfo;
import com.galtarix.lapsule.data.YueTingWifiInfo;
import com.galtarix.utils.FileUtils;
import com.galtarix.utils.HttpClient;
import com.galtarix.utils.MD5;
import com.galtarix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;

/**
 * One instance wraps one Device. The public fields hold whatever the device last reported and are
 * replaced, not merged, each time a matching reply is parsed.
 */
public class DeviceAgent {
	
	public static final String UDN_KEY = "udn_key";
	/**
	 * Field that carries the stored JSON object, both in savedata requests and in getdata replies.
	 */
	public static final String CONTENT_KEY = "content";
	/**
	 * Array key inside the stored favorites object. setDefaultChannels writes under this same key,
	 * so both stores share one layout.
	 */
	public static final String CONTENT_KEY_FAV = "favorite_list";
	/**
	 * Array key inside the stored playlist index object.
	 */
	public static final String CONTENT_KEY_PLAYLIST = "play_list";
	/**
	 * Key of the single string inside the stored device-name object.
	 */
	public static final String CONTENT_KEY_NAME = "name";
	
	/**
	 * Fixed storage names. A getdata reply for one of these four, when it carries content, is
	 * handled directly in parserData. Any other name, such as a playlist's own file, is routed to
	 * a DataCallBack registered in mCallBackMap.
	 */
	public static final String FILE_NAME_KEY_DEVICE_NAME = "storage_custom_name";
	public static final String FILE_NAME_KEY_FAV = "storage_favorite_list";	
	public static final String FILE_NAME_KEY_DEFAULT_CHANNEL = "storage_default_channel_list";
	public static final String FILE_NAME_KEY_PLAYLIST = "storage_play_list";
	
	/**
	 * Request field naming the storage entry. The device echoes it in getdata replies, and
	 * parserData uses that echoed name to pick a handler.
	 */
	public static final String FILE_NAME_KEY = "filename";
	
	/**
	 * Set from a getdata reply for the name store. If it is still null when getDeviceName is
	 * called, it is filled lazily from the UPnP friendly name.
	 */
	private String mDeviceName;
	
	/**
	 * Both are refreshed by a blocking HTTP status request each time isInternet or getEssid is
	 * called. mEssid keeps the raw value, which getEssid passes through Utils.hexToString.
	 */
	private String mEssid;
	private boolean mIsInternet;

	public String mDeviceId;
	public String mSOCVersionCode;
	/**
	 * Keyed by service id. It is cleared and refilled whenever a get_user_infos reply yields a
	 * non-null list.
	 */
	public HashMap<String, YueTingUserInfoItem> mUserInfos = new HashMap<String, YueTingUserInfoItem>();
	public YueTingSongInfoItem mSongInfo;
	public YueTingUpdateInfo mUpdateInfo;
	public YueTingVersionInfo mVersionInfo;
	/**
	 * These lists stay null until either the first matching reply or the first local edit creates
	 * them.
	 */
	public ArrayList<YueTingAlarmItem> mAlarmList;
	public ArrayList<YueTingFavItem> mFavList;
	public ArrayList<YueTingFavItem> mDefaultChannelList;
	public ArrayList<YueTingPlaylistItem> mPlayListItems;
	public ArrayList<YueTingSlaveDeviceItem> mSlaveDevices;
	/**
	 * Replaced by get_song_queue and delete_from_queue replies. mQueueIndex is read from the same
	 * reply's index field.
	 */
	public ArrayList<YueTingItemV2> mQueueSongs = new ArrayList<YueTingItemV2>();
	/**
	 * Holds at most one pending callback per storage name. A second getData with a callback for
	 * the same name, sent before the reply arrives, replaces the first. parserData removes the
	 * entry when it fires, so each callback runs at most once.
	 */
	public HashMap<String, DataCallBack> mCallBackMap = new HashMap<String, DataCallBack>();
	public int mQueueIndex = 0;
	public int mVolume = 0;
	
	private SocketAgent mSocketAgent;
	public Device mDevice;
	
	
	public DeviceAgent(Device device) {
		mDevice = device;
		// Every reply string the socket agent delivers is routed into parserData through this
		// Parser.
		mSocketAgent = new SocketAgent(device, new Parser() {

			@Override
			public void onParser(String data) {
				parserData(data);				
			}
			
		});
	}
	
	public void connect() {
		mSocketAgent.connect();
	}
	
	/**
	 * These transport controls each send a bare object with only a command field. parserData has
	 * no branch for their replies.
	 */
	public void play(){
		sendCommand("play");
	}
	
	public void stop(){
		sendCommand("stop");
	}
	
	public void pause(){
		sendCommand("pause");
	}
	
	public void toggle(){
		sendCommand("toggle");
	}
	
	public void skip(){
		sendCommand("skip");
	}
	
	public void prefix(){
		sendCommand("prefix");
	}
	
	public void ban(){
		sendCommand("ban");
	}
	
	public void rate(){
		sendCommand("rate");
	}
	
	public void unrate(){
		sendCommand("unrate");
	}
	
	/**
	 * The reply is cached in mSongInfo and forwarded to the app agent by parserData.
	 */
	public void getSongInfo(){
		sendCommand("get_song_info");
	}
	
	public void getUserInfos(){
		sendCommand("get_user_infos");
	}
	
	public void getVersionInfo() {
		sendCommand("get_version_infos");
	}
	
	/**
	 * Sends six independent requests without waiting for any reply. parserData calls this
	 * automatically when a get_version_infos reply arrives.
	 */
	public void getInfos() {
		getSongInfo();
		getName();
		getUserInfos();
		getVolume();
		getDefaultChannel();
		getFav();
	}
	
	public void increaseVolume() {
		sendCommand("increase_volume");
	}
	
	public void decreaseVolume() {
		sendCommand("decrease_volume");
	}
	
	/**
	 * Sends, for example, {"command":"set_volume","volume":30}. mVolume is not changed here; it is
	 * updated only when the device's set_volume reply is parsed.
	 */
	public void setVolume(int volume) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "set_volume");
			jsonObject.put("volume", volume);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getVolume() {
		sendCommand("get_volume");
	}
	
	public void heartPulsate() {
		sendCommand("heart_pulsate");
	}
	
	/**
	 * The flag goes out as an int under ismute, exactly as given.
	 */
	public void setMute(int ismute) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "set_mute");
			jsonObject.put("ismute", ismute);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device's set_queue_mode reply is forwarded as a plain int through receiveQueueMode.
	 */
	public void setQueueMode(int mode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "set_queue_mode");
			jsonObject.put("mode", mode);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a nested command. song_data.commands is an array whose first element is playObject; a
	 * set_volume command follows it only when sendVolume is true. The top-level volume field is
	 * sent either way. When the setalarm reply arrives, parserData calls getAlarms so that
	 * mAlarmList is refreshed.
	 */
	public void setAlarm(final String index, String trig, String trigBak, String op, 
			String time, String day, JSONObject playObject, boolean sendVolume, int volume, int indexTimeDown) {
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(playObject);
			
			if (sendVolume) {
				JSONObject songVolumeCmd = new JSONObject();
				songVolumeCmd.put("command", "set_volume");
				songVolumeCmd.put("volume", volume);
				jsonArray.put(songVolumeCmd);
			}
			
			JSONObject playData = new JSONObject();
			playData.put("commands", jsonArray);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("command", "setalarm");
			jsonObject.put("index", index);
			jsonObject.put("trig", trig);
			jsonObject.put("trig_bak", trigBak);
			jsonObject.put("op", op);
			jsonObject.put("time", time);
			jsonObject.put("day", day);
			jsonObject.put("indexTimeDown", indexTimeDown);
			jsonObject.put("volume", volume);
			jsonObject.put("song_data", playData);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void delAlarm(String index) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "delalarm");
			jsonObject.put("index", index);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same set_user_info message as setUserInfo, but the caller supplies the user_info
	 * object already built.
	 */
	public void saveUserInfo(JSONObject userInfo) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "set_user_info");
			jsonObject.put("user_info", userInfo);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply replaces mAlarmList as a whole and is forwarded to the app agent.
	 */
	public void getAlarms() {
		sendCommand("getalarms");
	}
	
	/**
	 * Sends no callback, because replies for the reserved name store are handled by their own
	 * branch in parserData.
	 */
	public void getName() {
		getData(FILE_NAME_KEY_DEVICE_NAME, null);
	}
	
	public void getFav() {
		getData(FILE_NAME_KEY_FAV, null);
	}
	
	public void getDefaultChannel() {
		getData(FILE_NAME_KEY_DEFAULT_CHANNEL, null);
	}
	
	/**
	 * Edits the cached list, then writes the whole list back to storage. Nothing happens until a
	 * favorites list has been loaded or created. pos must be a valid index, or ArrayList.remove
	 * throws.
	 */
	public void removeFav(int pos) {
		if (mFavList != null) {
			mFavList.remove(pos);
			setFav(mFavList);
		}
	}
	
	/**
	 * Puts a channel at slot pos after padding the list with empty items up to count. Example:
	 * with size 2, count 5 and pos 3, three empty items are appended to reach size 5, then index 3
	 * is replaced. With pos 5 and size 5, nothing is replaced, but the list is still saved. The
	 * item's identity is the MD5 of its entity JSON.
	 */
	public void setDefaultChannel(String serviceName, String serviceId, String programUrl, YueTingItemV2 songItem, int pos, int type, int count) {
		JSONObject entity = YueTingFavItem.constructProgramEntity(serviceName, serviceId, songItem.mName, programUrl);
		YueTingFavItem item = new YueTingFavItem(type, songItem.mName, serviceName ,songItem.mCoverUrl, entity, MD5.toMD5(entity.toString()));
		if (mDefaultChannelList == null) {
			mDefaultChannelList = new ArrayList<YueTingFavItem>();
		}
		int height = mDefaultChannelList.size();
		if (height < count) {
			for (int i = height; i < count; i++) {
				mDefaultChannelList.add(new YueTingFavItem(new JSONObject()));
			}
		}
		if (mDefaultChannelList.size() > pos) {
			mDefaultChannelList.set(pos, item);
		}
		setDefaultChannels(mDefaultChannelList);
	}
	
	/**
	 * Builds a radio favorite whose identity is the MD5 of its program entity JSON. addFav skips
	 * it if an entry with the same hash already exists.
	 */
	public void AddProgramToFav(String serviceName, String serviceId, String programUrl, YueTingItemV2 songItem) {
		JSONObject entity = YueTingFavItem.constructProgramEntity(serviceName, serviceId, songItem.mName, programUrl);
		YueTingFavItem item = new YueTingFavItem(YueTingFavItem.FAV_TYPE_RADIO, songItem.mName, serviceName ,songItem.mCoverUrl, entity, MD5.toMD5(entity.toString()));
		addFav(item);
	}
	
	
	/**
	 * The song's own JSON string serves as both the entity and the hash input. If that string is
	 * not valid JSON, the exception is caught and nothing is added or saved.
	 */
	public void AddSongToFav(YueTingItemV2 songItem) {
		YueTingFavItem item;
		try {
			item = new YueTingFavItem(YueTingFavItem.FAV_TYPE_SONG, songItem.mName, songItem.mArtistName, songItem.mCoverUrl, new JSONObject(songItem.mJsonString), MD5.toMD5(songItem.mJsonString));
			addFav(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void AddSongListToFav(String serviceName, String serviceId, String programUrl, YueTingItemV2 songItem) {
		JSONObject entity = YueTingFavItem.constructProgramEntity(serviceName, serviceId, songItem.mName, programUrl);
		YueTingFavItem item = new YueTingFavItem(YueTingFavItem.FAV_TYPE_SONG_LIST, songItem.mName, serviceName ,songItem.mCoverUrl, entity, MD5.toMD5(entity.toString()));
		addFav(item);
	}
	
	public void getPlayList() {
		getData(FILE_NAME_KEY_PLAYLIST, null);
	}
	
	/**
	 * Removes only the entry from the playlist index. The playlist's own storage file is left as
	 * it is.
	 */
	public void removePlayList(int pos) {
		if (mPlayListItems != null) {
			mPlayListItems.remove(pos);
			setPlayList(mPlayListItems);
		}
	}
	
	/**
	 * fileUrl serves as the playlist's storage name. It is registered in the index first, then
	 * initialised with an empty object.
	 */
	public void createPlayList(String fileUrl ,String listName) {
		YueTingPlaylistItem item = new YueTingPlaylistItem(fileUrl, listName);
		addPlayList(item);
		saveData(fileUrl, new JSONObject());
	}
	
	/**
	 * Performs an asynchronous read-modify-write. A callback is registered under the playlist's
	 * file name and its contents are requested. When the reply arrives, the songs are rebuilt from
	 * content, the one at pos is removed, and the result is saved back.
	 */
	public void removeSongFromPlayList(final YueTingPlaylistItem item, final int pos) {
		DataCallBack callBack = new DataCallBack() {
			
			@Override
			public void onCallBack(JSONObject jsonObject) {
				try {
					String fileName = jsonObject.getString(FILE_NAME_KEY);
					// The callback map is keyed by name, so this check only ignores a reply for
					// some other file.
					if (item.mFileName.equals(fileName)) {
						ArrayList<YueTingItemV2> content = YueTingItemV2.constructItems(jsonObject.getJSONObject(CONTENT_KEY));
						if (content != null) {
							content.remove(pos);
							savePlaylistSongs(item, content);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		getData(item.mFileName, callBack);
	}
	
	/**
	 * The empty object is saved before addSongsToPlayList sends its getdata, so the
	 * read-modify-write that follows targets the new file.
	 */
	public void addSongsToNewPlayList(String fileUrl ,String listName, final ArrayList<YueTingItemV2> items) {
		final YueTingPlaylistItem item = new YueTingPlaylistItem(fileUrl, listName);
		addPlayList(item);
		saveData(fileUrl, new JSONObject());
		addSongsToPlayList(item, items);
	}
	
	/**
	 * The new items are appended to the end of the stored songs. If content yields no list, the
	 * stored songs become just the new items.
	 */
	public void addSongsToPlayList(final YueTingPlaylistItem item, final ArrayList<YueTingItemV2> items) {
		DataCallBack callBack = new DataCallBack() {
			
			@Override
			public void onCallBack(JSONObject jsonObject) {
				try {
					String fileName = jsonObject.getString(FILE_NAME_KEY);
					if (item.mFileName.equals(fileName)) {
						ArrayList<YueTingItemV2> content = YueTingItemV2.constructItems(jsonObject.getJSONObject(CONTENT_KEY));
						if (content == null) {
							content = new ArrayList<YueTingItemV2>();
						}
						content.addAll(items);
						savePlaylistSongs(item, content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		getData(item.mFileName, callBack);
	}
	
	public void addQueueToNewPlayList(String fileUrl ,String listName) {
		YueTingPlaylistItem item = new YueTingPlaylistItem(fileUrl, listName);
		addPlayList(item);
		saveData(fileUrl, new JSONObject());
		addQueueToPlayList(item);
	}
	
	/**
	 * The callback reads mQueueSongs when the reply arrives, not when this method is called. A
	 * queue reply parsed in between therefore changes what gets appended.
	 */
	public void addQueueToPlayList(final YueTingPlaylistItem item) {
		if(mQueueSongs != null) {
			DataCallBack callBack = new DataCallBack() {
				
				@Override
				public void onCallBack(JSONObject jsonObject) {
					try {
						String fileName = jsonObject.getString(FILE_NAME_KEY);
						if (item.mFileName.equals(fileName)) {
							ArrayList<YueTingItemV2> content = YueTingItemV2.constructItems(jsonObject.getJSONObject(CONTENT_KEY));
							if (content == null) {
								content = new ArrayList<YueTingItemV2>();
							}
							if (mQueueSongs != null) {
								content.addAll(mQueueSongs);
							}
							savePlaylistSongs(item, content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			};
			getData(item.mFileName, callBack);
		}
		
	}
	
	public void getSongQueue() {
		sendCommand("get_song_queue");
	}
	
	/**
	 * Each item's mJsonString is parsed back into an object. If any one fails, the JSONException
	 * skips the send entirely, so the device receives nothing.
	 */
	public void addQueueToPlay(ArrayList<YueTingItemV2> items) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < items.size(); i++) {
				jsonArray.put(new JSONObject(items.get(i).mJsonString));
			}
			jsonObject.put("command", "add_queue_to_play");
			jsonObject.put("songs", jsonArray);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Same shape as addQueueToPlay, differing only in the command name.
	 */
	public void addQueueToNext(ArrayList<YueTingItemV2> items) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < items.size(); i++) {
				jsonArray.put(new JSONObject(items.get(i).mJsonString));
			}
			jsonObject.put("command", "add_queue_to_next");
			jsonObject.put("songs", jsonArray);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Same shape as addQueueToPlay, differing only in the command name.
	 */
	public void addQueueToTail(ArrayList<YueTingItemV2> items) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < items.size(); i++) {
				jsonArray.put(new JSONObject(items.get(i).mJsonString));
			}
			jsonObject.put("command", "add_queue_to_tail");
			jsonObject.put("songs", jsonArray);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * index travels with the songs array. Its meaning is left to the device.
	 */
	public void replaceQueue(ArrayList<YueTingItemV2> items, int index) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < items.size(); i++) {
				jsonArray.put(new JSONObject(items.get(i).mJsonString));
			}
			jsonObject.put("command", "replace_queue");
			jsonObject.put("songs", jsonArray);
			jsonObject.put("index", index);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The device's delete_from_queue reply carries the resulting queue and index, and parserData
	 * caches both.
	 */
	public void removeFromQueue(int index) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "delete_from_queue");
			jsonObject.put("index", index);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends replace_queue with an empty songs array and index 0.
	 */
	public void clearQueue() {
		replaceQueue(new ArrayList<YueTingItemV2>(), 0);
	}
	
	public void playFromQueue(int index) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "play_from_queue");
			jsonObject.put("index", index);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void update(String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "update");
			jsonObject.put("update_url", url);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device answers with update_rom replies. parserData maps the results download, wrote and
	 * fail to three app-agent callbacks.
	 */
	public void UpdateROM(String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "update_rom");
			jsonObject.put("zImage_url", url);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setProgram(String programUrl, String serviceId, String serviceName, String programName) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "set_program");
			jsonObject.put("program_url", programUrl);
			jsonObject.put("service_id", serviceId);
			jsonObject.put("service_name", serviceName);
			jsonObject.put("program_name", programName);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * JSON准备
	 * @param serviceId
	 *            第三方ID
	 * @param serviceName
	 *            第三方名字
	 * @param user_id
	 *            用户ID
	 * @param user_name
	 *            用户名字
	 * @param access_token
	 *            用户令牌
	 * @param reflash_token
	 *            刷新令牌
	 * @param session_expires
	 *            过期时间
	 */
	public void setUserInfo(String serviceId, String serviceName, String user_id, String user_name, String access_token, String reflash_token, String session_expires) {
		// Wraps the seven arguments into user_info, giving the same message shape that
		// saveUserInfo sends.
		JSONObject userInfo = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			userInfo.put("service_id", serviceId);
			userInfo.put("service_name", serviceName);
			userInfo.put("user_id", user_id);
			userInfo.put("user_name", user_name);
			userInfo.put("access_token", access_token);
			userInfo.put("reflash_token", reflash_token);
			userInfo.put("session_expires", session_expires);
			jsonObject.put("command", "set_user_info");
			jsonObject.put("user_info", userInfo);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only writes the name to device storage. mDeviceName keeps its old value until the next
	 * getName reply is parsed.
	 */
	public void setDeviceName(String name) {
		JSONObject object = new JSONObject();
		try {
			object.put(CONTENT_KEY_NAME, name);
			saveData(FILE_NAME_KEY_DEVICE_NAME, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Receives the whole getdata reply, including the filename field and the content object.
	 */
	public interface DataCallBack {
		public void onCallBack(JSONObject jsonObject);
	}

	/**
	 * The callback is stored before the request is sent, so a reply can never arrive ahead of its
	 * registration. With a null callback, only the reserved store names produce any effect.
	 */
	public void getData(String filename, DataCallBack callBack) {
		if (callBack != null) {
			mCallBackMap.put(filename, callBack);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getdata");
			jsonObject.put(FILE_NAME_KEY, filename);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The whole stored value for filename is replaced by content. parserData has no savedata
	 * branch, so the device's reply to this is ignored.
	 */
	public void saveData(String filename, JSONObject content) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "savedata");
			jsonObject.put(FILE_NAME_KEY, filename);
			jsonObject.put(CONTENT_KEY, content);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes a blocking HTTP status call on every invocation. If that call fails, the previous
	 * value is returned, which is false before any success.
	 */
	public boolean isInternet() {
		getDeviceInfo();
		return mIsInternet;
	}
	
	/**
	 * Returns "" (after decoding) if the essid has never been fetched successfully. A failed
	 * refresh leaves the last fetched value in place.
	 */
	public String getEssid() {
		getDeviceInfo();
		if (mEssid == null) {
			mEssid = "";
		}
		return Utils.hexToString(mEssid);
	}
	
	/**
	 * Returns null when the request fails, the response is empty, or it cannot be parsed.
	 */
	public ArrayList<YueTingWifiInfo> getDeviceWifiList() {
		ArrayList<YueTingWifiInfo> list = null;
		
		try {
			HttpClient httpClient = new HttpClient();
			String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=wlanGetApListEx";
			String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				list = YueTingWifiInfo.constructWifiInfos(jsonObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a colon-separated parameter string, for example
	 * ?command=wlanConnectApEx:ssid=Home:ch=6:auth=WPA2PSK:encry=AES:pwd=<hex>:chext=1. The
	 * password is hex-encoded with Utils.encodeToHex, and left empty when auth is exactly "NONE".
	 * Returns true only if the body equals OK, ignoring case.
	 */
	public boolean setDeviceWifi(String ssid, String ch, String auth, String encry, String pwd, String chext) {
		boolean isOK = false;
		try {
			HttpClient httpClient = new HttpClient();
			StringBuilder builder = new StringBuilder();
			builder.append("?command=wlanConnectApEx");
			builder.append(":ssid=");
			builder.append(ssid);
			builder.append(":ch=");
			builder.append(ch);
			builder.append(":auth=");
			builder.append(auth);
			builder.append(":encry=");
			builder.append(encry);
			builder.append(":pwd=");
			if ("NONE".equals(auth)) {
				builder.append("");
			} else {
				builder.append(Utils.encodeToHex(pwd));
			}
			builder.append(":chext=");
			builder.append(chext);
			String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp" + builder.toString();
			String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, "");
			if ("OK".equalsIgnoreCase(result)) {
				isOK = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	/**
	 * On failure or an empty response, returns the previously cached mSlaveDevices, which may be
	 * null.
	 */
	public ArrayList<YueTingSlaveDeviceItem> getSlaveList() {
		try {
			HttpClient httpClient = new HttpClient();
			String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=multiroom:getSlaveList";
			String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				mSlaveDevices = YueTingSlaveDeviceItem.constructSlaveDevices(jsonObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSlaveDevices;
	}
	
	/**
	 * Returns 0 on any failure, so a 0 result can also mean the request did not succeed.
	 */
	public int getUpdatePercent() {
		int percent = 0;
		HttpClient httpClient = new HttpClient();
		try {
			String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=getMvRomBurnPrecent";
			String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					percent = jsonObject.getInt("progress");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}
	
	/**
	 * Uploads the file as the multipart part "filename" to the device's upload CGI. Success
	 * requires status 200 and a body without the text "Not a valid firmware". On that rejection,
	 * the local file is deleted and false is returned.
	 */
	public boolean UpdateYuePodROM(String fileurl ,String data) {
		boolean isOK = false;
		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://" + getDeviceIP(mDevice) + "/cgi-bin/upload.cgi");
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8")); 
		try {
		    File file = new File(fileurl);  
		    FileBody fileBody = new FileBody(file);

		    mpEntity.addPart("filename", fileBody);
		    httpPost.setEntity(mpEntity);
		    HttpResponse response = null;
		    response = httpClient.execute(httpPost);

		    if (response.getStatusLine().getStatusCode() == 200) {
		        String result ;
		        result = EntityUtils.toString(response.getEntity(), "utf-8");
		        
		        if (result != null && result.contains("Not a valid firmware")) {
		        	FileUtils.deleteFile(fileurl);
		        	isOK = false;
		        } else {
		        	isOK = true;
		        }
		    }

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // Runs on every path, releasing the entity and shutting down the per-call client's
		    // connections.
		    if (mpEntity != null) {  
		        try {  
		            mpEntity.consumeContent();  
		        } catch (UnsupportedOperationException e) {
		        	e.printStackTrace();
		        } catch (IOException e) { 
		        	e.printStackTrace();
		        }  
		    }  
		    httpClient.getConnectionManager().shutdown();  
		}
		return isOK;
	}
	
	/**
	 * A null or empty pwd becomes "0:"; anything else becomes "1:" plus pwd. The value is
	 * URL-encoded, so "1:abc" is sent as 1%3Aabc. Returns true only for an OK body, ignoring case.
	 */
	public boolean setDevicePassword(String pwd) {
		boolean isOK = false;
		String url = null;
		if (TextUtils.isEmpty(pwd)) {
			url = "0:";
		} else {
			url = "1:" + pwd;
		}
		try {
			HttpClient httpClient = new HttpClient();
			String result = httpClient.doGet("http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=setNetwork:"
					+ URLEncoder.encode(url, "UTF-8"), null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			isOK = "OK".equalsIgnoreCase(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	public static String getDeviceIP(Device device) {
		String ip = "";
		if (device != null) {
			Pattern pattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:]+");
			Matcher buffer = pattern.matcher(device.toString());
			StringBuffer temp = new StringBuffer();
			while (buffer.find()) {
				temp.append(buffer.group());
				URL url;
				try {
					url = new URL(temp.toString());
					if (url != null) {
						ip = url.getHost();
						return ip;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		return ip;
	}
	
	/**
	 * Returns "" when the device, its identity, its UDN or the identifier string is null.
	 */
	public static String getDeviceUDN(Device device) {
		if (device != null && device.getIdentity() != null && device.getIdentity().getUdn() != null) {
        	String deviceUdn = device.getIdentity().getUdn().getIdentifierString();
        	if (deviceUdn != null) {
        		return deviceUdn;
        	}
        }
		return "";
	}
	
	/**
	 * Returns "" when any link in the details chain is null.
	 */
	public static String getDeviceManufacturer(Device device) {
		if (device != null && device.getDetails() != null && device.getDetails().getManufacturerDetails() != null) {
        	String deviceUdn = device.getDetails().getManufacturerDetails().getManufacturer();
        	if (deviceUdn != null) {
        		return deviceUdn;
        	}
        }
		return "";
	}
	
	public String getDeviceName() {	
        if (mDeviceName == null) {
            if (mDevice != null && mDevice.getDetails() != null && mDevice.getDetails().getFriendlyName() != null) {
            	mDeviceName = mDevice.getDetails().getFriendlyName();
            }
        }
		return mDeviceName;
	}
	
	public void exit() {
		mSocketAgent.exit();
	}
	
	/**
	 * 添加收藏
	 * @param favitem
	 */
	private void addFav(YueTingFavItem favitem) {
		// Deduplicates by entity MD5 across the whole list. Even when the item is a duplicate and
		// not added, the full list is written to storage again.
		boolean isNeedAdd = true;
		
		if (mFavList == null) {
			mFavList = new ArrayList<YueTingFavItem>();
		}
		
		for (int i = 0 ; i < mFavList.size() ; i++) {
			if (favitem.mEntityMd5.equals(mFavList.get(i).mEntityMd5)) {
				isNeedAdd = false;
			} 
		}
		
		if (isNeedAdd) {
			mFavList.add(favitem);
		}
		
		setFav(mFavList);
	}
	
	/**
	 * Serialises each item's mJsonObject into {"favorite_list":[...]} under the favorites store.
	 */
	private void setFav(ArrayList<YueTingFavItem> favList) {
		JSONArray jsonArray = new JSONArray();
        for (int i = 0 ; i < favList.size() ; i++) {
        	jsonArray.put(favList.get(i).mJsonObject);
		}
        
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put(CONTENT_KEY_FAV, jsonArray);
			saveData(FILE_NAME_KEY_FAV, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Padding items created from an empty JSONObject are written like any other, which keeps slot
	 * positions stable.
	 */
	private void setDefaultChannels(ArrayList<YueTingFavItem> favList) {
		JSONArray jsonArray = new JSONArray();
        for (int i = 0 ; i < favList.size() ; i++) {
        	jsonArray.put(favList.get(i).mJsonObject);
		}
        
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put(CONTENT_KEY_FAV, jsonArray);
			saveData(FILE_NAME_KEY_DEFAULT_CHANNEL, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deduplicates by file name. An existing entry keeps its old list name, and the index is saved
	 * in either case.
	 */
	private void addPlayList(YueTingPlaylistItem item) {
		boolean isNeedAdd = true;
		
		if (mPlayListItems == null) {
			mPlayListItems = new ArrayList<YueTingPlaylistItem>();
		}
		
		for (int i = 0 ; i < mPlayListItems.size() ; i++) {
			if (item.mFileName.equals(mPlayListItems.get(i).mFileName)) {
				isNeedAdd = false;
			} 
		}
		
		if (isNeedAdd) {
			mPlayListItems.add(item);
		}
		
		setPlayList(mPlayListItems);
	}
	
	/**
	 * A null list saves an empty play_list array.
	 */
	private void setPlayList(ArrayList<YueTingPlaylistItem> items) {
		JSONArray jsonArray = new JSONArray();
		if (items != null) {
			for (int i = 0 ; i < items.size() ; i++) {
				jsonArray.put(items.get(i).mJsonObject);
			}
		}
		
		JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put(CONTENT_KEY_PLAYLIST, jsonArray);
			saveData(FILE_NAME_KEY_PLAYLIST, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes {"songs":[...]} under the playlist's own name. saveData sits outside the try, so if
	 * any song fails to parse, the songs key is never set and an empty object is saved.
	 */
	private void savePlaylistSongs(YueTingPlaylistItem item, ArrayList<YueTingItemV2> songs) {
		JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
        	for (int i = 0; i < songs.size(); i++) {
            	jsonArray.put(new JSONObject(songs.get(i).mJsonString));
    		}
			jsonObject.put("songs", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        saveData(item.mFileName, jsonObject);
	}
	
	private void sendCommand(String command) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", command);
			mSocketAgent.sendCommand(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the reply's command field. A JSONException anywhere, such as a missing
	 * expected key, abandons the rest of that reply's handling. Replies with an unknown command
	 * are ignored.
	 */
	private void parserData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String command = jsonObject.getString("command");
			if (command.equals("get_song_info")) {
				mSongInfo = new YueTingSongInfoItem(jsonObject);
				LapsuleAgent.getInstance().mAppAgent.receiveSongInfo(this, mSongInfo);
			} else if (command.equals("get_user_infos")) {
				ArrayList<YueTingUserInfoItem> userInfoItems = YueTingUserInfoItem.constructUserInfos(jsonObject);
				if (userInfoItems != null) {
					mUserInfos.clear();
					for (int i = 0 ; i < userInfoItems.size(); i++) {
						mUserInfos.put(userInfoItems.get(i).serviceId, userInfoItems.get(i));
					}
					LapsuleAgent.getInstance().mAppAgent.receiveUserInfos(this, mUserInfos);
				}
			} else if (command.equals("get_version_infos")) {
				// The follow-up requests go out before the version is parsed. getUpdateInfo then
				// makes blocking HTTP calls on whichever thread delivered this reply.
				getInfos();
				mVersionInfo = new YueTingVersionInfo(jsonObject);
				if (mVersionInfo != null) {
					getUpdateInfo(mVersionInfo);
				}
			} else if (command.equals("update")) {
				String result = jsonObject.getString("result");
				if (result != null) {
					result.equals("0");
				}
			} else if (command.equals("update_rom")) {
				String result = jsonObject.getString("result");
				if (result != null) {
					if (result.equals("download")) {
						LapsuleAgent.getInstance().mAppAgent.onUpdateRomDownloaded();
					} else if (result.equals("wrote")) {
						LapsuleAgent.getInstance().mAppAgent.onUpdateRomFinished();
					} else if (result.equals("fail")) {
						LapsuleAgent.getInstance().mAppAgent.onUpdateRomFail();
					}
				}
			} else if (command.equals("setalarm")) {
				// A setalarm acknowledgement triggers a fresh getalarms, so the cached list comes
				// from the device.
				getAlarms();
			} else if (command.equals("getalarms")) {
				mAlarmList = YueTingAlarmItem.constructItems(jsonObject);
				LapsuleAgent.getInstance().mAppAgent.receiveAlarmInfo(this, mAlarmList);
			} else if (command.equals("getdata")) {
				// A reserved name without a content field falls through to the final else and is
				// looked up in the callback map like any other name.
				String fileName = jsonObject.getString(FILE_NAME_KEY);
				if (fileName.equals(FILE_NAME_KEY_DEVICE_NAME) && jsonObject.has(CONTENT_KEY)) {
					mDeviceName = jsonObject.getJSONObject(CONTENT_KEY).getString(CONTENT_KEY_NAME);
					LapsuleAgent.getInstance().mAppAgent.receiveDeviceName(this, mDeviceName);
				} else if (fileName.equals(FILE_NAME_KEY_FAV) && jsonObject.has(CONTENT_KEY)) {
					JSONObject favKey = jsonObject.getJSONObject(CONTENT_KEY);
					mFavList = YueTingFavItem.constructFavItems(favKey);
					LapsuleAgent.getInstance().mAppAgent.receiveFavInfo(this, mFavList);
				} else if (fileName.equals(FILE_NAME_KEY_DEFAULT_CHANNEL) && jsonObject.has(CONTENT_KEY)) {
					JSONObject favKey = jsonObject.getJSONObject(CONTENT_KEY);
					mDefaultChannelList = YueTingFavItem.constructFavItems(favKey);
					LapsuleAgent.getInstance().mAppAgent.receiveDefaultChannel(this, mDefaultChannelList);
				} else if (fileName.equals(FILE_NAME_KEY_PLAYLIST) && jsonObject.has(CONTENT_KEY)) {
					JSONObject favKey = jsonObject.getJSONObject(CONTENT_KEY);
					mPlayListItems = YueTingPlaylistItem.constructPlayListItems(favKey);
					LapsuleAgent.getInstance().mAppAgent.receivePlayList(this, mPlayListItems);
				} else {
					if (mCallBackMap.containsKey(fileName)) {
						// The entry is removed before invoking the callback, so a callback that
						// registers again under the same name keeps its new entry.
						DataCallBack callBack = mCallBackMap.remove(fileName);
						callBack.onCallBack(jsonObject);
					}
				}
			} else if (command.equals("set_volume")) {
				// set_volume and get_volume both update mVolume but notify different app-agent
				// methods.
				mVolume = jsonObject.getInt("volume");
				LapsuleAgent.getInstance().mAppAgent.receiveSetVolume(this, mVolume);
			} else if (command.equals("get_volume")) {
				mVolume = jsonObject.getInt("volume");
				LapsuleAgent.getInstance().mAppAgent.receiveGetVolume(this, mVolume);
			} else if (command.equals("get_song_queue")) {// 获取当前队列
				mQueueIndex = jsonObject.getInt("index");
				mQueueSongs = YueTingItemV2.constructItems(jsonObject);
				LapsuleAgent.getInstance().mAppAgent.receiveSongQueue(this, mQueueSongs);
			} else if (command.equals("delete_from_queue")) {
				mQueueIndex = jsonObject.getInt("index");
				mQueueSongs = YueTingItemV2.constructItems(jsonObject);
				LapsuleAgent.getInstance().mAppAgent.receiveSongQueue(this, mQueueSongs);
			} else if (command.equals("set_linein_mode")) {
				int mode = jsonObject.getInt("mode");
				// Only mode 1 turns line-in on; every other value is reported as off.
				if (1 == mode) {
					LapsuleAgent.getInstance().mAppAgent.onLineinOn();
				} else {
					LapsuleAgent.getInstance().mAppAgent.onLineinOff();
				}
			} else if (command.equals("set_queue_mode")) {
				int mode = jsonObject.getInt("mode");
				LapsuleAgent.getInstance().mAppAgent.receiveQueueMode(mode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the version reply has no firmware version, the ROM version is taken from the Release
	 * field of the HTTP status. The update query is built from the version code, platform, SoC
	 * channel and trimmed ROM version. The app agent is notified only when that query returns a
	 * non-empty body.
	 */
	private void getUpdateInfo(YueTingVersionInfo item) {
		HttpClient httpClient = new HttpClient();
		try {
			String romVersion = "";
			if (TextUtils.isEmpty(item.firmwareVersion)) {
				String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=getStatusEx";
				String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					romVersion = jsonObject.getString("Release");
				}
			} else {
				romVersion = item.firmwareVersion;
			}
			
			String methodname = LapsuleAPIAgent.getUpdateUrl(item.versionCode, item.platform, item.socChannel, romVersion.trim());
			String getUpdate = httpClient.doGet(methodname, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			if (!TextUtils.isEmpty(getUpdate)) {
				JSONObject jsonObject = new JSONObject(getUpdate);
				mUpdateInfo = new YueTingUpdateInfo(jsonObject);
				LapsuleAgent.getInstance().mAppAgent.receiveUpdateInfo(this, mUpdateInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets mIsInternet true only when internet is the string "1", otherwise false. A failure
	 * leaves both fields unchanged. If essid is missing, mIsInternet has already been updated but
	 * mEssid keeps its old value.
	 */
	private void getDeviceInfo() {
		try {
			HttpClient httpClient = new HttpClient();
			String url = "http://" + getDeviceIP(mDevice) + "/httpapi.asp?command=getStatusEx";
			String result = httpClient.doGet(url, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT, false, null, null);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					if ("1".equals(jsonObject.getString("internet"))) {
						mIsInternet = true;
					} else {
						mIsInternet = false;
					}
					mEssid = jsonObject.getString("essid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
