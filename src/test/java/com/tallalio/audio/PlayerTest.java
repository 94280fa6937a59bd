/*
 * Checks the home screen's player bar, the media notification and the service's answers to phone
 * calls, headset unplugging and the install referrer broadcast. Each test starts from
 * playTheNewestDownload: three downloaded songs, a home screen bound to the media service and the
 * third song playing through the MediaPlayerWrapper that MediaServiceConnector hands out. Results
 * are read from the wrapper's status and current song, MediaRepository's repeat flag, the titles
 * shown and the NotificationManager shadow, with Host.idle after each action so looper messages
 * and intents sent to the service take effect.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class PlayerTest extends AppCase {

    /**
     * Songs one to three in download order; Host.download dates each file a second after the one
     * before, so third is the newest.
     */
    private SongModel first, second, third;
    private HomeActivity home;
    private View player;
    private MediaPlayerWrapper wrapper;

    @Before
    public void playTheNewestDownload() throws Exception {
        first = Host.download(1);
        second = Host.download(2);
        third = Host.download(3);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The connector only has a wrapper once binding to the service completes, so playing
        // earlier would find none.
        Host.until(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);
        wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        player = home.findViewById(R.id._player);
        // The bar and notification then show the third song, "Paper Moon Waltz".
        wrapper.play(third);
    }

    /**
     * Clicks a bar button and idles, so any intent the click sends to the service reaches
     * onStartCommand before the next assertion.
     */
    private void tap(int id) {
        player.findViewById(id).performClick();
        Host.idle();
    }

    private String shownTitle() {
        return ((TextView) player.findViewById(R.id._title)).getText().toString();
    }

    @Test
    public void theBarShowsTheSongAndItsButtonsDriveThePlayer() {
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Paper Moon Waltz", shownTitle());
        tap(R.id._pause);
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        assertEquals(View.VISIBLE, player.findViewById(R.id._play).getVisibility());
        tap(R.id._play);
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());

        // The downloads, newest first: next after the last wraps to the first, previous back again.
        tap(R.id._next);
        // The newest-first order is third, second, first, so next from the third song gives the
        // second, "Quiet Harbor".
        assertEquals("Quiet Harbor", shownTitle());
        tap(R.id._next);
        tap(R.id._next);
        // Two more steps go to the first song and then wrap to the third.
        assertEquals("Paper Moon Waltz", shownTitle());
        tap(R.id._previous);
        // Previous from the head of the order wraps to its tail, song one.
        assertEquals("Morning Light", shownTitle());

        tap(R.id._repeat);
        assertTrue(MediaRepository.getInstance().isRepeating());
        tap(R.id._stop);
        // Stop also hides the whole bar.
        assertEquals(MediaPlayerStatus.STOPPED, wrapper.getStatus());
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void draggingTheSliderSeeks() {
        View decor = home.getWindow().getDecorView();
        // Without a layout the slider has zero width and the touches below would map to no
        // position.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        View slider = player.findViewById(R.id._slider);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Touching the last pixel seeks near the end; Host makes every source 3000 ms long, so the
        // wrapper reaches second 3 or later.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
        assertTrue(wrapper.getCurrentSecond() >= 3);
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());

        // The song plays on after the seek, so a ringing call still pauses it.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The player must still be playing after the seek, or this pause would prove nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());

        // A paused song stays paused at the new second.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        int second = wrapper.getCurrentSecond();
        assertTrue(second > 0);
        // Two seconds of looper time with the status and second unchanged show the seek did not
        // resume playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        assertEquals(second, wrapper.getCurrentSecond());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification is cancelled, which the close checks below rely on.
        return shadowOf(manager).getNotification(239803812);
    }

    /** A tap on the notification's button: its broadcast goes out as Android sends it. */
    private void tapNotification(int id) {
        // Applying the RemoteViews builds real views whose clicks send the notification's pending
        // intents; idling then runs the receivers.
        View shown = notification().contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        shown.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void theNotificationShowsTheSongAndEachButtonDoesItsAction() {
        Notification notification = notification();
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Paper Moon Waltz", ((TextView) shown.findViewById(R.id._title)).getText().toString());

        tapNotification(R.id._pause);
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        tapNotification(R.id._play);
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        // Next from the third song gives the second; previous returns to the third, matching the
        // bar's newest-first order.
        tapNotification(R.id._next);
        assertTrue(wrapper.isCurrentSong(second));
        tapNotification(R.id._previous);
        assertTrue(wrapper.isCurrentSong(third));
        tapNotification(R.id._repeat);
        assertTrue(MediaRepository.getInstance().isRepeating());
        // Close both stops playback and cancels the notification.
        tapNotification(R.id._close);
        assertEquals(MediaPlayerStatus.STOPPED, wrapper.getStatus());
        assertNull(notification());

        // After playback restarts, the service's onTaskRemoved also leaves no notification posted.
        wrapper.play(first);
        Host.service.onTaskRemoved(new Intent());
        assertNull(notification());
    }

    @Test
    public void aRingingCallPausesAndCallStateBroadcastListensAgain() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());

        // Returning to idle before play() keeps the ringing state from pausing the song again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        wrapper.play();
        // After onUnbind an off-hook call leaves the song playing.
        Host.service.onUnbind(new Intent());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Host.idle();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        // The phone-state broadcast makes the app listen again, so the next ringing call pauses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
    }

    @Test
    public void unpluggingTheHeadsetPauses() {
        // A plug-in event (state 1) leaves playback alone; only state 0, unplugged, pauses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.idle();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.idle();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
    }

    @Test
    public void theInstallReferrerIsLoggedAndHandedToTheCampaignReceiver() {
        // The receiver's "Empty" log line and an analytics line carrying the referrer text both
        // count as the hand-off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
        Host.idle();
        assertTrue(ShadowLog.getLogsForTag("com.tallalio.audio.receiver.InstallReceiver").stream().anyMatch(log -> log.msg.equals("Empty")));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("utm_source=shop")));
    }
}
