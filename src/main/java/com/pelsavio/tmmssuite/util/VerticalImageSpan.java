/*
 * Image span that draws its drawable with its top at the font's ascent line above the baseline.
 */
package com.pelsavio.tmmssuite.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
	public VerticalImageSpan(@NonNull Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}
	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative, so with baseline y 40 and ascent -30 the top lands at 10; the
		// constructor's vertical alignment is not used here.
		y += fm.ascent;
		canvas.save();
		canvas.translate(x, y);
		d.draw(canvas);
		canvas.restore();
	}
}
