package com.pelsavio.appmanager.ui;

import android.view.View;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * The expand arrow of a group row of the pre-installed list (app_manager_group).
 */
class GroupViewHolder {
    static void setExpandIcon(View groupView, boolean expanded) {
        ImageView icon = groupView == null ? null : (ImageView) groupView.findViewById(R.id.iv_group_expand);
        if (icon != null) {
            icon.setImageResource(expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        }
    }
}
