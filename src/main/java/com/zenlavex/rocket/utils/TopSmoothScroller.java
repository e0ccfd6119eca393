/*
 * Smooth scroller whose snap preference of -1, LinearSmoothScroller's SNAP_TO_START, stops the
 * target item at the list's start edge on both axes.
 */
package com.zenlavex.rocket.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return -1;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return -1;
    }
}
