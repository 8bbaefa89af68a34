/*
 * Tests the start from Welcome and the UserConfiguration server settings screen, using the
 * Robolectric application directly rather than the Shell fixture. In the default locale, Welcome
 * opens the settings screen on a first start, or opens Login with the "debug" extra once servers
 * are saved in the "ip" preferences. Under the zh-rCN qualifier, Welcome loads cities from a
 * portal instead: a BackOffice started on port 80 for the success case, and no portal for the
 * error case. Without an active network, Welcome only shows a dialog whose OK button finishes it.
 */
package com.quadatec.supervod.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.activity.welcome.UserConfiguration;
import com.quadatec.supervod.activity.welcome.Welcome;
import com.quadatec.supervod.support.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackOffice;

/** The start, from Welcome, and the server settings screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void withoutNetworkADialogSaysSoAndOkClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active default network, Welcome shows the network-failure message instead of
		// moving on.
		shadowOf(cm).setDefaultNetworkActive(false);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_msg_network_fail), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void firstStartOutsideChinaOpensTheServerSettings() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

		// Nothing is saved under "ip" yet, so Welcome opens the settings screen and finishes
		// itself.
		assertEquals(UserConfiguration.class.getName(), next(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void serverSettingsAskForEachFieldSaveAndOpenLogin() {
		UserConfiguration settings = Robolectric.buildActivity(UserConfiguration.class).setup().get();
		// The first empty field is named in the message: boip on an empty form, and rcport once
		// the other three are filled.
		settings.findViewById(R.id.btn_configure).performClick();
		assertEquals(app.getString(R.string.om_tip) + " boip！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(settings, R.id.boip, "127.0.0.1");
		type(settings, R.id.boport, "80");
		type(settings, R.id.rcip, "127.0.0.1");
		settings.findViewById(R.id.btn_configure).performClick();
		assertEquals(app.getString(R.string.om_tip) + " rcport！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Cancel clears the form, so every field is typed again below.
		settings.findViewById(R.id.btn_configure_cancel).performClick();
		assertEquals("", ((EditText) settings.findViewById(R.id.boip)).getText().toString());

		type(settings, R.id.boip, "127.0.0.1");
		type(settings, R.id.boport, "80");
		type(settings, R.id.rcip, "127.0.0.1");
		// "93.0" is rejected as a port. The message names both port fields, and nothing is written
		// to the "ip" preferences.
		type(settings, R.id.rcport, "93.0");
		settings.findViewById(R.id.btn_configure).performClick();
		assertEquals(app.getString(R.string.om_tip) + " boport/rcport！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SharedPreferences ip = app.getSharedPreferences("ip", Context.MODE_PRIVATE);
		assertNull(ip.getString("boport", null));
		// A whole-number port passes, so all four values are saved, Login opens with debug set to
		// true, and the settings screen finishes.
		type(settings, R.id.rcport, "9300");
		settings.findViewById(R.id.btn_configure).performClick();
		assertEquals("80", ip.getString("boport", null));
		assertEquals("9300", ip.getString("rcport", null));
		Intent login = next(settings);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("debug", false));
		assertTrue(settings.isFinishing());

		// A new settings screen is filled from the saved preferences. The back key sent through
		// onKeyDown finishes it.
		UserConfiguration again = Robolectric.buildActivity(UserConfiguration.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.rcip)).getText().toString());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void startOutsideChinaWithSavedServersOpensLogin() {
		app.getSharedPreferences("ip", Context.MODE_PRIVATE).edit().putString("boip", "127.0.0.1")
				.putString("boport", "80").putString("rcip", "127.0.0.1").putString("rcport", "9300").commit();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

		Intent login = next(welcome);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("debug", false));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void startInChinaTakesTheCitiesFromThePortalIntoLogin() throws Exception {
		// The portal answers on port 80 and is stopped in finally, so the port is released even if
		// an assertion fails.
		BackOffice portal = new BackOffice();
		portal.start(80);
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			Shell.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			Intent intent = next(welcome);
			assertEquals(Login.class.getName(), intent.getComponent().getClassName());

			Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
			Spinner cities = (Spinner) login.findViewById(R.id.citys);
			assertEquals(2, cities.getAdapter().getCount());
			// The city spinner holds the portal's two cities, with Beijing first.
			assertEquals("Beijing", cities.getAdapter().getItem(0));
		} finally {
			portal.stop();
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aPortalFailureShowsItsError() {
		// No portal is started here, so the request fails and an error dialog appears
		// asynchronously.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Shell.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// The expected message is the entry at index 1 of common_error_code, and Welcome starts no
		// activity.
		assertEquals(app.getResources().getStringArray(R.array.common_error_code)[1],
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(welcome).peekNextStartedActivity() == null);
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
