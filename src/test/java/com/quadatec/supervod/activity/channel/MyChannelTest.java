package com.quadatec.supervod.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.play.PlayPad;
import com.quadatec.supervod.activity.play.PlayTV;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.DraggableListView;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.service.VideoService;
import com.quadatec.supervod.support.Shell;
import com.quadatec.supervod.util.HDKeyMenu.KeyEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * My channel against the back-office and remote-control stand-ins: adding from a detail page's add
 * button, the list opened from the personal centre, playing it from a row on the TV or the phone,
 * the row playing now, editing.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChannelTest {

	private Shell shell;
	private Desktop d;

	@Before
	public void start() throws Exception {
		shell = new Shell();
		// the service Desktop starts
		Robolectric.buildService(VideoService.class).create();
		// the table outlives a test (Database is a process-wide instance)
		MyChannel.getNewInstance(shell.app).delAllChannel(Shell.CARD);
		MyChannel.getNewInstance(shell.app).delAllChannel(Shell.CARD2);
	}

	@After
	public void stop() {
		shell.app.proxy.disconnect();
		shell.stop();
	}

	@Test
	public void addsAnAssetOrEpisodeFromItsDetailPage() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		assertEquals(text(R.string.mychannel_success), ShadowToast.getTextOfLatestToast());
		addEpisode("s201", 2);
		assertEquals(text(R.string.mychannel_success), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("f101", "s201-3"), saved(Shell.CARD));
	}

	@Test
	public void showsEachRowsPosterTitleStarsAndNoPriceOrStateYet() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		addEpisode("s201", 2);
		DraggableListView list = list(open());

		assertEquals(2, list.getCount());
		View row = row(list, 1);
		assertEquals("Storm Warning", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("8.7", ((TextView) row.findViewById(R.id.item_score)).getText().toString());
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.item_rate)).getRating(), 0.01f);
		assertEquals(View.GONE, row.findViewById(R.id.channel_item_pricelinear).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.playstate).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.multi_img).getVisibility());
	}

	@Test
	public void playsTheListFromARowOnTheTvOrThePhoneThroughThePurchaseCheck() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		addFilm("f104");
		DraggableListView list = list(open());

		Dialog play = tap(list, 1);
		play.findViewById(R.id.playtv).performClick();
		AlertDialog charge = alert();
		assertEquals(String.format(text(R.string.detail_txt_price), 5.0), shadowOf(charge).getMessage());
		charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog refused = alert();
		assertEquals("The balance is not enough", shadowOf(refused).getMessage());
		assertEquals("5.0" + text(R.string.rmb), price(list, 0));

		shell.backOffice.markPaid("f104");
		play.findViewById(R.id.playtv).performClick();
		Robolectric.buildActivity(PlayTV.class, started(PlayTV.class)).setup();
		Shell.waitFor(() -> shell.rcServer.box().get("state").getAsInt() == 2);
		JsonObject box = shell.rcServer.box();
		assertEquals(Shell.CARD, box.get("listID").getAsString());
		assertEquals(1, box.get("playingIndex").getAsInt());
		assertEquals("Night Train", box.getAsJsonArray("contentList").get(1).getAsJsonObject().get("name").getAsString());

		play.findViewById(R.id.playpad).performClick();
		Intent pad = started(PlayPad.class);
		assertEquals(1, pad.getIntExtra(KeyEnum.playingIndex.toString(), -1));
		assertEquals(2, ((List<?>) pad.getSerializableExtra(KeyEnum.contentList.toString())).size());
	}

	@Test
	public void goesToTheListPlayingNowAndReplaysFromAFailedRow() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		addFilm("f104");
		// an earlier play found f104 unavailable
		MyChannel.getNewInstance(shell.app).update(Shell.CARD, MyChannelUtil.ChannelState.DELETE.ordinal(), "f104");
		DraggableListView list = list(open());
		assertEquals(R.drawable.channel_error, icon(list, 1));

		shell.backOffice.markPaid("f104");
		row(list, 1).findViewById(R.id.playstate).performClick();
		Robolectric.buildActivity(PlayTV.class, started(PlayTV.class)).setup();
		Shell.waitFor(() -> shell.app.playStatus);
		assertEquals(1, shell.rcServer.box().get("playingIndex").getAsInt());

		backToTheList();
		assertEquals(0, icon(list, 0));
		assertEquals(R.drawable.channel_curplaystate, icon(list, 1));
		row(list, 1).findViewById(R.id.playstate).performClick();
		PlayTV remote = Robolectric.buildActivity(PlayTV.class, started(PlayTV.class)).setup().get();
		assertEquals("Night Train", ((TextView) remote.findViewById(R.id.playtv_nav_title)).getText().toString());
	}

	@Test
	public void editsDragsDeletesAndSaves() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		addFilm("f104");
		addFilm("f105");
		MyChannelShow screen = open();
		DraggableListView list = list(screen);
		Button edit = (Button) screen.findViewById(R.id.channel_edit);

		edit.performClick();
		assertEquals(text(R.string.mychannel_ok), edit.getText().toString());
		Shell.idle();
		drag(list, 0, 2);
		touch(list, R.id.delete, 0);
		AlertDialog confirm = alert();
		assertEquals(text(R.string.mychannel_commitDel) + "Night Train", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		assertEquals(List.of("f101", "f104", "f105"), saved(Shell.CARD));

		edit.performClick();
		assertEquals(text(R.string.mychannel_edit), edit.getText().toString());
		assertEquals(List.of("f105", "f101"), saved(Shell.CARD));
		assertEquals(2, list.getCount());
	}

	@Test
	public void atMostTenItemsAndUnderTenHours() throws Exception {
		d = shell.signIn();
		for (int pos = 0; pos < 10; pos++) {
			addEpisode("s201", pos); // 45 minutes each
		}
		addEpisode("s201", 10);
		assertEquals(text(R.string.progress_overload), ShadowToast.getTextOfLatestToast());
		assertEquals(10, saved(Shell.CARD).size());

		MyChannel.getNewInstance(shell.app).delAllChannel(Shell.CARD);
		for (String id : new String[] { "f101", "f105", "f106", "f107", "f108", "f109", "f110" }) {
			addFilm(id); // 90 minutes each: 9 hours before the seventh
		}
		addFilm("f111");
		assertEquals(text(R.string.progress_overload), ShadowToast.getTextOfLatestToast());
		assertEquals(7, saved(Shell.CARD).size());
	}

	@Test
	public void anItemIsAddedOnceAndOnlyWhenTheBoxCanPlayIt() throws Exception {
		d = shell.signIn(Shell.CARD2, Shell.PASSWORD2); // SD box
		addFilm("f102"); // SD only
		addFilm("f102");
		assertEquals(text(R.string.mychannel_repeat), ShadowToast.getTextOfLatestToast());
		addFilm("f103"); // HD only
		assertEquals(text(R.string.detail_noplaytv), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("f102"), saved(Shell.CARD2));
	}

	@Test
	public void whileTheListPlaysItsRowShowsAndTheBoxGetsEachEditedOrAddedList() throws Exception {
		// saved on this phone before; the box plays the list, and the phone signs in again
		MyChannel.getNewInstance(shell.app).insert(Shell.CARD2, List.of(savedRow("f101"), savedRow("f104")));
		shell.rcServer.boxPlaysList(Shell.CARD2, 0, "f101", "f104");
		d = shell.signIn(Shell.CARD2, Shell.PASSWORD2);
		Shell.waitFor(() -> Shell.CARD2.equals(shell.app.curListId));

		MyChannelShow screen = open();
		DraggableListView list = list(screen);
		assertEquals(R.drawable.channel_curplaystate, icon(list, 0));
		screen.findViewById(R.id.channel_edit).performClick();
		Shell.idle();
		touch(list, R.id.delete, 0);
		assertEquals(text(R.string.mychannel_nodel), shadowOf(alert()).getMessage());
		drag(list, 1, 0);
		screen.findViewById(R.id.channel_edit).performClick();
		Shell.waitFor(() -> boxList().get(0).equals("f104"));
		assertEquals(List.of("f104", "f101"), boxList());
		assertEquals(1, shell.rcServer.box().get("playingIndex").getAsInt());

		addFilm("f105");
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("The balance is not enough", shadowOf(alert()).getMessage());
		assertEquals(List.of("f104", "f101"), saved(Shell.CARD2));
		shell.backOffice.markPaid("f105");
		addFilm("f105");
		Shell.waitFor(() -> boxList().size() == 3);
		assertEquals(List.of("f104", "f101", "f105"), boxList());
	}

	@Test
	public void afterAPlayEachRowShowsItsStateAndPriceWhereverItIsDragged() throws Exception {
		d = shell.signIn();
		addFilm("f101");
		addFilm("f104");
		// saved while f199 was in the catalogue; it has been withdrawn since
		MyChannel.getNewInstance(shell.app).insert(Shell.CARD, List.of(savedRow("f199")));
		MyChannelShow screen = open();
		DraggableListView list = list(screen);
		shell.backOffice.markPaid("f101");
		tap(list, 0).findViewById(R.id.playtv).performClick();
		Robolectric.buildActivity(PlayTV.class, started(PlayTV.class)).setup();
		Shell.waitFor(() -> shell.app.playStatus);
		backToTheList();
		assertEquals(List.of(R.drawable.channel_curplaystate, 0, R.drawable.channel_error),
				List.of(icon(list, 0), icon(list, 1), icon(list, 2)));
		String rmb = text(R.string.rmb);
		assertEquals(List.of("0.0" + rmb, "5.0" + rmb, ""), List.of(price(list, 0), price(list, 1), price(list, 2)));

		screen.findViewById(R.id.channel_edit).performClick();
		Shell.idle();
		drag(list, 2, 0);
		assertEquals(List.of(R.drawable.channel_error, R.drawable.channel_curplaystate, 0),
				List.of(icon(list, 0), icon(list, 1), icon(list, 2)));
		assertEquals(List.of("", "0.0" + rmb, "5.0" + rmb), List.of(price(list, 0), price(list, 1), price(list, 2)));
	}

	/** Helpers */

	/** a row as saved for an asset, named by its id */
	private static ChannelData savedRow(String id) {
		ChannelData row = new ChannelData();
		row.setAssetId(id);
		row.setName(id);
		row.setInfo("");
		row.setRunTime(5400);
		MediaAsset.MediaType type = row.new MediaType();
		type.setHD(1);
		type.setSD(1);
		type.setPhone(1);
		type.setPad(1);
		row.setMediaType(type);
		return row;
	}

	/** the ids of what the box plays */
	private List<String> boxList() {
		List<String> ids = new ArrayList<String>();
		if (shell.rcServer.box().has("contentList")) {
			shell.rcServer.box().getAsJsonArray("contentList")
					.forEach(c -> ids.add(c.getAsJsonObject().get("contentID").getAsString()));
		}
		return ids;
	}

	/** drags row from by its handle and lets go over row to */
	private static void drag(DraggableListView list, int from, int to) {
		int[] at = centre(list, list.getChildAt(from).findViewById(R.id.iconimg));
		int y = centre(list, list.getChildAt(to))[1];
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at[0], y, 0));
		Shell.idle();
	}

	/** taps the view of row i */
	private static void touch(DraggableListView list, int view, int i) {
		int[] at = centre(list, list.getChildAt(i).findViewById(view));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
		Shell.idle();
	}

	/** the centre of view in the list's coordinates */
	private static int[] centre(DraggableListView list, View view) {
		int[] l = new int[2], v = new int[2];
		list.getLocationInWindow(l);
		view.getLocationInWindow(v);
		return new int[] { v[0] - l[0] + view.getWidth() / 2, v[1] - l[1] + view.getHeight() / 2 };
	}

	/** the user comes back from the TV remote: Desktop and its screen stop and start again */
	private void backToTheList() {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(d);
		instrumentation.callActivityOnStop(d);
		instrumentation.callActivityOnRestart(d);
		instrumentation.callActivityOnStart(d);
		instrumentation.callActivityOnResume(d);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** the play-state icon of row i, 0 when hidden */
	private static int icon(DraggableListView list, int i) {
		View state = row(list, i).findViewById(R.id.playstate);
		return state.getVisibility() == View.VISIBLE ? shadowOf(state.getBackground()).getCreatedFromResId() : 0;
	}

	private String text(int id) {
		return shell.app.getString(id);
	}

	private MediaAsset detail(String id) throws Exception {
		// fetched as DetailShowStrategy fetches the asset a detail page shows
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("assetId", id);
		MediaAsset asset = (MediaAsset) shell.app.downloadInstance.download(shell.app.url_detail_classid, param,
				HttpRequestType.Get, new MediaAsset());
		asset.setAssetId(id);
		return asset;
	}

	/** the film page's add button */
	private void addFilm(String id) throws Exception {
		Activity page = Shell.openDetail(d, id);
		ShadowToast.reset();
		page.findViewById(R.id.listdetail_addchannel).performClick();
		Shell.waitFor(() -> ShadowToast.shownToastCount() > 0 || shownAlert() != null);
	}

	/** the series page's add button with the episode at pos chosen */
	private void addEpisode(String id, int pos) throws Exception {
		Activity page = Shell.openDetail(d, id);
		Shell.pick(page, ((TvAsset) detail(id)).getEpisodeList().get(pos));
		ShadowToast.reset();
		page.findViewById(R.id.listdetail_addchannel).performClick();
		Shell.waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	private List<String> saved(String card) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = MyChannel.getNewInstance(shell.app).queryMyChannel(card);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex("assetId")));
		}
		cursor.close();
		return ids;
	}

	/** the personal centre's "my channel" entry */
	private MyChannelShow open() {
		((GridView) d.findViewById(R.id.desktop_bar)).performItemClick(null, 4, 4);
		Shell.current(d).findViewById(R.id.userPlayList).performClick();
		Shell.idle();
		return (MyChannelShow) Shell.current(d);
	}

	private static DraggableListView list(MyChannelShow screen) {
		return (DraggableListView) screen.findViewById(R.id.channelshow_draglistviwe);
	}

	/** row i as the list draws it */
	private static View row(DraggableListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String price(DraggableListView list, int i) {
		View row = row(list, i);
		return row.findViewById(R.id.channel_item_pricelinear).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.channel_item_price)).getText().toString() : "";
	}

	/** taps row i; returns the play dialog */
	private static Dialog tap(DraggableListView list, int i) {
		list.performItemClick(row(list, i), i, i);
		return ShadowDialog.getLatestDialog();
	}

	private Intent started(Class<?> screen) {
		Shell.waitFor(() -> shadowOf(shell.app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(shell.app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** the message or charge dialog showing now */
	private static AlertDialog shownAlert() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** waits for a message or charge dialog and closes it */
	private static AlertDialog alert() {
		Shell.waitFor(() -> shownAlert() != null);
		AlertDialog dialog = shownAlert();
		dialog.dismiss();
		return dialog;
	}
}
