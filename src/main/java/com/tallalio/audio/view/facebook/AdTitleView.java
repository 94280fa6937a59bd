/*
 * Holds a single heading TextView and writes the bound string into it on each setModel. It has no
 * click handling and no other state.
 */
package com.tallalio.audio.view.facebook;

import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.BaseViewHolder;

public class AdTitleView extends BaseViewHolder<String>
{
    private TextView _title;

    public AdTitleView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    private void init(View itemView)
    {
        _title = Utils.getView(itemView, R.id._title, TextView.class);
    }

    @Override
    public void setModel(String model)
    {
        super.setModel(model);

        _title.setText(model);
    }
}
