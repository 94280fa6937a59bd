/*
 * A mutable pair of a text label and a checked flag, by default an empty label and unchecked.
 */
package com.tallalio.audio.generic.model;

public class ChoiceItem {

    public String text = "";
    public boolean checked = false;


    public ChoiceItem(){

    }

    public ChoiceItem(boolean _checked, String _text){

        text = _text;
        checked = _checked;
    }
}
