/*
 * Base fragment with typed lookups of views in the host activity, a short toast and a title setter
 * for its subclasses.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class FragmentBase extends Fragment {
    
    protected final ProgressBar findProgressBar(int id) {
        // The find helpers go through getActivity() without a null check, so they work only while
        // the fragment is attached. setActivityTitle is the only helper that skips the call when
        // there is no activity.
        return ((ProgressBar) getActivity().findViewById(id));
    }
    
    protected final void showToast(final String text) {
        // The toast uses the application context held under AppKeys.appContextKey, not the
        // activity, so it does not need the fragment to be attached.
        Toast.makeText(ActionRunner.getValue(AppKeys.appContextKey), text, Toast.LENGTH_SHORT).show();
    }
    
    protected final TextView findTextView(int id) {
        return ((TextView) getActivity().findViewById(id));
    }
    
    protected final void setActivityTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }
    
    protected final ImageView findImageView(int id) {
        return (ImageView) getActivity().findViewById(id);
    }
    
    protected final View findView(int id) {
        return (View) getActivity().findViewById(id);
    }
    
    /**
     * Empty click hook that subclasses may override.
     */
    public void onClick(View v) {
    
    }
}
