/*
 * Part of the stand-in for the Cling UPnP library (org.teleal.cling): XML reading and escaping.
 */
package org.teleal.cling.controlpoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Xml {

	private Xml() {
	}

	public static Document parse(InputStream in) throws Exception {
		return parse(new InputSource(in));
	}

	public static Document parse(String xml) throws Exception {
		return parse(new InputSource(new StringReader(xml)));
	}

	private static Document parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source);
	}

	/** The text of the first child element of parent with this local name, or null. */
	public static String childText(Element parent, String localName) {
		Element child = child(parent, localName);
		return child == null ? null : child.getTextContent().trim();
	}

	public static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	public static Element first(Document document, String localName) {
		NodeList nodes = document.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
