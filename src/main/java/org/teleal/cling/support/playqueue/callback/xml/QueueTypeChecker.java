/*
 * Classifies a play queue name by comparing it with the IPlayQueueType constants, and every check
 * returns false for null. The USB disk check and the local queue check need an exact match, while
 * the others only need a matching ending. Only the Pandora check ignores case.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/**
 * 
 * 队列URI处理工具，实现判断 队列的类型
 *
 */
public final class QueueTypeChecker implements IPlayQueueType {

	private static boolean isRemoteLocal(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.endsWith(ExtRemoteLocalSuffix);
		}
	}

	/**
	 * Matches exactly this device's own local queue name, so a name from another device ending in
	 * "_RemoteLocal" passes isRemoteLocal but not this check.
	 */
	private static boolean isLocalQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.equals(ExtLocalQueue);
		}
	}

	public static boolean isTuneIn(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.endsWith(ExtTuneRadio);
		}
	}

	private static boolean isPandora(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.toUpperCase().endsWith(ExtPandoraRadio.toUpperCase());
		}
	}

	/**
	 * Also true for names ending in "ttpod_search", so a TTPod search queue counts as this type.
	 */
	private static boolean isTianTianMusic(String playQueueType) {
		return playQueueType != null && (playQueueType.endsWith(ExtTianTianMusicSuffix) || isTTPodSearch(playQueueType));
	}

	private static boolean isTTPodSearch(String playQueueType) {
		if (playQueueType == null) {
			return false;
		}
		return playQueueType.endsWith(ExtTTPodSearchSuffix);
	}

	private static boolean isUSBDiskQueue(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.equals(ExtUSBDiskQueue);
		}
	}

	private static boolean isDouban(String playQueueType) {
		if (playQueueType == null) {
			return false;
		} else {
			return playQueueType.endsWith(ExtDoubanRadio);
		}
	}
}
