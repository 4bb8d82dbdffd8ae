/*
 * Drives the main screen's pages and the topic screen against the local server through touch
 * events, list selection and item clicks. It checks loading, caching in SharedUtil, paging, and
 * which screen each row opens. The helpers share the activity in shown: page starts MainActivity
 * once per test and swipes to a page by title, tap and assertOpens read what shown started, and
 * topicItems makes the topic screen the new shown. serve and the /nonexistent folder change the
 * server's answers through zytzb.server.data, which serveOwnData clears after each test.
 */
package com.prilerex.zytzb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.MainActivity;
import com.prilerex.zytzb.ui.NewsFragment;
import com.prilerex.zytzb.ui.PhotoDetailActivity;
import com.prilerex.zytzb.ui.PhotoDetailForSingleActivity;
import com.prilerex.zytzb.ui.PlayActivity;
import com.prilerex.zytzb.ui.SpecialArticleListActivity;
import com.quasavik.adapters.SpecialArticleListAdapter;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.entries.Normal;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.net.SpecialArticleListFetcher;
import com.quasavik.utils.SharedUtil;
import com.quasavik.views.RefreshLayoutSelf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news lists of the main pager (issue 8, jobs 5-11) and the rules of loading, caching and paging. */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest extends AppTestSupport {
	/**
	 * The activity whose started intents tap reads. It is null until page or topicItems sets it,
	 * and each test gets a fresh instance.
	 */
	private Activity shown;

	@After
	public void serveOwnData() {
		System.clearProperty("zytzb.server.data");
	}

	@Test
	public void homeListLoadsRefreshesAndOpensArticle() throws IOException {
		View home = page("HOME", "Spring in the hills");
		// The home list's answer is cached in SharedUtil under its URL as key.
		assertTrue(SharedUtil.getString(Urls.recommendNews()).contains("Spring in the hills"));
		// serve changes one title in a copy of the news data, so seeing the new title after a
		// refresh proves the rows came from the server and not from the cache.
		serve("Harbour bridge opens to traffic", "Harbour bridge opens at dawn");
		pullDown(home);
		waitFor("the refreshed home list", () -> texts(home).contains("Harbour bridge opens at dawn"));
		assertOpens(tap(list(home), "Harbour bridge opens at dawn"), ArticleDetailActivity.class, "1001");
	}

	@Test
	public void homeRowOpensTheScreenOfItsContentMode() {
		// Rows of one list open different screens by their content mode: a single photo, a web
		// page and an article.
		ListView home = list(page("HOME", "Spring in the hills"));
		assertOpens(tap(home, "Spring in the hills"), PhotoDetailForSingleActivity.class, "1009");
		assertOpens(tap(home, "Send us your wishes"), WebUrlActivity.class, "1005");
		assertOpens(tap(home, "A minute at the harbour"), ArticleDetailActivity.class, "1010");
	}

	@Test
	public void newsColumnPagesToTheEndRefreshesAndOpensArticle() {
		View news = page("NEWS", "Rain expected over the weekend");
		PullToRefreshListView pull = (PullToRefreshListView) list(news).getParent();
		ListView l = list(news);
		assertEquals(2, rows(l));
		// Each pull-up at the end adds a page: from 2 rows to 4, then 6, then 7, so the last page
		// holds a single row.
		int[] sizes = { 4, 6, 7 };
		for (int n : sizes) {
			pullUp(pull);
			waitFor(n + " rows", () -> rows(l) == n);
		}
		// At 7 rows the footer still shows; only the next pull-up learns there is nothing more,
		// and from then on no footer appears.
		assertTrue(footerShown(pull));
		assertTrue(texts(l).contains("Library extends opening hours"));
		pullUp(pull);
		waitFor("the end of the list", () -> !footerShown(pull));
		assertEquals(7, rows(l));
		// A pull-down goes back to the first page of 2 rows, and paging then starts over from page
		// 1.
		pullDown(pull);
		waitFor("the first screen again", () -> rows(l) == 2);
		pullUp(pull);
		waitFor("page 1 again", () -> rows(l) == 4);
		assertOpens(tap(l, "Harbour bridge opens to traffic"), ArticleDetailActivity.class, "1001");
	}

	@Test
	public void photoColumnOpensTheGalleryOfAllItsPictures() {
		Intent gallery = tap(list(page("PHOTO", "Spring in the hills")), "Spring in the hills");
		assertEquals(PhotoDetailActivity.class.getName(), gallery.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Picture> pictures = (List<Picture>) gallery.getSerializableExtra("DATA");
		// The gallery receives all three of the column's pictures, the third from article 1009,
		// and it opens at position 0.
		assertEquals(3, pictures.size());
		assertEquals("1009", pictures.get(2).articleId);
		assertEquals(0, gallery.getIntExtra("POSITION", -1));
		PhotoDetailActivity g = Robolectric.buildActivity(PhotoDetailActivity.class, gallery).setup().get();
		assertEquals("Spring in the hills", ((TextView) g.findViewById(R.id.tvTitle)).getText().toString());
		// The title, the position 1 of 3 and the first picture's description must all show on the
		// opened gallery.
		assertEquals("1/3 " + pictures.get(0).description, ((TextView) g.findViewById(R.id.tvPosition)).getText() + "/"
				+ ((TextView) g.findViewById(R.id.tvTotal)).getText() + " " + ((TextView) g.findViewById(R.id.tvDesc)).getText());
	}

	@Test
	public void videoColumnPlaysTheClipAndRefreshes() throws IOException {
		View video = page("VIDEO", "A minute at the harbour");
		Intent play = tap(list(video), "A minute at the harbour");
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// The play intent's URL is fetched for real to check that the server sends it as
		// video/mp4. The intent must resolve to the app's own PlayActivity.
		assertEquals("video/mp4", new URL(play.getDataString()).openConnection().getContentType());
		assertEquals(PlayActivity.class.getName(), play.resolveActivity(shown.getPackageManager()).getClassName());
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		assertEquals(play.getDataString(),
				shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

		serve("A minute at the harbour", "The harbour at dusk");
		pullDown(video);
		waitFor("the refreshed video list", () -> texts(video).contains("The harbour at dusk"));
	}

	@Test
	public void top10RowOpensItsArticle() {
		assertOpens(tap(list(page("TOP10", "Ten most read")), "Ten most read"), ArticleDetailActivity.class, "1011");
	}

	@Test
	public void bilingualRowOpensItsArticle() {
		Intent detail = tap(list(page("BILINGUAL", "The bridge in two languages")), "The bridge in two");
		assertOpens(detail, ArticleDetailActivity.class, "1012");
		// The bilingual article keeps its content mode, 5, in the Save passed to the detail
		// screen.
		assertEquals(5, ((Save) detail.getSerializableExtra("DATA")).contentMode);
	}

	@Test
	public void topicOpensItsArticlesGroupedByCategory() {
		Intent topic = tap(list(page("SPECIAL", "Culture")), "Green City");
		assertEquals(SpecialArticleListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("11", ((Column) topic.getSerializableExtra("DATA")).columnId);
		ViewGroup items = topicItems(topic, "Residents speak on green plans");
		// The topic screen shows the topic title, then each category name followed by its
		// articles, in that order.
		assertTrue(texts(items), texts(items).matches(
				"(?s)Green City\n.*Plans\n.*Harbour bridge opens to traffic\n.*Voices\n.*Residents speak on green plans\n.*"));
		// A topic's list is cached under its column id, here 11, not under a URL.
		assertTrue(SharedUtil.getString("11").contains("Residents speak on green plans"));
		// The row view holding the article is clicked directly; these rows are children of a
		// layout, not items of a list.
		for (int i = 0; i < items.getChildCount(); i++)
			if (texts(items.getChildAt(i)).contains("Residents speak"))
				items.getChildAt(i).performClick();
		assertOpens(shadowOf(shown).getNextStartedActivity(), ArticleDetailActivity.class, "1004");
	}

	@Test
	public void listsShowTheirCacheBeforeTheServer() {
		// The start fills the lists' caches from the server; a page built after that shows its cache.
		page("HOME", "Spring in the hills");
		// The wait makes sure the start's own fetch of column 6 has stored its answer, so it
		// cannot overwrite the planted list later.
		waitFor("the fetched bilingual list", () -> SharedUtil.getString(Urls.newsByColumnId("6")) != null);
		SharedUtil.putString(Urls.newsByColumnId("6"), list("6", "Cached bilingual story"));
		pager().setCurrentItem(1, false);
		View bilingual = page("BILINGUAL", "Cached bilingual story");
		assertFalse(texts(bilingual).contains("The bridge in two languages"));
		pullDown(bilingual);
		waitFor("the server's bilingual list", () -> texts(bilingual).contains("The bridge in two languages"));
		assertTrue(SharedUtil.getString(Urls.newsByColumnId("6")).contains("The bridge in two languages"));

		// A topic's cached list is shown, not the server's.
		SharedUtil.putString("12", list("12", "Cached topic story"));
		// Column 12 has its own article on the server. With the topic's cache planted, that
		// article must not appear.
		Column oldTown = new Column("Old Town");
		oldTown.columnId = "12";
		ViewGroup items = topicItems(new Intent().putExtra("DATA", oldTown), "Cached topic story");
		assertFalse(texts(items).contains("Old Town market reopens"));
	}

	@Test
	public void failedRequestKeepsTheListTheCacheAndThePage() {
		View top10 = page("TOP10", "Ten most read");
		PullToRefreshListView news = (PullToRefreshListView) list(page("NEWS", "Rain expected")).getParent();
		String cached = SharedUtil.getString(Urls.newsByColumnId("5"));
		// Pointing the server at a folder that does not exist makes the following requests fail.
		System.setProperty("zytzb.server.data", "/nonexistent");
		pullDown(top10);
		// After the failed refresh the header returns to the text of a reset header, the old rows
		// stay, and column 5's cache is unchanged.
		waitFor("the header reset", () -> texts(top10).contains("下拉刷新"));
		assertTrue(texts(top10).contains("Ten most read"));
		assertEquals(cached, SharedUtil.getString(Urls.newsByColumnId("5")));

		pullUp(news);
		// The footer's loading text shows while the load runs and is gone once it fails, leaving
		// the 2 rows. The same pull succeeds after the property is cleared.
		assertTrue(texts(news).contains("正在加载"));
		waitFor("the failed load", () -> !texts(news).contains("加载"));
		assertEquals(2, rows(news.getRefreshableView()));
		System.clearProperty("zytzb.server.data");
		pullUp(news);
		waitFor("page 1", () -> rows(news.getRefreshableView()) == 4);
		assertTrue(texts(news).contains("Budget in one chart"));
	}

	/** Starts the app (once a test), swipes to the first page with this title and waits until it shows the text. */
	private View page(String title, String text) {
		// shown is null at the start of each test, so MainActivity is built once per test. The
		// wait needs more than one page in the adapter before titles can be searched.
		if (shown == null) {
			shown = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor("the pages", () -> pager() != null && pager().getAdapter() != null && pager().getAdapter().getCount() > 1);
		}
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager().getAdapter();
		int i = 0;
		// Pages are searched in order by the title each NewsFragment reports, so the first page
		// with that title is used.
		while (!title.equals(((NewsFragment) pages.getItem(i)).getTitle()))
			i++;
		pager().setCurrentItem(i, false);
		NewsFragment page = (NewsFragment) pages.getItem(i);
		// The page's view is checked for null before its texts are read, so the wait keeps going
		// until the pager has created it.
		waitFor(title + " showing " + text, () -> page.getView() != null && texts(page.getView()).contains(text));
		return page.getView();
	}

	private ViewPager pager() {
		return (ViewPager) shown.findViewById(R.id.viewPager);
	}

	private static ListView list(View page) {
		View l = page.findViewById(R.id.listView);
		// R.id.listView holds a PullToRefreshListView on some pages and a plain ListView on
		// others; in both cases the inner ListView is returned.
		return l instanceof PullToRefreshListView ? ((PullToRefreshListView) l).getRefreshableView() : (ListView) l;
	}

	/** Rows below the list's header. */
	private static int rows(ListView l) {
		// getCount includes header views, so a list with one header and 2 articles gives 2.
		return l.getCount() - l.getHeaderViewsCount();
	}

	/** A column document with one article. */
	private static String list(String columnId, String title) {
		// One article, 9001, in the given column with content mode 4, shaped as a column answer so
		// that a page can show it from the cache.
		return "{\"articles\":{\"9001\":{\"articleId\":\"9001\",\"columnId\":\"" + columnId + "\",\"title\":\"" + title
				+ "\",\"path\":\"x/1\",\"contentMode\":4,\"updateTime\":1718000000,\"publishTime\":1718000000}}}";
	}

	/** Opens a topic's article list and returns its rows once the text shows. */
	private ViewGroup topicItems(Intent topic, String text) {
		Activity a = Robolectric.buildActivity(SpecialArticleListActivity.class, topic).setup().get();
		ViewGroup items = (ViewGroup) a.findViewById(R.id.itemsLayout);
		waitFor("the topic's articles", () -> texts(items).contains(text));
		// shown becomes the topic screen, so later taps and started intents are read from it.
		shown = a;
		return items;
	}

	/** Taps the row showing the text, scrolling to it, and returns the screen it starts. */
	private Intent tap(ListView l, String text) {
		// Drains intents started earlier, so the intent returned belongs to this tap.
		while (shadowOf(shown).getNextStartedActivity() != null)
			;
		for (int p = 0; p < l.getCount(); p++) {
			// setSelection brings the row into view, and the idle lets the list lay it out.
			// getChildAt is indexed from the first visible position, so p minus that position
			// finds the row.
			l.setSelection(p);
			idle(100);
			View row = l.getChildAt(p - l.getFirstVisiblePosition());
			if (row != null && texts(row).contains(text)) {
				// performItemClick reaches the list's OnItemClickListener the way a real tap
				// would, passing the row's own position and id.
				l.performItemClick(row, p, l.getItemIdAtPosition(p));
				return shadowOf(shown).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static void assertOpens(Intent intent, Class<?> screen, String articleId) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(articleId, ((Save) intent.getSerializableExtra("DATA")).articleId);
	}

	/** The server answers from a copy of its news data with one text replaced. */
	private static void serve(String from, String to) throws IOException {
		Path dir = Files.createTempDirectory("data");
		Files.createDirectories(dir.resolve("news"));
		// Only articles, recommend and source are copied. The replacement is plain text, so every
		// occurrence of from in those files changes.
		for (String f : new String[] { "articles", "recommend", "source" }) {
			Path json = Paths.get("stubs/server/data/news/" + f + ".json");
			Files.write(dir.resolve("news/" + f + ".json"), new String(Files.readAllBytes(json), UTF_8).replace(from, to).getBytes(UTF_8));
		}
		System.setProperty("zytzb.server.data", dir.toString());
	}

	/** Pulls the list's top down (a page's refresh layout or a column list) and lets go. */
	private static void pullDown(View v) {
		// A column list is first scrolled back toward its top, 100 px a step for up to 20 steps,
		// so the pull starts from the top.
		for (int i = 0; i < 20 && v instanceof PullToRefreshListView; i++)
			((PullToRefreshListView) v).getRefreshableView().scrollListBy(-100);
		idle(100);
		// The page's own refresh layout takes the drag when it has one; otherwise the view itself
		// does. The drag runs from y 50 to 450.
		drag(v.findViewById(R.id.refreshLayout) != null ? v.findViewById(R.id.refreshLayout) : v, 50, 450, true);
	}

	/** Scrolls the column list to its end and pulls it up. */
	private static void pullUp(PullToRefreshListView v) {
		toEnd(v);
		// A drag from y 400 to 100 at the end of the list is a pull up.
		drag(v, 400, 100, true);
	}

	/** Whether pulling up at the end of the list shows the footer (the pull is then cancelled). */
	private static boolean footerShown(PullToRefreshListView v) {
		toEnd(v);
		// The finger is not lifted, so the footer shows without a load starting; ACTION_CANCEL
		// then ends the gesture.
		drag(v, 400, 100, false);
		boolean shown = texts(v).contains("加载");
		v.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 100));
		return shown;
	}

	private static void toEnd(PullToRefreshListView v) {
		v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
		idle(100);
	}

	private static void drag(View v, int from, int to, boolean lift) {
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from));
		// Four moves split the distance evenly: from 400 to 100 they go to y 325, 250, 175 and
		// 100.
		for (int s = 1; s <= 4; s++)
			v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * s / 4));
		if (lift)
			v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to));
	}

	private static MotionEvent event(int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; x is fixed at 100 and the meta state is 0.
		return MotionEvent.obtain(t, t, action, 100, y, 0);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pullLetGoAtExactlyFullRefreshes() {
		View home = page("HOME", "Spring in the hills");
		View pull = home.findViewById(R.id.refreshLayout);
		// full is 90 dp in pixels for this display, and the drag goes to twice that.
		int full = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, pull.getResources().getDisplayMetrics());
		pull.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
		pull.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2 * full));
		// While held at that depth the header already shows its loading text. After letting go the
		// refresh runs and the header returns to its reset text.
		assertTrue(texts(home).contains("加载中"));
		pull.onTouchEvent(event(MotionEvent.ACTION_UP, 2 * full));
		waitFor("the refresh and the header reset", () -> texts(home).contains("下拉刷新"));
	}

	@Test
	public void selfPullLayoutKeepsItsListInsideAndRefreshesAtExactlyFull() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshLayoutSelf pull = new RefreshLayoutSelf(a, null);
		ListView l = new ListView(a);
		l.setId(R.id.listView);
		pull.addView(l);
		// No layout file holds this view, so it is told, as inflation would, that its children are in.
		Method inflated = View.class.getDeclaredMethod("onFinishInflate");
		inflated.setAccessible(true);
		inflated.invoke(pull);
		FrameLayout parent = new FrameLayout(a);
		// It sits 40 px down in its parent.
		parent.setPadding(0, 40, 0, 0);
		parent.addView(pull);
		a.setContentView(parent);
		boolean[] refreshed = { false };
		pull.setOnRefreshListener(() -> refreshed[0] = true);
		idle(100);
		// After layout the list's bottom equals the layout's height, so the list ends inside the
		// layout despite the 40 px offset.
		assertEquals(pull.getHeight(), l.getBottom());
		// A drag back up past the start leaves the list at its top.
		pull.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
		pull.onTouchEvent(event(MotionEvent.ACTION_MOVE, 140));
		pull.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0));
		idle(100);
		assertEquals(0, l.getTop());
		pull.onTouchEvent(event(MotionEvent.ACTION_UP, 0));
		idle(500);
		// The second drag goes to twice the 90 dp full pull and lets go, which must call the
		// refresh listener.
		int full = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, a.getResources().getDisplayMetrics());
		pull.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
		pull.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2 * full));
		pull.onTouchEvent(event(MotionEvent.ACTION_UP, 2 * full));
		idle(100);
		assertTrue(refreshed[0]);
	}

	@Test
	public void topicRowsShowAnyTemplateAndARecycledRowKeepsNoImageOfItsLastItem() {
		// A list drag of an earlier test may have left the lists' pause-on-scroll holding the image loader.
		ImageLoader.getInstance().resume();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Normal> items = new ArrayList<Normal>();
		items.add(topicItem("Three pictures", 3, "\"a\":{\"file\":\"a.jpg\",\"width\":640,\"height\":480},"
				+ "\"b\":{\"file\":\"b.jpg\",\"width\":640,\"height\":480},\"c\":{\"file\":\"c.jpg\",\"width\":640,\"height\":480}"));
		SpecialArticleListAdapter adapter = new SpecialArticleListAdapter(a, items);
		ListView l = new ListView(a);
		l.setAdapter(adapter);
		a.setContentView(l);
		idle(100);
		// ivImage2 is the row's third picture view; the wait ends once it holds a decoded bitmap.
		ImageView third = (ImageView) l.findViewById(R.id.ivImage2);
		waitFor("the third picture", () -> third.getDrawable() instanceof BitmapDrawable);
		// The one-picture item reuses the same row view, and that view must no longer show the old
		// third bitmap.
		items.set(0, topicItem("One picture", 3, "\"a\":{\"file\":\"a.jpg\",\"width\":640,\"height\":480}"));
		adapter.notifyDataSetChanged();
		idle(100);
		assertTrue(texts(l).contains("One picture"));
		assertEquals(third, l.findViewById(R.id.ivImage2));
		assertFalse(third.getDrawable() instanceof BitmapDrawable);
		// A template the list does not know is shown as a row with its image on the right.
		items.add(topicItem("Unknown template", 7, ""));
		adapter.notifyDataSetChanged();
		idle(100);
		adapter.notifyDataSetChanged();
		idle(100);
		assertTrue(texts(l).contains("Unknown template"));
	}

	/** A topic's article with this template and these pictures (JSON members). */
	private static Normal topicItem(String title, int template, String pictures) {
		// Every item shares article 1001 and path n/2024/0610; only the title, the template and
		// the pictures object vary.
		return new Gson().fromJson("{\"articleId\":\"1001\",\"path\":\"n/2024/0610\",\"title\":\"" + title
				+ "\",\"updateTime\":\"1718010000\",\"recommendTemplate\":" + template + ",\"pictures\":{" + pictures + "}}",
				Normal.class);
	}

	@Test
	public void failedRefreshOfAColumnEndsItsIndicator() {
		PullToRefreshListView news = (PullToRefreshListView) list(page("NEWS", "Rain expected")).getParent();
		System.setProperty("zytzb.server.data", "/nonexistent");
		pullDown(news);
		// The refresh indicator's text shows right after the pull and must go away once the
		// request fails, keeping the 2 rows.
		assertTrue(texts(news).contains("正在刷新"));
		waitFor("the failed refresh", () -> !texts(news).contains("正在刷新"));
		assertEquals(2, rows(news.getRefreshableView()));
	}

	@Test
	public void pageBuiltAfterTheScreenPausedLoadsItsList() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shown = main.get();
		waitFor("the pages", () -> pager() != null && pager().getAdapter() != null);
		page("NEWS", "Rain expected");
		// Pausing and resuming before the MEMBERS page exists checks that a page built afterwards
		// still loads its list.
		main.pause().resume();
		// From page 4 the pager builds pages 5 to 7 and drops no column page before they resume.
		pager().setCurrentItem(4, false);
		page("MEMBERS", "Members' evening on Friday");
	}

	@Test
	public void aTopicListThatDoesNotParseIsNotCached_theNextOpenFetchesItAgain() throws IOException {
		// categories becomes the string Plans and its old value moves under groups, so the served
		// topic answer no longer parses as a topic list.
		serve("\"categories\":", "\"categories\":\"Plans\",\"groups\":");
		Column greenCity = new Column("Green City");
		greenCity.columnId = "11";
		Intent topic = new Intent().putExtra("DATA", greenCity);
		// The fetcher runs on the test thread, trying to cache the broken topic list before the
		// screen opens.
		new SpecialArticleListFetcher(Arrays.asList(greenCity)).run();
		try {
			topicItems(topic, "Residents speak on green plans");
		} catch (JsonSyntaxException e) { // this open still fails on the body
		}
		// A column fetch of an earlier test's main screen may still store the good list here.
		assertFalse(String.valueOf(SharedUtil.getString("11")).contains("\"groups\""));
		// With the server's own data back, the next open fetches and shows the list, because
		// nothing broken was cached.
		System.clearProperty("zytzb.server.data");
		topicItems(topic, "Residents speak on green plans");
	}
}
