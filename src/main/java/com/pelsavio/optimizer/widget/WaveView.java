/*
 * Draws a horizontal wave as a chain of cubic Bézier segments at a height set by percentage, a
 * fraction from 0 to 1. onLayout records the size once and sets waveY, and setPercentage
 * recomputes waveY. setWaveWidth resets the drawn width and start x, adds waveStep near the
 * extremes and requests a redraw.
 */
package com.pelsavio.optimizer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.view.View;

/**
 * 显示水波纹的视图
 */
public class WaveView extends View {

    private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path wavePath = new Path();
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int viewWidth, viewHeight;
    private int waveStartX;
    private int waveStep;

    private int waveLength, waveAmplitude; //波长, 振幅
    private volatile int waveColor;//波纹颜色
    private volatile float waveY; //波纹Y坐标
    private float percentage;// 百分比

    protected WaveView() {
        super(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置绘制过滤器
        canvas.setDrawFilter(drawFilter);

        //每帧整个波纹效果由多个三阶贝塞尔曲线组成
        wavePath.reset();

        //波纹左上角开始原点，也就是最左边贝塞尔线的起点
        wavePath.moveTo(waveStartX, waveY);

        int rightX = 0;
        //一个周期用一个三阶贝塞尔曲线表示
        int i = 0;
        // Each pass adds one segment a wavelength long, with both control points half a wavelength
        // in, one above and one below. E.g. start 0, length 100 and width 250 give segments ending
        // at 100, 200, 300 and 400, because the test runs before rightX advances.
        while (rightX < viewWidth) {
            rightX = waveStartX + waveLength * i;
            wavePath.cubicTo(waveLength / 2 + rightX, waveY - waveAmplitude, waveLength / 2 + rightX, waveY + waveAmplitude, waveLength + rightX, waveY);
            i++;
        }

        canvas.drawPath(wavePath, wavePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is captured only while either stored dimension is zero; later layouts leave
        // viewWidth, viewHeight and waveY alone.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            //按百分比高度显示水波
            waveY = (1f - percentage) * viewHeight;
        }
    }

    public void setPercentage(float percentage) {
        // Values outside 0 to 1 are ignored; e.g. 0.25 on a 400-pixel-high view gives waveY 300.
        if (!(percentage < 0) && !(percentage > 1)) {
            this.percentage = percentage;
            waveY = getHeight() * (1f - percentage);
        }
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        wavePaint.setColor(waveColor);
    }

    public void setWaveWidth(int newWaveWidth) {
        viewWidth = newWaveWidth;

        // Centres the narrower wave: a 400-pixel view with width 300 starts at 50. Below 0.2 or
        // above 0.8 the start moves by waveStep, and below 0.11 or above 0.89 the width grows by
        // waveStep too.
        waveStartX = (getWidth() - viewWidth)/2;

        if (percentage <= 0.2f || percentage >= 0.8f) {
            waveStartX += waveStep;
        }

        if (percentage <= 0.11f || percentage >= 0.89f) {
            viewWidth += waveStep;
        }

        postInvalidate();

    }
}
