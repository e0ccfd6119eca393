package com.calrevan.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;

/**
 * An on/off switch: a rounded track with a round knob that sits on the right when checked.
 * A tap flips it and tells the OnCheckedChangeListener; setChecked(checked, false) changes it
 * without telling the listener (used to show a state read from the server or to undo a flip).
 */
public class SwitchButton extends View implements Checkable {

    /**
     * Told when the checked state changes by a tap or by setChecked with callListener true.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean checked;
    private OnCheckedChangeListener listener;

    private int accentColor = 0xFF8ADB8E;
    private int primaryDarkColor = 0xFF8ADB8E;
    private int offColor = 0x00000000;
    private int onSpotColor = 0xFFFFFFFF;
    private int offSpotColor = 0x00000000;
    private int spotColor = 0xFFFFFFFF;
    private int borderColor = 0xFFECECEC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * Colours, as ARGB: track fill when on, track border when on, track fill when off, knob tint
     * when on, knob tint when off, knob, track border when off.
     */
    public void setColor(int accentColor, int primaryDarkColor, int offColor, int onSpotColor,
                         int offSpotColor, int spotColor, int borderColor) {
        this.accentColor = accentColor;
        this.primaryDarkColor = primaryDarkColor;
        this.offColor = offColor;
        this.onSpotColor = onSpotColor;
        this.offSpotColor = offSpotColor;
        this.spotColor = spotColor;
        this.borderColor = borderColor;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the state and tells the listener if it changed.
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * Sets the state; the listener is told only when callListener is true and the state changed.
     */
    public void setChecked(boolean checked, boolean callListener) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (callListener && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    /**
     * A tap (only delivered while enabled) flips the switch before the click listeners run.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // A disabled switch is drawn faded.
        int alpha = isEnabled() ? 255 : 128;
        float border = Math.max(1f, getResources().getDisplayMetrics().density);
        float radius = (bottom - top) / 2;

        // track
        rect.set(left + border / 2, top + border / 2, right - border / 2, bottom - border / 2);
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(checked ? accentColor : offColor, alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        setPaintColor(checked ? primaryDarkColor : borderColor, alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // knob, left when off and right when on
        float knobRadius = radius - border * 2;
        float cx = checked ? right - radius : left + radius;
        float cy = top + radius;
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(spotColor, alpha);
        canvas.drawCircle(cx, cy, knobRadius, paint);
        setPaintColor(checked ? onSpotColor : offSpotColor, alpha);
        canvas.drawCircle(cx, cy, knobRadius, paint);
        if (!checked) {
            paint.setStyle(Paint.Style.STROKE);
            setPaintColor(borderColor, alpha);
            canvas.drawCircle(cx, cy, knobRadius, paint);
        }
    }

    private void setPaintColor(int color, int alpha) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }
}
