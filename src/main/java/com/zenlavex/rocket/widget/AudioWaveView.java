package com.zenlavex.rocket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.zenlavex.rocket.R;

/**
 * Horizontally scrollable timeline with one tick per deltaDuration of totalDuration. Scroll
 * position maps to a playback progress from 0 to 1.
 */
public class AudioWaveView extends View {

    private Context context;
    int numCount;
    float validLength;
    /**
     * Scroll X ranges over [-startOffset, validLength - startOffset]. The cursor sits startOffset
     * px from the left edge, and progress = (scrollX + startOffset) / validLength.
     */
    String TAG = "AudioWaveView";
    Paint paint;
    int lineMargin = 50;
    int deltaDuration = 1000;
    private int totalDuration;
    int startOffset = 50;
    FlingRunnable fling;
    int mTouchSlop;
    int mMaxFlingVelocity;
    int mMinFlingVelocity;

    float lastScrollX = 0;

    private final int SCROLL_STATE_IDLE = 0;
    private final int SCROLL_STATE_DRAGGING = 1;
    int mScrollState = SCROLL_STATE_IDLE;

    private float downX;
    boolean touchedUp;

    private VelocityTracker mVelocityTracker;

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;

        // For example, totalDuration 4500 with deltaDuration 1000 gives 5 ticks and validLength
        // 4.5 * lineMargin. totalDuration must be in the same unit as deltaDuration.
        numCount = (int) Math.ceil(totalDuration * 1.f / deltaDuration);
        validLength = totalDuration * 1.f / deltaDuration * lineMargin;
        invalidate();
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

    private void init(Context context, AttributeSet attrs) {
        fling = new FlingRunnable(context);
        float density = getResources().getDisplayMetrics().density;
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(10 * density);

        // Converts dp to px; the int field truncates the product.
        lineMargin *= density;
        startOffset *= density;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // numCount is 0 here, so validLength stays 0 until setTotalDuration. Progress values are
        // only meaningful after that call.
        validLength = numCount * lineMargin;
        Log.e(TAG, "validLength: " + validLength +
                " mTouchSlop:" + mTouchSlop +
                " mMaxFlingVelocity:" + mMaxFlingVelocity +
                " mMinFlingVelocity:" + mMinFlingVelocity
        );

        // Starts with tick 0 under the cursor, i.e. progress 0.
        scrollTo(-startOffset, 0);
        lastScrollX = -startOffset;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedUp = false;
                // A touch stops any running fling. The fling's final run then sees touchedUp false
                // and sets needCallbackProgress instead of reporting.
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

                // 滑动距离
                float deltaX = downX - currentX;

                // Scrolling starts only after the finger passes the touch slop, so taps do not
                // scroll.
                if (mScrollState != SCROLL_STATE_DRAGGING &&
                        Math.abs(deltaX) > mTouchSlop) {
                    mScrollState = SCROLL_STATE_DRAGGING;
                }

                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    // 可移动距离
                    int finalScrollX = (int) (lastScrollX + deltaX);

                    // Clamps to the same range the fling uses.
                    if (finalScrollX < -startOffset) {
                        finalScrollX = -startOffset;
                    }
                    if (finalScrollX > validLength - startOffset) {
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
                // Negated because content scrolls opposite to the finger. Units are px/s, capped
                // at the max fling velocity.
                final float vX = -mVelocityTracker.getXVelocity();

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                Log.e(TAG, " 滑动速度：" + vX);

                // 开始滑动
                if (Math.abs(vX) > mMinFlingVelocity) {
                    startFlingScroll((int) vX);
                } else {
                    float progress = (getScrollX() + startOffset) * 1.f / validLength;
                    // A report is forced here after an interrupted fling, even if progress equals
                    // lastProgress. lastProgress is then updated, so the check below does not
                    // report it twice.
                    if (needCallbackProgress) {
                        if (onScrollPositionProgressListener != null) {
                            onScrollPositionProgressListener.onScrollTo(progress);
                        }
                        lastProgress = progress;
                        needCallbackProgress = false;
                    }

                    if (progress != lastProgress && onScrollPositionProgressListener != null) {
                        onScrollPositionProgressListener.onScrollTo(progress);

                    }
                    lastProgress = progress;
                }
                break;


            default:
                break;
        }
        return true;
    }

    boolean needCallbackProgress;
    private float lastProgress;

    /**
     * Inverse of the progress formula. For example, progress 0.5 with validLength 300 and
     * startOffset 150 scrolls to 0. The listener is not called.
     */
    public void seekTo(float progress) {
        int targetScrollX = (int) (validLength * progress - startOffset);
        scrollTo(targetScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = canvas.getHeight();
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < numCount + 1; i++) {
            int x = lineMargin * i;
            // Ticks left of the cursor are drawn dimmed.
            if (x < (getScrollX() + startOffset)) {
                paint.setColor(getResources().getColor(R.color.white40));
            } else {
                paint.setColor(Color.WHITE);
            }
            // Labels are drawn with their baseline at the bottom edge, centred on the tick.
            canvas.drawText(formatTime(i), x, height, paint);
            canvas.drawLine(x, 0, lineMargin * i, height, paint);
        }
    }

    private void stopFling() {
        fling.stop();
    }


    private void startFlingScroll(int xVelocity) {
        int currentScrollX = getScrollX();
        fling.start(currentScrollX, xVelocity, -startOffset, (int) (validLength - startOffset));
    }

    /**
     * Steps a Scroller fling by re-posting itself each frame until it finishes or hits a bound.
     */
    private class FlingRunnable implements Runnable {

        private Scroller mScroller;
        private int mInitX;
        private int mVelocityX;
        private int mMinX;
        private int mMaxX;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        void start(int initX, int velocityX, int minX, int maxX) {
            mInitX = initX;
            mVelocityX = velocityX;
            mMinX = minX;
            mMaxX = maxX;
            // Aborts any previous fling so two never run at once.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(initX, 0, velocityX, 0, minX, maxX, 0, 0);
            AudioWaveView.this.post(this);
        }

        @Override
        public void run() {
            // When finished, reports progress only if the finger is up, and only if it changed.
            if (!mScroller.computeScrollOffset()) {
                if (touchedUp) {
                    Log.e(TAG, "---- 滑动结束 " + (getScrollX() + startOffset));
                    float progress = (getScrollX() + startOffset) * 1.f / validLength;
                    if (progress != lastProgress && onScrollPositionProgressListener != null) {
                        onScrollPositionProgressListener.onScrollTo(progress);

                    }
                    lastProgress = progress;
                } else {
                    needCallbackProgress = true;
                }
                return;
            }
            int currX = mScroller.getCurrX();
            if (currX < mMinX) {
                currX = mMinX;
                scrollTo(currX, 0);
                stop();
                return;
            }
            if (currX > mMaxX) {
                currX = mMaxX;
                scrollTo(currX, 0);
                stop();
                return;
            }
            scrollTo(currX, 0);
            AudioWaveView.this.post(this);
        }

        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
    }

    /**
     * The tick index is formatted as minutes and seconds, e.g. 75 gives "01:15".
     */
    private String formatTime(int second) {
        int min = second / 60;
        int i = second % 60;
        return String.format("%02d:%02d", min, i);
    }

    public interface onScrollPositionProgressListener {
        void onScrollTo(float progress);
    }

    private onScrollPositionProgressListener onScrollPositionProgressListener;

    public void setOnScrollPositionProgressListener(onScrollPositionProgressListener onScrollPositionProgressListener) {
        this.onScrollPositionProgressListener = onScrollPositionProgressListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e(TAG, "onScrollChanged l:" + l);
        Log.e(TAG, " value:" + ((startOffset + l) * 1.f / validLength * totalDuration / deltaDuration));
        // Redraws so the dimmed and bright ticks follow the cursor.
        invalidate();
    }
}
