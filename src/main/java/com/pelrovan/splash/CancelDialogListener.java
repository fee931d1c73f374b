/*
 * Click listener that forwards a tap on its view to cancelDialog on the activity it holds.
 */
package com.pelrovan.splash;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	final MainActivity activity;
	
	CancelDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.cancelDialog();
	}
}
