/*
 * Tests LapsuleAgent, the agent the application holds, against two speakers on loopback without
 * opening any activity. The agent finds the speakers, connects to them, and sends its first
 * commands. A favourite makes a round trip through the speaker's socket. Messages that arrive in
 * one write, or split over several reads, are each parsed. A speaker that leaves the network is
 * dropped from the agent. Every test first calls startAgent, which waits until both speakers sit
 * in the agent's default group. The speakers are started once per class, so their received-command
 * logs and stored data outlast a single test.
 */
package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.data.YueTingItemV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class LapsuleAgentTest {

	static StandInSpeaker kitchen = new StandInSpeaker("127.0.0.2", "Kitchen");
	static StandInSpeaker bedroom = new StandInSpeaker("127.0.0.3", "Bedroom");

	@BeforeClass
	public static void startSpeakers() throws Exception {
		kitchen.start();
		bedroom.start();
	}

	@AfterClass
	public static void stopSpeakers() {
		kitchen.stop();
		bedroom.stop();
	}

	/**
	 * The agent is not created here; this method takes the one the application already built and
	 * waits until its default group holds exactly two device agents, Kitchen and Bedroom.
	 */
	private LapsuleAgent startAgent() throws Exception {
		final LapsuleAgent agent = ((LapsuleApplication) RuntimeEnvironment.getApplication()).mLapsuleAgent;
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return agent.mDefaultGroup.mDeviceAgentList.size() == 2;
			}
		});
		return agent;
	}

	@Test
	public void findsAndConnectsBothSpeakers() throws Exception {
		final LapsuleAgent agent = startAgent();
		ArrayList<String> names = new ArrayList<String>();
		for (DeviceAgent deviceAgent : agent.mDefaultGroup.mDeviceAgentList) {
			names.add(deviceAgent.getDeviceName());
		}
		assertTrue(names.contains("Kitchen") && names.contains("Bedroom"));
		// Looked up by the speaker's UDN; the device's IP must be the loopback address the speaker
		// was given.
		DeviceAgent kitchenAgent = agent.getDeviceAgentByUDN(kitchen.udn);
		assertEquals("127.0.0.2", DeviceAgent.getDeviceIP(kitchenAgent.mDevice));
		// A get_volume request at both speakers shows that the agent has finished its connect-time
		// commands; get_version_infos must have gone to Kitchen as well, and the volume it read is
		// mirrored in mVolume.
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !kitchen.received("get_volume").isEmpty() && !bedroom.received("get_volume").isEmpty();
			}
		});
		assertFalse(kitchen.received("get_version_infos").isEmpty());
		assertEquals(kitchen.volume, kitchenAgent.mVolume);
	}

	@Test
	public void savedFavouriteIsReadBackThroughTheSocket() throws Exception {
		LapsuleAgent agent = startAgent();
		final DeviceAgent deviceAgent = agent.getDeviceAgentByUDN(bedroom.udn);
		YueTingItemV2 song = new YueTingItemV2(new JSONObject(
				"{\"song_id\":\"7\",\"song_name\":\"Blue Song\",\"songurl\":\"http://x/7.mp3\",\"artists_name\":\"Ann\",\"duration\":200}"));
		// The favourite is saved first, then mFavList is cleared, so the list can only become
		// non-null again from the speaker's reply to getFav.
		deviceAgent.AddSongToFav(song);
		deviceAgent.mFavList = null;
		deviceAgent.getFav();
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return deviceAgent.mFavList != null;
			}
		});
		assertEquals(1, deviceAgent.mFavList.size());
		assertEquals("Blue Song", ((YueTingItemV2) deviceAgent.mFavList.get(0).getEntity()).mName);
	}

	@Test
	public void framesThatArriveTogetherOrInPiecesAreEachRead() throws Exception {
		LapsuleAgent agent = startAgent();
		final DeviceAgent deviceAgent = agent.getDeviceAgentByUDN(kitchen.udn);
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !kitchen.received("get_volume").isEmpty();
			}
		});
		// a favourite list larger than one read of the app, then a new name in the same write
		JSONArray favourites = new JSONArray();
		// 600 entries with long subtitles push the JSON past 50 KiB, which the last assertion
		// checks, so the favourite list cannot arrive in a single small read.
		for (int i = 0; i < 600; i++) {
			favourites.put(new JSONObject().put("type", 1).put("title", "Song " + i).put("sub_title", "Album of song number " + i)
					.put("song", new JSONObject().put("song_id", "" + i).put("song_name", "Song " + i).put("songurl", "http://x/" + i + ".mp3")));
		}
		// Both messages go out together; the test waits for the rename in the second one and then
		// requires all 600 favourites from the first, so neither message may be lost or cut.
		kitchen.pushTogether(
				new JSONObject().put("command", "getdata").put("filename", DeviceAgent.FILE_NAME_KEY_FAV)
						.put("content", new JSONObject().put("favorite_list", favourites)),
				new JSONObject().put("command", "getdata").put("filename", DeviceAgent.FILE_NAME_KEY_DEVICE_NAME)
						.put("content", new JSONObject().put("name", "Kitchen Two")));
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Kitchen Two".equals(deviceAgent.getDeviceName());
			}
		});
		assertEquals(600, deviceAgent.mFavList.size());
		assertTrue(favourites.toString().length() > 50 * 1024);
	}

	@Test
	public void speakerThatSaysByeIsRemovedAndSelectionCleared() throws Exception {
		LapsuleAgent agent = startAgent();
		// A third speaker, started and stopped inside this test, so its arrival and departure do
		// not disturb the class's two speakers.
		final StandInSpeaker guest = new StandInSpeaker("127.0.0.9", "Guest");
		guest.start();
		try {
			// Its NOTIFY alive announces it.
			final LapsuleAgent a = agent;
			UpnpHost.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return a.getDeviceAgentByUDN(guest.udn) != null;
				}
			});
			// The guest is selected before it stops, so its removal must also clear the selection;
			// the stop sits in finally so it happens even if the wait fails.
			agent.setSelectDeviceAgent(agent.getDeviceAgentByUDN(guest.udn));
		} finally {
			guest.stop();
		}
		// A final copy of the agent so that the anonymous Callable can read it.
		final LapsuleAgent a = agent;
		// Waits for the agent to drop the guest after it stops, then checks that the selection
		// went with it.
		UpnpHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getDeviceAgentByUDN(guest.udn) == null;
			}
		});
		assertEquals(null, agent.getSelectDeviceAgent());
	}
}
