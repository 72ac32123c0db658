package it.avis.nazionale.radio;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import it.avis.dbase.receiver.EventReceiver;
import it.avis.sdk.AvisConstant;
import it.avis.util.MyLogger;

import org.freedesktop.gstreamer.GStreamer;

/**
 * Wraps a native GStreamer pipeline that plays one fixed stream URI and reports play, pause and
 * title changes as EventReceiver broadcasts.
 */
public class RadioStreaming {

	private final static String TAGNAME = RadioStreaming.class.getCanonicalName();
	private long native_custom_data; // Native code will use this to keep
												// private data

	private boolean isInitialized = false; // Was native init called?
	
	private final String defaultMediaUri = "http://nr11.newradio.it:9146/stream";
	
	static {
		// Load failures are only logged, so the class still loads; any native call made afterwards
		// throws UnsatisfiedLinkError.
		try {
			// When the radio is disabled no library is loaded, so the native methods stay
			// unlinked.
			if (AvisConstant.ENABLE_RADIO) {
				System.loadLibrary("gstreamer_android");	
				System.loadLibrary("radio_streaming");
				nativeClassInit();
			}
		} catch (Throwable e) {
			MyLogger.Error(TAGNAME, "Cannot load library:", e);
		}
	}
	
	private boolean isStarted = false;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    private Context mContext = null;
	
	/**
	 * If a step fails, only a toast is shown and the fields assigned after that step stay null.
	 */
	public RadioStreaming(Context context) {

		try {
			GStreamer.init(context);		
			mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioAvisWakelock");
			mContext = context;
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Called from native code. Native code calls this once it has created its
	// pipeline and
	// the main loop is running, so it is ready to accept commands.
	private void onGStreamerInitialized() {
		MyLogger.Debug(TAGNAME, "GStreamer initialized:");
		// The URI is set only here, so every native init, including each play() after pause(),
		// restarts the default stream.
		nativeSetUri(defaultMediaUri);
		nativePlay();
	}

	// Called from native code with a status message; not shown anywhere.
	private void setMessage(final String message) {
	}

	// Called from native code with the playback position; not used.
	private void setCurrentPosition(final int position, final int duration) {
	}

	// Called from native code when the size of the media changes; not used.
	private void onMediaSizeChanged(int width, int height) {
	}
	
	// Called from native code on song title changed
    private void onSongTitleChanged(final String title) {    	    	    	
    	// Uses the same action as the status broadcasts; receivers tell them apart by the "event"
    	// extra.
    	Intent intent = new Intent();
    	intent.setAction(EventReceiver.EVENT_BUNDLE_ID);
		intent.putExtra("event", "radio_title");
		intent.putExtra("status", title);		
		mContext.sendBroadcast(intent);
	}

	public void play() {//this method is to start playing
		// The wake lock is reference counted by default, so each play() must be matched by exactly
		// one pause().
		mWakeLock.acquire();
		// nativeInit runs once per play/pause cycle, because pause() finalizes the pipeline and
		// clears this flag.
		if(!isInitialized) {				  
			isInitialized = true;			  
			nativeInit();			  
		}
		nativePlay();
		isStarted = true;
		Intent intent = new Intent();
    	intent.setAction(EventReceiver.EVENT_BUNDLE_ID);
		intent.putExtra("event", "radio_status");
		intent.putExtra("status", "play");		
		mContext.sendBroadcast(intent);
	}

	public void pause() {
		nativePause();
		// The pipeline is destroyed on pause, so the next play() rebuilds it and the stream
		// restarts live.
		nativeFinalize();
		// release() throws if the lock is not held, so pause() must follow a play().
		mWakeLock.release();
		isInitialized = false;
		isStarted = false;
		Intent intent = new Intent();
    	intent.setAction(EventReceiver.EVENT_BUNDLE_ID);
		intent.putExtra("event", "radio_status");
		intent.putExtra("status", "pause");		
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Reflects Java-side calls only, not whether native playback actually started.
	 */
	public boolean isRadioStarted() {
		return isStarted;
	}
	
	// Native methods
	private native void nativeInit(); // Initialize native code, build pipeline,
											// etc

	private native void nativeFinalize(); // Destroy pipeline and shutdown
												// native code

	private native void nativeSetUri(String uri); // Set the URI to play

	private native void nativePlay(); // Set pipeline to PLAYING

	private native void nativePause(); // Set pipeline to PAUSED

	private native void nativeSurfaceInit(Object surface); // A new surface
																// is
																// available

	private native void nativeSurfaceFinalize(); // Surface about to be
														// destroyed

	private native void nativeSetPosition(int milliseconds); // Seek
																// to
																// the
																// indicated
																// position,
																// in
																// milliseconds

	private static native boolean nativeClassInit(); // Initialize native
														// class: cache
														// Method IDs for
														// callbacks
}
