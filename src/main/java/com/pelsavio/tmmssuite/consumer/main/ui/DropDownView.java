/*
 * A vertical LinearLayout that holds one row view per ActionType, keyed by the type's ordinal, and
 * slides itself in from above or back out with translate animations of its own height. show and
 * hide act only when the stored status differs. show marks the view SHOW and visible at once,
 * while hide only starts the animation. Children are drawn shifted up by scrollOffset.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pelsavio.tmmssuite.util.LogTags;

import java.util.HashMap;
import java.util.Map;

/**
 * View class for required action drop down menu
 */
public class DropDownView extends LinearLayout {
	
	private final String logTag = LogTags.makeTag(DropDownView.class);
	
    // use to store views and use them to add to drop down menu
    private Map actionViews = new HashMap(4);
    
    /**
     * Starts as HIDE; the fragment reads it to decide whether showDropDown or hideDropDown may
     * run.
     */
    private DropDownStatus currentStatus = DropDownStatus.HIDE;
    
	private final int animationDuration = 600;
	
	private Animation.AnimationListener showListener;
	private Animation.AnimationListener hideListener;
	private Animation showAnimation;
	private Animation hideAnimation;
	// set to 2 whenever a show or hide animation starts
	int animationState = 0;
	  
	private int touchSlop;
	private int scrollOffset = 0;

    public DropDownView(Context context, AttributeSet attriSet) {
        super(context, attriSet);
        setOrientation(VERTICAL);
        
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        showListener = new ShowAnimationListener(this);
        hideListener = new HideAnimationListener(this);

        // Slides from one own height above (-1 relative to self) to the resting place over 400 ms,
        // that is animationDuration minus 200, speeding up as it goes; hideAnimation runs the
        // reverse path with the same timing.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(animationDuration - 200);
        showAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        showAnimation.setAnimationListener(showListener);
  
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        hideAnimation.setDuration(animationDuration - 200);
        hideAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        hideAnimation.setAnimationListener(hideListener);           
    }
    
    final void setCurrentStatus(final DropDownStatus status) {
        currentStatus = status;
    }
    
    public void show() {
    	if (!currentStatus.equals(DropDownStatus.SHOW)) {
      		// The status becomes SHOW as soon as the animation starts, not when it ends.
      		animationState = 2;
    		startAnimation(showAnimation);
    		
	        setVisibility(VISIBLE);
	        setCurrentStatus(DropDownStatus.SHOW);
    	}
    }
    
    public void removeActionView(ActionType action) {
        View v = (View)actionViews.get(Integer.valueOf(action.ordinal()));
        if (v == null) {
            Log.w(logTag, action + " isn't exist for remove");
            return;
        }
        
        removeView(v);
        actionViews.remove(Integer.valueOf(action.ordinal()));
    }
    
    public void setActionClickListener(ActionType action, OnClickListener l) {
        View v = getActionView(action);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }
    
    public void addActionView(ActionType action, View v) {
        View view = (View)actionViews.get(Integer.valueOf(action.ordinal()));
        if (view != null) {
            // A duplicate type replaces the old row: the old view leaves the layout and the new
            // one is appended at the end, so the row can change position.
            Log.w(logTag, action + " already exists");
            // update, remove first and then put
            removeActionView(action);
        }

        actionViews.put(Integer.valueOf(action.ordinal()), v);
        addView(v);
    }
    
    public View getActionView(ActionType action) {
        View v = (View)actionViews.get(Integer.valueOf(action.ordinal()));
        if (v == null) {
            Log.w(logTag, action + " isn't exist for read");
            return null;
        }
        return v;
    }
    
    public void hide() {
    	if (!currentStatus.equals(DropDownStatus.HIDE)) {
       		animationState = 2;
    		// The status is not changed here, so the view still reports SHOW while it is hiding.
    		startAnimation(hideAnimation);
    	}
    }

    public void removeAllActionViews() {
        // Clears the map and every child, including any child added outside addActionView.
        actionViews.clear();
        removeAllViews();
    }
    
    /**
     * Draws the children shifted up by the scroll offset.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Saving and restoring the canvas keeps the translation from affecting later drawing; with
    	// scrollOffset 10 the children draw 10 pixels higher.
    	canvas.save();
    	canvas.translate(0, -scrollOffset);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    public DropDownStatus getCurrentDropDownStatus() {
        return currentStatus;
    }
}
