/*
 * A frame layout that the user drags by finger inside its parent and that reports a short, nearly
 * still touch as a click. Touch-down stores the finger position and time, each move shifts the
 * view's left and top margins by the finger's offset from that point, clamped to the screen, and
 * release sends the view toward the nearer side before the click test runs. The screen size is
 * read at construction and the view size in onSizeChanged, and both feed the clamping.
 */
package com.calrevan.app.widget.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FloatingView extends FrameLayout {
    boolean mounting;// 是否正在挂载
    float viewWidth;
    float viewHeight;
    private float oldX, oldY;
    private float newX, newY;
    private long mLastTouchDownTime; // 点击的时间
    private static final int TOUCH_TIME_THRESHOLD = 150; // 点击的阈值 小于认为是点击
    private static final int TOUCH_DISTANCE_THRESHOLD = 10; // 点击的移动阈值，小于认为是点击
    protected int mScreenWidth;
    private int mScreenHeight;
    private boolean isNearestLeft = true; // 是否挨着最近的左边
    private String TAG = "FloatingView";

    public FloatingView(@NonNull Context context) {
        super(context);
        init();
    }

    public FloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setClickable(true);
        // mScreenWidth and mScreenHeight are set only here, so they keep the display size from
        // when the view was built.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change these are 0, so clamping then lets margins reach the full
        // screen size.
        this.viewWidth = w;
        this.viewHeight = h;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Other actions, such as cancel, do nothing here but are still consumed by the return
        // below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指down刚下去的时候，设置手指的原始位置等于当前event的位置
                oldX = event.getX();
                oldY = event.getY();
                // Starting newX and newY at the down point means a tap with no move events
                // measures a distance of 0 in isOnClickEvent.
                newX = oldX;
                newY = oldY;
                mLastTouchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                // 移动到边缘
                moveToEdge();
                if (isOnClickEvent()) {
                    // 点击事件，调用点击处理
                    dealClickEvent();
                }
                break;
        }
        return true;
    }


    public void moveToEdge() {
        moveToEdge(isNearestLeft());
    }

    /**
     * Does nothing in this class; a subclass that overrides it decides how the view reaches the
     * chosen edge.
     */
    public void moveToEdge(boolean isLeft) {
    }

    protected boolean isNearestLeft() {
        // Integer halving, e.g. a 1080 px screen gives 540, so a view at x 300 counts as left and
        // one at 540 as right; the result is also kept in isNearestLeft.
        int middle = mScreenWidth / 2;
        isNearestLeft = getX() < middle;
        return isNearestLeft;
    }

    protected void dealClickEvent() {
        if (onFloatingClick != null) {
            onFloatingClick.onClick(FloatingView.this);
        }
    }

    /**
     * 判断是否是点击事件
     */
    protected boolean isOnClickEvent() {
        boolean isClick = false;
        float distanceX = newX - oldX;
        float distanceY = newY - oldY;
        double distanceMoved = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        long systemTime = System.currentTimeMillis();
        // Both limits must hold: a release 100 ms after down with a 6 px drift is a click, while
        // 200 ms or 12 px is not; the drift is measured from down to the last move.
        if ((systemTime - mLastTouchDownTime) < TOUCH_TIME_THRESHOLD && distanceMoved < TOUCH_DISTANCE_THRESHOLD) {
            isClick = true;
        }
        return isClick;
    }

    private void updateViewPosition(MotionEvent event) {
        newX = event.getX();
        newY = event.getY();

        // The parent must supply FrameLayout.LayoutParams, or this cast fails.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
/**
 *  当 event 移动偏移的时候，wrap 也需要移动偏移
 */
        int leftMargin = (int) (params.leftMargin + newX - oldX);
        // Each margin moves by the finger's offset from the down point, e.g. leftMargin 100 with
        // oldX 20 and newX 35 becomes 115; fractions are dropped by the int cast.
        int topMargin = (int) (params.topMargin + newY - oldY);

        // 限制在屏幕范围内
        if (leftMargin < 0) {
            leftMargin = 0;
        }
        // The upper limit keeps the whole view on screen: a 1080 px screen and a 200 px wide view
        // stop the left margin at 880.
        if (leftMargin > mScreenWidth - viewWidth) {
            leftMargin = (int) (mScreenWidth - viewWidth);
        }

        if (topMargin < 0) {
            topMargin = 0;
        }
        if (topMargin > mScreenHeight - viewHeight) {
            topMargin = (int) (mScreenHeight - viewHeight);
        }

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        setLayoutParams(params);
    }

    public interface OnFloatingClick {
        void onClick(FloatingView view);
    }

    private OnFloatingClick onFloatingClick;


    public void setOnFloatingClick(OnFloatingClick onFloatingClick) {
        this.onFloatingClick = onFloatingClick;
    }


}
