/*
 * Binds a SongModel into a row with title, channel and duration texts and a round thumbnail that
 * Picasso loads from model.picture. The holder is its own click listener. A tap opens
 * DetailActivity with the bound model as an extra keyed by the model's class name, and the
 * receiving side must use that same key to read it back.
 */
package com.tallalio.audio.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.activity.DetailActivity;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.generic.helper.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SongView extends BaseViewHolder<SongModel> implements View.OnClickListener
{
    private CircleImageView _picture;
    private TextView _title;
    private TextView _channel;
    private TextView _duration;

    public SongView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView)
    {
        _picture = Utils.getView(itemView, R.id._picture, CircleImageView.class);

        _title = Utils.getView(itemView, R.id._title, TextView.class);

        _channel = Utils.getView(itemView, R.id._channel, TextView.class);

        _duration = Utils.getView(itemView, R.id._duration, TextView.class);

        // Registers the whole row as the click target, not only the texts or the thumbnail.
        itemView.setOnClickListener(this);
    }

    @Override
    public void setModel(SongModel model)
    {
        super.setModel(model);

        // fit() sizes the image to the view's measured bounds and centerCrop fills the circle. The
        // fade-in runs only on success, and on error the view is left unchanged with no
        // placeholder.
        Picasso.with(itemView.getContext()).load(Uri.parse(model.picture)).fit().centerCrop().into(_picture, new Callback()
        {
            @Override
            public void onSuccess()
            {
                _picture.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fadein));
            }

            @Override
            public void onError()
            {

            }
        });

        _title.setText(model.title);

        _channel.setText(model.channel);

        _duration.setText(model.duration);
    }

    @Override
    public void onClick(View view)
    {
        // Skips the launch when no model is bound.
        if (getModel() != null)
        {
            // The key is the runtime class name, so a SongModel subclass would be stored under its
            // own name. Passing the model through putExtra needs it to be Parcelable or
            // Serializable.
            itemView.getContext().startActivity(new Intent(itemView.getContext(), DetailActivity.class).putExtra(getModel().getClass().getName(), getModel()));
        }
    }
}
