/*
 * View click listener that runs start_intent on the activity it holds each time its view is
 * tapped.
 */
package com.pelrovan.splash;

import android.view.View;

class StartIntentClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	StartIntentClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.start_intent();
	}
}
