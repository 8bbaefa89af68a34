package com.quadatec.supervod.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.bean.FilmAsset;
import com.quadatec.supervod.bean.LoginResult;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.error.ErrorCodeException;
import com.quadatec.supervod.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackOffice;

/** DownloadStrategy through HttpRequest against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStrategyTest {

	private final SuperVodApplication app = (SuperVodApplication) RuntimeEnvironment.getApplication();
	private final BackOffice backOffice = new BackOffice();

	@Before
	public void start() throws Exception {
		backOffice.start(80);
		app.updateUrl("127.0.0.1", 80);
	}

	@After
	public void stop() {
		backOffice.stop();
	}

	@Test
	public void anErrorBodyIsThrownAndShownWithTheServersMessage() throws Exception {
		try {
			login("8610012345678901", "654321");
			fail();
		} catch (ErrorCodeException e) {
			assertEquals("20102", e.getMessage());
			assertEquals("The password is wrong", app.errorCodeInstance.getErrorString(e));
		}
	}

	@Test
	public void theTemplatePicksFilmOrSeries() throws Exception {
		login("8610012345678901", "123456");
		assertTrue(detail("f101") instanceof FilmAsset);
		TvAsset series = (TvAsset) detail("s201");
		assertEquals(18, series.getTotalVolume());
		assertEquals(17, series.getEpisodeList().size());
		assertEquals(8, series.getEpisodeList().get(6).getEpisodeIndex());
	}

	@Test
	public void theSessionCarriesTheUserFromLoginToLaterCalls() throws Exception {
		try {
			favourites();
			fail();
		} catch (ErrorCodeException e) {
			assertEquals("20003", e.getMessage());
		}
		login("8610012345678901", "123456");
		assertEquals(List.of("f101", "s201"), favourites());
		login("8610012345678902", "654321");
		assertEquals(List.of(), favourites());
	}

	private void login(String card, String password) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", card);
		params.put("psd", MD5.convert(password));
		app.downloadInstance.download(app.url_login, params, HttpRequestType.Post,
				new TypeToken<LoginResult>() {}.getType());
	}

	private Object detail(String assetId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("assetId", assetId);
		return app.downloadInstance.download(app.url_detail_classid, params, HttpRequestType.Get, new MediaAsset());
	}

	@SuppressWarnings("unchecked")
	private List<String> favourites() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (CollectAsset asset : (List<CollectAsset>) app.downloadInstance.download(app.url_user_center_fav_get,
				null, HttpRequestType.Get, new TypeToken<List<CollectAsset>>() {}.getType())) {
			ids.add(asset.getAssetId());
		}
		return ids;
	}
}
