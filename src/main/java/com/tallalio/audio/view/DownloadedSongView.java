/*
 * Shows one downloaded song as a list row and drives the shared player from it. setModel fills the
 * title and duration, registers a player listener and asks the player to dispatch its events. The
 * listener callbacks then switch the row between three states: idle, playing (animated equalizer,
 * pause icon, countdown) and paused (frozen equalizer, play icon). Tapping the row plays or pauses
 * this song, the round button toggles the player, and the overflow button opens a popup that adds
 * the song to chosen playlists or deletes it. All player state is read from the
 * MediaServiceConnector singleton.
 */
package com.tallalio.audio.view;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.ChoiceAdapter;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.generic.model.ChoiceItem;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.rey.material.widget.ImageButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded song view, which have model
 */
public class DownloadedSongView extends BaseViewHolder<SongModel> implements View.OnClickListener {
    private TextView _title;
    private TextView _duration;
    private CircleImageView _picture;
    private CircleImageView _pause;
    private View _equalizer;
    private AnimationDrawable _animation;
    private ImageButton _more;
    /**
     * This is built once per holder and reused across binds. Its handlers call getModel() at tap
     * time, so they act on whichever song is bound to this recycled holder at that moment.
     */
    private ListPopupWindow _popup;

    /**
     * @param itemView View of holder
     */
    public DownloadedSongView(View itemView) {
        super(itemView);
        init(itemView);
    }

    private void init(View itemView) {
        _picture = Utils.getView(itemView, R.id._picture, CircleImageView.class);
        _pause = Utils.getView(itemView, R.id._pause, CircleImageView.class);
        _equalizer = Utils.getView(itemView, R.id._equalizer, View.class);
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _duration = Utils.getView(itemView, R.id._duration, TextView.class);
        _more = Utils.getView(itemView, R.id._more, ImageButton.class);
        // The equalizer's background must be an AnimationDrawable, or this cast fails when the
        // holder is created.
        _animation = (AnimationDrawable) _equalizer.getBackground();
        buildPopupWindow();
        itemView.setOnClickListener(this);
        _pause.setOnClickListener(_pauseListener);
        _more.setOnClickListener(_moreListener);
        // From here on, attach state governs the listener, and setModel also registers it on each
        // bind.
        listenWhileAttached(_mediaPlayerWrapperEventListener);
    }

    private void buildPopupWindow() {
        _popup = new ListPopupWindow(itemView.getContext());
        _popup.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.lightest_gray_panel));
        _popup.setAnchorView(_more);
        // The positions handled in the item listener below (0 adds to a playlist, 1 deletes)
        // follow the order of the entries in this string array. Reordering the array changes which
        // action each entry runs.
        _popup.setAdapter(new ArrayAdapter<String>(itemView.getContext(), R.layout.select_item_dark, itemView.getContext().getResources().getStringArray(R.array.downloaded_options)));
        _popup.setWidth(Utils.dp(itemView.getContext(), 200));
        // The negative offset lifts the popup 48dp upward relative to its anchor, the overflow
        // button.
        _popup.setVerticalOffset(Utils.dp(itemView.getContext(), 48) * -1);
        // The popup is modal, so it keeps touch focus until it is dismissed.
        _popup.setModal(true);
        _popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before acting, so it is gone whether the action opens a
                // dialog, shows a toast or returns early.
                _popup.dismiss();
                switch (position) {
                    //Add playlist
                    case 0:
                        //Choice adapter
                        final ChoiceAdapter choiceAdapter = new ChoiceAdapter();

                        //Get playlists
                        final List<PlaylistModel> playlists = PlaylistRepository.getInstance().getAll();
                        // Choices are built in the same order as playlists, so index i in the
                        // adapter's collection refers to playlists.get(i), and the OK handler
                        // depends on that alignment. Every choice starts unchecked, even for
                        // playlists that already hold the song.
                        final List<ChoiceItem> choices = new ArrayList<>();

                        //Building collection of choices
                        for (int i = 0; i < playlists.size(); i++) {
                            choices.add(new ChoiceItem(false, playlists.get(i).name));
                        }

                        //Making main view for playlists
                        RelativeLayout relativeLayout = (RelativeLayout) Utils.inflate(itemView.getContext(), R.layout.dialog_multi_choice, null);
                        //Building dialog
                        AlertDialog dialog = new AlertDialog.Builder(itemView.getContext(), R.style.MyAlertDialogStyle)
                                .setView(relativeLayout)
                                .setTitle(R.string.text_choose_playlist)
                                .setPositiveButton(itemView.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This collects the names of the checked playlists for the
                                        // toast. A checked playlist that already holds the song is
                                        // neither changed nor saved, but its name is still listed.
                                        // With nothing checked, the toast is shown with an empty
                                        // name list.
                                        String addedLists = "";
                                        for (int i = 0; i < choiceAdapter.getCollection().size(); i++) {
                                            ChoiceItem item = choiceAdapter.getCollection().get(i);
                                            if (item.checked) {
                                                // The membership check keeps the song from being
                                                // added twice to the same playlist, and only
                                                // playlists that actually change are saved.
                                                if (!playlists.get(i).isInPlaylist(getModel())) {
                                                    playlists.get(i).songs.add(getModel());
                                                    PlaylistRepository.getInstance().save(playlists.get(i));
                                                }
                                                // The separator goes between names, so the text
                                                // never ends in " , ".
                                                if (!addedLists.equals("")) {
                                                    addedLists += " , ";
                                                }
                                                // For checked playlists named A and B, the text
                                                // grows from "" to "A" to "A , B", which then fills
                                                // the placeholder of the success message.
                                                addedLists += playlists.get(i).name;
                                            }
                                        }
                                        Toast.makeText(itemView.getContext(), String.format(itemView.getContext().getString(R.string.text_successfully_added_to), addedLists), Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton(itemView.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        //Initializing multi choices
                        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id._recycler);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(choiceAdapter);

                        // The collection is handed over after the adapter is attached. The OK
                        // handler later reads the checked flags from this adapter's collection
                        // rather than from the local list, relying on the same order.
                        choiceAdapter.setCollection(choices);
                        dialog.show();
                        break;
                    //Delete
                    case 1:
                        // A song that is current while PLAYING or PAUSED cannot be deleted. A
                        // current song in any other status, or any other song, goes on to
                        // deletion.
                        if ((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED) && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(getModel())) {
                            Toast.makeText(itemView.getContext(), R.string.error_deleting_playing_song, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Only a false result from the repository is reported, as an unknown
                        // error. A successful delete shows no message here.
                        if (!MediaRepository.getInstance().deleteSong(getModel())) {
                            Toast.makeText(itemView.getContext(), R.string.error_deleting_unknown, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * This is called on every bind of this recycled holder. After the text is set, the listener is
     * registered and the player is asked to dispatch its events, so the callbacks run now and
     * reset any equalizer and button state left over from a previously bound song.
     */
    @Override
    public void setModel(SongModel model) {
        super.setModel(model);

        //Initialize fields
        _title.setText(model.title);
        // For the player's current song, the text shows time left rather than length. For example,
        // a 200000 ms song at second 30 gives Utils.getDuration(200000 - 30 * 1000), the value for
        // 170000 ms. The factor 1000 is there because getCurrentSecond counts seconds while
        // getDurationNumeric is used as milliseconds.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
            _duration.setText(Utils.getDuration(_model.getDurationNumeric() - MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond() * 1000));
        } else {
            // Any other song shows its stored duration text as is.
            _duration.setText(model.duration);
        }

        //Registering listener to get events
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        //Dispatching both events if song is playing or not
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }

    /**
     * Taps while no song is bound do nothing. Only the current song while PLAYING is paused. A
     * paused current song, or any other song, goes through play(_model) rather than resuming with
     * play().
     */
    @Override
    public void onClick(View v) {
        if (getModel() != null) {
            //Pause if playing
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) && MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING) {
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
                return;
            }
            //Play song
            PlaylistRepository.getInstance().clearCurrent();
            // clearCurrent runs just before this call, so playback started from this row is not
            // tied to any playlist.
            MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
        }
    }

    /**
     * Each holder has one listener on the shared player wrapper. Every row hears every event, so
     * each callback re-checks whether the bound song is the player's current one. The current row
     * shows playing or paused, and all other rows are reset to idle.
     */
    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        @Override
        public void onPlay() {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(getModel())) {
                startEqualizer();
            } else {
                stopEqualizer(false);
            }
        }

        @Override
        public void onPause() {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(getModel())) {
                stopEqualizer(true);
            } else {
                stopEqualizer(false);
            }
        }

        @Override
        public void onStop() {
            // A stop resets every row, the current one included, to idle with its full duration
            // text.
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
            // Only the current row turns the player's position in seconds into a countdown; other
            // rows ignore updates.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                _duration.setText(Utils.getDuration(_model.getDurationNumeric() - second * 1000));
            }
        }
    };

    /**
     * Starts equalizer and setting pause icon
     */
    private void startEqualizer() {
        // The equalizer is made visible first. The start is posted to the view's message queue, so
        // it runs after the visibility change rather than within this call.
        _equalizer.setVisibility(View.VISIBLE);
        _equalizer.post(new Runnable() {
            @Override
            public void run() {
                _animation.start();
            }
        });
        // The pause button is shown only by this method, which runs for the row whose song is
        // playing. stopEqualizer(false) hides it again.
        _pause.setVisibility(View.VISIBLE);
        _pause.setImageResource(R.drawable.ic_action_pause_white);
    }

    /**
     * Stops equalizer, setting play icon on pause or hiding the button otherwise
     */
    private void stopEqualizer(boolean isPause) {
        // When paused, the equalizer stays visible with its frame on screen. Any other stop hides
        // it.
        _equalizer.setVisibility(isPause ? View.VISIBLE : View.GONE);
        // The stop goes through the same queue as the start, so the two run in the order they were
        // requested. It is queued only if the animation is running at the moment of this call.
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
            // Idle rows show the stored length again instead of the countdown.
            _duration.setText(_model.duration);
        } else {
            // Paused rows keep the button visible but swap it to the play icon, which the pause
            // listener turns into a resume.
            _pause.setImageResource(R.drawable.ic_action_play_white);
        }
    }

    /**
     * This acts on the player as a whole, not on the bound song. PLAYING pauses, and any other
     * status calls play() with no song.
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

    private View.OnClickListener _moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup was anchored to this button when it was built, so showing it needs no
            // position.
            _popup.show();
        }
    };

    /**
     * The listener is removed when the row is detached; this only repeats that.
     */
    @Override
    protected void finalize() throws Throwable {
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.finalize();
    }
}
