/*
 * Shared steps for the personal-centre tests. A Shell made on first use signs in once per test,
 * and open() taps the desktop bar's fifth item and, if asked, one menu row. Screen contents are
 * read as text by walking the views recursively. Each tap helper notes what was shown before the
 * tap, runs it, and waits until something new appears, so results from earlier steps are never
 * taken for the new one. The After hook disconnects the app's proxy and stops the shell.
 */
package com.quadatec.supervod.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.support.Shell;

import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人中心测试的共用部分：登录后点开个人中心页签和其中一行，读屏幕上的列表、对话框和提示。
 */
abstract class UserCenterScreens {

	Shell shell;
	Desktop desktop;

	/** 登录，点个人中心页签，再点菜单的一行(0为只打开个人中心)，返回当前的屏幕 */
	Activity open(int rowId) throws Exception {
		// Made on first use, so a test can build its own Shell beforehand; later calls reuse the
		// session.
		if (shell == null) {
			shell = new Shell();
			desktop = shell.signIn();
		}
		((GridView) desktop.findViewById(R.id.desktop_bar)).performItemClick(null, 4, 4);
		if (rowId != 0) {
			// The row is looked up on the current screen inside the desktop, not on desktop
			// itself.
			Shell.current(desktop).findViewById(rowId).performClick();
		}
		return Shell.current(desktop);
	}

	@After
	public void stop() {
		// Nothing needs stopping when a test never built a Shell.
		if (shell != null) {
			shell.app.proxy.disconnect();
			shell.stop();
		}
	}

	/** 点开屏幕，等它显示在当前标签里 */
	void assertOpens(Class<?> screen, Runnable tap) {
		tap.run();
		Shell.waitFor(() -> screen.isInstance(Shell.current(desktop)));
		assertTrue(screen.isInstance(Shell.current(desktop)));
	}

	/** 列表各行的文字，行内以"|"分隔，行间以"/"分隔；等列表变成expected(至多10秒) */
	static void assertRows(String expected, ListView list) {
		Shell.waitFor(() -> rows(list).equals(expected));
		assertEquals(expected, rows(list));
	}

	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Reads every adapter row, not only those laid out; two rows with texts a, b and c give
		// "a|b|/c|".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? "/" : "").append(texts(row(list, i)));
		}
		return sb.toString();
	}

	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh view, so a row can be read without
		// layout.
		return list.getAdapter().getView(i, null, list);
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// Each text ends with "|"; a Button is a TextView too, so its label counts.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Depth-first, in child order; views that are neither text nor groups add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** 点击后等出现的新提示框(不算进度框) */
	static AlertDialog alertAfter(Runnable tap) {
		// Counting first means that only dialogs shown by this tap can match.
		int before = ShadowDialog.getShownDialogs().size();
		tap.run();
		Shell.waitFor(() -> alertSince(before) != null);
		AlertDialog alert = alertSince(before);
		assertNotNull("no dialog", alert);
		return alert;
	}

	private static AlertDialog alertSince(int from) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and requires isShowing, so the latest open box is returned.
		for (int i = shown.size() - 1; i >= from; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	static void ok(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
	}

	/** 点击后等启动的(不在Desktop里的)屏幕 */
	Intent startedAfter(Runnable tap) {
		// Drains intents started earlier, so the one taken below belongs to this tap.
		while (shadowOf(shell.app).getNextStartedActivity() != null) {
		}
		tap.run();
		Shell.waitFor(() -> shadowOf(shell.app).peekNextStartedActivity() != null);
		return shadowOf(shell.app).getNextStartedActivity();
	}

	/** 点击后等出现的新提示(Toast)的文字 */
	static String toastAfter(Runnable tap) {
		int before = ShadowToast.shownToastCount();
		tap.run();
		Shell.waitFor(() -> ShadowToast.shownToastCount() > before);
		// Only the newest toast's text is returned, even if the tap showed several.
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
