/*
 * One page of songs together with the page token that came with them.
 */
package com.tallalio.audio.data.model;

import java.util.List;

public class SongListModel {
    public List<SongModel> items;
    public String pageToken;
}
