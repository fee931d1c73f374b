/*
 * Dialog button listener that closes the activity it holds by calling finish when the button is
 * pressed.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogFinishListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
