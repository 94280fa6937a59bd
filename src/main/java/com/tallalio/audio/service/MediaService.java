/*
 * A background audio service that shares the MediaPlayerWrapper, turns control actions into player
 * calls and shows a custom playback notification. onCreate reuses the wrapper held by
 * MediaServiceConnector, or creates one and stores it there, then registers the CallManager
 * listener and the headset-plug receiver; onDestroy releases both. Notification buttons send
 * broadcasts, and their actions come back through onStartCommand, which maps each action to a
 * wrapper call. updateNotification builds or cancels the notification from the player status, and
 * every post and cancel uses NOTIFICATION_ID.
 */
package com.tallalio.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.tallalio.audio.R;
import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.receiver.HeadSetBroadcast;
import com.tallalio.audio.service.binder.MediaServiceBinder;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.CallManager;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.squareup.picasso.Picasso;

public class MediaService extends Service {

    /**
     * These action strings must match across the notification buttons, the broadcasts they send
     * and the switch in onStartCommand; changing one here changes all three.
     */
    public static final String ACTION_PLAY      = "com.doremi.app.player.play";
    public static final String ACTION_PAUSE     = "com.doremi.app.player.pause";
    public static final String ACTION_NEXT      = "com.doremi.app.player.next";
    public static final String ACTION_PREVIOUS  = "com.doremi.app.player.previous";
    public static final String ACTION_CLOSE     = "com.doremi.app.player.close";
    public static final String ACTION_REPEAT    = "com.doremi.app.player.repeat";

    /**
     * The same id is used for notify, for cancel and for Picasso's notification target, so each
     * update replaces the one notification and a late image load lands on it.
     */
    private static final int NOTIFICATION_ID = 239803812;

    /**
     * Created with this service and returned to every client by onBind.
     */
    private final IBinder _mediaServiceBinder = new MediaServiceBinder(this);

    private MediaPlayerWrapper _mediaPlayerWrapper;
    private NotificationManager _notificationManager;


    @Override
    public void onCreate() {
        super.onCreate();

        // The wrapper lives in the MediaServiceConnector singleton, so a service recreated in the
        // same process keeps the existing wrapper instead of making a second one.
        if (MediaServiceConnector.getInstance().getMediaWrapper() == null) {
            _mediaPlayerWrapper = new MediaPlayerWrapper(this);
            MediaServiceConnector.getInstance().setMediaWrapper(_mediaPlayerWrapper);
        } else {
            _mediaPlayerWrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        }

        _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        registerCallManager();
        // The headset receiver registered here is unregistered in onDestroy; unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        registerHeadSetReceiver();
    }


    @Override
    public void onDestroy() {
        unregisterCallManager();
        unregisterHeadSetReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service restarted by the system gets a null intent, so no action runs. A
        // non-null intent must carry an action, because switching on a null String throws
        // NullPointerException; an unknown action does nothing.
        if(intent != null) {
            switch (intent.getAction()) {

                case ACTION_CLOSE:
                    _mediaPlayerWrapper.stop(true);
                    break;
                case ACTION_NEXT:
                    _mediaPlayerWrapper.next();
                    break;
                case ACTION_PREVIOUS:
                    _mediaPlayerWrapper.previous();
                    break;
                case ACTION_PAUSE:
                    _mediaPlayerWrapper.pause();
                    break;
                case ACTION_PLAY:
                    _mediaPlayerWrapper.play();
                    break;
                case ACTION_REPEAT:
                    _mediaPlayerWrapper.repeat();
                    break;
            }
        }

        // Registering again on every start command restores the call listener after onUnbind has
        // removed it.
        registerCallManager();

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return _mediaServiceBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // The call listener is removed once all clients have unbound, and the next start command
        // adds it back.
        unregisterCallManager();
        return super.onUnbind(intent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task takes the notification down, but the service is not stopped here.
        cancelNotification();
        super.onTaskRemoved(rootIntent);
    }


    public MediaPlayerWrapper getMediaPlayerWrapper() {
        return _mediaPlayerWrapper;
    }


    public void updateNotification (MediaPlayerStatus mediaPlayerStatus, SongModel currentSong) {

        // Not forced, so for STOPPED or ERROR the notification stays up.
        updateNotification(mediaPlayerStatus, currentSong, false);
    }


    public void updateNotification (MediaPlayerStatus mediaPlayerStatus, SongModel currentSong, boolean force) {

        final Context context = getApplicationContext();

        // PLAYING, PAUSED and STREAMING rebuild and post the whole notification. STOPPED and ERROR
        // cancel it only when force is true, and any other status leaves it unchanged.
        switch (mediaPlayerStatus) {
            case PLAYING:
            case PAUSED:
            case STREAMING:

                // Tapping the body of the notification opens HomeActivity.
                PendingIntent pendingIntent
                        = PendingIntent.getActivity(this, 0,
                            new Intent(
                                getApplicationContext(), HomeActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                // currentSong must not be null; its title, channel and pictures are read below.
                final Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(currentSong.title)
                    .setSmallIcon(R.drawable.nota_mini_icon)
                    .setContentIntent(pendingIntent).build();

                final RemoteViews notificationView = new RemoteViews(
                        getApplicationContext().getPackageName(), R.layout.notification_view);

                notification.contentView = notificationView;
                Bitmap picture = currentSong.getEmbeddedPicture();

                // An embedded picture is set at once. Otherwise a non-empty picture URI is loaded
                // by Picasso, which puts the image into the view and posts the notification again
                // under NOTIFICATION_ID when the load finishes. With neither picture, no image is
                // set.
                if (picture != null) {
                    notificationView.setImageViewBitmap(R.id._picture, picture);
                } else {
                    if (currentSong.picture != null && !currentSong.picture.equals("")) {
                        Picasso
                            .with(context)
                            .load(Uri.parse(currentSong.picture))
                            .into(notificationView, R.id._picture, NOTIFICATION_ID, notification);
                    }
                }

                notificationView.setTextViewText(R.id._title, currentSong.title);
                notificationView.setTextViewText(R.id._channel, currentSong.channel);

                setListeners(notificationView);

                // The icon shows the repository's repeat flag: full white when repeat is on, half
                // white when it is off.
                notificationView.setImageViewResource(R.id._repeat,
                        MediaRepository.getInstance().isRepeating()
                                ? R.drawable.ic_action_repeat_white : R.drawable.ic_action_repeat_half_white);

                // Only one of play and pause is visible: pause while PLAYING or STREAMING, play
                // while PAUSED.
                notificationView.setViewVisibility(R.id._play,
                    mediaPlayerStatus == MediaPlayerStatus.PLAYING
                        || mediaPlayerStatus == MediaPlayerStatus.STREAMING ? View.GONE : View.VISIBLE);

                notificationView.setViewVisibility(R.id._pause,
                    mediaPlayerStatus == MediaPlayerStatus.PLAYING
                        || mediaPlayerStatus == MediaPlayerStatus.STREAMING ? View.VISIBLE : View.GONE);

                // FLAG_NO_CLEAR keeps a clear-all from dismissing the notification, so it leaves
                // only through cancelNotification.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                // display notification and send all information
                _notificationManager.notify(NOTIFICATION_ID, notification);

                break;

            case STOPPED:
            case ERROR:
                if (force) {
                    cancelNotification();
                }
                break;
        }
    }


    /**
     * Each button gets a broadcast PendingIntent with request code 0. They stay distinct because
     * their actions differ, and FLAG_UPDATE_CURRENT reuses the one already made for the same
     * action. The intents name no component, so they reach receivers registered for these actions;
     * NotificationBroadcast sends the action it receives back to onStartCommand.
     */
    public void setListeners(RemoteViews view){

        Intent resume  = new Intent(ACTION_PLAY);
        Intent next      = new Intent(ACTION_NEXT);
        Intent close     = new Intent(ACTION_CLOSE);
        Intent pause     = new Intent(ACTION_PAUSE);
        Intent previous  = new Intent(ACTION_PREVIOUS);
        Intent repeat  = new Intent(ACTION_REPEAT);

        PendingIntent pPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0, previous,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._previous, pPrevious);

        PendingIntent pClose = PendingIntent.getBroadcast(getApplicationContext(), 0, close,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._close, pClose);

        PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._pause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._next, pNext);

        PendingIntent pResume = PendingIntent.getBroadcast(getApplicationContext(), 0, resume,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._play, pResume);

        PendingIntent pRepeat = PendingIntent.getBroadcast(getApplicationContext(), 0, repeat,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._repeat, pRepeat);

    }


    private void registerCallManager() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
        // The call is skipped when no telephony service is returned.
        if(telephony != null) {
            telephony.listen(CallManager.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    private void unregisterCallManager() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
        if(telephony != null) {
            // LISTEN_NONE with the same CallManager instance stops its call-state updates.
            telephony.listen(CallManager.getInstance(), PhoneStateListener.LISTEN_NONE);
        }
    }


    private void registerHeadSetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(HeadSetBroadcast.getInstance(), filter);
    }


    private void unregisterHeadSetReceiver() {
        unregisterReceiver(HeadSetBroadcast.getInstance());
    }


    public void cancelNotification(){
        // Uses the same id the notification was posted with; nothing happens if it is not showing.
        _notificationManager.cancel(NOTIFICATION_ID);
    }

}
