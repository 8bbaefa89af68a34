package com.quadatec.supervod.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.request.PlayControl.PlayControlType;
import com.quadatec.supervod.rcserver.request.PlayList.PlayListType;
import com.quadatec.supervod.rcserver.response.SuperModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RcServer;

/**
 * VideoService over a real connection to the RC stand-in: the GS/RCM sequence, the play state per
 * reply, failures rebroadcast under "exception".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

	private static final String RECEIVER = "com.quadatec.hd.broadcast.playreceiver";

	private final SuperVodApplication app = (SuperVodApplication) RuntimeEnvironment.getApplication();
	private final RcServer rcServer = new RcServer();

	@Before
	public void start() throws Exception {
		rcServer.start(RcServer.DEFAULT_PORT);
		Robolectric.buildService(VideoService.class).create();
	}

	@After
	public void stop() {
		app.proxy.disconnect();
		rcServer.stop();
	}

	@Test
	public void startServiceWithTheBoxPlayingSetsThePlayState() throws Exception {
		rcServer.boxPlays("f101", "Film");
		signIn();
		await(() -> app.playStatus);

		assertEquals("f101", app.curContentId);
		assertEquals("Film", app.curName);
		assertEquals("", app.curListId);
		assertEquals(PlayListType.NonList.getType(), app.listType);
		assertEquals(50, app.supportVolume);
		assertEquals(MessageType.START_SERVICE, lastReply().msgType);
	}

	@Test
	public void aConnectionFailureResetsThePlayStateAndIsRebroadcastUnderException() throws Exception {
		app.playStatus = true;
		app.curContentId = "f101";
		app.curName = "Film";
		assertFalse(app.proxy.connectRcServer("127.0.0.1", RcServer.DEFAULT_PORT + 1));
		await(() -> !app.playStatus);

		assertEquals("", app.curContentId);
		assertEquals("", app.curName);
		Intent last = lastBroadcast();
		assertEquals(app.getString(R.string.mina_connrefused_en), last.getStringExtra("exception"));
	}

	@Test
	public void playControlNamesTheContentNowPlaying() throws Exception {
		signIn();
		await(() -> replied(MessageType.START_SERVICE));
		List<MediaAsset> list = new ArrayList<MediaAsset>();
		list.add(asset("e1", "Episode 1"));
		list.add(asset("e2", "Episode 2"));
		app.proxy.backPlayList("L1", PlayListType.PlayList.getType(), 0, 0, 0, 0, list, 0);
		await(() -> "e1".equals(app.curContentId));

		app.proxy.playControl(PlayControlType.Next, 0);
		await(() -> "e2".equals(app.curContentId));
		assertEquals("Episode 2", app.curName);
	}

	/** 如Desktop登录时：连GS并申请RCM，之后由VideoService接着做 */
	private void signIn() {
		assertTrue(app.proxy.connectRcServer("127.0.0.1", RcServer.DEFAULT_PORT));
		app.proxy.applayRCMService("8610012345678901", "123456", "127.0.0.1");
	}

	private static MediaAsset asset(String id, String name) {
		MediaAsset asset = new MediaAsset();
		asset.setAssetId(id);
		asset.setName(name);
		return asset;
	}

	private Intent lastBroadcast() {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (RECEIVER.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	private boolean replied(MessageType type) {
		Intent last = lastBroadcast();
		return last != null && last.hasExtra("data") && lastReply().msgType == type;
	}

	private SuperModel lastReply() {
		return (SuperModel) lastBroadcast().getSerializableExtra("data");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
