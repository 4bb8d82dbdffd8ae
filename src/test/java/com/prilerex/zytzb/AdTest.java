/*
 * Tests the ad views against the local server: an image banner and a video view request a plan,
 * download its creative, log a view and open the ad page on a click. The server's counters are
 * read from LocalServer.adLog. Each plan test writes its answer into a temporary data folder named
 * by the zytzb.server.data property and clears that property in finally. Listener callbacks are
 * gathered as strings in Events, so a test can wait for them while the main looper runs.
 */
package com.prilerex.zytzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.galvirio.ad.AdCVImage;
import com.galvirio.ad.AdCVListener;
import com.galvirio.ad.AdCVVideo;
import com.galvirio.ad.AdCVWeb;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Save;
import com.quasavik.utils.ShowAdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends AppTestSupport {
	/**
	 * The creative served for publish 101. Tests compare downloaded bytes with this file, and plan
	 * copies it into each temporary data folder.
	 */
	static final File CREATIVE = new File("stubs/server/data/ad/creative/101.png");
	static final String LANDING = "http://127.0.0.1:" + PORT + "/pages/landing-101.html";

	/** Records the listener's events as "received", "show", "click", "finished" or "failed N". */
	static class Events extends CopyOnWriteArrayList<String> implements AdCVListener {
		public void onShowAd() { add("show"); }
		public void onReceivedAd() { add("received"); }
		public void onFailedAd(int code) { add("failed " + code); }
		public void onClickAd() { add("click"); }
		public void onPlayAdFinished() { add("finished"); }
	}

	/**
	 * How often the local server has logged a key such as view:101 or click:101; the default of 0
	 * covers a key that has no hit yet.
	 */
	static int log(String key) {
		return LocalServer.adLog.getOrDefault(key, 0);
	}

	/** Checks the ad page the click opens: it logs the click and lands on the advertiser's page. */
	static void checkClick(Intent intent) throws Exception {
		assertEquals(AdCVWeb.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("url");
		// The click URL must carry action 2, media 0, position 0 and publish 101, and it must end
		// with the landing page as its click parameter.
		assertTrue(url, url.contains("action=2&media=0&position=0&publish=101&") && url.endsWith("&click=" + LANDING));
		AdCVWeb web = Robolectric.buildActivity(AdCVWeb.class, intent).setup().get();
		ViewGroup content = web.findViewById(android.R.id.content);
		WebView wv = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		int clicks = log("click:101");
		// Fetching the URL for real makes the server log the click and answer with the
		// advertiser's page, so the click count rises by exactly one.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Thanks for visiting our advertiser"));
		}
		assertEquals(clicks + 1, log("click:101"));
	}

	@Test
	public void articleBannerShowsCreativeLogsViewAndClickOpensAdPage() throws Exception {
		Save save = new Save();
		save.columnId = "1";
		save.path = "n/2024/0609";
		save.articleId = "1002";
		Intent in = new Intent().putExtra("DATA", save);
		// The article screen loads article 1002 of column 1 from the local server, and its banner
		// is found as the first child of R.id.fl_view.
		ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, in).setup().get();
		WebView page = a.findViewById(R.id.webView);
		waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// The view count is read before the page is reported finished, so the wait below can only
		// be met by a view logged for this banner.
		int views = log("view:101");
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		AdCVImage ad = (AdCVImage) ((ViewGroup) a.findViewById(R.id.fl_view)).getChildAt(0);
		WebView creative = (WebView) ad.getChildAt(0);
		waitFor("the ad", () -> ad.isShown() && shadowOf(creative).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(creative).getLastLoadDataWithBaseURL().data;
		String file = html.replaceAll("(?s).*src='file://([^']*)'.*", "$1");
		assertArrayEquals(Files.readAllBytes(CREATIVE.toPath()), Files.readAllBytes(new File(file).toPath()));
		waitFor("the view log", () -> log("view:101") > views);
		// Child 1 of the banner takes the click; child 0 is the creative's WebView.
		ad.getChildAt(1).performClick();
		checkClick(shadowOf(a).getNextStartedActivityForResult().intent);
	}

	@Test
	public void videoAdPlaysCreativeAndClickOpensAdPage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdCVVideo video = new AdCVVideo(host, 3);
		Events events = new Events();
		video.setMediaPosition(0, 0);
		video.setAdListener(events);
		video.setDomain(Urls.HOST);
		video.setDivide(0, 0);
		// getAd only fetches the plan, which the listener hears as received. showAd then plays it
		// and reports show.
		video.getAd();
		waitFor("the plan", () -> events.contains("received"));
		int views = log("view:101");
		video.showAd();
		waitFor("the video", () -> events.contains("show"));
		VideoView vv = (VideoView) video.getChildAt(0);
		assertArrayEquals(Files.readAllBytes(CREATIVE.toPath()), Files.readAllBytes(new File(shadowOf(vv).getVideoPath()).toPath()));
		waitFor("the view log", () -> log("view:101") > views);
		// Completing playback by hand must report finished, and the tap on child 1 must then
		// report click.
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertTrue(events.contains("finished"));
		video.getChildAt(1).performClick();
		assertTrue(events.contains("click"));
		checkClick(shadowOf(host).getNextStartedActivity());
	}

	/** The answer the ad server gives to a plan request, set through its data folder. */
	static void plan(File data, String body) throws Exception {
		// mkdirs returns true only when it creates the folders, so the link to the shared news
		// data is made once per data folder. The creative is copied on every call.
		if (new File(data, "ad/creative").mkdirs())
			Files.createSymbolicLink(new File(data, "news").toPath(), new File("stubs/server/data/news").getAbsoluteFile().toPath());
		Files.copy(CREATIVE.toPath(), new File(data, "ad/creative/101.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File f = new File(data, "ad/plan.txt");
		// A null body deletes plan.txt, leaving the server without a plan. The tests expect failed
		// 2 in that case.
		if (body == null)
			f.delete();
		else
			Files.write(f.toPath(), body.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Returns only the first event of one plan request, so each plan is judged by a fresh banner
	 * and listener.
	 */
	String answer(Activity host) {
		AdCVImage ad = new AdCVImage(host, 10, 3);
		Events events = new Events();
		ShowAdUtils.setAd(ad, 0, 0, events);
		ad.getAd(1);
		waitFor("the plan", () -> !events.isEmpty());
		return events.get(0);
	}

	@Test
	public void planAnswersAndBadLines() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File data = Files.createTempDirectory("ad").toFile();
		// A well-formed line with five '|'-separated fields: the creative path, publish 101, two
		// more fields and the landing page.
		String good = "$BASE/WaiterDistributer/creative/101.png|101|0|adlog|" + LANDING;
		System.setProperty("zytzb.server.data", data.getPath());
		try {
			// The expected answers: no plan file gives failed 2 and an empty body gives failed 1.
			// A body whose only line has an ftp URL, too few fields or no closing newline gives
			// failed 3. A good line followed by bad ones is still received.
			plan(data, null);
			assertEquals("failed 2", answer(host));
			plan(data, "");
			assertEquals("failed 1", answer(host));
			plan(data, "ftp://x/1.png|101|0|adlog|x\n");
			assertEquals("failed 3", answer(host));
			plan(data, "http://x/1.png\n");
			assertEquals("failed 3", answer(host));
			plan(data, "http://x/1.png|101|0|adlog|x");
			assertEquals("failed 3", answer(host));
			plan(data, good + "\nhttp://x/2.png|102\nnot a line\n");
			assertEquals("received", answer(host));
		} finally {
			System.clearProperty("zytzb.server.data");
		}
		// Only the good line is saved to adcv/publish0 under the app's files folder; the short and
		// malformed lines are dropped.
		List<String> saved = Files.readAllLines(new File(host.getFilesDir(), "adcv/publish0").toPath());
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).endsWith("|101|0|adlog|" + LANDING));
	}

	/** The first event of a video view that asks the server for the plan of media 0, position 0. */
	String videoAnswer(AdCVVideo video, Events events) {
		video.setMediaPosition(0, 0);
		video.setAdListener(events);
		video.setDomain(Urls.HOST);
		video.setDivide(0, 0);
		video.getAd();
		waitFor("the plan", () -> !events.isEmpty());
		return events.get(0);
	}

	@Test
	public void planLongerThanOneReadIsKeptWhole() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File data = Files.createTempDirectory("ad").toFile();
		File saved = new File(host.getFilesDir(), "adcv/publish0");
		StringBuilder body = new StringBuilder();
		// Thirty lines, for publish 101 to 130, make the body long enough that the saved file
		// holds every line only if the whole answer is read.
		for (int publish = 101; publish <= 130; publish++)
			body.append("$BASE/WaiterDistributer/creative/101.png|" + publish + "|0|adlog|" + LANDING + "\n");
		System.setProperty("zytzb.server.data", data.getPath());
		try {
			plan(data, body.toString());
			AdCVImage ad = new AdCVImage(host, 10, 3);
			Events events = new Events();
			ShowAdUtils.setAd(ad, 0, 0, events);
			ad.getAd(1);
			waitFor("the first ad", () -> events.contains("show"));
			// stopTimer ends the banner's rotation before its saved plan is counted and deleted,
			// so the file found afterwards can only have been written by the video's fetch.
			ad.stopTimer();
			assertEquals(30, Files.readAllLines(saved.toPath()).size());
			assertTrue(saved.delete());
			assertEquals("received", videoAnswer(new AdCVVideo(host, 3), new Events()));
			List<String> lines = Files.readAllLines(saved.toPath());
			assertEquals(30, lines.size());
			assertTrue(lines.get(29).endsWith("|130|0|adlog|" + LANDING));
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}

	@Test
	public void noAdAnswerDropsTheStalePlan() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File data = Files.createTempDirectory("ad").toFile();
		File saved = new File(host.getFilesDir(), "adcv/publish0");
		// Four hours back makes the saved plan stale. After a no-plan answer (failed 2) the stale
		// file has to be gone, for the banner and for the video alike.
		long older = System.currentTimeMillis() - 4 * 3600 * 1000;
		System.setProperty("zytzb.server.data", data.getPath());
		try {
			plan(data, "$BASE/WaiterDistributer/creative/101.png|101|0|adlog|" + LANDING + "\n");
			assertEquals("received", answer(host));
			assertTrue(saved.setLastModified(older));
			plan(data, null);
			assertEquals("failed 2", answer(host));
			assertFalse(saved.exists());
			plan(data, "$BASE/WaiterDistributer/creative/101.png|101|0|adlog|" + LANDING + "\n");
			assertEquals("received", videoAnswer(new AdCVVideo(host, 3), new Events()));
			assertTrue(saved.setLastModified(older));
			plan(data, null);
			assertEquals("failed 2", videoAnswer(new AdCVVideo(host, 3), new Events()));
			assertFalse(saved.exists());
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}

	@Test
	public void rotationStartsAgainAfterStopTimerAndOnASecondGetAd() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File data = Files.createTempDirectory("ad").toFile();
		String line = "$BASE/WaiterDistributer/creative/101.png|101|0|adlog|" + LANDING + "\n";
		System.setProperty("zytzb.server.data", data.getPath());
		try {
			plan(data, line + line.replace("|101|", "|102|"));
			AdCVImage ad = new AdCVImage(host, 10, 3);
			Events events = new Events();
			ShowAdUtils.setAd(ad, 0, 0, events);
			ad.getAd(1);
			waitFor("the rotation", () -> events.contains("show"));
			// Rotation has to start again both after stopTimer and when getAd is called a second
			// time; each wait expects one more show than the last.
			ad.stopTimer();
			ad.getAd(1);
			waitFor("the rotation after stopTimer", () -> Collections.frequency(events, "show") >= 2);
			ad.getAd(1);
			waitFor("the rotation of a second getAd", () -> Collections.frequency(events, "show") >= 3);
			ad.stopTimer();
		} finally {
			System.clearProperty("zytzb.server.data");
		}
	}

	@Test
	public void videoTapBeforeAdResumeAfterPauseAndSecondPlaylist() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdCVVideo video = new AdCVVideo(host, 3);
		Events events = new Events();
		video.setAdListener(events);
		// A tap before any ad is loaded must report nothing to the listener.
		video.getChildAt(1).performClick();
		assertTrue(events.isEmpty());
		assertEquals("received", videoAnswer(video, events));
		VideoView vv = (VideoView) video.getChildAt(0);
		for (int round = 1; round <= 2; round++) {
			int shown = round;
			video.showAds();
			waitFor("the playlist", () -> Collections.frequency(events, "show") == shown);
			shadowOf(vv).getOnCompletionListener().onCompletion(null);
			assertEquals(round, Collections.frequency(events, "finished"));
		}
		String path = shadowOf(vv).getVideoPath();
		// After two playlists, a pause followed by a resume must keep the same video path and the
		// 1500 ms position rather than starting over.
		vv.seekTo(1500);
		video.playPause();
		assertFalse(vv.isPlaying());
		video.playResume();
		assertTrue(vv.isPlaying());
		assertEquals(path, shadowOf(vv).getVideoPath());
		assertEquals(1500, vv.getCurrentPosition());
	}
}
