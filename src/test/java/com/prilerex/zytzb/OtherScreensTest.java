/*
 * Drives the secondary screens through Robolectric: sharing from an article to each target, the
 * web-page screens and their toolbar, the single-article gallery, search and its detail page, the
 * about pages, the more-apps list and the browser share entry. Most tests build an activity with
 * open and give it a Save that save reads from the articles file under stubs/server/data. They
 * wait for asynchronous loads with waitFor before asserting on views, toasts, started intents or
 * shadow state. A share is seen in one of three ways: lines printed to a captured System.out, the
 * ShadowPlatform record, or an activity started for result.
 */
package com.prilerex.zytzb;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.loopj.android.http.ShadowResponderHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.MainIntroduceActivity;
import com.prilerex.zytzb.ui.MainResponsibilityActivity;
import com.prilerex.zytzb.ui.MoreAppsActivity;
import com.prilerex.zytzb.ui.MoreAppsDescActivity;
import com.prilerex.zytzb.ui.PhotoDetailForSingleActivity;
import com.prilerex.zytzb.ui.SearchActivity;
import com.prilerex.zytzb.ui.SearchNewsActivity;
import com.prilerex.zytzb.ui.SearchNewsDetailActivity;
import com.prilerex.zytzb.wxapi.WXEntryActivity;
import com.quasavik.entries.App;
import com.quasavik.entries.Article;
import com.quasavik.entries.Save;
import com.quasavik.share.ShareFromBrowserActivity;
import com.quasavik.share.UmengShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Sharing, the web-page screens, the single-article gallery, search, about pages, more apps, WeChat callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowResponderHandler.class, OtherScreensTest.ShadowPlatform.class },
		instrumentedPackages = { "com.loopj.android.http", "cn.sharesdk.framework" })
public class OtherScreensTest extends AppTestSupport {
	// Every expected URL starts with this origin, and save puts it in place of the $BASE marker in
	// the JSON, so the data and the assertions agree on host and port.
	static final String BASE = "http://127.0.0.1:" + PORT;

	/** Records what a ShareSDK platform is asked to share (the app gives it no listener). */
	@Implements(value = Platform.class, isInAndroidSdk = false)
	public static class ShadowPlatform {
		/**
		 * Holds only the most recent share; it is read once, right after Facebook is tapped.
		 */
		static String shared;
		@RealObject
		Platform real;

		/**
		 * Replaces the real share call, so nothing is sent. It records the platform name, then the
		 * text and url params, giving for example "Facebook: <title> <shareUrl>" as the Facebook
		 * assertion expects.
		 */
		@Implementation
		protected void share(Platform.ShareParams p) throws Exception {
			shared = real.getName() + ": " + field(p, "text") + " " + field(p, "url");
		}

		/**
		 * Reads private fields of ShareParams by reflection; a name that ShareParams does not
		 * declare throws NoSuchFieldException, which fails the share call.
		 */
		static Object field(Object o, String name) throws Exception {
			Field f = Platform.ShareParams.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
	}

	/** The Save a list row hands on: the server's article, with the row's small article. */
	static Save save(String id) throws Exception {
		// Files.readString resolves the relative path against the working directory, so the tests
		// have to run from the module root.
		String json = Files.readString(Path.of("stubs/server/data/news/articles.json")).replace("$BASE", BASE);
		// The file is one JSON object keyed by article id; for an id that is not there, get
		// returns null, s ends up null and the next line throws NullPointerException.
		Save s = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get(id), Save.class);
		// The nested Article copies the top-level fields, so a screen reading either the Save or
		// its article sees the same title, share URL, id, pictures and update time.
		s.article = new Article();
		s.article.title = s.title;
		s.article.shareUrl = s.shareUrl;
		s.article.articleId = id;
		s.article.pictures = s.pictures;
		s.article.updateTime = s.updateTime;
		return s;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// The class is set on the caller's intent, so callers can pass one without a component.
		// setup runs create, start, post-create, resume and visible before the activity is
		// returned.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static Intent data(Save s) {
		// The screens read their article from the "DATA" extra, and the search row's intent
		// asserted below uses the same key.
		return new Intent().putExtra("DATA", s);
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, so callers can assert right after
		// click returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the looper for ms of real time. */
	static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// end is fixed once and the condition ignores app state, so this only lets time pass; for
		// example, it gives 800 ms for a search that should send nothing.
		waitFor("a pause", () -> System.currentTimeMillis() > end);
	}

	// Collects System.out while a share test has it redirected; reported reads it and resets it,
	// so each platform's output is matched on its own.
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Opens the share panel of a and taps the target. */
	static void tap(Activity a, String target) {
		click(a, R.id.btShare);
		ArrayList<View> found = new ArrayList<View>();
		// The share panel is the latest dialog, and its views are searched by their visible text.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, target, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches is clicked; an absent target leaves found empty and
		// get(0) throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	/** What the share service reported to UmengShare (its printed result) once it reports platform. */
	String reported(String platform) {
		// A report counts as complete once the platform name line is followed by a line of 200,
		// for example "SINA" then "200"; everything printed so far is returned and the buffer is
		// cleared.
		String done = platform + System.lineSeparator() + "200";
		waitFor(platform, () -> out.toString().contains(done));
		String s = out.toString();
		out.reset();
		return s;
	}

	/** An SMS app and a mail app, so that the share intents resolve. */
	static void messagingApps() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (String scheme : new String[] { "smsto", "mailto" }) {
			ComponentName app = new ComponentName("org.example." + scheme, "Send");
			// The default category is needed because implicit intents passed to startActivity only
			// match activities that declare it.
			IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			f.addDataScheme(scheme);
			// Adding each scheme's handler lets the SMS and mail intents be started for result
			// instead of finding no handler.
			shadowOf(pm).addActivityIfNotPresent(app);
			shadowOf(pm).addIntentFilterForActivity(app, f);
		}
	}

	@Test
	public void shareReachesEveryTargetAndSentMessagesAreToasted() throws Exception {
		messagingApps();
		Save s = save("1001");
		ArticleDetailActivity a = open(ArticleDetailActivity.class, data(s));
		// The article body arrives through loadDataWithBaseURL only after it has been fetched, so
		// sharing waits for it.
		waitFor("the article", () -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
		PrintStream old = System.out;
		// With autoflush on, printed results reach out at once; the finally block puts the old
		// stream back even when an assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			// WeChat and Twitter report the content plus the site. Moments reports only the
			// description. Weibo first opens a chooser whose single item is SINA, then shares the
			// title and URL as one content string.
			tap(a, "WeChat");
			assertThat(reported("WEIXIN"), containsString("content=" + s.description + ", site=" + s.shareUrl));
			tap(a, "Moments");
			assertThat(reported("WEIXIN_CIRCLE"), containsString("content=" + s.description));
			tap(a, "Weibo");
			AlertDialog weibo = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[SINA]", Arrays.toString(shadowOf(weibo).getItems()));
			shadowOf(weibo).clickOnItem(0);
			assertThat(reported("SINA"), containsString("content=" + s.title + " " + s.shareUrl));
			tap(a, "Twitter");
			assertThat(reported("TWITTER"), containsString("content=" + s.title + ", site=" + s.shareUrl));
		} finally {
			System.setOut(old);
		}
		// Facebook goes through the shadowed Platform.share, so its recorded string is checked
		// instead of printed output.
		tap(a, "Facebook");
		assertEquals("Facebook: " + s.title + " " + s.shareUrl, ShadowPlatform.shared);

		tap(a, "SMS");
		// SMS is started for result with request code 1 and the smsto: data; mail uses code 2,
		// which lets the result handler tell them apart.
		ShadowActivity.IntentForResult sms = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, sms.requestCode);
		assertEquals("smsto:", sms.intent.getDataString());
		assertThat(sms.intent.getStringExtra("sms_body"), containsString(s.title + " " + s.shareUrl));
		// A cancelled SMS result must show no toast, while the RESULT_OK mail result below shows
		// the sent toast.
		shadowOf(a).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		tap(a, "E-mail");
		ShadowActivity.IntentForResult mail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, mail.requestCode);
		assertEquals(s.title, mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertThat(mail.intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString(), containsString(s.shareUrl));
		shadowOf(a).receiveResult(mail.intent, Activity.RESULT_OK, null);
		assertEquals("Successfully sent!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatCallbackScreenHasTheNameWeChatCallsAndCloses() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The callback activity has to exist under exactly the package name plus
		// .wxapi.WXEntryActivity and be exported, so that it can be launched from outside the app.
		ComponentName name = new ComponentName(ctx, ctx.getPackageName() + ".wxapi.WXEntryActivity");
		assertTrue(ctx.getPackageManager().getActivityInfo(name, 0).exported);
		// Opened with an empty intent, it finishes at once.
		assertTrue(open(WXEntryActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void webUrlArticleLoadsItsPageAndTheBarMovesThroughIt() throws Exception {
		WebUrlActivity a = open(WebUrlActivity.class, data(save("1005")));
		WebView w = web(a);
		String page = BASE + "/wishbox/index.html", link = BASE + "/pages/app-1.html";
		// Article 1005 carries the wishbox page, which becomes the WebView's original URL.
		waitFor("the page", () -> page.equals(w.getOriginalUrl()));
		// The shadow WebView keeps no real history, so the test pushes each entry itself before
		// checking back and forward.
		shadowOf(w).pushEntryToHistory(page);
		// Returning true means the screen handles the link itself, and the next assertion shows it
		// loads the link in the same WebView.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
		assertEquals(link, loaded(a));
		shadowOf(w).pushEntryToHistory(link);
		// With the page and the link in history, left goes back to the page and right goes forward
		// to the link again.
		click(a, R.id.btLeft);
		assertEquals(page, w.getOriginalUrl());
		click(a, R.id.btRight);
		assertEquals(link, w.getOriginalUrl());
		click(a, R.id.btRefresh);
		assertEquals(1, shadowOf(w).getReloadInvocations());
		// No picture, so no Twitter on the share panel.
		click(a, R.id.btShare);
		// The panel lists six targets in this order when the article has no picture.
		String panel = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertThat(panel, containsString("WeChat\nMoments\nWeibo\nFacebook\nSMS\nE-mail"));
		click(a, R.id.btBack);
		// The back button finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchNewsScreenLoadsTheArticleUrlOrABlankPage() throws Exception {
		SearchNewsActivity a = open(SearchNewsActivity.class, data(save("1005")));
		// Article 1005 has a page URL that gets loaded; with article 1007 the screen loads
		// about:blank instead.
		waitFor("the page", () -> (BASE + "/wishbox/index.html").equals(loaded(a)));
		SearchNewsActivity b = open(SearchNewsActivity.class, data(save("1007")));
		waitFor("the blank page", () -> "about:blank".equals(loaded(b)));
	}

	@Test
	public void singleArticleGalleryCountsPagesAndDescribesEach() throws Exception {
		PhotoDetailForSingleActivity a = open(PhotoDetailForSingleActivity.class, data(save("1009")));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// Article 1009 has three pictures, and the position shown is one-based, so item 2 reads
		// 3/3 while item 0 reads 1/3.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Spring in the hills 1/3 Meadow", gallery(a));
		pager.setCurrentItem(2);
		assertEquals("Spring in the hills 3/3 Summit", gallery(a));
		// The messaging apps are added only before sharing; the gallery's SMS share gives the same
		// sent toast on RESULT_OK as the article screen.
		messagingApps();
		tap(a, "SMS");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("Successfully sent!", ShadowToast.getTextOfLatestToast());
	}

	static String gallery(Activity a) {
		return text(a, R.id.tvTitle) + " " + text(a, R.id.tvPosition) + "/" + text(a, R.id.tvTotal) + " " + text(a, R.id.tvDesc);
	}

	static RecyclerView rows(Activity a) {
		return (RecyclerView) a.findViewById(R.id.my_recycler_view);
	}

	static EditText field(Activity a) {
		// The search box is a ViewGroup whose first child is the EditText, so reordering its
		// children breaks this lookup.
		return (EditText) ((ViewGroup) a.findViewById(R.id.home_search_view)).getChildAt(0);
	}

	@Test
	public void searchListsMatchesNewestFirstAndARowOpensItsArticle() {
		SearchActivity a = open(SearchActivity.class, new Intent());
		// The query has spaces around it, yet it still finds the three bridge results, newest
		// first.
		field(a).setText(" bridge ");
		click(a, R.id.textview_search);
		waitFor("the results", () -> rows(a).getChildCount() == 3);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < 3; i++)
			titles.append(((TextView) rows(a).getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('\n');
		assertEquals("Harbour bridge opens to traffic\nThe bridge in two languages\nTen most read stories this week\n",
				titles.toString());
		// Clicking the second row starts the article detail screen with that row's Save, here
		// article 1012, in the DATA extra.
		rows(a).getChildAt(1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1012", ((Save) next.getSerializableExtra("DATA")).articleId);
	}

	@Test
	public void anEmptySearchShakesAndSendsNothingAndNoMatchListsNothing() {
		SearchActivity a = open(SearchActivity.class, new Intent());
		click(a, R.id.textview_search);
		// An empty query only starts an animation on the search bar.
		assertTrue(a.findViewById(R.id.rl_search_layout).getAnimation() != null);
		field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The editor action with an empty field must also send nothing; after 800 ms the list
		// still has no adapter.
		pause(800);
		assertNull(rows(a).getAdapter());
		field(a).setText("zebra");
		field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A query with no match still sets an adapter, an empty one, so the wait ends when the
		// adapter appears, not on a row count.
		waitFor("the answer", () -> rows(a).getAdapter() != null);
		assertEquals(0, rows(a).getAdapter().getItemCount());
	}

	@Test
	public void searchDetailListsTheFoundTitlesInItsPage() throws Exception {
		SearchNewsDetailActivity a = open(SearchNewsDetailActivity.class, data(save("1005")));
		EditText et = (EditText) a.findViewById(R.id.et_search);
		assertTrue(et.isShown());
		click(a, R.id.bt_search);
		// Searching with an empty field only shows a toast and loads nothing into the page.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("market");
		click(a, R.id.bt_search);
		waitFor("the titles", () -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
		// The matching titles are loaded into the WebView as HTML data, one paragraph per title,
		// in the order asserted.
		assertEquals("<p>Ten most read stories this week</p><p>Old Town market reopens</p>",
				shadowOf(web(a)).getLastLoadDataWithBaseURL().data);
		click(a, R.id.btBack);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutPagesLoadTheirPages() {
		// Both about pages load the same article page with a fixed id each.
		String page = BASE + "/newsdata/article.shtml?id=";
		assertEquals(page + "2077", loaded(open(MainIntroduceActivity.class, new Intent())));
		assertEquals(page + "2078", loaded(open(MainResponsibilityActivity.class, new Intent())));
	}

	@Test
	public void moreAppsListsThePromotionsAndARowOpensTheAppPage() {
		MoreAppsActivity a = open(MoreAppsActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("the apps", () -> list.getChildCount() == 2);
		assertEquals("City Guide\nDaily Words\n", texts(list));
		// Once the list has loaded, the refresh view is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.vRefresh).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// A row click adds one to a read count kept under app.READ plus the title in the
		// "analysis" preferences, here 1 after one click.
		assertEquals(1, a.getSharedPreferences("analysis", Context.MODE_PRIVATE).getInt("app.READ:City Guide", 0));
		// The intent the list started is reused to open the description screen, since Robolectric
		// does not start it.
		MoreAppsDescActivity d = open(MoreAppsDescActivity.class, next);
		assertEquals("City Guide", ((App) next.getSerializableExtra("DATA")).title);
		assertThat(texts(d.getWindow().getDecorView()), containsString("City Guide\nMaps and timetables for the city."));
		click(d, R.id.btDownload);
		Intent view = shadowOf(d).getNextStartedActivity();
		// Download hands the app's page to the system with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " " + BASE + "/pages/app-1.html", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void aUrlSharedFromABrowserLoadsInTheInAppBrowser() {
		Context ctx = RuntimeEnvironment.getApplication();
		String url = BASE + "/pages/app-2.html";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		// A plain-text ACTION_SEND has to resolve to ShareFromBrowserActivity, and its text extra
		// is the URL that gets loaded.
		assertEquals(ShareFromBrowserActivity.class.getName(),
				ctx.getPackageManager().resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		ShareFromBrowserActivity a = open(ShareFromBrowserActivity.class, send);
		assertEquals(url, loaded(a));
		// With no text extra, the screen loads a fixed home page.
		assertEquals("http://www.zytzb.gov.cn/tzb2010/index.shtml/", loaded(open(ShareFromBrowserActivity.class, new Intent())));
		click(a, R.id.btClose);
		assertTrue(a.isFinishing());
	}

	@Test
	public void weChatCheckNeedsNoShareFirstAndMailAttachesTheImageAsAUri() throws Exception {
		// Both WeChat checks are false here, and they run before any share has been set up.
		assertFalse(UmengShare.getInstance().isWeChatInstalled() || UmengShare.getInstance().isWeChatMomentInstalled());
		messagingApps();
		Save s = save("1001");
		ArticleDetailActivity a = open(ArticleDetailActivity.class, data(s));
		waitFor("the article", () -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
		tap(a, "E-mail");
		Uri image = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The mail intent carries the article's first picture as a file Uri into the image
		// loader's disk cache; its key is the hd picture URL built from the article's path and the
		// id 1001.
		assertEquals(ImageLoader.getInstance().getDiskCache().get(BASE + "/newsdata/media/" + s.path + "/1001/p1_hd.jpg"),
				new File(image.getPath()));
	}

	@Test
	public void webPageScreensShowTheArticlesPageOrSayItFailedToLoad() throws Exception {
		SearchNewsDetailActivity d = open(SearchNewsDetailActivity.class, data(save("1005")));
		waitFor("the page", () -> (BASE + "/wishbox/index.html").equals(loaded(d)));
		// First confirms that a page which loads hides the progress bar.
		assertEquals(View.GONE, d.findViewById(R.id.vProbar).getVisibility());
		System.setProperty("zytzb.server.data", "/nonexistent");
		try {
			for (Class<? extends Activity> c : Arrays.asList(WebUrlActivity.class, SearchNewsActivity.class,
					SearchNewsDetailActivity.class)) {
				// Resetting the toasts for each screen stops the previous screen's tip from
				// satisfying the wait.
				ShadowToast.reset();
				Activity a = open(c, data(save("1005")));
				waitFor(c.getSimpleName() + "'s tip", () -> ShadowToast.getLatestToast() != null);
				// With the data property pointed at a missing folder, each web screen has to toast
				// load_failed and also hide its progress bar; the finally block clears the
				// property for later tests.
				assertEquals(a.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
				assertEquals(View.GONE, a.findViewById(R.id.vProbar).getVisibility());
			}
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}
}
