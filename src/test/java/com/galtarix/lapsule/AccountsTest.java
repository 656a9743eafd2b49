/*
 * Robolectric tests of the account flows, run against the speaker and web account service objects
 * from the class rule. They cover sign-in with an empty, a wrong and a right password; sign-up
 * followed by a password reset; sign-out after a confirmation dialog; and authorising, removing
 * and re-authorising a speaker's music account. Before each test one account is put into the web
 * service and the app is launched with the speaker selected. The tests then click views by id and
 * wait with AppHost.runUntil for the latest toast, a list's text or a change in the speaker's or
 * service's state.
 */
package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtarix.lapsule.agent.DeviceAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@ClassRule
	public static StandIns standIns = new StandIns("127.0.0.8", "Hall");
	static StandInSpeaker speaker = standIns.speaker;
	static WebStandIn web = standIns.web;
	ContentActivity main;


	@Before
	public void startApp() throws Exception {
		// The account the sign-in tests use: password "secret" and id 1.
		web.accounts.put("ann", new JSONObject().put("username", "ann").put("email", "ann@example.org")
				.put("password", "secret").put("id", "1"));
		main = AppHost.launchWithSpeaker("Hall");
	}

	private TextView headerName() {
		// The header name: while signed out, a click opens the login screen, and while signed in
		// it shows a sign-out dialog, as these tests use it.
		return (TextView) main.mServiceFragment.getView().findViewById(R.id.nameText);
	}

	private Activity openLogin() {
		headerName().performClick();
		return AppHost.startNext();
	}

	private static void click(Activity activity, int button) {
		// Toasts are cleared before each click, so a wait for a toast text only passes on a toast
		// from this click, even when two failures in a row show the same text.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Checked against the most recent toast each time the callable is called.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void signInShowsTheUserAndSurvivesARestart() throws Exception {
		Activity login = openLogin();
		assertTrue(login instanceof LoginActivity);
		// An empty form must fail before any credentials are tried.
		click(login, R.id.loginButton);
		AppHost.runUntil(toast(main.getString(R.string.login_fail)));
		type(login, R.id.usernameEdit, "ann");
		type(login, R.id.passwordEdit, "wrong");
		click(login, R.id.loginButton);
		AppHost.runUntil(toast(main.getString(R.string.login_fail)));
		// After a failed attempt the login button is enabled again, so the user can retry.
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());

		type(login, R.id.passwordEdit, "secret");
		click(login, R.id.loginButton);
		AppHost.runUntil(toast(main.getString(R.string.login_ok)));
		// A successful sign-in closes the login screen, and the header then shows the user.
		assertTrue(login.isFinishing());
		AppHost.closeFinished();
		assertEquals("ann", headerName().getText().toString());
		// A new agent built from the application reads the signed-in user back, so the sign-in
		// outlived the first agent.
		LapsuleAgent restarted = new LapsuleAgent(RuntimeEnvironment.getApplication(),
				(LapsuleApplication) RuntimeEnvironment.getApplication());
		assertEquals("ann", restarted.mUser.userName);
	}

	@Test
	public void signUpThenSignInAndResetPassword() throws Exception {
		final Activity login = openLogin();
		// Switches the login screen to its sign-up form; AppHost.run(200) gives the switch time to
		// finish before typing.
		login.findViewById(R.id.signupBtn).performClick();
		AppHost.run(200);
		type(login, R.id.emailEdit, "bo@example.org");
		type(login, R.id.usernameEdit, "bo");
		type(login, R.id.passwordEdit, "pw");
		click(login, R.id.signupButton);
		AppHost.runUntil(toast(main.getString(R.string.signup_ok)));
		// The web service now holds the new account.
		assertTrue(web.accounts.containsKey("bo"));
		AppHost.run(200);
		login.findViewById(R.id.resetPasswordBtn).performClick();
		AppHost.run(200);
		// An email with no account must make the reset fail.
		type(login, R.id.emailEdit, "nobody@example.org");
		click(login, R.id.resetButton);
		AppHost.runUntil(toast(main.getString(R.string.reset_passwd_fail)));
		type(login, R.id.emailEdit, "bo@example.org");
		click(login, R.id.resetButton);
		AppHost.runUntil(toast(main.getString(R.string.reset_passwd_ok)));
		((FragmentActivity) login).getSupportFragmentManager().popBackStackImmediate();
		// After popping back from the reset form, the account made at sign-up must be able to sign
		// in.
		type(login, R.id.usernameEdit, "bo");
		type(login, R.id.passwordEdit, "pw");
		click(login, R.id.loginButton);
		AppHost.runUntil(toast(main.getString(R.string.login_ok)));
	}

	@Test
	public void signOutAfterConfirming() throws Exception {
		Activity login = openLogin();
		type(login, R.id.usernameEdit, "ann");
		type(login, R.id.passwordEdit, "secret");
		click(login, R.id.loginButton);
		AppHost.runUntil(toast(main.getString(R.string.login_ok)));
		AppHost.closeFinished();
		headerName().performClick();
		// Confirms the dialog that the header click shows while a user is signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(toast(main.getString(R.string.logout_ok)));
		assertEquals(main.getString(R.string.user_login), headerName().getText().toString());
		// Sign-out also clears the user held by the application's agent.
		assertNull(LapsuleApplication.getInstance().mLapsuleAgent.mUser);
	}

	@Test
	public void aSpeakersMusicAccountIsAuthorisedShownAndRenewed() throws Exception {
		// Waits until the application has loaded its service items, which the account list needs.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LapsuleApplication.getInstance().getServiceItems() != null;
			}
		});
		DeviceAgent agent = LapsuleApplication.getInstance().getSelectDeviceAgent();
		// The detail screen finds the speaker through its UDN extra.
		final FragmentActivity detail = (FragmentActivity) AppHost.start(new Intent(main, DeviceDetailActivity.class)
				.putExtra(DeviceAgent.UDN_KEY, DeviceAgent.getDeviceUDN(agent.mDevice)));
		AccountListFragment accounts = new AccountListFragment();
		Bundle arguments = new Bundle();
		ArrayList<DeviceAgent> agents = new ArrayList<DeviceAgent>();
		agents.add(agent);
		// The fragment reads the agents whose accounts it lists from this serializable list.
		arguments.putSerializable(AccountListFragment.KEY_AGENT, agents);
		accounts.setArguments(arguments);
		detail.getSupportFragmentManager().beginTransaction().replace(R.id.setting_frame, accounts, AccountListFragment.TAG)
				.commit();
		AppHost.run(300);
		// An account not yet authorised shows only the service name; once authorised, its row also
		// shows the user name.
		AppHost.runUntil(listShows(detail, "Members Club"));

		AppHost.clickRow(accountList(detail), "Members Club");
		authorise(detail);
		AppHost.runUntil(listShows(detail, "Members Club:    listener2"));
		// Authorising stored a token starting with "access-" in the speaker's user info for id 2.
		assertEquals("access-", speaker.userInfos.get("2").getString("access_token").substring(0, 7));

		AppHost.clickRow(accountList(detail), "Members Club:    listener2");
		// Confirming the dialog on an authorised row removes that user info from the speaker.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);
		assertTrue(!speaker.userInfos.containsKey("2"));
		// Authorising again must bring the account back.
		authorise(detail);
		AppHost.runUntil(listShows(detail, "Members Club:    listener2"));
	}

	/** The account list on screen now (it is built again when the authorisation page closes). */
	private static ListView accountList(FragmentActivity detail) {
		return AppHost.listIn(detail.getSupportFragmentManager().findFragmentByTag(AccountListFragment.TAG).getView());
	}

	private static Callable<Boolean> listShows(final FragmentActivity detail, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = detail.getSupportFragmentManager().findFragmentByTag(AccountListFragment.TAG).getView();
				// The view is null while the fragment has none, so the wait simply goes on
				// polling.
				return view != null && AppHost.texts(view).contains(text);
			}
		};
	}

	/** Follows the authorisation page's link, as the browser does when the user allows access. */
	private static void authorise(FragmentActivity detail) throws Exception {
		AppHost.run(300);
		// The page loaded into the WebView is fetched directly, its first href is taken, and that
		// href is handed to the WebViewClient as a navigation.
		AuthFragment auth = (AuthFragment) detail.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
		WebView webView = (WebView) auth.getView().findViewById(R.id.webView);
		String page;
		InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
		// With the \A delimiter, next() returns the whole stream as one string.
		page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		// The page must hold a link, or there is nothing to follow.
		assertTrue(link.find());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
	}
}
