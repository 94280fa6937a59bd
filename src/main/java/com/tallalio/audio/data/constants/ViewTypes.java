/*
 * Integer row-type codes that SongAdapter returns and switches on; each value must stay distinct.
 */
package com.tallalio.audio.data.constants;

public class ViewTypes {
    public static final int HEADER_VIEW = 0,
                            SONG_VIEW = 1,
                            DOWNLOADED_SONG_VIEW = 2,
                            PLAYLIST_VIEW = 3,
                            DRAGGABLE_DOWNLOADED_SONG_VIEW = 4,
                            NATIVE_AD_VIEW = 5;
}
