/*
 * Stores playlists as a single Gson JSON array in default SharedPreferences under
 * PLAYLIST_REPO_KEY, and the id of the current playlist under CURRENT_PLAYLIST_KEY. Every read
 * parses the stored JSON again, so returned models are detached copies: a change lasts only once
 * it is saved, which rewrites the whole array and then notifies registered listeners. Changing the
 * current playlist does not notify listeners.
 */
package com.tallalio.audio.data.repository;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRepository {
    private static PlaylistRepository _instance;
    private List<OnChangeListener> _onChangeListeners = new ArrayList<>();

    public static final String PLAYLIST_REPO_KEY = "playlist_repo_key";
    public static final String CURRENT_PLAYLIST_KEY = "current_playlist_key";

    private Gson _gson;

    private Context _context;

    private PlaylistRepository(Context context) {
        _context = context;
        _gson = new Gson();
    }

    /**
     * Unlike the other repositories, each call replaces the instance, dropping listeners already
     * registered on the old one.
     */
    public static void build(Context context) {
        _instance = new PlaylistRepository(context);
    }

    public static PlaylistRepository getInstance() { return _instance; }

    public Context getContext() { return _context; }

    public List<PlaylistModel> getAll() {
        // A missing key parses the default "[]" into an empty list.
        return Utils.toList(_gson.fromJson(PreferenceManager.getDefaultSharedPreferences(_context).getString(PLAYLIST_REPO_KEY, "[]"), PlaylistModel[].class));
    }

    public PlaylistModel get(String id) {
        List<PlaylistModel> models = getAll();

        for(int i = 0; i < models.size(); i++) {
            if(models.get(i).id.equals(id)) return models.get(i);
        }

        return null;
    }

    public int index(String id) {
        List<PlaylistModel> models = getAll();

        for(int i = 0; i < models.size(); i++) {
            if(models.get(i).id.equals(id)) return i;
        }

        return -1;
    }

    public boolean delete(String id) {
        List<PlaylistModel> models = getAll();

        // index reads the list again from the same stored JSON, so its position matches models
        // here.
        int index = index(id);

        if(index != -1) {
            // A deleted playlist that is current is unset first, so getCurrent does not return a
            // stale id.
            if(isCurrent(models.get(index))) {
                clearCurrent();
            }

            models.remove(index);

            PreferenceManager
                    .getDefaultSharedPreferences(_context)
                    .edit()
                    .putString(PLAYLIST_REPO_KEY, _gson.toJson(models))
                    .commit();

            fireChange();

            return true;
        }

        return false;
    }

    public void save(PlaylistModel playlistModel) {
        List<PlaylistModel> models = getAll();

        int index = index(playlistModel.id);

        // prepare runs before both insert and update, so the stored fields include its changes.
        playlistModel.prepare();

        if(index == -1) {
            models.add(playlistModel);
        } else {
            // Updating an existing entry copies only name and songs; other stored fields of that
            // entry are kept.
            models.get(index).name = playlistModel.name;
            models.get(index).songs = playlistModel.songs;
        }

        PreferenceManager
                .getDefaultSharedPreferences(_context)
                .edit()
                .putString(PLAYLIST_REPO_KEY, _gson.toJson(models))
                .commit();

        fireChange();
    }

    public void cleanUp() {
        List<PlaylistModel> models = getAll();

        // Removes from every playlist the songs whose files no longer exist, then rewrites the
        // array.
        for(int i = 0; i < models.size(); i++) {
            List<SongModel> songs = new ArrayList<>();

            for(int j = 0; j < models.get(i).songs.size(); j++) {
                if(models.get(i).songs.get(j).getFile().exists()) {
                    songs.add(models.get(i).songs.get(j));
                }
            }

            models.get(i).songs = songs;
        }

        PreferenceManager
                .getDefaultSharedPreferences(_context)
                .edit()
                .putString(PLAYLIST_REPO_KEY, _gson.toJson(models))
                .commit();

        fireChange();
    }

    public void setCurrent(String playlistId) {
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putString(CURRENT_PLAYLIST_KEY, playlistId).commit();
    }

    public PlaylistModel getCurrent() {
        String id = PreferenceManager.getDefaultSharedPreferences(_context).getString(CURRENT_PLAYLIST_KEY, "");

        // An empty stored id means none; an id whose playlist was removed also gives null through
        // get.
        return !id.equals("") ? get(id) : null;
    }

    public boolean isCurrent(PlaylistModel playlistModel) {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString(CURRENT_PLAYLIST_KEY, "").equals(playlistModel.id);
    }

    public void fireChange() {
        for(OnChangeListener listener: _onChangeListeners) {
            listener.onChange();
        }
    }

    public void registerOnChangeListener(OnChangeListener onChangeListener) {
        _onChangeListeners.add(onChangeListener);
    }

    public void unregisterOnChangeListener(OnChangeListener onChangeListener) {
        _onChangeListeners.remove(onChangeListener);
    }

    public void clearCurrent() {
        PreferenceManager.getDefaultSharedPreferences(_context).edit().remove(CURRENT_PLAYLIST_KEY).commit();
    }

    public interface OnChangeListener {
        void onChange();
    }
}
