/*
 * Node of a tutorial page chain, holding one fragment and its neighbours.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.support.v4.app.Fragment;

public class TutorialPage {
	public TutorialPage next;
	public TutorialPage previous;
	public Fragment fragment;
}
