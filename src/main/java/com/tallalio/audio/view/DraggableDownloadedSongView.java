/*
 * Shows one song of a playlist as a list row, with the same idle, playing and paused states as the
 * downloaded-song row but without the overflow menu. The song counts as playing here only when
 * three conditions hold: it is the player's current song, the repository's current playlist is
 * non-null, and that playlist contains it. This keeps the same song shown in another list from
 * lighting up this row. Tapping the row makes the song's playlist current before playing, which is
 * what lets that check pass for this row afterwards.
 */
package com.tallalio.audio.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Downloaded song view, which have model
 */
public class DraggableDownloadedSongView extends BaseViewHolder<SongModel> implements View.OnClickListener {
    private TextView _title;
    private TextView _duration;
    private CircleImageView _picture;
    private CircleImageView _pause;
    private View _equalizer;
    private AnimationDrawable _animation;

    /**
     * @param itemView View of holder
     */
    public DraggableDownloadedSongView(View itemView) {
        super(itemView);
        init(itemView);
    }

    private void init(View itemView) {
        _picture = Utils.getView(itemView, R.id._picture, CircleImageView.class);
        _pause = Utils.getView(itemView, R.id._pause, CircleImageView.class);
        _equalizer = Utils.getView(itemView, R.id._equalizer, View.class);
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _duration = Utils.getView(itemView, R.id._duration, TextView.class);
        // The equalizer's background must be an AnimationDrawable, or this cast fails when the
        // holder is created.
        _animation = (AnimationDrawable) _equalizer.getBackground();
        itemView.setOnClickListener(this);
        _pause.setOnClickListener(_pauseListener);
        listenWhileAttached(_mediaPlayerWrapperEventListener);
    }

    /**
     * On each bind, the countdown is shown only if the three-part current-song check holds. Then
     * the listener is registered and the player dispatches its events, so state left over from a
     * previous song is reset.
     */
    @Override
    public void setModel(SongModel model) {
        super.setModel(model);

        //Initialize fields
        _title.setText(model.title);
        // Suppose the song is current but a tap in the downloaded list cleared the current
        // playlist. Then getCurrent() is null, and this row shows the plain duration.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) && PlaylistRepository.getInstance().getCurrent() != null && PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model)) {
            _duration.setText(Utils.getDuration(_model.getDurationNumeric() - MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond() * 1000));
        } else {
            _duration.setText(model.duration);
        }

        //Registering listener to get events
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        //Dispatching both events if song is playing or not
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }

    /**
     * Taps with no song bound are ignored. Pausing needs the full current-song check plus PLAYING.
     * Otherwise the song's playlist is made current and play(_model) is called, also for a paused
     * current song.
     */
    @Override
    public void onClick(View v) {
        if (getModel() != null) {
            //Pause if playing
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) && MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING && PlaylistRepository.getInstance().getCurrent() != null && PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model)) {
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
                return;
            }
            //Play song
            PlaylistRepository.getInstance().setCurrent(_model.getPlaylistId());
            // setCurrent runs just before this call, so the listener's checks, which require the
            // current playlist to contain the song, hold for this row once play starts.
            MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
        }
    }

    /**
     * Every row hears every event, so each callback repeats the three-part check, and rows that
     * fail it are reset to idle.
     */
    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        @Override
        public void onPlay() {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(getModel()) && PlaylistRepository.getInstance().getCurrent() != null && PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model)) {
                startEqualizer();
            } else {
                stopEqualizer(false);
            }
        }

        @Override
        public void onPause() {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(getModel()) && PlaylistRepository.getInstance().getCurrent() != null && PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model)) {
                stopEqualizer(true);
            } else {
                stopEqualizer(false);
            }
        }

        @Override
        public void onStop() {
            // A stop resets every row, whether or not it passes the check.
            stopEqualizer(false);
        }

        @Override
        public void onChange() {

        }

        @Override
        public void onBuffering(int percent) {

        }

        @Override
        public void onUpdate(int second) {
            // The countdown multiplies seconds by 1000 against the millisecond length. For
            // example, second 45 of a 180000 ms song gives 135000 ms remaining.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) && PlaylistRepository.getInstance().getCurrent() != null && PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
                _duration.setText(Utils.getDuration(_model.getDurationNumeric() - second * 1000));
        }
    };

    /**
     * Starts equalizer and setting pause icon
     */
    private void startEqualizer() {
        // The start is posted to the view's queue, so it runs after the visibility change.
        _equalizer.setVisibility(View.VISIBLE);
        _equalizer.post(new Runnable() {
            @Override
            public void run() {
                _animation.start();
            }
        });
        _pause.setVisibility(View.VISIBLE);
        _pause.setImageResource(R.drawable.ic_action_pause_white);
    }

    /**
     * Stops equalizer, setting play icon on pause or hiding the button otherwise
     */
    private void stopEqualizer(boolean isPause) {
        // When paused, the equalizer stays visible. When idle, it is hidden, the pause button is
        // hidden, and the stored duration is restored.
        _equalizer.setVisibility(isPause ? View.VISIBLE : View.GONE);
        if (_animation.isRunning()) {
            _equalizer.post(new Runnable() {
                @Override
                public void run() {
                    _animation.stop();
                }
            });
        }
        if (!isPause) {
            _pause.setVisibility(View.GONE);
            _duration.setText(_model.duration);
        } else {
            _pause.setImageResource(R.drawable.ic_action_play_white);
        }
    }

    /**
     * This toggles the player as a whole: PLAYING pauses, and any other status resumes through
     * play() with no song.
     */
    private View.OnClickListener _pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING) {
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
            } else {
                MediaServiceConnector.getInstance().getMediaWrapper().play();
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        // The listener is removed when the row is detached; this only repeats that.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.finalize();
    }
}
