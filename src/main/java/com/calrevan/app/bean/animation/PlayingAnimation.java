/*
 * Spins a view without end by animating its rotation from 0 to 360 degrees at a constant rate,
 * restarting each turn. start resumes a paused spin from its current angle and otherwise starts
 * from 0, and after end it starts from 0 again.
 */
package com.calrevan.app.bean.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PlayingAnimation {
    private View view;
    private int duration;
    private ObjectAnimator objectAnimator;

    public PlayingAnimation(View view, int duration) {
        this.view=view;
        this.duration=duration;
        objectAnimator=ObjectAnimator.ofFloat(view,"rotation",0,360);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * True from a start call until the next pause or end; while it is set, start returns at once,
     * so repeated start calls do nothing.
     */
    private boolean started;

    public void pause(){
        objectAnimator.pause();
        started=false;
    }

    public void start(){
        if (started)
            return;;
        if (objectAnimator.isPaused()){
            objectAnimator.resume();
        }else{
            objectAnimator.start();
        }
        started=true;
    }


    public void end() {
        objectAnimator.end();
        started=false;
    }
}
