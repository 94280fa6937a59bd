/*
 * Robolectric tests of the song screen, run against the stub servers. open starts DetailActivity
 * with a SongModel extra and waits until MediaServiceConnector has a MediaPlayerWrapper; tap
 * clicks the inner button of a control. Each test waits through Host.until for an asynchronous
 * result and then checks it. The results are a related list and a ping, streaming and buffering,
 * error views and toasts, a tagged file with its analytics log, or a cancelled download; several
 * checks count requests with StubServer.count.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.activity.DetailActivity;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Tagger;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.rey.material.widget.ProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class DetailTest extends AppCase {

    private DetailActivity open(SongModel song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(SongModel.class.getName(), song);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The wrapper can still be missing when setup returns, so the helper waits for it instead
        // of reading it at once.
        Host.until(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);
        return detail;
    }

    private static void tap(DetailActivity detail, int id) {
        // Controls are compound views; the click goes to the _button child inside the view with
        // the given id.
        detail.findViewById(id).findViewById(R.id._button).performClick();
    }

    @Test
    public void songScreenShowsTheSongAndItsRelatedSongsAndPings() throws Exception {
        DetailActivity detail = open(Host.song(4));
        assertEquals("City of Glass", ((TextView) detail.findViewById(R.id._title)).getText().toString());
        assertEquals("The Northern Lines", ((TextView) detail.findViewById(R.id._channel)).getText().toString());
        RecyclerView related = (RecyclerView) detail.findViewById(R.id._recycler);
        // The related list fills asynchronously, so the test waits until the adapter holds exactly
        // 11 items before reading the first one.
        Host.until(() -> related.getAdapter().getItemCount() == 11);
        // Exactly one ping request for this song's id must reach the API server.
        Host.until(() -> StubServer.count("api.player.example/ping/song/song04/") == 1);
        assertEquals("Long Road Home", ((com.tallalio.audio.data.adapter.SongAdapter) related.getAdapter()).getCollection().get(0).title);
    }

    @Test
    public void playStreamsTheExtractedLinkAndTapsPauseAndResume() throws Exception {
        DetailActivity detail = open(Host.song(1));
        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        tap(detail, R.id._play);
        // Playback goes over the network, so the test waits for STREAMING before checking which
        // link is playing.
        Host.until(() -> wrapper.getStatus() == MediaPlayerStatus.STREAMING);
        assertEquals("http://download.player.example/file/song01.m4a", wrapper.getCurrentSong().getUrl());
        // Buffering reported from a thread without a looper still fills the ring.
        Thread buffering = new Thread(() -> wrapper.onBufferingUpdate(null, 30));
        buffering.start();
        // join makes the worker's call finish first; idle then runs whatever it left on the main
        // looper before the ring is read.
        buffering.join();
        Host.idle();
        // A report of 30 percent buffered shows as 0.3 on the ring, within 0.001.
        assertEquals(0.3f, ((ProgressView) detail.findViewById(R.id._play).findViewById(R.id._loading)).getProgress(), 0.001f);
        tap(detail, R.id._play);
        // The status changes synchronously with each tap, so pause and resume need no waiting.
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        tap(detail, R.id._play);
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
    }

    @Test
    public void anUnknownSongShowsTheServerErrorAndTheLoadError() throws Exception {
        SongModel song = Host.song(1);
        // The stub servers don't know this id, so the song request fails with a 404.
        song.id = "missing";
        DetailActivity detail = open(song);
        View error = detail.findViewById(R.id._errorView);
        Host.until(() -> error.getVisibility() == View.VISIBLE);
        // The error view puts the HTTP code before the generic text, for example "404 " followed
        // by R.string.error_unknown.
        assertEquals("404 " + detail.getString(R.string.error_unknown), ((TextView) error.findViewById(R.id._text)).getText().toString());
        // With the load failed, tapping play leads to the load-error toast.
        tap(detail, R.id._play);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWritesATaggedFileLogsItAndSendsTheEvent() throws Exception {
        SongModel song = Host.song(2);
        DetailActivity detail = open(song);
        tap(detail, R.id._download);
        // The single hit on the log server marks the download as finished; only after it is the
        // file read back.
        Host.until(() -> StubServer.count("log.player.example/") == 1);
        // Reading the tags back shows that Write stored the title, the channel and, in the comment
        // field, the id, plus a picture.
        SongModel read = Tagger.GetInstance().Read(song.getFile());
        assertEquals("Quiet Harbor", read.title);
        assertEquals("Aurora Keys", read.channel);
        assertEquals("song02", read.id);
        assertNotNull(Tagger.GetInstance().GetEmbeddedPicture(song.getFile()));
        // The analytics event appears in Robolectric's captured log under the GoogleAnalytics tag,
        // carrying the event name and the song id.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("Downloaded") && log.msg.contains("song02")));
    }

    @Test
    public void aSecondTapCancelsTheDownloadAndDeletesThePart() throws Exception {
        SongModel song = Host.song(3);
        DetailActivity detail = open(song);
        tap(detail, R.id._download);
        View progress = detail.findViewById(R.id._download).findViewById(R.id._loading);
        Host.until(() -> progress.getVisibility() == View.VISIBLE);
        // The first tap starts the download. Once its progress view shows, the second tap cancels
        // it, and the partial file is already gone.
        tap(detail, R.id._download);
        assertFalse(song.getFile().exists());
        // After the wake lock is released the file is checked again. The count of zero log hits
        // shows the download never completed.
        Host.until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(song.getFile().exists());
        assertEquals(0, StubServer.count("log.player.example/"));
    }

    @Test
    public void aDownloadTheServerRefusesShowsTheDownloadError() throws Exception {
        SongModel song = Host.song(5);
        song.id = "missing";
        tap(open(song), R.id._download);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        // A refused download shows the download-error toast and leaves no file behind.
        assertFalse(song.getFile().exists());
    }
}
