/*
 * Names the play queue types as string constants; QueueTypeChecker implements this interface so it
 * can use them without qualification. ExtLocalPreffix joins "Android_" with DeviceInfo.getId()
 * when the interface is initialized. As a result ExtLocalQueue, ExtTianTianMusic and
 * ExtTTPodSearch differ from one device to another, while the other names are fixed.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.common.device.DeviceInfo;

public interface IPlayQueueType {
	/**
	 * Interface fields are implicitly public, static and final, so this field and ExtLocalPreffix
	 * cannot be reassigned even without the final keyword.
	 */
	public static String ExtMyFavouriteQueue = "MyFavouriteQueue";
	/** ----- 私有扩展的队列列表 ----- */
	public static String ExtLocalPreffix = "Android_" + DeviceInfo.getId();
	/** the queue using local source(Phone) */
	public static final String ExtLocalQueue = ExtLocalPreffix + "_RemoteLocal";
	/** the current queue */
	public static final String ExtCurrentQueue = "CurrentQueue";
	/** Pandora */
	public static final String ExtPandoraRadio = "Pandora";
	/** Douban */
	public static final String ExtDoubanRadio = "Douban";
	/** TuneIn */
	public static final String ExtTuneRadio = "TuneIn";
	/** Recently */
	public static final String ExtRecentlyQueue = "RecentlyQueue";
	/** FavouriteQueue */
	public static final String ExtFavouriteQueue = ExtMyFavouriteQueue;
	/** CustomListQueue */
	public static final String ExtCustomListQueue = "WiimuCustomList";
	/** 天天动听最热 */
	public static final String ExtTianTianMusicHotQueue = "天天动听最热";
	/** 天天动听最新 */
	public static final String ExtTianTianMusicNewQueue = "天天动听最新";
	/** 天天动听 */
	public static final String ExtTianTianMusicSuffix = "天天动听";
	/** tianTianMusic */
	public static final String ExtTianTianMusic = ExtLocalPreffix + ExtTianTianMusicSuffix;
	/** suffix of the local source queue */
	public static final String ExtRemoteLocalSuffix = "_RemoteLocal";
	/** the total queue */
	public static final String ExtTotalQueue = "TotalQueue";
	/** ttpod_search */
	public static final String ExtTTPodSearchSuffix = "ttpod_search";
	/**
	 * The suffix is appended with no separator, giving "Android_" + id + "ttpod_search", unlike
	 * ExtLocalQueue, whose suffix begins with an underscore.
	 */
	public static final String ExtTTPodSearch = ExtLocalPreffix + ExtTTPodSearchSuffix;
	/** USBDiskQueue */
	public static final String ExtUSBDiskQueue = "USBDiskQueue";
	/** 历史队列 */
	public static final String ExtHistoryQueue = "HistoryDiskQueue";
}
