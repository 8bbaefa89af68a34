/*
 * Tests the rules of the personal centre. Each test signs in through the base class and prepares
 * data with direct posts on the signed-in session or through the back office. It then taps screens
 * and reads their rows, dialogs, toasts and started intents. History labels are checked both from
 * an adapter fed hand-written JSON and from the real history screen. The favourites tests check
 * what a delete removes and how the list reloads. The feedback and group tests walk each refusal
 * before the accepted case, and the logout test compares where the app goes with complete and with
 * partial saved server settings.
 */
package com.quadatec.supervod.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.activity.play.PlayPad;
import com.quadatec.supervod.activity.welcome.UserConfiguration;
import com.quadatec.supervod.adapter.MyPlayRecordAdapter;
import com.quadatec.supervod.bean.RecordAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.support.Shell;
import com.quadatec.supervod.util.HDKeyMenu.KeyEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The rules the personal-centre screens rest on: what a history row offers and plays, the delete
 * lists, the feedback checks, the service-group checks and where logging out leads.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRulesTest extends UserCenterScreens {

	@Test
	public void historyRowLabelsAgreeWithWhatTheRowPlays() throws Exception {
		Activity history = open(R.id.userPlayRecords);
		// The adapter is built by hand on the history screen, so its rows come from the JSON below
		// and not from the server.
		MyPlayRecordAdapter adapter = new MyPlayRecordAdapter(history, shell.app, null);
		// One record per expected row, in the same order; time and totalTime are in seconds, and
		// clientType 1, 2 and 3 read as TV, phone and pad, while 4 gives no label.
		String json = "[" // title, time, totalTime, volume, totalVolume, clientType
				+ record("film watched to the end", 0, 100, 1, 1, 1) + "," + record("film begun", 30, 100, 1, 1, 2) + ","
				+ record("episode 3 finished", 2700, 2700, 3, 18, 3) + "," + record("last episode", 0, 2700, 18, 18, 1) + ","
				+ record("episode 5 begun", 3725, 5400, 5, 18, 2) + "," + record("episode 19 of 18", 0, 2700, 19, 18, 4) + "]";
		// TypeToken keeps the element type of the List, so Gson builds RecordAsset objects rather
		// than maps.
		List<RecordAsset> records = new Gson().fromJson(json, new TypeToken<List<RecordAsset>>() {
		}.getType());
		adapter.setPlayRecordList(records);
		ListView list = new ListView(history);
		list.setAdapter(adapter);

		// Row by row: time 0 reads as watched to the end and gives Replay; 30 s is under a minute
		// and resumes; 2700 s is 45 min, and a finished episode 3 of 18 offers the next one; a
		// finished last episode gives Replay; 3725 s shows as 1 h 2 min; volume 19 against a total
		// of 18 shows the data-error label.
		assertRows("film watched to the end|Watched on TV|Watched to the end|Replay|"
				+ "/film begun|Watched on the phone|Watched for less than a minute|Resume|"
				+ "/episode 3 finished|Watched on the pad|Watched 45 min|Next episode|"
				+ "/last episode|Watched on TV|Watched to the end|Replay|"
				+ "/episode 5 begun|Watched on the phone|Watched 1 h 2 min|Resume|"
				+ "/episode 19 of 18||Watched to the end|Data error|", list);
	}

	private static String record(String title, int time, int totalTime, int volume, int totalVolume, int clientType) {
		// Every record shares one assetId; only the fields that the labels read vary.
		return String.format("{\"assetId\":\"x\",\"title\":\"%s\",\"time\":%d,\"totalTime\":%d,\"volume\":%d,"
				+ "\"totalVolume\":%d,\"clientType\":%d}", title, time, totalTime, volume, totalVolume, clientType);
	}

	@Test
	public void historyReplaysAndNextEpisodesStartAtTheBeginningOnTheRecordedDevice() throws Exception {
		// open(0) signs in and opens only the menu, so the posts below run on a session.
		open(0);
		// this app's records are pad records (it signs in as terminal type 3)
		post(shell.app.url_user_center_playrecord_add, "assetId", "f102", "time", "600");
		// 2400 s shows as 40 min and 600 s as 10 min below; the newest post heads the list.
		post(shell.app.url_user_center_playrecord_add, "assetId", "s202-4", "time", "2400");
		// Marking both series paid lets their rows start a player instead of asking about a price.
		shell.backOffice.markPaid("s201");
		shell.backOffice.markPaid("s202");
		Activity history = open(R.id.userPlayRecords);
		ListView list = history.findViewById(R.id.PlayRecord_lv);
		assertRows("Case Files Verdict|Watched on the pad|Watched 40 min|Replay|"
				+ "/Paper Moon Road|Watched on the pad|Watched 10 min|Resume|"
				+ "/Night Train|Watched on TV|Watched 30 min|Resume|"
				+ "/Harbour Lights Storm Warning|Watched on the phone|Watched 45 min|Next episode|", list);

		// Row 0's Replay plays its own episode, s202-4; row 3's Next episode plays s201-4, the one
		// after the recorded episode; both are expected in PlayPad at position 0.
		assertPlays("s202-4", "Case Files Verdict", list, 0);
		assertPlays("s201-4", "Harbour Lights The Wedding", list, 3);
		// f102 has no pad version
		assertEquals("This device cannot play it.",
				message(alertAfter(() -> row(list, 1).findViewById(R.id.playrecordState).performClick())));
	}

	private void assertPlays(String assetId, String name, ListView list, int row) {
		// startedAfter clears older intents first, so this is the one the row's button started.
		Intent play = startedAfter(() -> row(list, row).findViewById(R.id.playrecordState).performClick());
		assertEquals(PlayPad.class.getName(), play.getComponent().getClassName());
		// Joined into one string so that a failure shows the id, name and start together; -1 is
		// the default when nptBegin is missing.
		assertEquals(assetId + " " + name + " 0", play.getStringExtra(KeyEnum.contentId.toString()) + " "
				+ play.getStringExtra(KeyEnum.name.toString()) + " " + play.getIntExtra(KeyEnum.nptBegin.toString(), -1));
	}

	@Test
	public void deleteSendsExactlyTheChosenFavouritesAndLeavingEditDropsTheChoice() throws Exception {
		open(0);
		post(shell.app.url_user_center_fav_add, "assetId", "f103");
		post(shell.app.url_user_center_fav_add, "assetId", "f105");
		Activity favs = open(R.id.userCollection);
		ListView list = favs.findViewById(R.id.myCollection_lv);
		assertRows("Red River|2011|/Harbour Lights|2012|/Silent Harbour|2013|/Lucky Shoes|2010|", list);

		// Edit mode is on: item clicks now mark rows for deletion instead of opening them.
		click(favs, R.id.user_collection_edit);
		// Rows 0 and 2 are marked, so only Red River and Silent Harbour may go.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		ok(alertAfter(() -> click(favs, R.id.collectionDelete)));
		assertRows("Harbour Lights|2012|/Lucky Shoes|2010|", list);
		// Only this new mark on Lucky Shoes is deleted next, which shows that the earlier choice
		// was dropped after the first delete.
		list.performItemClick(null, 1, 1);
		ok(alertAfter(() -> click(favs, R.id.collectionDelete)));
		assertRows("Harbour Lights|2012|", list);

		// Marking row 0 and then leaving and re-entering edit mode must clear the mark, so the
		// delete finds nothing chosen.
		list.performItemClick(null, 0, 0);
		click(favs, R.id.user_collection_edit);
		click(favs, R.id.user_collection_edit);
		assertEquals("Please choose the items to delete.", message(alertAfter(() -> click(favs, R.id.collectionDelete))));
	}

	@Test
	public void favouritesShowNoRowWhileTheyReloadAfterADelete() throws Exception {
		Activity favs = open(R.id.userCollection);
		ListView list = favs.findViewById(R.id.myCollection_lv);
		assertRows("Red River|2011|/Harbour Lights|2012|", list);
		// AsyncTasks now queue on this paused executor, and each background step runs only when
		// runAll is called.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		click(favs, R.id.user_collection_edit);
		list.performItemClick(null, 0, 0);
		ok(alertAfter(() -> click(favs, R.id.collectionDelete)));
		// The first runAll runs the delete; idling the main looper then delivers its result and
		// queues the reload.
		background.runAll();
		ShadowLooper.idleMainLooper();
		// the reload is under way: no row of the emptied list is left to tap
		assertEquals(0, list.getCount());
		// The second runAll runs the queued reload, after which the remaining row appears.
		background.runAll();
		assertRows("Harbour Lights|2012|", list);
	}

	@Test
	public void feedbackNeedsContentRefusesIllegalTextAndSendsItWithoutTags() throws Exception {
		Activity feedback = open(R.id.userHelp);
		// Empty content is refused before anything else is checked.
		assertEquals("Please write your feedback.", message(alertAfter(() -> click(feedback, R.id.feedback_submit))));
		type(feedback, R.id.feedback_content, "Fine");
		// The content is valid now, so this refusal comes from the characters in the email field.
		type(feedback, R.id.feedback_email, "x@y.cn'; drop table users");
		assertEquals("The text contains characters that are not allowed.",
				message(alertAfter(() -> click(feedback, R.id.feedback_submit))));

		type(feedback, R.id.feedback_email, "");
		// Tags alone pass the empty-content check but leave nothing once stripped, which gives the
		// missing-parameters message.
		type(feedback, R.id.feedback_content, "<b></b>");
		assertEquals("Missing request parameters", message(alertAfter(() -> click(feedback, R.id.feedback_submit))));
		type(feedback, R.id.feedback_content, "<b>Great</b> app");
		assertEquals("Thank you, your feedback has been sent.", toastAfter(() -> click(feedback, R.id.feedback_submit)));
		// The stored record shows type 0 for the default choice, the tags removed, and empty phone
		// and email sent as empty strings.
		assertEquals("{\"type\":\"0\",\"content\":\"Great app\",\"telephone\":\"\",\"email\":\"\"}",
				shell.backOffice.feedback(Shell.CARD).get(0).toString());
	}

	@Test
	public void groupChangeIsRefusedWhenEmptyTooLargeOrUnchangedOrOffline() throws Exception {
		open(0);
		// Services must run so the group screen can fetch the current group; the wait below is for
		// that value, 0.
		shell.runServices();
		Activity group = open(R.id.userAccountCategory);
		Shell.waitFor(() -> "0".equals(text(group, R.id.user_current_group)));
		assertEquals("Please input the new group.", toastAfter(() -> click(group, R.id.user_commit)));
		// 65536 is one past the 65535 limit the message names.
		type(group, R.id.user_importcategory, "65536");
		assertEquals("The group must not be above 65535.", toastAfter(() -> click(group, R.id.user_commit)));
		type(group, R.id.user_importcategory, "0");
		// 0 equals the current group, so it is refused as unchanged.
		assertEquals("This is already your group.", toastAfter(() -> click(group, R.id.user_commit)));

		type(group, R.id.user_importcategory, "7");
		AlertDialog confirm = alertAfter(() -> click(group, R.id.user_commit));
		// Cancelling the confirm box leaves the group as it was.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// With the default network inactive, the next commit stops at the network check and shows
		// a box instead of a toast.
		shadowOf((ConnectivityManager) shell.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertEquals("The network is unavailable, please check your connection.",
				message(alertAfter(() -> click(group, R.id.user_commit))));
		// None of the refused attempts changed the group on screen.
		assertEquals("0", text(group, R.id.user_current_group));
	}

	@Test
	public void aChangedGroupIsTheOneSentWhateverTheBoxHoldsWhenTheReplyComes() throws Exception {
		open(0);
		shell.runServices();
		Activity group = open(R.id.userAccountCategory);
		Shell.waitFor(() -> "0".equals(text(group, R.id.user_current_group)));
		type(group, R.id.user_importcategory, "12");
		AlertDialog confirm = alertAfter(() -> click(group, R.id.user_commit));
		// The box is set to 3 right after confirming, before the reply arrives; the group shown
		// must still be the 12 that was sent.
		assertEquals("The service group has been changed.", toastAfter(() -> {
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			type(group, R.id.user_importcategory, "3");
		}));
		assertEquals("12", text(group, R.id.user_current_group));
	}

	@Test
	public void logoutOutsideChinaGoesToLoginOnlyWithAllFourServersSaved() throws Exception {
		Activity account = open(R.id.userAccountNumber);
		// With all the saved server settings present, logout leads to Login.
		assertEquals(Login.class.getName(), logout(account));

		// A fresh sign-in for the second case; desktop is replaced so that logout checks the new
		// one.
		desktop = shell.signIn();
		// Removing the saved rcport leaves the settings incomplete, so logout goes to the server
		// settings screen instead.
		shell.app.getSharedPreferences("ip", Context.MODE_PRIVATE).edit().remove("rcport").commit();
		assertEquals(UserConfiguration.class.getName(), logout(open(R.id.userAccountNumber)));
	}

	private String logout(Activity account) {
		// The user_accout_relative view must be hidden under this test's default configuration.
		assertEquals(android.view.View.INVISIBLE, account.findViewById(R.id.user_accout_relative).getVisibility());
		String next = startedAfter(() -> click(account, R.id.uc_btn_logoff)).getComponent().getClassName();
		// Logging out must leave Desktop's isExit unset.
		assertFalse(desktop.isExit);
		return next;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** 以登录的会话直接发一个请求(准备数据) */
	private void post(String url, String... keyValues) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The arguments come as key, value pairs, so their number must be even.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Posted with no reply type; only what the server records matters to the tests.
		shell.app.downloadInstance.download(url, params, HttpRequestType.Post, null);
	}
}
