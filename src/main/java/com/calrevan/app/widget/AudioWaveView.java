/*
 * Draws a horizontally scrollable row of vertical bars, one per deltaDuration slice of the total
 * duration set by setTotalDuration, and reports the scroll position as a progress fraction. Touch
 * handling drags the view with scrollTo, clamped between -startOffset and validLength -
 * startOffset. A fast release hands its velocity to FlingRunnable, which steps a Scroller frame by
 * frame. Progress is (scrollX + startOffset) / validLength and goes to the listener when it
 * changes, either at the end of a fling or on a slow release. Bars left of the playhead are drawn
 * dimmer, and seekTo moves the view without notifying the listener.
 */
package com.calrevan.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.calrevan.app.R;

public class AudioWaveView extends View {
    String TAG = "AudioWaveView";

    Paint paint;

    /**
     * Bar spacing; init multiplies it by density into an int, so the fraction is dropped, e.g. 5 *
     * 2.75 = 13.75 becomes 13.
     */
    int lineMargin = 5;

    int deltaDuration = 100;    //时间间隔，单位毫秒

    int numCount;   //声音条总数

    /**
     * Distance in pixels from the view's left edge to the playhead; scrolling to -startOffset
     * places bar 0 exactly at the playhead.
     */
    int startOffset = 50;

    float validLength;   //总宽度

    float[] voiceDBArray;

    private int totalDuration;   //总时长

    private Context context;

    /**
     * 滑动 start
     */

    private VelocityTracker mVelocityTracker;
    /**
     * Last progress sent to the listener, compared against so that an unchanged position is not
     * reported twice.
     */
    private float lastProgress;

    /**
     * Scroll position captured on ACTION_DOWN; each move adds the finger's total displacement
     * since then to it.
     */
    float lastScrollX = 0;
    private final int SCROLL_STATE_IDLE = 0;
    private final int SCROLL_STATE_DRAGGING = 1;
    int mScrollState = SCROLL_STATE_IDLE;
    private float downX;
    int mTouchSlop;

    int mMaxFlingVelocity;
    int mMinFlingVelocity;

    FlingRunnable fling;
    private onScrollPositionProgressListener onScrollPositionProgressListener;
    /**
     * Set on ACTION_UP and cleared on ACTION_DOWN, so a fling that ends while the finger is down
     * is not reported at once.
     */
    boolean touchedUp;
    /**
     * Set when a fling finishes with the finger down, forcing the next slow release to report
     * progress even if it equals lastProgress.
     */
    boolean needCallbackProgress;

    /**
     * Reposts itself on the view each frame while the Scroller is animating, then reports the
     * final progress when the animation is over.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mInitX;
        private int mVelocityX;
        private int mMaxX;
        private int mMinX;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        /**
         * Aborts any running animation first, so a new fling starts from initX rather than
         * blending with the old one.
         */
        void start(int initX, int velocityX, int minX, int maxX) {
            mInitX = initX;
            mVelocityX = velocityX;
            mMinX = minX;
            mMaxX = maxX;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(initX, 0, velocityX, 0, minX, maxX, 0, 0);
            post(this);
        }

        @Override
        public void run() {
            // computeScrollOffset advances the animation and returns false once it has finished or
            // was force-finished.
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                if (newX < mMinX) {
                    int over = mMinX;
                    AudioWaveView.this.scrollTo(over, 0);
                    stop();
                    return;
                }

                // At either bound the view is pinned and the runnable returns without reposting,
                // so no progress callback follows in that case.
                if (newX > mMaxX) {
                    int over = mMaxX;
                    AudioWaveView.this.scrollTo(over, 0);
                    stop();
                    return;
                }

                // 自然滚动效果
                AudioWaveView.this.scrollTo(newX, 0);
                post(this);
            } else {
                // A finished fling with the finger lifted reports the new progress. If the finger
                // is down (ACTION_DOWN called stop()), reporting is deferred to the next release.
                if (touchedUp) {
                    Log.e(TAG, "---- 滑动结束 " + (getScrollX() + startOffset));
                    float progress = validLength > 0 ? (getScrollX() + startOffset) * 1.0f / validLength : 0;
                    if (progress != lastProgress && onScrollPositionProgressListener != null) {
                        onScrollPositionProgressListener.onScrollTo(progress);
                    }
                    lastProgress = progress;
                } else {
                    needCallbackProgress = true;
                }
            }
        }

        /**
         * Force-finishing makes the next posted run take the finished branch instead of scrolling
         * further.
         */
        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
    }


    public AudioWaveView(Context context) {
        super(context);
        init(context, null);
    }

    public AudioWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
        // With totalDuration 1050 and deltaDuration 100 there are ceil(10.5) = 11 bars, and
        // validLength = 10.5 * lineMargin, so the last bar (x = 10 * lineMargin) lies within
        // range.
        numCount = (int) Math.ceil(totalDuration * 1.0f / deltaDuration);
        validLength = totalDuration * 1.0f / deltaDuration * lineMargin;
        voiceDBArray = new float[numCount];
        for (int i = 0; i < numCount; i++) {
            // Heights are random fractions of the view height, not derived from audio.
            voiceDBArray[i] = getRandom();
        }
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        fling = new FlingRunnable(context);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float mDensity = dm.density;
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.5f * mDensity);
        lineMargin *= mDensity;
        startOffset *= mDensity;

        ViewConfiguration mViewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
        mMaxFlingVelocity = mViewConfiguration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = mViewConfiguration.getScaledMinimumFlingVelocity();
        // numCount is still 0 here, so validLength is 0 until setTotalDuration is called.
        validLength = numCount * lineMargin;
        Log.e(TAG, "validLength: " + validLength + " mTouchSlop:" + mTouchSlop + " mMaxFlingVelocity:" + mMaxFlingVelocity + " mMinFlingVelocity:" + mMinFlingVelocity);
        // Starts with bar 0 under the playhead, matching progress 0.
        scrollTo(-startOffset, 0);
        lastScrollX = -startOffset;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and recycled on ACTION_UP, so each gesture gets a fresh
        // one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedUp = false;
                // Stops a running fling so that touching down catches the content.
                stopFling();
                mVelocityTracker.addMovement(event);
                mScrollState = SCROLL_STATE_IDLE;
                lastScrollX = getScrollX();
                downX = event.getX();
                Log.e(TAG, "ACTION_DOWN downX " + downX + "  lastScrollX：" + lastScrollX);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                float currentX = event.getX();
                Log.e(TAG, "ACTION_MOVE currentX " + currentX);
                // dx is positive when the finger moves left, which raises scrollX and moves the
                // content forward.
                final float dx = downX - currentX;
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    // Dragging starts only once the finger passes the touch slop, so a tap does
                    // not scroll.
                    boolean startScroll = Math.abs(dx) > mTouchSlop;
                    if (startScroll) {
                        mScrollState = SCROLL_STATE_DRAGGING;
                    }
                }

                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    // With startOffset 150 and validLength 1000, scrollX is kept within [-150,
                    // 850], i.e. progress 0 to 1.
                    int finalScrollX = (int) (lastScrollX + dx);
                    if (finalScrollX < -startOffset) {
                        finalScrollX = -startOffset;
                    }
                    if (finalScrollX > (validLength - startOffset)) {
                        finalScrollX = (int) (validLength - startOffset);
                    }
                    Log.e(TAG, "finalScrollX " + finalScrollX);
                    scrollTo(finalScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchedUp = true;
                Log.e(TAG, "ACTION_UP");
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                // Negated because a leftward swipe has negative velocity but must increase
                // scrollX.
                float mVelocityX = -mVelocityTracker.getXVelocity();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                Log.e(TAG, " 滑动速度：" + mVelocityX);
                // A slow release reports immediately; the validLength check avoids dividing by
                // zero before a duration is set.
                if (Math.abs(mVelocityX) > mMinFlingVelocity) {
                    startFlingScroll((int) mVelocityX);
                } else if (validLength > 0) {

                    float progress = (getScrollX() + startOffset) * 1.0f / validLength;
                    // The deferred report fires once and updates lastProgress, so the check below
                    // does not send the same value twice.
                    if (needCallbackProgress && onScrollPositionProgressListener != null) {
                        onScrollPositionProgressListener.onScrollTo(progress);
                        lastProgress = progress;
                        needCallbackProgress = false;
                    }
                    if (progress != lastProgress && onScrollPositionProgressListener != null) {
                        onScrollPositionProgressListener.onScrollTo(progress);
                    }
                    lastProgress = progress;
                }
                break;
        }
        return true;
    }

    public void seekTo(float progress) {
        // Inverse of the progress formula; it neither calls the listener nor updates lastProgress.
        scrollTo((int) (progress * validLength - startOffset), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (voiceDBArray == null) {
            return;
        }
        int height = canvas.getHeight();
        for (int i = 0; i < voiceDBArray.length; i++) {
            int x = i * lineMargin;
            // The playhead's content x is scrollX + startOffset; bars before it count as played
            // and are dimmed.
            if (x < getScrollX() + startOffset) {
                paint.setColor(getResources().getColor(R.color.white40));
            } else {
                paint.setColor(Color.WHITE);
            }
            int heigth = (int) (height * voiceDBArray[i]);
            // Each bar is centered vertically: with height 200 and value 0.5 it runs from 50 to
            // 150.
            canvas.drawLine(x, (height - heigth) / 2, x, height * 0.5f + heigth * 0.5f, paint);
        }
    }

    /**
     * 停止滑动
     */
    private void stopFling() {
        fling.stop();
    }

    private void startFlingScroll(int mVelocityX) {
        int initX = getScrollX();
        // Bounds match the drag clamp in onTouchEvent.
        fling.start(initX, mVelocityX, -startOffset, (int) (validLength - startOffset));
    }

    public void setOnScrollPositionProgressListener(onScrollPositionProgressListener onScrollPositionProgressListener) {
        this.onScrollPositionProgressListener = onScrollPositionProgressListener;
    }

    public interface onScrollPositionProgressListener {
        void onScrollTo(float progress);
    }

    private String formatTime(int second) {
        // 125 seconds formats as "02:05".
        int realM = second / 60;
        int realS = second % 60;
        return String.format("%02d:%02d", realM, realS);
    }

    /**
     * 获取随机数
     */
    private float getRandom() {
        double random = Math.random();
        // 40 * random + 20 lies in [20, 60), and truncation then division give 0.20 to 0.59.
        int base = (int) (40 * random + 20);
        return base / 100.0f;
    }
}
