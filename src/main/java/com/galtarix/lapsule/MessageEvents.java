/*
 * Integer codes carried in Message.what, so that handlers such as PlayListActivity's can tell
 * apart the events posted to them from elsewhere in the app.
 */
package com.galtarix.lapsule;

/**
 * Each code is a distinct value from 0 to 19, so a switch on msg.what picks exactly one case. A
 * new event needs a new unused number, or two events would run the same branch.
 */
public class MessageEvents {
	public static final int REFLASH_DEVICE_VIEW = 0;
	public static final int UPDATE_SUCCESS = 1;
	public static final int UPDATE_FAIL = 2;
	public static final int UPDATE_DOWNLOADED = 3;
	public static final int RECEIVE_MSG = 4;
	public static final int RECEIVE_UPDATE_INFO = 5;
	public static final int RECEIVE_FAV_INFO = 6;
	public static final int RECEIVE_ALARM_INFO = 7;
	public static final int RECEIVE_SET_VOICE = 8;
	public static final int RECEIVE_GET_VOICE = 9;
	public static final int GET_SONG_QUEUE = 10;
	public static final int RECEIVE_FILE_DATA = 11;
	public static final int RECEIVE_DEVICE_NAME = 12;
	public static final int RECEIVE_PLAYLIST_INFO = 13;
	public static final int RECEIVE_SONG_INFO = 14;
	public static final int RECEIVE_USER_INFOS = 15;
	public static final int RECEIVE_LINEIN_ON = 16;
	public static final int RECEIVE_LINEIN_OFF = 17;
	public static final int RECEIVE_QUEUE_MODE = 18;
	public static final int RECEIVE_DEFAULT_CHANNEL = 19;
	
}
