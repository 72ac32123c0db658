package it.avis.toscana;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import it.avis.dbase.Database;
import it.avis.manager.AvisFragmentManager;
import it.avis.sdk.AvisApplication;
import it.avis.toscana.service.AVISToscanaService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as the launcher and the Android host do: MainFragmentActivity is launched, the
 * service it asks for is created, and the main looper is idled while AVISClient's thread talks to
 * the stand-in server.
 */
public final class AppHarness {
	public final ActivityController<MainFragmentActivity> controller;
	public final MainFragmentActivity activity;
	public final AvisApplication app;
	public final Database db;
	private ServiceController<AVISToscanaService> mService;

	private AppHarness() {
		// A new process starts with an empty fragment cache; the test JVM keeps statics between tests.
		FragmentCache.clear();
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		activity = controller.get();
		app = (AvisApplication) activity.getApplication();
		db = app.getDatabase();
		// granted at install on a device
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		idle();
	}

	/** Launches the activity only; the service it asked for is not created. */
	public static AppHarness launch() {
		return new AppHarness();
	}

	/** Launches the activity, does the host's part (creates the service) and waits for the first sync. */
	public static AppHarness launchAndSync() {
		AppHarness h = new AppHarness();
		h.startService();
		h.waitFor("first sync", () -> !h.db.getNewsTable().selectAll().isEmpty()
				&& !h.db.getSosTable().selectAll().isEmpty()
				&& h.app.getEventReceiver() != null && h.currentDialog() != null);
		return h;
	}

	public void startService() {
		Intent intent = null;
		for (Intent started : shadowOf(app).getAllStartedServices())
			if (started.getComponent() != null
					&& AVISToscanaService.class.getName().equals(started.getComponent().getClassName()))
				intent = started;
		if (intent == null)
			fail("the activity did not start AVISToscanaService");
		mService = Robolectric.buildService(AVISToscanaService.class, intent).create().startCommand(0, 1);
	}

	public AVISToscanaService service() {
		return mService.get();
	}

	public void stop() {
		if (mService != null)
			mService.destroy();
		idle();
		Lifecycle.State state = activity.getLifecycle().getCurrentState();
		if (state.isAtLeast(Lifecycle.State.RESUMED))
			controller.pause();
		if (state.isAtLeast(Lifecycle.State.STARTED))
			controller.stop();
		if (state.isAtLeast(Lifecycle.State.CREATED))
			controller.destroy();
	}

	private abstract static class FragmentCache extends AvisFragmentManager {
		static void clear() {
			mFragmentMap.clear();
		}
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until cond holds, for at most 20 seconds. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens a fragment by its AvisBaseFragmentManager id, as the tiles and buttons do. */
	public Fragment open(int fid) {
		activity.openFragment(fid);
		idle();
		return top();
	}

	public Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The dialog the activity shows under the tag "current", or null. */
	public Fragment currentDialog() {
		return activity.getSupportFragmentManager().findFragmentByTag("current");
	}

	/** Taps a view of a fragment, as the user does, and lets the app react. */
	public static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		idle();
	}

	/** The texts of the visible TextViews (buttons included) under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
