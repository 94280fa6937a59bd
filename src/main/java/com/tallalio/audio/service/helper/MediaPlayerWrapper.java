/*
 * Drives one MediaPlayer for the service, playing local song files or streaming from a URL. It
 * tracks a status and pushes each change to the service notification and to registered listeners.
 * It also counts elapsed seconds with a Handler job that reposts itself every second. Song order
 * and repeat state come from MediaRepository, which next, previous and completion consult.
 * Starting, resuming or seeking clears pending timer callbacks before reposting the tick, so only
 * one tick chain runs at a time.
 */
package com.tallalio.audio.service.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.enums.MediaPlayerStatus;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    private MediaService _service;
    private MediaPlayer _mediaPlayer = null;

    /**
     * Listeners are called in the order they were added; the add method blocks duplicates.
     */
    private List<MediaPlayerWrapperEventListener> _eventListeners = new ArrayList<MediaPlayerWrapperEventListener>();

    private SongModel _song;
    private MediaPlayerStatus _status = MediaPlayerStatus.STOPPED;

    /**
     * Counted by the tick job, not read from the player, so play, seek, stop and song changes set
     * it explicitly.
     */
    private int _elapsedSeconds = 0;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * ticks run on that thread and the constructor needs a Looper there.
     */
    private Handler _timer = new Handler();
    private Runnable _timerJob = new Runnable() {
        @Override
        public void run() {
            _elapsedSeconds++;
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onUpdate(_elapsedSeconds);
            }
            // Reposting keeps the count going once a second until removeCallbacksAndMessages(null)
            // cancels it; after a play listeners receive 1, 2, 3 and so on.
            _timer.postDelayed(this, 1000);
        }
    };

    public MediaPlayerWrapper(MediaService service) {
        _service = service;

        _mediaPlayer = new MediaPlayer();
        // Only completion is wired here; stream adds the buffering, error and prepared listeners.
        _mediaPlayer.setOnCompletionListener(this);
    }

    public MediaPlayerStatus getStatus() {
        return _status;
    }

    /**
     * Plays a local file synchronously: prepare blocks until the player is ready, so the result is
     * PLAYING, or ERROR if any step threw.
     */
    public MediaPlayerStatus play(final SongModel song) {
        try {
            _song = song;
            // A playing player is stopped before reset so that the new data source starts from a
            // clean state.
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.stop();
            }
            _mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(song.getFile());
            try {
                _mediaPlayer.setDataSource(fis.getFD());
            } finally {
                // The stream closes once setDataSource has taken the descriptor, or has failed.
                fis.close();
            }
            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _mediaPlayer.prepare();
            _mediaPlayer.start();
            _status = MediaPlayerStatus.PLAYING;
            _service.updateNotification(_status, _song);
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onPlay();
            }
            _elapsedSeconds = 0;
            _timer.removeCallbacksAndMessages(null);
            _timer.postDelayed(_timerJob, 1000);
        } catch (Exception ex) {
            // On failure the tick is cancelled, but neither the notification nor the listeners
            // hear about the error.
            _status = MediaPlayerStatus.ERROR;
            _timer.removeCallbacksAndMessages(null);
        }
        return _status;
    }

    /**
     * Downloaded songs go through play; other songs are prepared asynchronously from their URL.
     * The status becomes STREAMING only in the prepared callback, so the value returned here is
     * whatever stop left behind, not STREAMING.
     */
    public MediaPlayerStatus stream(final SongModel song) {
        if (song.isDownloaded()) {
            return play(song);
        } else {
            try {
                // Stopping first resets the player and clears the notification song before the new
                // URL is set.
                stop(true);
                _song = song;
                _mediaPlayer.reset();
                _mediaPlayer.setDataSource(song.getUrl());
                _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                _mediaPlayer.setOnBufferingUpdateListener(this);
                _mediaPlayer.prepareAsync();
                _mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so onCompletion then repeats, stops or advances.
                        return false;
                    }
                });
                _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        _status = MediaPlayerStatus.STREAMING;
                        _service.updateNotification(_status, _song);
                        for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                            eventListener.onPlay();
                        }
                    }
                });
                // The tick starts here, before preparation finishes, so the count includes
                // buffering time.
                _elapsedSeconds = 0;
                _timer.removeCallbacksAndMessages(null);
                _timer.postDelayed(_timerJob, 1000);
            } catch (Exception ex) {
                _status = MediaPlayerStatus.ERROR;
            }
            return _status;
        }
    }

    /**
     * Resumes the current song from the player's position. Elapsed seconds are not reset, so the
     * count carries on from the pause. With no song it does nothing and returns the current
     * status.
     */
    public MediaPlayerStatus play() {
        if (_song != null) {
            try {
                _mediaPlayer.start();
                _status = MediaPlayerStatus.PLAYING;
                _service.updateNotification(_status, _song);
                for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                    eventListener.onPlay();
                }
                _timer.removeCallbacksAndMessages(null);
                _timer.postDelayed(_timerJob, 1000);
            } catch (Exception ex) {
                _status = MediaPlayerStatus.ERROR;
            }
        }
        return _status;
    }

    /**
     * Acts only from PLAYING, PAUSED or STREAMING; from STOPPED or ERROR it changes nothing and
     * returns that status. force is passed unchanged to updateNotification.
     */
    public MediaPlayerStatus stop(boolean force) {
        if (_status.equals(MediaPlayerStatus.PLAYING) || _status.equals(MediaPlayerStatus.PAUSED) || _status.equals(MediaPlayerStatus.STREAMING)) {
            _mediaPlayer.stop();
            _mediaPlayer.reset();
            _status = MediaPlayerStatus.STOPPED;
            // The notification gets a null song because nothing is loaded after reset.
            _service.updateNotification(_status, null, force);
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onStop();
            }
            _elapsedSeconds = 0;
            _timer.removeCallbacksAndMessages(null);
        }
        return _status;
    }

    /**
     * Pauses without checking the current status; an exception from the player sets ERROR without
     * notifying anyone.
     */
    public MediaPlayerStatus pause() {
        try {
            _mediaPlayer.pause();
            _status = MediaPlayerStatus.PAUSED;
            _service.updateNotification(_status, _song);
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onPause();
            }
            _timer.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            _status = MediaPlayerStatus.ERROR;
        }
        return _status;
    }

    /**
     * Asks the repository for the song after the current one. A null answer returns the status
     * unchanged and does not replay. Otherwise listeners get onChange before play starts the new
     * file. If the lookup throws, ERROR is set, but play still runs with the unchanged song and
     * overwrites that status.
     */
    public MediaPlayerStatus next() {
        try {
            SongModel song = MediaRepository.getInstance().getNextSong(_song);
            if (song == null) {
                return getStatus();
            }
            _song = song;
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onChange();
            }
            _timer.removeCallbacksAndMessages(null);
            _elapsedSeconds = 0;
        } catch (Exception ex) {
            _status = MediaPlayerStatus.ERROR;
        }
        return play(_song);
    }

    /**
     * Mirrors next, using the repository's previous song.
     */
    public MediaPlayerStatus previous() {
        try {
            SongModel song = MediaRepository.getInstance().getPreviousSong(_song);
            if (song == null) {
                return getStatus();
            }
            _song = song;
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                eventListener.onChange();
            }
            _timer.removeCallbacksAndMessages(null);
            _elapsedSeconds = 0;
        } catch (Exception ex) {
            _status = MediaPlayerStatus.ERROR;
        }
        return play(_song);
    }

    /**
     * newValue is in seconds and the player seeks in milliseconds, so 90 becomes 90000.
     */
    public MediaPlayerStatus seek(int newValue) {
        try {
            // The status before seeking is saved, because the pause below overwrites it and the
            // branch restores it.
            MediaPlayerStatus status = _status;
            _mediaPlayer.pause();
            _status = MediaPlayerStatus.PAUSED;
            _mediaPlayer.seekTo(newValue * 1000);
            _timer.removeCallbacksAndMessages(null);
            _elapsedSeconds = newValue;
            // A paused song stays paused at the new second; any other plays on from it in its
            // status, and listeners see 91 a second after seeking to 90.
            if (status != MediaPlayerStatus.PAUSED) {
                _timer.postDelayed(_timerJob, 1000);
                _mediaPlayer.start();
                _status = status;
            }
        } catch (Exception exception) {
            _status = MediaPlayerStatus.ERROR;
        }
        return _status;
    }

    public SongModel getCurrentSong() {
        return _song;
    }

    public int getCurrentSecond() {
        return _elapsedSeconds;
    }

    /**
     * Matches by absolute file path, so two distinct song objects for the same file count as
     * current; a null on either side gives false.
     */
    public boolean isCurrentSong(SongModel song) {
        return !(_song == null || song == null) && _song.getFile().getAbsolutePath().equals(song.getFile().getAbsolutePath());
    }

    public void addMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener) {
        // A row bound or attached again is kept once.
        if (!_eventListeners.contains(eventListener)) {
            _eventListeners.add(eventListener);
        }
    }

    public void removeMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener) {
        _eventListeners.remove(eventListener);
    }

    /**
     * Replays the current state to every listener so they can catch up. STREAMING and ERROR send
     * nothing, and nothing is sent without a song.
     */
    public void dispatchEvents() {
        MediaPlayerStatus status = getStatus();
        if (_song != null) {
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
                if (status == MediaPlayerStatus.PLAYING) {
                    eventListener.onPlay();
                } else if (status == MediaPlayerStatus.PAUSED) {
                    eventListener.onPause();
                } else if (status == MediaPlayerStatus.STOPPED) {
                    eventListener.onStop();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Repeat replays the same song; otherwise advance, or stop when there is no song to go
        // on to.
        try {
            // The tick is cancelled and the count zeroed, so a replay or the next song counts from
            // zero.
            _timer.removeCallbacksAndMessages(null);
            _elapsedSeconds = 0;
            if (MediaRepository.getInstance().isRepeating()) {
                play(_song);
            } else if (MediaRepository.getInstance().getCurrentPlaylist().size() == 0) {
                stop(true);
            } else {
                next();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // percent is forwarded as the player reports it; this fires only for streams, since only
        // stream registers this listener.
        for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
            eventListener.onBuffering(percent);
        }
    }

    /**
     * Repeat state lives in the repository, which onCompletion reads through isRepeating; the
     * notification is refreshed with the unchanged status and song.
     */
    public void repeat() {
        try {
            MediaRepository.getInstance().repeat();
            _service.updateNotification(_status, _song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onUpdate comes from the tick job, onBuffering from the player, and the rest from play,
     * pause, stop and song-change transitions.
     */
    public interface MediaPlayerWrapperEventListener {
        void onPlay();

        void onPause();

        void onStop();

        void onChange();

        void onBuffering(int percent);

        void onUpdate(int second);
    }
}
