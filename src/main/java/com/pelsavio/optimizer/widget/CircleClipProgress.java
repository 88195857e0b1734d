/*
 * A FrameLayout that inflates a circle layout with front and back progress images, two ball
 * images, a percentage label and a WaveView. setProgress sets both progress fields to one value
 * and sends progressHandler an empty message. animateTo resets currentProgress to 0, stores the
 * target in maxProgress and starts a new thread running progressRunnable. The animating flag and
 * the two progress fields are the state these calls share with the handler and runnable.
 */
package com.pelsavio.optimizer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

@SuppressLint("HandlerLeak")
public class CircleClipProgress extends FrameLayout {

	WaveView waveView;	
	TextView percentageText;
	ImageView frontProgress;
	ImageView backProgress;
	ImageView leftBall;
	ImageView rightBall;	
	ClipDrawable frontClip;
	ClipDrawable backClip;	
	Context context;
	ClipProgressListener clipProgressListener;
	/**
	 * maxProgress starts at 10000 and is replaced by each animateTo or setProgress call.
	 */
	int currentProgress = 0;
	int maxProgress = 10000;
	int fillDrawableRes = R.drawable.img_battery_red;
	float waveLevel = 0f;
	boolean animating;
	
	public CircleClipProgress(Context context) {
		this(context, null, 0);
	}
	
	public CircleClipProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleClipProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	Handler progressHandler = new ProgressHandler(this);
	
	private Runnable progressRunnable = new ProgressRunnable(this);
	
	/**
	 * A zero duration with fillAfter applies the turn about the view's centre at once and keeps it
	 * after the animation ends.
	 */
	final RotateAnimation createRotation(float fromDegrees, float toDegrees) {
		final RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		animation.setDuration(0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
	
	private void initViews(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View clipLayout = inflater.inflate(R.layout.optimizer_circle_clip_layout, null);		
		addView(clipLayout);
		// front_progress and back_progress are found through this view, which works because
		// clipLayout was added just above.
		frontProgress = (ImageView)this.findViewById(R.id.front_progress);
		backProgress = (ImageView)this.findViewById(R.id.back_progress);
		leftBall = (ImageView)clipLayout.findViewById(R.id.imageview_battery_left_ball);
    	rightBall = (ImageView)clipLayout.findViewById(R.id.imageview_battery_right_ball);    	
    	percentageText = (TextView)clipLayout.findViewById(R.id.textview_battery_percentage);
		waveView = (WaveView)clipLayout.findViewById(R.id.waveview_battery);		   		
		this.context = context;
	}
	
	/**
	 * Fades out over 300 ms, while getVisiableAnimation fades in over 600 ms; fillAfter keeps the
	 * final alpha in both.
	 */
	final Animation getInVisiableAnimation() {
		final AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);		  
		animation.setDuration(300);
		animation.setFillAfter(true);
		return animation;
	}
	
	final Animation getVisiableAnimation() {
		final AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);		  
		animation.setDuration(600);
		animation.setFillAfter(true);
		return animation;
	}
	
	public void animateTo(int progress) {
		animating = true;
		currentProgress = 0;
		maxProgress = progress;
		(new Thread(progressRunnable)).start();
	}
	
	public void setClipProgressListener(ClipProgressListener clipListener) {
		this.clipProgressListener = clipListener;
	}

	public void setProgress(int progress) {
		// Both fields get the same value, so current already equals the target, and an empty
		// message 0 goes to progressHandler.
		animating = false;
		maxProgress = progress;
		currentProgress = progress;
		progressHandler.sendEmptyMessage(0);
	}	
	
}
