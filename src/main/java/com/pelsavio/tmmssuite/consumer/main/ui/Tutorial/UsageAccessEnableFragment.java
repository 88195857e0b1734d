/*
 * Builds a tutorial page with a settings image and a blinking marker over a point on it. Tapping
 * the marker hides it, shows the touched image, and after two seconds reveals a hint panel whose
 * repeat button asks the hosting PermissionTutorialActivity to move to its next page. A one-shot
 * pre-draw listener positions the marker and sizes the hint panel from the drawable's displayed
 * size once the image has been laid out.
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

public class UsageAccessEnableFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_app_info, container, false);
		final BlinkingPointView blinkingPoint = (BlinkingPointView)view.findViewById(R.id.blinking_anim);
		final ImageView touchImage = (ImageView)view.findViewById(R.id.setting_touch);
		final ImageView settingImage = (ImageView)view.findViewById(R.id.setting_image);
		settingImage.setImageResource(R.drawable.usage_access_normal);
		touchImage.setImageResource(R.drawable.usage_access_touched);
		final RelativeLayout hintLayout = (RelativeLayout)view.findViewById(R.id.setting_hint);
		Button repeatButton = (Button)view.findViewById(R.id.btn_repeat);
		TextView thankText = (TextView)view.findViewById(R.id.tv_thank);
		TextView desc1Text = (TextView)view.findViewById(R.id.tv_des_1);
		TextView desc2Text = (TextView)view.findViewById(R.id.tv_des_2);
		// Each text is a format string filled with another string resource; the second description
		// is parsed as HTML so its markup renders.
		thankText.setText(getString(R.string.hint_thank,getString(R.string.key_the_usage_access)));
		desc1Text.setText(getString(R.string.hint_desc_1,getString(R.string.key_the_usage_access_setting)));
		desc2Text.setText(Html.fromHtml(getString(R.string.hint_desc_2,getString(R.string.turn_on_now))));
		
		repeatButton.setClickable(true);
		repeatButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((PermissionTutorialActivity)getActivity()).goNextPage();
			}
		});
		blinkingPoint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				blinkingPoint.setVisibility(View.GONE);
				touchImage.setVisibility(View.VISIBLE);
				// The marker and touched image change at once, while the hint panel follows 2000
				// ms later on the tapped view's message queue.
				v.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        hintLayout.setVisibility(View.VISIBLE);
                    }
                }, 2000);
			}
		});

		settingImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed before computing so the marker and hint are sized once, not
						// before every frame.
						settingImage.getViewTreeObserver().removeOnPreDrawListener(this);

						int left = settingImage.getLeft();
						int top = settingImage.getTop();
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)blinkingPoint.getLayoutParams();
						if (lParams != null) {
							int bpHeight = blinkingPoint.getHeight();
							int bpWidth = blinkingPoint.getWidth();
							int imageWidth = settingImage.getWidth();
							int imageHeight = settingImage.getHeight();
							// first is used as the drawn height and second as the drawn width;
							// their differences from the view size give the centring gaps added
							// below.
							Pair<Integer, Integer> heightAndWidth = ActivityUtil.getDrawableDisplaySize(settingImage);
							int verDrawHeight = heightAndWidth.first;
							int verDrawWidth = heightAndWidth.second;
							float top_rate = Float.parseFloat(getString(R.string.usage_access_enable_top));
							float left_rate = Float.parseFloat(getString(R.string.usage_access_enable_left));
							// Example: top 0, imageHeight 1200, verDrawHeight 1000, top_rate 0.3,
							// bpHeight 40 gives 0 + 300 - 20 + 100 = 380, centring the marker 30%
							// down the drawable.
							int topMargin = top + (int)(verDrawHeight*top_rate) - (int)(bpHeight*0.5F) + (imageHeight - verDrawHeight)/2;
							// Same calculation horizontally; unlike DrawOverOnFragment, the
							// half-marker offset is already inside leftMargin, so setMargins uses
							// it as is.
							int leftMargin = left + (int)(verDrawWidth*left_rate) - (int)(bpWidth*0.5F) + (imageWidth - verDrawWidth)/2;
							lParams.setMargins(leftMargin, topMargin, 0, 0);
							blinkingPoint.setLayoutParams(lParams);
							blinkingPoint.requestLayout();
							
							RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams)hintLayout.getLayoutParams();
							if (hintParams != null) {
								// The hint starts 10% down the drawable, fills the remaining 90%
								// of its height and takes 92% of its width; with verDrawHeight
								// 1000 and verDrawWidth 800 that is topMargin 100, height 900,
								// width 736.
								int topHeight = (int)(verDrawHeight*0.1F);
								hintParams.height = verDrawHeight-topHeight;
								hintParams.topMargin = topHeight;
								hintParams.width = (int)(verDrawWidth*0.92F);
								hintLayout.setLayoutParams(hintParams);
								hintLayout.requestLayout();
							}
						}
						return true;
					}
				});
		return view;
	}
}
