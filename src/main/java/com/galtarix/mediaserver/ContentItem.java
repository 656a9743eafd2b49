package com.galtarix.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One entry of a media server's folder: a container to open, or an item to play.
 */
public class ContentItem {

	private Container mContainer;
	private Item mItem;

	public ContentItem(Container container) {
		mContainer = container;
	}

	public ContentItem(Item item) {
		mItem = item;
	}

	public boolean isContainer() {
		return mContainer != null;
	}

	public Container getContainer() {
		return mContainer;
	}

	public Item getItem() {
		return mItem;
	}
}
