/*
 * Builds the tutorial page that shows the accessibility screen image with a pulsing tap point.
 * Once the point's hide animation ends, a tap asks the host PermissionTutorialActivity for the
 * next page. A one-shot pre-draw listener positions the point from two ratio resources over the
 * image as displayed.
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

public class AccessibilityFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_app_info, container, false);
        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        // BlinkingPointView keeps this listener and calls it only when its hide animation
        // finishes, so the page change follows the animation rather than the raw tap.
        blinkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        final ImageView imageView = (ImageView)v.findViewById(R.id.setting_image);
        imageView.setImageResource(R.drawable.accessibility);

        // Adjust layout parameter
        final ViewTreeObserver ob = imageView.getViewTreeObserver();
        // This runs after the first layout, when the image view's position and size are known. It
        // removes itself so the margins are set once.
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // relocate blink point
                int x = imageView.getLeft();
                int y = imageView.getTop();
                int bp_w = blinkingPoint.getHeight();
                int bp_h = blinkingPoint.getWidth();

                int imgView_w = imageView.getWidth();
                int imgView_h = imageView.getHeight();
                // The helper's first value scales the vertical ratio and centring term; the second
                // value scales the horizontal ones.
                Pair<Integer, Integer> imgSize = ActivityUtil.getDisplayedImageSize(imageView);
                int img_w = (int) imgSize.first;
                int img_h = (int) imgSize.second;

                // calculate the height and width for setting image
                // compute the margin by the ratio
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blinkingPoint.getLayoutParams();
                if (lp != null) {
                    // The ratios come from string resources parsed as floats, so a value that is
                    // not a number throws here.
                    float mob_top = Float.parseFloat(getString(R.string.accessibility_info_top));
                    float mobile_left = Float.parseFloat(getString(R.string.accessibility_info_left));

                    // The point's centre goes to the ratio position inside the image, with the
                    // image treated as centred in its view. Left is x + second × leftRatio −
                    // width/2 + (view width − second)/2. Example: x 0, view width 1000, second
                    // 800, ratio 0.25, point width 40 gives 0 + 200 − 20 + 100 = 280.
                    lp.setMargins(x + (int) (img_h * mobile_left) - (int) (bp_h * 0.5f) + (imgView_w - img_h) / 2,
                            y + (int) (img_w * mob_top) - (int) (bp_w * 0.5f) + (imgView_h - img_w) / 2,0 ,0);
                    blinkingPoint.setLayoutParams(lp);
                    blinkingPoint.requestLayout();
                }
                return true;
            }
        });

        return v;
    }
}
