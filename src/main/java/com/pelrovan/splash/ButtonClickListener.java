/*
 * Routes any tap on the attached view to SplashAgain.start_intent on the stored activity.
 */
package com.pelrovan.splash;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final SplashAgain activity;
	
	ButtonClickListener(SplashAgain activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.start_intent();
	}
}
