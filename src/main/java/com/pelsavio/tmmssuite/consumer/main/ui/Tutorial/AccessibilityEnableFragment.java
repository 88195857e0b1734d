/*
 * Builds the tutorial page that shows the accessibility setting screen image with a pulsing tap
 * point over it. Tapping the point first plays the point's hide animation, then swaps the point
 * for a touched-state image. Two seconds later a hint panel appears, and its repeat button asks
 * the host activity for the next page. After the first layout pass, a one-shot pre-draw listener
 * places the point by ratio resources over the image as displayed and sizes the hint panel to that
 * image.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class AccessibilityEnableFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_app_info, container, false);
        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        final ImageView t_image = (ImageView) v.findViewById(R.id.setting_touch);
        final ImageView imageView = (ImageView) v.findViewById(R.id.setting_image);
        // The untouched screenshot goes in the base image, and the touched version goes in the
        // overlay image that the point's click makes visible.
        imageView.setImageResource(R.drawable.mobile_security_original);
        t_image.setImageResource(R.drawable.mobile_security_touched);
        final RelativeLayout hint_layout = (RelativeLayout)v.findViewById(R.id.setting_hint);

        Button btn_repeat = (Button)v.findViewById(R.id.btn_repeat);
        TextView txt_thanks = (TextView) v.findViewById(R.id.tv_thank);
        TextView txt_des1 = (TextView) v.findViewById(R.id.tv_des_1);
        TextView txt_des2 = (TextView) v.findViewById(R.id.tv_des_2);

        // Each text is a format string filled with a second string resource.
        txt_thanks.setText(getString(R.string.hint_thank, getString(R.string.key_the_accessibility)));
        txt_des1.setText(getString(R.string.hint_desc_1, getString(R.string.key_the_accessibility_setting)));
        // The description is parsed as HTML after formatting, so any markup in the resource
        // renders as styling.
        txt_des2.setText(Html.fromHtml(
                getString(R.string.hint_desc_2, getString(R.string.turn_on_now))));
        btn_repeat.setClickable(true);
        btn_repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires a PermissionTutorialActivity host; any other host throws
                // ClassCastException here.
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        blinkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs only once BlinkingPointView's hide animation has ended, because that
                // view keeps this listener and calls it from the animation's end.
                blinkingPoint.setVisibility(View.GONE);
                t_image.setVisibility(View.VISIBLE);
                // The hint panel appears 2000 ms after the touched image. The runnable is posted
                // on the tapped view, so it runs on the UI thread.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hint_layout.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        });

        // Adjust layout parameter
        final ViewTreeObserver ob = imageView.getViewTreeObserver();
        // Sizes and positions are still zero during onCreateView, so placement waits for the first
        // pre-draw, after layout has given the views their bounds.
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the placement run only once; returning true
                // below lets that frame draw.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // relocate blink point
                int x = imageView.getLeft();
                int y = imageView.getTop();
                int bp_w = blinkingPoint.getHeight();
                int bp_h = blinkingPoint.getWidth();

                int imgView_w = imageView.getWidth();
                int imgView_h = imageView.getHeight();
                // The helper's first value drives the vertical math and the hint height. Its
                // second value drives the horizontal math and the hint width.
                Pair<Integer, Integer> imgSize = ActivityUtil.getDisplayedImageSize(imageView);
                int img_w = (int) imgSize.first;
                int img_h = (int) imgSize.second;

                // calculate the height and width for setting image
                // compute the margin by the ratio
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blinkingPoint.getLayoutParams();
                if (lp != null) {
                    // The ratios are string resources parsed as floats, so a value that is not a
                    // number throws NumberFormatException.
                    float mob_top = Float.parseFloat(getString(R.string.accessibility_enable_top));
                    float mobile_left = Float.parseFloat(getString(R.string.accessibility_enable_left));
                    // Left is x plus the second value times the left ratio, minus half the point's
                    // width, plus half the gap between the view's width and that value. Top works
                    // the same way with the first value, the point's height and the view's height.
                    // Example: x 0, view width 1080, second value 900, ratio 0.5, point width 60
                    // gives 0 + 450 − 30 + 90 = 510.
                    lp.setMargins(x + (int) (img_h * mobile_left) - (int) (bp_h * 0.5f) + (imgView_w - img_h) / 2,
                            y + (int) (img_w * mob_top) - (int) (bp_w * 0.5f) + (imgView_h - img_w) / 2,0 ,0);
                    blinkingPoint.setLayoutParams(lp);
                    blinkingPoint.requestLayout();

                    // resize hint layout
                    lp = (RelativeLayout.LayoutParams)hint_layout.getLayoutParams();
                    if (lp != null) {
                        // The hint panel starts 10% of the first value down, fills the remaining
                        // 90%, and is 92% of the second value wide. With 1000 and 600 it gets
                        // topMargin 100, height 900 and width 552.
                        int top = (int)(img_w*0.1f);
                        lp.height = img_w - top;
                        lp.topMargin = top;
                        lp.width = (int)(img_h*0.92f);
                        hint_layout.setLayoutParams(lp);
                        hint_layout.requestLayout();
                    }
                }
                return true;
            }
        });

        return v;
    }
}
