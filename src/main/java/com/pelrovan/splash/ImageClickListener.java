/*
 * Sends any tap on the attached view to SplashAgain.goToVisitsaz on the stored activity.
 */
package com.pelrovan.splash;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
	final SplashAgain activity;
	
	ImageClickListener(SplashAgain activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.goToVisitsaz();
	}
}
