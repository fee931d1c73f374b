/*
 * schedule posts this runnable to the main looper, so tryAgain(counter) runs on the UI thread
 * delayMs milliseconds later.
 */
package com.pelrovan.splash;

import android.os.Handler;
import android.os.Looper;

// an install reminder: after delayMs opens SplashAgain
class InstallRetryTask implements Runnable {
	final MainActivity activity;
	final int counter, delayMs;
	
	InstallRetryTask(MainActivity activity, int counter, int delayMs){
		this.activity = activity;
		this.counter = counter;
		this.delayMs = delayMs;
	}
	
	void schedule(){
		new Handler(Looper.getMainLooper()).postDelayed(this, delayMs);
	}
	
	@Override
	public void run() {
		activity.tryAgain(counter);
	}
}
