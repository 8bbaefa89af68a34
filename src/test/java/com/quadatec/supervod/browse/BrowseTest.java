/*
 * Walks the signed-in app screen by screen: Home's carousel and groups, the film, series and music
 * detail pages with favourites and sharing, the category list's paging, channels and filters, the
 * search page and its results, and poster loading on mobile data. Each test gets a fresh Shell.
 * home() signs in and stores the Desktop in d, which await and tab need afterwards, so tests that
 * skip home() sign in themselves first. Lists fill asynchronously, so each read of their contents
 * waits on Shell.waitFor first, and Browse's helpers do the tapping and button lookups.
 */
package com.quadatec.supervod.browse;

import static com.quadatec.supervod.browse.Browse.await;
import static com.quadatec.supervod.browse.Browse.pause;
import static com.quadatec.supervod.browse.Browse.pullUp;
import static com.quadatec.supervod.browse.Browse.tab;
import static com.quadatec.supervod.browse.Browse.tap;
import static com.quadatec.supervod.browse.Browse.text;
import static com.quadatec.supervod.browse.Browse.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.FilmDetailShow;
import com.quadatec.supervod.activity.detail.MusicDetailShow;
import com.quadatec.supervod.activity.detail.TvDetailShow;
import com.quadatec.supervod.activity.home.Home;
import com.quadatec.supervod.activity.list.ListShow;
import com.quadatec.supervod.activity.search.SearchResultShow;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.activity.share.SharePlatformDialog;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.support.Shell;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Browsing from the signed-in shell against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Fresh per test; its app context reaches system services and shared preferences.
	 */
	private Shell shell;
	/**
	 * Set by home() or by a direct signIn, and read by every test after one of these.
	 */
	private Desktop d;

	@Before
	public void start() throws Exception {
		shell = new Shell();
	}

	@After
	public void stop() {
		shell.stop();
	}

	/** Signs in and waits for Home's data. */
	private Home home() {
		d = shell.signIn();
		Home home = await(d, Home.class);
		// Home counts as loaded once the carousel title has text.
		Shell.waitFor(() -> text(home.getWindow().getDecorView(), R.id.home_gallery_title).length() > 0);
		return home;
	}

	/** Taps child c of Home's group g (the group is opened first). */
	private void homeRow(Home home, int g, int c) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.homeListView);
		list.expandGroup(g);
		Shell.idle();
		// The flat position counts only expanded children, so expanding comes first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
	}

	@Test
	public void homeCarouselAndGroups() {
		Home home = home();
		TextView name = (TextView) home.findViewById(R.id.home_gallery_title);
		assertEquals("Silent Harbour", name.getText().toString());
		Gallery gallery = (Gallery) home.findViewById(R.id.home_gallery_gallery);
		// Selection 6 over 5 posters wraps to index 1.
		gallery.setSelection(6);
		Shell.idle();
		assertEquals("6 loops round the 5 posters to the second", "Harbour Lights", name.getText().toString());

		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.homeListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("New films", groups.getGroup(0));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		View row = groups.getChildView(0, 0, false, null, list);
		assertEquals("Quiet Garden", text(row, R.id.item_title));
		assertEquals("2013", text(row, R.id.item_info));
		assertEquals("8.1", text(row, R.id.item_score));
		// The test expects half the score, brought down to the half star below: 8.1 gives 4.0.
		assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.item_rate)).getRating(), 0);
	}

	@Test
	public void detailPageFromHomeAndCategoryList() throws Exception {
		Home home = home();
		((Gallery) home.findViewById(R.id.home_gallery_gallery)).performItemClick(null, 0, 0);
		FilmDetailShow film = await(d, FilmDetailShow.class);
		assertEquals("Silent Harbour", text(film.getWindow().getDecorView(), R.id.listdetail_title));
		// This runs in the default locale, so share is hidden; filmPage and share run with zh-rCN
		// and see it.
		assertEquals("share only in the Chinese locale", View.INVISIBLE, film.findViewById(R.id.listdetail_share).getVisibility());

		// Without the pause, the list's detail page would open within a second of the first and be
		// ignored.
		pause();
		ListShow list = tab(d, 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		Shell.waitFor(() -> rows.getCount() > 0);
		// The first row's name is read before tapping, so the title can be matched whatever the
		// list order.
		String first = ((MediaAsset) rows.getItemAtPosition(0)).getName();
		rows.performItemClick(null, 0, 0);
		film = await(d, FilmDetailShow.class);
		assertEquals(first, text(film.getWindow().getDecorView(), R.id.listdetail_title));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void filmPage() {
		((Gallery) home().findViewById(R.id.home_gallery_gallery)).performItemClick(null, 0, 0);
		View page = await(d, FilmDetailShow.class).getWindow().getDecorView();
		assertEquals("2013", text(page, R.id.listdetail_text1));
		// Genre, then region, joined by a space.
		assertEquals("Drama China", text(page, R.id.listdetail_text2));
		assertEquals("Chen Yu", text(page, R.id.listdetail_text3));
		// 9.1 halved gives 4.5 stars.
		assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.listdetail_ratebar)).getRating(), 0);
		assertEquals("9.1", text(page, R.id.listdetail_ratetext));
		assertEquals("A title of the operator's catalogue.", text(page, R.id.listdetail_brief));
		assertFalse(page.findViewById(R.id.listdetail_favorite).isSelected());
		// HD box, film with HD and phone media
		assertTrue(page.findViewById(R.id.listdetail_tvplay).isEnabled());
		assertTrue(page.findViewById(R.id.listdetail_addchannel).isEnabled());
		assertTrue(page.findViewById(R.id.listdetail_padplay).isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.listdetail_share).getVisibility());
	}

	@Test
	public void seriesPage() {
		homeRow(home(), 1, 0);
		View page = await(d, TvDetailShow.class).getWindow().getDecorView();
		View groups = page.findViewById(R.id.listdetail_segment1);
		View numbers = page.findViewById(R.id.listdetail_episode);
		assertEquals(Arrays.asList("1-15", "16-18"), words(groups));
		// With only two groups the right arrow stays hidden, and a touch at the bar's right edge
		// does not reveal it.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.listdetail_right).getVisibility());
		View bar = page.findViewById(R.id.listdetail_scrolltv);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, 5, 0));
		assertEquals("two groups don't scroll", View.INVISIBLE, page.findViewById(R.id.listdetail_right).getVisibility());
		assertEquals(15, words(numbers).size());
		// Index 0 is episode 1, the first playable; index 6 is episode 7, which is missing.
		assertTrue("first playable preselected", Browse.buttons(numbers).get(0).isSelected());
		assertFalse("number 7 is missing", Browse.buttons(numbers).get(6).isEnabled());
		assertTrue(Browse.buttons(numbers).get(7).isEnabled());

		tap(numbers, "12");
		// Selecting 12, which lacks phone media, disables pad play but not TV play.
		assertFalse("12 has no phone media", page.findViewById(R.id.listdetail_padplay).isEnabled());
		assertTrue(page.findViewById(R.id.listdetail_tvplay).isEnabled());
		tap(groups, "16-18");
		assertEquals(Arrays.asList("16", "17", "18"), words(numbers));
		// After the group switch pad play is enabled again, so the new selection has phone media.
		assertTrue(page.findViewById(R.id.listdetail_padplay).isEnabled());
	}

	@Test
	public void musicPage() {
		// Group 2, child 1 opens a music asset whose tracks are buttons.
		homeRow(home(), 2, 1);
		View page = await(d, MusicDetailShow.class).getWindow().getDecorView();
		View tracks = page.findViewById(R.id.listdetail_musicsegment);
		assertEquals(Arrays.asList("Morning Hill", "Shepherd", "Harvest"), words(tracks));
		// 7.2 halved is 3.6, shown as 3.5.
		assertEquals("rating halved: 7.2", 3.5f, ((RatingBar) page.findViewById(R.id.listdetail_ratebar)).getRating(), 0);
		assertTrue(Browse.buttons(tracks).get(0).isSelected());
		assertTrue(page.findViewById(R.id.listdetail_padplay).isEnabled());
		tap(tracks, "Shepherd");
		assertTrue(Browse.buttons(tracks).get(1).isSelected());
		// Shepherd lacks pad media, while TV play stays on.
		assertFalse(page.findViewById(R.id.listdetail_padplay).isEnabled());
		assertTrue(page.findViewById(R.id.listdetail_tvplay).isEnabled());
	}

	@Test
	public void favourite() {
		((Gallery) home().findViewById(R.id.home_gallery_gallery)).performItemClick(null, 3, 3);
		View favourite = await(d, FilmDetailShow.class).findViewById(R.id.listdetail_favorite);
		assertTrue("Red River is the subscriber's favourite", favourite.isSelected());
		favourite.performClick();
		assertFalse(favourite.isSelected());
		// The click flips the state at once, but the toast arrives later, so the test waits for
		// it.
		Shell.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Removed from your favourites.", ShadowToast.getTextOfLatestToast());
		favourite.performClick();
		// The second toast is awaited by count, since the latest text was already set by the
		// first.
		Shell.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Added to your favourites.", ShadowToast.getTextOfLatestToast());
		assertTrue(favourite.isSelected());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void share() {
		((Gallery) home().findViewById(R.id.home_gallery_gallery)).performItemClick(null, 0, 0);
		// Under zh-rCN the share button is shown and opens the platform dialog.
		await(d, FilmDetailShow.class).findViewById(R.id.listdetail_share).performClick();
		Dialog platforms = ShadowDialog.getLatestDialog();
		assertTrue(platforms instanceof SharePlatformDialog && platforms.isShowing());
		// Choosing Sina closes the platform dialog and opens the send dialog, which becomes the
		// latest.
		platforms.findViewById(R.id.btn_sina).performClick();
		Dialog send = ShadowDialog.getLatestDialog();
		assertFalse(platforms.isShowing());
		assertEquals("Sina Weibo", ((TextView) send.findViewById(R.id.textv_title)).getText().toString());
		String text = ((EditText) send.findViewById(R.id.edit_msg)).getText().toString();
		assertEquals("I am watching \"Silent Harbour\" on SuperVOD", text);
		// The counter shows how much of 140 characters is left after the prefilled message.
		assertEquals(String.valueOf(140 - text.length()),
				((TextView) send.findViewById(R.id.textv_content_num)).getText().toString());
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		// Sending stores the message under SINA_post in the shareplatform preferences.
		assertEquals(text, shell.app.getSharedPreferences("shareplatform", Context.MODE_PRIVATE).getString("SINA_post", null));
	}

	@Test
	public void categoryListPages() {
		d = shell.signIn();
		ListShow list = tab(d, 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		Shell.waitFor(() -> rows.getCount() > 0);
		// The first channel is Films, and its first page holds 20 rows.
		assertEquals("Films", text(list.getWindow().getDecorView(), R.id.listshow_title));
		assertEquals(20, rows.getCount());
		View pull = list.findViewById(R.id.main_pull_refresh_view);
		// With row 19, the last one loaded, in view, pulling up offers more.
		rows.setSelection(19);
		Shell.idle();
		assertEquals("Release to load more", pullUp(pull));
		Shell.waitFor(() -> rows.getCount() > 20);
		assertEquals(21, rows.getCount());
		// With all 21 rows loaded and the last one in view, the pull says last page and nothing is
		// added.
		rows.setSelection(20);
		Shell.idle();
		assertEquals("This is the last page", pullUp(pull));
		// Idle after the release, so any load it started would have shown in the count.
		Shell.idle();
		assertEquals(21, rows.getCount());
	}

	@Test
	public void channelAndFilter() {
		d = shell.signIn();
		ListShow list = tab(d, 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		Shell.waitFor(() -> rows.getCount() > 0);
		list.findViewById(R.id.listshow_channel).performClick();
		View channels = list.findViewById(R.id.lineary_channel);
		assertEquals(View.VISIBLE, channels.getVisibility());
		GridView grid = (GridView) channels.findViewById(R.id.grid);
		Shell.idle();
		// The current channel's label is drawn in the blue text colour, and the other labels
		// differ.
		int current = ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor();
		assertEquals(list.getResources().getColor(R.color.supervod_text_color_bluer), current);
		assertNotEquals(current, ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
		// Choosing position 1 switches to Series, reloads to 2 rows and hides the channel panel.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Shell.waitFor(() -> rows.getCount() == 2);
		assertEquals(2, rows.getCount());
		assertEquals(View.GONE, channels.getVisibility());
		assertEquals("Series", text(list.getWindow().getDecorView(), R.id.listshow_title));

		list.findViewById(R.id.listshow_category).performClick();
		View filters = list.findViewById(R.id.lineary_category);
		assertEquals(View.VISIBLE, filters.getVisibility());
		// Crime narrows the series list to one row.
		tap(filters, "Crime");
		Shell.waitFor(() -> rows.getCount() == 1);
		assertEquals(1, rows.getCount());
		assertEquals("Case Files", ((MediaAsset) rows.getItemAtPosition(0)).getName());
	}

	@Test
	public void searchPage() {
		home().findViewById(R.id.home_search_btn).performClick();
		SearchShow search = await(d, SearchShow.class);
		ListView rows = (ListView) search.findViewById(R.id.search_list);
		Shell.waitFor(() -> rows.getCount() == 3);
		assertEquals(3, rows.getCount());
		View films = rows.getAdapter().getView(0, null, rows);
		// Each row opens with its bracketed category and a trailing space.
		assertEquals("[Films] ", text(films, R.id.search_tv));
		assertEquals(Arrays.asList("Blade Dance", "Silent Harbour", "Double Trouble", "Red River", "Night Train"),
				words(films));

		// An empty keyword only gets a toast.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("Please input a keyword.", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_text)).setText("river");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultShow result = await(d, SearchResultShow.class);
		ListView found = (ListView) result.findViewById(R.id.search_resullt_list);
		Shell.waitFor(() -> found.getCount() > 0);
		assertEquals("Red River", ((MediaAsset) found.getItemAtPosition(0)).getName());

		// Back on the search page, row 1's keyword Case Files searches with its category pinned,
		// giving one series row.
		result.findViewById(R.id.search_return).performClick();
		tap(rows.getAdapter().getView(1, null, rows), "Case Files");
		SearchResultShow pinned = await(d, SearchResultShow.class);
		ListView series = (ListView) pinned.findViewById(R.id.search_resullt_list);
		Shell.waitFor(() -> series.getCount() > 0);
		assertEquals(1, series.getCount());
		assertEquals("Case Files", ((MediaAsset) series.getItemAtPosition(0)).getName());
	}

	@Test
	public void searchResults() {
		home().findViewById(R.id.home_search_btn).performClick();
		SearchShow search = await(d, SearchShow.class);
		((EditText) search.findViewById(R.id.search_text)).setText("china");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultShow result = await(d, SearchResultShow.class);
		ListView found = (ListView) result.findViewById(R.id.search_resullt_list);
		Shell.waitFor(() -> found.getCount() > 0);
		// "china" matches 14 titles across categories.
		assertEquals(14, found.getCount());
		View bar = result.findViewById(R.id.search_segment);
		// The bar lists All plus each category that has hits; after "night" only Films is left.
		assertEquals(Arrays.asList("All", "Films", "Series", "Music"), words(bar));
		tap(bar, "Music");
		Shell.waitFor(() -> found.getCount() == 2);
		assertEquals(2, found.getCount());

		TextView keyword = (TextView) result.findViewById(R.id.search_text);
		keyword.setText("zzz");
		result.findViewById(R.id.search_btn).performClick();
		View none = result.findViewById(R.id.search_noresult);
		// No match hides the list and shows the message instead.
		Shell.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("Nothing matches the keyword.", ((TextView) none).getText().toString());
		assertEquals(View.GONE, found.getVisibility());
		keyword.setText("night");
		result.findViewById(R.id.search_btn).performClick();
		// A later match brings the list back.
		Shell.waitFor(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(1, found.getCount());
		assertEquals(Arrays.asList("All", "Films"), words(bar));
		// Tapping the only result opens its film page.
		found.performItemClick(null, 0, 0);
		assertEquals("Night Train", text(await(d, FilmDetailShow.class).getWindow().getDecorView(), R.id.listdetail_title));
	}

	/** The first poster of the category list, once Home and the list have had time to load theirs. */
	private ImageView firstPoster(ListShow list) {
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		// Waits for row views, not just adapter items, since a poster needs a laid-out child.
		Shell.waitFor(() -> rows.getChildCount() > 0);
		return (ImageView) rows.getChildAt(0).findViewById(R.id.item_image);
	}

	private static boolean loaded(ImageView poster) {
		// Only a BitmapDrawable whose bitmap is 8 px wide counts as loaded; any other drawable
		// means no download landed.
		return poster.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 8;
	}

	@Test
	public void postersOnMobileData() {
		// Both caches are cleared, so no poster from an earlier test can appear without a
		// download.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		ConnectivityManager cm = (ConnectivityManager) shell.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected mobile one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// the personal centre's image switch, off, as UserCenter saves it
		shell.app.getSharedPreferences("imageSettingState", Context.MODE_APPEND).edit().putBoolean(Shell.CARD, false).commit();
		d = shell.signIn();
		ImageView poster = firstPoster(tab(d, 1, ListShow.class));
		// The 2-second end bounds the wait for a load that should never come, so the check below
		// runs either way.
		long end = System.currentTimeMillis() + 2000;
		Shell.waitFor(() -> loaded(poster) || System.currentTimeMillis() > end);
		assertFalse("no poster downloads on mobile data", loaded(poster));

		// The switch is turned on for the same card.
		shell.app.getSharedPreferences("imageSettingState", Context.MODE_APPEND).edit().putBoolean(Shell.CARD, true).commit();
		// Going to Home and back shows the list again, so its posters are requested with the
		// switch on.
		tab(d, 0, Home.class);
		ImageView allowed = firstPoster(tab(d, 1, ListShow.class));
		Shell.waitFor(() -> loaded(allowed));
		assertTrue(loaded(allowed));
	}
}
