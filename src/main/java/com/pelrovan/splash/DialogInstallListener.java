/*
 * Dialog button listener that first reports install result code "1" through the activity, then
 * calls the activity's terminate method.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

class DialogInstallListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DialogInstallListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.install_result("1");
		activity.terminate();
	}
}
