/*
 * Starts the main screen with no active network and with the data property pointed at a folder
 * that is not there. It then checks three things: the pager comes up within six seconds, it holds
 * the six built-in column titles in order, and a toast with the no-network text appears. The
 * @After method clears the property so later tests read their data again.
 */
package com.prilerex.zytzb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.prilerex.zytzb.ui.MainActivity;
import com.prilerex.zytzb.ui.NewsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest extends AppTestSupport {
	@After
	public void serveDataAgain() {
		System.clearProperty("zytzb.server.data");
	}

	@Test
	public void offlineStartShowsTheDefaultColumnsAndAFailedListTellsOfNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow connectivity manager reports that there is no
		// connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		System.setProperty("zytzb.server.data", "no-such-folder");
		long start = SystemClock.uptimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager and its adapter only exist once the splash is over, so the test polls for both
		// before it reads the adapter.
		waitFor("the pager", () -> main.findViewById(R.id.viewPager) != null
				&& ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null);
		// Right after the splash, before the column list is even asked for.
		assertTrue(SystemClock.uptimeMillis() - start < 6000);
		// The six-second bound shows the columns come from built-in defaults and are not fetched.
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		List<String> titles = new ArrayList<String>();
		// Each page is cast to NewsFragment, so a page of any other type fails the test here
		// rather than at the title comparison.
		for (int i = 0; i < pages.getCount(); i++)
			titles.add(((NewsFragment) pages.getItem(i)).getTitle());
		assertEquals(asList("HOME", "统战时讯", "地方动态", "统战微信", "众说统战", "统战文摘"), titles);
		waitFor("the no-network tip", () -> "当前网络不可用".equals(ShadowToast.getTextOfLatestToast()));
	}
}
