package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * When single-line, will enlarge and shrink the text automatically<br>
 * 单行模式下，TextView的高会保持不变，字体会自动增大和缩小<br>
 * For case: Let text is fill the height , and the text width is not over the
 * screen width.<br>
 * 适合：字体大小填充满View高，字体宽度不超过屏幕宽<br>
 * <ul>
 * <li>For multi line text, set TextView max lines to 2. if text length beyond
 * maxLines, it will shirnk size.
 * <li>多行文字，设置TextView或代码设置文字的行数为2行。将自动缩小字体至完全显示
 * </ul>
 */
public class AutoAjustSizeTextView extends TextView {

    private static float defaultTextSize = 55F;// 默认初始字体大小，可自己定义,单位：px
    private static float minTextSize = 0;     // 字体不再缩小的最小值大小
    private TextPaint textPaint;                    // 用于测量文字的画笔
    private float originalTextSize;                 // 布局资源定义的初始字体大小
    private float limitTextSize;                    // 字体缩放循环的下限, 取minTextSize


    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSize();
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextSize();
    }

    /**
     * Scales by 2^24, adds half, shifts back; e.g. 2.6 gives 43620761 plus 8388608, and shifting
     * right 24 yields 3. Negative halves round toward positive infinity because the shift floors.
     */
    public static int roundToInt(float x) {
        // Rounds x to the nearest int using 24-bit fixed point:
        // add one half (1 << 23), then shift out the fraction bits
        long lx = (long) ((1 << 24) * x);
        long ly = lx + (1 << 23);
        int y = (int) (ly >> 24);
        return y;
    }

    private void initTextSize() {
        textPaint = new TextPaint();
        textPaint.set(this.getPaint());
        
        // A size at or below minTextSize, which starts at zero, is treated as unset and replaced
        // by defaultTextSize in px.
        originalTextSize = getTextSize();
        if (originalTextSize <= minTextSize) {
            originalTextSize = defaultTextSize;
        }
        
        limitTextSize = minTextSize;
    }

    /**
     * Re-size the font so the specified text fits in the text box assuming the
     * text box is the specified width. height
     */
    private void refitText(String text, int textWidth, int textHeight) {
    	Logger.error("LOG_TEXT refitText text="+text+", length="+text.length());

        if (textWidth > 0 && textHeight > 0) {
            int availableWidth = textWidth - this.getPaddingLeft()
                    - this.getPaddingRight();                
            int availableHeight = textHeight - this.getPaddingBottom()
                    - this.getPaddingTop();
            // Before the version check these keep neutral spacing, so line height is just the font
            // metrics height.
            float lineSpacingMultiplier = 1.0F;  // It does not exist before JELLY_BEAN.
            float lineSpacingAdd = 0.0f;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                lineSpacingMultiplier = getLineSpacingMultiplier();
                lineSpacingAdd = getLineSpacingExtra();
            }
            
            float TrySize = this.getTextSize();
            textPaint.setTextSize(TrySize);
            
            int displayTextWidth =(int) textPaint.measureText(text);
            // Counts how many whole lines of the current size fit the padded height; fewer than
            // two means the view is one line tall, so growing is tried.
            int newline = availableHeight / roundToInt((lineSpacingMultiplier * textPaint.getFontMetricsInt(null) + lineSpacingAdd)); 
            if (displayTextWidth < availableWidth && newline < 2) {
                // Text is smaller than screen width, try zoom in size
                growTextSize(text, textWidth, textHeight, lineSpacingMultiplier, lineSpacingAdd);
            } else {
                // Text is wider than the screen,
                // or multi-line text was input, try zoom out size
                shrinkTextSize(text, textWidth, textHeight, lineSpacingMultiplier, lineSpacingAdd);
            }
        }
    }

    /**
     * Shrinks the text size step by step while the text is wider than the
     * available width.
     */
    private void shrinkTextSize(String text, int textWidth,
                                int textHeight, float lineSpacingMultiplier, float lineSpacingAdd) {

        if (textWidth <= 0 || textHeight <= 0) {
            return;
        }  

        int availableWidth = textWidth - this.getPaddingLeft()
                                          - this.getPaddingRight();                
        int availableHeight = textHeight - this.getPaddingBottom()
                                            - this.getPaddingTop();
        float TrySize = this.getTextSize();
        textPaint.setTextSize(TrySize);
        
        // Steps down 1px at a time; limitTextSize is zero, so the loop stops before the size
        // reaches zero or below.
        while (TrySize > limitTextSize) {
            // Uses the laid-out height, not textHeight, so during onSizeChanged it may still
            // reflect the old size.
            int toHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            Logger.error("LOG_TEXT zoomOutTextSize getHeight()="+getHeight());
            int displayTextWidth = (int) textPaint.measureText(text);
            int displaH = roundToInt(lineSpacingMultiplier * textPaint.getFontMetricsInt(null) + lineSpacingAdd);
            // Stops as soon as the text fits the width, leaving the size unchanged when it already
            // fits.
            if (displayTextWidth < availableWidth) {
                break;
            }
            int newline = toHeight / displaH; 
            Logger.error("LOG_TEXT zoomOutTextSize text="+text+", length="+text.length()+", displayW="
                    +displayTextWidth+"newline="+newline+", trySize="+TrySize
                    +", mult="+lineSpacingMultiplier+", add="+lineSpacingAdd
                    +", availableHeight="+toHeight+", displaH=" + displaH
                    +", getHeight()="+getHeight()
                    );
            // Shrinks whether the height holds one line or more, until the text fits the width.
            TrySize -= 1F;
            textPaint.setTextSize(TrySize);
        }
        // setTextSize triggers relayout, which may call onSizeChanged and refit again.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TrySize);
        Logger.error("LOG_TEXT zoomOutTextSize getHeight()="+getHeight()+" ---");
    }


    /**
     * Grows the text size step by step until the text no longer fits the
     * available width or wraps, then steps back once.
     */
    private void growTextSize(String text, int maxWidth, int maxHeight, float lineSpacingMultiplier, float lineSpacingAdd) {
        Logger.error("LOG_TEXT zoomInTextSize +++");
        // No text never reaches the width, so it is not grown.
        if (maxWidth <= 0 || maxHeight <= 0 || text.length() == 0){
            return;
        }

        int availableWidth = maxWidth - this.getPaddingLeft()
                                            - this.getPaddingRight();
        int availableHeight = maxHeight - this.getPaddingBottom()
                                            - this.getPaddingTop();
        float TrySize = this.getTextSize();
        textPaint.setTextSize(TrySize);
        
        // Grows 1px per pass with no upper bound other than width and height; the loop only exits
        // through a break.
        while (TrySize > limitTextSize) {
            int toHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            
            Logger.error("LOG_TEXT zoomInTextSize getHeight()="+getHeight());
            
            int displayTextWidth = (int) textPaint.measureText(text);
            int displaH = roundToInt((lineSpacingMultiplier * textPaint.getFontMetricsInt(null) + lineSpacingAdd));
            // Once the text reaches the width, steps back one pixel so the final size is the last
            // one that fit.
            if (displayTextWidth >= availableWidth) {
                TrySize -= 1F;
                textPaint.setTextSize(TrySize);
                break;
            }
            int newline = toHeight / displaH; 
            Logger.error("LOG_TEXT zoomInTextSize text="+text+", length="+text.length()+", displayW="
                    +displayTextWidth+", newline="+newline+", trySize="+TrySize
                    +", mult="+lineSpacingMultiplier+", add="+lineSpacingAdd
                    +", availableHeight="+toHeight
                    +", displaH=" + displaH
                    +", getHeight()="+getHeight()
                    );
            if (newline>1) {
                TrySize -= 1F;   // text wraps, one step back to appropriate
                textPaint.setTextSize(TrySize);
                break;
            }
            TrySize += 1F;
            textPaint.setTextSize(TrySize);
        }            
        
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TrySize);
        Logger.error("LOG_TEXT zoomInTextSize getHeight()="+getHeight()+" ---");
    }

    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.error("LOG_TEXT onAttachedToWindow");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.error("LOG_TEXT onDraw");
    }



    /**
     * Skips refitting when the size is unchanged; super is not called here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.error("LOG_TEXT onSizeChanged new("+w+","+h+") old("+oldw+oldh+")");
        if (w != oldw || h != oldh) {
           refitText(getText().toString(), w, h);
        }
    }

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every edit with current bounds; before layout width and height are zero, so
        // refitText does nothing.
        refitText(text.toString(), getWidth(), getHeight());
	}

}
