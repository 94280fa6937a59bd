/*
 * Singleton over the songs stored as m4a files in a folder under external storage, and over
 * playback order. It lists and deletes those files, works out the next or previous song in the
 * current playlist (a saved playlist from PlaylistRepository, or else all downloaded songs), and
 * keeps the repeat and shuffle flags in default SharedPreferences. Listeners registered here are
 * notified after a successful delete. build must run first: it sets the static folder that
 * getFolder and getDownloadedSongs read.
 */
package com.tallalio.audio.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaRepository {
    private static MediaRepository _instance;
    /**
     * Static so getFolder works without an instance; it stays null until build has run.
     */
    private static File _folder;
    private Context _context;

    private List<OnChangeListener> _onChangeListeners;

    private MediaRepository(Context context) {
        _context = context;
        _onChangeListeners = new ArrayList<>();
    }

    public static MediaRepository build(final Context context) {
        if(_instance == null) {
            // The folder is fixed and created only on the first build; later calls reuse it.
            _folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Doremi/");

            if(!_folder.exists()) _folder.mkdirs();

            _instance = new MediaRepository(context);
        }

        return _instance;
    }

    public static MediaRepository getInstance() { return _instance; }

    /**
     * The force argument is not read; the folder is listed again on every call.
     */
    public List<SongModel> getDownloadedSongs(boolean force) {
        List<SongModel> list = new ArrayList<>();

        File[] files = _folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Matches any path ending in m4a; files that SongModel.Map cannot turn into a song
                // are printed and skipped.
                return pathname.getAbsolutePath().endsWith("m4a");
            }
        });

        if(files != null) {
            for(File file: files) {
                try {
                    list.add(new SongModel().Map(file));
                } catch(Exception ex) { ex.printStackTrace(); }
            }
        }

        // Newest files first
        Collections.sort(list, new Comparator<SongModel>() {
            @Override
            public int compare(SongModel object1, SongModel object2) {
                if(object1.getFile().lastModified() > object2.getFile().lastModified()) {
                    return -1;
                } else if (object1.getFile().lastModified() < object2.getFile().lastModified()){
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return list;
    }

    /**
     * Matches on absolute file path, not object identity, and returns -1 when the song is absent.
     */
    public int getSongPosition(List<SongModel> models, SongModel current) {
        for(int i = 0; i < models.size(); i++) {
            if(models.get(i).getFile().getAbsolutePath().equals(current.getFile().getAbsolutePath())) return i;
        }

        return -1;
    }

    public SongModel getNextSong(SongModel current) {
        List<SongModel> songs = getCurrentPlaylist();

        if(songs.size() == 0) return null;

        int position = getSongPosition(songs, current);

        if(isShuffling() && songs.size() > 2) {
            position = getRandomPosition(songs, position, true);
        } else {
            // Wraps to the first song after the last; a current song missing from the list gives
            // (-1+1) % n = 0, the first song.
            position = (position + 1) % songs.size();
        }

        return songs.get(position);
    }

    public SongModel getPreviousSong(SongModel current) {
        List<SongModel> songs = getCurrentPlaylist();

        if(songs.size() == 0) return null;

        int position = getSongPosition(songs, current);

        // Shuffle needs more than two songs so the random pick still has a candidate after
        // excluding the current song and its neighbour.
        if(isShuffling() && songs.size() > 2) {
            position = getRandomPosition(songs, position, false);
        } else {
            // Steps back and wraps: with 5 songs, position 0 becomes 5 + (0 - 1) = 4, the last
            // song.
            position = (position - 1 < 0 ? songs.size() + (position - 1) : position - 1) % songs.size();
        }

        return songs.get(position);
    }

    public static File getFolder() {
        return _folder;
    }

    /**
     * Returns true only when a file existed and was deleted; only then are listeners notified.
     */
    public boolean deleteSong(SongModel model) {
        File file = model.getFile();

        boolean deleted = false;

        if(file != null) {
            if(model.getFile().exists()) {
                if(file.delete()) {
                    deleted = true;
                }
            }
        }

        if(deleted) {
            fireChange();
        }

        return deleted;
    }

    public boolean isRepeating() {
        return PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getBoolean("_isRepeating", false);
    }

    public void repeat() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
        // Toggles the stored flag, reading the old value first; commit writes synchronously, so
        // the next read sees the new value.
        preferences.edit().putBoolean("_isRepeating", !isRepeating()).commit();
    }

    public boolean isShuffling() {
        return PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getBoolean("_isShuffling", false);
    }

    public void shuffle() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
        // After toggling, if shuffle is now on and the playlist is not empty, playback starts at
        // once on a starting song: index 0 for one or two songs, otherwise a random pick.
        preferences.edit().putBoolean("_isShuffling", !isShuffling()).commit();

        try {
            List<SongModel> songs = getCurrentPlaylist();

            if(songs.size() > 0 && isShuffling()) {
                int position = 0;

                if(songs.size() > 2) {
                    position = getRandomPosition(songs, 0, true);
                }

                MediaServiceConnector.getInstance().getMediaWrapper().play(songs.get(position));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnChangeListener {
        void onChange();
    }

    public void fireChange() {
        for(OnChangeListener listener: _onChangeListeners) {
            listener.onChange();
        }
    }

    /**
     * Picks a random index other than the current one and its neighbour in the travel direction
     * (the next one when greater, the previous one otherwise; none below three songs). Example: 5
     * songs, current 2, greater gives neighbour 3, candidates [0, 1, 4], and the pick is
     * currentTimeMillis % 3. Callers pass more than two songs, so the candidate list is never
     * empty.
     */
    public int getRandomPosition(List<SongModel> songs, int currentPosition, boolean greater) {
        int neighbourPosition = songs.size() < 3 ? -1 :
             greater ? (currentPosition + 1) % songs.size():
             (currentPosition - 1 < 0 ? songs.size() + (currentPosition - 1) : (currentPosition - 1)) % songs.size();

        List<Integer> positions = new ArrayList<>();

        for(int i = 0; i < songs.size(); i++) {
            if(i != currentPosition && i != neighbourPosition) {
                positions.add(i);
            }
        }

        return positions.get((int) (System.currentTimeMillis() % positions.size()));
    }

    public List<SongModel> getCurrentPlaylist() {
        // Falls back to all downloaded songs, newest first, when no current playlist is set or the
        // stored id matches none.
        return PlaylistRepository.getInstance().getCurrent() == null ? getDownloadedSongs(false) : PlaylistRepository.getInstance().getCurrent().songs;
    }

    public void registerOnChangeListener(OnChangeListener onChangeListener) {
        _onChangeListeners.add(onChangeListener);
    }

    public void unregisterOnChangeListener(OnChangeListener onChangeListener) {
        _onChangeListeners.remove(onChangeListener);
    }
}
