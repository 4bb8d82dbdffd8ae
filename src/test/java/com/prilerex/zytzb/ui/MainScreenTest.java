/*
 * Tests the app's start, splash and main screen under Robolectric against the local server: the
 * column pager, the title bar, the left and right sliding menus, column customisation, the
 * settings in the right menu, the back key, the splash ad, the guide, and MainActivity's grouping
 * of columns. Several tests point the system property zytzb.server.data at a temporary copy of the
 * stub data or at a missing folder, and clear it in finally. Helpers read state through views and
 * drain started intents, so each check sees only what the last steps caused.
 */
package com.prilerex.zytzb.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvirio.ad.AdCVImage;
import com.prilerex.zytzb.AppTestSupport;
import com.prilerex.zytzb.R;
import com.quasavik.applications.ChinaDialayApplication;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.quasavik.ui.setting.HelpActivity;
import com.quasavik.ui.setting.SettingUtils;
import com.quasavik.utils.ColumnCustomUtils;
import com.quasavik.utils.SharedUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
	/**
	 * Titles of the first nine pages built from the stub server's column list, in order and
	 * upper-cased.
	 */
	private static final List<String> SERVER_PAGES = asList("HOME", "NEWS", "CULTURE", "TOP10", "BILINGUAL",
			"SPECIAL", "MEMBERS", "GREEN CITY", "OLD TOWN");

	/** Launches MainActivity and runs past the splash until the column pager is built. */
	private static MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until the splash ends the pager or its adapter is missing, so both are checked.
		waitFor("the column pager", () -> pager(a) != null && pager(a).getAdapter() != null);
		return a;
	}

	private static void idle() {
		// Advances the main looper's clock by 100 ms and runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits, with the clock stopped (the splash timer cannot fire), until the ad banner got its plan. */
	private static void launchAd(Activity a) throws InterruptedException {
		ViewGroup fl = (ViewGroup) a.findViewById(R.id.fl_view);
		// The ad view is taken as the last child of fl_view.
		AdCVImage ad = (AdCVImage) fl.getChildAt(fl.getChildCount() - 1);
		// Up to 1000 rounds of idle() and a 10 ms real sleep, about ten seconds; idle() runs only
		// work already due and does not move the clock.
		for (int i = 0; i < 1000 && ad.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.viewPager);
	}

	private static List<String> pages(MainActivity a) {
		List<String> out = new ArrayList<String>();
		// getItem builds the fragment for each position, and the titles are read from those.
		FragmentStatePagerAdapter ad = (FragmentStatePagerAdapter) pager(a).getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			out.add(((NewsFragment) ad.getItem(i)).getTitle());
		return out;
	}

	/** The title bar: the column title, or "logo" on Home. */
	private static String title(MainActivity a) {
		TextView tv = (TextView) bar(a, R.id.tvTitle);
		// On Home the title image is shown instead of the text.
		return bar(a, R.id.ivTitle).getVisibility() == View.VISIBLE ? "logo" : tv.getText().toString();
	}

	/** Side of the menu a swipe opens (its frame's place) and its first entry. */
	private static String menuSide(MainActivity a) {
		idle();
		View menu = a.findViewById(R.id.menu_frame);
		// A menu frame whose parent sits at left 0 is the left menu; the first line of its texts
		// identifies which menu it is.
		return (((View) menu.getParent()).getLeft() == 0 ? "LEFT " : "RIGHT ") + texts(menu).split("\n")[0];
	}

	/** Activities started by a, newest first (class names; the overlay-permission screen left out). */
	private static List<String> started(Activity a) {
		List<String> out = new ArrayList<String>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			if (i.getComponent() != null)
				out.add(i.getComponent().getClassName());
		return out;
	}

	private static String next(Activity a) {
		// Throws NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The left menu's entries; taps the one titled click, if any. */
	private static List<String> leftMenu(MainActivity a, String click) {
		idle();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.menu_frame).findViewById(R.id.expandableListView);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		// Only the child entries of each group are listed, not the group headers; a match is
		// clicked at its flat list position.
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				out.add(((Column) ad.getChild(g, c)).title);
				if (out.get(out.size() - 1).equals(click))
					lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
			}
		idle();
		return out;
	}

	/** A view of the title bar (the menus use the same ids). */
	private static View bar(MainActivity a, int id) {
		return a.findViewById(R.id.content_frame).findViewById(id);
	}

	private static View inMenu(MainActivity a, int id) {
		return a.findViewById(R.id.menu_frame).findViewById(id);
	}

	@Test
	public void startShowsLaunchAdThenServerColumns() throws Exception {
		ChinaDialayApplication app = (ChinaDialayApplication) RuntimeEnvironment.getApplication();
		assertSame(app, ChinaDialayApplication.getInstance());
		// The application's start recorded a request for the overlay-permission settings screen as
		// its first started activity.
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(app).getNextStartedActivity().getAction());
		int views = LocalServer.adLog.getOrDefault("view:101", 0);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		launchAd(a);
		// The launch ad's texts begin with the app name.
		assertTrue(texts(a.findViewById(R.id.fl_view)).startsWith(a.getString(R.string.app_name)));
		waitFor("the ad view log", () -> LocalServer.adLog.getOrDefault("view:101", 0) > views);
		waitFor("the column pager", () -> pager(a) != null && pager(a).getAdapter() != null);
		assertEquals(SERVER_PAGES, pages(a).subList(0, 9));
		// After the splash, the ad container is no longer in the layout.
		assertNull(a.findViewById(R.id.fl_view));
		assertEquals("logo", title(a));
		assertEquals("LEFT 首页", menuSide(a));
	}

	@Test
	public void failedColumnListShowsDefaultThenFlushReloadsAndFailureKeepsStored() throws Exception {
		// A temporary copy of the stub data with Culture renamed Arts, so a successful reload can
		// be told apart by its titles.
		Path dir = Files.createTempDirectory("data");
		Files.createDirectories(dir.resolve("news"));
		Files.copy(Paths.get("stubs/server/data/news/articles.json"), dir.resolve("news/articles.json"));
		String source = new String(Files.readAllBytes(Paths.get("stubs/server/data/news/source.json")), StandardCharsets.UTF_8);
		Files.write(dir.resolve("news/source.json"), source.replace("\"Culture\"", "\"Arts\"").getBytes(StandardCharsets.UTF_8));
		// Points at a missing subfolder, so the first column fetch fails.
		System.setProperty("zytzb.server.data", dir.resolve("none").toString());
		try {
			MainActivity a = start();
			// On failure the pager shows HOME and five built-in column titles.
			assertEquals(asList("HOME", "统战时讯", "地方动态", "统战微信", "众说统战", "统战文摘"), pages(a));
			System.setProperty("zytzb.server.data", dir.toString());
			a.sendBroadcast(new Intent("FLUSH"));
			// The renamed column appears upper-cased as ARTS once FLUSH reloads from the working
			// copy.
			waitFor("the new columns", () -> pages(a).contains("ARTS"));
			assertEquals(SERVER_PAGES.get(1), pages(a).get(1));
			System.setProperty("zytzb.server.data", dir.resolve("none").toString());
			NewsFragmentContainer before = a.getNewsFragmentContainer();
			a.sendBroadcast(new Intent("FLUSH"));
			// Fails again, yet FLUSH rebuilds the container; the wait checks for a new container
			// with an adapter.
			waitFor("the rebuilt pager", () -> a.getNewsFragmentContainer() != before && pager(a).getAdapter() != null);
			// The stored list from the last good fetch is kept rather than the built-in one.
			assertEquals("ARTS", pages(a).get(2));
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}

	@Test
	public void pagerSetsTitleAndMenuSideAndTitleBarButtonsWork() {
		MainActivity a = start();
		ViewPager p = pager(a);
		p.setCurrentItem(2);
		assertEquals("CULTURE", title(a));
		p.setCurrentItem(p.getAdapter().getCount() - 1);
		// On the last page the menu sits on the right and starts with the saved-list entry.
		assertEquals("RIGHT " + a.getString(R.string.saved_list), menuSide(a));
		p.setCurrentItem(0);
		assertEquals("logo", title(a));
		assertEquals("LEFT 首页", menuSide(a));
		bar(a, R.id.btUser).performClick();
		// btUser opens the right menu even from Home.
		assertEquals("RIGHT " + a.getString(R.string.saved_list), menuSide(a));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		a.getSlidingMenu().showContent();
		// Once the content shows again on page 0, the menu returns to the left.
		assertEquals("LEFT 首页", menuSide(a));
		p.setCurrentItem(p.getAdapter().getCount() - 1);
		// From the last page, btHome opens the left menu.
		bar(a, R.id.btHome).performClick();
		assertEquals("LEFT 首页", menuSide(a));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		bar(a, R.id.btSearch).performClick();
		assertEquals(SearchActivity.class.getName(), next(a));
	}

	@Test
	public void leftMenuSwitchesPagesAndOpensAboutAndCustomise() {
		MainActivity a = start();
		bar(a, R.id.btHome).performClick();
		List<String> entries = leftMenu(a, "CULTURE");
		assertTrue(entries.containsAll(asList("NEWS", "CULTURE", "GREEN CITY", "本部介绍", "主要职责")));
		// MEMBERS is a pager page but is not an entry of the left menu.
		assertFalse(entries.contains("MEMBERS"));
		assertEquals(pages(a).indexOf("CULTURE"), pager(a).getCurrentItem());
		assertEquals("CULTURE", title(a));
		inMenu(a, R.id.btHome).performClick();
		assertEquals(0, pager(a).getCurrentItem());
		assertEquals("logo", title(a));
		leftMenu(a, "本部介绍");
		assertEquals(MainIntroduceActivity.class.getName(), next(a));
		leftMenu(a, "主要职责");
		assertEquals(MainResponsibilityActivity.class.getName(), next(a));
		inMenu(a, R.id.btColumnCustomize).performClick();
		assertEquals(ColumnCustomizeActivity.class.getName(), next(a));
	}

	@Test
	public void hiddenColumnLeavesMenuAndPagerAndStaysHidden() {
		MainActivity a = start();
		bar(a, R.id.btHome).performClick();
		idle();
		inMenu(a, R.id.btColumnCustomize).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		ColumnCustomizeActivity c = Robolectric.buildActivity(ColumnCustomizeActivity.class, request).setup().get();
		View hide = null;
		// Finds the touchable text view titled CULTURE in the customise screen; if several match,
		// the last one wins.
		for (View v : c.findViewById(R.id.container).getTouchables())
			if (v instanceof TextView && "CULTURE".equals(((TextView) v).getText().toString()))
				hide = v;
		hide.performClick();
		// A selected title is the one to hide.
		assertTrue(hide.isSelected());
		c.findViewById(R.id.btDone).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Hands the OK result back to the main screen as the platform would.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		assertFalse(leftMenu(a, null).contains("CULTURE"));
		assertFalse(pages(a).contains("CULTURE"));
		assertEquals(0, pager(a).getCurrentItem());
		// A fresh start also leaves the column out, so the choice is stored.
		assertFalse(pages(start()).contains("CULTURE"));
	}

	@Test
	public void rightMenuSettingsCacheAndEntries() throws Exception {
		MainActivity a = start();
		// The home list is cached under its URL as key once loaded.
		waitFor("the cached home list", () -> SharedUtil.getString(Urls.recommendNews()) != null);
		bar(a, R.id.btUser).performClick();
		idle();
		inMenu(a, R.id.btNight).performClick();
		// Night mode sets the window brightness to 0.1 and switches the system brightness mode to
		// manual.
		assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		inMenu(a, R.id.btDay).performClick();
		// Day mode removes the window override.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0);
		// Both boxes start checked; one click on each turns its setting off.
		for (int id : new int[] { R.id.cbTranslate, R.id.cbHeadsUp }) {
			assertTrue(((CheckBox) inMenu(a, id)).isChecked());
			inMenu(a, id).performClick();
		}
		assertFalse(SettingUtils.getIsTextTranslation() || SettingUtils.getHeadsUp());
		bar(a, R.id.btUser).performClick();
		idle();
		// Reopening the menu shows the stored, unchecked state.
		assertFalse(((CheckBox) inMenu(a, R.id.cbTranslate)).isChecked() || ((CheckBox) inMenu(a, R.id.cbHeadsUp)).isChecked());
		inMenu(a, R.id.btClear).performClick();
		// Clearing the cache removes the stored home list and shows a toast.
		assertNull(SharedUtil.getString(Urls.recommendNews()));
		assertEquals(a.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.btSaved, R.id.btMoreApps, R.id.btHelp })
			inMenu(a, id).performClick();
		assertEquals(asList(HelpActivity.class.getName(), MoreAppsActivity.class.getName(), SavedListActivity.class.getName()),
				started(a));
	}

	@Test
	public void backShowsExitToastAndAPressAfterTwoSecondsCountsAsFirst() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(a.getString(R.string.exit_sys), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Sleeps past the two-second window, so the second press counts as a first one: a second
		// toast and no finish.
		Thread.sleep(2100);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void loadingShowsAdThenMainAndHelpOnFirstRunOnly() throws Exception {
		// First run: HelpActivity and then MainActivity; the second run opens only MainActivity.
		for (List<String> expected : asList(asList(HelpActivity.class.getName(), MainActivity.class.getName()),
				asList(MainActivity.class.getName()))) {
			LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			launchAd(l);
			assertFalse(l.isFinishing());
			waitFor("the splash end", l::isFinishing);
			assertEquals(expected, started(l));
		}
		// The first-run flag is stored as false afterwards.
		assertFalse(SettingUtils.getBoolean(LoadingActivity.KEY, true));
	}

	@Test
	public void guideHasThreePagesAndGoOpensMain() {
		IntroductionActivity i = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		ViewPager vp = (ViewPager) i.findViewById(R.id.viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		vp.setCurrentItem(2);
		idle();
		i.findViewById(R.id.btGo).performClick();
		assertEquals(MainActivity.class.getName(), next(i));
		assertTrue(i.isFinishing());
	}

	private static String groups(List<MapKey> keys, Map<String, List<Column>> map) {
		StringBuilder out = new StringBuilder();
		for (MapKey k : keys) {
			// Each group prints its name, "@300" when its position is 300, a colon, its column
			// titles each followed by a comma, and a space; the last space is trimmed.
			out.append(k.name).append(k.position == 300 ? "@300" : "").append(':');
			for (Column c : map.get(k.name))
				out.append(c.title).append(',');
			out.append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void columnsAreGroupedOrderedAndFiltered() {
		// Only created, so the fill methods below work on the stored JSON rather than a fetched
		// list.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
		// Single quotes are turned into double quotes to make valid JSON; seven columns with
		// differing groups, positions and subscription flags.
		ColumnCustomUtils.putString("COLUMN_JSON", ("{'columns':{"
				+ "'1':{'columnId':'1','title':'a','position':2,'subscriptionRequired':0},"
				+ "'2':{'columnId':'2','title':'g1','columnGroup':'G','position':1,'subscriptionRequired':0},"
				+ "'3':{'columnId':'3','title':'g0','columnGroup':'G','position':0,'subscriptionRequired':0},"
				+ "'4':{'columnId':'4','title':'paid','position':3,'subscriptionRequired':1},"
				+ "'5':{'columnId':'5','title':'g2','columnGroup':'G','position':6,'subscriptionRequired':1},"
				+ "'6':{'columnId':'6','title':'photo','position':4,'subscriptionRequired':0},"
				+ "'7':{'columnId':'7','title':'hid','position':5,'subscriptionRequired':0}}}").replace('\'', '"'));
		// A true entry for HID keeps it in the groups and in specialList but leaves it out of
		// singleColumnList.
		ColumnCustomUtils.putString("CHECK_MAP", "{\"HID\":true}");
		a.fillColumns(a.groupKeys, a.columnMap, a.specialList);
		// Without subscriptions, the columns with subscriptionRequired 1 (PAID, G2) are left out;
		// group G orders G0 before G1 by position, and the group at 300 comes last with two
		// built-in entries and PHOTO.
		assertEquals("G:G0,G1, A:A, PHOTO:PHOTO, HID:HID, 关于我们@300:本部介绍,主要职责,PHOTO,",
				groups(a.groupKeys, a.columnMap));
		List<String> special = new ArrayList<String>();
		for (Column c : a.specialList)
			special.add(c.title);
		// specialList keeps the JSON order, includes the paid columns and leaves out PHOTO.
		assertEquals(asList("A", "G1", "G0", "PAID", "G2", "HID"), special);
		a.fillColumnsWithSubs(a.groupKeys1, a.columnMap1, a.specialList1);
		// With subscriptions, PAID and G2 are grouped as well.
		assertEquals("G:G0,G1,G2, A:A, PAID:PAID, PHOTO:PHOTO, HID:HID, 关于我们@300:本部介绍,主要职责,PHOTO,",
				groups(a.groupKeys1, a.columnMap1));
		List<String> single = new ArrayList<String>();
		for (Column c : a.singleColumnList())
			single.add(c.title);
		// HOME comes first, then the group's columns by position, then the rest.
		assertEquals(asList("HOME", "G0", "G1", "G2", "A", "PAID"), single.subList(0, 6));
		assertFalse(single.contains("HID") || single.contains("本部介绍") || single.contains("主要职责"));
	}

	@Test
	public void aStartWithTheOverlayPermissionGrantedOpensNoSettings() {
		ChinaDialayApplication app = (ChinaDialayApplication) RuntimeEnvironment.getApplication();
		// Drains the starts from the application's first creation.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		ShadowSettings.setCanDrawOverlays(true);
		app.onCreate();
		// With the permission already granted, onCreate opens no settings screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Runs the main looper for about two seconds of real time (some twenty of its clock). */
	private static void runTwoSeconds() {
		// Measured in real time, not on the looper's clock.
		long end = System.currentTimeMillis() + 2000;
		waitFor("two seconds", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void firstStartCachesTheListsOfTheServerColumns() {
		start();
		// Both a column's list (column 6's URL as key) and a topic's list (key "12") are cached
		// after the first start.
		waitFor("the lists of a column and a topic", () -> SharedUtil.getString(Urls.newsByColumnId("6")) != null
				&& SharedUtil.getString("12") != null);
	}

	@Test
	public void columnTitledMainGetsItsPage() throws Exception {
		Path dir = Files.createTempDirectory("data");
		Files.createDirectories(dir.resolve("news"));
		Files.copy(Paths.get("stubs/server/data/news/articles.json"), dir.resolve("news/articles.json"));
		String source = new String(Files.readAllBytes(Paths.get("stubs/server/data/news/source.json")), StandardCharsets.UTF_8);
		// Renames Culture to Main, which must become a page titled MAIN with its own list.
		Files.write(dir.resolve("news/source.json"), source.replace("\"Culture\"", "\"Main\"").getBytes(StandardCharsets.UTF_8));
		System.setProperty("zytzb.server.data", dir.toString());
		try {
			MainActivity a = start();
			assertEquals("MAIN", pages(a).get(2));
			pager(a).setCurrentItem(2);
			waitFor("the Main column's list", () -> texts(pager(a)).contains("Jazz festival line-up announced"));
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}

	@Test
	public void backDuringTheSplashOpensNoMainScreen() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Destroyed while the splash runs; after two seconds no activity has been started.
		loading.pause().stop().destroy();
		runTwoSeconds();
		assertEquals(new ArrayList<String>(), started(loading.get()));
	}

	@Test
	public void tappedSplashAdLeavesNoMainScreenToBuild() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		launchAd(a);
		ViewGroup fl = (ViewGroup) a.findViewById(R.id.fl_view);
		ViewGroup ad = (ViewGroup) fl.getChildAt(fl.getChildCount() - 1);
		// Taps the last child of the ad view, which finishes the main screen.
		ad.getChildAt(ad.getChildCount() - 1).performClick();
		assertTrue(a.isFinishing());
		main.pause().stop().destroy();
		runTwoSeconds();
		// The splash container is still in the layout, so no main screen was built after the tap.
		assertNotNull(a.findViewById(R.id.fl_view));
	}
}
