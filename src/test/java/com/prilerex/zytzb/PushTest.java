/*
 * Checks the push path of the app under Robolectric. A UMessage built as a push payload is handed
 * to the PushAgent's message handler or click handler. The tests then check the posted
 * notification, the heads-up view added to the window manager, and which activity the click starts
 * with which extras. Helpers drain the shadow application's queue of started activities, so each
 * test reads only the intents it caused. Article screens are then built from those intents, and
 * the data their WebView loads from the local server at PORT is checked for the title.
 */
package com.prilerex.zytzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.MainActivity;
import com.quasavik.entries.Save;
import com.quasavik.ui.setting.SettingUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {
	/**
	 * The same text goes into the message body and is expected in the served article page, so one
	 * string ties the notification to the rendered article.
	 */
	static final String TITLE = "Rain expected over the weekend";
	Application app;
	String path;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Article path on the loopback server; tests pass it as the ArticlePath extra and expect
		// it back unchanged on the intent that opens the article.
		path = "http://127.0.0.1:" + PORT + "/newsdata/articles/n/2024/0609/1002.shtml";
		// MainActivity.tasks is static and survives between tests; clearing it and draining the
		// started activities gives each test an empty start.
		MainActivity.tasks.clear();
		started();
	}

	/** The activities started since the last call. */
	List<Intent> started() {
		List<Intent> out = new ArrayList<Intent>();
		// getNextStartedActivity removes each intent it returns, so a second call right after this
		// one yields an empty list.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			out.add(i);
		return out;
	}

	/** Runs the looper until an activity of this class is started; returns its intent. */
	Intent opened(Class<?> c) {
		List<Intent> found = new ArrayList<Intent>();
		// found fills through the condition; once started(c, found) returns true it holds at least
		// one intent, so the last index is the newest match and never out of range.
		waitFor(c.getSimpleName(), () -> started(c, found));
		return found.get(found.size() - 1);
	}

	/** Adds the activities of this class started since the last call; true once the list holds any. */
	boolean started(Class<?> c, List<Intent> into) {
		// Intents for other classes are drained as well and dropped, so any other activity started
		// while waiting is lost to the caller.
		for (Intent i : started())
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
				into.add(i);
		return !into.isEmpty();
	}

	/** Delivers a click on the message's notification; returns the one activity it starts. */
	Intent click(UMessage m) {
		// The click handler is called directly, as the push SDK would on a notification tap;
		// asserting exactly one start makes a click that also opens something else fail.
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, m);
		List<Intent> s = started();
		assertEquals(1, s.size());
		return s.get(0);
	}

	int notifications() {
		// Counts the notifications the shadow NotificationManager holds as posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	UMessage msg(String afterOpen, String articlePath) throws Exception {
		// The JSON holds msg_id and display_type, a body with title, text and after_open (go_app
		// or go_url here), and an extra with ColumnId "1" and the given ArticlePath, which the
		// click is expected to carry over as intent extras.
		return new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "notification")
				.put("body", new JSONObject().put("title", "Weather").put("text", TITLE).put("after_open", afterOpen))
				.put("extra", new JSONObject().put("ColumnId", "1").put("ArticlePath", articlePath)));
	}

	/** What the article screen opened by this intent renders, once loaded. */
	String article(Intent intent) {
		// setup() runs create, start, resume and visible; the page data arrives later, so it is
		// read only once loadDataWithBaseURL has been recorded.
		ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webView);
		waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	List<View> headsUps() {
		// Heads-up banners are views added to the window manager; the shadow lists them in the
		// order they were added.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void pushShowsNotificationAndHeadsUpAndClickOpensArticle() throws Exception {
		UMessage m = msg("go_app", path);
		PushAgent.getInstance(app).getMessageHandler().handleMessage(app, m);
		// Runs the posted main-thread work so the notification and the banner exist before they
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// A notification without a small icon is rejected by the platform.
		assertTrue(shown.getSmallIcon() != null);
		assertEquals("Weather " + TITLE, shown.extras.getString(Notification.EXTRA_TITLE) + " "
				+ shown.extras.getString(Notification.EXTRA_TEXT));
		// headsUps is called twice on the same list; its last element is the banner this message
		// just added.
		View heads = headsUps().get(headsUps().size() - 1);
		assertTrue(texts(heads).contains(TITLE));
		// Tapping the banner must open the article with the same path as a notification click
		// does.
		heads.performClick();
		assertEquals(path, opened(ArticleDetailActivity.class).getStringExtra("ArticlePath"));

		// No task with the launcher on top is set here, unlike the next test, and the click opens
		// ArticleDetailActivity directly.
		Intent open = click(m);
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("ColumnId"));
		assertTrue(article(open).contains(TITLE));
	}

	@Test
	public void clickInBackgroundQueuesArticleBehindMain() throws Exception {
		// Makes the shadow ActivityManager report a task whose top activity is a launcher, so the
		// app counts as running in the background.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		Intent intent = click(msg("go_app", path));
		// In that case the click starts MainActivity and queues exactly one task; the article
		// opens only once MainActivity is built from that intent.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, MainActivity.tasks.size());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertEquals(path, opened(ArticleDetailActivity.class).getStringExtra("ArticlePath"));
	}

	@Test
	public void pushNewsActivityForwardsToArticle() {
		// PushNewsActivity must hand ColumnId and ArticlePath on to ArticleDetailActivity and then
		// finish itself.
		Intent in = new Intent(app, PushNewsActivity.class).putExtra("ColumnId", "1").putExtra("ArticlePath", path);
		PushNewsActivity a = Robolectric.buildActivity(PushNewsActivity.class, in).setup().get();
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("1", out.getStringExtra("ColumnId"));
		assertEquals(path, out.getStringExtra("ArticlePath"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deepLinkOpensArticleWithItsColumn() {
		// Uri.encode escapes the ':' and '/' in path so the whole URL survives as a single query
		// value.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("zytzb://article?ColumnId=1&ArticlePath=" + Uri.encode(path)));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view).setup();
		// past the splash and the delay before the columns are fetched
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		List<Intent> articles = new ArrayList<Intent>();
		// articles keeps growing over both collections below, so its final size counts every
		// article start since launch.
		waitFor("the article", () -> started(ArticleDetailActivity.class, articles));
		// Coming back to the main screen, or a FLUSH, opens it no more.
		main.pause().resume();
		main.get().sendBroadcast(new Intent("FLUSH"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Collects any start caused by the resume or the FLUSH; a total of exactly one proves the
		// deep link is handled once.
		started(ArticleDetailActivity.class, articles);
		assertEquals(1, articles.size());
		// The deep link passes the article on as a Save under DATA rather than as separate extras.
		Save save = (Save) articles.get(0).getSerializableExtra("DATA");
		assertEquals("1", save.columnId);
		assertEquals(path, save.path);
		assertTrue(article(articles.get(0)).contains(TITLE));
	}

	@Test
	public void emptyArticlePathFallsBackToDefault() throws Exception {
		// With go_app and an empty ArticlePath, the click falls back to MainActivity.
		assertEquals(MainActivity.class.getName(), click(msg("go_app", "")).getComponent().getClassName());
		UMessage web = msg("go_url", "");
		// With go_url the click opens the message's url as the intent data, whatever the
		// ArticlePath.
		web.url = "http://example.org/";
		assertEquals(web.url, click(web).getDataString());
		// An empty path given to PushNewsActivity also leads to MainActivity instead of an
		// article.
		Intent in = new Intent(app, PushNewsActivity.class).putExtra("ArticlePath", "");
		PushNewsActivity a = Robolectric.buildActivity(PushNewsActivity.class, in).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headsUpOffShowsOnlyTheNotification() throws Exception {
		SettingUtils.putHeadsUp(false);
		// Count taken after turning heads-up off; an equal count afterwards shows no banner was
		// added while the notification was still posted.
		int before = headsUps().size();
		PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg("go_app", path));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications());
		assertEquals(before, headsUps().size());
	}

	@Test
	public void notificationShowsTheCustomLayoutWithTheMessage() throws Exception {
		PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg("go_app", path));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification carries a custom RemoteViews layout; apply() inflates it into real
		// views so their texts can be read.
		assertEquals(R.layout.notification_view_16plus, shown.contentView.getLayoutId());
		// Expected texts: the title, a time of the form dd:dd, then the message text, each ending
		// with a newline.
		assertTrue(texts(shown.contentView.apply(app, null)).matches("Weather\n\\d\\d:\\d\\d\n" + TITLE + "\n"));
	}
}
