/*
 * JUnit tests, without an Android runner, of the JSON parsers for songs, favourites, play lists
 * and song info. They check that both song layouts fill the same fields, that a favourite builds
 * its entity from its type, that the items survive Java serialization, and that a key of the wrong
 * type ends parsing.
 */
package com.galtarix.lapsule.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DataParsersTest {

	@Test
	public void songsParseFromTheFlatAndTheCatalogueLayouts() throws Exception {
		// The first song uses the flat keys song_id, song_name and songurl; the second nests its
		// url, duration 120 and artist "Ann" inside item_ext, and both land in the same
		// YueTingItemV2 fields.
		ArrayList<YueTingItemV2> items = YueTingItemV2.constructItems(new JSONObject("{\"songs\":["
				+ "{\"song_id\":\"1\",\"song_name\":\"Flat\",\"songurl\":\"http://a/1.mp3\",\"duration\":90},"
				+ "{\"item_id\":\"2\",\"item_name\":\"Nested\",\"item_type\":\"song\",\"item_ext\":{\"duration\":120,"
				+ "\"like\":1,\"song_url\":\"http://a/2.mp3\",\"artists_name\":\"Ann\",\"albumsname\":\"B\"}}]}"));
		assertEquals("Flat", items.get(0).mName);
		assertEquals(YueTingItemV2.TYPE_SONG, items.get(0).mType);
		assertEquals("http://a/2.mp3", items.get(1).mUrl);
		assertEquals(120, items.get(1).mDuration);
		assertEquals("Ann", items.get(1).mArtistName);
		// A saved play list that is still empty has no songs: callers treat null as empty.
		assertNull(YueTingItemV2.constructItems(new JSONObject("{}")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void favouritesParseTheirEntityByType() throws Exception {
		// Type 0 builds a YueTingProgramItem entity and type 1 a YueTingItemV2, while md5 goes to
		// mEntityMd5.
		ArrayList<YueTingFavItem> favs = YueTingFavItem.constructFavItems(new JSONObject("{\"favorite_list\":["
				+ "{\"type\":0,\"title\":\"Radio\",\"sub_title\":\"Svc\",\"md5\":\"m0\",\"entity\":{\"service_name\":\"Svc\","
				+ "\"service_id\":\"3\",\"program_name\":\"Radio\",\"program_url\":\"http://r\"}},"
				+ "{\"type\":1,\"title\":\"Song\",\"sub_title\":\"Ann\",\"md5\":\"m1\",\"entity\":{\"song_name\":\"Song\"}}]}"));
		assertEquals("3", ((YueTingProgramItem) favs.get(0).getEntity()).mServiceId);
		assertEquals("Song", ((YueTingItemV2) favs.get(1).getEntity()).mName);
		assertEquals("m1", favs.get(1).mEntityMd5);
		// favourites and play lists go into bundles and intents as Serializable
		ArrayList<Object> items = new ArrayList<Object>(favs);
		// The list is written and read back with Java serialization; the favourite's toString and
		// entity name survive, and the play list item's toString is JSON that rebuilds it with the
		// name "Evening".
		items.add(new YueTingPlaylistItem("1700000000000", "Evening"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(items);
		items = (ArrayList<Object>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(favs.get(1).toString(), items.get(1).toString());
		assertEquals("Song", ((YueTingItemV2) ((YueTingFavItem) items.get(1)).getEntity()).mName);
		assertEquals("Evening", new YueTingPlaylistItem(new JSONObject(items.get(2).toString())).mListName);
	}

	@Test
	public void songInfoStopsAtAKeyOfTheWrongType() throws Exception {
		// "like" is the string "yes" where a number is read: title and album are still set, but
		// duration stays 0 although 10 is given, so parsing stopped at that key.
		YueTingSongInfoItem info = new YueTingSongInfoItem(new JSONObject(
				"{\"status\":\"play\",\"song_name\":\"A\",\"albumsname\":\"B\",\"like\":\"yes\",\"duration\":10}"));
		assertEquals("A", info.mTitle);
		assertEquals("B", info.mAlbumName);
		assertEquals(0, info.mDuration);
	}
}
