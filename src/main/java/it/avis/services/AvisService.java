/*
 * Android service that can be both started and bound. On creation it registers with the
 * application's EventReceiver, starts the shared AVISClient if it is not yet running, and queues
 * the first data requests. onCreate obtains the NotificationManager last, and the radio callbacks
 * need it, so they work only after creation has finished. onDestroy shuts the client down and
 * removes the listener under the same TAGNAME key it was added with. Subclasses supply the intent
 * that the notification opens and may override the default callbacks.
 */
package it.avis.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import it.avis.dbase.receiver.EventReceiver;
import it.avis.dbase.receiver.OnEventReceiver;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.R;
import it.avis.server.AVISClient;

public abstract class AvisService extends Service implements OnEventReceiver {
    private static final String TAGNAME = AvisService.class.getCanonicalName();
    private static final String RADIO_PAUSE_ACTION = "it.avis.nazionale.radio.pause";
    private static final int RADIO_NOTIFICATION = 1;
    private static final int RADIO_PAUSE_NOTIFICATION = 2;
    private AvisApplication mApp = null;
    private AVISClient mClient = null;
    private EventReceiver mReceiver = null;
    private NotificationCompat.Builder mBuilder = null;
    private NotificationManager mNotificationMgr = null;
    private final IBinder mBinder = new LocalBinder();

    public abstract Intent getMainIntent();

    public boolean onUpdateDataEnded() {
        return true;
    }

    public boolean onUpdateDataStarted() {
        return true;
    }

    public boolean onLogEvent(boolean isLogIn) {
        return true;
    }

    /**
     * By default this returns the verification result unchanged.
     */
    public boolean onPinVerified(boolean verified) {
        return verified;
    }

    /**
     * Rebuilds the notification on every title change. Posting it under the fixed
     * RADIO_NOTIFICATION id replaces the previous one instead of adding another.
     */
    public void onRadioTitleChanged(String title) {
        // Opens the main activity when the notification is tapped
        final PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
                getMainIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.diventadonatore_header)
                .setContentTitle(getString(R.string.radio_notif))
                .setContentText(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setContentIntent(pendIntent);


        mBuilder.setContentText(title);
        mNotificationMgr.notify(RADIO_NOTIFICATION, mBuilder.build());
    }

    public void onRadioPlay() {
    }

    public void onRadioPause() {
        // Cancels the same id used by onRadioTitleChanged, so the title notification disappears
        // while the radio is paused.
        mNotificationMgr.cancel(RADIO_NOTIFICATION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (AvisApplication) getApplication();
        mReceiver = mApp.getEventReceiver();
        mReceiver.addListener(TAGNAME, this);
        mClient = mApp.getAVISClient();
        // If another creation has already started the client, this guard stops it from being
        // started twice and from repeating the initial requests.
        if (!mClient.isStarted()) {
            mClient.start();
            // The "toscana" key is fixed here, whichever subclass runs.
            mClient.updateNotifiche("toscana");
            mClient.updateNews();
            mClient.updateSediList();
            mClient.updateSos();
            mClient.getLastNotification();
        }
        mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Shuts the client down on every destroy, even when this instance's onCreate was not the
        // one that started it.
        mClient.shutdown();
        mReceiver.removeListener(TAGNAME);
    }

    @Override
    public void onError(String error) {
    }

    public void openFragment(int actionID) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onGotInfoDonatore() {
    }

    public void radioPause() {
        mApp.pause();
    }

    public void radioPlay() {
        mApp.play();
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in it.avis.services can get the service back from the
         * binder.
         */
        AvisService getService() {
            // Return this instance so clients can call public methods
            return AvisService.this;
        }
    }

}
