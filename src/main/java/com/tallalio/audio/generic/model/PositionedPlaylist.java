/*
 * Pairs a playlist with an int position that starts at 0.
 */
package com.tallalio.audio.generic.model;

import com.tallalio.audio.data.model.PlaylistModel;

public class PositionedPlaylist {

    public PlaylistModel playlist;
    public int position = 0;

}
