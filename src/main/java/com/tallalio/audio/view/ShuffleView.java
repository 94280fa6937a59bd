/*
 * Binds a list row that shows a heading and a shuffle toggle whose icon and text colour mirror
 * MediaRepository's shuffling flag. The look is set once when the holder is built, and again after
 * each tap calls shuffle(). setModel only writes the heading text.
 */
package com.tallalio.audio.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ripple.RipplePanelLinear;

public class ShuffleView extends BaseViewHolder<String>
{
    private TextView _title;
    private RipplePanelLinear _shuffle;
    private ImageView _icon;
    private TextView _text;

    public ShuffleView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView)
    {
        _title = Utils.getView(itemView, R.id._title, TextView.class);

        _shuffle = Utils.getView(itemView, R.id._shuffle, RipplePanelLinear.class);

        _icon = Utils.getView(itemView, R.id._icon, ImageView.class);

        _text = Utils.getView(itemView, R.id._text, TextView.class);

        _shuffle.setOnClickListener(_shuffleListener);

        // Purple icon and dark primary text mean shuffling is on; black text and the plain icon
        // mean it is off. This is set only here and in the click listener, so setModel does not
        // refresh it.
        _icon.setImageResource(MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle);

        _text.setTextColor(itemView.getContext().getResources().getColor(MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
    }

    @Override
    public void setModel(String model)
    {
        super.setModel(model);

        _title.setText(model);
    }

    /**
     * Calls shuffle() first and then reads isShuffling() back, so the row shows whatever state
     * shuffle() left instead of assuming it flipped.
     */
    private View.OnClickListener _shuffleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            MediaRepository.getInstance().shuffle();

            _icon.setImageResource(MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle);

            // Uses the same colour choice as init, so both places must change together to keep the
            // two states looking alike.
            _text.setTextColor(itemView.getContext().getResources().getColor(MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
        }
    };
}
