/*
 * A tap calls start_intent on the activity it holds again; this class keeps no try count of its
 * own.
 */
package com.pelrovan.splash;

import android.view.View;

class StartIntentRetryListener implements View.OnClickListener {
	final MainActivity activity;
	
	StartIntentRetryListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.start_intent();
	}
}
