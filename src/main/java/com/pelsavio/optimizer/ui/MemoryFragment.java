/*
 * Runs the memory screen of the optimizer. A scan fills a list of running processes and a usage
 * ring, and cleaning reports the memory freed in a result panel with a done button. Each phase is
 * a HistoryState: callers store it with setState and apply it to the views with showState, which
 * onConfigurationChanged also replays after rebuilding the layout. The handler, system services,
 * adapter and animations are made once in onCreate, and views are found in onCreateView, so
 * onCreateView can run again without losing them. onStart starts the first scan only when this tab
 * is current and the state is still WAITING.
 */
package com.pelsavio.optimizer.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelsavio.optimizer.battery.BatteryMonitor;
import com.pelsavio.optimizer.estimate.calc.ExtendTimeCalculator;
import com.pelsavio.optimizer.release.calc.ReleaseCalculator;
import com.pelsavio.optimizer.util.ChargeStats;
import com.pelsavio.optimizer.util.ChargeStatsHelper;
import com.pelsavio.optimizer.util.MemoryCleaner;
import com.pelsavio.optimizer.util.OptimizerTextHelper;
import com.pelsavio.optimizer.widget.CircleProgressMemory;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemoryFragment extends OptimizerBaseFragment {

	MemoryHandler handler;	
	Context context;
	/**
	 * Raw list handed to processAdapter in onCreate; beginScan empties it before each scan.
	 */
	List runningProcesses = new ArrayList();
	/**
	 * FINISHED_SCAN sets this to totalMemory minus usedMemory, while onStart reads it from
	 * ChargeStatsHelper.getAvailableMemory.
	 */
	long optimizableSize = 0;	
	long totalMemory = 0;
	long usedMemory = 0;
	/**
	 * cleanedSize is what FINISHED_CLEAN shows as freed, and cleanCount is what feeds
	 * ReleaseCalculator there.
	 */
	long cleanedSize = 0;	
	int cleanCount = 0;	
	int pendingCount = 0;
	
	/**
	 * Value given to circleProgress in every showState case that draws the ring; beginScan resets
	 * it to 0.
	 */
	int progress = 0;
	
    /**
     * Set false by SCANNING and back to true by FINISHED_SCAN and UN_OPTIMIZEABLE.
     */
    boolean idle = true;
    
	PackageManager packageManager;
	ActivityManager activityManager;
	MemoryCleaner memoryCleaner;
		
	//UI	
	Button doneButton;
	ImageView scanningImage;
	Button optimizeButton;
	CircleProgressMemory circleProgress;
	TextView infoText;
	ListView processList;
    ProcessAdapter processAdapter;
    View resultLayout;
    private View releaseResultLayout;
    private TextView releaseText; 
    private TextView unitText; 
    private TextView extendBatteryText;
    
    TranslateAnimation slideDownAnimation;
	TranslateAnimation slideUpAnimation;
	
	ImageView translucenceImage;
	private ImageView horizontalShadow;
	private ImageView verticalShadow;
	private AdView adView;
	
	/**
	 * Given to optimizeButton while scanning, when the button is disabled; FINISHED_SCAN swaps in
	 * optimizeClickListener.
	 */
	View.OnClickListener scanClickListener = new ScanClickListener(this);
	
	private View.OnClickListener optimizeClickListener = new OptimizeClickListener(this);
	
	/**
	 * Posted on handler one second after each onResume and removed in onDestroy.
	 */
	Runnable refreshTask = new RefreshTask(this);
    
    private void refreshItem(View item, int index) {
    	processAdapter.refreshItem(index);
    }
    
    /**
     * On API level 8 and above this uses killBackgroundProcesses; older systems only offer
     * restartPackage.
     */
    private void killProcess(String packageName) {
    	if (Build.VERSION.SDK_INT >= 8) {
			activityManager.killBackgroundProcesses(packageName);			
		} else {
			activityManager.restartPackage(packageName);
		}    	
    }
        
    /**
     * Applies a HistoryState to the current views: each case sets visibility, button text and
     * listeners, and the ring progress where the ring is drawn.
     */
    final void showState(HistoryState memoryState) {
    	Logger.info("Memory State:" + memoryState.toString());
    	// getResources and getString throw while the fragment is not attached, so nothing is drawn
    	// until it is added.
    	if (!isAdded()) {
    		return;
    	}
		switch(memoryState) {
			
		case SCANNING:		
			translucenceImage.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			// The button is disabled just below, so taps do nothing until FINISHED_SCAN enables it
			// with optimizeClickListener.
			optimizeButton.setOnClickListener(scanClickListener);
			optimizeButton.setEnabled(false);
			optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
			optimizeButton.setText(R.string.optimizer_scanning);
			scanningImage.setVisibility(View.VISIBLE);			
			idle = false;
			scanningImage.startAnimation(slideDownAnimation);
			infoText.setVisibility(View.INVISIBLE);
			circleProgress.setProgress(progress);
			processList.setAdapter(processAdapter);
			break;
			
		case FINISHED_SCAN:
			translucenceImage.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			idle = true;
			scanningImage.clearAnimation();			
			scanningImage.setVisibility(View.GONE);
			// The button is enabled only when the scan left at least one item in the adapter.
			if (processAdapter.getItems().size() <= 0) {
				optimizeButton.setEnabled(false);				
				optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
			} else {
				optimizeButton.setEnabled(true);					
				optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_color));
			}			
			optimizeButton.setText(R.string.optimize);
			optimizeButton.setOnClickListener(optimizeClickListener);
			infoText.setVisibility(View.VISIBLE);
			// E.g. totalMemory 4,000 and usedMemory 3,000 give 1,000, printed by formatSize beside
			// the total in memory_meter_info.
			optimizableSize = totalMemory - usedMemory;
			infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			String infoString = getString(R.string.memory_meter_info, ChargeStatsHelper.formatSize(context, optimizableSize), ChargeStatsHelper.formatSize(context, totalMemory));
			infoText.setText(infoString);
			circleProgress.setProgress(progress);
			processList.setAdapter(processAdapter);
			break;
			
		case FINISHED_CLEAN:
			translucenceImage.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			releaseResultLayout.setVisibility(View.VISIBLE);
			optimizeButton.setVisibility(View.GONE);	
			// splitSize turns cleanedSize into separate value and unit strings for the two text
			// views.
			ChargeStats stats = ChargeStatsHelper.splitSize(context, cleanedSize);
			releaseText.setText(stats.value);
			unitText.setText(stats.unit);
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setEnabled(true);
			// The battery figures come from cleanCount, the number of cleaned processes, not from
			// cleanedSize.
			int reductionTime = ReleaseCalculator.calculate(cleanCount); 
			BatteryMonitor.getInstance(context).record(reductionTime);
			long extendTime = ExtendTimeCalculator.getExtendTime();
			// Integer division drops the remainder, e.g. 150 shows as 2.
			extendBatteryText.setText(String.valueOf(extendTime / 60));
			infoText.setVisibility(View.VISIBLE);
			infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_status_safe, 0, 0, 0);
			infoText.setText(R.string.memory_optimized_result);	
			resultLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_down_in));	
			translucenceImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
			circleProgress.setProgress(progress);
			processList.setAdapter(processAdapter);				
			break;
			
		case UN_OPTIMIZEABLE:
			idle = true;
			scanningImage.clearAnimation();			
			scanningImage.setVisibility(View.GONE);
			translucenceImage.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			// INVISIBLE hides the freed-memory figures but keeps their space, so the panel keeps
			// its shape while showing the already-optimized message.
			releaseResultLayout.setVisibility(View.INVISIBLE);
			optimizeButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setEnabled(true);
			infoText.setVisibility(View.VISIBLE);
			infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_status_safe, 0, 0, 0);
			infoText.setText(R.string.memory_already_optimized);
			resultLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_down_in));	
			translucenceImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
			circleProgress.setProgress(progress);
			break;
			
		case RESCAN:
			// resultLayout is made visible so its slide-out can be seen; what follows the
			// slide-out is left to RescanAnimationListener.
			final Animation resultSlideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
			resultSlideUpAnimation.setAnimationListener(new RescanAnimationListener(this));						
			resultLayout.setVisibility(View.VISIBLE);
			resultLayout.startAnimation(resultSlideUpAnimation);	
			translucenceImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_out));
			break;
			
		// WAITING and any other state leave the views untouched.
		case WAITING:
		default:
			break;
		}		
	}
    
    /**
     * Resets progress, usedMemory and the process list and marks the adapter as scanning, so the
     * view is already in scanning form when a new ScanThread starts.
     */
    private void beginScan() {
    	progress = 0;
    	usedMemory = 0;
    	circleProgress.setProgress(progress);
    	runningProcesses.clear();
    	processAdapter.setScanning(true);
    	processAdapter.notifyDataSetChanged();
    	// The state is stored before it is drawn, so a later getState, such as the replay in
    	// onConfigurationChanged, sees SCANNING.
    	setState(HistoryState.SCANNING);
    	showState(HistoryState.SCANNING);
    	(new ScanThread(this)).start();
    }
    
    /**
     * Both animations move only vertically: slideDownAnimation shifts the view from its place to
     * half the parent's height above it over 500 ms, and slideUpAnimation brings it back over 300
     * ms; their listeners decide what follows.
     */
    private void initAnimations() {
		slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.5f);
		slideDownAnimation.setDuration(500);
		slideDownAnimation.setAnimationListener(new ScanAnimationListener(this));				
		
		slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0f);
		slideUpAnimation.setDuration(300);
		slideUpAnimation.setAnimationListener(new ResultAnimationListener(this));
	}
    
    /**
     * Any exception thrown while starting the scan is dropped, so the caller sees no failure.
     */
    @Override
    public void startScan() {
    	try {
    		beginScan();
    	} catch (Exception ex) {
    		//do nothing
    	}
    }
    
    /**
     * Rebuilds the layout in place: the old children are removed, onCreateView inflates a fresh
     * tree and reassigns every view field, and showState then applies the stored state to the new
     * views, which start from their layout defaults. Shadows are updated for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)  {
		Logger.info("Memory onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	    final LayoutInflater inflater = LayoutInflater.from(getActivity());
	    final ViewGroup parent = (ViewGroup) getView();
	    parent.removeAllViewsInLayout();
	    final View child = onCreateView(inflater, parent, null);
	    parent.addView(child);	
	    showState(getState());	
	    OptimizerTextHelper.updateShadows(newConfig, horizontalShadow, verticalShadow);
	}
    
    /**
     * fragmentId 1 is the value isCurrentFragment compares with the host's current index. context
     * holds the application context, not the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		fragmentId = 1;
		handler =  new MemoryHandler(this);
		activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getActivity().getPackageManager();
		memoryCleaner = new MemoryCleaner(getActivity().getApplicationContext());
		context = getActivity().getApplicationContext();
		setState(HistoryState.WAITING);		
		processAdapter = new ProcessAdapter(getActivity(), runningProcesses);
		initAnimations();
    }

    /**
     * Only finds views and wires their listeners; what they show comes from showState or onStart.
     * context is already set because onCreate runs first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        super.onCreateView(inflater, container, savedInstanceState);                
        View root = inflater.inflate(R.layout.optimizer_memory_fragment, container, false);
        circleProgress = (CircleProgressMemory) root.findViewById(R.id.imageview_memory_circle);
        infoText = (TextView) root.findViewById(R.id.textview_memory_info);
        optimizeButton = (Button) root.findViewById(R.id.button_memory_optimize);        
        processList = (ListView) root.findViewById(R.id.listview_running_process);
        processList.setOnItemClickListener(new ProcessItemClickListener(this));
        resultLayout = root.findViewById(R.id.layout_memory_result);   
        releaseResultLayout = root.findViewById(R.id.layout_memory_release_result);
        extendBatteryText = (TextView) root.findViewById(R.id.textview_memory_extend_battery);
        releaseText = (TextView) root.findViewById(R.id.textview_memory_release);
    	unitText = (TextView) root.findViewById(R.id.textview_memory_unit);
    	scanningImage = (ImageView) root.findViewById(R.id.imageview_memory_scanning);
        doneButton = (Button) root.findViewById(R.id.button_memory_done);
        doneButton.setOnClickListener(new DoneClickListener2(this));
        horizontalShadow = (ImageView)root.findViewById(R.id.horizontal_drop_shadow);
        verticalShadow = (ImageView)root.findViewById(R.id.vertical_drop_shadow);
        translucenceImage = (ImageView)root.findViewById(R.id.imageview_translucence);
        OptimizerTextHelper.updateShadows(getResources().getConfiguration(), horizontalShadow, verticalShadow);
        adView = (AdView)root.findViewById(R.id.adView);
        AdLoader.load(context, adView);
        // For any language other than Japanese or English the button text drops to 10 scaled
        // pixels, the unit setTextSize(float) uses.
        String local = Locale.getDefault().getLanguage();
        if (!local.equalsIgnoreCase("ja") && !local.equalsIgnoreCase("en")) {
        	optimizeButton.setTextSize(10);
        }
        return root;
    }
    
    /**
     * Removing refreshTask keeps it from running after the fragment is gone.
     */
    @Override
    public void onDestroy() {
    	adView.destroy();
        super.onDestroy();
        pendingCount = 0;
		handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // Removing before posting keeps repeated onResume calls from stacking more than one
        // pending refresh from here.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Otherwise the ring and list are redrawn from the stored fields instead of scanning
        // again.
        if (isCurrentFragment() && getState() == HistoryState.WAITING) {
        	startScan();
        } else {
			circleProgress.setProgress(progress);
			processList.setAdapter(processAdapter);
			// Skipped while totalMemory still holds its starting 0. usedMemory becomes total minus
			// available, so total 4,000 and available 1,000 give 3,000, and the text shows 1,000
			// of 4,000.
			if (totalMemory > 0) {
				infoText.setVisibility(View.VISIBLE);
				optimizableSize = ChargeStatsHelper.getAvailableMemory(context);
		    	totalMemory = ChargeStatsHelper.getTotalMemory();
		    	usedMemory = totalMemory - optimizableSize;
				String infoString = getString(R.string.memory_meter_info, ChargeStatsHelper.formatSize(context, optimizableSize), ChargeStatsHelper.formatSize(context, totalMemory));
				infoText.setText(infoString);
			}        	
        }
    }
}
