package com.quasavik.applications;

import com.quasavik.constants.Paths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception (time, thread, stack trace) to a file in
 * Paths.SDCARD_CRASH_LOGS, then passes it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/** Installs this handler once; a second call would make it its own previous handler. */
	public void init() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Date now = new Date();
		File dir = new File(Paths.SDCARD_CRASH_LOGS);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + name + ".log")))) {
			out.println(now + " in thread " + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
