/*
 * Runs the app outside a test suite: main hands the nested Run class to JUnitCore, which starts it
 * under the Robolectric runner, prints each failure's header and trace, and exits with 0 only if
 * every test passed. Run builds MainActivity, waits until the pager has more than one page, then
 * prints the page titles, the main screen's texts and, after a tap on the home button, the left
 * menu's texts.
 */
package com.prilerex.zytzb;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.prilerex.zytzb.ui.MainActivity;
import com.prilerex.zytzb.ui.NewsFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the local server on a free loopback port, the Application and
 * MainActivity under Robolectric, then prints what the main screen shows once the columns arrived.
 */
public class Start {
	public static void main(String[] args) {
		// A value given on the command line is kept; only when none is set are preinstrumented
		// jars switched off.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Run.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTestHeader() + ": " + f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run extends AppTestSupport {
		@Test
		public void start() {
			System.out.println("Local server on 127.0.0.1:" + PORT);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor("the columns", () -> {
				ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
				// Waits for more than one page, not merely for an adapter to exist.
				return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
			});
			// Looked up again because the pager found inside the lambda is local to it.
			ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
			System.out.println("== Pager pages");
			FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
			for (int i = 0; i < pages.getCount(); i++)
				System.out.println(((NewsFragment) pages.getItem(i)).getTitle());
			System.out.println("== Main screen");
			System.out.print(texts(main.getWindow().getDecorView()));
			main.findViewById(R.id.btHome).performClick();
			waitFor("the left menu", () -> main.findViewById(R.id.menu_frame) != null);
			System.out.println("== Left menu");
			System.out.print(texts(main.findViewById(R.id.menu_frame)));
		}
	}
}
