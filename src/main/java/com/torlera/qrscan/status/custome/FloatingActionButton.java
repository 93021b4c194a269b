package com.torlera.qrscan.status.custome;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Action button of the image and video viewers; it shows its word (Save, Share) from the layout.
 */
public class FloatingActionButton extends AppCompatButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
