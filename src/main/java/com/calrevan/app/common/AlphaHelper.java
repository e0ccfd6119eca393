/*
 * Dims a view to half opacity while a finger is down and restores full opacity on release or
 * cancel, through one shared touch listener that setPressAlpha installs.
 */
package com.calrevan.app.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * 改变控件的透明度
 * 用于让控件点击时变半透明效果
 */

public class AlphaHelper {

    private static View.OnTouchListener onTouchChangeOpacityListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still runs.
            return false;
        }
    };

    public static void setPressAlpha(View v) {
        v.setOnTouchListener(onTouchChangeOpacityListener);
    }

}
