/*
 * Installs the crash handler over a recording default handler and sends it one exception as if
 * thrown on a thread named worker-7. It checks that the same exception reached the earlier
 * handler. It also checks that the thread name, the exception line and the test's stack frame were
 * written to a file under the crash log folder.
 */
package com.prilerex.zytzb;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quasavik.applications.CrashHandler;
import com.quasavik.constants.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends AppTestSupport {
	@Test
	public void crashIsWrittenToFileAndPassedOn() throws Exception {
		// The JVM-wide default handler is restored in finally, so later tests do not run with the
		// one installed here.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
		try {
			CrashHandler.getInstance().init();
			IllegalStateException crash = new IllegalStateException("boom in the list");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker-7"), crash);
			assertSame(crash, passed[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
		StringBuilder logs = new StringBuilder();
		for (File f : new File(Paths.SDCARD_CRASH_LOGS).listFiles())
			logs.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertTrue(logs.toString(), logs.toString().matches("(?s).*worker-7\\s+java.lang.IllegalStateException: boom in the list"
				+ "\\s+at com.prilerex.zytzb.CrashHandlerTest.crashIsWrittenToFileAndPassedOn.*"));
	}
}
