/*
 * Builds a Browse action for one container's direct children. When the server answers, received
 * wraps the container's subfolders and then its playable items as ContentItems in a single list
 * and hands that list to the screen's callback. Status updates and failures do nothing here, so
 * the screen hears only about successful browses.
 */
package com.galtarix.mediaserver;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

import java.util.ArrayList;

/**
 * Browses the direct children of a media server's container and hands them to the screen as
 * ContentItems. The callback runs on the control point's thread.
 */
public class BrowseActionCallback extends Browse {

	public interface BrowseUICallBack {
		void onCallBack(ArrayList<ContentItem> list);
	}

	private final BrowseUICallBack mCallBack;

	/**
	 * The container's id is the object browsed, and DIRECT_CHILDREN asks for its own entries only,
	 * not anything nested deeper.
	 */
	public BrowseActionCallback(Service service, Container container, BrowseUICallBack callBack) {
		super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
		mCallBack = callBack;
	}

	@Override
	public void received(ActionInvocation actionInvocation, DIDLContent didl) {
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		// Containers go in before items, so folders head the list the screen shows, each group in
		// the order the server sent it.
		for (Container container : didl.getContainers()) {
			list.add(new ContentItem(container));
		}
		for (Item item : didl.getItems()) {
			list.add(new ContentItem(item));
		}
		mCallBack.onCallBack(list);
	}

	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * A failed browse ends here, so the screen gets no list at all rather than an empty one.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}
