/*
 * Exercises playlists from the home screen's playlists tab and from PlaylistActivity: creating,
 * renaming, playing and deleting a playlist, adding, moving and swiping away songs, the play
 * button and the one-time hint. Dialogs are driven through the latest dialog Robolectric recorded,
 * row menus through Host.pickFromMenu, and drag and swipe by calling the list's ItemTouchHelper
 * callback directly. Each change is checked against what PlaylistRepository returns, alongside
 * adapter counts and the MediaPlayerWrapper status.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.activity.PlaylistActivity;
import com.tallalio.audio.data.adapter.SongAdapter;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.fragment.PlaylistsFragment;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

public class PlaylistsTest extends AppCase {

    /**
     * Idles first so a dialog opened by the last click is already shown, then returns the most
     * recent one as the support AlertDialog.
     */
    private static AlertDialog dialog() {
        Host.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog's text field and confirms; both dialog() calls return the same latest
     * dialog.
     */
    private static void type(String name) {
        ((com.rey.material.widget.EditText) dialog().findViewById(R.id._text)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void aPlaylistIsMadeRenamedPlayedAndDeletedFromTheTab() throws Exception {
        SongModel song = Host.download(1);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        // The pager and its adapter appear only after the home screen loads, so selecting a tab
        // earlier would fail.
        Host.until(() -> home.findViewById(R.id._pager) != null && ((ViewPager) home.findViewById(R.id._pager)).getAdapter() != null);
        ((TabLayout) home.findViewById(R.id._tabLayout)).getTabAt(2).select();
        // Host.fragment waits until PlaylistsFragment is attached before its list is read.
        RecyclerView list = (RecyclerView) Host.fragment(home, PlaylistsFragment.class).getView().findViewById(R.id._recycler);

        // Row 0 is the new-playlist row, so one playlist gives the adapter two rows.
        Host.row(list, 0).findViewById(R.id._newPlaylist).performClick();
        type("Road");
        assertEquals(2, list.getAdapter().getItemCount());
        // Index 0 is the new playlist because it is the only one saved.
        PlaylistModel road = PlaylistRepository.getInstance().getAll().get(0);
        assertEquals("Road", road.name);

        // Menu item 0 on the playlist's row renames it through the same text dialog.
        Host.pickFromMenu(list, 1, 0);
        type("Trip");
        assertEquals("Trip", PlaylistRepository.getInstance().get(road.id).name);

        // Re-reading takes the saved copy, which carries the new name, before a song is added and
        // saved.
        road = PlaylistRepository.getInstance().get(road.id);
        road.songs.add(song);
        PlaylistRepository.getInstance().save(road);
        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        // Laying the list out again rebinds the card, so it shows "1 songs" and a cover image
        // taken from the song.
        View card = Host.row(list, 1);
        assertEquals("1 songs", ((TextView) card.findViewById(R.id._size)).getText().toString());
        assertNotNull(((ImageView) ((ViewGroup) card.findViewById(R.id._cover)).getChildAt(0)).getDrawable());
        View playAll = card.findViewById(R.id._playAll);
        // First click plays and makes the playlist current, the second pauses and the third
        // resumes.
        playAll.performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        assertTrue(PlaylistRepository.getInstance().isCurrent(road));
        playAll.performClick();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        playAll.performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());

        // Menu item 1 asks before deleting; the negative button keeps the playlist.
        Host.pickFromMenu(list, 1, 1);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, PlaylistRepository.getInstance().getAll().size());
        Host.pickFromMenu(list, 1, 1);
        // Confirming deletes it, clears the current playlist and leaves only the new-playlist row.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, PlaylistRepository.getInstance().getAll().size());
        assertNull(PlaylistRepository.getInstance().getCurrent());
        assertEquals(1, list.getAdapter().getItemCount());

        // Closing the screen lets go of every row that listened to the player.
        screen.pause().stop().destroy();
        // The wrapper's private listener list is read by reflection; an empty list means each row
        // unregistered on destroy.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(wrapper, "_eventListeners")).size());
    }

    /**
     * The playlist travels as an extra keyed by the model's class name; waiting for the wrapper
     * ensures play and the hint find the bound service.
     */
    private PlaylistActivity open(PlaylistModel playlist) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class).putExtra(PlaylistModel.class.getName(), playlist);
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        Host.until(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);
        return activity;
    }

    /**
     * Builds one "title;" per song from the saved copy, so the asserts check what was stored, not
     * what the adapter shows.
     */
    private static String titles(String playlistId) {
        StringBuilder titles = new StringBuilder();
        for (SongModel song : PlaylistRepository.getInstance().get(playlistId).songs) titles.append(song.title).append(';');
        return titles.toString();
    }

    @Test
    public void thePlaylistScreenAddsReordersAndRemovesSongsAndSavesEachChange() throws Exception {
        Host.download(1);
        Host.download(2);
        Host.download(3);
        PlaylistModel playlist = PlaylistModel.newPlaylist("Mix");
        PlaylistRepository.getInstance().save(playlist);
        PlaylistActivity activity = open(playlist);
        View error = activity.findViewById(R.id._errorView);
        // An empty playlist shows the error view and hides the play control.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id._play).getVisibility());

        // The add dialog lists the downloads newest first, so rows 0 and 2 are songs three and
        // one; after both rounds the saved playlist holds each title once.
        for (int time = 0; time < 2; time++) {
            shadowOf(activity).clickMenuItem(R.id.action_add_songs);
            RecyclerView choices = (RecyclerView) dialog().findViewById(R.id._recycler);
            Host.row(choices, 0).findViewById(R.id._choiceText).performClick();
            Host.row(choices, 2).findViewById(R.id._choiceText).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
        }
        assertEquals("Paper Moon Waltz;Morning Light;", titles(playlist.id));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id._play).getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id._recycler);
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        decorations.setAccessible(true);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // The ItemTouchHelper is the list's first item decoration; its private callback is taken
        // by reflection so moves and swipes run without touch gestures.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(((java.util.List<?>) decorations.get(list)).get(0));
        Host.showAll(list);
        // Moving row 0 onto row 1 swaps the two songs and saves the new order.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("Morning Light;Paper Moon Waltz;", titles(playlist.id));
        // Swiping row 1 removes "Paper Moon Waltz" from both the saved playlist and the adapter.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        assertEquals("Morning Light;", titles(playlist.id));
        assertEquals(1, ((SongAdapter) list.getAdapter()).getItemCount());
    }

    @Test
    public void playPausesAndResumesThePlaylistAndTheHintShowsOnce() throws Exception {
        PlaylistModel playlist = PlaylistModel.newPlaylist("Two");
        // Songs one and two are added in that order, so play starts with song one, "Morning
        // Light".
        playlist.songs.add(Host.download(1));
        playlist.songs.add(Host.download(2));
        PlaylistRepository.getInstance().save(playlist);
        PlaylistActivity activity = open(playlist);
        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        // The click target is the inner _button of the play control, not the control itself.
        View play = activity.findViewById(R.id._play).findViewById(R.id._button);
        play.performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());
        assertEquals("Morning Light", wrapper.getCurrentSong().title);
        play.performClick();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper.getStatus());
        play.performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper.getStatus());

        String hint = activity.getString(R.string.hint_playlist);
        View coordinator = activity.findViewById(R.id._coordinatorLayout);
        // The hint is found among all TextViews under the coordinator layout.
        assertTrue(Host.find(coordinator, TextView.class).stream().anyMatch(text -> hint.contentEquals(text.getText())));
        // The confirm text is compared ignoring case; tapping it stores false under
        // show_playlist_hint_snack, so a second screen for the same playlist shows no hint.
        Host.find(coordinator, TextView.class).stream().filter(text -> activity.getString(R.string.text_got_it).equalsIgnoreCase(text.getText().toString())).findFirst().get().performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_playlist_hint_snack", true));
        PlaylistActivity again = open(playlist);
        assertFalse(Host.find(again.findViewById(R.id._coordinatorLayout), TextView.class).stream().anyMatch(text -> hint.contentEquals(text.getText())));
    }
}
