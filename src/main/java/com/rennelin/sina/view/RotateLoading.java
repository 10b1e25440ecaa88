/*
 * Draws a white 270-degree arc that turns 10 degrees each frame while the view is started. start
 * and stop set the flag and request a redraw. Each onDraw draws at the current angle, advances the
 * angle and invalidates again, so the spin continues frame by frame. After stop, onDraw returns
 * early and the arc disappears.
 */
package com.rennelin.sina.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的加载圈
 */
public class RotateLoading extends View {

    private Paint paint;
    private RectF rect = new RectF();
    private int angle;
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // Insetting by half of the 6 px stroke keeps the arc's outer edge inside the view bounds.
        float half = paint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, angle, 270, false, paint);
        // The modulo keeps the angle in 0..350: from 350 the next frame goes to 0.
        angle = (angle + 10) % 360;
        invalidate();
    }
}
