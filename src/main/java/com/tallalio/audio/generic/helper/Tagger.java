/*
 * Maps song fields to and from audio-file tags with jaudiotagger, through one lazily created
 * instance. Read builds a SongModel from a file's comment, title and artist fields and its track
 * length. Write opens the song's own file, sets those three fields, fetches the picture with a
 * plain OkHttpClient, embeds it and commits the tag to disk. GetEmbeddedPicture returns the first
 * artwork's bytes or null. The song id rides in the comment field, which is how Read recovers it.
 */
package com.tallalio.audio.generic.helper;

import android.content.Context;

import com.tallalio.audio.data.model.SongModel;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads and writes the tags of a downloaded song's m4a file: title, channel (artist), the song id
 * (comment) and its picture (artwork).
 */
public class Tagger {

    private static Tagger _instance;

    private final OkHttpClient _client = new OkHttpClient();

    private Tagger() {
        // Set in the constructor, before GetInstance hands out the instance, so every later read
        // or write runs in jaudiotagger's Android mode.
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    public static Tagger GetInstance() {
        if (_instance == null) _instance = new Tagger();
        return _instance;
    }

    public SongModel Read(File file) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        // For an untagged file this gives a default tag instead of null, so an untagged file still
        // yields a SongModel.
        Tag tag = audioFile.getTagOrCreateDefault();

        SongModel song = new SongModel();
        song.id = tag.getFirst(FieldKey.COMMENT);
        song.title = tag.getFirst(FieldKey.TITLE);
        song.channel = tag.getFirst(FieldKey.ARTIST);
        // Seconds as a double are turned into milliseconds, for example 3.2 s gives 3200.
        // Utils.getDuration then formats that number for display.
        song.durationNumeric = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        song.duration = Utils.getDuration(song.durationNumeric);
        return song;
    }

    /**
     * Writes the song's fields into its file; the picture is fetched from the song's picture link
     * and left out when it can't be had.
     */
    public void Write(Context context, SongModel song) throws Exception {
        AudioFile audioFile = AudioFileIO.read(song.getFile());
        // Unlike Read, this variant also attaches the new tag to the file, so commit writes it
        // out.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, song.title);
        tag.setField(FieldKey.ARTIST, song.channel);
        tag.setField(FieldKey.COMMENT, song.id);

        // fetch uses execute, which blocks until the picture arrives, so Write must run off the
        // main thread.
        byte[] picture = fetch(song.picture);
        if (picture != null) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(picture);
            // The MIME type comes from the bytes' own signature, not from the link.
            artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(picture));
            // Deleting first makes the new picture replace any earlier artwork instead of adding
            // to it.
            tag.deleteArtworkField();
            tag.setField(artwork);
        }

        audioFile.commit();
    }

    public byte[] GetEmbeddedPicture(File file) {
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork artwork = tag == null ? null : tag.getFirstArtwork();
            return artwork == null ? null : artwork.getBinaryData();
        } catch (Exception e) {
            // A file that can't be read counts the same as a file without a picture.
            return null;
        }
    }

    private byte[] fetch(String link) {
        // A null or empty link skips the network entirely.
        if (link == null || link.equals("")) return null;
        try (Response response = _client.newCall(new Request.Builder().url(link).build()).execute()) {
            // Non-2xx answers and exceptions both give null; try-with-resources closes the
            // response either way.
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
