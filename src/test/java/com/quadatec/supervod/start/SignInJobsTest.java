/*
 * Tests sign-in through the Shell fixture and its back-office stub: the form checks, failure
 * messages, the cached class list and its version, server choice by carrier or by ping, the stored
 * card list, the remember and show-password switches, the forced update and both password-reset
 * paths. submit returns null for each rejected attempt and non-null for each accepted one. On
 * rejection, lastMessage reads the dialog that explains why. Tests with the zh-rCN qualifier start
 * from Welcome, so the server is chosen for the network type; the rest use the Shell's own
 * sign-in.
 */
package com.quadatec.supervod.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.activity.resetpassword.ResetPsd;
import com.quadatec.supervod.activity.user.MyAccountAct;
import com.quadatec.supervod.activity.welcome.Welcome;
import com.quadatec.supervod.activity.login.Ping;
import com.quadatec.supervod.bean.ClassInfo;
import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.bean.PingResult;
import com.quadatec.supervod.support.Shell;
import com.quadatec.supervod.util.MD5;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Signing in, the card list, the switches, the forced update, the password reset. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private Shell shell;

	@Before
	public void start() throws Exception {
		shell = new Shell();
	}

	@After
	public void stop() {
		shell.stop();
	}

	@Test
	public void signInLoadsTheClassesAndOpensTheShell() {
		Desktop desktop = shell.signIn();

		assertEquals(Shell.CARD, shell.app.curuser.user);
		assertEquals(3, shell.app.share_data_classes.size());
		// stbType is a static field on the application class, so it is read from the class rather
		// than from shell.app.
		assertEquals("HD", com.quadatec.supervod.application.SuperVodApplication.stbType);
		assertNotNull(Shell.current(desktop));
	}

	@Test
	public void theFormIsCheckedAndFailuresAreShown() {
		Login login = shell.openLogin();
		// The form is checked in this order: empty card, then card length, then empty password.
		// Each failure shows its own resource message and submit returns null.
		assertNull(shell.submit(login, "", "x"));
		assertEquals(text(R.string.login_error_card_isnull), lastMessage());
		assertNull(shell.submit(login, "86100123", "x"));
		assertEquals(text(R.string.login_error_card_length), lastMessage());
		assertNull(shell.submit(login, Shell.CARD, ""));
		assertEquals(text(R.string.login_error_psd_isnull), lastMessage());

		// The wrong-password message is compared as a literal, not as a resource string.
		assertNull(shell.submit(login, Shell.CARD, "wrong"));
		assertEquals("The password is wrong", lastMessage());

		// With the back office stopped, the request cannot complete, and the generic login_fail
		// message is shown instead.
		shell.backOffice.stop();
		assertNull(shell.submit(login, Shell.CARD, Shell.PASSWORD));
		assertEquals(text(R.string.login_fail), lastMessage());
	}

	@Test
	public void theClassListIsKeptWhileItsVersionHolds() throws Exception {
		shell.signIn();
		assertEquals("Films", shell.app.share_data_classes.get(0).getName());

		// The cache file is rewritten in the same shape, a List of Map from class id to ClassInfo,
		// with a single entry under "9". While the stored class version holds, the next sign-in
		// loads this one-entry list instead of the three served classes.
		ClassInfo cached = shell.app.share_data_classes.get(0);
		Map<String, ClassInfo> map = new HashMap<String, ClassInfo>();
		map.put("9", cached);
		List<Map<String, ClassInfo>> list = new ArrayList<Map<String, ClassInfo>>();
		list.add(map);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(shell.app.class_info_dir));
		out.writeObject(list);
		out.close();

		shell.app.share_data_classes.clear();
		shell.signIn();
		assertEquals(1, shell.app.share_data_classes.size());
		assertEquals("9", shell.app.share_data_classes.get(0).getClassId());

		// Setting kVersion in "class_version" to 0 breaks the match, so the next sign-in fetches
		// the three classes again.
		shell.app.getSharedPreferences("class_version", Context.MODE_APPEND).edit().putInt("kVersion", 0).commit();
		shell.app.share_data_classes.clear();
		shell.signIn();
		assertEquals(3, shell.app.share_data_classes.size());
	}

	@Test
	public void aClassListThatCouldNotBeSavedIsLoadedAgain() {
		java.io.File file = new java.io.File(shell.app.class_info_dir);
		assertTrue(file.mkdir()); // a folder in its place: the list can't be written
		// When the class list cannot be saved, sign-in fails. Once the folder is deleted, the next
		// sign-in fetches and stores all three classes.
		assertNull(shell.submit(shell.openLogin(), Shell.CARD, Shell.PASSWORD));
		assertTrue(file.delete());
		shell.signIn();
		assertEquals(3, shell.app.share_data_classes.size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void inChinaTheCarrierPicksTheServerOnMobileData() {
		shadowOf((TelephonyManager) shell.app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460030123456789");
		network(ConnectivityManager.TYPE_MOBILE);

		Login login = loginFromWelcome();
		assertNotNull(shell.submit(login, Shell.CARD, Shell.PASSWORD));

		assertEquals("127.0.0.2", shell.app.getPub_ip());
		assertEquals("Beijing", shell.app.curuser.cityName);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void onWifiAPingPicksTheServerAndIsRememberedPerNetwork() {
		network(ConnectivityManager.TYPE_WIFI);
		WifiManager wifi = (WifiManager) shell.app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);

		Login login = loginFromWelcome();
		clickLogin(login, Shell.CARD, Shell.PASSWORD);
		// The ping decides only after 3 s, so nothing has started yet. Idling and then advancing
		// the main looper by 3 s lets the decision arrive.
		assertNull("the ping decides after 3 s", shadowOf(login).peekNextStartedActivity());
		Shell.idle();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Shell.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertNotNull(shadowOf(login).getNextStartedActivity());
		String carrier = shell.app.getSharedPreferences("ping_result", 0).getString("nettype", null);
		// Whichever carrier won the ping is read from "nettype" in "ping_result", and the public
		// IP must be that carrier's address; for "ct" it is 127.0.0.2.
		assertEquals(Map.of("cu", "127.0.0.1", "ct", "127.0.0.2", "cm", "127.0.0.3").get(carrier),
				shell.app.getPub_ip());
		// The SSID stored under "wifiName" is matched with contains, not equals.
		assertTrue(shell.app.getSharedPreferences("ping_result", 0).getString("wifiName", "").contains("home"));

		// A second sign-in on the same network starts Login without the 3 s advance, so the
		// remembered result is used instead of a new ping.
		Login again = loginFromWelcome();
		clickLogin(again, Shell.CARD, Shell.PASSWORD);
		Shell.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertNotNull("the same network signs in without a ping", shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theCardListFillsTheFormAndDeletesACard() {
		assertNotNull(shell.submit(shell.openLogin(), Shell.CARD, Shell.PASSWORD));
		// Two successful sign-ins store two cards in the list that the popup shows.
		assertNotNull(shell.submit(shell.openLogin(), Shell.CARD2, Shell.PASSWORD2));

		Login login = shell.openLogin();
		login.findViewById(R.id.userLoginDialogBtn).performClick();
		PopupWindow popup = shadowOf(shell.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView cards = (ListView) popup.getContentView().findViewById(R.id.list_card);
		assertEquals(2, cards.getAdapter().getCount());
		// Row 0 is CARD, the first card saved, and clicking it fills the username field.
		cards.performItemClick(null, 0, 0);
		assertEquals(Shell.CARD, field(login, R.id.username));

		login.findViewById(R.id.userLoginDialogBtn).performClick();
		// Row 1 is built fresh through getView so its delete icon can be clicked. Both the adapter
		// and the stored JSON list then drop to one card.
		View row = cards.getAdapter().getView(1, null, cards);
		row.findViewById(R.id.imgv_delete).performClick();
		Shell.idle();
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals(1, countCards());
	}

	@Test
	public void rememberAndShowPasswordSwitches() {
		Login login = shell.openLogin();
		EditText password = (EditText) login.findViewById(R.id.password);
		// The switch is driven by raw touch events through tap rather than performClick. Each tap
		// flips the password field between visible and hidden input types.
		tap(login.findViewById(R.id.btn_showpsd));
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		tap(login.findViewById(R.id.btn_showpsd));
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

		assertNotNull(shell.submit(login, Shell.CARD, Shell.PASSWORD));
		// Without the remember switch, the next Login leaves the password empty; once
		// btn_autologin is tapped before signing in, the next Login fills it in.
		assertEquals("", field(shell.openLogin(), R.id.password));

		Login remember = shell.openLogin();
		tap(remember.findViewById(R.id.btn_autologin));
		assertNotNull(shell.submit(remember, Shell.CARD, Shell.PASSWORD));
		assertEquals(Shell.PASSWORD, field(shell.openLogin(), R.id.password));
	}

	@Test
	public void aPasswordNotRememberedIsNotStored() {
		shell.signIn();
		assertEquals(Shell.PASSWORD, shell.app.curuser.psd);
		// Signed in without remembering, the password is held only in curuser. "psd" and "md5Psd"
		// in "user_info" are empty, and the card list holds neither the plain text nor its MD5.
		assertEquals("", shell.app.getSharedPreferences("user_info", 0).getString("psd", null));
		assertEquals("", shell.app.getSharedPreferences("user_info", 0).getString("md5Psd", null));
		String list = shell.app.getSharedPreferences("user_list", Context.MODE_APPEND).getString("jsonStr", "");
		assertFalse(list.contains("\"psd\":\"" + Shell.PASSWORD) || list.contains(MD5.convert(Shell.PASSWORD)));
	}

	@Test
	public void anotherServiceVersionRefreshesTheServersAndForcesTheUpdate() {
		// A service version of "v2" together with version code "2" makes sign-in reload the city
		// list and show a non-cancelable update dialog. No activity is started, and the negative
		// button finishes Login.
		shell.backOffice.setServiceVersion("v2");
		shell.backOffice.setVerCode("2");
		Login login = shell.openLogin();
		clickLogin(login, Shell.CARD, Shell.PASSWORD);
		// The wait ends as soon as the latest dialog is no longer a ProgressDialog.
		Shell.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals("2", shell.app.version.verCode);
		assertEquals(2, shell.app.share_data_city.size());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.updaeservice_new), shadowOf(update).getTitle().toString());
		assertFalse(shadowOf(update).isCancelable());
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shell.idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetThePasswordFromLogin() {
		Login login = shell.openLogin();
		((EditText) login.findViewById(R.id.username)).setText(Shell.CARD);
		login.findViewById(R.id.btn_resetpassword).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// ResetPsd is built from the intent Login started, so it receives whatever Login put into
		// that intent.
		ResetPsd reset = Robolectric.buildActivity(ResetPsd.class, intent).setup().get();

		// The checks run in this order: mismatched confirmation first, then an empty password.
		// Only a matching, non-empty pair reaches the server, and its success dialog arrives
		// asynchronously.
		type(reset, "110101198001010011", "new-pass", "other");
		assertEquals(text(R.string.reset_psd_error_psd_inconformity), lastMessage());
		type(reset, "110101198001010011", "", "");
		assertEquals(text(R.string.reset_psd_error_psd_isnull), lastMessage());
		type(reset, "110101198001010011", "new-pass", "new-pass");
		Shell.waitFor(() -> text(R.string.resetpassword_success).equals(lastMessage()));
		assertEquals(text(R.string.resetpassword_success), lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		assertTrue(reset.isFinishing());

		// After the reset, only the new password signs in.
		assertNotNull(shell.submit(shell.openLogin(), Shell.CARD, "new-pass"));
	}

	@Test
	public void resetThePasswordFromMyAccount() {
		Desktop desktop = shell.signIn();
		((GridView) desktop.findViewById(R.id.desktop_bar)).performItemClick(null, 4, 4);
		Shell.current(desktop).findViewById(R.id.userAccountNumber).performClick();
		Shell.waitFor(() -> Shell.current(desktop) instanceof MyAccountAct);
		Activity account = Shell.current(desktop);
		account.findViewById(R.id.uc_btn_resetpwd).performClick();
		Shell.waitFor(() -> Shell.current(desktop) instanceof ResetPsd);
		ResetPsd reset = (ResetPsd) Shell.current(desktop);
		// The card number reaches the reset screen already filled in from the signed-in account.
		assertEquals(Shell.CARD, ((TextView) reset.findViewById(R.id.reset_card)).getText().toString());

		type(reset, "110101198001010011", "other-pass", "other-pass");
		Shell.waitFor(() -> text(R.string.resetpassword_success).equals(lastMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		// Confirming the success dialog returns the flipper to the account screen, not to the user
		// center.
		assertEquals(account.getWindow().getDecorView(),
				((ViewFlipper) desktop.findViewById(R.id.desktop_vf)).getCurrentView());
		assertNotNull(shell.submit(shell.openLogin(), Shell.CARD, "other-pass"));
	}

	@Test
	public void pingPrefersTheFastestReachableServerAndSkipsThoseWithoutOne() {
		List<IP> ips = new ArrayList<IP>();
		// Only the "ct" entry has a loopback address that can answer. The other two have an
		// unresolvable host and an empty address, and the ping skips them.
		ips.add(ip("cu", "no-such-host.invalid"));
		ips.add(ip("ct", "127.0.0.1"));
		ips.add(ip("cm", ""));
		PingResult[] chosen = new PingResult[1];
		// The callback stores the PingResult from msg.obj in a one-element array, because a lambda
		// can only write to an effectively final variable through a holder.
		new Ping(ips, new Handler(msg -> {
			chosen[0] = (PingResult) msg.obj;
			return true;
		})).ping();
		Shell.idle();
		// The result is delivered only after the 3 s window, so the looper is advanced by that
		// much before polling.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Shell.waitFor(() -> chosen[0] != null);

		assertEquals("ct", chosen[0].nettype);
		assertEquals("127.0.0.1", chosen[0].rcip);
		assertTrue(chosen[0].isPingSuccess);
	}

	private static IP ip(String nettype, String rcip) {
		IP ip = new IP();
		ip.nettype = nettype;
		ip.rcip = rcip;
		// Every entry shares the same boip; only nettype and rcip differ between them.
		ip.boip = "127.0.0.1";
		return ip;
	}

	/** Welcome in the Chinese locale, as a fresh start (no earlier manual-server sign-in). */
	private Login loginFromWelcome() {
		// debugMode is static, so it is set to false here explicitly rather than relying on a
		// value left by an earlier test.
		Login.debugMode = false;
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome starts Login in the background, so the test polls for the started intent and
		// builds Login from it.
		Shell.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(Login.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) shell.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected network of the given type as the active one, so sign-in sees mobile
		// data or Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Fills both fields and clicks the login button, but does not wait or idle; the caller decides
	 * how to wait for the outcome.
	 */
	private static void clickLogin(Login login, String card, String password) {
		((EditText) login.findViewById(R.id.username)).setText(card);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Fills identity, new password and confirmation, then clicks confirm; the validation message
	 * or the server call follows from that click.
	 */
	private static void type(ResetPsd reset, String identity, String password, String confirm) {
		((EditText) reset.findViewById(R.id.reset_identity)).setText(identity);
		((EditText) reset.findViewById(R.id.reset_newpassword)).setText(password);
		((EditText) reset.findViewById(R.id.reset_confirmpassword)).setText(confirm);
		reset.findViewById(R.id.btn_reset_sure).performClick();
	}

	private int countCards() {
		String json = shell.app.getSharedPreferences("user_list", Context.MODE_APPEND).getString("jsonStr", "");
		// Counts the "user" keys in the stored JSON. Splitting on the key gives one more piece
		// than there are matches: two cards give 3 pieces and return 2, and an empty string gives
		// 1 piece and returns 0.
		return json.split("\"user\":").length - 1;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up share a timestamp and land at point (1,1) inside the view, which makes one
		// complete tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String field(android.app.Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return shell.app.getString(id);
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
