/*
 * Robolectric tests of the downloads tab. Before each test, Host.download places three tagged song
 * files, HomeActivity is built, and the tab's recycler, SongAdapter and the service's
 * MediaPlayerWrapper are kept in fields. The tests cover list order and tags, play and pause by
 * tapping rows, deleting through the row menu, adding to playlists through a choice dialog, and
 * shuffle's next and previous.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.data.adapter.SongAdapter;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.fragment.DownloadsFragment;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppCase {

    /**
     * Files 1 to 3 from Host.download; the tab lists them newest first, so third comes before
     * second and second before first.
     */
    private SongModel first, second, third;
    private RecyclerView list;
    private SongAdapter adapter;
    private MediaPlayerWrapper wrapper;

    @Before
    public void openTheDownloadsTab() throws Exception {
        first = Host.download(1);
        second = Host.download(2);
        third = Host.download(3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = (RecyclerView) Host.fragment(home, DownloadsFragment.class).getView().findViewById(R.id._recycler);
        adapter = (SongAdapter) list.getAdapter();
        wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
    }

    @Test
    public void theTabListsTheFilesNewestFirstWithTheirTagsAndATapPlaysOrPauses() {
        // List row n shows collection item n - 1, and row 0 carries the shuffle control, so four
        // items cover three songs. Collection item 2 is therefore the oldest file, first, with id
        // song01.
        assertEquals(4, adapter.getItemCount());
        assertEquals("Paper Moon Waltz", adapter.getCollection().get(0).title);
        assertEquals("Aurora Keys", adapter.getCollection().get(2).channel);
        assertEquals("00:03", adapter.getCollection().get(2).duration);
        assertEquals("song01", adapter.getCollection().get(2).id);

        // Row 2 is collection item 1, the second file; one click plays it and a second click on
        // the same row pauses it.
        Host.row(list, 2).performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        assertTrue(wrapper.isCurrentSong(second));
        Host.row(list, 2).performClick();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
    }

    @Test
    public void deleteRemovesTheFileButNotThePlayingSong() throws Exception {
        Host.row(list, 1).performClick();
        // Row 1 is the newest file, third, which the click just started playing. Menu item 1,
        // delete, is refused with a toast and the file stays.
        Host.pickFromMenu(list, 1, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_deleting_playing_song), ShadowToast.getTextOfLatestToast());
        assertTrue(third.getFile().exists());

        // Row 3 is the oldest file, first, which isn't playing, so delete removes both its file
        // and its row.
        Host.pickFromMenu(list, 3, 1);
        assertFalse(first.getFile().exists());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void theMenuAddsTheSongToTheChosenPlaylistsOnce() throws Exception {
        PlaylistModel road = PlaylistModel.newPlaylist("Road");
        PlaylistRepository.getInstance().save(road);
        PlaylistRepository.getInstance().save(PlaylistModel.newPlaylist("Night"));
        // The same playlist is picked in both rounds, yet the song must appear in it only once.
        for (int time = 0; time < 2; time++) {
            Host.pickFromMenu(list, 2, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView choices = (RecyclerView) dialog.findViewById(R.id._recycler);
            // Choice row 0 is the first saved playlist, Road, as the toast checked below confirms.
            Host.row(choices, 0).findViewById(R.id._choiceText).performClick();
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets the save and the toast finish before the next round opens the menu again.
            Host.idle();
        }
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PlaylistRepository.getInstance().get(road.id).songs.size());
        assertEquals("Quiet Harbor", PlaylistRepository.getInstance().get(road.id).songs.get(0).title);
        // The other saved playlist was never chosen, so it must stay empty.
        assertEquals(0, PlaylistRepository.getInstance().getAll().get(1).songs.size());
    }

    @Test
    public void shuffleStartsASongAndNextAndPreviousPickAtRandom() {
        Host.row(list, 0).findViewById(R.id._shuffle).performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        // With three songs the random pick leaves out the current one and its neighbour.
        assertTrue(wrapper.isCurrentSong(first));
        wrapper.next();
        assertTrue(wrapper.isCurrentSong(second));
        wrapper.previous();
        assertTrue(wrapper.isCurrentSong(first));
        Host.row(list, 0).findViewById(R.id._shuffle).performClick();
        // A second shuffle starts again at the first song, and this time next lands on the third.
        wrapper.next();
        assertTrue(wrapper.isCurrentSong(third));
    }
}
