/*
 * A TextView subclass with only the constructor that layout inflation calls, so layouts can
 * declare it in XML.
 */
package com.brilevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for layouts whose typeface is set in code by the screen that shows it.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
