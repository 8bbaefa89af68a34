/*
 * Checks playing on the TV's box: RcServer answers for the box, and rc.box() exposes its state as
 * JSON (paused, npt, volume, state, contentList, playingIndex, listID) for assertions. play signs
 * in, taps a detail page's TV button and hands the started PlayTV to showing. showing waits until
 * app.playStatus is on, the title matches app.curName and the progress layout is hidden. A live
 * session keeps a notification whose content intent reopens PlayTV, and notification() reads the
 * first one. stop disconnects the app's proxy before stopping the shell, and the hand-over tests
 * move between PlayPad and PlayTV with playtv_pad_btn.
 */
package com.quadatec.supervod.activity.play;

import static com.quadatec.supervod.activity.play.Walk.alert;
import static com.quadatec.supervod.activity.play.Walk.confirm;
import static com.quadatec.supervod.activity.play.Walk.icon;
import static com.quadatec.supervod.activity.play.Walk.shown;
import static com.quadatec.supervod.activity.play.Walk.text;
import static com.quadatec.supervod.activity.play.Walk.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.customview.VideoView;
import com.quadatec.supervod.support.Shell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.RcServer;

/** Playing on the TV's box through the RC stand-in (PlayTV, VideoService), and the hand-over. */
@RunWith(RobolectricTestRunner.class)
public class PlayTVTest {

	/**
	 * Prefix of the notification's ticker text, which ends with the playing title.
	 */
	private static final String NOW = "Now playing on TV:";

	private Walk walk;
	private SuperVodApplication app;
	private RcServer rc;

	@Before
	public void start() throws Exception {
		walk = new Walk();
		app = walk.shell.app;
		rc = walk.shell.rcServer;
	}

	@After
	public void stop() {
		// Drops the box connection before the shell stops.
		app.proxy.disconnect();
		walk.shell.stop();
	}

	@Test
	public void aFilmPlaysOnTheBoxAndTheScreenShowsIt() throws Exception {
		PlayTV tv = play("f104", -1);
		assertEquals("f104", playing());
		assertEquals("Night Train", text(tv, R.id.playtv_nav_title));
		until("01:40:00", () -> text(tv, R.id.playtv_duration));
		// The shown volume starts at 50; each loud or low tap moves it by 10, so one loud gives 60
		// and two lows give 40.
		assertEquals("50", text(tv, R.id.play_scale_text));
	}

	@Test
	public void theRemotePausesSeeksStepsSetsTheVolumeAndStops() throws Exception {
		walk.shell.backOffice.markPaid("s201");
		PlayTV tv = play("s201", 0);
		// On the first episode, previous shows the unusable icon.
		assertEquals(R.drawable.pc_c_fb_invalide, icon(tv, R.id.playtv_previous_btn));

		tv.findViewById(R.id.playtv_play_btn).performClick();
		// A pause on the screen round-trips to the box's paused flag.
		until(true, () -> rc.box().get("paused").getAsBoolean());
		assertEquals(R.drawable.pc_c_play, icon(tv, R.id.playtv_play_btn));
		tv.findViewById(R.id.playtv_play_btn).performClick();
		until(false, () -> rc.box().get("paused").getAsBoolean());

		SeekBar bar = tv.findViewById(R.id.playtv_seekbar_btn);
		// The bar is off until the box reports the stream, so wait before dragging.
		Shell.waitFor(bar::isEnabled);
		Walk.drag(bar, 0.5f);
		// The box's npt, in seconds, is 2700 × progress / 1000; about 1350 at half.
		until(2700 * bar.getProgress() / 1000, () -> box("npt"));

		tv.findViewById(R.id.playtv_next_btn).performClick();
		until("Old Nets", () -> text(tv, R.id.playtv_nav_title));
		assertEquals("s201-2", playing());
		tv.findViewById(R.id.playtv_previous_btn).performClick();
		until("The Return", () -> text(tv, R.id.playtv_nav_title));
		assertEquals("s201-1", playing());

		tv.findViewById(R.id.sound_big_btn).performClick();
		until(60, () -> box("volume"));
		tv.findViewById(R.id.sound_low_btn).performClick();
		tv.findViewById(R.id.sound_low_btn).performClick();
		until(40, () -> box("volume"));
		tv.findViewById(R.id.sound_silence_btn).performClick();
		until(0, () -> box("volume"));
		assertEquals("0", text(tv, R.id.play_scale_text));

		tv.findViewById(R.id.playtv_nav_stop_btn).performClick();
		until(true, tv::isFinishing);
		// After stop, the box's state reads 1 and the session flag is off.
		assertEquals(1, box("state"));
		assertFalse(app.playStatus);
	}

	@Test
	public void handOverFromThePhoneToTheTvAndBackAtThePosition() throws Exception {
		walk.signIn(Shell.CARD, Shell.PASSWORD);
		walk.shell.backOffice.markPaid("f104");
		walk.streams(6000, walk.tap("f104", -1, false));
		PlayPad pad = walk.pad(walk.started());
		Walk.drag((SeekBar) pad.findViewById(R.id.playtv_seekbar_btn), 0.5f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		int position = ((VideoView) pad.findViewById(R.id.playpad_videoview)).getCurrentPosition() / 1000;

		// The hand-over finishes the phone player and starts PlayTV; the box resumes within a
		// second of the phone's position.
		pad.findViewById(R.id.playtv_pad_btn).performClick();
		assertTrue(pad.isFinishing());
		walk.destroyFinished();
		PlayTV tv = showing(walk.tv(walk.started()));
		assertEquals("f104", playing());
		assertEquals(position, box("npt"), 1);

		// Three seconds on the box, then back: the phone resumes about three seconds later, within
		// two.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		tv.findViewById(R.id.playtv_pad_btn).performClick();
		ActivityController<PlayPad> phone = handedToThePhone();
		assertTrue(tv.isFinishing());
		VideoView video = Walk.video(phone.get()).findViewById(R.id.playpad_videoview);
		assertEquals(position + 3, video.getCurrentPosition() / 1000, 2);
	}

	@Test
	public void leavingTheTvScreenKeepsANotificationThatLeadsBack() throws Exception {
		// The back key keeps the session, so an ongoing notification is left to lead back.
		back(play("f104", -1));
		Notification note = notification();
		assertEquals(NOW + "Night Train", note.tickerText.toString());
		assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The notification's saved intent reopens the TV screen, which clears the notification
		// while it shows.
		PlayTV again = walk.tv(shadowOf(note.contentIntent).getSavedIntent());
		until("Night Train", () -> text(again, R.id.playtv_nav_title));
		assertNull(notification());
		again.findViewById(R.id.playtv_play_btn).performClick();
		until(true, () -> rc.box().get("paused").getAsBoolean());
		assertTrue(app.playStatus);
	}

	@Test
	public void boxEventsUpdateTheStateAndLogInElsewhereEndsTheSession() throws Exception {
		back(play("f104", -1));
		rc.boxPlays("f105", "Lucky Shoes");
		// Once the box reports f105 through this message, the app's current title and id follow
		// it, and so does the ticker.
		rc.pushSystemMsg(0x61);
		until("Lucky Shoes", () -> app.curName);
		assertEquals("f105", app.curContentId);
		assertEquals(NOW + "Lucky Shoes", notification().tickerText.toString());

		PlayTV again = walk.tv(shadowOf(notification().contentIntent).getSavedIntent());
		assertEquals("Lucky Shoes", text(again, R.id.playtv_nav_title));
		int n = shown();
		// This message raises the other-place login alert, ends the session and removes the
		// notification; confirming closes the screen.
		rc.pushSystemMsg(0x72);
		assertEquals(app.getString(R.string.ik_message_code_otherplace_login), alert(n));
		assertFalse(app.playStatus);
		assertNull(notification());
		confirm(n);
		assertTrue(again.isFinishing());
	}

	@Test
	public void signingInWhileTheBoxPlaysRejoinsTheSession() throws Exception {
		// The box is already playing before sign-in; signing in with the second card rejoins that
		// session.
		rc.boxPlays("f104", "Night Train");
		walk.signIn(Shell.CARD2, Shell.PASSWORD2);
		Shell.waitFor(() -> notification() != null);
		assertTrue(app.playStatus);
		assertEquals("f104", app.curContentId);
		assertEquals(NOW + "Night Train", notification().tickerText.toString());

		PlayTV tv = walk.tv(shadowOf(notification().contentIntent).getSavedIntent());
		assertEquals("Night Train", text(tv, R.id.playtv_nav_title));
		tv.findViewById(R.id.playtv_play_btn).performClick();
		until(true, () -> rc.box().get("paused").getAsBoolean());
	}

	/** After a hand-over from the TV, a new play from a detail page is an ordinary phone play. */
	@Test
	public void aPhonePlayAfterTheTvsHandOverKeepsItsOwnState() throws Exception {
		PlayTV tv = play("f104", -1);
		// Serves both films, so the handed-back phone player and the later phone play can load.
		walk.streams(6000, "f104", "f105");
		tv.findViewById(R.id.playtv_pad_btn).performClick();
		Walk.video(handedToThePhone().get()).findViewById(R.id.playtv_nav_back_btn).performClick();
		walk.destroyFinished();

		walk.shell.backOffice.markPaid("f105");
		walk.tap("f105", -1, false);
		ActivityController<PlayPad> fresh = walk.open(PlayPad.class, walk.started());
		Walk.video(fresh.get());
		Shell.waitFor(() -> app.padOrTvPlayControlAsset != null);
		assertEquals("f105", app.padOrTvPlayControlAsset.getAssetId());
		// Pausing and stopping a plain phone play leaves the player unfinished.
		fresh.pause().stop();
		assertFalse(fresh.get().isFinishing());
	}

	/** A list on the box, next within it; an item the box lacks is told and keeps a list's session, ends a single play's. */
	@Test
	public void aListPlaysOnTheBoxAndAMissingItemEndsOnlyASinglePlay() throws Exception {
		walk.signIn(Shell.CARD, Shell.PASSWORD);
		List<MediaAsset> list = new ArrayList<MediaAsset>();
		for (String id : new String[] { "f104", "f105" }) {
			list.add(walk.asset(id));
			walk.shell.backOffice.markPaid(id);
		}
		app.listId = "L1";
		// Starts the two-film list on the box at index 0.
		ExternalPlay.getNewInstance().playListVideo(0, "f104", "Night Train", null, list.get(0).getMediaType(), list,
				ExternalPlay.PlayDevices.playTv, app, Shell.current(walk.desktop));
		PlayTV tv = showing(walk.tv(walk.started()));
		// The box carries the list's id.
		assertEquals("L1", rc.box().get("listID").getAsString());
		tv.findViewById(R.id.playtv_next_btn).performClick();
		until("Lucky Shoes", () -> text(tv, R.id.playtv_nav_title));
		assertEquals("f105", playing());
		// The last list item has next off.
		assertFalse(tv.findViewById(R.id.playtv_next_btn).isEnabled());

		String lacking = app.getString(R.string.ik_app_level_resource_noexist);
		int n = shown();
		// Index 5 lies past the two-item list: the box lacks it, and the list's session stays.
		ExternalPlay.getNewInstance().deliverPlayList(app, 5, list);
		assertEquals(lacking, alert(n));
		assertTrue(app.playStatus);
		assertEquals("f105", app.curContentId);

		n = shown();
		// An empty single play is also lacking, but it ends the session and empties the current
		// id.
		app.proxy.playSingle("", "", 0, 0);
		assertEquals(lacking, alert(n));
		assertFalse(app.playStatus);
		assertEquals("", app.curContentId);
	}

	/** Box events: the end of a play, errors, timeout and exit end the session; the others are only told. */
	@Test
	public void boxEventsEndTheSessionOrAreOnlyTold() throws Exception {
		walk.signIn(Shell.CARD, Shell.PASSWORD);
		// Each round the box plays again; a code that ended the session is followed by a rejoin as
		// at sign-in.
		for (int code : new int[] { 0x63, 0x65, 0x62, 0x66, 0x70, 0x71, 0x73, 0x77 }) {
			rc.boxPlays("f104", "Night Train");
			if (!app.playStatus) {
				// rejoin as Desktop does at sign-in
				assertTrue(app.proxy.connectRcServer(app.rcmGsIp, app.rcmGsPort));
				app.proxy.applayRCMService(app.curuser.user, app.curuser.psd, app.rcmGsIp);
				Shell.waitFor(() -> app.playStatus && notification() != null);
			}
			rc.pushSystemMsg(code);
			// Only 0x63 and 0x65 leave the session running; every other code ends it.
			boolean ends = code != 0x63 && code != 0x65;
			Shell.waitFor(() -> app.playStatus != ends);
			// Idling lets the notification's removal or survival settle before checking it.
			Shell.idle();
			assertEquals("code " + code, !ends, app.playStatus);
			assertEquals("code " + code, !ends, notification() != null);
		}
	}

	/** Signs in and taps the detail page's TV button for a paid film or an episode; the box plays it. */
	private PlayTV play(String id, int position) throws Exception {
		walk.signIn(Shell.CARD, Shell.PASSWORD);
		if (position < 0) {
			walk.shell.backOffice.markPaid(id);
		}
		walk.tap(id, position, true);
		return showing(walk.tv(walk.started()));
	}

	/** Waits until the box plays and the screen shows it. */
	private PlayTV showing(PlayTV tv) {
		// Checks the flag, the title and the hidden progress layout together, because the screen
		// shows the box's title only after the box reports it.
		Shell.waitFor(() -> app.playStatus && app.curName.equals(text(tv, R.id.playtv_nav_title))
				&& tv.findViewById(R.id.tvorpad_processLayout).getVisibility() != View.VISIBLE);
		assertTrue(app.playStatus);
		return tv;
	}

	/** The phone player the TV screen handed over to; the box's stop is answered before its stream is ready. */
	private ActivityController<PlayPad> handedToThePhone() {
		Intent intent = walk.started();
		assertEquals(PlayPad.class.getName(), intent.getComponent().getClassName());
		walk.destroyFinished();
		ActivityController<PlayPad> phone = walk.open(PlayPad.class, intent);
		// The box's state reads 1 before the phone's stream is ready, and idling then lets the
		// phone settle.
		until(1, () -> box("state"));
		Shell.idle();
		return phone;
	}

	/** Leaves the TV screen by the back key; the system runs the service start it asks for. */
	private void back(PlayTV tv) throws Exception {
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tv.isFinishing());
		walk.destroyFinished();
		// Leaving asks for a service start, which Robolectric only runs here; that service posts
		// the notification.
		walk.shell.runServices();
	}

	private int box(String key) {
		return rc.box().get(key).getAsInt();
	}

	/** The id of what the box plays. */
	private String playing() {
		// The content entry at the box's playingIndex, read as its contentID.
		return rc.box().getAsJsonArray("contentList").get(box("playingIndex")).getAsJsonObject().get("contentID").getAsString();
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Null when no notification is posted, which marks an ended session.
		return all.isEmpty() ? null : all.get(0);
	}
}
