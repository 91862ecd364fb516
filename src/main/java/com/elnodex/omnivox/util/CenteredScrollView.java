package com.elnodex.omnivox.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Custom ScrollView which scrolls down by half of a height decrease
 * to keep its content centered.
 */
public class CenteredScrollView extends ScrollView {
    public CenteredScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a shrink scrolls, so the first layout, where oldh is 0, never scrolls.
        if(oldh > h) {
            // Height shrank so we have to scroll down by half the change to keep
            // the view centered vertically.
            super.scrollBy(0, (oldh - h) / 2);
        }
    }
}
