/*
 * Binds one ChoiceItem to a checkbox row and keeps the two in step. setModel pushes the item's
 * text and checked flag into the widgets, and every later change to the checkbox is written back
 * into the bound item, so whoever owns the item list can read the choices straight from it.
 * Tapping the text toggles the checkbox, which then goes through the same write-back.
 */
package com.tallalio.audio.view;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.generic.model.ChoiceItem;

public class ChoiceView extends BaseViewHolder<ChoiceItem> {
    private AppCompatCheckBox _choice;
    private TextView _choiceText;

    public ChoiceView(View itemView) {
        super(itemView);
        init();
    }

    private void init() {
        _choice = Utils.getView(itemView, R.id._choice, AppCompatCheckBox.class);
        _choiceText = Utils.getView(itemView, R.id._choiceText, TextView.class);

        _choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _model.checked = isChecked;
            }
        });
        _choiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _choice.setChecked(!_choice.isChecked());
            }
        });
    }

    @Override
    public void setModel(ChoiceItem model) {
        super.setModel(model);

        _choiceText.setText(model.text);
        // This runs after super.setModel, so the change listener writes into the model being
        // bound. If the box state changes here, that listener fires and only stores the same value
        // back.
        _choice.setChecked(model.checked);
    }
}
