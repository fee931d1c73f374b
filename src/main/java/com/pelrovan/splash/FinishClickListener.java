/*
 * View click listener that ends the activity it holds by calling finish on tap.
 */
package com.pelrovan.splash;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	FinishClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
