/*
 * Launches the app through AppHarness, waits for its first sync, and prints the texts of the
 * window on screen. If a dialog fragment is showing, its texts are printed first and it is
 * dismissed. The activity's decor view is then drawn into a bitmap and saved as a PNG.
 */
package it.avis.toscana;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app under Robolectric, lets the first sync with the
 * stand-in server finish, prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHarness h = AppHarness.launchAndSync();
		Fragment dialog = h.currentDialog();
		// getDialog() is checked because a DialogFragment can exist without a live dialog, and
		// then there is no window to read.
		if (dialog instanceof DialogFragment && ((DialogFragment) dialog).getDialog() != null) {
			System.out.println("== dialog ==");
			for (String t : AppHarness.texts(((DialogFragment) dialog).getDialog().getWindow().getDecorView()))
				System.out.println(t);
			((DialogFragment) dialog).dismiss();
			// Idling runs the dismissal before the screen is read, so the screen is printed as it
			// looks with the dialog gone.
			AppHarness.idle();
		}
		View root = h.activity.getWindow().getDecorView();
		System.out.println("== screen ==");
		for (String t : AppHarness.texts(root))
			System.out.println(t);
		// The decor view must already be laid out; a width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window written to target/screen.png ==");
		h.stop();
	}
}
