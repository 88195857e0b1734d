/*
 * Builds the tutorial page for turning on an app permission or app info access, choosing its hint
 * texts from the host activity's tutorial type. Once the pulsing point's hide animation ends, a
 * tap shows the touched screen image, and two seconds later a hint panel whose repeat button moves
 * the host to the next page. One pre-draw pass sizes the hint panel to the displayed image and
 * then places the point by ratio resources.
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

public class AppPermissionOffFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_app_info, container, false);

        final RelativeLayout hint_layout = (RelativeLayout)v.findViewById(R.id.setting_hint);
        Button btn_repeat = (Button)v.findViewById(R.id.btn_repeat);
        TextView txt_thanks = (TextView) v.findViewById(R.id.tv_thank);
        TextView txt_des1 = (TextView) v.findViewById(R.id.tv_des_1);
        TextView txt_des2 = (TextView) v.findViewById(R.id.tv_des_2);
        // The description is formatted with the turn-on text and then parsed as HTML so its markup
        // renders.
        txt_des2.setText(Html.fromHtml(
                getString(R.string.hint_desc_2, getString(R.string.turn_on_now))));
        // getActivity returns the attached host during onCreateView. The cast requires that host
        // to be a PermissionTutorialActivity.
        PermissionTutorialActivity ac = (PermissionTutorialActivity) getActivity();
        // Tutorial type 4 selects the permission-setting wording; every other type gets the
        // app-info wording.
        if (ac.getTutorialType() == 4) {
            txt_thanks.setText(getString(R.string.hint_thank, getString(R.string.key_app_permission_setting)));
            txt_des1.setText(getString(R.string.hint_desc_1, getString(R.string.key_turn_on_permission)));
        }
        else {
            txt_thanks.setText(getString(R.string.hint_thank, getString(R.string.key_app_info)));
            txt_des1.setText(getString(R.string.hint_desc_1, getString(R.string.key_allow_app_info)));
        }
        btn_repeat.setClickable(true);
        // The repeat button only calls goNextPage on the host; which page follows is up to the
        // activity.
        btn_repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        final ImageView imageView = (ImageView)v.findViewById(R.id.setting_image);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.app_permissions_normal));

        final ImageView touchImage = (ImageView)v.findViewById(R.id.setting_touch);
        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        blinkingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs after BlinkingPointView's hide animation has made the point invisible.
                // The touched drawable is set here rather than up front.
                touchImage.setImageDrawable(getResources().getDrawable(R.drawable.app_permission_touched));
                touchImage.setVisibility(View.VISIBLE);
                // The hint waits 2000 ms after the touched image shows. The runnable is posted on
                // the tapped view, so it runs on the UI thread.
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
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once, so the sizing runs a single time after the first layout.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                Pair<Integer, Integer> imgSize = ActivityUtil.getDisplayedImageSize(imageView);
                int img_w = (int) imgSize.first;
                int img_h = (int) imgSize.second;
                // compute the hint layout's layout param
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hint_layout.getLayoutParams();
                // Point placement is nested inside this check, so if the hint panel has no layout
                // params the point is not moved either.
                if (lp != null) {
                    // The hint gets a topMargin of 10% of the first size value, a height of the
                    // other 90%, and a width of 92% of the second value. Values of 1000 and 600
                    // give 100, 900 and 552.
                    int top = (int)(img_w*0.1f);
                    lp.height = img_w - top;
                    lp.topMargin = top;
                    lp.width = (int)(img_h*0.92f);
                    hint_layout.setLayoutParams(lp);
                    hint_layout.requestLayout();

                    // calculate the height and width for setting image
                    // compute the margin by the ratio
                    int imgView_w = imageView.getMeasuredHeight();
                    int imgView_h = imageView.getMeasuredWidth();

                    int x = imageView.getLeft();
                    int y = imageView.getTop();

                    lp = (RelativeLayout.LayoutParams) blinkingPoint.getLayoutParams();
                    if (lp != null) {
                        int bp_w = blinkingPoint.getHeight();
                        int bp_h = blinkingPoint.getWidth();
                        float top_ratio = Float.parseFloat(getString(R.string.app_per_on_top));
                        float left = Float.parseFloat(getString(R.string.app_per_on_left));
                        // Left is x + (measured width − second value)/2 + second × left ratio −
                        // half the point's width. Top is y + measured height × top ratio − half
                        // the point's height. Example: x 0, width 1080, value 900, ratio 0.4,
                        // point width 60 gives 90 + 360 − 30 = 420.
                        lp.setMargins(
                                x + (imgView_h - img_h) / 2 + (int) (img_h * left) - (int) (bp_h * 0.5f),
                                y + (int) (imgView_w * top_ratio) - (int) (bp_w * 0.5f), 0, 0);

                        blinkingPoint.setLayoutParams(lp);
                        blinkingPoint.requestLayout();
                    }
                }
                return true;
            }
        });
        return v;
    }
}
