/*
 * Turns the XML text of a current queue into a PlayList of AlbumInfo tracks. parseCurrentQueue
 * renames each numbered Track element to TrackRoot, then runs a SAX parser with
 * CurrentQueueHandler over the UTF-8 bytes. The handler records the open element at each start tag
 * and builds its objects as text arrives. The ListName end tag creates a list item, the Metadata
 * end tag turns one track's text into an AlbumInfo through XmlEscaper and XmlAlbumInfo.fromXml,
 * and the TrackRoot end tag adds that album to the tracks.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.model.PlayList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * CurrentQueue 的XML 解析器
 *
 */
public final class CurrentQueueParser {
	
	/**
	 * Returns null when any step throws, because the result is taken only after the parse
	 * completes; the stack trace is printed and nothing is rethrown.
	 */
	@SuppressWarnings("unused")
	private static PlayList parseCurrentQueue(String xmlString) {

		// Both the numbered start tags and end tags become TrackRoot, so the handler has one name
		// to match: "<Track1>" and "<Track12>" become "<TrackRoot>", while "<Tracks>" is kept
		// because digits must follow Track.
		xmlString = xmlString.replaceAll("<Track[0-9]+>", "<TrackRoot>");
		xmlString = xmlString.replaceAll("</Track[0-9]+>", "</TrackRoot>");
		PlayList currentQueue = null;
		try {
			InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			CurrentQueueHandler handler = new CurrentQueueHandler();
			sp.parse(inputStream, handler);
			inputStream.close();

			currentQueue = handler.getPlayList();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return currentQueue;
	}

	/**
	 * Objects are created from characters(), which needs text, even whitespace, between a start
	 * tag and its first child. Without it, PlayList, the Tracks list or the buffers stay null.
	 * currentElement is cleared at every end tag, so text after an end tag is ignored.
	 */
	final static class CurrentQueueHandler extends DefaultHandler {
		private PlayList playList = null;
		private ListInfoItem currentItem = null;
		private AlbumInfo currentAlbum = null;

		private StringBuffer metadataBuffer = null;
		private StringBuffer urlBuffer = null;
		private StringBuffer listNameBuffer = null;

		// 保存当前元素名，在characters和endElement中使用
		private String currentElement = null;
		private String itemName = null;
		private String itemSource = null;
		private String itemSearchUrl = null;

		public final PlayList getPlayList() {
			return this.playList;
		}

		@Override
		public final void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement != null) {
				String Value = new String(ch, start, length).trim();
				Log.v("label", currentElement + ";" + length + "," + ch.length + "==>Value:" + Value);
				if (this.currentElement.equals("PlayList")) {
					this.playList = new PlayList();
					this.listNameBuffer = new StringBuffer();
				} else if (this.currentElement.equals("ListName")) {
					this.listNameBuffer.append(Value);
				} else if (this.currentElement.equals("ListInfo")) {

				} else if (currentElement.equals("SourceName")) {
					// Text may arrive in chunks, such as "A", "&" and "B" for "A&amp;B".
					// itemSource, which is reset at each start tag, collects them, and source is
					// set to the trimmed total.
					this.currentItem.source = (itemSource += new String(ch, start, length)).trim();
				} else if (currentElement.equals("SearchUrl")) {
					this.currentItem.searchUrl = (itemSearchUrl += new String(ch, start, length)).trim();
				} else if (currentElement.equals("TrackNumber")) {
					// A number that does not parse falls back to 0, here and in the three branches
					// below, so "abc" gives 0; for LastPlayIndex this replaces the default of 1
					// with 0.
					try {
						this.currentItem.trackNumber = Integer.parseInt(Value);
					} catch (Exception err) {
						this.currentItem.trackNumber = 0;
					}
				} else if (currentElement.equals("Quality")) {
					try {
						this.currentItem.quality = Integer.parseInt(Value);
					} catch (Exception err) {
						this.currentItem.quality = 0;
					}
				} else if (currentElement.equals("UpdateTime")) {
					try {
						this.currentItem.updateTime = Long.parseLong(Value);
					} catch (Exception err) {
						this.currentItem.updateTime = 0;
					}
				} else if (currentElement.equals("LastPlayIndex")) {
					try {
						this.currentItem.lastPlayIndex = Integer.parseInt(Value);
					} catch (Exception err) {
						this.currentItem.lastPlayIndex = 0;
					}
				}

				else if (currentElement.equals("Tracks")) {
					this.playList.tracks = new ArrayList<AlbumInfo>();
				} else if (currentElement.equals("TrackRoot")) {
					this.urlBuffer = new StringBuffer();
					this.metadataBuffer = new StringBuffer();
				} else if (currentElement.equals("URL")) {
					this.urlBuffer.append(Value);
				} else if (currentElement.equals("Metadata")) {
					this.metadataBuffer.append(Value);
				}
			}
		}

		@Override
		public final void endDocument() throws SAXException {
			super.endDocument();
			// A queue without a Tracks element, such as an empty one, has no tracks list.
			Log.v("label", "end document ListRoot:" + (this.playList != null && this.playList.tracks != null ? this.playList.tracks.size() : 0));

		}

		@Override
		public final void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Branches test qName, the element that ends. currentElement is cleared, so text after
			// an end tag is not taken for the element that ended.
			if (currentElement != null) {
				// The list item is created only when ListName ends, and its name comes from the
				// buffered text. SourceName, SearchUrl and the number fields written in
				// characters() go to this item, so ListName must come before them.
				if (qName.equals("ListName")) {
					this.currentItem = new ListInfoItem();
					this.currentItem.name = this.listNameBuffer.toString();
				}

				if (qName.equals("ListInfo")) {
					PlayList playList = this.playList;
					ListInfoItem currentItem = this.currentItem;
				} else if (qName.equals("Metadata")) {
					try {
						// Metadata text arrives escaped, so it is decoded before fromXml reads it.
						// playUri then takes the URL buffer, so the URL text must arrive before
						// Metadata ends to be used.
						this.currentAlbum = XmlAlbumInfo.fromXml(XmlEscaper.decode(metadataBuffer.toString()));
						this.currentAlbum.playUri = this.urlBuffer.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (qName.equals("TrackRoot")) {
					// currentAlbum is null only until the first track's metadata parses; it is not
					// reset at TrackRoot, so it holds the last album parsed.
					if (this.currentAlbum != null) {
						this.playList.tracks.add(this.currentAlbum);
					}
				}
			}
			currentElement = null;
		}

		@Override
		public final void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			this.currentElement = qName;
			itemSource = itemSearchUrl = "";
		}
	}
}
