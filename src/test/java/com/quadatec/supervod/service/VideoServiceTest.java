/*
 * Robolectric checks of VideoService and the play state it keeps on the shared
 * SuperVodApplication. One test drives a real connection attempt through app.proxy, waits for
 * playStatus to clear, then reads the content fields and the last broadcast on the play receiver
 * action. The other posts a StartService reply straight into the service's private handler and
 * reads the notification that results. A fresh service is created before each test, and the proxy
 * is disconnected after it so no connection carries into the next test.
 */
package com.quadatec.supervod.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.response.StartService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.RcServer;

/** VideoService: a failed connection resets the play state and is rebroadcast under "exception"; a playing box is notified. */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

	/**
	 * Only broadcasts with this action count in lastBroadcast; intents sent under any other action
	 * are skipped.
	 */
	private static final String RECEIVER = "com.quadatec.hd.broadcast.playreceiver";

	private final SuperVodApplication app = (SuperVodApplication) RuntimeEnvironment.getApplication();
	private VideoService service;

	@Before
	public void start() throws Exception {
		service = Robolectric.buildService(VideoService.class).create().get();
	}

	@After
	public void stop() {
		app.proxy.disconnect();
	}

	@Test
	public void aConnectionFailureResetsThePlayStateAndIsRebroadcastUnderException() throws Exception {
		app.playStatus = true;
		app.curContentId = "f101";
		app.curName = "Film";
		// The port one above RcServer.DEFAULT_PORT gets no answer, so the call returns false. The
		// reset of the play state is waited for rather than asserted at once, because await runs
		// the main looper between checks.
		assertFalse(app.proxy.connectRcServer("127.0.0.1", RcServer.DEFAULT_PORT + 1));
		await(() -> !app.playStatus);

		assertEquals("", app.curContentId);
		assertEquals("", app.curName);
		Intent last = lastBroadcast();
		// The refused-connection text travels as the "exception" extra of the last intent with the
		// receiver action.
		assertEquals(app.getString(R.string.mina_connrefused_en), last.getStringExtra("exception"));
	}

	@Test
	public void aPlayingBoxReportedWithoutItsContentListIsNotified() {
		StartService reply = new StartService();
		reply.msgType = MessageType.START_SERVICE;
		reply.operationCode = 16;
		reply.state = 2;
		Bundle data = new Bundle();
		// The reply is wrapped the way the handler reads it: as a Serializable under the key
		// "data" in the message's Bundle.
		data.putSerializable("data", reply);
		Message msg = new Message();
		msg.setData(data);
		// The handler is a private field, so it is read by reflection; idling the main looper then
		// runs its handleMessage before the assertions.
		ReflectionHelpers.<Handler>getField(service, "handler").sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(app.playStatus);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The expected ticker is the live-play string with nothing after the colon, matching a
		// reply that sets no content list.
		assertEquals(app.getString(R.string.live_now_play) + ":",
				shadowOf(notes).getNotification(R.id.app_notification_id).tickerText);
	}

	/**
	 * Walks every broadcast in the order it was sent and keeps overwriting, so the last intent
	 * with RECEIVER wins. Returns null if none matched.
	 */
	private Intent lastBroadcast() {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (RECEIVER.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	/**
	 * Polls every 20 ms for up to 5000 ms and idles the main looper after each sleep so posted
	 * work can run. If the condition first holds on the third check, it returns after about 40 ms;
	 * past the deadline the assertion fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
