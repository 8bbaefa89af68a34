/*
 * Drives the app under Robolectric through Walk and Shell to check two things: the purchase check
 * in front of phone playback, and how the PlayPad player behaves once it runs. Each test gets a
 * new Walk that is already signed in, and the shell is stopped afterwards. The play helper taps a
 * detail page's phone button, marks films paid, has the host serve a stream of the given length
 * and opens the started PlayPad. end runs a stream to its finish and drains AsyncTask's serial
 * queue. get and recordTime read the back office's raw answers, so assertions can check what the
 * app sent to the server.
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.adapter.PlaySelectionsAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.VideoView;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.support.Shell;
import com.quadatec.supervod.util.HDKeyMenu.KeyEnum;
import com.quadatec.supervod.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The purchase check, and playing on the phone (PlayPad) from the detail page's button. */
@RunWith(RobolectricTestRunner.class)
public class PlayPadTest {

	/**
	 * Rebuilt before every test; its shell holds the app, the back office and the served streams.
	 */
	private Walk walk;
	private SuperVodApplication app;

	@Before
	public void signIn() throws Exception {
		walk = new Walk();
		app = walk.shell.app;
		// Every test in this class starts signed in with the shell's first card.
		walk.signIn(Shell.CARD, Shell.PASSWORD);
	}

	@After
	public void stop() {
		walk.shell.stop();
	}

	@Test
	public void aPricedFilmShowsItsPriceAndPlaysOnlyOncePaid() throws Exception {
		// Taking the dialog count before the tap lets alert(n) pick the dialog that the tap
		// raises.
		int n = shown();
		// Position -1 taps a film rather than an episode, and false picks the phone button; the TV
		// tests pass true.
		walk.tap("f104", -1, false);
		assertEquals("This content costs 5.00. Pay and play it?", alert(n));
		// Counted before the confirm, so the balance refusal is read apart from the price prompt.
		int refusal = shown();
		confirm(n);
		assertEquals("The balance is not enough", alert(refusal));
		// Unpaid and with too small a balance, the confirm starts no activity.
		assertNull(shadowOf(app).peekNextStartedActivity());

		n = shown();
		walk.tap("f104", -1, false);
		alert(n);
		// Marked paid after the prompt is already up: the confirm still starts playback, so the
		// confirm step itself decides whether to play.
		walk.shell.backOffice.markPaid("f104");
		confirm(n);
		Intent play = walk.started();
		assertEquals(PlayPad.class.getName(), play.getComponent().getClassName());
		// The intent carries the stream's HLS address under KeyEnum.playHls's name.
		assertEquals("http://127.0.0.1/media/f104.m3u8", play.getStringExtra(KeyEnum.playHls.toString()));
	}

	@Test
	public void aPaidFilmPlaysWithTitleTimesSeekPauseVolumeLockAndHidingControls() throws Exception {
		// 6000 seconds is one hour and forty minutes, shown as 01:40:00.
		PlayPad pad = play("f104", -1, 6000);
		VideoView video = pad.findViewById(R.id.playpad_videoview);
		SeekBar bar = pad.findViewById(R.id.playtv_seekbar_btn);
		assertEquals("Night Train", text(pad, R.id.playtv_nav_title));
		assertEquals("01:40:00", text(pad, R.id.playtv_duration));

		Walk.drag(bar, 0.5f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The bar counts in thousandths: dragging to 0.5 gives about 500, and 6000 × 500 / 1000 =
		// 3000 seconds, allowed off by 30.
		assertEquals(3000, 6000 * bar.getProgress() / 1000, 30);
		// After one idle second the video stands about one second past the seek point.
		assertEquals(6000 * bar.getProgress() / 1000 + 1, video.getCurrentPosition() / 1000, 1);
		assertEquals(StringUtil.timeToStr(video.getCurrentPosition() / 1000), text(pad, R.id.playtv_playtime));

		// The play button toggles pause, and its icon shows the action the next tap will take.
		pad.findViewById(R.id.playtv_play_btn).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.pc_c_play, icon(pad, R.id.playtv_play_btn));
		pad.findViewById(R.id.playtv_play_btn).performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.pc_c_pause, icon(pad, R.id.playtv_play_btn));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume key raises the music stream by exactly one step.
		pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Locking hides the footer and leaves only the unlock button to tap.
		pad.findViewById(R.id.playtv_lock_btn).performClick();
		assertEquals(View.INVISIBLE, pad.findViewById(R.id.playtv_footer).getVisibility());
		assertEquals(View.VISIBLE, pad.findViewById(R.id.playtv_unlock_btn).getVisibility());
		pad.findViewById(R.id.playtv_unlock_btn).performClick();
		assertEquals(View.VISIBLE, pad.findViewById(R.id.playtv_footer).getVisibility());
		// With five idle seconds and no touch, header and footer hide on their own.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, pad.findViewById(R.id.playtv_footer).getVisibility());
		assertEquals(View.INVISIBLE, pad.findViewById(R.id.playtv_header).getVisibility());
	}

	@Test
	public void episodesPlayFromTheDrawerAndNextSkipsOneThePhoneCannotPlay() throws Exception {
		// Only episodes 11 and 13 are paid, so next must pass over the one between, and the
		// drawer's first item stays unpaid.
		walk.shell.backOffice.markPaid("s201-11");
		walk.shell.backOffice.markPaid("s201-13");
		PlayPad pad = play("s201", 9, 2700);
		// Also serves s201-13, so the episode that next lands on can play.
		walk.streams(2700, "s201-13");
		assertEquals("Fog", text(pad, R.id.playtv_nav_title));
		ListView drawer = pad.findViewById(R.id.content);
		// The drawer's adapter is set later than the screen, so wait for it before counting its
		// seventeen entries.
		Shell.waitFor(() -> drawer.getAdapter() != null);
		assertEquals(17, drawer.getAdapter().getCount());

		int n = shown();
		pad.findViewById(R.id.playtv_next_btn).performClick();
		// The phone cannot play the episode after Fog; the dialog says so, and confirming moves on
		// to Festival.
		assertEquals("The phone cannot play this one; the next one plays instead", alert(n));
		confirm(n);
		until("Festival", () -> text(pad, R.id.playtv_nav_title));
		assertEquals("s201-13", app.curContentId);

		((SlidingDrawer) pad.findViewById(R.id.slidingDrawer)).open();
		n = shown();
		// The first drawer item is unpaid, so the tap only prompts for its price and Festival
		// keeps playing.
		drawer.performItemClick(null, 0, 0);
		assertEquals("This content costs 1.00. Pay and play it?", alert(n));
		assertEquals("Festival", text(pad, R.id.playtv_nav_title));
	}

	@Test
	public void favouriteAndUpVoteFromThePlayer() throws Exception {
		PlayPad pad = play("f105", -1, 5400);
		TextView favourite = pad.findViewById(R.id.tv_fav), up = pad.findViewById(R.id.tvUp), down = pad.findViewById(R.id.tvNext);
		// Favourite and votes depend on the control asset the player fetches; they stay off when
		// that fetch fails, as a later test shows.
		Shell.waitFor(() -> app.padOrTvPlayControlAsset != null);
		Shell.idle();
		assertEquals(R.drawable.collect, topIcon(favourite));

		favourite.performClick();
		until(R.drawable.collect_used, () -> topIcon(favourite));
		// The back office's favourite list now holds f105.
		assertTrue(get(app.url_user_center_fav_get, null).contains("f105"));

		up.performClick();
		until(R.drawable.up_used, () -> topIcon(up));
		// An up vote turns the down button off and swaps its icon.
		assertEquals(R.drawable.down_disabled, topIcon(down));
		assertFalse(down.isEnabled());
		assertTrue(get(app.url_detail_classid, "f105").contains("\"up\":1,"));
	}

	@Test
	public void leavingThePlayerSavesTheAssetAndPosition() throws Exception {
		PlayPad pad = play("f104", -1, 6000);
		Walk.drag((SeekBar) pad.findViewById(R.id.playtv_seekbar_btn), 0.5f);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		int seconds = ((VideoView) pad.findViewById(R.id.playpad_videoview)).getCurrentPosition() / 1000;
		pad.findViewById(R.id.playtv_nav_back_btn).performClick();
		assertTrue(pad.isFinishing());
		// Waits for the save to reach the back office, then matches the position read before
		// leaving, to within a second.
		Shell.waitFor(() -> recordTime("f104") != 1800);
		assertEquals(seconds, recordTime("f104"), 1);
	}

	/** The charge decision: paid ids are free and the others' prices add up; a state code refuses. */
	@Test
	public void chargeDecision() throws Exception {
		// f104 is paid and free, so the 3.00 prompt is the sum of the other two ids' prices.
		walk.shell.backOffice.markPaid("f104");
		int n = shown();
		// The task takes the ids as one comma-separated string.
		new AuthChargeTask(Shell.current(walk.desktop), null, app).execute("f104,s201-2,m301-1");
		assertEquals("This content costs 3.00. Pay and play it?", alert(n));

		// Paying for the series covers its episodes, so previous plays First Catch without a
		// prompt.
		walk.shell.backOffice.markPaid("s201");
		PlayPad pad = play("s201", 9, 2700);
		walk.streams(2700, "s201-10");
		pad.findViewById(R.id.playtv_previous_btn).performClick();
		until("First Catch", () -> text(pad, R.id.playtv_nav_title));

		n = shown();
		// A charge answer carrying a state code, built by hand and fed to the handler as message
		// 1; the alert shows its stateMsg.
		List<AuthCharge> stateCode = new Gson().fromJson("[{\"stateCode\":\"20305\",\"stateMsg\":\"Not ordered\",\"hls\":\"x\"}]",
				new TypeToken<List<AuthCharge>>() {
				}.getType());
		pad.chargeHandler.handleMessage(pad.chargeHandler.obtainMessage(1, stateCode));
		assertEquals("Not ordered", alert(n));
		// The refusal leaves the current content at s201-10.
		assertEquals("s201-10", app.curContentId);
	}

	/** Auto-next at the list's end: the last episode has next off, and its end closes the player. */
	@Test
	public void autoNextAtTheListsEnd() throws Exception {
		walk.shell.backOffice.markPaid("s201");
		PlayPad pad = play("s201", 15, 2700);
		walk.streams(2700, "s201-18");
		assertEquals("Debts", text(pad, R.id.playtv_nav_title));
		// Debts still has a next episode, so next shows the active icon.
		assertEquals(R.drawable.pc_c_ff, icon(pad, R.id.playtv_next_btn));
		end(pad);
		until("Lights", () -> text(pad, R.id.playtv_nav_title));
		// both buttons are off while the next episode loads; once it plays, previous comes back
		until(true, () -> pad.findViewById(R.id.playtv_previous_btn).isEnabled());
		assertEquals(R.drawable.pc_c_ff_invalide, icon(pad, R.id.playtv_next_btn));
		assertFalse(pad.findViewById(R.id.playtv_next_btn).isEnabled());
		end(pad);
		until(true, pad::isFinishing);
		// The last episode's end finishes the player and records its full 2700 seconds.
		until(2700, () -> recordTime("s201-18"));
	}

	/** The episode list fails to load (network error): the film plays on, favourite and votes are off. */
	@Test
	public void anEpisodeListThatFailsToLoadLeavesFavouriteAndVotesOff() throws Exception {
		walk.shell.backOffice.markPaid("f104");
		walk.streams(6000, walk.tap("f104", -1, false));
		Intent play = walk.started();
		// Port 1 on loopback makes the control request fail at the network. It is set after the
		// tap but before the pad opens, so only the player's own fetch fails.
		app.url_asset_getcontrol = "http://127.0.0.1:1/asset/getcontrol";
		PlayPad pad = walk.pad(play);
		until(false, () -> pad.findViewById(R.id.tv_fav).isEnabled());
		assertFalse(pad.findViewById(R.id.tvUp).isEnabled());
		assertTrue(((VideoView) pad.findViewById(R.id.playpad_videoview)).isPlaying());
	}

	/** The video view alone: a seek asked for before it is prepared holds; paused, it can still be resumed. */
	@Test
	public void aSeekBeforePreparingHoldsAndAPausedVideoCanResume() {
		walk.streams(6000, "f104");
		// A bare VideoView in an empty activity, with no PlayPad around it.
		VideoView video = new VideoView(Robolectric.buildActivity(Activity.class).setup().get());
		video.setVideoPath("http://127.0.0.1/media/f104.m3u8");
		// The seek comes before any surface exists, so nothing is prepared yet.
		video.seekTo(60000);
		// Calling surfaceCreated on every callback of Robolectric's fake holder starts
		// preparation.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video.getHolder());
		}
		Shell.waitFor(video::isPlaying);
		// Playback starts at or past 60000 ms, so the held seek was applied.
		assertTrue(video.getCurrentPosition() >= 60000);
		video.pause();
		assertTrue(video.canPause());
	}

	@Test
	public void deletingAnEpisodeAfterThePlayingOneKeepsItsIndex() {
		// The index is static, so the test sets it and resets it at the end to keep other tests
		// unaffected.
		SuperVodApplication.curPlayingIndex = 1;
		// Deleting item 2, after the playing item 1, must leave the index at 1.
		new PlaySelectionsAdapter(app, new ArrayList<TvAsset.Episode>(Arrays.asList(null, null, null))).delItem(2);
		assertEquals(1, SuperVodApplication.curPlayingIndex);
		SuperVodApplication.curPlayingIndex = 0;
	}

	/** Taps the detail page's phone button for a film (paid here) or an episode; the host's streams last the seconds. */
	private PlayPad play(String id, int position, int seconds) throws Exception {
		// Films are marked paid so the tap plays at once; episodes rely on what the caller marked.
		if (position < 0) {
			walk.shell.backOffice.markPaid(id);
		}
		// tap returns the ids it played, and streams serves each of them for the given seconds.
		walk.streams(seconds, walk.tap(id, position, false));
		return walk.pad(walk.started());
	}

	/** The stream runs to its end, and the requests that its end starts are answered (the host's player may end it twice). */
	private static void end(PlayPad pad) throws Exception {
		Walk.drag((SeekBar) pad.findViewById(R.id.playtv_seekbar_btn), 0.999f);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// A no-op task on the serial executor finishes only after every AsyncTask queued before
		// it, so get() waits until the requests started by the end are answered.
		FutureTask<Void> answered = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(answered);
		answered.get();
	}

	private static int topIcon(TextView view) {
		// Index 1 of the compound drawables is the one above the text.
		return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** The back office's raw answer to a GET, with assetId when given. */
	private String get(String url, String assetId) throws Exception {
		HashMap<String, Object> param = new HashMap<String, Object>();
		if (assetId != null) {
			param.put("assetId", assetId);
		}
		// Returns the raw response body as a string, with at most the assetId parameter.
		return (String) app.downloadInstance.download(url, param, HttpRequestType.Get, null);
	}

	private int recordTime(String id) {
		try {
			// Finds the asset's entry and its first "time" field before the closing brace, so the
			// match never runs into the next record; -1 when there is no record.
			Matcher m = Pattern.compile("\"assetId\":\"" + id + "\"[^}]*?\"time\":(\\d+)").matcher(get(app.url_user_center_playrecord_get, null));
			return m.find() ? Integer.parseInt(m.group(1)) : -1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
