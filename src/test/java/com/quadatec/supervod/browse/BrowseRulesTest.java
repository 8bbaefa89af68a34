/*
 * Checks the browsing rules end to end under Robolectric: each test signs in through a fresh
 * Shell, reaches a screen with Browse's helpers, drives it by taps, touches and pull-ups, and
 * waits on Shell.waitFor for the asynchronous lists to reload before asserting. The list tests
 * cover paging, filter combinations and channel changes in ListShow. Others open detail pages from
 * Home's groups, build a TvDetailShow or a QuickAlphabeticBar directly from data made in the test,
 * and read the keyword rows of the search page. Shell is created before and stopped after every
 * test, so nothing carries between them.
 */
package com.quadatec.supervod.browse;

import static com.quadatec.supervod.browse.Browse.await;
import static com.quadatec.supervod.browse.Browse.buttons;
import static com.quadatec.supervod.browse.Browse.pause;
import static com.quadatec.supervod.browse.Browse.pullUp;
import static com.quadatec.supervod.browse.Browse.tab;
import static com.quadatec.supervod.browse.Browse.tap;
import static com.quadatec.supervod.browse.Browse.text;
import static com.quadatec.supervod.browse.Browse.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.FilmDetailShow;
import com.quadatec.supervod.activity.detail.MusicDetailShow;
import com.quadatec.supervod.activity.detail.TvDetailShow;
import com.quadatec.supervod.activity.home.Home;
import com.quadatec.supervod.activity.list.ListShow;
import com.quadatec.supervod.activity.search.SearchResultShow;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.QuickAlphabeticBar;
import com.quadatec.supervod.support.Shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules browsing rests on: list paging and filters, the page by template, episodes, search rows. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

	/**
	 * One per test, made in start and stopped in stop; signIn and the app context come from it.
	 */
	private Shell shell;

	@Before
	public void start() throws Exception {
		shell = new Shell();
	}

	@After
	public void stop() {
		shell.stop();
	}

	/**
	 * Row names in list order; every item is expected to be a MediaAsset, or the cast fails.
	 */
	private static List<String> names(ListView rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((MediaAsset) rows.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** Taps a filter and waits for the list to reload with these rows. */
	private static void filter(View filters, String word, ListView rows, String... expected) {
		tap(filters, word);
		// Waits on the exact names, not the count, since a filter can reload a list of the same
		// length; the assertion then carries the tapped word so a mismatch shows which filter it
		// was.
		Shell.waitFor(() -> names(rows).equals(Arrays.asList(expected)));
		assertEquals(word, Arrays.asList(expected), names(rows));
	}

	@Test
	public void filtersStartAgainFromPageOneAndSortAndPageTheirList() {
		ListShow list = tab(shell.signIn(), 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		Shell.waitFor(() -> rows.getCount() > 0);
		View pull = list.findViewById(R.id.main_pull_refresh_view);
		// Row 19 is the last of the first 20-row page; pulling up from there asks for page two,
		// which brings the list to 21.
		rows.setSelection(19);
		Shell.idle();
		pullUp(pull);
		Shell.waitFor(() -> rows.getCount() == 21);

		list.findViewById(R.id.listshow_category).performClick();
		View filters = list.findViewById(R.id.lineary_category);
		// Five runs: definition, order, genre, region and sort. Definition, genre and region each
		// open with All, and tap presses the first match, so a tap on All would hit the definition
		// one.
		assertEquals(Arrays.asList("All", "HD", "SD", "Descending", "Ascending", "All", "Action", "Comedy", "Drama", "All",
				"China", "USA", "Default", "Newest", "Hottest", "Rating", "A-Z"), words(filters));
		// Action reloads to 7 rows from page one instead of adding to the 21 already shown; later
		// taps combine with it: China keeps 3, Hottest, Ascending and A-Z reorder those same
		// three, Comedy swaps the genre while China and A-Z stay, and HD leaves 2.
		filter(filters, "Action", rows, "Red River", "Night Train", "Iron Bridge", "Desert Wind", "Blade Dance",
				"Storm Chasers", "Fast Lane");
		filter(filters, "China", rows, "Night Train", "Iron Bridge", "Blade Dance");
		filter(filters, "Hottest", rows, "Blade Dance", "Night Train", "Iron Bridge");
		filter(filters, "Ascending", rows, "Iron Bridge", "Night Train", "Blade Dance");
		filter(filters, "A-Z", rows, "Blade Dance", "Iron Bridge", "Night Train");
		filter(filters, "Comedy", rows, "Noodle King", "Paper Moon Road", "Summer Camp");
		filter(filters, "HD", rows, "Noodle King", "Summer Camp");
		// Two rows make a single page, so the footer says it is the last one.
		assertEquals("one page only", "This is the last page", pullUp(pull));

		long t = SystemClock.uptimeMillis();
		// A bare ACTION_DOWN is enough; no move or up event follows it.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("touching the list closes the menu", View.GONE, filters.getVisibility());
		assertFalse(list.findViewById(R.id.listshow_category).isSelected());
	}

	/** 20 HD films make one page, known as the last at once */
	@Test
	public void aListOfExactlyOnePageIsItsLastPage() {
		ListShow list = tab(shell.signIn(), 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		Shell.waitFor(() -> rows.getCount() > 0);
		list.findViewById(R.id.listshow_category).performClick();
		tap(list.findViewById(R.id.lineary_category), "HD");
		// The unfiltered first page also has 20 rows, so the count alone would not show that HD
		// has reloaded; Paper Moon Road, which the HD step of the test above drops, must also be
		// gone.
		Shell.waitFor(() -> rows.getCount() == 20 && !names(rows).contains("Paper Moon Road"));
		rows.setSelection(19);
		Shell.idle();
		// With exactly 20 rows and row 19 in view, the first pull already says last page, so a
		// full page is not taken to mean more follow.
		assertEquals("This is the last page", pullUp(list.findViewById(R.id.main_pull_refresh_view)));
	}

	/** Music's rows: genre, region, form and one without values */
	@Test
	public void emptyFilterValuesAreLeftOutAndANewChannelShowsEveryDefinition() {
		ListShow list = tab(shell.signIn(), 1, ListShow.class);
		ListView rows = (ListView) list.findViewById(R.id.listshow_list);
		// Silent Harbour is on the unfiltered first page and is not SD, so its leaving marks the
		// SD reload.
		Shell.waitFor(() -> names(rows).contains("Silent Harbour"));
		View filters = list.findViewById(R.id.lineary_category);
		GridView channels = (GridView) list.findViewById(R.id.grid);
		list.findViewById(R.id.listshow_category).performClick();
		tap(filters, "SD");
		Shell.waitFor(() -> !names(rows).contains("Silent Harbour"));
		list.findViewById(R.id.listshow_channel).performClick();
		// Position 2 of the channel grid is Music; the SD choice made for films does not narrow
		// its two rows.
		channels.performItemClick(null, 2, 2);
		Shell.waitFor(() -> rows.getCount() == 2);
		assertEquals("Music, its empty first values filter nothing", 2, rows.getCount());
		filter(filters, "Live", rows, "Blue Lanterns", "Hill Songs");
		filter(filters, "Folk", rows, "Hill Songs");
		list.findViewById(R.id.listshow_channel).performClick();
		// Back to position 0, films: 20 rows with Silent Harbour again show that the SD filter was
		// dropped on the channel change.
		channels.performItemClick(null, 0, 0);
		Shell.waitFor(() -> names(rows).size() == 20 && names(rows).contains("Silent Harbour"));
		assertTrue("Films again, SD or not", names(rows).contains("Silent Harbour"));
	}

	@Test
	public void theDetailPageFollowsTheTemplateAndTheBoxType() throws Exception {
		// CARD2 signs in a subscriber whose box is SD, so a film with no SD media can't be played
		// on the TV or added to a channel, while pad play stays enabled.
		Desktop d = shell.signIn(Shell.CARD2, Shell.PASSWORD2);
		Home home = await(d, Home.class);
		Gallery gallery = (Gallery) home.findViewById(R.id.home_gallery_gallery);
		Shell.waitFor(() -> gallery.getAdapter() != null);
		gallery.performItemClick(null, 0, 0);
		View film = await(d, FilmDetailShow.class).getWindow().getDecorView();
		assertFalse("SD box, film without SD media", film.findViewById(R.id.listdetail_tvplay).isEnabled());
		assertFalse(film.findViewById(R.id.listdetail_addchannel).isEnabled());
		assertTrue(film.findViewById(R.id.listdetail_padplay).isEnabled());
		film.findViewById(R.id.listdetail_back).performClick();

		ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.homeListView);
		List<Class<? extends Activity>> pages = Arrays.asList(FilmDetailShow.class, TvDetailShow.class, MusicDetailShow.class);
		for (int g = 0; g < 3; g++) {
			// Each pass opens a detail page soon after the last, which detail pages would ignore
			// within a second, so pause comes first.
			pause();
			groups.expandGroup(g);
			Shell.idle();
			// The group must be expanded before its child has a flat position to click.
			groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
			// The asset is read from the adapter to match its name against the page title; the
			// group index picks the page class: film, series, music.
			MediaAsset asset = (MediaAsset) groups.getExpandableListAdapter().getChild(g, 0);
			View page = await(d, pages.get(g)).getWindow().getDecorView();
			assertEquals(asset.getName(), text(page, R.id.listdetail_title));
			page.findViewById(R.id.listdetail_back).performClick();
		}
	}

	@Test
	public void missingEpisodesAreDisabledAndTheFirstPlayableOfAGroupIsChosen() {
		// Every media type is present, so only gaps in the episode numbers can disable a button.
		String types = "\"videoTypes\":{\"hasHD\":1,\"hasSD\":1,\"hasPhone\":1,\"hasPad\":1}";
		// Only episodes 2, 3 and 17 exist: groups of 15 give 1-15, and the last group ends at the
		// highest index, giving 16-17.
		TvAsset series = new Gson().fromJson("{\"template\":1,\"assetId\":\"x\",\"name\":\"Gaps\",\"grade\":60,"
				+ "\"info\":\"2014\",\"descrip\":\"\"," + types + ",\"episode\":["
				+ "{\"episodeIndex\":2,\"runTime\":60," + types + "},{\"episodeIndex\":3,\"runTime\":60," + types + "},"
				+ "{\"episodeIndex\":17,\"runTime\":60," + types + "}]}", TvAsset.class);
		Intent intent = new Intent(shell.app, TvDetailShow.class).putExtra("mediaAsset", series);
		// Built straight from an Intent carrying the asset, with no sign-in.
		TvDetailShow page = Robolectric.buildActivity(TvDetailShow.class, intent).setup().get();
		View groups = page.findViewById(R.id.listdetail_segment1);
		View numbers = page.findViewById(R.id.listdetail_episode);
		assertEquals(Arrays.asList("1-15", "16-17"), words(groups));
		assertEquals(15, buttons(numbers).size());
		// Button n-1 is episode n: 1 and 4 to 15 are missing, 2 is the first playable and is
		// selected, and 3 is enabled but not selected.
		assertFalse("1 is missing", buttons(numbers).get(0).isEnabled());
		assertTrue(buttons(numbers).get(1).isSelected());
		for (int n = 4; n <= 15; n++) {
			assertFalse(n + " is missing", buttons(numbers).get(n - 1).isEnabled());
		}
		tap(groups, "16-17");
		assertEquals(Arrays.asList("16", "17"), words(numbers));
		assertFalse(buttons(numbers).get(0).isEnabled());
		// In 16-17, 16 is missing, so the selection skips to 17 and TV play stays enabled.
		assertTrue("17, the group's first playable one", buttons(numbers).get(1).isSelected());
		assertTrue(page.findViewById(R.id.listdetail_tvplay).isEnabled());
	}

	/** Letters A-D on a bar of 40 px, with initials A and D only: y 35 is D */
	@Test
	public void theLetterBarHasABandForEachLetterShown() {
		List<Integer> shown = new ArrayList<Integer>();
		// The ListView records each position the bar asks for instead of scrolling.
		ListView list = new ListView(shell.app) {
			@Override
			public void setSelectionFromTop(int position, int y) {
				shown.add(position);
			}
		};
		// A bare Activity whose content is a TextView with id fast_position, set before init, is
		// where the test reads the letter the bar shows.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TextView letter = new TextView(screen);
		letter.setId(R.id.fast_position);
		screen.setContentView(letter);
		QuickAlphabeticBar bar = new QuickAlphabeticBar(screen);
		bar.init(screen);
		bar.setLetters(new String[] { "A", "B", "C", "D" });
		HashMap<String, Integer> initials = new HashMap<String, Integer>();
		initials.put("A", 0);
		initials.put("D", 5);
		bar.setAlphaIndexer(initials);
		bar.setListView(list);
		// 40 px over four letters gives bands of 10 px: y 35 falls in band 3, D, whose initial
		// maps to row 5; B and C have no entry.
		bar.setHight(40);
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 35, 0));
		assertEquals(Arrays.asList(5), shown);
		assertEquals("D", letter.getText().toString());
	}

	@Test
	public void searchRowsWrapKeywordsAndATapSearchesItsCategory() {
		Desktop d = shell.signIn();
		await(d, Home.class).findViewById(R.id.home_search_btn).performClick();
		SearchShow search = await(d, SearchShow.class);
		ListView rows = (ListView) search.findViewById(R.id.search_list);
		// One row per category with keywords; row 0 is films.
		Shell.waitFor(() -> rows.getCount() == 3);
		ViewGroup films = (ViewGroup) rows.getAdapter().getView(0, null, rows).findViewById(R.id.search_linear);
		List<List<String>> lines = new ArrayList<List<String>>();
		for (int i = 0; i < films.getChildCount(); i++) {
			// Each child of search_linear is one line, and words collects its keyword buttons.
			lines.add(words(films.getChildAt(i)));
		}
		// at most 13 characters a line, a space after each keyword; a longer keyword has its own line
		assertEquals(Arrays.asList(Arrays.asList("Blade Dance"), Arrays.asList("Silent Harbour"),
				Arrays.asList("Double Trouble"), Arrays.asList("Red River"), Arrays.asList("Night Train")), lines);
		// Blade Dance plus its space is 12 characters, and adding Silent Harbour would pass 13;
		// Silent Harbour and Double Trouble are 14 each, so each sits alone; Red River and Night
		// Train together would need 22.
		tap(films.getChildAt(2), "Double Trouble");
		SearchResultShow result = await(d, SearchResultShow.class);
		ListView found = (ListView) result.findViewById(R.id.search_resullt_list);
		Shell.waitFor(() -> found.getCount() > 0);
		assertEquals(Arrays.asList("Double Trouble"), names(found));
		// The keyword searches within films only, so the result's category bar holds just All and
		// Films.
		assertEquals(Arrays.asList("All", "Films"), words(result.findViewById(R.id.search_segment)));
	}
}
