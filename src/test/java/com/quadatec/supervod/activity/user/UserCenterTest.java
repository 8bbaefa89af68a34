/*
 * Walks each personal-centre screen from a signed-in shell: the menu, favourites, play history,
 * account, platform binding, feedback and service group. Each test opens its screen with the base
 * class's open(), acts through clicks and typed text, and checks rows, dialogs, toasts, started
 * intents and what the back office recorded. Several tests change state and then read it back, for
 * example by marking an asset paid or reopening a screen to see what it saved.
 */
package com.quadatec.supervod.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.channel.MyChannelShow;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.TvDetailShow;
import com.quadatec.supervod.activity.play.PlayTV;
import com.quadatec.supervod.activity.welcome.UserConfiguration;
import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.service.VideoService;
import com.quadatec.supervod.support.Shell;
import com.quadatec.supervod.util.HDKeyMenu.KeyEnum;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The personal-centre screens, each walked from the personal-centre tab of the signed-in shell against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends UserCenterScreens {

	@Test
	public void menuShowsTheVersionAndSavesTheImageSwitch() throws Exception {
		Activity menu = open(0);
		assertEquals("Personal centre", text(menu, R.id.channel_top_title));
		assertEquals("Version: 1.0", text(menu, R.id.user_appversion));
		// The image switch starts on; a single down and up on the slip view turns it off, and the
		// setting must be saved at once.
		assertTrue(Desktop.getImageSettingSharePerference());
		View slip = menu.findViewById(R.id.imagesetting);
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and the point (1, 1): a plain tap on the switch.
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(Desktop.getImageSettingSharePerference());
		assertOpens(MyChannelShow.class, () -> click(menu, R.id.userPlayList));
	}

	@Test
	public void favouritesOpenEditDeleteAndClear() throws Exception {
		Activity favs = open(R.id.userCollection);
		ListView list = favs.findViewById(R.id.myCollection_lv);
		assertRows("Red River|2011|/Harbour Lights|2012|", list);
		// Row 1 is the series, so tapping it opens the TV detail screen.
		assertOpens(TvDetailShow.class, () -> list.performItemClick(null, 1, 1));

		// Entering edit renames the button to Done and shows the bottom bar with delete and clear.
		click(favs, R.id.user_collection_edit);
		assertEquals("Done", text(favs, R.id.user_collection_edit));
		assertEquals(View.VISIBLE, favs.findViewById(R.id.collectionBottomView).getVisibility());
		// Delete with nothing marked only warns.
		assertEquals("Please choose the items to delete.", message(alertAfter(() -> click(favs, R.id.collectionDelete))));
		list.performItemClick(null, 0, 0);
		// The marked row shows the delete marker and the unmarked row the other one.
		assertEquals(R.drawable.record_btn_delete_bg, marker(row(list, 0)));
		assertEquals(R.drawable.record_btn_undelete_bg, marker(row(list, 1)));
		AlertDialog confirm = alertAfter(() -> click(favs, R.id.collectionDelete));
		assertEquals("Delete the chosen items?", message(confirm));
		ok(confirm);
		assertRows("Harbour Lights|2012|", list);

		// Clear asks for confirmation and then empties the whole list.
		ok(alertAfter(() -> click(favs, R.id.collectionClear)));
		assertRows("", list);
	}

	@Test
	public void historyPlaysThroughThePurchaseCheckAndIsEdited() throws Exception {
		Activity history = open(R.id.userPlayRecords);
		ListView list = history.findViewById(R.id.PlayRecord_lv);
		assertRows("Night Train|Watched on TV|Watched 30 min|Resume|"
				+ "/Harbour Lights Storm Warning|Watched on the phone|Watched 45 min|Next episode|", list);
		// f104 is unpaid, so the row's button first asks about the price, and confirming fails for
		// lack of balance.
		AlertDialog price = alertAfter(() -> row(list, 0).findViewById(R.id.playrecordState).performClick());
		assertEquals("This content costs 5.00. Pay and play it?", message(price));
		assertEquals("The balance is not enough", message(alertAfter(() -> ok(price))));

		shell.backOffice.markPaid("f104");
		// Once the asset is paid, the same button starts PlayTV, the device named on the row,
		// resuming at 1800 s, the 30 min shown.
		Intent play = startedAfter(() -> row(list, 0).findViewById(R.id.playrecordState).performClick());
		assertEquals(PlayTV.class.getName(), play.getComponent().getClassName());
		assertEquals("f104", play.getStringExtra(KeyEnum.contentId.toString()));
		// The play URL has the same /media/<id>.m3u8 form that Walk.streams registers.
		assertEquals("http://127.0.0.1/media/f104.m3u8", play.getStringExtra(KeyEnum.playHls.toString()));
		assertEquals(1800, play.getIntExtra(KeyEnum.nptBegin.toString(), -1));

		// History editing works like favourites: mark row 0, confirm, then clear the rest.
		click(history, R.id.user_record_edit);
		list.performItemClick(null, 0, 0);
		ok(alertAfter(() -> click(history, R.id.recordDelete)));
		assertRows("Harbour Lights Storm Warning|Watched on the phone|Watched 45 min|Next episode|", list);
		ok(alertAfter(() -> click(history, R.id.recordClear)));
		assertRows("", list);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void accountShowsCardAndCityAndLogsOut() throws Exception {
		// Built here, before open(), so the city table is filled before sign-in; open() then
		// reuses this Shell.
		shell = new Shell();
		shell.app.share_data_city.put("Shanghai", new ArrayList<IP>()); // as Welcome loads it from the portal
		desktop = shell.signIn();
		shell.runServices();
		Activity account = open(R.id.userAccountNumber);
		assertEquals(Shell.CARD, text(account, R.id.uc_tv_smartcardid));
		// Under zh-rCN the city line is visible and shows the only entry in the city table.
		assertEquals(View.VISIBLE, account.findViewById(R.id.uc_tv_mycity).getVisibility());
		assertEquals("Shanghai", text(account, R.id.uc_tv_mycity));

		Intent next = startedAfter(() -> click(account, R.id.uc_btn_logoff));
		// signed in with the saved servers (debug mode): back to the server settings
		assertEquals(UserConfiguration.class.getName(), next.getComponent().getClassName());
		// Logout also stops VideoService, finishes Desktop without setting isExit, and empties
		// share_data_classes.
		assertEquals(VideoService.class.getName(), shadowOf(shell.app).getNextStoppedService().getComponent().getClassName());
		assertTrue(desktop.isFinishing());
		assertFalse(desktop.isExit);
		assertTrue(shell.app.share_data_classes.isEmpty());
	}

	@Test
	public void bindAndUnbindTheThreePlatforms() throws Exception {
		Activity account = open(R.id.userAccountNumber);
		int[] buttons = { R.id.btn_sina_bound, R.id.btn_tencent_bound, R.id.btn_renren_bound };
		// Each of the three buttons starts unbound, binds with a Bound toast and then reads
		// Unbind.
		for (int id : buttons) {
			assertEquals("Bind", text(account, id));
			assertEquals("Bound", toastAfter(() -> click(account, id)));
			assertEquals("Unbind", text(account, id));
		}
		// A second tap on the middle button unbinds it again.
		click(account, R.id.btn_tencent_bound);
		assertEquals("Bind", text(account, R.id.btn_tencent_bound));

		// Reopening the screen shows the saved state: first and third bound, second not.
		Activity again = open(R.id.userAccountNumber);
		assertEquals("Unbind Bind Unbind", text(again, buttons[0]) + " " + text(again, buttons[1]) + " "
				+ text(again, buttons[2]));
	}

	@Test
	public void feedbackIsSentWithItsType() throws Exception {
		Activity feedback = open(R.id.userHelp);
		// The chosen type's button text is white, and the others use user_feedback_radio.
		int white = feedback.getResources().getColor(R.color.all_white);
		assertEquals(white, ((Button) feedback.findViewById(R.id.radioBtn_question)).getCurrentTextColor());
		click(feedback, R.id.radioBtn_demand);
		assertEquals(white, ((Button) feedback.findViewById(R.id.radioBtn_demand)).getCurrentTextColor());
		assertEquals(feedback.getResources().getColor(R.color.user_feedback_radio),
				((Button) feedback.findViewById(R.id.radioBtn_question)).getCurrentTextColor());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("More films, please");
		((EditText) feedback.findViewById(R.id.feedback_mobphone)).setText("13800000000");
		((EditText) feedback.findViewById(R.id.feedback_email)).setText("a@b.cn");

		assertEquals("Thank you, your feedback has been sent.", toastAfter(() -> click(feedback, R.id.feedback_submit)));
		// radioBtn_demand sends type 2, and phone and email are sent as typed.
		assertEquals("{\"type\":\"2\",\"content\":\"More films, please\",\"telephone\":\"13800000000\",\"email\":\"a@b.cn\"}",
				shell.backOffice.feedback(Shell.CARD).get(0).toString());
	}

	@Test
	public void serviceGroupFromTheRcServerIsChanged() throws Exception {
		open(0);
		// Services must run for the group screen's values; openGroup waits until they arrive.
		shell.runServices();
		Activity group = openGroup();
		// Joins the four shown values so that one assertion checks them in order.
		assertEquals("259Mhz QAM64 6875Ks/s 0", text(group, R.id.user_rate) + " " + text(group, R.id.user_category_rate)
				+ " " + text(group, R.id.user_mode) + " " + text(group, R.id.user_current_group));

		((EditText) group.findViewById(R.id.user_importcategory)).setText("12");
		AlertDialog confirm = alertAfter(() -> click(group, R.id.user_commit));
		assertEquals("Change the service group?", message(confirm));
		// Confirming sends the change, the toast reports it, and the screen then shows 12.
		assertEquals("The service group has been changed.", toastAfter(() -> ok(confirm)));
		assertEquals("12", text(group, R.id.user_current_group));
		// A reopened screen fetches the group again and reads 12, not just the text set by the
		// last screen.
		assertEquals("12", text(openGroup(), R.id.user_current_group));
	}

	/** 打开集团户页，等它从遥控服务器取到集团户 */
	Activity openGroup() throws Exception {
		Activity group = open(R.id.userAccountCategory);
		// Waits for any non-empty group text, since the value arrives after the screen opens.
		Shell.waitFor(() -> !text(group, R.id.user_current_group).isEmpty());
		return group;
	}

	/** 一行的编辑标记(图的资源) */
	static int marker(View row) {
		// Compares the row's edit marker by the resource its background was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.editImage)).getBackground()).getCreatedFromResId();
	}
}
