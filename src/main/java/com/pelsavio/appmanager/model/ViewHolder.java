package com.pelsavio.appmanager.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the pre-installed list: its title, its apps, and the row view that shows it;
 * getPosition is the number of apps in the group.
 */
public class ViewHolder {
    private final String title;
    private final List<EnabledAppItem> apps = new ArrayList<EnabledAppItem>();
    private View view;

    public ViewHolder(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
    public List<EnabledAppItem> getApps() { return apps; }
    public int getPosition() { return apps.size(); }
    public View getView() { return view; }
    public void setView(View view) { this.view = view; }
}
