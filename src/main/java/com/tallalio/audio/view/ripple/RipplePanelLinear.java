/*
 * A thin subclass of the material library's LinearLayout. The three constructors pass code,
 * XML-inflation and style arguments straight through, so it behaves exactly like its parent.
 */
package com.tallalio.audio.view.ripple;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A LinearLayout that shows a ripple where it is touched.
 */
public class RipplePanelLinear extends com.rey.material.widget.LinearLayout {

    public RipplePanelLinear(Context context) {
        super(context);
    }

    public RipplePanelLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RipplePanelLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
