/*
 * Serializable named playlist of songs. newPlaylist gives it a random UUID as its id and an empty
 * list, and prepare writes that id onto every song.
 */
package com.tallalio.audio.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlaylistModel implements Serializable {
    public String name;
    public String id;

    public List<SongModel> songs;

    public static PlaylistModel newPlaylist(String name) {
        PlaylistModel model = new PlaylistModel();
        model.id = UUID.randomUUID().toString();
        model.name = name;
        model.songs = new ArrayList<>();
        return model;
    }

    /**
     * Songs match by absolute file path, and the path is built from the title, so two models with
     * the same title count as the same song. The songs list must not be null.
     */
    public boolean isInPlaylist(SongModel model){
        boolean exists = false;
        for(SongModel innerModel : songs){
            if(innerModel.getFile().getAbsolutePath().equals(model.getFile().getAbsolutePath())){
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Sets each song's playlistId to this playlist's id. The songs list must be non-null.
     */
    public void prepare(){
        for(int i = 0; i < songs.size(); i++){
            songs.get(i).setPlaylistId(id);
        }
    }
}
