/*
 * Serializable song record that can be filled from a tagged audio file and can find its own
 * downloaded copy. The file path is built from the title inside MediaRepository's folder, so
 * isDownloaded, getFile and getEmbeddedPicture all depend on the title. Embedded artwork is
 * decoded once and then kept in LruCacheHelper under that same file name. Tag reading and writing
 * go through the Tagger singleton.
 */
package com.tallalio.audio.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.generic.helper.LruCacheHelper;
import com.tallalio.audio.generic.helper.Tagger;
import com.tallalio.audio.generic.helper.Utils;

import java.io.File;
import java.io.Serializable;

public class SongModel implements Serializable {
    public String id,
                  title,
                  channel,
                  description,
                  picture,
                  duration;

    public long durationNumeric = 0;

    private String playlistId;

    private String url;

    public SongModel(){ }

    public SongModel(String id, String title, String channel, String description, String picture, String duration) {
        this.id = id;
        this.title = title;
        this.channel = channel;
        this.description = description;
        this.picture = picture;
        this.duration = duration;
    }

    /**
     * Overwrites id, channel, title and both duration fields from the file's tags and returns this
     * object; description, picture, url and playlistId stay as they were. Any failure is rethrown
     * as an unchecked UnsupportedOperationException that wraps the cause.
     */
    public SongModel Map(File file) throws Exception {
        try {
            SongModel temp = Tagger.GetInstance().Read(file);
            this.id = temp.id;
            this.channel = temp.channel;
            this.title = temp.title;
            this.duration = temp.duration;
            this.durationNumeric = temp.durationNumeric;
            return this;
        } catch (Exception ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    /**
     * A stored value of 0 means unknown, so the duration text is parsed instead; any nonzero
     * stored value takes priority over the text.
     */
    public long getDurationNumeric() {
        return durationNumeric == 0 ? Utils.parseDuration(this.duration) : durationNumeric;
    }

    public String getFilename() {
        // Path separators in the title become underscores so the file stays in one folder, so a
        // title of a/b gives a_b.m4a. A null title formats as null.m4a.
        return String.format("%s.m4a", title == null ? null : title.replace(File.separatorChar, '_'));
    }

    public boolean isDownloaded() {
        File file = new File(MediaRepository.getFolder(), getFilename());
        return file.exists();
    }

    public File getFile(){
        return new File(MediaRepository.getFolder(), getFilename());
    }

    /**
     * Returns null when the file is absent or holds no picture. Otherwise it returns the cached
     * bitmap, or decodes the picture and caches it under the file name.
     */
    public Bitmap getEmbeddedPicture() {
        Bitmap image = null;
        if (isDownloaded()) {
            image = LruCacheHelper.getInstance().get(getFilename());
            if(image == null) {
                byte[] bytes = Tagger.GetInstance().GetEmbeddedPicture(this.getFile());
                if (bytes == null) {
                    return null;
                }
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                LruCacheHelper.getInstance().add(getFilename(), image);
            }
        }
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Errors while writing tags are printed and swallowed, so callers get no sign of failure.
     */
    public void writeTags(Context context){
        try {
            Tagger.GetInstance().Write(context, this);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
}
