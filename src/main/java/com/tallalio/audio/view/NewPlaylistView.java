/*
 * A list row that shows a caption and, when tapped, asks for a new playlist name in a dialog. The
 * playlist object is created with the untitled string as its name before the dialog appears. Only
 * the OK button overwrites that name with the typed text and passes the playlist to the repository
 * to save, so Cancel discards it unsaved.
 */
package com.tallalio.audio.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.model.PlaylistModel;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ripple.RipplePanelLinear;
import com.rey.material.widget.EditText;

/**
 * The String model is used only as the row's caption text.
 */
public class NewPlaylistView extends BaseViewHolder<String>
{
	private TextView _title;
	private RipplePanelLinear _newPlaylist;

	public NewPlaylistView(final View itemView)
	{
		super(itemView);

		init(itemView);
	}

	private void init(final View itemView)
	{
		this._title = Utils.getView(itemView, R.id._title, TextView.class);
		this._newPlaylist = Utils.getView(itemView, R.id._newPlaylist, RipplePanelLinear.class);
		// The listener is a field initialised at declaration, so it already exists when the
		// constructor body calls init.
		this._newPlaylist.setOnClickListener(this._newPlaylistListener);
	}

	@Override
	public void setModel(final String model)
	{
		super.setModel(model);
		this._title.setText(model);
	}

	private View.OnClickListener _newPlaylistListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			final PlaylistModel playlist = PlaylistModel.newPlaylist(NewPlaylistView.this.itemView.getContext().getString(R.string.text_untitled));
			final RelativeLayout inputContainer = (RelativeLayout)Utils.inflate(NewPlaylistView.this.itemView.getContext(), R.layout.view_text_input, null);
			final EditText input = Utils.getView(inputContainer, R.id._text, EditText.class);
			input.setHint(NewPlaylistView.this.itemView.getContext().getString(R.string.playlist_name));

			new AlertDialog.Builder(NewPlaylistView.this.itemView.getContext(), R.style.MyAlertDialogStyle).setView(inputContainer).setPositiveButton(NewPlaylistView.this.itemView.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// An empty field saves the playlist with an empty name, replacing the untitled
					// default rather than keeping it.
					playlist.name = input.getText().toString();
					PlaylistRepository.getInstance().save(playlist);
				}
			}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create().show();
		}
	};
}
