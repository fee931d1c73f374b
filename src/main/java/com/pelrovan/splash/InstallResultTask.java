/*
 * Posts an install status for the current ad. It takes the ad and device fields from
 * DisplayMessageTask.adParameters, appends the code passed to execute, and sends them to the
 * install/ endpoint. Either constructor reads the identity and network type on the calling thread.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// run with a result code: "1" download cancelled, "2" installed, "3" not installed
class InstallResultTask extends AsyncTask<String, Void, Void> {
	final Context context;
	final String identity, networkType;
	
	InstallResultTask(MainActivity activity, Context context){
		this.context = context;
		identity = activity.identity;
		networkType = activity.get_network(context);
	}
	
	InstallResultTask(SplashAgain activity, Context context){
		this.context = context;
		identity = activity.identity;
		networkType = activity.get_network(context);
	}
	
	@Override
	protected Void doInBackground(String... codes) {
		ArrayList<NameValuePair> postParameters = DisplayMessageTask.adParameters(context, identity, networkType);
		// Only codes[0] is read, so execute must be given at least one code.
		postParameters.add(new BasicNameValuePair("status", codes[0]));
		DisplayMessageTask.post(context, "install/", postParameters, "splash install webservice");
		return null;
	}
}
