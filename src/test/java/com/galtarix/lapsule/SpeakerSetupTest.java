/*
 * Robolectric tests drive the app's speaker settings, rename, password, Wi-Fi join, EasyLink,
 * firmware update and AP/STA switch against a StandInSpeaker and a WebStandIn that the StandIns
 * rule starts once for the class. Before each test the speaker's network table, joined SSID and
 * key store are set again, and the app is relaunched with "Loft" selected. Each test acts on views
 * through AppHost helpers and then polls with runUntil for a change on the speaker, a request it
 * received or a toast, because the app's network calls finish asynchronously.
 */
package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.galtarix.lapsule.agent.SocketUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeakerSetupTest {

	@ClassRule
	public static StandIns standIns = new StandIns("127.0.0.14", "Loft");
	static StandInSpeaker speaker = standIns.speaker;
	static WebStandIn web = standIns.web;
	/**
	 * Replaced by the activity that launchWithSpeaker returns before every test.
	 */
	ContentActivity main;

	@Before
	public void startApp() throws Exception {
		// The Wi-Fi join test expects exactly these two networks in its spinner, "Home" at
		// position 0 and "Café" at position 1; "Home" takes the password "secret".
		speaker.networks.clear();
		speaker.networks.put("Home", "secret");
		speaker.networks.put("Café", "");
		// The settings test reads this back as the selected agent's essid, and the Wi-Fi join test
		// sets it to null to start unjoined.
		speaker.joinedSsid = "Home";
		// Cleared so that the rename test finds only the custom name it saved.
		speaker.store.clear();
		// Launched after the speaker state is set, so the app's first requests already see it.
		main = AppHost.launchWithSpeaker("Loft");
	}

	private String udn() {
		// The UDN of the currently selected device, which the password and update screens receive
		// as an extra.
		return DeviceAgent.getDeviceUDN(LapsuleApplication.getInstance().getSelectDeviceAgent().mDevice);
	}

	/** The speaker settings, from the device list row's settings button. */
	private FragmentActivity openSettings() throws Exception {
		return AppHost.openSpeakerSettings(main, "Loft");
	}

	/**
	 * The condition holds once the latest toast's text equals text, so an earlier toast with the
	 * same text would satisfy it at once; the Wi-Fi test resets ShadowToast before its first
	 * submit for this reason.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Clicks the positive button of the most recent AlertDialog, so it must follow the click that
	 * opens that dialog.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void speakerSettingsAskItsWifiAndTheNewestFirmware() throws Exception {
		FragmentActivity detail = openSettings();
		ListView rows = AppHost.listIn(detail.findViewById(R.id.setting_frame));
		// Four setting rows are expected; the count minus one leaves out one extra adapter item.
		assertEquals(4, rows.getAdapter().getCount() - 1);
		// Opening settings makes the app send getStatusEx to the speaker and fetch
		// /static/canna/info from the web catalogue; the test waits for both before checking their
		// results.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.requests.contains("/httpapi.asp?command=getStatusEx")
						&& !web.requests("/static/canna/info").isEmpty();
			}
		});
		// The newest firmware version "200" sits in a static field of DeviceDetailFragment, so it
		// outlives the fragment and the test.
		assertEquals("200", com.galtarix.lapsule.DeviceDetailFragment.mBoxSoftVersion);
		assertEquals("Home", LapsuleApplication.getInstance().getSelectDeviceAgent().getEssid());
		AppHost.clickRow(rows, "Speaker information");
		// Gives the row click's fragment change time to finish before the software version view is
		// looked up.
		AppHost.run(300);
		assertTrue(detail.findViewById(R.id.device_software_version) != null);
	}

	@Test
	public void deviceInformationShowsTheSpeakerAndUpgradesOrResetsIt() throws Exception {
		final FragmentActivity detail = openSettings();
		// Waits for the newest version to be known before opening the page, which then shows the
		// speaker's own version "100" together with the new-version image.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "200".equals(com.galtarix.lapsule.DeviceDetailFragment.mBoxSoftVersion);
			}
		});
		AppHost.clickRow(AppHost.listIn(detail.findViewById(R.id.setting_frame)), "Speaker information");
		AppHost.run(300);
		// The page fills in asynchronously; once the speaker's address shows, the other fields are
		// read.
		AppHost.runUntil(AppHost.shows(detail.findViewById(R.id.setting_frame), "127.0.0.14"));
		assertEquals("100", ((TextView) detail.findViewById(R.id.device_software_version)).getText().toString());
		assertEquals("80", ((TextView) detail.findViewById(R.id.device_power_status)).getText().toString());
		assertTrue(detail.findViewById(R.id.new_soft_version_image).isShown());

		// Upgrade and reset each open a confirmation dialog first; the speaker sets updating or
		// recovered only when the confirmed command arrives.
		detail.findViewById(R.id.upgrade_softversion).performClick();
		confirm();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.updating;
			}
		});
		detail.findViewById(R.id.reset_device).performClick();
		confirm();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.recovered;
			}
		});
	}

	@Test
	public void renameShowsTheNewNameAndThePasswordIsSetAfterTheWarning() throws Exception {
		FragmentActivity detail = openSettings();
		AppHost.clickRow(AppHost.listIn(detail.findViewById(R.id.setting_frame)), "Speaker information");
		AppHost.run(300);
		detail.findViewById(R.id.device_name).performClick();
		// startNext gives the rename activity that the name click started; pressing rightText
		// saves and finishes it.
		Activity rename = AppHost.startNext();
		((EditText) rename.findViewById(R.id.editText)).setText("Loft Room");
		rename.findViewById(R.id.rightText).performClick();
		assertTrue(rename.isFinishing());
		// Both calls return to main before the test polls for the new name on the selected agent.
		AppHost.closeFinished();
		AppHost.finishAllAbove(main);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Loft Room".equals(LapsuleApplication.getInstance().getSelectDeviceAgent().getDeviceName());
			}
		});
		// The name is also saved on the speaker under the key storage_custom_name, as JSON with a
		// "name" field.
		assertEquals("Loft Room", speaker.store.get("storage_custom_name").getString("name"));
		// A fresh device list and main's service fragment must both show the new name.
		Activity list = AppHost.start(new Intent(main, DeviceListActivity.class));
		AppHost.run(300);
		assertTrue(AppHost.texts(list.findViewById(R.id.listView)).contains("Loft Room"));
		list.finish();
		AppHost.closeFinished();
		AppHost.run(300);
		assertTrue(AppHost.texts(main.mServiceFragment.getView()).contains("Loft Room"));

		// The password screen opens directly with the edit type and UDN; the password holds a
		// space, colon, hash and ampersand, and confirm() accepts the warning before the value
		// reaches the speaker unchanged.
		Activity password = AppHost.start(new Intent(main, SetDeviceInfoActivity.class)
				.putExtra(SetDeviceInfoActivity.EDIT_TYPE_KEY, SetDeviceInfoActivity.EDIT_TYPE_PASSWORD)
				.putExtra(SetDeviceInfoActivity.UDN_KEY, udn()));
		((EditText) password.findViewById(R.id.editText)).setText("let me:in#1&");
		password.findViewById(R.id.rightText).performClick();
		confirm();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "let me:in#1&".equals(speaker.apPassword);
			}
		});
	}

	@Test
	public void theSpeakerJoinsAWifiNetworkWithItsPassword() throws Exception {
		// With no joined network the connect flow leads to the Wi-Fi screen.
		speaker.joinedSsid = null;
		Activity connect = AppHost.start(new Intent(main, ConnectDeviceActivity.class));
		connect.findViewById(R.id.nextBtn).performClick();
		final Activity wifi = AppHost.startNext();
		assertTrue(wifi instanceof SetDeviceWifiActivity);
		// The spinner fills only after the speaker's network list arrives, so the test waits for
		// both entries.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Spinner) wifi.findViewById(R.id.ssidText)).getCount() == 2;
			}
		});
		Spinner networks = (Spinner) wifi.findViewById(R.id.ssidText);
		assertEquals("Home", networks.getItemAtPosition(0));
		assertEquals("Café", networks.getItemAtPosition(1));
		networks.setSelection(0);
		((EditText) wifi.findViewById(R.id.passwordText)).setText("wrong");
		ShadowToast.reset();
		wifi.findViewById(R.id.submitButton).performClick();
		AppHost.runUntil(toast(main.getString(R.string.set_wifi_fail)));
		((EditText) wifi.findViewById(R.id.passwordText)).setText("secret");
		wifi.findViewById(R.id.submitButton).performClick();
		AppHost.runUntil(toast(main.getString(R.string.set_wifi_ok)));
		assertEquals("Home", speaker.joinedSsid);
		assertTrue(wifi.isFinishing());
		assertTrue(AppHost.startNext() instanceof DeviceListActivity);
	}

	@Test
	public void easyLinkSendsTheNetworkUntilTheSpeakerAnswers() throws Exception {
		WifiInfo phone = ShadowWifiInfo.newInstance();
		shadowOf(phone).setSSID("Home");
		shadowOf(phone).setNetworkId(1);
		shadowOf(phone).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(phone);
		Activity list = AppHost.start(new Intent(main, DeviceListActivity.class));
		list.findViewById(R.id.leftImageBtn).performClick();
		final Activity link = AppHost.startNext();
		assertTrue(((TextView) link.findViewById(R.id.step1Text)).getText().toString().contains("Home"));
		((EditText) link.findViewById(R.id.passwordText)).setText("secret");
		// Counted before the two presses of the next button; the test then waits for the count to
		// grow, meaning the speaker received the network, and for the success toast.
		int profiles = speaker.profiles;
		for (int step = 0; step < 2; step++) {
			link.findViewById(R.id.rightImageBtn).performClick();
			AppHost.run(200);
		}
		final int before = profiles;
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.profiles > before;
			}
		});
		AppHost.runUntil(toast(main.getString(R.string.set_device_wifi_success)));
		assertTrue(link.isFinishing());
	}

	@Test
	public void theSpeakerUpdateRunsToTheEnd() throws Exception {
		// The update screen gets the selected speaker's UDN under "udn_key"; it must show
		// "Firmware 2.0.0 is ready" and "standin.2.0.0" before the update button is pressed, and
		// afterwards the speaker reports "2.0.0".
		final Activity update = AppHost.start(new Intent(main, UpdateActivity.class).putExtra("udn_key", udn()));
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(update.findViewById(R.id.fragment_frame), "Firmware 2.0.0 is ready"));
		assertTrue(AppHost.texts(update.findViewById(R.id.fragment_frame)).contains("standin.2.0.0"));
		update.findViewById(R.id.updateBtn).performClick();
		AppHost.runUntil(toast(main.getString(R.string.update_success)));
		assertTrue(update.isFinishing());
		assertEquals("2.0.0", speaker.firmwareVersion);
	}

	@Test
	public void theApStaSwitchSendsItsLineAndGetsTheReply() throws Exception {
		// The address and port are set on an instance while changeStaMode and sendPostMessage are
		// static; the test relies on the setters changing where the static calls connect.
		SocketUtils switcher = new SocketUtils();
		switcher.setIPAddress(speaker.address);
		switcher.setPort(StandInSpeaker.MODE_PORT);
		// changeStaMode sends the line "STA <ssid> <password>", and sendPostMessage sends its line
		// as given and returns the reply, here "OK AP".
		SocketUtils.changeStaMode("Home", "secret");
		assertEquals("STA Home secret", speaker.modeLine);
		assertEquals("OK AP", SocketUtils.sendPostMessage("AP Loft letmein"));
		assertEquals("AP Loft letmein", speaker.modeLine);

		// no speaker at the port: no reply, not the last one
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		switcher.setIPAddress("127.0.0.1");
		switcher.setPort(silent.getLocalPort());
		silent.close();
		assertNull(SocketUtils.sendPostMessage("AP Loft letmein"));
		// one that takes the line and never answers: the call still ends
		silent = new ServerSocket(silent.getLocalPort(), 1, InetAddress.getByName("127.0.0.1"));
		Future<String> reply = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			@Override
			public String call() {
				return SocketUtils.sendPostMessage("AP Loft letmein");
			}
		});
		try {
			assertNull(reply.get(30, TimeUnit.SECONDS));
		} finally {
			silent.close();
		}
	}
}
