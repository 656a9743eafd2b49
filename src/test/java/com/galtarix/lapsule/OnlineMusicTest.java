package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {

	// ChannelFragmentV2's context-menu entries
	static final int ADD_FAV = 4;
	static final int ADD_PLAYLIST = 5;
	static final int SET_QUICKLIST = 7;
	static final int DELETE_ITEM = 8;

	@ClassRule
	public static StandIns standIns = new StandIns("127.0.0.6", "Study");
	static StandInSpeaker speaker = standIns.speaker;
	static WebStandIn web = standIns.web;
	ContentActivity main;


	// what the speaker's store holds before the app starts: two favourites and a playlist of four songs
	static final String[] EARLIER_FAVOURITES = { "Old Waltz", "Old Tango" };
	static final String[] PLAYLIST_SONGS = { "Track 1", "Track 2", "Track 3", "Track 4" };
	/**
	 * Serves both as the store key of the playlist's song file and as the file_name that the
	 * seeded playlist index points to; tests read the songs back under this key.
	 */
	static final String PLAYLIST_FILE = "1700000000000";

	@Before
	public void startApp() throws Exception {
		// Both are cleared so that commands or files left by an earlier test cannot satisfy a wait
		// in this one.
		speaker.received.clear();
		speaker.store.clear();
		JSONArray favourites = new JSONArray();
		for (String title : EARLIER_FAVOURITES) {
			// The title doubles as item_name and md5, so the two seeded entries differ only by
			// title.
			favourites.put(new JSONObject().put("type", 1).put("title", title).put("sub_title", "Open Songs")
					.put("entity", new JSONObject().put("item_name", title).put("item_type", "song")).put("md5", title));
		}
		speaker.store.put("storage_favorite_list", new JSONObject().put("favorite_list", favourites));
		JSONArray songs = new JSONArray();
		for (String name : PLAYLIST_SONGS) {
			songs.put(new JSONObject().put("item_id", name).put("item_name", name).put("item_type", "song"));
		}
		speaker.store.put(PLAYLIST_FILE, new JSONObject().put("songs", songs));
		speaker.store.put("storage_play_list", new JSONObject().put("play_list",
				new JSONArray().put(new JSONObject().put("file_name", PLAYLIST_FILE).put("list_name", "Evening"))));
		// Launched only after seeding, so the store already holds these entries when the app
		// connects.
		main = AppHost.launchWithSpeaker("Study");
	}

	/** The names under this key of the speaker's stored file. */
	private static List<String> stored(String file, String array, String key) throws Exception {
		List<String> names = new ArrayList<String>();
		// A missing file or array makes this throw rather than return an empty list.
		JSONArray items = speaker.store.get(file).getJSONArray(array);
		for (int i = 0; i < items.length(); i++) {
			names.add(items.getJSONObject(i).getString(key));
		}
		return names;
	}

	/** Runs the app until the array of the speaker's stored file holds this many entries. */
	private static void waitForStored(final String file, final String array, final int count) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Checks for an exact count: if the array passes it, for example five entries
				// while waiting for four, the wait goes on.
				return speaker.store.get(file).getJSONArray(array).length() == count;
			}
		});
	}


	/**
	 * Waits for at least one command with this name, then returns all of them received so far;
	 * callers that read get(0) rely on the per-test clear in startApp.
	 */
	private static List<JSONObject> waitFor(final String command) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !speaker.received(command).isEmpty();
			}
		});
		return speaker.received(command);
	}

	/**
	 * Looked up again on every call, because opening a service, a playlist or a song list replaces
	 * the fragment in channelFrame.
	 */
	private Fragment channelPage() {
		return main.getSupportFragmentManager().findFragmentById(R.id.channelFrame);
	}

	private ListView channelList() {
		return (ListView) channelPage().getView().findViewById(R.id.expandableListView);
	}

	private ListView contentList() {
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView()
				.findViewById(R.id.listView);
	}

	/** Opens a service from the services list and waits until its page shows this text. */
	private void openService(String service, String shown) throws Exception {
		// Waits for the services list before clicking; after the click it allows 200 ms and waits
		// for the new page to have a view, since channelList() would throw on a null page or view.
		AppHost.runUntil(AppHost.shows(main.findViewById(R.id.contentFrame), service));
		AppHost.clickRow(contentList(), service);
		AppHost.run(200);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return channelPage() != null && channelPage().getView() != null;
			}
		});
		AppHost.runUntil(AppHost.shows(channelList(), shown));
	}


	private void longPressChannel(String row, int entry) {
		// Opens the row's context menu with a long press, then picks the entry numbered by one of
		// the constants above, passing the channel page's id along with it.
		AppHost.chooseContextItem(channelPage(), AppHost.longPress(channelList(), row), channelPage().getId(), entry);
	}

	@Test
	public void servicesOpenAndChannelPagesPlay() throws Exception {
		// A radio channel plays through set_program: City Jazz belongs to service 0, and its
		// program URL ends in that service's path.
		openService("Morning Radio", "City Jazz");
		AppHost.clickRow(channelList(), "City Jazz");
		JSONObject program = waitFor("set_program").get(0);
		assertEquals("0", program.getString("service_id"));
		assertTrue(program.getString("program_url").endsWith("/v2/service/0/r1"));

		// Blue Hours opens a song list. Clicking its second song replaces the queue from index 1,
		// and the page's play button then replaces it from index 0, so the speaker gets two
		// replace_queue commands and holds two songs.
		AppHost.clickRow(channelList(), "Blue Hours");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(channelList(), "Blue Evening"));
		AppHost.clickRow(channelList(), "Blue Evening");
		assertEquals(1, waitFor("replace_queue").get(0).getInt("index"));
		channelPage().getView().findViewById(R.id.playView).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.received("replace_queue").size() == 2;
			}
		});
		assertEquals(0, speaker.received("replace_queue").get(1).getInt("index"));
		assertEquals(2, speaker.queue.size());
	}

	@Test
	public void searchFindsByTitleAndPlays() throws Exception {
		// Waits for the services list so the search button is usable before it is clicked.
		AppHost.runUntil(AppHost.shows(main.findViewById(R.id.contentFrame), "Open Songs"));
		main.findViewById(R.id.rightImageBtn).performClick();
		EditText search = (EditText) main.findViewById(R.id.searchTextView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchLayout).getVisibility());
		search.setText("red");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.run(1500);
		AppHost.runUntil(AppHost.shows(channelList(), "Red Sky"));
		// The search goes to the web server as a title query, and a song that does not match "red"
		// must be absent from the results.
		assertTrue(web.requests("/v2/search").get(0).contains("title=red"));
		assertTrue(!AppHost.texts(channelList()).contains("Green Field"));
		AppHost.clickRow(channelList(), "Red Sky");
		assertEquals("Red Sky", waitFor("replace_queue").get(0).getJSONArray("songs").getJSONObject(0).getString("item_name"));
	}

	@Test
	public void favouritesAreAddedPlayedOpenedAndRemoved() throws Exception {
		openService("Morning Radio", "City Jazz");
		// Adds three favourites: a channel, a song inside Blue Hours and the Blue Hours list
		// itself. With the two seeded ones the stored list must reach five.
		longPressChannel("City Jazz", ADD_FAV);
		AppHost.clickRow(channelList(), "Blue Hours");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(channelList(), "Blue Morning"));
		longPressChannel("Blue Morning", ADD_FAV);
		longPressChannel("Blue Hours", ADD_FAV);
		waitForStored("storage_favorite_list", "favorite_list", EARLIER_FAVOURITES.length + 3);

		// Empties the whole back stack so that the favourites page opens from the root.
		main.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		AppHost.openMenuEntry(main, R.string.my_fav);
		final ListView favs = contentList();
		AppHost.runUntil(AppHost.shows(favs, "Blue Morning"));
		// Each kind of favourite plays its own way: a channel sends set_program, a song sends
		// add_queue_to_play, and a list opens its page in channelFrame.
		AppHost.clickRow(favs, "City Jazz");
		assertEquals("0", waitFor("set_program").get(0).getString("service_id"));
		AppHost.clickRow(favs, "Blue Morning");
		assertEquals("Blue Morning", waitFor("add_queue_to_play").get(0).getJSONArray("songs").getJSONObject(0)
				.getString("item_name"));
		AppHost.clickRow(favs, "Blue Hours");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(channelList(), "Blue Evening"));

		Fragment favFragment = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		// Context entry 0 on the favourites page removes City Jazz; the row disappears and the
		// stored list falls from five entries to four.
		AppHost.chooseContextItem(favFragment, AppHost.longPress(favs, "City Jazz"), 0, 0);
		AppHost.run(200);
		assertTrue(!AppHost.texts(favs).contains("City Jazz"));
		waitForStored("storage_favorite_list", "favorite_list", EARLIER_FAVOURITES.length + 2);
	}

	@Test
	public void addingAFavouriteKeepsTheEarlierOnes() throws Exception {
		openService("Morning Radio", "City Jazz");
		longPressChannel("City Jazz", ADD_FAV);
		// The wait ends on any change from the seeded count; the assert then checks that the two
		// earlier favourites stay first, in order, and the new one is appended.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return stored("storage_favorite_list", "favorite_list", "title").size() != EARLIER_FAVOURITES.length;
			}
		});
		assertEquals(Arrays.asList("Old Waltz", "Old Tango", "City Jazz"),
				stored("storage_favorite_list", "favorite_list", "title"));
	}

	@Test
	public void playlistsAreMadeFilledOpenedAndRemoved() throws Exception {
		AppHost.openMenuEntry(main, R.string.my_playlist);
		main.findViewById(R.id.rightImageBtn).performClick();
		// Accepting the dialog's default makes a playlist named with the unnamed-playlist string
		// followed by 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		final String name = main.getString(R.string.unname_playlist) + "1";
		assertTrue(AppHost.texts(contentList()).contains(name));

		AppHost.openMenuEntry(main, R.string.net_service);
		openService("Open Songs", "Green Field");
		longPressChannel("Green Field", ADD_PLAYLIST);
		// Adding to a playlist starts PlayListActivity. Picking the new list finishes it, and the
		// song must then show up in some stored file, found by scanning every stored value for the
		// title.
		Activity chooser = AppHost.startNext();
		assertTrue(chooser instanceof PlayListActivity);
		final ListView lists = (ListView) chooser.findViewById(R.id.listView);
		AppHost.runUntil(AppHost.shows(lists, name));
		AppHost.clickRow(lists, name);
		assertTrue(chooser.isFinishing());
		AppHost.closeFinished();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (JSONObject content : speaker.store.values()) {
					if (content.toString().contains("Green Field")) {
						return true;
					}
				}
				return false;
			}
		});

		AppHost.openMenuEntry(main, R.string.my_playlist);
		AppHost.runUntil(AppHost.shows(contentList(), name));
		AppHost.clickRow(contentList(), name);
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(channelList(), "Green Field"));
		// Deleting the song from the open playlist must remove its title from every stored file,
		// not only from the page.
		longPressChannel("Green Field", DELETE_ITEM);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (JSONObject content : speaker.store.values()) {
					if (content.toString().contains("Green Field")) {
						return false;
					}
				}
				return true;
			}
		});

		// Goes back to the playlists page, where context entry 0 on the new playlist's row deletes
		// the playlist itself.
		main.getSupportFragmentManager().popBackStackImmediate();
		Fragment playlists = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		AppHost.chooseContextItem(playlists, AppHost.longPress(contentList(), name), 0, 0);
		AppHost.run(200);
		assertTrue(!AppHost.texts(contentList()).contains(name));
	}

	@Test
	public void songsRemovedFromAnOpenPlaylistLeaveItsPage() throws Exception {
		AppHost.openMenuEntry(main, R.string.my_playlist);
		AppHost.runUntil(AppHost.shows(contentList(), "Evening"));
		AppHost.clickRow(contentList(), "Evening");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(channelList(), "Track 4"));
		// Waits for each delete to be stored before the next, so the second delete starts from
		// three songs. The order must survive: Track 1 and Track 3 are kept.
		longPressChannel("Track 2", DELETE_ITEM);
		waitForStored(PLAYLIST_FILE, "songs", 3);
		longPressChannel("Track 4", DELETE_ITEM);
		waitForStored(PLAYLIST_FILE, "songs", 2);
		AppHost.run(200);
		List<String> kept = stored(PLAYLIST_FILE, "songs", "item_name");
		assertEquals(Arrays.asList("Track 1", "Track 3"), kept);
		for (String song : PLAYLIST_SONGS) {
			// The song name is the assertion message, and the page must show a track exactly when
			// the store keeps it; for example, Track 2 is neither stored nor shown.
			assertEquals(song, kept.contains(song), AppHost.texts(channelList()).contains(song));
		}
	}

	@Test
	public void quickListSlotsAreSetReplacedAndPlayed() throws Exception {
		openService("Morning Radio", "City Jazz");
		longPressChannel("City Jazz", SET_QUICKLIST);
		Dialog slots = ShadowDialog.getLatestDialog();
		// An empty slot is labelled with the slot button text, two spaces and the no-quicklist
		// text; choosing it creates the default channel list in the store.
		AppHost.clickRow((ListView) slots.findViewById(R.id.quicklist), main.getString(R.string.btn1) + "  "
				+ main.getString(R.string.no_quicklist));
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.store.containsKey("storage_default_channel_list");
			}
		});

		longPressChannel("Coast Classics", SET_QUICKLIST);
		slots = ShadowDialog.getLatestDialog();
		// Slot 1 now shows City Jazz, so choosing it asks for confirmation before Coast Classics
		// takes its place.
		AppHost.clickRow((ListView) slots.findViewById(R.id.quicklist), main.getString(R.string.btn1) + "  City Jazz");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.store.get("storage_default_channel_list").toString().contains("Coast Classics");
			}
		});

		// The first quick-list button on the service fragment must play the slot's current
		// channel, Coast Classics on service 0.
		main.mServiceFragment.getView().findViewById(R.id.quicklist01).performClick();
		JSONObject program = waitFor("set_program").get(0);
		assertEquals("Coast Classics", program.getString("program_name"));
		assertEquals("0", program.getString("service_id"));
	}

	@Test
	public void theSongListScreenListsAndPlays() throws Exception {
		// Hosts the fragment directly in channelFrame with a channel URL and a title;
		// executePendingTransactions gives it a view at once, so the list can be read.
		SongListFragment songs = new SongListFragment();
		Bundle arguments = new Bundle();
		arguments.putString(SongListFragment.KEY_URL, com.galtarix.lapsule.agent.LapsuleAPIAgent.getChannelUrl("1"));
		arguments.putString(SongListFragment.KEY_TITLE, "Open Songs");
		songs.setArguments(arguments);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.channelFrame, songs).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) songs.getView().findViewById(R.id.listView);
		AppHost.runUntil(AppHost.shows(list, "Red Sky"));
		AppHost.clickRow(list, "Red Sky");
		assertEquals("Red Sky", waitFor("add_queue_to_play").get(0).getJSONArray("songs").getJSONObject(0)
				.getString("item_name"));
		// The all-songs row replaces the queue with the whole list, two songs here, while a single
		// song is added with add_queue_to_play.
		AppHost.clickRow(list, main.getString(R.string.all_songs));
		assertEquals(2, waitFor("replace_queue").get(0).getJSONArray("songs").length());

		// a list that the server does not have: the empty view instead of a spinning bar
		final SongListFragment missing = new SongListFragment();
		arguments = new Bundle();
		arguments.putString(SongListFragment.KEY_URL, com.galtarix.lapsule.agent.LapsuleAPIAgent.getChannelUrl("999"));
		arguments.putString(SongListFragment.KEY_TITLE, "Gone");
		missing.setArguments(arguments);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.channelFrame, missing).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return missing.getView().findViewById(R.id.noFeedView).isShown();
			}
		});
	}
}
