package org.brividex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main connect switch: a two-state switch with the knob on the LEFT (off) or the RIGHT (on).
 * A tap moves the knob to the other side and reports the new side to the listener.
 */
public class StickySwitch extends View {
    public enum Direction {
        LEFT,
        RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setPosition(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT, true, true));
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Moves the knob to the given side; notify reports the change to the listener. Nothing is
     * animated: the knob is redrawn on its new side.
     */
    public void setPosition(Direction direction, boolean animate, boolean notify) {
        boolean changed = this.direction != direction;
        this.direction = direction;
        invalidate();
        if (notify && changed && listener != null) {
            listener.onSelectedChange(direction, direction == Direction.RIGHT ? "ON" : "OFF");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2f;
        boolean on = direction == Direction.RIGHT;

        trackPaint.setColor(on ? Color.rgb(46, 125, 50) : Color.rgb(158, 158, 158));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        knobPaint.setColor(Color.WHITE);
        float inset = height * 0.1f;
        float knobRadius = radius - inset;
        float cx = on ? left + width - radius : left + radius;
        canvas.drawCircle(cx, top + radius, knobRadius, knobPaint);
    }
}
