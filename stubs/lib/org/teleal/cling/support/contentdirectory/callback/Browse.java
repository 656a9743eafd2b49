/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: a
 * ContentDirectory Browse whose DIDL-Lite result is read into containers and items.
 */
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.Xml;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Browse extends ActionCallback {

	public enum Status {
		NO_CONTENT, LOADING, OK
	}

	public Browse(Service service, String objectID, BrowseFlag flag) {
		super(new ActionInvocation(service.getAction("Browse")));
		getActionInvocation().setInput("ObjectID", objectID);
		getActionInvocation().setInput("BrowseFlag", flag.toString());
		getActionInvocation().setInput("Filter", "*");
		getActionInvocation().setInput("StartingIndex", 0);
		getActionInvocation().setInput("RequestedCount", 999);
		getActionInvocation().setInput("SortCriteria", "");
	}

	@Override
	public void run() {
		updateStatus(Status.LOADING);
		super.run();
	}

	@Override
	public void success(ActionInvocation invocation) {
		DIDLContent didl = new DIDLContent();
		try {
			Document document = Xml.parse(invocation.getOutput("Result"));
			for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (!(node instanceof Element)) {
					continue;
				}
				Element element = (Element) node;
				DIDLObject object;
				if ("container".equals(element.getLocalName())) {
					object = new Container();
					didl.getContainers().add((Container) object);
				} else if ("item".equals(element.getLocalName())) {
					Item item = new Item();
					// Only the first res element's URL is kept, without protocolInfo or other
					// attributes; Cling's DIDL parser reads each res with its attributes.
					String res = Xml.childText(element, "res");
					if (res != null) {
						item.getResources().add(new Res(res));
					}
					object = item;
					didl.getItems().add(item);
				} else {
					continue;
				}
				// Only id and title are read; Cling's parser also fills parentID, class and other
				// properties.
				object.setId(element.getAttribute("id"));
				object.setTitle(Xml.childText(element, "title"));
			}
		} catch (Exception e) {
			failure(invocation, new UpnpResponse(200, "bad DIDL"), "Error: " + e);
			return;
		}
		received(invocation, didl);
		updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
	}

	public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
