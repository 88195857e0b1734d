/*
 * Builds the tutorial page that shows the draw-over-other-apps screen already in its touched
 * state, with the tap point hidden. A hint panel appears two seconds after the view is created.
 * The hint's repeat button moves the host PermissionTutorialActivity to the next page. A one-shot
 * pre-draw listener sizes the hint panel to the image as displayed.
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

public class DrawOverInfoFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_app_info, container, false);

        // add hint here
        final RelativeLayout hint_layout = (RelativeLayout)v.findViewById(R.id.setting_hint);

        Button btn_repeat = (Button)v.findViewById(R.id.btn_repeat);
        TextView txt_thanks = (TextView) v.findViewById(R.id.tv_thank);
        TextView txt_des1 = (TextView) v.findViewById(R.id.tv_des_1);
        TextView txt_des2 = (TextView) v.findViewById(R.id.tv_des_2);

        // Both lines fill a format string with another string resource.
        txt_thanks.setText(getString(R.string.hint_thank, getString(R.string.key_the_permission)));
        txt_des1.setText(getString(R.string.hint_desc_1, getString(R.string.key_turn_on_permission)));
        // The second description is parsed as HTML after formatting, so markup in the resource
        // renders.
        txt_des2.setText(Html.fromHtml(
                getString(R.string.hint_desc_2, getString(R.string.turn_on_now))));
        btn_repeat.setClickable(true);
        btn_repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires a PermissionTutorialActivity host; this is the only route
                // forward from this page.
                PermissionTutorialActivity activity = (PermissionTutorialActivity) getActivity();
                activity.goNextPage();
            }
        });

        // The 2000 ms delay starts here, when the view is created, with no tap needed. The
        // runnable is posted on the root view.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                hint_layout.setVisibility(View.VISIBLE);
            }
        }, 2000);

        final ImageView touchImage = (ImageView)v.findViewById(R.id.setting_touch);
        final BlinkingPointView blinkingPoint = (BlinkingPointView) v.findViewById(R.id.blinking_anim);
        // The point is hidden and given no listener, so the touched image is shown from the start
        // instead of after a tap.
        blinkingPoint.setVisibility(View.INVISIBLE);
        touchImage.setImageDrawable(getResources().getDrawable(R.drawable.usage_access_touched));
        touchImage.setVisibility(View.VISIBLE);

        final ImageView imageView = (ImageView)v.findViewById(R.id.setting_image);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.draw_over_other_apps_normal));

        // Adjust the hint layout's size
        final ViewTreeObserver ob2 = imageView.getViewTreeObserver();
        // Waits for the first layout so the displayed image size is known, and removes itself so
        // it runs only once.
        ob2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                Pair<Integer, Integer> imgSize = ActivityUtil.getDisplayedImageSize(imageView);
                int img_w = (int) imgSize.first;
                int img_h = (int) imgSize.second;
                // compute the hint layout's layout param
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hint_layout.getLayoutParams();
                if (lp != null) {
                    // The top margin is 10% of the first size value, the height is the other 90%,
                    // and the width is 92% of the second value. Values of 800 and 500 give 80, 720
                    // and 460.
                    int top = (int)(img_w*0.1f);
                    lp.height = img_w - top;
                    lp.topMargin = top;
                    lp.width = (int)(img_h*0.92f);
                    hint_layout.setLayoutParams(lp);
                    hint_layout.requestLayout();
                }
                return true;
            }
        });
        return v;
    }
}
