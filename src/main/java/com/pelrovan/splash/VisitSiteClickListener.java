/*
 * View click listener that calls goToVisitsaz on the activity it holds whenever its view is
 * tapped.
 */
package com.pelrovan.splash;

import android.view.View;

class VisitSiteClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	VisitSiteClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		activity.goToVisitsaz();
	}
}
