package it.avis.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once it has been used long enough, asks the user to rate it on
 * the store. State lives in the "apprater" shared preferences.
 */
public abstract class AppRater {

	private static final String TAGNAME = AppRater.class.getName();
	private static final String PREFS = "apprater";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * The store id of the app, set by AvisApplication.onCreate.
	 */
	public static String mBundleID = null;

	public static void app_launched(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false))
			return;

		final SharedPreferences.Editor editor = prefs.edit();
		final long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);

		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.apply();

		MyLogger.Debug(TAGNAME, "launch " + launchCount + " first " + firstLaunch);
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(activity, editor);
		}
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(activity)
				.setTitle("Valuta l'app")
				.setMessage("Se l'app ti è utile, dedica un minuto a valutarla sullo store. Grazie per il tuo aiuto!")
				.setPositiveButton("Valuta ora", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(KEY_DONT_SHOW, true).apply();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + mBundleID)));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=" + mBundleID)));
						}
					}
				})
				.setNeutralButton("Più tardi", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putLong(KEY_LAUNCH_COUNT, 0).apply();
					}
				})
				.setNegativeButton("No, grazie", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(KEY_DONT_SHOW, true).apply();
					}
				})
				.show();
	}
}
