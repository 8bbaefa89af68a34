/*
 * Drives the playback screens in tests. It signs in through a Shell, opens a detail page, taps its
 * TV or phone button and reads the Intent that the tap started. It then builds that screen itself
 * with Robolectric, as the system would. Before a player opens, streams() registers media for the
 * play URLs so that ShadowMediaPlayer can report a video size 1 ms into playback. Every screen
 * built by open() stays in a list until destroyFinished() takes the finishing ones through pause,
 * stop and destroy. The static helpers find dialogs, drag seek bars and read views, waiting
 * through Shell.waitFor wherever the app works asynchronously.
 */
package com.quadatec.supervod.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.VideoView;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.service.VideoService;
import com.quadatec.supervod.support.Shell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The players' walk: sign-in, the detail page's play buttons, the host's part (video stream, surface
 * and size, finished screens destroyed), dialogs, a drag on a seek bar.
 */
class Walk {

	/**
	 * The Shell that every step goes through; the helpers read its app's downloader, shadows and
	 * started intents.
	 */
	final Shell shell;
	/**
	 * Set only by signIn, and tap() reads it, so signIn must run before tap.
	 */
	Desktop desktop;
	/**
	 * Every controller that open() built, in order; destroyFinished removes each one it destroys,
	 * so no screen is torn down twice.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	Walk() throws Exception {
		shell = new Shell();
	}

	/** Signs in, with VideoService (which Desktop starts) up before the GS answers. */
	Walk signIn(String card, String password) throws Exception {
		// Order matters here: the service class is registered before sign-in and only run after
		// it, once Desktop has started it.
		shell.service(VideoService.class);
		desktop = shell.signIn(card, password);
		shell.runServices();
		return this;
	}

	/** The detail page's asset (FilmAsset or TvAsset by template), as DetailShowStrategy loads it. */
	MediaAsset asset(String id) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("assetId", id);
		// The empty MediaAsset tells the app's own downloader what to parse, so the result is what
		// the detail page itself would load; the cast relies on download returning that kind.
		return (MediaAsset) shell.app.downloadInstance.download(shell.app.url_detail_classid, param,
				HttpRequestType.Get, new MediaAsset());
	}

	/** Opens the detail page, picks the episode or track at position (if any), taps its TV or phone button; returns the id played. */
	String tap(String id, int position, boolean tv) throws Exception {
		Activity page = Shell.openDetail(desktop, id);
		String played = id;
		// A negative position means a single asset, so the asset's own id is what plays; with
		// position 2, the third episode's id is returned and that episode is picked before the
		// tap.
		if (position >= 0) {
			// Loads the asset again to read its episode list; the cast expects a series whenever
			// position is not negative.
			TvAsset.Episode episode = ((TvAsset) asset(id)).getEpisodeList().get(position);
			played = episode.getAssetId();
			Shell.pick(page, episode);
		}
		// tv chooses listdetail_tvplay, otherwise listdetail_padplay.
		page.findViewById(tv ? R.id.listdetail_tvplay : R.id.listdetail_padplay).performClick();
		return played;
	}

	/** The screen the last tap started, once the purchase check let it through. */
	Intent started() {
		// Waits with peek so the intent stays queued, then takes it with get so that a later call
		// only sees later starts.
		Shell.waitFor(() -> shadowOf(shell.app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(shell.app).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** The host's streams of these ids (their play URLs): each lasts the seconds and, once playing, reports the video's size. */
	void streams(int seconds, String... ids) {
		for (String id : ids) {
			// MediaInfo counts in milliseconds with no preparation delay: 30 seconds becomes a
			// 30000 ms duration.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
			// At 1 ms into playback, calls the player's own size listener, read by reflection from
			// its field, with 640 by 360, so the screen gets a video size while playing.
			info.scheduleEventAtOffset(1, (mp, shadow) -> ReflectionHelpers
					.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener")
					.onVideoSizeChanged(mp, 640, 360));
			// Keyed by the exact play URL the app builds for each id; the player's data source
			// must match it to find this info.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shell.app,
					Uri.parse("http://127.0.0.1/media/" + id + ".m3u8")), info);
		}
	}

	/** Opens a screen as the system starts it. */
	<T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start, resume and visible, as a system launch
		// does.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen;
	}

	PlayTV tv(Intent intent) {
		// The TV player is returned straight after setup; only the phone player needs the surface
		// step.
		return open(PlayTV.class, intent).get();
	}

	PlayPad pad(Intent intent) {
		return video(open(PlayPad.class, intent).get());
	}

	/** Gives the phone player its surface; returns once the video shows its controls. */
	static PlayPad video(PlayPad pad) {
		// The view's fake surface holder gets no callbacks by itself, so surfaceCreated is fired
		// by hand for each registered callback.
		VideoView video = pad.findViewById(R.id.playpad_videoview);
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video.getHolder());
		}
		// Returns only when both conditions hold: the video is playing and the playtv_footer view
		// on this screen is visible.
		Shell.waitFor(() -> video.isPlaying() && pad.findViewById(R.id.playtv_footer).getVisibility() == View.VISIBLE);
		return pad;
	}

	/** The system's part once screens have finished: they are paused, stopped and destroyed. */
	void destroyFinished() {
		// An explicit iterator lets finished screens be removed during the loop.
		for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> screen = i.next();
			// Only screens that called finish are torn down; the others stay in the list.
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				i.remove();
			}
		}
		// Lets main-thread work posted during teardown run before the test goes on.
		Shell.idle();
	}

	/** The user drags the seek bar to the given part (0..1) of its length. */
	static void drag(SeekBar bar, float part) {
		long t = SystemClock.uptimeMillis();
		// x lies inside the padding, so part 0 is the left end of the track and part 1 the right
		// end; for a 200 px bar with 10 px padding on each side, part 0.5 gives 10 + 0.5 * 180 =
		// 100.
		float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// Down and up at the same x, 50 ms apart, with y fixed at 5; the bar must already have a
		// width, or every part lands on the left padding.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Waits, running the main looper, until the value is the expected one; then checks it. */
	static <T> void until(T expected, Supplier<T> actual) {
		// equals is called on expected, so expected must not be null.
		Shell.waitFor(() -> expected.equals(actual.get()));
		// Checked once more after the wait, so that a timeout fails with both values shown.
		assertEquals(expected, actual.get());
	}

	static int shown() {
		// The number of dialogs shown so far; pass it later to alert or confirm to skip the
		// earlier ones.
		return ShadowDialog.getShownDialogs().size();
	}

	/** The text of the first message box (not a progress box) shown after the first `since` dialogs. */
	static String alert(int since) {
		// find runs again at each step, so the box used is the first one that matches at that
		// moment.
		Shell.waitFor(() -> find(since) != null);
		assertNotNull("no message shown", find(since));
		return shadowOf(find(since)).getMessage().toString();
	}

	/** Taps the confirm button of that message box. */
	static void confirm(int since) {
		// Finds the same box as alert(since); Shell.idle then lets the button's handler finish its
		// posted work.
		find(since).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shell.idle();
	}

	private static AlertDialog find(int since) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Scans forward from index since, so the oldest new box wins; boxes that have already
		// closed still count here.
		for (int i = since; i < dialogs.size(); i++) {
			// ProgressDialog is a kind of AlertDialog, so it has to be excluded by name.
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable an image button shows, by resource id. */
	static int icon(Activity screen, int id) {
		// Reads the resource id the shown drawable was created from, so icons are compared by id.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
