/*
 * Builds XML text for a play queue: PlayList documents with a ListInfo header and numbered track
 * elements, and a SOAP envelope that asks a PlayQueue service to play a named queue from an index.
 * Every builder appends to a StringBuffer and wraps each track's metadata from XmlAlbumInfo.toXml.
 * When that call throws, it writes UNKOWN in its place, so one bad track does not stop the rest of
 * the list. The builders differ in which header fields they write and in how each track's Source
 * and URL pass through d.a and d.c. The instance side only carries a queue id and an entry list
 * set at construction.
 */
package org.teleal.cling.support.c;

import android.text.TextUtils;
import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.d;

public class PlayQueueXml {


    /**
     * Set only by the constructors; it stays null after the no-argument constructor.
     */
    private UnsignedIntegerFourBytes queueId;
    /**
     * getEntries returns this same list, so callers change the queue's own entries; it is null
     * after the no-argument constructor.
     */
    private List<b> entries;

    public PlayQueueXml() {
    }

    private PlayQueueXml(UnsignedIntegerFourBytes queueId, List<b> entries) {
        this.queueId = queueId;
        this.entries = entries;
    }

    public PlayQueueXml(UnsignedIntegerFourBytes queueId) {
        // Starts from an empty ArrayList, so entries can be added through getEntries.
        this(queueId, new ArrayList<b>());
    }


    public final UnsignedIntegerFourBytes getQueueId() {
        return queueId;
    }



    /**
     * Wraps one track as TrackN, where N is the zero-based index plus one. The URL passes through
     * d.c only, and a metadata failure is logged with index, title and URI before UNKOWN is
     * written.
     */
    private static StringBuffer trackXml(int result, AlbumInfo track) {
        StringBuffer track_xml = new StringBuffer();
        track_xml.append("<Track" + (result + 1) + ">");
        track_xml.append("<URL>" + d.c(track.playUri) + "</URL>");
        track_xml.append("<Metadata>");
        try {
            String metaData = XmlAlbumInfo.toXml(track);
            track_xml.append(metaData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tracklist", "error:tracklist:"+result +";"+ track.title+ track.playUri);
            track_xml.append("UNKOWN");
        }

        track_xml.append("</Metadata>");
        track_xml.append("</Track" + (result + 1) + ">");
        return track_xml;
    }

    public final List<b> getEntries() {
        return entries;
    }

    /**
     * Writes the header first (name, Radio flag, source, track count and search URL), then a
     * Tracks element only when the list has items. A null or empty list gives TrackNumber 0 and no
     * Tracks element.
     */
    private static String playListXml(String ListName,String SourceName, String trackSearchUrl,List<AlbumInfo> tmptracklist) {

        StringBuffer context_queue = new StringBuffer();
        context_queue.append("<?xml version=\"1.0\" ?>");
        context_queue.append("<PlayList>");
        context_queue.append("<ListName>"+ d.a(d.c(ListName))+"</ListName>");
        int total = 0;
        context_queue.append("<ListInfo>");

        // Radio is 1 when a.a returns true for the source name, and 0 otherwise.
        int radio = org.teleal.cling.support.playqueue.callback.xml.a.a(SourceName) ? 1:0;
        context_queue.append("<Radio>"+radio +"</Radio>");
        total = tmptracklist == null ? 0 : tmptracklist.size();
        // A null search URL becomes an empty string, so SearchUrl is still written.
        String encodeUrl = trackSearchUrl == null ? "" : d.a(trackSearchUrl);
        context_queue.append("<SourceName>"+d.a(d.c(SourceName)) +"</SourceName>");
        context_queue.append("<TrackNumber>"+total +"</TrackNumber>");
        context_queue.append("<SearchUrl>"+d.c(encodeUrl) +"</SearchUrl>");

        context_queue.append("</ListInfo>");


        if(tmptracklist != null&&tmptracklist.size()>0 ){
            context_queue.append("<Tracks>");
            int trackListSize = tmptracklist.size();
            Log.e("MTrack","totlen:"+trackListSize);
            for (int result = 0; result < trackListSize; result++) {
                AlbumInfo track = tmptracklist.get(result);
                StringBuffer track_xml = new StringBuffer();
                // Tags are numbered from 1: index 0 becomes Track1 and index 2 becomes Track3.
                track_xml.append("<Track" + (result + 1) + ">");
                // Source here is the track's own sourceType and passes through d.c only, while the
                // URL also goes through d.a.
                track_xml.append("<Source>"+d.c(track.sourceType) +"</Source>");
                track_xml.append("<URL>"+d.a(d.c(track.playUri)) + "</URL>");
                track_xml.append("<Metadata>");
                try {
                    String metaData = XmlAlbumInfo.toXml(track);
                    track_xml.append(metaData);
                    Log.e("MTrack","success:tracklist:"+result);
                } catch (Exception e) {
                    Log.e("MTrack","error:tracklist:"+result);
                    e.printStackTrace();
                    track_xml.append("UNKOWN");
                }

                track_xml.append("</Metadata>");
                track_xml.append("</Track" + (result + 1) + ">");
                context_queue.append(track_xml.toString());

            }
            context_queue.append("</Tracks>");
        }
        context_queue.append("</PlayList>");
        context_queue.toString();

        String trackListXmlString = context_queue.toString();
        return trackListXmlString;
    }

    /**
     * Same layout as the private builder but with no Radio element. Name, source and search URL
     * are read from listInfoItem, which must not be null; a null track list gives TrackNumber 0
     * and no Tracks element.
     */
    public static String toPlayListXml(ListInfoItem listInfoItem,List<AlbumInfo> tmptracklist) {
        String ListName = listInfoItem.name;
        String SourceName = listInfoItem.source;
        String trackSearchUrl = listInfoItem.searchUrl;

        StringBuffer context_queue = new StringBuffer();
        context_queue.append("<?xml version=\"1.0\" ?>");
        context_queue.append("<PlayList>");
        context_queue.append("<ListName>"+ d.a(d.c(ListName))+"</ListName>");
        int total = 0;
        context_queue.append("<ListInfo>");

        total = tmptracklist == null ? 0 : tmptracklist.size();
        String encodeUrl = trackSearchUrl == null ? "" : d.a(trackSearchUrl);
        context_queue.append("<SourceName>"+d.a(d.c(SourceName)) +"</SourceName>");
        context_queue.append("<TrackNumber>"+total +"</TrackNumber>");
        // A given search URL passes through d.a twice, once when encodeUrl is set and again here,
        // unlike in the private builder.
        context_queue.append("<SearchUrl>"+d.a(d.c(encodeUrl)) +"</SearchUrl>");

        context_queue.append("</ListInfo>");


        if(tmptracklist != null&&tmptracklist.size()>0 ){
            context_queue.append("<Tracks>");
            int trackListSize = tmptracklist.size();
            Log.e("MTrack","totlen:"+trackListSize);
            for (int result = 0; result < trackListSize; result++) {
                AlbumInfo track = tmptracklist.get(result);
                StringBuffer track_xml = new StringBuffer();
                track_xml.append("<Track" + (result + 1) + ">");
                // Every track repeats the list's source name here instead of its own sourceType.
                track_xml.append("<Source>"+d.a(d.c(SourceName)) +"</Source>");
                track_xml.append("<URL>"+d.a(d.c(track.playUri)) + "</URL>");
                track_xml.append("<Metadata>");
                try {
                    String metaData = XmlAlbumInfo.toXml(track);
                    track_xml.append(metaData);
                    Log.e("MTrack","success:tracklist:"+result);
                } catch (Exception e) {
                    Log.e("MTrack","error:tracklist:"+result);
                    e.printStackTrace();
                    track_xml.append("UNKOWN");
                }

                track_xml.append("</Metadata>");
                track_xml.append("</Track" + (result + 1) + ">");
                context_queue.append(track_xml.toString());

            }
            context_queue.append("</Tracks>");
        }
        context_queue.append("</PlayList>");
        context_queue.toString();

        String trackListXmlString = context_queue.toString();
        return trackListXmlString;
    }

    /**
     * The header carries the group name and no search URL or Radio flag. Each track adds its URL,
     * its sourceType, its song id and a search Key built from its artist and title.
     */
    public static String toGroupPlayListXml(ListInfoItem listInfoItem, List<AlbumInfo> tmptracklist) {
        String ListName = listInfoItem.name;
        String SourceName = listInfoItem.source;
        String groupName = listInfoItem.getGroupName();
        StringBuffer context_queue = new StringBuffer();
        context_queue.append("<?xml version=\"1.0\" ?>");
        context_queue.append("<PlayList>");
        context_queue.append("<ListName>"+ d.a(d.c(ListName))+"</ListName>");
        int total = 0;
        context_queue.append("<ListInfo>");

        total = tmptracklist == null ? 0 : tmptracklist.size();
        context_queue.append("<SourceName>"+d.a(d.c(SourceName)) +"</SourceName>");
        context_queue.append("<Group_name>"+d.a(d.c(groupName)) +"</Group_name>");
        context_queue.append("<TrackNumber>"+total +"</TrackNumber>");

        context_queue.append("</ListInfo>");


        if(tmptracklist != null&&tmptracklist.size()>0 ){
            context_queue.append("<Tracks>");
            int trackListSize = tmptracklist.size();
            for (int result = 0; result < trackListSize; result++) {
                AlbumInfo track = tmptracklist.get(result);
                StringBuffer track_xml = new StringBuffer();
                track_xml.append("<Track" + (result + 1) + ">");
                track_xml.append("<URL>"+d.a(d.c(track.playUri)) + "</URL>");
                track_xml.append("<Source>"+d.a(d.c(track.sourceType)) +"</Source>");
                // song_id is written as it is, with no d.a or d.c applied.
                track_xml.append("<Id>"+track.song_id+"</Id>");
                // search key built from the track's artist and title
                // artist and title are escaped for the XML text of <Key>, as its "&amp;" is
                String tmpSearchKey = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&amp;page=1&amp;size=10",
                        TextUtils.htmlEncode(String.valueOf(track.artist)), TextUtils.htmlEncode(String.valueOf(track.title)));
                try {
                    // Decoding turns % escapes and '+' in artist or title into characters, and
                    // spaces then become %20. For example, an artist "A+B" becomes "A B" and then
                    // "A%20B". An "&" escaped by htmlEncode stays "&amp;", because decoding only
                    // acts on % and +.
                    tmpSearchKey = URLDecoder.decode(tmpSearchKey,"UTF-8").replaceAll(" ","%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // a '%' without two hex digits after it: the key stays undecoded, its spaces encoded
                    tmpSearchKey = tmpSearchKey.replaceAll(" ","%20");
                }
                // The key is written as built above, with no d.a or d.c.
                track_xml.append("<Key>"+tmpSearchKey+"</Key>");
                track_xml.append("<Metadata>");
                try {
                    String metaData = XmlAlbumInfo.toXml(track);
                    track_xml.append(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                    track_xml.append("UNKOWN");
                }

                track_xml.append("</Metadata>");
                track_xml.append("</Track" + (result + 1) + ">");
                context_queue.append(track_xml.toString());

            }
            context_queue.append("</Tracks>");
        }
        context_queue.append("</PlayList>");
        context_queue.toString();

        String trackListXmlString = context_queue.toString();
        return trackListXmlString;
    }

    /**
     * Builds a PlayQueueWithIndex SOAP call carrying the queue name, passed through d.c, and the
     * index as a plain decimal number.
     */
    private static StringBuffer playQueueWithIndexXml(String queueName,int index) {

        StringBuffer playqueue_xml = new StringBuffer();
        playqueue_xml.append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        playqueue_xml.append("xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope\">");
        playqueue_xml.append("<s:Body>");
        playqueue_xml.append("<u:PlayQueueWithIndex xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\">");
        playqueue_xml.append("<QueueName>"+d.c(queueName)+"</QueueName>");
        playqueue_xml.append("<Index>"+index+"</Index>");
        playqueue_xml.append("</u:PlayQueueWithIndex>");
        playqueue_xml.append("</s:Body>");
        playqueue_xml.append("</s:Envelope>");
        return playqueue_xml;
    }

    private static void a(boolean flag, String s) {
    }

}
