/*
 * Fragment base that forwards the framework's view-creation and activity-created callbacks,
 * arguments unchanged, to the abstract repOnCreateView and repOnActivityCreated hooks that
 * subclasses implement.
 */
package com.zentevio.mobile.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobileapp.framework.GFragment;

public abstract class RepBaseFrag extends GFragment {
	@Override
	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Whatever view the subclass returns goes straight back to the framework without checks.
		return repOnCreateView(inflater, container, savedInstanceState);	
	} 
	
	abstract public View repOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	
	@Override
	public void gapiOnActivityCreated(Bundle savedInstanceState) {
		repOnActivityCreated(savedInstanceState);
	}
	
	abstract public void repOnActivityCreated(Bundle savedInstanceState);
}
