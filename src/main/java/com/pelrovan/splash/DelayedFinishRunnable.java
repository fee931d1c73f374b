package com.pelrovan.splash;

// some time after the installer opened: reports whether the ad's app got installed
class DelayedFinishRunnable implements Runnable {
	final SplashAgain activity;
	
	DelayedFinishRunnable(SplashAgain activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.isAppInstalled(AppConfig.packageName))
			activity.install_result("2");
		else
			activity.install_result("3");
	}
}
