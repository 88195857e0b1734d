/*
 * Base for the optimizer's tab fragments. It holds the tab's id, a HistoryState that starts at
 * WAITING, and the host activity as the OnOptimizeStatusListener that dispatchOptimizeStatus calls
 * when set.
 */
package com.pelsavio.optimizer.ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class OptimizerBaseFragment extends SherlockFragment {

	 public int fragmentId;
	 protected OnOptimizeStatusListener statusListener;
	 private HistoryState state = HistoryState.WAITING;
	 
	 public abstract void startScan();
	 
	 public void dispatchOptimizeStatus(int RTypeEnum, boolean enable) {
			if (statusListener != null) {
				statusListener.onOptimizeStatusChanged(RTypeEnum, enable);
			}
	}
	 
	 public void setState(HistoryState state) {
		this.state = state;
	 }
	 
	 public HistoryState getState() {
		 return this.state;
	 }
		
	 public int getFragmentId() {
		 return this.fragmentId;
	 }
	 
	    /**
	     * False when detached, since getActivity is then null, or when the host's current index
	     * differs from fragmentId.
	     */
	    public boolean isCurrentFragment() {
	    	OptimizerMainEntry mainEntry = (OptimizerMainEntry) getActivity();
			if (mainEntry != null && mainEntry.getCurrentIndex() == getFragmentId()) {
	        	return true;
			}
			return false;
		}
	
	    @Override
	    public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				statusListener = (OnOptimizeStatusListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnOptimizeStatusListener");
			}
		}
}
