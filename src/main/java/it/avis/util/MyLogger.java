package it.avis.util;

import android.util.Log;

import it.avis.sdk.AvisConstant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger. Debug lines go to logcat only while AvisConstant.ENABLE_LOGS, errors always; while
 * AvisConstant.ENABLE_LOGS_TO_FILE every line is also appended to getLogFile(), which LogsSender
 * sends.
 */
public abstract class MyLogger {

	private static final String LOG_FILE_NAME = "avis_logs.txt";

	/**
	 * The file the lines are appended to and LogsSender reads.
	 */
	public static File getLogFile() {
		// java.io.tmpdir is the app's cache directory on Android
		return new File(System.getProperty("java.io.tmpdir"), LOG_FILE_NAME);
	}

	public static void Debug(String tag, String msg) {
		if (AvisConstant.ENABLE_LOGS)
			Log.d(tag, msg);
		toFile("D", tag, msg, null);
	}

	public static void Error(String tag, String msg) {
		Log.e(tag, msg);
		toFile("E", tag, msg, null);
	}

	public static void Error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
		toFile("E", tag, msg, t);
	}

	/**
	 * Appends one line (and the stack trace, if any). A failure to write is ignored.
	 */
	private static synchronized void toFile(String level, String tag, String msg, Throwable t) {
		if (!AvisConstant.ENABLE_LOGS_TO_FILE)
			return;
		FileWriter writer = null;
		try {
			writer = new FileWriter(getLogFile(), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + level + "/" + tag + ": " + msg + "\n");
			if (t != null)
				writer.write(Log.getStackTraceString(t) + "\n");
		} catch (Throwable e) {
			// logging must never fail the caller
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Throwable e) {
			}
		}
	}
}
