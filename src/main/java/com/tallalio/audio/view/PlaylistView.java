/*
 * A card for one playlist showing its name, song count, a cover strip of up to three song artworks
 * and a play-all button; tapping the card opens the playlist screen with the model as an intent
 * extra. The overflow button opens a popup whose first entry renames the playlist and whose second
 * deletes it after confirmation, both through the playlist repository. Play-all pauses or resumes
 * when this playlist is the repository's current one, and otherwise makes it current and plays its
 * first song. The wrapper listener keeps the play-all icon in step with playback.
 */
package com.tallalio.audio.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.activity.PlaylistActivity;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.service.enums.MediaPlayerStatus;
import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ImageButton;

public class PlaylistView extends BaseViewHolder<PlaylistModel> implements View.OnClickListener
{
	private TextView _title;
	private TextView _size;
	private LinearLayout _cover;
	private ImageButton _more;
	private FloatingActionButton _playAll;
	private ListPopupWindow _popup;

	public PlaylistView(final View itemView)
	{
		super(itemView);

		init(itemView);
	}

	private void init(final View itemView)
	{
		this._title = Utils.getView(itemView, R.id._title, TextView.class);
		this._size = Utils.getView(itemView, R.id._size, TextView.class);
		this._cover = Utils.getView(itemView, R.id._cover, LinearLayout.class);
		this._more = Utils.getView(itemView, R.id._more, ImageButton.class);
		this._playAll = Utils.getView(itemView, R.id._playAll, FloatingActionButton.class);

		// The whole card is the click target; onClick does nothing until a model has been bound.
		itemView.setOnClickListener(this);

		// The popup anchors to _more, so _more must be looked up before it is built, and it must
		// exist before the more button's listener can show it.
		this.buildPopupWindow();
		this._more.setOnClickListener(this._moreListener);
		this._playAll.setOnClickListener(this._playAllListener);
		// The listener is added for every holder, and again whenever its card is attached; it is
		// removed when the card is detached, so icon updates reach only cards on screen.
		MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(this._mediaPlayerWrapperEventListener);
		this.listenWhileAttached(this._mediaPlayerWrapperEventListener);
	}

	@Override
	public void setModel(final PlaylistModel model)
	{
		super.setModel(model);
		this._title.setText(model.name);
		// The song count is formatted into the song_number string, so for 5 songs the resource
		// text receives 5.
		this._size.setText(String.format(this.itemView.getContext().getString(R.string.song_number), model.songs.size()));

		// The old thumbnails are removed first so that a rebind never stacks images from an
		// earlier model. The loop adds at most three: 7 songs give 3 and 2 songs give 2. Each
		// thumbnail has zero width and weight 1, so they share the strip equally.
		this._cover.removeAllViews();
		for(int i = 0; i < (model.songs.size() > 3 ? 3:model.songs.size()); i++)
		{
			final ImageView view = new ImageView(this.itemView.getContext());
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1f;
			view.setLayoutParams(lp);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A song without embedded art gives a null bitmap, which leaves its slot empty.
			view.setImageBitmap(model.songs.get(i).getEmbeddedPicture());
			this._cover.addView(view);
		}

		// Play-all is hidden when the playlist has no songs.
		if(model.songs.size() > 0)
			this._playAll.setVisibility(View.VISIBLE);
		else
			this._playAll.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View v)
	{
		if(this.getModel() != null)
		{
			this.itemView.getContext().startActivity(
				new Intent(this.itemView.getContext(), PlaylistActivity.class)
					.putExtra(this.getModel().getClass().getName(), this.getModel())
			);
		}
	}

	private void buildPopupWindow()
	{
		this._popup = new ListPopupWindow(this.itemView.getContext());
		this._popup.setBackgroundDrawable(this.itemView.getContext().getResources().getDrawable(R.drawable.lightest_gray_panel));
		this._popup.setAnchorView(this._more);
		this._popup.setAdapter(new ArrayAdapter<>(this.itemView.getContext(), R.layout.select_item_dark, this.itemView.getContext().getResources().getStringArray(R.array.playlist_options)));
		this._popup.setWidth(Utils.dp(this.itemView.getContext(), 120));
		// Both offsets are minus 96 dp, shifting the 120 dp wide popup up and to the left of the
		// more button.
		this._popup.setVerticalOffset(Utils.dp(this.itemView.getContext(), 96) * -1);
		this._popup.setHorizontalOffset(Utils.dp(this.itemView.getContext(), 96) * -1);
		this._popup.setModal(true);
		this._popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				PlaylistView.this._popup.dismiss();
				// Positions follow the order of the playlist_options array: 0 renames and 1
				// deletes; any other position does nothing.
				switch(position)
				{
					case 0:
					{
						final RelativeLayout inputContainer = (RelativeLayout)Utils.inflate(PlaylistView.this.itemView.getContext(), R.layout.view_text_input, null);
						final EditText input = Utils.getView(inputContainer, R.id._text, EditText.class);
						// The field is prefilled with the current name, and this dialog offers
						// only an OK button.
						input.setText(PlaylistView.this._model.name);
						input.setHint(PlaylistView.this.itemView.getContext().getString(R.string.playlist_name));

						new AlertDialog.Builder(PlaylistView.this.itemView.getContext(), R.style.MyAlertDialogStyle)
							.setView(inputContainer)
							.setPositiveButton(PlaylistView.this.itemView.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// The model is renamed in place and saved; this handler does
									// not update the title view itself.
									PlaylistView.this._model.name = input.getText().toString();
									PlaylistRepository.getInstance().save(PlaylistView.this._model);
								}
							})
							.create()
							.show();
					}
					break;
					case 1:
					{
						new AlertDialog.Builder(PlaylistView.this.itemView.getContext(), R.style.MyAlertDialogStyle)
							.setMessage(PlaylistView.this.itemView.getContext().getString(R.string.text_are_you_sure))
							.setPositiveButton(PlaylistView.this.itemView.getContext().getString(R.string.action_yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// The playlist is deleted by its id, not by the model object.
									PlaylistRepository.getInstance().delete(PlaylistView.this._model.id);
								}
							}).setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).create().show();
					}
					break;
				}
			}
		});
	}

	private View.OnClickListener _moreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			PlaylistView.this._popup.show();
		}
	};

	private View.OnClickListener _playAllListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Toggles only when this playlist is current: PLAYING or STREAMING pauses and PAUSED
			// resumes. In every other case, such as another playlist playing or playback stopped,
			// this playlist becomes current and its first song starts. An empty playlist does
			// nothing, and its button is hidden in that case anyway.
			if((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STREAMING)
				&& PlaylistRepository.getInstance().isCurrent(PlaylistView.this._model))
			{
				MediaServiceConnector.getInstance().getMediaWrapper().pause();
			}
			else if(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED && PlaylistRepository.getInstance().isCurrent(PlaylistView.this._model))
			{
				MediaServiceConnector.getInstance().getMediaWrapper().play();
			}
			else
			{
				if(PlaylistView.this._model.songs.size() > 0)
				{
					PlaylistRepository.getInstance().setCurrent(PlaylistView.this._model.id);
					MediaServiceConnector.getInstance().getMediaWrapper().play(PlaylistView.this._model.songs.get(0));
				}
			}
		}
	};

	/**
	 * Only the play-all icon reacts to playback. onPlay shows pause on the current playlist's card
	 * and play on every other card. onPause and onStop reset only the current card, and the other
	 * events are ignored.
	 */
	MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener()
	{
		@Override
		public void onPlay()
		{
			if(PlaylistRepository.getInstance().isCurrent(PlaylistView.this._model))
				PlaylistView.this._playAll.setImageResource(R.drawable.ic_action_pause);
			else
				PlaylistView.this._playAll.setImageResource(R.drawable.ic_action_play);
		}

		@Override
		public void onPause()
		{
			if(PlaylistRepository.getInstance().isCurrent(PlaylistView.this._model))
				PlaylistView.this._playAll.setImageResource(R.drawable.ic_action_play);
		}

		@Override
		public void onStop()
		{
			if(PlaylistRepository.getInstance().isCurrent(PlaylistView.this._model))
				PlaylistView.this._playAll.setImageResource(R.drawable.ic_action_play);
		}

		@Override
		public void onChange()
		{

		}

		@Override
		public void onBuffering(final int percent)
		{

		}

		@Override
		public void onUpdate(final int second)
		{

		}
	};

	@Override
	protected void finalize() throws Throwable
	{
		// Removes the listener once more when the holder is finalized.
		MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(this._mediaPlayerWrapperEventListener);

		super.finalize();
	}
}
