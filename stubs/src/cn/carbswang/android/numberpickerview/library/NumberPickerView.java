// Stand-in for NumberPickerView (cn.carbswang.android), which no registry here serves: a wheel of
// text values, read from android:entries in the layout. It draws the selected value in the middle
// row with its neighbours above and below; dragging up/down or tapping the upper/lower row moves
// the selection. The value is an index in minValue..maxValue.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {
    private static final int SHOWN_ROWS = 3;

    private final String[] displayedValues;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue;
    private int maxValue;
    private int value;
    private float downY;
    private float lastY;
    private boolean moved;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        displayedValues = new String[entries == null ? 0 : entries.length];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = entries[i].toString();
        }
        maxValue = displayedValues.length - 1;
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextSize(sp(16));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(Color.GRAY);
        otherPaint.setTextSize(sp(14));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    /** Selects value, kept within minValue..maxValue. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (sp(16) * 3);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * SHOWN_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) SHOWN_ROWS;
        for (int row = 0; row < SHOWN_ROWS; row++) {
            int index = value - minValue + row - SHOWN_ROWS / 2;
            if (index < 0 || index >= displayedValues.length || index > maxValue - minValue) {
                continue;
            }
            Paint paint = row == SHOWN_ROWS / 2 ? selectedPaint : otherPaint;
            float baseline = rowHeight * row + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(displayedValues[index], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / (float) SHOWN_ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > rowHeight / 4) {
                    moved = true;
                }
                // Dragging up by one row shows the next value.
                int steps = (int) ((lastY - event.getY()) / rowHeight);
                if (steps != 0) {
                    setValue(value + steps);
                    lastY -= steps * rowHeight;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (event.getY() < rowHeight) {
                        setValue(value - 1);
                    } else if (event.getY() > rowHeight * (SHOWN_ROWS - 1)) {
                        setValue(value + 1);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
