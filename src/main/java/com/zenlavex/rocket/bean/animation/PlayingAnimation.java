/*
 * Spins a view without end: the constructor builds one animator that turns the view from 0 to 360
 * degrees at constant speed and restarts each lap forever. The three methods pause, continue or
 * stop that one animator.
 */
package com.zenlavex.rocket.bean.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 播放动画
 */

public class PlayingAnimation {

    private ObjectAnimator objectAnimator;
    private View view;
    private int duration;

    public PlayingAnimation(View view, int duration) {
        this.view = view;
        this.duration = duration;
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0, 360});
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);

    }

    public void pause()
    {
        objectAnimator.pause();
    }

    public void start()
    {
        // A paused spin resumes from its current angle. A spin that was never started, or that has
        // ended, starts a new lap at 0 degrees.
        if(objectAnimator.isPaused())
            objectAnimator.resume();
            else
            objectAnimator.start();
    }

    public void end()
    {
        objectAnimator.end();
    }

}
