/*
 * Builds the tutorial page from the draw-over-off layout, with a pulsing tap point that sends the
 * host PermissionTutorialActivity to the next page once the point's hide animation ends. The base
 * image is whatever the layout supplies, since no drawable is set here. On the first pre-draw the
 * point is placed by two ratio resources over the image as displayed.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class DrawOverOffFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_draw_over_off, container, false);

        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        // BlinkingPointView calls this listener from the end of its hide animation, so the page
        // change follows the animation.
        blinkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        final ImageView imageView = (ImageView)v.findViewById(R.id.setting_image);

        // Adjust layout parameter
        final ViewTreeObserver ob = imageView.getViewTreeObserver();
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener keeps placement to one pass, made once layout has set the
                // image view's bounds.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // calculate the height and width for setting image
                // compute the margin by the ratio
                int imgView_w = imageView.getMeasuredHeight();
                int imgView_h = imageView.getMeasuredWidth();

                int x = imageView.getLeft();
                int y = imageView.getTop();

                Pair<Integer, Integer> imageSize = ActivityUtil.getDisplayedImageSize(imageView);
                int img_w = (int) imageSize.first;
                int img_h = (int) imageSize.second;

                // Both ratios are string resources parsed as floats, so non-numeric text throws
                // NumberFormatException.
                float top = Float.parseFloat(getString(R.string.draw_over_off_top));
                float left = Float.parseFloat(getString(R.string.draw_over_off_left));

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)blinkingPoint.getLayoutParams();
                int bp_w = blinkingPoint.getHeight();
                int bp_h = blinkingPoint.getWidth();
                // Left is x + (measured width − second size value)/2 + second value × left ratio −
                // half the point's width. Top is y + measured height × top ratio − half the
                // point's height. Example: y 0, height 1600, ratio 0.25, point height 80 gives 400
                // − 40 = 360.
                lp.setMargins(
                        x+ ((imgView_h - img_h) / 2) + (int) (img_h * left) - (int)(bp_h*0.5f),
                        y + (int) (imgView_w * top) - (int) (bp_w * 0.5f),
                        0,0);
                blinkingPoint.setLayoutParams(lp);
                blinkingPoint.requestLayout();

                return true;
            }
        });
        return v;
    }
}
