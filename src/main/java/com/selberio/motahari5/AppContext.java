/*
 * Extends the application class to start the SLS push client when the process starts, keeping
 * static handles to itself and to a LayoutInflater for code that has no Context.
 */
package com.selberio.motahari5;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import ir.sls.android.slspush.IFinishedInit;
import ir.sls.android.slspush.SLS;
import ir.sls.android.slspush.SlsApplication;

public class AppContext extends SlsApplication implements IFinishedInit {
	public static LayoutInflater inflater;

	public static AppContext GlobalContext = null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		GlobalContext = this;
		// The push service id comes from a string resource; passing this as the callback makes
		// finishedInit receive the result.
		String sid = getString(R.string.pushSID);
		// init SLS
		SLS.init(this, sid, this);

	    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void finishedInit(int result) {
        // Only -1 and 1 are logged; any other result code is ignored.
        switch (result) {
		case -1: // Get failed
			Log.i("baas", "Result failed");
			break;

		case 1: // Get ok
			Log.i("baas", "Result ok");
			break;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
