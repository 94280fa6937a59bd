/*
 * Shows one song passed in as a serialized SongModel extra, lists its related songs, and lets the
 * user download or play it. The play button drives the media wrapper shared through
 * MediaServiceConnector. That wrapper's event listener, registered in onCreate and removed in
 * onDestroy, keeps the play icon and buffering ring in step with the player. The _downloading flag
 * and _task hold the state of a running download, which both click listeners read. onCreate
 * reaches the media wrapper before this activity's own onStart binds the service.
 */
package com.tallalio.audio.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallalio.audio.DoremiApp;
import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.RelatedSongsAdapter;
import com.tallalio.audio.data.adapter.SongAdapter;
import com.tallalio.audio.data.model.SongListModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.data.repository.BaseRepository;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.generic.helper.BackgroundHelper;
import com.tallalio.audio.generic.helper.Extractor;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.generic.model.ParseResult;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.tallalio.audio.view.ErrorView;
import com.tallalio.audio.view.ProgressFABView;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import okhttp3.Call;

public class DetailActivity extends BaseActivity {

    private ProgressFABView _download, _play;
    private RecyclerView _recycler;
    private ProgressView _loading;
    private SongAdapter _adapter;
    private ErrorView _errorView;
    /**
     * The AsyncTask of the running download, captured in onTaskStarted; the download button
     * cancels it on a second tap.
     */
    private AsyncTask _task;
    private SongModel _model;
    /**
     * True from the download tap until success, error, failure or cancel. While it is set, play
     * taps are ignored and a download tap cancels instead.
     */
    private boolean _downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /// Change StatusBar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_detail);

        try {
            /// Deserialize Extra
            _model = (SongModel) getIntent().getExtras().getSerializable(SongModel.class.getName());

        } catch (Exception e) {
            finish();
            return;
        }

        prepareToolbar();
        prepare();

        // Paired with the removal in onDestroy, since the wrapper outlives this activity.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);

        AsyncHttpClient client = new AsyncHttpClient();
        // Sends a POST carrying the song id; both handlers are empty, so the reply and any failure
        // are ignored.
        client.post("http://api.player.example/ping/song/" + _model.id + "/", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        final CircleImageView picture = Utils.getView(this, R.id._picture, CircleImageView.class);
        TextView title = Utils.getView(this, R.id._title, TextView.class);
        TextView channel = Utils.getView(this, R.id._channel, TextView.class);
        final ImageView background = Utils.getView(this, R.id._background, ImageView.class);

        toolbar.setTitle("");
        title.setText(_model.title);
        channel.setText(_model.channel);

        // The same picture is loaded twice: cropped into the round avatar, and full size into the
        // background with a callback.
        Picasso.with(this).load(Uri.parse(_model.picture)).fit().centerCrop().into(picture);
        Picasso.with(this).load(Uri.parse(_model.picture)).into(background, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // One second after the background image arrives, the container is blurred and the
                // _closer overlay is hidden. If blurring throws, the overlay stays and gets a
                // semi-transparent black fill instead.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Blurry.with(DetailActivity.this)
                                    .radius(25)
                                    .sampling(2)
                                    .onto((RelativeLayout) findViewById(R.id._backgroundContainer));
                            Utils.getView(DetailActivity.this, R.id._closer, View.class).setVisibility(View.GONE);
                        } catch (Exception e) {
                            Utils.getView(DetailActivity.this, R.id._closer, View.class).setBackgroundColor(Color.parseColor("#66000000"));
                        }
                    }
                }, 1000);
            }

            @Override
            public void onError() {

            }
        });

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The back arrow behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void prepare() {
        _recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(this, R.id._loading, ProgressView.class);
        _download = Utils.getView(this, R.id._download, ProgressFABView.class);
        _play = Utils.getView(this, R.id._play, ProgressFABView.class);
        _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);

        _play.setOnClickListener(_playClickListener);
        _download.setOnClickListener(_downloadClickListener);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        _adapter = new RelatedSongsAdapter(getApplicationContext(), this);
        _recycler.setHasFixedSize(true);
        _recycler.setLayoutManager(llm);
        _recycler.setAdapter(_adapter);

        _errorView.setAdapter(_adapter);
        // The request starts before the spinner is shown; every callback outcome below hides and
        // stops the spinner again.
        ApiRepository.getInstance().related(_model, _callback);
        _loading.setVisibility(View.VISIBLE);

        // A song already on disk needs no download button.
        if (_model.isDownloaded()) _download.setVisibility(View.GONE);

        // The pause icon starts out only when this very song is the wrapper's current one and its
        // status is PLAYING.
        if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
            _play.setIcon(R.drawable.ic_action_pause);
        }
    }

    /// Event Listeners / Callbacks

    ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {
        @Override
        public void onTaskStarted(AsyncTask task) {

        }

        /// Lists Response
        @Override
        public void onSuccess(SongListModel result) {
            // Success also hides any error left by an earlier attempt before filling the adapter.
            _errorView.hide();
            _loading.setVisibility(View.GONE);
            _loading.stop();
            _adapter.setCollection(result.items);
        }

        /// Server Response
        @Override
        public void onError(ErrorResponse errorResponse) {
            // A server error becomes a message of the code plus the generic error text, for
            // example code 500 gives "500 " followed by the error_unknown string.
            _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
            _loading.setVisibility(View.GONE);
            _loading.stop();
        }

        /// Client Error
        @Override
        public void onFailure(Exception e) {
            _errorView.setException(e);
            _loading.setVisibility(View.GONE);
            _loading.stop();
        }

        @Override
        public void onCallStarted(Call call) {

        }
    };

    View.OnClickListener _downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing on a song that is already downloaded and has no download running.
            // Otherwise, the first tap starts a download and a tap during the download cancels it.
            if (!_model.isDownloaded() || _downloading) {
                if (!_downloading) {
                    // The play icon is disabled for the download's duration and is given back at
                    // 100 percent or on cancel.
                    _downloading = true;

                    _download.start();
                    _download.setIcon(R.drawable.ic_stop);
                    _play.setIcon(R.drawable.ic_action_play_disabled);

                    ApiRepository.getInstance().download(_model, new ResponseCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            _downloading = false;
                            _download.setProgress(0);
                            _download.setIcon(R.drawable.ic_action_done);
                            // The success event is labelled with the song id, the same as both
                            // failure events below.
                            DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail")
                                    .setAction("Downloaded")
                                    .setLabel(_model.id)
                                    .build());

                            // fireChange tells the media repository that the downloaded set has
                            // changed.
                            MediaRepository.getInstance().fireChange();

                            try {
                                // Builds one absolute path per downloaded song, for example three
                                // songs give a three-entry array, and has the media store rescan
                                // them. Any exception is swallowed, so a failed rescan leaves the
                                // done icon in place.
                                List<SongModel> songs = MediaRepository.getInstance().getDownloadedSongs(true);
                                String[] downloadedFiles = new String[songs.size()];
                                for (int i = 0; i < downloadedFiles.length; i++) {
                                    downloadedFiles[i] = songs.get(i).getFile().getAbsolutePath();
                                }
                                Utils.refreshMediaStore(DetailActivity.this, downloadedFiles);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(ErrorResponse errorResponse) {
                            Log.d("onError", "" + errorResponse.code);
                            // Clearing the flag lets the next tap start a fresh download;
                            // onFailure below repeats the same reset, toast and event.
                            _downloading = false;
                            _download.setProgress(0);
                            _download.setIcon(R.drawable.ic_action_retry);

                            Toast.makeText(DetailActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
                            DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail")
                                    .setAction("Download Failed")
                                    .setLabel(_model.id)
                                    .build());

                        }

                        @Override
                        public void onTaskStarted(AsyncTask task) {
                            // Kept so that the cancel branch below has a task to cancel.
                            _task = task;
                        }

                        @Override
                        public void onCallStarted(Call call) {

                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.d("onFailure", "" + e.getMessage());
                            _downloading = false;
                            _download.setProgress(0);
                            _download.setIcon(R.drawable.ic_action_retry);

                            Toast.makeText(DetailActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
                            DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail")
                                    .setAction("Download Failed")
                                    .setLabel(_model.id)
                                    .build());

                        }
                    }, new BaseRepository.ProgressListener() {
                        @Override
                        public void update(int percent) {

                            // Progress is drawn only while a download is running, so updates
                            // arriving after a cancel just clear the ring.
                            if (_downloading) {

                                // A percent of 42 sets the ring to 0.42. At 100 the ring is
                                // cleared and play is re-enabled, ahead of onSuccess.
                                if (percent != 100) {
                                    _download.setProgress(percent / 100f);
                                } else {

                                    _download.setProgress(0);
                                    _play.setIcon(R.drawable.ic_action_play);
                                }

                            } else {
                                _download.setProgress(0);
                            }

                        }
                    });
                } else if (_task != null) {
                    // The flag is cleared before the cancel is handed to BackgroundHelper.Execute,
                    // so progress updates that arrive meanwhile only reset the ring.
                    _downloading = false;
                    BackgroundHelper.Execute(new Runnable() {
                        @Override
                        public void run() {
                            _task.cancel(true);
                        }
                    });

                    // The partly written file is deleted, so isDownloaded should not see it as a
                    // finished download.
                    if (_model.getFile().exists()) _model.getFile().delete();

                    _download.setProgress(0);
                    _download.setIcon(R.drawable.ic_action_download);
                    _play.setIcon(R.drawable.ic_action_play);
                }
            }
        }
    };

    View.OnClickListener _playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play taps are ignored while a download is running.
            if (!_downloading) {
                // If this song is current and playing or streaming, the tap pauses it; if it is
                // current and paused, it resumes. Any other state starts it fresh, from disk or by
                // streaming.
                if ((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STREAMING) && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                    MediaServiceConnector.getInstance().getMediaWrapper().pause();
                } else if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                    MediaServiceConnector.getInstance().getMediaWrapper().play();
                } else {
                    if (!_model.isDownloaded()) {
                        _play.start();
                        // A song that is not on disk needs its stream URL extracted first. _play
                        // shows progress until buffering reaches 100, or until the extraction
                        // fails.
                        Extractor.Extract(DetailActivity.this, _model, new ResponseCallback<ParseResult>() {
                            @Override
                            public void onTaskStarted(AsyncTask task) {

                            }

                            @Override
                            public void onCallStarted(Call call) {

                            }

                            @Override
                            public void onSuccess(ParseResult result) {
                                // A parse result without success is handled like onFailure and
                                // onError: the ring is cleared and a load error is shown. On
                                // success, buffering progress then comes through onBuffering.
                                if (result.success) {
                                    _model.setUrl(result.result);
                                    MediaServiceConnector.getInstance().getMediaWrapper().stream(_model);
                                } else {
                                    _play.setProgress(0);
                                    Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                _play.setProgress(0);
                                Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                _play.setProgress(0);
                                Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // A downloaded song plays straight from its file, with no extraction.
                        MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
                    }
                }
            }
        }
    };

    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        @Override
        public void onPlay() {
            // The wrapper is shared, so when another song starts playing this screen shows the
            // play icon rather than pause.
            _play.setProgress(0);
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                _play.setIcon(R.drawable.ic_action_pause);
            } else {
                _play.setIcon(R.drawable.ic_action_play);
            }
        }

        @Override
        public void onPause() {
            _play.setIcon(R.drawable.ic_action_play);
        }

        @Override
        public void onStop() {
            _play.setIcon(R.drawable.ic_action_play);
        }

        @Override
        public void onChange() {

        }

        @Override
        public void onBuffering(final int percent) {
            // Buffering events may arrive off the UI thread, so the view update is posted to the
            // main looper.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // At 100 percent buffering is done and the ring is cleared rather than shown
                    // full.
                    if (percent < 100) {
                        _play.setProgress(percent / 100f);
                    } else {
                        _play.setProgress(0);
                    }
                }
            });
        }

        @Override
        public void onUpdate(int seconds) {

        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the shared wrapper stops calling into this destroyed
        // activity.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.onDestroy();
    }
}
