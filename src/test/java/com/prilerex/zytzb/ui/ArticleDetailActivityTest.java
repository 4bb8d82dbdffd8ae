/*
 * Drives ArticleDetailActivity under Robolectric against the local server. Each test builds the
 * screen from an intent shaped like a list row (a Save under DATA) or like a push (ColumnId and
 * ArticlePath), waits for the WebView to receive data, then checks the page, the buttons and the
 * screens it starts. Article records are read from the server's own articles.json, so tests and
 * server agree on ids, paths and texts. The page's script bridge is called by reflection on the
 * object registered as detailHandler. Server failure is simulated by pointing the system property
 * zytzb.server.data at a missing folder for the length of a block.
 */
package com.prilerex.zytzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prilerex.zytzb.AppTestSupport;
import com.prilerex.zytzb.R;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.entries.Save;
import com.quasavik.net.SpecialArticleListFetcher;
import com.quasavik.ui.setting.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import localserver.LocalServer;

/** Reading an article (J20-J31): rendering by contentMode, likes, font, saving, dictionary, language, video. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest extends AppTestSupport {
	/**
	 * The controller of the most recently opened screen, kept so a test can drive pause, resume or
	 * destroy on it.
	 */
	private ActivityController<ArticleDetailActivity> controller;

	/** The article as a list row passes it, read from the server's data. */
	private static Save save(String id) throws Exception {
		// Parses the whole file as a map keyed by article id; an unknown id returns null.
		try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/data/news/articles.json"))) {
			Map<String, Save> all = new Gson().fromJson(r, new TypeToken<Map<String, Save>>() {
			}.getType());
			return all.get(id);
		}
	}

	private ArticleDetailActivity open(Intent extras, boolean pageCallbacks) {
		controller = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtras(extras));
		controller.create();
		// With pageCallbacks the WebView's page-started and page-finished client callbacks run
		// after create but before start, resume and visible.
		if (pageCallbacks)
			web(controller.get()).performSuccessfulPageLoadClientCallbacks();
		return controller.start().resume().visible().get();
	}

	private ArticleDetailActivity fromList(String id) throws Exception {
		return open(new Intent().putExtra("DATA", save(id)), false);
	}

	/** Opened from a push: no articleId, so ArticlePath is the article's URL. */
	private ArticleDetailActivity fromPush(String id) throws Exception {
		Save s = save(id);
		// The push form carries no DATA; the article URL is built from the record's path and id.
		return open(new Intent().putExtra("ColumnId", s.columnId).putExtra("ArticlePath", Urls.articleDetail(s.path, id)), false);
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	private static String page(Activity a) {
		// The wait ends at the first load; later calls return the most recent loadDataWithBaseURL
		// at once.
		waitFor("the page", () -> web(a).getLastLoadDataWithBaseURL() != null);
		return web(a).getLastLoadDataWithBaseURL().data;
	}

	/** Calls the page's JS bridge object as the page script would: only its @JavascriptInterface methods. */
	private static void js(Activity a, String method, Object... args) throws Exception {
		Object handler = web(a).getJavascriptInterface("detailHandler");
		// Walks up the superclasses because getDeclaredMethods lists only a class's own methods,
		// and the bridge method may be inherited.
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
					// Needed when the bridge method or its class is not public.
					m.setAccessible(true);
					m.invoke(handler, args);
					waitFor(method, () -> true);
					return;
				}
		// Reached when no annotated method of that name exists; with several overloads, the first
		// one found is invoked.
		throw new AssertionError("no " + method);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int serverLikes(String id) throws Exception {
		// The answer is a JSON object keyed by the article id, whose value is the like count.
		try (InputStream in = new URL(Urls.getGreatCount(id)).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class).get(id).getAsInt();
		}
	}

	/** Runs the steps while every request to the server fails (its data folder is gone). */
	private static void serverFailing(Runnable steps) {
		System.setProperty("zytzb.server.data", "/nonexistent");
		try {
			steps.run();
		} finally {
			// Cleared in finally so a failing block does not leave later tests with a dead server.
			System.clearProperty("zytzb.server.data");
		}
	}

	private static String img(String id, String file) throws Exception {
		return Urls.image(save(id).path, id, file);
	}

	@Test
	public void eachContentModeRendersTheServersArticle() throws Exception {
		// Each row holds an article id, then substrings the rendering must contain; rows cover
		// rendered HTML, a hand-off to the gallery (class name and title), a loaded outside URL
		// with the user agent, and others.
		String[][] modes = {
				{ "1002", "<h1>Rain expected over the weekend</h1>", "By Lee Park", "2024-06-09", img("1002", "p1_hd.jpg"),
						"Clouds over the hills", "Showers are forecast for Saturday" },
				{ "1001", "<h1>Harbour bridge opens to traffic</h1>", "来源：City Desk",
						"The harbour bridge opened at dawn.</p>", img("1001", "p1_hd.jpg"), "The bridge at dawn",
						"Traffic flowed freely" },
				{ "1009", PhotoDetailForSingleActivity.class.getName() + ":Spring in the hills" },
				{ "1003", "<h1>Budget in one chart</h1>", "来源：Data Desk", img("1003", "c1_hd.jpg"), "Budget shares" },
				{ "1007", "The central library now opens until ten at night." },
				{ "1012", "<h1>The bridge in two languages</h1>", "The new bridge opened today.", "中文", img("1012", "p1_hd.jpg") },
				{ "1005", "http://127.0.0.1:" + PORT + "/wishbox/index.html UA:Android" } };
		for (int mode = 0; mode < modes.length; mode++) {
			ArticleDetailActivity a = fromList(modes[mode][0]);
			ShadowWebView w = web(a);
			// Three outcomes end the wait: HTML data was loaded, a URL was loaded, or the screen
			// is finishing after handing the article to another activity.
			waitFor("mode " + mode, () -> w.getLastLoadDataWithBaseURL() != null || w.getLastLoadedUrl() != null || a.isFinishing());
			String shown;
			if (a.isFinishing()) {
				Intent next = shadowOf(a).getNextStartedActivity();
				// The gallery's share reads the article that the Save hands on.
				Robolectric.buildActivity(PhotoDetailForSingleActivity.class, next).setup().get().findViewById(R.id.btShare).performClick();
				assertTrue(ShadowDialog.getLatestDialog().isShowing());
				// Built as class name plus the Save's article title, the form the gallery row
				// expects.
				shown = next.getComponent().getClassName() + ":" + ((Save) next.getSerializableExtra("DATA")).article.title;
			} else if (w.getLastLoadedUrl() != null)
				shown = w.getLastLoadedUrl() + " UA:" + ((WebView) a.findViewById(R.id.webView)).getSettings().getUserAgentString();
			else
				shown = w.getLastLoadDataWithBaseURL().data;
			// Starts at 1 because index 0 is the article id.
			for (int i = 1; i < modes[mode].length; i++)
				assertTrue("mode " + mode + " shows " + modes[mode][i] + " in " + shown, shown.contains(modes[mode][i]));
			// The raw text attachmentid must not appear in any rendering.
			assertFalse(shown.contains("attachmentid"));
		}
	}

	@Test
	public void topicsOtherArticlesAndBannerAdShowUnderTheArticle() throws Exception {
		Column topic = new Column("Green City");
		topic.columnId = "11";
		// Runs the topic fetcher on this thread for column 11, before the article screen is
		// opened.
		new SpecialArticleListFetcher(Collections.singletonList(topic)).run();
		// Baseline of the ad log; the wait below needs this count to grow, proving the screen
		// reported an ad view.
		int views = LocalServer.adLog.getOrDefault("view:101", 0);
		// Opened with page callbacks, unlike fromList.
		ArticleDetailActivity a = open(new Intent().putExtra("DATA", save("1001")), true);
		ViewGroup items = a.findViewById(R.id.specialItemLayout);
		View ad = a.findViewById(R.id.fl_view);
		waitFor("the topic's articles and the ad", () -> items.getChildCount() > 0 && ad.getVisibility() == View.VISIBLE
				&& LocalServer.adLog.getOrDefault("view:101", 0) > views);
		assertEquals(View.VISIBLE, a.findViewById(R.id.specialLayout).getVisibility());
		assertEquals("Residents speak on green plans\n", texts(items));
		items.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		// Tapping the topic's row opens article 1004 as a list row would.
		assertEquals("1004", ((Save) next.getSerializableExtra("DATA")).articleId);
	}

	@Test
	public void likeRaisesTheServersCountWhichShows_lastCountShowsWhenTheRequestFails() throws Exception {
		// Baseline from the server; the like must raise it by exactly one.
		int likes = serverLikes("1001");
		ArticleDetailActivity a = fromPush("1001");
		page(a);
		// The count is awaited after a pause and resume of the screen.
		controller.pause().resume();
		waitFor("the like count", () -> text(a, R.id.tvGreat).equals("" + likes));
		a.findViewById(R.id.btGreat).performClick();
		waitFor("the like", () -> text(a, R.id.tvGreat).equals("" + (likes + 1)));
		assertEquals(likes + 1, serverLikes("1001"));
		// After the like, the icon shows the clicked drawable.
		assertEquals(R.drawable.btn_common_greatclick,
				shadowOf(((ImageView) a.findViewById(R.id.ivGreat)).getDrawable()).getCreatedFromResId());
		// While every request fails, a new screen for the same article shows the count seen
		// earlier; checked exceptions inside the Runnable are wrapped as AssertionError.
		serverFailing(() -> {
			try {
				ArticleDetailActivity b = fromPush("1001");
				waitFor("the last count", () -> b.findViewById(R.id.tvGreat).getVisibility() == View.VISIBLE);
				assertEquals("" + likes, text(b, R.id.tvGreat));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void fontButtonStepsTheTextSizeAndTheNextArticleKeepsIt() throws Exception {
		ArticleDetailActivity a = fromPush("1007");
		page(a);
		// Sizes each successive click must give, showing the wrap-around: after LARGEST the next
		// click returns to NORMAL.
		for (TextSize size : new TextSize[] { TextSize.LARGER, TextSize.LARGEST, TextSize.NORMAL, TextSize.LARGER }) {
			a.findViewById(R.id.btFont).performClick();
			assertEquals(size, ((WebView) a.findViewById(R.id.webView)).getSettings().getTextSize());
		}
		controller.pause().stop().destroy();
		// After the screen is destroyed the stored font size is 1, the value this sequence ends on
		// with LARGER.
		assertEquals(1, SettingUtils.getFontSize());
		ArticleDetailActivity b = fromPush("1002");
		page(b);
		// A different article opened afterwards starts at the stored size.
		assertEquals(TextSize.LARGER, ((WebView) b.findViewById(R.id.webView)).getSettings().getTextSize());
	}

	@Test
	public void saveAndUnsave_savedListSharesOpensAndDeletes() throws Exception {
		ArticleDetailActivity a = fromList("1002");
		page(a);
		// Three clicks toggle saved, unsaved, saved; both the store and the icon must match after
		// each.
		for (boolean saved : new boolean[] { true, false, true }) {
			a.findViewById(R.id.btSave).performClick();
			assertEquals(saved, SavedListActivity.SaveUtils.contains(save("1002")));
			assertEquals(saved ? R.drawable.btn_common_saved : R.drawable.btn_common_save,
					shadowOf(((ImageView) a.findViewById(R.id.ivSave)).getDrawable()).getCreatedFromResId());
		}
		SavedListActivity list = Robolectric.setupActivity(SavedListActivity.class);
		ListView rows = list.findViewById(R.id.listView);
		// The saved list fills its rows asynchronously, so the single row is awaited.
		waitFor("the saved row", () -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertTrue(texts(row).startsWith("Rain expected over the weekend\n"));
		row.findViewById(R.id.btShare).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing() && texts(share.getWindow().getDecorView()).contains("WeChat"));
		share.dismiss();
		// A tap on row 0 opens the saved article as a list row, with its Save under DATA.
		rows.performItemClick(row, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", ((Save) next.getSerializableExtra("DATA")).articleId);
		row.findViewById(R.id.btDel).performClick();
		// The row disappears asynchronously; afterwards the store no longer holds the article and
		// the empty view shows.
		waitFor("the empty list", () -> rows.getChildCount() == 0);
		assertFalse(SavedListActivity.SaveUtils.contains(save("1002")));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void tappedWordShowsItsMeaningThenTheDictionaryPage() throws Exception {
		ArticleDetailActivity a = fromPush("1007");
		assertTrue(page(a).contains("central"));
		// Calls translate as the page script does when a word is tapped.
		js(a, "translate", "central");
		assertEquals(View.VISIBLE, a.findViewById(R.id.dictLayout).getVisibility());
		assertEquals("central", text(a, R.id.tvWordName));
		assertEquals("adj. 中央的；中心的", text(a, R.id.tvWordDesc));
		a.findViewById(R.id.btDict).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DictActivity.class.getName(), next.getComponent().getClassName());
		DictActivity dict = Robolectric.buildActivity(DictActivity.class, next).setup().get();
		// The meaning shown in the panel must also appear on the dictionary screen, with the word
		// as its title.
		assertTrue(texts(dict.findViewById(R.id.dictLayout)).contains("adj. 中央的；中心的"));
		assertEquals("central", text(dict, R.id.tvTitle));
	}

	@Test
	public void wordLookupRules() throws Exception {
		ArticleDetailActivity a = fromPush("1007");
		page(a);
		js(a, "translate", "night");
		// A word with no entry shows this fixed message and disables the dictionary button.
		assertEquals("很抱歉，没有相关翻译内容!", text(a, R.id.tvWordDesc));
		assertFalse(a.findViewById(R.id.btDict).isEnabled());
		// Words arrive URL-escaped; %27 is shown decoded as an apostrophe.
		js(a, "translate", "people%27s");
		assertEquals("people's", text(a, R.id.tvWordName));
		// With text translation off, a new screen ignores translate and keeps the panel hidden.
		SettingUtils.putIsTextTranslation(false);
		ArticleDetailActivity b = fromPush("1007");
		page(b);
		js(b, "translate", "central");
		assertEquals(View.GONE, b.findViewById(R.id.dictLayout).getVisibility());
	}

	@Test
	public void bilingualArticleSwitchesLanguage() throws Exception {
		ArticleDetailActivity a = fromPush("1012");
		page(a);
		js(a, "switchLanguage");
		// page returns the latest loaded data, so after the switch it reads the other language's
		// version.
		String chinese = page(a);
		assertTrue(chinese, chinese.contains("<h1>大桥通车</h1>") && chinese.contains("新大桥今天通车。") && chinese.contains("English"));
		assertFalse(chinese.contains("The new bridge opened today."));
		js(a, "switchLanguage");
		assertTrue(page(a).contains("<h1>The bridge in two languages</h1>"));
	}

	@Test
	public void videoArticlesPictureStartsThePlayer_otherArticlesDoNot() throws Exception {
		ArticleDetailActivity a = fromPush("1010");
		// Only a video article's page wires its picture to clickPicture.
		assertTrue(page(a).contains("detailHandler.clickPicture()"));
		js(a, "clickPicture");
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		String url = play.getStringExtra("playUrl");
		// The player gets the URL from Urls.video with the article's folder, and the local server
		// answers it as video/mp4.
		assertEquals(Urls.video("v/2024/0610", "1010", "clip.mp4"), url);
		assertEquals("video/mp4", new URL(url).openConnection().getContentType());
		ArticleDetailActivity b = fromPush("1001");
		page(b);
		// Drains earlier starts so the null below concerns only the clickPicture call.
		while (shadowOf(b).getNextStartedActivity() != null)
			;
		js(b, "clickPicture");
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void articleLoadErrorPaths() throws Exception {
		// Neither DATA nor ArticlePath is given.
		ArticleDetailActivity noPath = open(new Intent().putExtra("ColumnId", "1"), false);
		// A one-element array because the lambda cannot assign a local variable.
		ArticleDetailActivity[] failed = new ArticleDetailActivity[1];
		serverFailing(() -> {
			try {
				failed[0] = fromList("1002");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			waitFor("the failed request",
					() -> failed[0].getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
		});
		// Neither error case loads data or closes the screen, and both keep the refresh view
		// hidden.
		for (ArticleDetailActivity a : new ArticleDetailActivity[] { noPath, failed[0] }) {
			assertNull(web(a).getLastLoadDataWithBaseURL());
			assertFalse(a.isFinishing());
		}
		assertEquals(View.GONE, noPath.findViewById(R.id.vRefresh).getVisibility());
		assertEquals(View.GONE, failed[0].findViewById(R.id.vRefresh).getVisibility());
	}

	@Test
	public void outsideLinkOpensOutsideTheArticlesWebView_ownServerLinkLoadsInIt() throws Exception {
		ArticleDetailActivity a = fromList("1001");
		page(a);
		WebView w = a.findViewById(R.id.webView);
		String outside = "https://outside.example/page.html", own = Urls.BASE + "article.shtml?id=2077";
		// An outside URL is claimed (true) but not loaded in the WebView; an ACTION_VIEW intent
		// for it is started instead.
		assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(w, outside));
		assertNull(web(a).getLastLoadedUrl());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + outside, view.getAction() + " " + view.getDataString());
		// A URL under Urls.BASE is also claimed, yet loaded into the same WebView.
		assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(w, own));
		assertEquals(own, web(a).getLastLoadedUrl());
	}

	@Test
	public void anArticleFromAListIsLoadedAndCountedOnce() throws Exception {
		ArticleDetailActivity a = fromList("1002");
		page(a);
		// Waits 1.5 s of real time so any duplicate answer would have arrived; the read counter in
		// the analysis preferences must still be 1.
		long until = System.currentTimeMillis() + 1500;
		waitFor("every answer", () -> System.currentTimeMillis() > until);
		assertEquals(1, a.getSharedPreferences("analysis", Activity.MODE_PRIVATE).getInt("article.READ:1002", 0));
	}

	@Test
	public void aTapElsewhereInThePageHidesTheWordsMeaning() throws Exception {
		ArticleDetailActivity a = fromPush("1007");
		assertTrue(page(a).contains("detailHandler.cancelTranslate()"));
		View dict = a.findViewById(R.id.dictLayout);
		js(a, "translate", "central");
		js(a, "cancelTranslate"); // the word's own tap
		assertEquals(View.VISIBLE, dict.getVisibility());
		js(a, "cancelTranslate");
		// Only the second cancelTranslate hides the panel, and the hiding may come after the call
		// returns, so it is awaited.
		waitFor("the hidden meaning", () -> dict.getVisibility() == View.GONE);
	}

	@Test
	public void anOutsidePageArticleClosedBeforeItArrivesDoesNotCrash() throws Exception {
		controller = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("DATA", save("1005")));
		// Destroyed right after create, before the outside page's answer arrives; the test passes
		// if that late answer is handled without throwing.
		controller.create().destroy();
		long until = System.currentTimeMillis() + 1500;
		waitFor("the late answer", () -> System.currentTimeMillis() > until);
	}
}
