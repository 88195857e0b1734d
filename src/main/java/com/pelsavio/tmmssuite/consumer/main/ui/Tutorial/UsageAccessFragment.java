/*
 * Builds a tutorial page showing one image with a blinking marker that moves the hosting
 * PermissionTutorialActivity to its next page when tapped. A one-shot pre-draw listener places the
 * marker at a fractional point of the drawable's displayed area, using the same centring
 * arithmetic as UsageAccessEnableFragment but with its own pair of fraction resources.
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

public class UsageAccessFragment extends Fragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_app_info, container, false);
		final BlinkingPointView blinkingPoint = (BlinkingPointView)view.findViewById(R.id.blinking_anim);
		blinkingPoint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((PermissionTutorialActivity)getActivity()).goNextPage();
			}
		});

		final ImageView settingImage = (ImageView)view.findViewById(R.id.setting_image);
		settingImage.setImageResource(R.drawable.app_with_usage_access);
		settingImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed before computing so the margins are set only once.
						settingImage.getViewTreeObserver().removeOnPreDrawListener(this);

						int left = settingImage.getLeft();
						int top = settingImage.getTop();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)blinkingPoint.getLayoutParams();
						if (params != null) {
							int bpHeight = blinkingPoint.getHeight();
							int bpWidth = blinkingPoint.getWidth();
							int imageWidth = settingImage.getWidth();
							int imageHeight = settingImage.getHeight();
							Pair<Integer, Integer> heightAndWidth = ActivityUtil.getDrawableDisplaySize(settingImage);
							int verDrawHeight = heightAndWidth.first;
							int verDrawWidth = heightAndWidth.second;
							float top_rate = Float.parseFloat(getString(R.string.usage_access_top));
							float left_rate = Float.parseFloat(getString(R.string.usage_access_left));
							int topMargin = top + (int)(verDrawHeight*top_rate) - (int)(bpHeight*0.5F) + (imageHeight - verDrawHeight)/2;
							// Kept relative to the image and offset by left in setMargins.
							// Example: imageWidth 1080, verDrawWidth 900, left_rate 0.8, bpWidth
							// 40 gives 720 - 20 + 90 = 790 before left is added.
							int leftMargin = (int)(verDrawWidth*left_rate) - (int)(bpWidth*0.5F) + (imageWidth - verDrawWidth)/2;
							params.setMargins(left + leftMargin, topMargin, 0, 0);
							blinkingPoint.setLayoutParams(params);
							blinkingPoint.requestLayout();
						}
						// Returning true lets this frame draw; the new margins apply on the next
						// layout pass.
						return true;
					}
				});
		return view;
	}
}
