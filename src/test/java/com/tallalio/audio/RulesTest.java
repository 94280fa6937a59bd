/*
 * Checks the app's rules one piece at a time: next and previous song in the current playlist,
 * playlist storage, the row layout of the song adapters, duration formatting and parsing, and how
 * ApiRepository reports each kind of request outcome. songs() builds numbered songs that the tests
 * refer to by index. current() stores a playlist and makes it current, which is the list
 * MediaRepository walks through. Outcome collects whichever callback a request fires, so a test
 * can wait on done() and then check that field.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.tallalio.audio.data.adapter.DownloadedSongsAdapter;
import com.tallalio.audio.data.adapter.PlaylistAdapter;
import com.tallalio.audio.data.adapter.PopularSongsAdapter;
import com.tallalio.audio.data.constants.SubDomainTypes;
import com.tallalio.audio.data.constants.ViewTypes;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongListModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class RulesTest extends AppCase {

    /**
     * Song i has id "id" + i, title "Song " + i and duration "01:00".
     */
    private static List<SongModel> songs(int count) {
        List<SongModel> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) songs.add(new SongModel("id" + i, "Song " + i, "Channel", "", "", "01:00"));
        return songs;
    }

    /**
     * The playlist is saved before setCurrent, so the id handed over belongs to a stored playlist.
     */
    private static PlaylistModel current(List<SongModel> songs) {
        PlaylistModel playlist = PlaylistModel.newPlaylist("Current");
        playlist.songs = songs;
        PlaylistRepository.getInstance().save(playlist);
        PlaylistRepository.getInstance().setCurrent(playlist.id);
        return playlist;
    }

    @Test
    public void nextAndPreviousWrapAroundTheCurrentPlaylistAndShufflePicksAwayFromTheNeighbour() {
        MediaRepository media = MediaRepository.getInstance();
        // No playlist has been made current yet here, so there is no next song.
        assertNull(media.getNextSong(songs(1).get(0)));
        List<SongModel> songs = songs(5);
        current(songs);
        // Navigation wraps: the song after index 4 (the last) is index 0, and the song before
        // index 0 is index 4.
        assertEquals("Song 0", media.getNextSong(songs.get(4)).title);
        assertEquals("Song 4", media.getPreviousSong(songs.get(0)).title);
        // A song missing from the playlist leads to the first song.
        assertEquals("Song 0", media.getNextSong(new SongModel("x", "Not listed", "", "", "", "")).title);

        media.shuffle();
        assertTrue(media.isShuffling());
        // Shuffle is random, so the check repeats twenty times. A pick must never be the song
        // itself or its plain neighbour: index 3 going forward, index 1 going back.
        for (int i = 0; i < 20; i++) {
            String next = media.getNextSong(songs.get(2)).title;
            assertNotEquals("Song 2", next);
            assertNotEquals("Song 3", next);
            String previous = media.getPreviousSong(songs.get(2)).title;
            assertNotEquals("Song 2", previous);
            assertNotEquals("Song 1", previous);
        }
        // With three songs at position 0, going forward excludes 0 and its neighbour 1, which
        // leaves 2. Going back excludes 0 and its wrapped neighbour 2, which leaves 1.
        assertEquals(2, media.getRandomPosition(songs(3), 0, true));
        assertEquals(1, media.getRandomPosition(songs(3), 0, false));

        // Two songs never shuffle.
        List<SongModel> two = songs(2);
        current(two);
        // With only two songs, even while shuffling, the next song is simply the other one.
        assertEquals("Song 1", media.getNextSong(two.get(0)).title);
    }

    @Test
    public void playlistsAreSavedUpdatedDeletedAndCleanedOfMissingFiles() throws Exception {
        PlaylistRepository playlists = PlaylistRepository.getInstance();
        // The counter is held in an array so the lambda can change it.
        int[] changes = {0};
        playlists.registerOnChangeListener(() -> changes[0]++);
        PlaylistModel first = PlaylistModel.newPlaylist("First");
        playlists.save(first);
        PlaylistModel second = current(new ArrayList<>(List.of(Host.download(1), Host.song(2))));
        assertEquals(2, playlists.getAll().size());
        // A song read back from a stored playlist carries that playlist's id.
        assertEquals(second.id, playlists.get(second.id).songs.get(1).getPlaylistId());

        first.name = "Renamed";
        // Saving a playlist that is already stored updates it in place. The count stays 2, and it
        // keeps its first position under the new name.
        playlists.save(first);
        assertEquals(2, playlists.getAll().size());
        assertEquals("Renamed", playlists.getAll().get(0).name);

        playlists.cleanUp();
        // Of the two entries, clean-up keeps only the first.
        assertEquals(1, playlists.get(second.id).songs.size());
        assertEquals("Morning Light", playlists.get(second.id).songs.get(0).title);

        assertFalse(playlists.delete("unknown"));
        assertTrue(playlists.delete(second.id));
        // Deleting the current playlist also clears the current one.
        assertNull(playlists.getCurrent());
        assertEquals(1, playlists.getAll().size());
        // Exactly five change notifications are expected for this sequence of saves, clean-up and
        // deletes. Adding or dropping a notification in any of these calls changes the count.
        assertEquals(5, changes[0]);
    }

    @Test
    public void songListsPutTheHeaderFirstTheAdFifthAndAskForMoreAtTheLastSong() {
        PopularSongsAdapter popular = new PopularSongsAdapter(RuntimeEnvironment.getApplication(), null);
        popular.setCollection(songs(10));
        // Ten songs give 11 rows: the header at 0 and the native ad at 4, with songs resuming at
        // 5.
        assertEquals(11, popular.getItemCount());
        assertEquals(ViewTypes.HEADER_VIEW, popular.getItemViewType(0));
        assertEquals(ViewTypes.NATIVE_AD_VIEW, popular.getItemViewType(4));
        assertEquals(ViewTypes.SONG_VIEW, popular.getItemViewType(5));

        DownloadedSongsAdapter downloads = new DownloadedSongsAdapter(RuntimeEnvironment.getApplication());
        downloads.setCollection(songs(10));
        // The downloads adapter has no ad slot, so position 4 is a downloaded song.
        assertEquals(ViewTypes.DOWNLOADED_SONG_VIEW, downloads.getItemViewType(4));
        PlaylistAdapter playlist = new PlaylistAdapter(RuntimeEnvironment.getApplication(), PlaylistModel.newPlaylist("P"));
        playlist.setCollection(songs(3));
        // The playlist adapter adds no extra rows: three songs make three draggable rows.
        assertEquals(3, playlist.getItemCount());
        assertEquals(ViewTypes.DRAGGABLE_DOWNLOADED_SONG_VIEW, playlist.getItemViewType(0));

        List<Integer> asked = new ArrayList<>();
        // Every position the adapter asks to load from is recorded here.
        popular.setAdapterListener(asked::add);
        BaseViewHolder row = popular.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), ViewTypes.SONG_VIEW);
        popular.onBindViewHolder(row, 9);
        assertTrue(asked.isEmpty());
        // Row 10 is the last of 11, so binding it asks for more, reporting position 10. Row 9 did
        // not ask.
        popular.onBindViewHolder(row, 10);
        assertEquals(List.of(10), asked);
        popular.setLoading(true);
        // While loading, binding the last row again asks nothing.
        popular.onBindViewHolder(row, 10);
        popular.appendCollection(songs(1));
        popular.setLoaded(true);
        // After one more song the last row is 11, but once the list is marked loaded, binding it
        // asks nothing either. The only request stays the one for 10.
        popular.onBindViewHolder(row, 11);
        assertEquals(List.of(10), asked);
    }

    @Test
    public void durationsAreFormattedAndParsedBothWays() {
        // 125000 ms is 2 min 5 s, giving "02:05". 3725000 ms is 1 h 2 min 5 s, which adds the hour
        // field. 999 ms is under a second and shows as "00:00".
        assertEquals("02:05", Utils.getDuration(125000));
        assertEquals("1:02:05", Utils.getDuration(3725000));
        assertEquals("00:00", Utils.getDuration(999));
        assertEquals(125000, Utils.parseDuration("02:05"));
        assertEquals(3725000, Utils.parseDuration("1:02:05"));
        // A lone number, non-digits and null all parse to 0 instead of throwing.
        assertEquals(0, Utils.parseDuration("12"));
        assertEquals(0, Utils.parseDuration("ab:cd"));
        assertEquals(0, Utils.parseDuration(null));
        // "01:00" parses to one minute, 60000 ms.
        assertEquals(60000, new SongModel("i", "t", "c", "", "", "01:00").getDurationNumeric());
    }

    /** Records what a request reports. */
    private static class Outcome<T> implements ResponseCallback<T> {
        T result;
        Exception failure;
        ErrorResponse error;
        Call call;

        /**
         * Only the three outcome callbacks count; onCallStarted alone does not make a request
         * done.
         */
        boolean done() {
            return result != null || failure != null || error != null;
        }

        public void onSuccess(T obj) { result = obj; }
        public void onFailure(Exception e) { failure = e; }
        public void onError(ErrorResponse e) { error = e; }
        public void onCallStarted(Call httpCall) { call = httpCall; }
        public void onTaskStarted(AsyncTask asyncTask) { }
    }

    @Test
    public void requestsReportParsedBodiesErrorCodesAndFailures() {
        ApiRepository api = ApiRepository.getInstance();
        // Builds the full URL from the host for the subdomain type plus the given path.
        assertEquals("http://download.player.example/link/x/", api.path(SubDomainTypes.DOWNLOAD, "link/x/"));

        Outcome<SongListModel> featured = new Outcome<>();
        api.featured(20, featured, true);
        // The call is checked before any waiting, so onCallStarted has to be reported during
        // featured() itself.
        assertNotNull(featured.call);
        Host.until(featured::done);
        // Starting at offset 20 gives the last seven songs, the same seven that the third page
        // adds in PopularTest.
        assertEquals(7, featured.result.items.size());
        assertEquals("Evergreen", featured.result.items.get(0).title);

        Outcome<String> text = new Outcome<>();
        // Without a model class, the body is reported as the raw string.
        api.executeRequest(new Request.Builder().url(api.path(SubDomainTypes.LOG, "?v=song01")), text);
        Host.until(text::done);
        assertEquals("{\"code\":200}", text.result);

        Outcome<SongListModel> missing = new Outcome<>();
        api.related(new SongModel("missing", "", "", "", "", ""), missing);
        Host.until(missing::done);
        // An unknown song is answered with 404, which arrives through onError with that code, not
        // through onFailure.
        assertEquals(404, missing.error.code);

        Outcome<SongListModel> notJson = new Outcome<>();
        api.executeRequest(new Request.Builder().url(api.path(SubDomainTypes.API, "picture/song01.png")), notJson, SongListModel.class);
        Host.until(notJson::done);
        // An image body that can't be parsed as SongListModel is reported through onFailure.
        assertNotNull(notJson.failure);

        Outcome<SongListModel> unreachable = new Outcome<>();
        api.executeRequest(new Request.Builder().url("http://127.0.0.1:9/"), unreachable, SongListModel.class);
        Host.until(unreachable::done);
        assertNotNull(unreachable.failure);
    }
}
