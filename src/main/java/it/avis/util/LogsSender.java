package it.avis.util;

import android.app.Activity;
import android.content.Intent;

import it.avis.sdk.AvisApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends the log file written by MyLogger by e-mail. The text goes in the body, since a file:// Uri
 * attachment is refused by recent Android versions.
 */
public class LogsSender {

	private static final String TAGNAME = LogsSender.class.getName();

	private final AvisApplication mApp;

	public LogsSender(AvisApplication app) {
		mApp = app;
	}

	public void send(Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mApp.getAVISConstants().getEmailHints() });
		intent.putExtra(Intent.EXTRA_SUBJECT, mApp.getAVISConstants().getAppName() + " logs");
		intent.putExtra(Intent.EXTRA_TEXT, readLogs());
		activity.startActivity(Intent.createChooser(intent, "Invia i log"));
	}

	/**
	 * The log file's text, or "" when there is none.
	 */
	private String readLogs() {
		final File file = MyLogger.getLogFile();
		if (!file.exists())
			return "";
		try {
			final InputStream in = new FileInputStream(file);
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyLogger.Error(TAGNAME, "Exception while reading logs", e);
			return "";
		}
	}
}
