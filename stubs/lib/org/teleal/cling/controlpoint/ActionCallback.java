/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: it sends the
 * action as a SOAP request to the service's control URL and reads the reply's output values.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	@Override
	public void run() {
		Service service = actionInvocation.getAction().getService();
		String name = actionInvocation.getAction().getName();
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
				.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
				.append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
		for (Map.Entry<String, String> entry : actionInvocation.getInputMap().entrySet()) {
			body.append('<').append(entry.getKey()).append('>').append(Xml.escape(entry.getValue()))
					.append("</").append(entry.getKey()).append('>');
		}
		body.append("</u:").append(name).append("></s:Body></s:Envelope>");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) service.getControlURL().openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// Any status other than 200 goes to failure with just the HTTP status and message, and
			// the SOAP fault body is never read. Cling parses the UPnP error code out of that
			// fault.
			if (status != HttpURLConnection.HTTP_OK) {
				failure(actionInvocation, new UpnpResponse(status, connection.getResponseMessage()),
						"Error: " + status + " " + connection.getResponseMessage());
				return;
			}
			InputStream in = connection.getInputStream();
			Document document = Xml.parse(in);
			in.close();
			NodeList nodes = document.getElementsByTagNameNS("*", name + "Response");
			if (nodes.getLength() == 0) {
				failure(actionInvocation, new UpnpResponse(status, "no response element"), "Error: no " + name + "Response");
				return;
			}
			for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					// Outputs are stored as raw text, keyed by each element's local name. Unlike
					// Cling, whose getOutput gives typed argument values checked against the
					// action's declared arguments, nothing here is checked or converted.
					actionInvocation.setOutput(child.getLocalName(), child.getTextContent());
				}
			}
			success(actionInvocation);
		} catch (Exception e) {
			failure(actionInvocation, null, "Error: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
