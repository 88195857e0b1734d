/*
 * Builds the tutorial page that shows the app info screen image with a pulsing tap point. After
 * the point's hide animation, a tap sends the host PermissionTutorialActivity to the next page.
 * The point is placed once, on the first pre-draw, from two ratio resources measured against the
 * image view and the displayed image.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class AppInfoFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_app_info, container, false);

        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        blinkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires a PermissionTutorialActivity host. This runs from
                // BlinkingPointView's hide-animation end, not at the moment of the tap.
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        final ImageView imageView = (ImageView)v.findViewById(R.id.setting_image);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.app_info));

        // Adjust layout parameter
        final ViewTreeObserver ob = imageView.getViewTreeObserver();
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first keeps the placement to a single pass made after
                // layout.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // calculate the height and width for setting image
                // compute the margin by the ratio
                int imgView_w = imageView.getMeasuredHeight();
                int imgView_h = imageView.getMeasuredWidth();
                int img_h = (Integer) ActivityUtil.getDisplayedImageSize(imageView).second;

                int x = imageView.getLeft();
                int y = imageView.getTop();

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blinkingPoint.getLayoutParams();
                if (lp != null) {
                    int bp_w = blinkingPoint.getHeight();
                    int bp_h = blinkingPoint.getWidth();
                    // Both ratios are string resources parsed as floats; non-numeric text throws
                    // NumberFormatException.
                    float top = Float.parseFloat(getString(R.string.app_info_top));
                    float left = Float.parseFloat(getString(R.string.app_info_left));

                    // Horizontally, the image is treated as centred in the measured width, so half
                    // the gap is added before the ratio offset and half the point's width is taken
                    // off. Vertically there is no centring term. Example: y 50, measured height
                    // 1200, top ratio 0.3, point height 60 gives 50 + 360 − 30 = 380.
                    lp.setMargins(x + (imgView_h - img_h) / 2 + (int) (img_h * left) - (int) (bp_h * 0.5f),
                            y + (int) (imgView_w * top) - (int) (bp_w * 0.5f), 0, 0);

                    blinkingPoint.setLayoutParams(lp);
                    blinkingPoint.requestLayout();
                }
                return true;
            }
        });
        return v;
    }
}
