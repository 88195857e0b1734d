/*
 * Shows PIN entry as four circles instead of text. Each text change stores the text length and
 * redraws, filling one circle per character from the left. onDraw never calls the superclass, so
 * the EditText's own text is not painted.
 */
package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelsavio.tmmspersonal.tm.R;

public class PINView extends EditText {

	private int circleRadius = 0;
	private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int pinCount;

	public PINView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circleRadius = ActivityUtil.dpToPx(getContext(), 7);
		emptyPaint.setColor(getResources().getColor(R.color.dashboard_bg_grey));
		emptyPaint.setStrokeWidth(circleRadius);
		emptyPaint.setStyle(Paint.Style.FILL);
		filledPaint.setStrokeWidth(circleRadius);
		filledPaint.setStyle(Paint.Style.FILL);
		filledPaint.setColor(getResources().getColor(R.color.text_warning));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int centerY = getHeight() /2;
		int padding = 7;
		int gap = 34;
        //postition centerx of 1st cicle
		float cx = (w - ActivityUtil.dpToPx(getContext(), gap*3+padding*2)) /2
		 		+ ActivityUtil.dpToPx(getContext(),padding);

		// The row spans three gaps plus padding on each side, 3*34+2*7 = 116 dp. The first centre
		// sits at half the leftover width plus 7 dp. A length of four or more fills every circle.
		for (int i = 0; i < 4; i++) {
			if(i < pinCount){
                canvas.drawCircle(cx, centerY, circleRadius, filledPaint);
            }else{
			    canvas.drawCircle(cx, centerY, circleRadius, emptyPaint);
            }
            cx += ActivityUtil.dpToPx(getContext(), gap);
		}
	}
	
	@Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        // Only the length counts, so any character fills a circle.
        pinCount = text.toString().length();
        invalidate();
    }


}
