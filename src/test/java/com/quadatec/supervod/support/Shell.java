package com.quadatec.supervod.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.application.SuperVodApplication;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.BackOffice;
import stubs.RcServer;

/**
 * Test support: the stand-ins up on 127.0.0.1, the servers saved as the settings screen saves them,
 * and a subscriber signed in through the Login screen, landing in the Desktop shell.
 */
public class Shell {

	public static final String CARD = "8610012345678901";
	public static final String PASSWORD = "123456";
	public static final String CARD2 = "8610012345678902";
	public static final String PASSWORD2 = "654321";

	public final BackOffice backOffice = new BackOffice();
	public final RcServer rcServer = new RcServer();
	public final SuperVodApplication app = (SuperVodApplication) RuntimeEnvironment.getApplication();

	/** Starts the back office (port 80) and the remote-control server (9300), and saves them. */
	public Shell() throws Exception {
		backOffice.start(80);
		rcServer.start(RcServer.DEFAULT_PORT);
		app.getSharedPreferences("ip", Context.MODE_PRIVATE).edit().putString("boip", "127.0.0.1")
				.putString("boport", "80").putString("rcip", "127.0.0.1")
				.putString("rcport", String.valueOf(RcServer.DEFAULT_PORT)).commit();
	}

	public void stop() {
		rcServer.stop();
		backOffice.stop();
	}

	/** Login as the start opens it with saved servers (debug mode). */
	public Login openLogin() {
		Intent intent = new Intent(app, Login.class).putExtra("debug", true);
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	/** Fills the form and taps sign in; returns the activity Login starts, or null. */
	public Intent submit(Login login, String card, String password) {
		((EditText) login.findViewById(R.id.username)).setText(card);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing()
				|| org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in through Login and opens the Desktop shell it starts. */
	public Desktop signIn(String card, String password) {
		Intent next = submit(openLogin(), card, password);
		assertNotNull("Login started nothing", next);
		assertTrue(next.getComponent().getClassName().equals(Desktop.class.getName()));
		Desktop desktop = Robolectric.buildActivity(Desktop.class, next).setup().get();
		idle();
		return desktop;
	}

	public Desktop signIn() {
		return signIn(CARD, PASSWORD);
	}

	/**
	 * Robolectric only records the services the app starts; this creates and starts each recorded
	 * one, as the system would (Desktop starts VideoService, which carries the remote-control replies).
	 */
	@SuppressWarnings("unchecked")
	public void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** The screen shown in Desktop's current tab. */
	public static Activity current(Desktop desktop) {
		return desktop.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Lets pending background work and posted messages run for a moment. */
	public static void idle() {
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() >= end);
	}
}
