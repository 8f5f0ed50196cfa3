/*
 * Adds no behaviour to Switch: each of the three constructors passes its arguments unchanged to
 * the matching Switch constructor, so layouts can inflate it with or without a style attribute.
 */
package com.dradevan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The two-state switch of the settings screens.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
