/*
 * Tests the update that Home offers after sign-in and the Desktop tab shell, through the Shell
 * fixture. That fixture supplies the application, a backOffice stub whose version code and
 * download the tests control, and signIn, runServices, waitFor and idle. offer() signs in and
 * waits for the update dialog, and the tests then follow the positive button to the download, the
 * install intent and the progress notification. The tab test walks all five tabs, opens a nested
 * screen, and steps back with the back key until Desktop asks to quit.
 */
package com.quadatec.supervod.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.back.TvBack;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.home.Home;
import com.quadatec.supervod.activity.list.ListShow;
import com.quadatec.supervod.activity.live.Live;
import com.quadatec.supervod.activity.user.MyAccountAct;
import com.quadatec.supervod.activity.user.UserCenter;
import com.quadatec.supervod.service.UpdateService;
import com.quadatec.supervod.service.VersionService;
import com.quadatec.supervod.support.Shell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update offered by Home, and the Desktop shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	private Shell shell;

	@Before
	public void start() throws Exception {
		shell = new Shell();
		// UpdateService.flag is static, so a value left by an earlier test in the same class
		// loader would carry over; it is set back to false before each test.
		UpdateService.flag = false;
	}

	@After
	public void stop() {
		shell.stop();
	}

	@Test
	public void homeOffersANewerVersionAndHandsTheDownloadToTheInstaller() {
		// A version code of "2" from the back office makes Home offer an update, as the title
		// check below shows.
		shell.backOffice.setVerCode("2");
		AlertDialog offer = offer();
		assertEquals(shell.app.getString(R.string.updaeservice_new), shadowOf(offer).getTitle().toString());

		// Services started during sign-in are cleared, so the next started service is the one the
		// positive button starts.
		shadowOf(shell.app).clearStartedServices();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(VersionService.class.getName(),
				shadowOf(shell.app).getNextStartedService().getComponent().getClassName());
		// The install activity starts only once the download is done, so the test polls for it
		// instead of reading it at once.
		Shell.waitFor(() -> shadowOf(shell.app).peekNextStartedActivity() != null);
		Intent install = shadowOf(shell.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file at the intent's data path shows the download was written where the
		// installer is pointed.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
		assertEquals(100, Home.loading_process);
	}

	@Test
	public void fiveTabsOpenTheirScreensAndBackStepsOutToTheQuitQuestion() {
		Desktop desktop = shell.signIn();
		GridView bar = (GridView) desktop.findViewById(R.id.desktop_bar);
		assertEquals(5, bar.getAdapter().getCount());
		assertTrue(Shell.current(desktop) instanceof Home);
		Class<?>[] screens = { Home.class, ListShow.class, Live.class, TvBack.class, UserCenter.class };
		int[] selected = { R.drawable.tab_homepage_select, R.drawable.tab_navigation_select,
				R.drawable.tab_live_select, R.drawable.tab_tvback_select, R.drawable.tab_personal_select };
		// Starts at tab 1 because sign-in already shows Home at tab 0. Both arrays are indexed by
		// tab position; for tab 2 the screen must be Live and the icon tab_live_select.
		for (int tab = 1; tab < 5; tab++) {
			bar.performItemClick(null, tab, tab);
			assertTrue(screens[tab].isInstance(Shell.current(desktop)));
			assertEquals(selected[tab], highlighted(bar));
		}

		// The account screen opens inside the shell. One back press returns the flipper to the
		// user center's own decor view, not to a new instance.
		Activity userCenter = Shell.current(desktop);
		userCenter.findViewById(R.id.userAccountNumber).performClick();
		assertTrue(Shell.current(desktop) instanceof MyAccountAct);
		back(desktop);
		assertEquals(userCenter.getWindow().getDecorView(),
				((ViewFlipper) desktop.findViewById(R.id.desktop_vf)).getCurrentView());

		// A second back press leaves the user center for Home and re-highlights tab 0; a third, on
		// Home, brings up the quit question.
		back(desktop);
		assertTrue(Shell.current(desktop) instanceof Home);
		assertEquals(R.drawable.tab_homepage_select, highlighted(bar));

		back(desktop);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shell.app.getString(R.string.dialog_msg_quit), shadowOf(quit).getMessage());
		// Confirming the quit finishes Desktop only after the looper is idled.
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		assertTrue(desktop.isFinishing());
	}

	/** The selected icon the bar shows, as its drawable resource. */
	private static int highlighted(GridView bar) {
		// Each cell is built fresh through getView with no view to reuse. The first cell with a
		// background is the selected one, and the resource id its icon drawable was created from
		// is returned. If no cell has a background, it returns 0.
		for (int i = 0; i < bar.getAdapter().getCount(); i++) {
			View cell = bar.getAdapter().getView(i, null, bar);
			if (cell.getBackground() != null) {
				return shadowOf(cell.findViewById(R.id.imgv_tab_item).getBackground()).getCreatedFromResId();
			}
		}
		return 0;
	}

	private static void back(Desktop desktop) {
		// Only an ACTION_DOWN event is sent, and it goes straight to Desktop.onKeyDown; idling
		// afterwards lets any posted screen change finish.
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shell.idle();
	}

	@Test
	public void theDownloadProgressIsANotificationUntilItEnds() throws Exception {
		shell.backOffice.setVerCode("2");
		// With the download held halfway, the progress notification stays up long enough to be
		// counted. runServices then runs the services the click started.
		shell.backOffice.holdDownloadHalfway();
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shell.runServices();
		NotificationManager notifications = (NotificationManager) shell.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification exists while the download is held, and it is gone once
		// releaseDownload lets the download finish.
		Shell.waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals(1, shadowOf(notifications).size());

		shell.backOffice.releaseDownload();
		Shell.waitFor(() -> shadowOf(notifications).size() == 0);
		assertEquals(0, shadowOf(notifications).size());
	}

	/** Signs in; returns the update Home offers. */
	private AlertDialog offer() {
		// The latest dialog can still be a ProgressDialog, so the wait continues until some other
		// dialog is the latest one, and that dialog is returned.
		shell.signIn();
		Shell.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
