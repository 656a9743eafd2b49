/*
 * Turns the XML text of the total queue into a PlayQueue that holds the current play list's name
 * and one ListInfoItem per listed play list. parseTotalQueue renames each numbered List element to
 * ListRoot, then runs a SAX parser with TotalQueueHandler over the UTF-8 bytes. The handler
 * records the open element at each start tag and fills the PlayQueue and the current ListInfoItem
 * as text arrives. When a ListRoot ends, the handler puts its item into listInfoMap under the
 * item's name.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.model.PlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * TotalQueue 队列的 XML 解析器
 *
 */
public final class TotalQueueParser {
	
	
	/**
	 * Any failure is caught here, including a number field in the handler that does not parse: the
	 * stack trace is printed and null is returned.
	 */
	private static synchronized PlayQueue parseTotalQueue(String totalQueueXml) {
		// "<List1>" and "<List20>" both become "<ListRoot>"; "<ListInfo>" is untouched because
		// digits must follow List.
		totalQueueXml = totalQueueXml.replaceAll("<List[0-9]+>", "<ListRoot>");
		totalQueueXml = totalQueueXml.replaceAll("</List[0-9]+>", "</ListRoot>");

		PlayQueue totalQueue = null;

		try {

			InputStream inputStream;
			inputStream = new ByteArrayInputStream(totalQueueXml.getBytes("utf-8"));

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			TotalQueueHandler handler = new TotalQueueHandler();
			sp.parse(inputStream, handler);
			inputStream.close();
			totalQueue = handler.getTotalQueue();
			return totalQueue;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return totalQueue;
	}

	public final static class TotalQueueHandler extends DefaultHandler {
		private String nameValue;
		private String sourceValue;
		private String urlValue;
		private String currentElement = null;
		private PlayQueue totalQueue = null;
		/**
		 * -1 means no CurrentPlayList yet. 0 routes the next Name to currentPlayListName, then it
		 * becomes 1 at that Name's end tag and later Names go to the current ListInfoItem.
		 */
		private int currentPlayListIndex = -1;
		private ListInfoItem currentListInfo = null;

		public final PlayQueue getTotalQueue() {
			return this.totalQueue;
		}

		@Override
		public final void characters(char[] ch, int start, int length) throws SAXException {

			
			if (currentElement != null) {
				String Value = new String(ch, start, length).trim();
				if (currentElement.equals("PlayQueue")) {
					this.totalQueue = new PlayQueue();
				} else if (currentElement.equals("TotalQueue")) {
					PlayQueue queue = this.totalQueue;
				} else if (currentElement.equals("CurrentPlayList")) {
					// 接下来的第一个Name为当前播放列表名
					currentPlayListIndex = 0;
				}

				else if (currentElement.equals("Name")) {
					// Text with an entity comes in several chunks: each one adds to the name.
					nameValue += new String(ch, start, length);
					// A Name that comes before any ListRoot, while no CurrentPlayList is pending,
					// has no item to go to and is dropped.
					if (this.currentPlayListIndex == 0) {
						totalQueue.currentPlayListName = nameValue.trim();
					} else if (this.currentListInfo != null) {
						currentListInfo.name = nameValue.trim();
					}
				}

				// ListInfo 的解析
				else if (currentElement.equals("ListRoot")) {
					this.currentListInfo = new ListInfoItem();
				} else if (currentElement.equals("ListInfo")) {

				} else if (currentElement.equals("Source")) {
					this.currentListInfo.source = (sourceValue += new String(ch, start, length)).trim();
				} else if (currentElement.equals("SearchUrl")) {
					this.currentListInfo.searchUrl = (urlValue += new String(ch, start, length)).trim();
				} else if (currentElement.equals("Quality")) {
					// These numbers are parsed with no fallback. Text such as "high", or text that
					// is only whitespace, throws NumberFormatException, which ends the parse and
					// makes parseTotalQueue return null.
					this.currentListInfo.quality = Integer.parseInt(Value);
				} else if (currentElement.equals("UpdateTime")) {
					this.currentListInfo.updateTime = Long.parseLong(Value);
				} else if (currentElement.equals("LastPlayIndex")) {
					this.currentListInfo.lastPlayIndex = Integer.parseInt(Value);
				} else if (currentElement.equals("TrackNumber")) {
					this.currentListInfo.trackNumber = Integer.parseInt(Value);
				}
			}
		}

		@Override
		public final void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public final void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			currentElement = qName;
			if (currentElement.equals("ListRoot")) {
				// The key is the item's name at this point; an item without a Name element is
				// stored under "", its default name.
				this.totalQueue.listInfoMap.put(this.currentListInfo.name, this.currentListInfo);
			} else if (currentElement.equals("Name") && currentPlayListIndex == 0) {
				// the whole first Name is the current list's; later Names go to the lists
				this.currentPlayListIndex++;
			}
			currentElement = null;
		}

		@Override
		public final void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			currentElement = qName;
			// Clearing the accumulators at each start tag makes every Name, Source and SearchUrl
			// element start from an empty string.
			nameValue = sourceValue = urlValue = "";
		}
	}
}
