package it.avis.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import androidx.collection.LruCache;

import it.avis.util.net.HttpsConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: downloads on a background pool, keeps the bitmaps in a
 * memory cache shared by all loaders and sets them on the main thread.
 */
public class ImageLoader {

	private static final String TAGNAME = ImageLoader.class.getName();

	/**
	 * Keyed by URL and sized in kilobytes, an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	private final Handler mHandler;

	public ImageLoader(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Call on the main thread. The view is tagged with the URL, so a download that finishes after
	 * the view was given another URL is not shown. An empty URL or a failed download leaves the
	 * view as it is.
	 */
	public void displayImage(final String url, final ImageView view) {
		view.setTag(url);
		if (url == null || url.length() == 0)
			return;

		Bitmap cached = mCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}

		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = HttpsConnection.performGetBytes(url);
				final Bitmap bitmap = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					MyLogger.Debug(TAGNAME, "no image from " + url);
					return;
				}
				mCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
