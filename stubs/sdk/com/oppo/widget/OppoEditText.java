package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the vendor ROM's styled text field (not in the public framework): a plain EditText.
 */
public class OppoEditText extends EditText {

    public OppoEditText(Context context) {
        super(context);
    }

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
