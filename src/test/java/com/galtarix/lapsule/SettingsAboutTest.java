package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.LapsuleAPIAgent;
import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.server.UpdateUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.model.container.Container;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandInMediaServer;
import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	@ClassRule
	public static StandIns standIns = new StandIns("127.0.0.12", "Attic");
	static StandInSpeaker speaker = standIns.speaker;
	static WebStandIn web = standIns.web;
	ContentActivity main;


	@Before
	public void startApp() throws Exception {
		// Set back to 1 before every launch, because tests raise it to 2 to have an update
		// offered.
		web.latestAppVersion = 1;
		main = AppHost.launchWithSpeaker("Attic");
	}

	private FragmentActivity openSettings() throws Exception {
		main.mServiceFragment.getView().findViewById(R.id.settingView).performClick();
		FragmentActivity settings = (FragmentActivity) AppHost.startNext();
		// 300 ms lets the settings list fill before callers read it.
		AppHost.run(300);
		return settings;
	}

	private static ListView settingList(FragmentActivity settings) {
		return AppHost.listIn(settings.findViewById(R.id.setting_frame));
	}

	@Test
	public void settingsSwitchTheDomainAndOpenFaqFeedbackAndAbout() throws Exception {
		FragmentActivity settings = openSettings();
		AppHost.runUntil(AppHost.shows(settingList(settings), main.getString(R.string.domain_debug)));
		// The first click on Server switches the API to the main domain, and the list then shows
		// its label. The host of later service requests confirms it. A second click switches back
		// to staging.
		AppHost.clickRow(settingList(settings), "Server");
		AppHost.run(200);
		assertTrue(AppHost.texts(settingList(settings)).contains(main.getString(R.string.domain_main)));
		settings.finish();
		AppHost.closeFinished();
		// Cleared so the host check below sees only requests made after the switch.
		web.requests.clear();
		AppHost.openMenuEntry(main, R.string.my_fav);
		AppHost.openMenuEntry(main, R.string.net_service);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !web.requests("/v2/service/").isEmpty();
			}
		});
		// Each recorded request starts with its host and a space.
		assertTrue(web.requests("/v2/service/").get(0).startsWith(Uri.parse(AppConstants.API_DOMAIN_MAIN).getHost() + " "));

		settings = openSettings();
		AppHost.clickRow(settingList(settings), "Server");
		assertEquals(AppConstants.API_DOMAIN_STAGING, LapsuleAPIAgent.API_DOMAIN);
		AppHost.clickRow(settingList(settings), "FAQ");
		AppHost.run(300);
		WebView page = (WebView) settings.findViewById(R.id.webView);
		assertEquals("http://www.speaker-vendor.example/faq", shadowOf(page).getLastLoadedUrl());
		// Pops the FAQ page so the settings list can be clicked again.
		settings.getSupportFragmentManager().popBackStackImmediate();
		AppHost.clickRow(settingList(settings), "Feedback");
		assertTrue(AppHost.startNext() instanceof UserConversationActivity);
		AppHost.closeFinished();
	}

	@Test
	public void feedbackShowsTheMessageAndTheAnswer() throws Exception {
		FragmentActivity settings = openSettings();
		AppHost.clickRow(settingList(settings), "Feedback");
		Activity feedback = AppHost.startNext();
		((EditText) feedback.findViewById(R.id.umeng_fb_send_content)).setText("The radio stops at night");
		feedback.findViewById(R.id.umeng_fb_send_btn).performClick();
		ListView conversation = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		AppHost.runUntil(AppHost.shows(conversation, "Thank you, we read: The radio stops at night"));
		assertTrue(AppHost.texts(conversation).contains("The radio stops at night"));
		assertEquals("The radio stops at night", web.feedback.get(web.feedback.size() - 1));
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensSupport() throws Exception {
		FragmentActivity settings = openSettings();
		AppHost.clickRow(settingList(settings), "About");
		AppHost.run(300);
		assertEquals(main.getString(R.string.app_name) + " 1.0",
				((TextView) settings.findViewById(R.id.versionText)).getText().toString());
		assertTrue(!settings.findViewById(R.id.new_app_soft_version_image).isShown());

		// Reset so the wait below sees only the toast from this check.
		ShadowToast.reset();
		settings.findViewById(R.id.check_new_version).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getString(R.string.need_update_no).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With version 2 on the server, a check shows the update dialog and the new-version mark,
		// and accepting the dialog requests the version-2 package.
		web.latestAppVersion = 2;
		settings.findViewById(R.id.check_new_version).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertTrue(settings.findViewById(R.id.new_app_soft_version_image).isShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !web.requests("/apk/lapsule-2.apk").isEmpty();
			}
		});

		// Tech support shows the support email inside the settings frame.
		settings.findViewById(R.id.tech_support).performClick();
		AppHost.run(300);
		assertTrue(AppHost.texts(settings.findViewById(R.id.setting_frame)).contains(main.getString(R.string.support_email)));
	}

	@Test
	public void theUpdateCheckAtStartMarksANewerBuild() throws Exception {
		// Set before launch because this check runs at start; a newer build is recorded as "yes"
		// under the update key in the update preferences.
		web.latestAppVersion = 2;
		AppHost.launch();
		final android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(UpdateUtils.PREFS_UPDATE, Context.MODE_PRIVATE);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "yes".equals(prefs.getString(UpdateUtils.KEY_NEED_UPDATE, ""));
			}
		});
	}

	@Test
	public void aMediaServerIsBrowsedAndItsSongPlaysOnTheSpeaker() throws Exception {
		// The folder holds one song inside a Jazz subfolder and one at the top level, so the test
		// can check both levels.
		File folder = Files.createTempDirectory("media").toFile();
		new File(folder, "Jazz").mkdir();
		Files.write(new File(folder, "Jazz/take five.mp3").toPath(), "five".getBytes("UTF-8"));
		Files.write(new File(folder, "intro.mp3").toPath(), "intro".getBytes("UTF-8"));
		StandInMediaServer media = new StandInMediaServer("127.0.0.13", "Shelf", folder);
		media.start();
		try {
			// Starts device search and waits until the media server appears in the server list.
			LapsuleApplication.getInstance().searchDevices();
			AppHost.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !LapsuleApplication.getInstance().getServerList().isEmpty();
				}
			});
			// as ServiceFragment.browseServerContent shows a media server
			Device device = LapsuleApplication.getInstance().getServerList().get(0);
			// Container id 0 is the server's top level; the fragment receives the device and this
			// container together as one serializable list.
			Container root = new Container();
			root.setId("0");
			root.setTitle("Audio on " + device.getDetails().getFriendlyName());
			ServerContentFragment fragment = new ServerContentFragment();
			Bundle bundle = new Bundle();
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(device);
			list.add(root);
			bundle.putSerializable(ServerContentFragment.KEY_LIST, list);
			fragment.setArguments(bundle);
			main.switchContent(fragment, ServerContentFragment.TAG, device.getDetails().getFriendlyName());
			AppHost.run(300);
			AppHost.runUntil(AppHost.shows(main.findViewById(R.id.contentFrame), "Jazz"));
			assertTrue(AppHost.texts(main.findViewById(R.id.contentFrame)).contains("intro.mp3"));

			AppHost.clickRow(AppHost.listIn(main.findViewById(R.id.contentFrame)), "Jazz");
			AppHost.run(300);
			AppHost.runUntil(AppHost.shows(main.findViewById(R.id.contentFrame), "take five.mp3"));
			AppHost.clickRow(AppHost.listIn(main.findViewById(R.id.contentFrame)), "take five.mp3");
			AppHost.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !speaker.received("add_queue_to_play").isEmpty();
				}
			});
			String url = speaker.received("add_queue_to_play").get(0).getJSONArray("songs").getJSONObject(0)
					.getString("songurl");
			// The song URL is the server's media path with the space percent-encoded, and fetching
			// it returns the file's contents.
			assertEquals("http://127.0.0.13/media/Jazz/take%20five.mp3", url);
			java.io.InputStream in = new java.net.URL(url).openStream();
			assertEquals("five", new java.util.Scanner(in, "UTF-8").next());
			in.close();
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			media.stop();
		}
	}
}
