/*
 * Draws a horizontally scrollable recording timeline: one-second time labels along the bottom and
 * one vertical bar per added volume sample, positioned by its timestamp. addVolumeInfo appends a
 * sample and scrolls so the newest sample sits at the horizontal centre. Dragging and flinging
 * move the scroll position, clamped between time zero and the newest sample. A registered listener
 * receives progress in the range 0 to 1 continuously while scrolling and once when a gesture
 * settles.
 */
package com.calrevan.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Content x 0 is time 0, and scrollX minus startOffset is the content x shown at the view's
 * centre, so a scroll of -startOffset centres time 0.
 */
public class RecordView extends View {
    String TAG = "RecordView";
    int Color_Left = 0xFFFE9999;
    int Color_Right = 0xFFFE9999;
    int Color_Old = 0xFFFFFFFF;
    int Color_Time = 0xFF434961;
    int Color_BG = 0xFF282F48;
    Paint paint;
    int viewWidth, viewHeight;
    float density;

    /**
     * Values in dp, scaled to pixels in init; timeMargin is the pixel width of one second.
     * startOffset is not scaled and is replaced by half the width in onSizeChanged.
     */
    int lineMargin = 5;
    int timeMargin = 50;
    int topPadding = 15;
    int bottomPadding = 15;
    int startOffset = 50;
    float lineStrokeWidth;

    public RecordView(Context context) {
        super(context);
        init(context, null);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public RecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    FlingRunnable fling;

    private void init(Context context, AttributeSet attrs) {
        fling = new FlingRunnable(context);
        density = getResources().getDisplayMetrics().density;
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(density * 12);
        lineStrokeWidth = 1.5f * density;
        paint.setStrokeWidth(lineStrokeWidth);
        // Compound assignment to an int truncates: with density 2.625, 50 becomes 131, not 131.25.
        lineMargin *= density;
        timeMargin *= density;
        topPadding *= density;
        bottomPadding *= density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Must run after timeMargin is scaled: 600000 / 1000 * 131 gives totalLength 78600 px.
        totalLength = totalRecordDuration / 1000 * timeMargin;
        volumeInfoList = new ArrayList<>();
        // Initial capacity is 600000 * 30 / 1000 = 18000 entries.
        volumeIndexArray = new HashMap<>((int) (totalRecordDuration * 30f / 1000));
    }

    /**
     * Bars with index up to and including oldIndex are drawn in Color_Old. Setting it to the
     * current size covers every existing bar and also the next one added.
     */
    public void resetOldIndex() {
        oldIndex = volumeInfoList.size();
        ViseLog.e("--- oldindex:" + oldIndex);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateSomething();
    }

    /**
     * Half the width as startOffset, so the scroll of -startOffset places content x 0 at the
     * horizontal centre.
     */
    private void updateSomething() {
        startOffset = viewWidth / 2;
        scrollTo(-startOffset, 0);
        lastScrollX = -startOffset;
        invalidate();
    }

    public void updateVolumeInfo(float volume, float time) {
    }

    List<VolumeInfo> volumeInfoList;
    /**
     * Maps a sample's millisecond timestamp to its list index; a repeated timestamp keeps the
     * later index.
     */
    HashMap<Long, Integer> volumeIndexArray;
    int oldIndex;

    /**
     * With totalLength 60000 and time 12.5 s: timeMillion 12500, validLength = 12500 / 600000 *
     * 60000 = 1250, and the scroll becomes 1250 - startOffset, centring the new bar.
     */
    public void addVolumeInfo(float volume, float time) {
        VolumeInfo volumeInfo = new VolumeInfo();
        volumeInfo.timeMillion = (long) (time * 1000);
        volumeInfo.volume = volume;
        volumeInfoList.add(volumeInfo);
        volumeIndexArray.put(volumeInfo.timeMillion, volumeInfoList.size() - 1);
        validLength = (float) volumeInfo.timeMillion / totalRecordDuration * totalLength;
        scrollTo((int) (validLength - startOffset), 0);
        invalidate();
    }

    /**
     * Progress 0 scrolls to -startOffset (time 0 centred) and 1 centres the newest sample; values
     * outside 0 to 1 are not clamped here.
     */
    public void setPreviewProgress(float previewProgress) {
        scrollTo((int) (validLength * previewProgress - startOffset), 0);
    }

    private float lastScrollX = 0f;
    private float downX;
    private VelocityTracker mVelocityTracker;
    int mTouchSlop;
    int mMaxFlingVelocity;
    int mMinFlingVelocity;
    boolean canScroll = true;

    boolean touchedUp;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still consumes the gesture, so nothing scrolls and no progress callback
        // fires.
        if (!canScroll) return true;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedUp = false;
                // The already posted FlingRunnable runs once more, finds the scroller finished
                // while touchedUp is false, and sets needCallbackProgress.
                stopFling();
                mVelocityTracker.addMovement(event);
                mScrollState = SCROLL_STATE_IDLE;
                // Drag offsets are applied relative to the scroll at touch-down, not accumulated
                // per move.
                lastScrollX = getScrollX();
                downX = event.getX();
                Log.e(TAG, "ACTION_DOWN downX " + downX + "  lastScrollX：" + lastScrollX + "");
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                float currentX = event.getX();
                Log.e(TAG, "ACTION_MOVE currentX " + currentX);
                // Finger moving left gives a positive offset, scrolling toward later content.
                float offsetX = downX - currentX;
                // Dragging begins only once the finger travels past the touch slop and then stays
                // on until the next down.
                if (mScrollState != SCROLL_STATE_DRAGGING && (Math.abs(offsetX) > mTouchSlop)) {
                    mScrollState = SCROLL_STATE_DRAGGING;
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int finalScrollX = (int) (lastScrollX + offsetX);
                    // Same bounds as the fling: time 0 centred at the low end, newest sample
                    // centred at the high end.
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
                // Velocity in pixels per second, capped at the system maximum; negated because
                // content moves opposite to the finger.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float xVel = -mVelocityTracker.getXVelocity();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                Log.e(TAG, " 滑动速度：" + xVel);
                // A fast release hands off to the fling, which reports the final progress itself;
                // otherwise progress is reported here.
                if (Math.abs(xVel) > mMinFlingVelocity) {
                    startFlingScroll((int) xVel);
                } else {
                    float progress = validLength > 0 ? (getScrollX() + startOffset) * 1f / validLength : 0;
                    // A fling interrupted by this gesture's down set this flag, so onScrollTo is
                    // sent even if progress is unchanged.
                    if (needCallbackProgress) {
                        if (onScrollPositionProgressListener != null) {
                            onScrollPositionProgressListener.onScrollTo(progress);
                        }
                        lastProgress = progress;
                        needCallbackProgress = false;
                    }
                    // Otherwise onScrollTo fires only when the settled progress differs from the
                    // last reported one.
                    if (progress != lastProgress) {
                        if (onScrollPositionProgressListener != null) {
                            onScrollPositionProgressListener.onScrollTo(progress);
                        }
                    }
                    lastProgress = progress;
                }
                break;
        }
        return true;
    }

    private final int SCROLL_STATE_IDLE = 0;
    private final int SCROLL_STATE_DRAGGING = 1;
    int mScrollState = SCROLL_STATE_IDLE;

    public void seekTo(float progress) {
        scrollTo((int) (progress * validLength - startOffset), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (l < (int) (validLength - startOffset)) {
            if (onScrollPositionProgressListener != null) {
                onScrollPositionProgressListener.onScrolling((float) (l + startOffset) * 1f / validLength);
            }
        } else {
            if (onScrollPositionProgressListener != null) {
                onScrollPositionProgressListener.onScrolling(1);
            }
        }

    }

    /**
     * Same formula as onScrollChanged, read from the current scroll.
     */
    public float getScorllProgress() {
        if (getScrollX() < (int) (validLength - startOffset)) {
            return (float) (getScrollX() + startOffset) * 1f / validLength;
        }
        return 1;
    }

    float totalLength;
    float validLength;
    float totalRecordDuration = 60 * 10 * 1000;//最长10分钟

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color_BG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Fills the strip left of time 0 that shows when the start is centred.
        canvas.drawRect(-startOffset, topPadding, 0, viewHeight - bottomPadding, paint);
        paint.setColor(Color_BG);
        canvas.drawRect(0, topPadding, totalLength, viewHeight - bottomPadding, paint);

        int totalSecond = (int) (totalRecordDuration / 1000);
        paint.setColor(Color_Time);
        // Labels seconds 0 to 599 with text baseline at the bottom edge and a 4 dp tick under the
        // bottom padding.
        for (int i = 0; i < totalSecond; i++) {
            int x = i * timeMargin;
            String str = formatTime(i);
            canvas.drawText(str, x, viewHeight, paint);
            canvas.drawLine(x, viewHeight - bottomPadding, x, viewHeight - bottomPadding + 4 * density, paint);
        }
        if (volumeInfoList == null) return;

        int count = volumeInfoList.size();
        for (int i = 0; i < count; i++) {
            VolumeInfo info = volumeInfoList.get(i);
            // Same time-to-pixel mapping as validLength, so the newest bar lands exactly at
            // validLength.
            float x = (float) info.timeMillion / totalRecordDuration * totalLength;
            if (i <= oldIndex) {
                paint.setColor(Color_Old);
            } else {
                paint.setColor(Color_Left);
            }
            // Bar height is volume times view height, centred vertically: volume 0.5 with height
            // 200 spans y 50 to 150, shifted left by one stroke width.
            int length = (int) (info.volume * viewHeight);
            canvas.drawLine(x - lineStrokeWidth, (viewHeight - length) / 2, x - lineStrokeWidth,
                    0.5f * viewHeight + length * 0.5f, paint);
        }
    }

    private float lastProgress = 0;

    private Context context;
    private void stopFling() {
        fling.stop();
    }

    /**
     * onScrolling fires on every scroll change; onScrollTo fires when a drag or fling settles.
     */
    public interface onScrollPositionProgressListener {
        void onScrolling(float progress);

        void onScrollTo(float progress);
    }

    private onScrollPositionProgressListener onScrollPositionProgressListener;

    public void setOnScrollPositionProgressListener(onScrollPositionProgressListener listener) {
        onScrollPositionProgressListener = listener;
    }

    /**
     * Fling bounds match the drag clamp, from -startOffset to validLength - startOffset.
     */
    private void startFlingScroll(int velocityX) {
        int dstX = getScrollX();
        fling.start(dstX, velocityX, -startOffset, (int) (validLength - startOffset));
    }

    /**
     * 75 seconds formats as "01:15"; minutes are not wrapped at an hour.
     */
    private String formatTime(int second) {
        int m = second / 60;
        int s = second % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Set when a fling finishes while the finger is down; cleared once the next release reports
     * progress.
     */
    boolean needCallbackProgress;

    /**
     * Animates a fling by stepping a Scroller and reposting itself on the view until the scroller
     * finishes or passes a bound.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mInitX;
        private int mMinX;
        private int mMaxX;
        private int mVelocityX;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        void start(int initX, int initVelocityX, int minX, int maxX) {
            mInitX = initX;
            mVelocityX = initVelocityX;
            mMinX = minX;
            mMaxX = maxX;
            // Aborting first lets a new fling replace a running one.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(mInitX, 0, mVelocityX, 0, minX, maxX, 0, 0);
            RecordView.this.post(this);
        }

        @Override
        public void run() {
            // A finished scroller ends the loop. After a release the final progress is reported if
            // it changed; during a touch the report is deferred through needCallbackProgress.
            if (!mScroller.computeScrollOffset()) {
                if (touchedUp) {
                    Log.e(TAG, "---- 滑动结束 " + (getScrollX() + startOffset));
                    float progress = validLength > 0 ? (getScrollX() + startOffset) * 1f / validLength : 0;
                    if (progress != lastProgress) {
                        if (onScrollPositionProgressListener != null) {
                            onScrollPositionProgressListener.onScrollTo(progress);
                        }
                    }
                    lastProgress = progress;
                } else {
                    needCallbackProgress = true;
                }
                return;
            }
            int currX = mScroller.getCurrX();
            // Past a bound, the scroll is pinned to it and the scroller stopped; returning without
            // reposting ends the loop here.
            if (currX < mMinX) {
                int finalX = mMinX;
                scrollTo(finalX, 0);
                stop();
                return;
            }
            if (currX > mMaxX) {
                int finalX = mMaxX;
                scrollTo(finalX, 0);
                stop();
                return;
            }
            scrollTo(currX, 0);
            // Reposting queues the next step on the UI thread.
            RecordView.this.post(this);
        }

        /**
         * forceFinished makes the next computeScrollOffset return false, so a pending run takes
         * the finished branch.
         */
        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
    }

    class VolumeInfo {
        /**
         * Sample time in milliseconds, converted from the seconds passed to addVolumeInfo.
         */
        long timeMillion;
        float volume;
    }
}
