/*
 * A thin subclass of the material library's RelativeLayout. The three constructors pass code,
 * XML-inflation and style arguments straight through, so it behaves exactly like its parent.
 */
package com.tallalio.audio.view.ripple;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RelativeLayout that shows a ripple where it is touched.
 */
public class RipplePanel extends com.rey.material.widget.RelativeLayout {

    public RipplePanel(Context context) {
        super(context);
    }

    public RipplePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RipplePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
