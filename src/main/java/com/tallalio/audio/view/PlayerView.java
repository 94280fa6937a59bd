/*
 * A playback bar that forwards its buttons and seek slider to the shared media wrapper reached
 * through the service connector, and mirrors the wrapper's events back onto itself. bind registers
 * a wrapper listener and a default-preferences listener and syncs the bar's visibility and
 * play/pause buttons with the current status; unbind removes both listeners. setModel fills the
 * title, channel, repeat icon, slider range and artwork from one song, and the playback events
 * call it again with the wrapper's current song.
 */
package com.tallalio.audio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.interfaces.IModelContainer;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.rey.material.widget.Slider;
import com.squareup.picasso.Picasso;

/**
 * Acts as its own click listener for all six buttons and tells them apart by view id in onClick.
 */
public class PlayerView extends RelativeLayout implements IModelContainer<SongModel>, View.OnClickListener
{
	private TextView _title;
	private TextView _channel;
	private ImageView _picture;
	private ImageButton _next;
	private ImageButton _previous;
	private ImageButton _play;
	private ImageButton _pause;
	private ImageButton _stop;
	private ImageButton _repeat;
	private Slider _slider;
	private SongModel _song;

	public PlayerView(final Context context)
	{
		super(context);

		init();
	}

	public PlayerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public PlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	/**
	 * Every constructor ends here; the layout is inflated into this view itself, so the lookups
	 * below search its own children.
	 */
	private void init()
	{
		LayoutInflater.from(this.getContext()).inflate(R.layout.view_player, this);

		this._title = Utils.getView(this, R.id._title, TextView.class);
		this._channel = Utils.getView(this, R.id._channel, TextView.class);
		this._picture = Utils.getView(this, R.id._picture, ImageView.class);
		this._next = Utils.getView(this, R.id._next, ImageButton.class);
		this._previous = Utils.getView(this, R.id._previous, ImageButton.class);
		this._play = Utils.getView(this, R.id._play, ImageButton.class);
		this._pause = Utils.getView(this, R.id._pause, ImageButton.class);
		this._stop = Utils.getView(this, R.id._stop, ImageButton.class);
		this._repeat = Utils.getView(this, R.id._repeat, ImageButton.class);
		this._slider = Utils.getView(this, R.id._slider, Slider.class);

		this._next.setOnClickListener(this);
		this._previous.setOnClickListener(this);
		this._play.setOnClickListener(this);
		this._pause.setOnClickListener(this);
		this._stop.setOnClickListener(this);
		this._repeat.setOnClickListener(this);
		this._slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener()
		{
			@Override
			public void onPositionChanged(final Slider view, final boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue)
			{
				// The fromUser check limits seeking to the user's drags, so values that this class
				// sets itself are not sent to the wrapper.
				if(fromUser)
					MediaServiceConnector.getInstance().getMediaWrapper().seek(newValue);
			}
		});
	}

	@Override
	public void setModel(final SongModel model)
	{
		this._song = model;
		this._title.setText(model.title);
		this._channel.setText(model.channel);
		this._repeat.setImageResource(MediaRepository.getInstance().isRepeating() ? R.drawable.ic_action_repeat_white : R.drawable.ic_action_repeat_half_white);
		// The duration is divided by 1000 and truncated, e.g. 215400 becomes 215, so the slider
		// uses the same units as the second values from onUpdate and the value passed to seek.
		this._slider.setValueRange(0, (int)(model.getDurationNumeric() / 1000), false);
		// getCurrentSecond is read only when the wrapper has a current song; otherwise the slider
		// is set to a fixed value of 1.
		if(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong() != null)
			this._slider.setValue(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond(), false);
		else
			this._slider.setValue(1f, false);

		// Picture precedence: embedded artwork first, then the remote picture URI, and otherwise a
		// transparent image so a previous song's art is not left showing; a pending load for the
		// previous song is cancelled first.
		Picasso.with(this.getContext()).cancelRequest(this._picture);
		final Bitmap data = model.getEmbeddedPicture();
		if(data != null)
			this._picture.setImageBitmap(data);
		else if(model.picture != null)
			Picasso.with(this.getContext()).load(Uri.parse(model.picture)).fit().centerCrop().into(this._picture);
		else
			this._picture.setImageResource(android.R.color.transparent);
	}

	@Override
	public SongModel getModel()
	{
		return this._song;
	}

	@Override
	public void onClick(final View v)
	{
		// A view id not listed below is ignored.
		switch(v.getId())
		{
			case R.id._previous:
				MediaServiceConnector.getInstance().getMediaWrapper().previous();
				break;
			case R.id._play:
				MediaServiceConnector.getInstance().getMediaWrapper().play();
				break;
			case R.id._pause:
				MediaServiceConnector.getInstance().getMediaWrapper().pause();
				break;
			case R.id._next:
				MediaServiceConnector.getInstance().getMediaWrapper().next();
				break;
			case R.id._repeat:
				MediaServiceConnector.getInstance().getMediaWrapper().repeat();
				break;
			case R.id._stop:
				MediaServiceConnector.getInstance().getMediaWrapper().stop(true);
				break;
		}
	}

	public void bind()
	{
		MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(this._mediaPlayerWrapperEventListener);
		// PLAYING and PAUSED both show the bar with the current song and STOPPED hides it; any
		// other status, such as STREAMING, leaves the visibility as it was.
		if(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED)
		{
			this.setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());
			// Exactly one of the two buttons is visible: pause while playing and play while
			// paused.
			this._play.setVisibility(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ? GONE:VISIBLE);
			this._pause.setVisibility(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ? VISIBLE:GONE);
			this.setVisibility(VISIBLE);
		}
		else if(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STOPPED)
		{
			this.setVisibility(GONE);
		}
		// Lets the repeat icon follow changes to the stored repeat flag made outside setModel.
		PreferenceManager.getDefaultSharedPreferences(this.getContext()).registerOnSharedPreferenceChangeListener(this._onSharedPreferenceChangeListener);
	}

	public void unbind()
	{
		MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(this._mediaPlayerWrapperEventListener);
		PreferenceManager.getDefaultSharedPreferences(this.getContext()).unregisterOnSharedPreferenceChangeListener(this._onSharedPreferenceChangeListener);
	}

	/**
	 * Every event re-reads the current song from the wrapper instead of receiving it. onStop hides
	 * the bar but keeps the last song's model, and onBuffering is ignored.
	 */
	public MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener()
	{
		@Override
		public void onPlay()
		{
			PlayerView.this.setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());
			PlayerView.this._play.setVisibility(GONE);
			PlayerView.this._pause.setVisibility(VISIBLE);
			PlayerView.this.setVisibility(VISIBLE);
		}

		@Override
		public void onPause()
		{
			PlayerView.this.setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());
			PlayerView.this._play.setVisibility(VISIBLE);
			PlayerView.this._pause.setVisibility(GONE);
			PlayerView.this.setVisibility(VISIBLE);
		}

		@Override
		public void onStop()
		{
			PlayerView.this._play.setVisibility(VISIBLE);
			PlayerView.this._pause.setVisibility(GONE);
			PlayerView.this.setVisibility(GONE);
		}

		@Override
		public void onChange()
		{
			PlayerView.this.setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());
			// Refreshes the song and shows the bar but leaves the play and pause buttons as they
			// were.
			PlayerView.this.setVisibility(VISIBLE);
		}

		@Override
		public void onBuffering(final int percent)
		{

		}

		@Override
		public void onUpdate(final int second)
		{
			// The second lands inside the 0-to-duration range that setModel gave the slider.
			PlayerView.this._slider.setValue(second, false);
		}
	};

	private SharedPreferences.OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
		{
			// Only the _isRepeating key is handled. The icon is recomputed from the repository
			// rather than from the preferences passed in: full white when repeating, half white
			// otherwise.
			if(key.equals("_isRepeating"))
				PlayerView.this._repeat.setImageResource(MediaRepository.getInstance().isRepeating() ? R.drawable.ic_action_repeat_white : R.drawable.ic_action_repeat_half_white);
		}
	};
}
