package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots joined by dragging. When the finger lifts, the listener gets the dots in
 * the order they were joined, each as its index 0..8 ("0125" for the top row then the centre).
 */
public class PatternView extends View {
    public interface OnCompleteListener {
        void onComplete(String pattern);
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_WRONG = 1;

    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener listener = null;
    private int state = STATE_NORMAL;
    private float touchX = -1;
    private float touchY = -1;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        selected.clear();
        state = STATE_NORMAL;
        touchX = -1;
        invalidate();
    }

    /** Keeps the drawn pattern on screen in the error colour. */
    public void showWrongPattern() {
        state = STATE_WRONG;
        touchX = -1;
        invalidate();
    }

    public void showError() {
        showWrongPattern();
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int index) {
        return getPaddingLeft() + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return getPaddingTop() + cellSize() * (index / 3 + 0.5f);
    }

    private int hitDot(float x, float y) {
        float radius = cellSize() / 3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int dot = hitDot(event.getX(), event.getY());
                if (dot >= 0 && !selected.contains(dot)) {
                    selected.add(dot);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                invalidate();
                if (listener != null && !selected.isEmpty()) {
                    StringBuilder pattern = new StringBuilder();
                    for (Integer index : selected) {
                        pattern.append(index);
                    }
                    listener.onComplete(pattern.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int color = state == STATE_WRONG ? Color.RED : Color.rgb(0x1e, 0x88, 0xe5);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(cell / 12f);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        if (touchX >= 0 && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(selected.contains(i) ? color : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), cell / 10f, dotPaint);
        }
    }
}
