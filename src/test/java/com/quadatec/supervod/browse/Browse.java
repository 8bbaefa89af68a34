/*
 * Drives the app's screens the way a finger would. tab taps the Desktop's bottom bar and hands
 * over to await, which waits until the Desktop's current screen is of the wanted class, lets
 * pending work run and returns that screen cast. buttons walks a view tree for Buttons, and words
 * and tap build on it to read or press a button by its text. pullUp fakes a drag on a pull-to-load
 * view, and pause spaces out detail-page opens.
 */
package com.quadatec.supervod.browse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.support.Shell;

import java.util.ArrayList;
import java.util.List;

/** What the browse tests do as the user does it: tap a tab, wait for a screen, find a button by its word, pull up. */
class Browse {

	/** Taps tab i of the bottom bar and waits for its screen. */
	static <T extends Activity> T tab(Desktop d, int i, Class<T> screen) {
		((GridView) d.findViewById(R.id.desktop_bar)).performItemClick(null, i, i);
		return await(d, screen);
	}

	/** Waits until Desktop shows a screen of this class. */
	static <T extends Activity> T await(Desktop d, Class<T> screen) {
		Shell.waitFor(() -> screen.isInstance(Shell.current(d)));
		Shell.idle();
		// Shell.current is read again after Shell.idle, so the screen returned is the one showing
		// once pending work has run.
		return screen.cast(Shell.current(d));
	}

	/** Detail pages ignore a second open within a second (DetailShowStrategy). */
	static void pause() throws InterruptedException {
		// 1100 ms is a little over the one-second window, so the next open is not dropped.
		Thread.sleep(1100);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The buttons under root, in order. */
	static List<Button> buttons(View root) {
		List<Button> found = new ArrayList<Button>();
		// A Button is taken whole and its children are not searched; groups are walked child by
		// child, so the order is depth-first in layout order.
		if (root instanceof Button) {
			found.add((Button) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	static List<String> words(View root) {
		List<String> words = new ArrayList<String>();
		for (Button b : buttons(root)) {
			words.add(b.getText().toString());
		}
		return words;
	}

	/** Taps the button under root that carries this word. */
	static void tap(View root, String word) {
		for (Button b : buttons(root)) {
			if (b.getText().toString().equals(word)) {
				b.performClick();
				Shell.idle();
				return;
			}
		}
		// The message lists every word found, to show what the screen offered instead.
		throw new AssertionError("no button " + word + " in " + words(root));
	}

	/** Pulls the view up by 250 px and lets go; returns what the footer said before letting go. */
	static String pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 300, then a small move to 270 and a long one to 50, 250 px in all; the footer
		// is read before ACTION_UP so the result is the prompt shown while still held.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 270, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
		String said = text(view, R.id.pull_to_load_text);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
		return said;
	}
}
