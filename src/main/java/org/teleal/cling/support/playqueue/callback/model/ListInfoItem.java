/*
 * Holds the description of one play list as the queue XML handlers fill it in: name, source,
 * search URL, quality, update time, last play position and track count, all as public fields.
 * Every field starts as an empty string or zero, except lastPlayIndex, which starts at 1. The
 * delete-queue name and the group name are reached only through accessors, and of those only
 * getGroupName is public.
 */
package org.teleal.cling.support.playqueue.callback.model;

/**
 * 
 * 播放列表信息描述类
 *
 */
public final class ListInfoItem {
	public String	name		= "";	// 播放列表的名字
	public String	source		= "";	// 播放列表的来源
	public String	searchUrl	= "";	// 播放列表的搜索地址
	public int		quality		= 0;	// 播放列表的音乐质量
	public long		updateTime	= 0;	// 播放列表的更新时间
	public int		lastPlayIndex	= 1;	// 播放列表的上次的播放位置
	public int		trackNumber		= 0;	// 播放列表的总曲子数目
	private String  delQueueName	= "";   // 全局队列的待删除队列名
	private String	groupName = "";

	public ListInfoItem() {
	}

	private ListInfoItem(String name, String source) {
		this.name = name;
		this.source = source;
	}

	private ListInfoItem(String name, String source, String searchUrl) {
		this.name = name;
		this.source = source;
		this.searchUrl = searchUrl;
	}

	@Override
	public final String toString() {
		return "ListInfoItem [" + "Name=" + name + ", Source=" + source
				+ ", SearchUrl=" + searchUrl + ", Quality=" + quality
				+ ", UpdateTime=" + updateTime + ", LastPlayIndex="
				+ lastPlayIndex + ", TrackNumber=" + trackNumber + ", strDelQueueName=" + delQueueName + ", GroupName=" + groupName + "]";
	}
	private void setDelQueueName(String strDelQueueName) {
		this.delQueueName = strDelQueueName;
	}
	private String getDelQueueName() {
		return this.delQueueName;
	}
	
	private void setGroupName(String strGroupName) {
		this.groupName = strGroupName;
	}
	public final String getGroupName() {
		return this.groupName;
	}
}
