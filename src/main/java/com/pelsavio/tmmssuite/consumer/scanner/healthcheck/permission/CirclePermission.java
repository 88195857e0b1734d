/*
 * Compound view with a background image, an icon and a CircleView ring. setProgress takes the
 * remaining degrees, stores 360 minus that value, and posts a message so the ring is updated on
 * the handler's thread. The background switches between two drawables depending on whether
 * anything remains.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.tm.R;

public class CirclePermission extends FrameLayout {
    private ImageView dashboardImage;
    private ImageView emotionImage;

    private CircleView resultCircle;
    private int progress = 0;

    /**
     * Built without a Looper argument, this Handler is bound to the thread that constructs the
     * view. Message 0 reads the progress field when it is handled, so a quick run of setProgress
     * calls delivers the latest value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resultCircle.setProgress(progress);
                    break;
            }
        }
    };

    public CirclePermission(Context context) {
        this(context, null);
    }

    public CirclePermission(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePermission(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildViews(context);
    }

    /**
     * Takes the raw remaining amount, not the inverted one: any positive value picks the
     * unfinished background, and 0 or less picks the checked one.
     */
    private void updateBackground(int progress) {
        if (progress > 0) {
            dashboardImage.setBackgroundResource(R.drawable.img_permission_item_bg);
        } else {
            dashboardImage.setBackgroundResource(R.drawable.img_permission_item_bg_checked);
        }
    }

    @SuppressLint("InflateParams") private void initChildViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.device_scan_permission_circle, null);
        addView(view);
        
        dashboardImage = (ImageView) view.findViewById(R.id.img_dashboard);
        emotionImage = (ImageView) view.findViewById(R.id.img_emotion);
        resultCircle = (CircleView) view.findViewById(R.id.circleview_result);
    }

    /**
     * Callers pass 0.5 for a dimmed icon and 1 once the feature has all its permissions.
     */
    public void setEmotionIcon(Context context, int drawable, float alpha) {
        emotionImage.setImageDrawable(context.getResources().getDrawable(drawable));
        emotionImage.setAlpha(alpha);
    }

    public void setProgress(int paramInt) {
        // The ring gets the complement: 90 remaining becomes 270, and 0 remaining becomes 360.
        progress = 360 - paramInt;
        handler.sendEmptyMessage(0);
        updateBackground(paramInt);
    }
}
