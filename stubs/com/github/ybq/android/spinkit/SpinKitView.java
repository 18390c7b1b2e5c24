/*
 * Replacement for SpinKit's SpinKitView (not served here): an indeterminate spinner, drawn by the
 * platform's ProgressBar, usable from layouts.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always an indeterminate platform spinner; SpinKit's own styles are not drawn.
        setIndeterminate(true);
    }
}
