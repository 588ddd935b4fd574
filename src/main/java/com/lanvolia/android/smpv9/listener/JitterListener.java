/*
 * Registered on a view as an OnLayoutChangeListener, it acts only on layout passes that shrink the
 * view and leaves growth alone.
 */
package com.lanvolia.android.smpv9.listener;

import android.view.View;

/**
 * Keeps a WebView from jumping back to a smaller height while its content is laid out again: the
 * view keeps the tallest height it has had as its minimum height.
 */
public class JitterListener implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldHeight = oldBottom - oldTop;
        // Example: old top 0 and bottom 800, new bottom 600. Since 600 < 800, the minimum height
        // becomes 800.
        if (bottom - top < oldHeight) {
            v.setMinimumHeight(oldHeight);
        }
    }
}
