/*
 * Drives the Live and catch-up tabs of a signed-in Shell through their screens and checks what
 * each list, button, dialog and player shows, then checks the rules behind them and their error
 * paths. Each test gets a fresh Shell in signIn and stops it in stop; tests reach screens only
 * through the desktop's tab bar and buttons, then take the page now on show from Shell.current.
 * Lists and dialogs load asynchronously, so helpers such as rows, details and alertMessage wait
 * with Shell.waitFor before a test reads anything. Expected programme texts come from the fixed
 * day schedules below, together with onAir, which picks the programme airing at the current clock
 * time.
 */
package com.quadatec.supervod.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.back.TvBackEpg;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.live.Live;
import com.quadatec.supervod.activity.live.OTTLive;
import com.quadatec.supervod.activity.live.OTTLiveDetails;
import com.quadatec.supervod.activity.live.ProgramActivity;
import com.quadatec.supervod.activity.live.ProgramDetails;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.OttLiveListViewAdapter;
import com.quadatec.supervod.adapter.ProgramExpandableListAdapter;
import com.quadatec.supervod.bean.Channel;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.customview.VerticalSeekBar;
import com.quadatec.supervod.support.Shell;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Live TV and catch-up, from the Live and catch-up tabs of the signed-in shell against
 * the stand-ins; then the rules they rest on and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/** Day schedules of o1, c2 and c3 in backoffice.json */
	private static final String[] CINEMA_NET = { "00:00 Late Film", "08:00 Cartoons", "13:00 Matinee",
			"20:00 Prime Film" };
	/**
	 * Same form as the schedule above: onAir parses the first five characters as the start time,
	 * and assertOnAir widens the first space to two to match the row text.
	 */
	private static final String[] FINANCE = { "00:00 Replay", "07:00 Opening Bell", "11:30 Midday Markets",
			"15:00 Closing Bell", "20:00 Money Talk" };
	private static final String[] SPORTS_ONE = { "00:00 Highlights", "08:00 Football Live", "12:00 Table Tennis",
			"16:00 Basketball", "22:00 Sports Tonight" };

	/**
	 * Shell is created anew for every test, and the desktop it returns hosts every screen the test
	 * opens.
	 */
	private Shell shell;
	private Desktop desktop;

	/**
	 * signIn comes first because it yields the desktop; the services are started only afterwards.
	 */
	@Before
	public void signIn() throws Exception {
		shell = new Shell();
		desktop = shell.signIn();
		shell.runServices();
	}

	@After
	public void stop() {
		shell.stop();
	}

	@Test
	public void liveTabOpensOttLiveOrTheTvGuide() {
		// Tab index 2 of the desktop bar is Live; its two buttons open the OTT list and the TV
		// guide.
		Activity live = tab(2);
		assertTrue(live instanceof Live);
		live.findViewById(R.id.live_ott_btn).performClick();
		Activity ottLive = Shell.current(desktop);
		assertTrue(ottLive instanceof OTTLive);
		rows(ottLive, R.id.ott_listview);
		// The back button must show the Live page again, which the test proves by matching its
		// decor view against the current view of the desktop's ViewFlipper.
		ottLive.findViewById(R.id.back_btn).performClick();
		assertEquals(live.getWindow().getDecorView(), ((ViewFlipper) desktop.findViewById(R.id.desktop_vf)).getCurrentView());
		live.findViewById(R.id.live_program_btn).performClick();
		assertTrue(Shell.current(desktop) instanceof ProgramActivity);
		rows(Shell.current(desktop), R.id.program_listview);

		// Choosing the Live tab again gives a Live page whose search button opens SearchShow.
		Activity again = tab(2);
		again.findViewById(R.id.home_search_btn).performClick();
		assertTrue(Shell.current(desktop) instanceof SearchShow);
	}

	@Test
	public void ottListShowsEachChannelWithItsCurrentAndNextProgramme() {
		// Four OTT channels are listed; only the first row's programme texts are checked, against
		// the Cinema Net schedule.
		ListView list = rows(ottLive(), R.id.ott_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertOnAir(list.getChildAt(0), "Cinema Net", CINEMA_NET);
		assertEquals("Classic Net", text(list.getChildAt(1), R.id.channel_title));
	}

	@Test
	public void watchAnOttChannelOnThePhone() {
		// Marking o1 paid skips the price dialog, so details(0) returns once the video path is set
		// and playback has started.
		shell.backOffice.markPaid("o1");
		Activity details = details(0);
		VideoView video = (VideoView) details.findViewById(R.id.ott_videoview);
		assertTrue(video.isPlaying());
		assertEquals("http://127.0.0.1/media/o1.m3u8", shadowOf(video).getVideoPath());
		assertEquals("Cinema Net", text(details, R.id.details_title));
		// play_btn toggles pause and resume on the same VideoView.
		details.findViewById(R.id.play_btn).performClick();
		assertFalse(video.isPlaying());
		details.findViewById(R.id.play_btn).performClick();
		assertTrue(video.isPlaying());

		// scale_btn switches to full screen: the desktop asks for landscape, hides its tab bar and
		// the guide list, and shows the volume bar.
		details.findViewById(R.id.scale_btn).performClick();
		Shell.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, desktop.getRequestedOrientation());
		assertEquals(View.GONE, desktop.findViewById(R.id.desktop_bar).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.ott_details_listview).getVisibility());
		VerticalSeekBar volume = (VerticalSeekBar) details.findViewById(R.id.ott_play_sound_bar);
		assertEquals(View.VISIBLE, volume.getVisibility());
		// 拖到音量条顶端：最大音量
		volume.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		volume.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
		// The volume is read back from the system AudioManager, so the drag has to reach the real
		// music stream, not just move the bar.
		AudioManager audio = (AudioManager) details.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// After five idle seconds the playback controls hide, and a tap on the video frame brings
		// them back.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.GONE, details.findViewById(R.id.play_control_layout).getVisibility());
		details.findViewById(R.id.play_framelayout).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.play_control_layout).getVisibility());

		// Both play_back_btn and the back key leave full screen for portrait, and playback carries
		// on without a pause.
		details.findViewById(R.id.play_back_btn).performClick();
		assertPortrait(details);
		details.findViewById(R.id.scale_btn).performClick();
		// The key goes to the desktop because the details page is hosted inside it.
		desktop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertPortrait(details);
		assertTrue(video.isPlaying());
	}

	@Test
	public void ottChannelsGuideForTodayAndTheNextSixDays() {
		// The week bar holds seven buttons and the guide starts on today; the fourth button loads
		// the schedule for three days ahead, paints itself white and leaves the others gray.
		Activity details = details(0);
		LinearLayout week = (LinearLayout) details.findViewById(R.id.week_layout);
		ListView guide = rows(details, R.id.ott_details_listview);
		assertEquals(7, week.getChildCount());
		assertEquals(LocalDate.now(), dayOf(guide));
		week.getChildAt(3).performClick();
		// The schedule loads asynchronously, so the test waits for the first programme's day to
		// change before checking it.
		Shell.waitFor(() -> LocalDate.now().plusDays(3).equals(dayOf(guide)));
		assertEquals(LocalDate.now().plusDays(3), dayOf(guide));
		assertEquals(CINEMA_NET.length, guide.getAdapter().getCount());
		assertEquals(white(), ((Button) week.getChildAt(3)).getCurrentTextColor());
		assertEquals(gray(), ((Button) week.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void tvGuideGroupsTheChannelsByCategory() {
		// Two categories are shown, with only the first expanded, so the visible rows are News,
		// its channels City News and Finance, then the Sports header at row 3.
		ExpandableListView guide = rows(tvGuide(), R.id.program_listview);
		assertEquals(2, guide.getExpandableListAdapter().getGroupCount());
		assertTrue(guide.isGroupExpanded(0));
		assertFalse(guide.isGroupExpanded(1));
		assertEquals("News", text(guide.getChildAt(0), R.id.groupName));
		assertEquals("City News", text(guide.getChildAt(1), R.id.channel_title));
		assertOnAir(guide.getChildAt(2), "Finance", FINANCE);
		assertEquals("Sports", text(guide.getChildAt(3), R.id.groupName));
	}

	@Test
	public void playALiveChannelOnTheTv() {
		ExpandableListView guide = rows(tvGuide(), R.id.program_listview);
		// The toast count is taken first so each wait counts only the toasts this click causes.
		int toasts = ShadowToast.shownToastCount();
		// The first channel click connects to the remote-control server, which then reports c1 as
		// the first entry of the box's content list.
		guide.getChildAt(1).findViewById(R.id.channel_layout).performClick();
		Shell.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(shell.app.getString(R.string.ott_playtv_success), ShadowToast.getTextOfLatestToast());
		assertEquals("c1", playingOnTheBox());
		// 已连上：下一个频道直接发给机顶盒
		guide.getChildAt(2).findViewById(R.id.channel_layout).performClick();
		Shell.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(shell.app.getString(R.string.ott_playtv_success), ShadowToast.getTextOfLatestToast());
		assertEquals("c2", playingOnTheBox());
	}

	@Test
	public void aChannelsSevenDayGuideMarksTheCurrentProgramme() {
		// In ProgramDetails the current programme's name is yellow, unlike OTTLiveDetails where it
		// is white.
		Activity details = financeGuide();
		ListView guide = rows(details, R.id.programe_week_listview);
		assertEquals(LocalDate.now(), dayOf(guide));
		assertEquals(List.of(onAir(FINANCE)), positionsIn(guide, row -> yellow() == nameColour(row)));
		((LinearLayout) details.findViewById(R.id.week_layout)).getChildAt(3).performClick();
		Shell.waitFor(() -> LocalDate.now().plusDays(3).equals(dayOf(guide)));
		assertEquals(LocalDate.now().plusDays(3), dayOf(guide));
		// A programme's time span runs from its start to the next one's start, so Replay in the
		// Finance schedule reads 00:00 -- 07:00.
		assertEquals("Replay", text(guide.getChildAt(0), R.id.detail_item_name));
		assertEquals("00:00 -- 07:00", text(guide.getChildAt(0), R.id.detail_item_date));
	}

	@Test
	public void catchUpTabShowsTheGridOfCatchUpChannels() {
		// Tab index 3 is catch-up; its grid lists only channels with catch-up, which here are City
		// News, Sports One and Outdoor.
		Activity tvBack = tab(3);
		GridView grid = rows(tvBack, R.id.channelBackGrid);
		assertEquals("Catch-up", text(tvBack, R.id.channel_top_title));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.channel_name));
		}
		assertEquals(List.of("City News", "Sports One", "Outdoor"), names);
	}

	@Test
	public void aCatchUpChannelsProgrammesByDay() {
		GridView grid = rows(tab(3), R.id.channelBackGrid);
		// Grid item 1 is Sports One, which opens its TvBackEpg on today's schedule.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity epg = Shell.current(desktop);
		assertTrue(epg instanceof TvBackEpg);
		ListView list = rows(epg, R.id.showback_lv_list);
		assertEquals("Sports One", text(epg, R.id.channel_top_title));
		assertEquals(LocalDate.now(), dayOf(list));
		assertEquals("Highlights", text(list.getChildAt(0), R.id.tvbackepg_prg_item_name));
		assertEquals("00:00 -- 08:00", text(list.getChildAt(0), R.id.tvbackepg_prg_item_time));
		// Catch-up days run backwards from today, so the third button loads the day two days ago.
		epg.findViewById(R.id.tvback_week_three).performClick();
		Shell.waitFor(() -> LocalDate.now().minusDays(2).equals(dayOf(list)));
		assertEquals(LocalDate.now().minusDays(2), dayOf(list));
		assertEquals(SPORTS_ONE.length, list.getAdapter().getCount());
	}

	/** 当前节目：assetId等于curAsset的那一条；别的日子curAsset为空，没有一条标出 */
	@Test
	public void theCurrentProgrammeIsTheOneWhoseAssetIdIsCurAsset() {
		Activity details = details(0);
		ListView guide = rows(details, R.id.ott_details_listview);
		// The guide scrolls so the current programme is on screen, and only that row shows its
		// time and a white name.
		int now = onAir(CINEMA_NET);
		assertTrue(now >= guide.getFirstVisiblePosition() && now <= guide.getLastVisiblePosition());
		assertEquals(List.of(now), positionsIn(guide, row -> row.findViewById(R.id.detail_item_date).isShown()));
		assertEquals(List.of(now), positionsIn(guide, row -> white() == nameColour(row)));
		((LinearLayout) details.findViewById(R.id.week_layout)).getChildAt(1).performClick();
		Shell.waitFor(() -> LocalDate.now().plusDays(1).equals(dayOf(guide)));
		// On any other day no row is marked, because that day's curAsset is empty.
		assertEquals(List.of(), positionsIn(guide, row -> row.findViewById(R.id.detail_item_date).isShown()));

		// The Finance guide follows the same rule: the next day has no yellow row.
		ListView finance = rows(financeGuide(), R.id.programe_week_listview);
		((LinearLayout) Shell.current(desktop).findViewById(R.id.week_layout)).getChildAt(1).performClick();
		Shell.waitFor(() -> LocalDate.now().plusDays(1).equals(dayOf(finance)));
		assertEquals(List.of(), positionsIn(finance, row -> yellow() == nameColour(row)));
	}

	/** 日期按钮：OTT节目单今天起往后，节目单(两行，选中的带日期)往后并取那天，回看往前 */
	@Test
	public void theWeekButtonsNameTheirDays() {
		// The OTT week bar reads Today and then short weekday names for the following days.
		LinearLayout ott = (LinearLayout) details(0).findViewById(R.id.week_layout);
		for (int i = 0; i < 7; i++) {
			assertEquals(i == 0 ? "Today" : weekday(i, TextStyle.SHORT), label(ott, i));
		}

		Activity details = financeGuide();
		LinearLayout week = (LinearLayout) details.findViewById(R.id.week_layout);
		// ProgramDetails puts the month and day on a second line, separated by CRLF, only under
		// the selected button; selecting day 5 moves it there and leaves Today bare.
		assertEquals("Today\r\n" + monthDay(0), label(week, 0));
		for (int i = 1; i < 7; i++) {
			assertEquals(weekday(i, TextStyle.FULL), label(week, i));
		}
		week.getChildAt(5).performClick();
		assertEquals("Today", label(week, 0));
		assertEquals(weekday(5, TextStyle.FULL) + "\r\n" + monthDay(5), label(week, 5));
		ListView guide = (ListView) details.findViewById(R.id.programe_week_listview);
		Shell.waitFor(() -> LocalDate.now().plusDays(5).equals(dayOf(guide)));
		assertEquals(LocalDate.now().plusDays(5), dayOf(guide));

		GridView grid = rows(tab(3), R.id.channelBackGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity epg = Shell.current(desktop);
		rows(epg, R.id.showback_lv_list);
		// Catch-up buttons carry a short weekday, a newline and the month and day, with button i
		// being i days before today.
		int[] buttons = { R.id.tvback_week_one, R.id.tvback_week_two, R.id.tvback_week_three, R.id.tvback_week_four,
				R.id.tvback_week_five, R.id.tvback_week_six, R.id.tvback_week_seven };
		for (int i = 0; i < 7; i++) {
			assertEquals(weekday(-i, TextStyle.SHORT) + "\n" + monthDay(-i), text(epg, buttons[i]));
		}
	}

	/** 节目单按类别分组：后面一组的频道取节目列表里排在前面各组之后的那些 */
	@Test
	public void theTvGuideGroupsByCategoryAndEachChannelKeepsItsProgrammes() {
		// Collapsing News and expanding Sports leaves the two headers first, then the Sports
		// channels, whose programmes come after News in the programme list.
		ExpandableListView guide = rows(tvGuide(), R.id.program_listview);
		guide.collapseGroup(0);
		guide.expandGroup(1);
		Shell.idle();
		assertEquals("News", text(guide.getChildAt(0), R.id.groupName));
		assertEquals("Sports", text(guide.getChildAt(1), R.id.groupName));
		assertOnAir(guide.getChildAt(2), "Sports One", SPORTS_ONE);
		assertEquals("Outdoor", text(guide.getChildAt(3), R.id.channel_title));
	}

	/** A row reused for a channel with nothing on air shows nothing of the channel it showed before */
	@Test
	public void aReusedRowShowsNoProgrammeOfItsEarlierChannel() {
		// The adapters are built directly: channel A's curAsset is a1 (One), and channel B's
		// curAsset is empty.
		List<Channel> groups = new Gson().fromJson("[{type:News,listchannel:[{name:A},{name:B}]}]",
				new TypeToken<List<Channel>>() {
				}.getType());
		List<Program> programs = new Gson().fromJson("[{curAsset:a1,programs:[{assetId:a1,title:One},{assetId:a2,title:Two}]},"
				+ "{curAsset:'',programs:[{assetId:b1,title:Three}]}]", new TypeToken<List<Program>>() {
				}.getType());
		Activity screen = Shell.current(desktop);
		ViewGroup parent = new LinearLayout(screen);
		OttLiveListViewAdapter ott = new OttLiveListViewAdapter(screen, groups.get(0).getListchannel(), programs);
		ProgramExpandableListAdapter guide = new ProgramExpandableListAdapter(screen, groups, programs, shell.app, new Handler());
		// The row made for A is passed back as convertView for B, so the adapters must clear both
		// programme texts instead of leaving A's on screen.
		for (View row : new View[] { ott.getView(1, ott.getView(0, null, parent), parent),
				guide.getChildView(0, 1, true, guide.getChildView(0, 0, false, null, parent), parent) }) {
			assertEquals("B", text(row, R.id.channel_title));
			assertEquals("", text(row, R.id.channel_curr_program));
			assertEquals("", text(row, R.id.channel_currnext_program));
		}
	}

	@Test
	public void noOttChannelSaysSo() {
		// Taking all four OTT channels offline empties the list, and opening it shows the
		// live_nochannel_data alert.
		for (String id : new String[] { "o1", "o2", "o3", "o4" }) {
			shell.backOffice.takeOffline(id);
		}
		ottLive();
		assertEquals(shell.app.getString(R.string.live_nochannel_data), alertMessage(null));
	}

	@Test
	public void anUnpaidChannelAsksForThePriceAndARefusedPaymentSaysWhy() {
		// Channel o2 is not marked paid, so opening it brings a price dialog first; paying is
		// refused, the refusal text follows, and no video path is ever set.
		Activity details = details(1);
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This content costs 5.00. Pay and play it?", alertMessage(null));
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("The balance is not enough", alertMessage(price));
		assertNull(shadowOf((VideoView) details.findViewById(R.id.ott_videoview)).getVideoPath());
	}

	@Test
	public void anUnreachableRemoteControlServerSaysSo() {
		ExpandableListView guide = rows(tvGuide(), R.id.program_listview);
		// The server is stopped only after the guide has loaded, so the failure comes from the
		// click; the connect-failure toast shows and the app's playStatus stays false.
		shell.rcServer.stop();
		guide.getChildAt(1).findViewById(R.id.channel_layout).performClick();
		Shell.waitFor(() -> ShadowToast.showedToast(shell.app.getString(R.string.ott_connect_failture)));
		assertTrue(ShadowToast.showedToast(shell.app.getString(R.string.ott_connect_failture)));
		assertFalse(shell.app.playStatus);
	}

	private Activity tab(int i) {
		((GridView) desktop.findViewById(R.id.desktop_bar)).performItemClick(null, i, i);
		return Shell.current(desktop);
	}

	private Activity ottLive() {
		tab(2).findViewById(R.id.live_ott_btn).performClick();
		return Shell.current(desktop);
	}

	private Activity tvGuide() {
		tab(2).findViewById(R.id.live_program_btn).performClick();
		return Shell.current(desktop);
	}

	/** 点OTT频道列表的一行，打开它的详情(播放与节目单) */
	private Activity details(int row) {
		ListView list = rows(ottLive(), R.id.ott_listview);
		list.performItemClick(list.getChildAt(row), row, row);
		Activity details = Shell.current(desktop);
		assertTrue(details instanceof OTTLiveDetails);
		// Details are ready once a real alert (such as the price dialog, not the progress dialog)
		// shows or the video gets its path, so this helper serves paid and unpaid channels alike.
		Shell.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| shadowOf((VideoView) details.findViewById(R.id.ott_videoview)).getVideoPath() != null);
		return details;
	}

	/** 节目单里Finance(c2)的详情按钮 */
	private Activity financeGuide() {
		ExpandableListView guide = rows(tvGuide(), R.id.program_listview);
		guide.getChildAt(2).findViewById(R.id.show_detail_btn).performClick();
		Activity details = Shell.current(desktop);
		assertTrue(details instanceof ProgramDetails);
		rows(details, R.id.programe_week_listview);
		return details;
	}

	/** The list once it shows rows */
	@SuppressWarnings("unchecked")
	private static <T extends ViewGroup> T rows(Activity screen, int id) {
		// The cast is unchecked, so asking for the wrong list type fails with a ClassCastException
		// in the caller.
		T list = (T) screen.findViewById(id);
		Shell.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String label(LinearLayout week, int i) {
		return ((Button) week.getChildAt(i)).getText().toString();
	}

	/** Index of the programme on air now in a day's schedule, as the back office computes it */
	private static int onAir(String[] schedule) {
		int i = 0;
		// The index advances while the next entry has started by now; at 14:00 for CINEMA_NET,
		// 08:00 and 13:00 have started but 20:00 has not, so the result is 2 (Matinee). A
		// programme starting exactly now already counts as on air.
		while (i + 1 < schedule.length && !LocalTime.parse(schedule[i + 1].substring(0, 5)).isAfter(LocalTime.now())) {
			i++;
		}
		return i;
	}

	/** A channel row: its name, "HH:mm  title" of the programme on air and of the next (none after the last) */
	private static void assertOnAir(View row, String name, String[] schedule) {
		int now = onAir(schedule);
		assertEquals(name, text(row, R.id.channel_title));
		// The row puts two spaces after the time, so "13:00 Matinee" is expected as "13:00
		// Matinee"; after the day's last programme the next-programme text is empty.
		assertEquals(schedule[now].replaceFirst(" ", "  "), text(row, R.id.channel_curr_program));
		assertEquals(now + 1 < schedule.length ? schedule[now + 1].replaceFirst(" ", "  ") : "",
				text(row, R.id.channel_currnext_program));
	}

	/** The day of the programmes a list shows, from its first programme's start */
	private static LocalDate dayOf(AdapterView<?> list) {
		// This returns null for an empty or missing adapter, so wait conditions written as
		// date.equals(dayOf(list)) simply stay false until rows load.
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return null;
		}
		// The start time is in epoch seconds and is turned into a date in the system time zone,
		// matching LocalDate.now() in the tests.
		long start = ((ProgramItem) list.getAdapter().getItem(0)).getStartTime();
		return Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static List<Integer> positionsIn(ListView list, java.util.function.Predicate<View> marked) {
		// Only the rows now laid out are tested, and each child index is offset by the first
		// visible position to give the adapter position.
		Shell.idle();
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (marked.test(list.getChildAt(i))) {
				positions.add(list.getFirstVisiblePosition() + i);
			}
		}
		return positions;
	}

	private static int nameColour(View row) {
		return ((TextView) row.findViewById(R.id.detail_item_name)).getCurrentTextColor();
	}

	private int white() {
		return shell.app.getResources().getColor(R.color.supervod_text_color_white);
	}

	private int gray() {
		return shell.app.getResources().getColor(R.color.supervod_text_color_gray);
	}

	private int yellow() {
		return shell.app.getResources().getColor(R.color.supervod_text_color_yellow);
	}

	private static String weekday(int offset, TextStyle style) {
		// A negative offset names an earlier day, as catch-up needs; names are in English to match
		// the app's labels.
		return LocalDate.now().plusDays(offset).getDayOfWeek().getDisplayName(style, Locale.ENGLISH);
	}

	private static String monthDay(int offset) {
		// Month and day as two-digit numbers, for example 03-07.
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("MM-dd"));
	}

	/** The message of the next alert shown after {@code previous} (not a progress dialog) */
	private static String alertMessage(AlertDialog previous) {
		// Waits until the latest dialog is neither previous nor a progress dialog; passing null
		// accepts the first real alert.
		Shell.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String playingOnTheBox() {
		// The box state is JSON, and the channel now playing is the contentID of the first
		// contentList entry.
		return shell.rcServer.box().getAsJsonArray("contentList").get(0).getAsJsonObject().get("contentID").getAsString();
	}

	private void assertPortrait(Activity details) {
		Shell.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, desktop.getRequestedOrientation());
		assertEquals(View.VISIBLE, desktop.findViewById(R.id.desktop_bar).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.ott_details_listview).getVisibility());
		View frame = details.findViewById(R.id.play_framelayout);
		// The video frame keeps a 16:9 shape in portrait; with integer division a 1080-wide frame
		// must be 607 high.
		assertEquals(frame.getWidth() * 9 / 16, frame.getHeight());
	}
}
