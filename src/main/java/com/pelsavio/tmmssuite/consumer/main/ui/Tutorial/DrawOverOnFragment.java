/*
 * Builds one tutorial page that shows a settings image and places a tappable blinking marker over
 * a chosen point on it; tapping the marker asks the hosting PermissionTutorialActivity to move to
 * its next page. The marker can only be placed once the image has been laid out, so a one-shot
 * pre-draw listener reads the image bounds, scales them by two fractions kept as string resources,
 * and writes the result into the marker's RelativeLayout margins.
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

public class DrawOverOnFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_app_info, container, false);

        final BlinkingPointView blinkingPoint = (BlinkingPointView)view.findViewById(R.id.blinking_anim);
        // The cast assumes the host is PermissionTutorialActivity; under any other activity the
        // tap throws ClassCastException.
        blinkingPoint.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((PermissionTutorialActivity)getActivity()).goNextPage();
            }
        });

        final ImageView touchImage = (ImageView)view.findViewById(R.id.setting_touch);
        touchImage.setImageDrawable(getResources().getDrawable(R.drawable.usage_access_touched));
        touchImage.setVisibility(View.VISIBLE);

        final ImageView settingImage = (ImageView)view.findViewById(R.id.setting_image);
        settingImage.setImageDrawable(getResources().getDrawable(R.drawable.draw_over_other_apps_normal));
        settingImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the positioning runs for the first frame only; left
                        // registered, it would recompute margins and request layout before every
                        // draw.
                        settingImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int height = settingImage.getMeasuredHeight();
                        int width = settingImage.getMeasuredWidth();
                        int left = settingImage.getLeft();
                        int top = settingImage.getTop();
                        // Only the second element of the pair is used, as the drawable's displayed
                        // width; the drawable is treated as centred in the view, so (width -
                        // drawWidth) / 2 is the gap on each side.
                        int drawWidth = ActivityUtil.getDrawableDisplaySize(settingImage).second;
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)blinkingPoint.getLayoutParams();
                        if (lParams != null) {
                            int bpHeight = blinkingPoint.getHeight();
                            int bpWidth = blinkingPoint.getWidth();
                            // The fractions are string resources parsed here, so a value that is
                            // not a valid float makes parseFloat throw NumberFormatException.
                            float top_rate = Float.parseFloat(getString(R.string.draw_over_on_top));
                            float left_rate = Float.parseFloat(getString(R.string.draw_over_on_left));
                            // Example: left 0, width 1000, drawWidth 800, left_rate 0.5 gives 0 +
                            // 100 + 400 = 500, the drawable's horizontal middle; setMargins then
                            // subtracts half the marker width so the marker is centred on that
                            // point.
                            int leftMargin = left + (width - drawWidth) / 2 + (int) (drawWidth * left_rate);
                            // Vertically the fraction scales the whole view height, not the
                            // drawable height, and half the marker height is subtracted so the
                            // marker's centre sits on the point.
                            int topMargin = top + (int) (height * top_rate) - (int) (bpHeight * 0.5F);
                            lParams.setMargins(leftMargin - (int) (bpWidth * 0.5F), topMargin, 0, 0);
                            blinkingPoint.setLayoutParams(lParams);
                            blinkingPoint.requestLayout();
                        }
                        // Returning true lets this frame draw; the new margins take effect on the
                        // layout pass that requestLayout triggers.
                        return true;
                    }
                });
        return view;
    }
}
