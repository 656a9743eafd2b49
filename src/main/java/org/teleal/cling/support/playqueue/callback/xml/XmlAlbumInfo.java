/*
 * Converts one track between an AlbumInfo and a DIDL-Lite XML description. toXml writes fixed UPnP
 * namespaces and class, the song ids and bitrate, and the escaped text fields, then encodes the
 * whole document with XmlEscaper. fromXml uses no XML parser: it cuts each value out by the
 * positions of its start and end tags, drops CDATA markers and decodes the value with XmlEscaper.
 * CurrentQueueParser calls fromXml on each track's decoded Metadata text.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import com.bravevan.library.model.AlbumInfo;

/**
 * 
 * 解析 或 构造  XML格式的播单描述文档
 *
 */
public final class XmlAlbumInfo {
	/**
	 * AlbumInfo的解析接口,根据需要，定制实现方式
	 */
	public interface IAlbumInfoXmlConvert {
		void onFinish(AlbumInfo albumInfo);
	}
	/**生成描述1首音乐的XML文档**/
	public static String toXml(AlbumInfo albumInfo) {
		String xmlString = "";
		xmlString += "<DIDL-Lite ";
		xmlString += "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ";
		xmlString += "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ";
		xmlString += "xmlns:song=\"www.vendor.example/song/\" ";
		xmlString += "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"> ";
		xmlString += "<upnp:class>object.item.audioItem.musicTrack</upnp:class> ";
		xmlString += "<item> ";
		xmlString += "<song:bitrate>" + albumInfo.bitrate + "</song:bitrate> ";
		xmlString += "<song:id>" + albumInfo.song_id + "</song:id>";
		xmlString += "<song:singerid>" + albumInfo.Singer_ID + "</song:singerid>";
		xmlString += "<song:albumid>0</song:albumid>";
		// Text values pass through XmlEscaper.escape and then encode here. encode runs again on
		// the whole string at the return, so each text value is encoded twice.
		xmlString += "<res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;\" duration=\"" + albumInfo.duration + "\">"
				+ XmlEscaper.encode(XmlEscaper.escape(albumInfo.playUri)) + "</res>";
		xmlString += "<dc:title>" + XmlEscaper.encode(XmlEscaper.escape(albumInfo.title)) + "</dc:title> ";
		xmlString += "<upnp:artist>" + XmlEscaper.encode(XmlEscaper.escape(albumInfo.artist)) + "</upnp:artist> ";
		xmlString += "<upnp:album>" + XmlEscaper.encode(XmlEscaper.escape(albumInfo.album)) + "</upnp:album> ";
		xmlString += "<upnp:albumArtURI>" + XmlEscaper.encode(XmlEscaper.escape(albumInfo.albumArtURI)) + "</upnp:albumArtURI> ";
		xmlString += "</item> ";
		xmlString += "</DIDL-Lite> ";

		return XmlEscaper.encode(xmlString);
	}

	/**
	 * 解析1首音乐的XML描述信息
	 */
	public static synchronized AlbumInfo fromXml(String xmlString) throws Exception {
		try {
			// Removes attributes from the artist start tag so that the plain-tag search below can
			// find it: "<upnp:artist role="Performer">Bob</upnp:artist>" becomes
			// "<upnp:artist>Bob</upnp:artist>". If the regex fails, the string stays as it was.
			xmlString = xmlString.replaceAll("<upnp:artist\\s*[\\w\\W]*>(.*)</upnp:artist>", "<upnp:artist>$1</upnp:artist>");
		} catch (Exception e) {
		}
		try {
			xmlString = xmlString.replaceAll("<upnp:albumArtURI\\s*[\\w\\W]*>(.*)</upnp:albumArtURI>",
					"<upnp:albumArtURI>$1</upnp:albumArtURI>");
		} catch (Exception err) {
		}
		
		AlbumInfo albumInfo = new AlbumInfo();
		
		// The title is required: without both dc:title tags, indexOf gives -1 and substring throws
		// out of fromXml. The cut runs from the start tag to the end tag and then drops the start
		// tag, so "<dc:title>Song</dc:title>" gives "Song".
		String title = xmlString.substring(xmlString.indexOf("<dc:title>"), xmlString.indexOf("</dc:title>"))
				.replace("<dc:title>", "");
		String artist = "UNKNOWN";
		try {
			// If the artist tags are missing, dc:creator is tried instead; if that also fails, the
			// artist stays "UNKNOWN".
			artist = xmlString.substring(xmlString.indexOf("<upnp:artist>"), xmlString.indexOf("</upnp:artist>")).replace(
					"<upnp:artist>", "");
		} catch (Exception err) {
			try {
				artist = xmlString.substring(xmlString.indexOf("<dc:creator>"), xmlString.indexOf("</dc:creator>")).replace(
						"<dc:creator>", "");
			} catch (Exception e) {
			}
		}

		String album = "UNKNOWN";
		try {
			album = xmlString.substring(xmlString.indexOf("<upnp:album>"), xmlString.indexOf("</upnp:album>")).replace("<upnp:album>", "");
		} catch (Exception err) {
		}
		String albumArtURI = "UNKNOWN";
		try {
			albumArtURI = xmlString.substring(xmlString.indexOf("<upnp:albumArtURI>"), xmlString.indexOf("</upnp:albumArtURI>")).replace(
					"<upnp:albumArtURI>", "");
		} catch (Exception err) {
		}
		String playURL = "";
		try {
			playURL = xmlString.substring(xmlString.indexOf("<custom:url>"), xmlString.indexOf("</custom:url>")).replace("<custom:url>",
							"");
		} catch (Exception err) {
		}

		// CDATA markers are removed after decoding, so "<![CDATA[Song]]>" becomes "Song".
		albumInfo.title = XmlEscaper.decode(title).replace("<![CDATA[", "").replace("]]>", "");
		albumInfo.artist = XmlEscaper.decode(artist).replace("<![CDATA[", "").replace("]]>", "");
		albumInfo.album = XmlEscaper.decode(album).replace("<![CDATA[", "").replace("]]>", "");
		albumInfo.albumArtURI = XmlEscaper.decode(albumArtURI).replace("<![CDATA[", "").replace("]]>", "");
		albumInfo.playUri = XmlEscaper.decode(playURL).replace("<![CDATA[", "").replace("]]>", "");
		albumInfo.creator = albumInfo.artist;

		return albumInfo;
	}
}
