package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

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
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		ArrayList<NameValuePair> postParameters = DisplayMessageTask.adParameters(context, identity, networkType);
		postParameters.add(new BasicNameValuePair("status", codes[0]));
		try{
			String server = com.pelrovan.com.pelrovan.gen.AppConfig.getServerNumber(context);
			new HttpClient().request(HttpMethod.POST, "http://webservice" + server + ".pelrovan.com/ads.svc/splash/install/", headers, postParameters);
		}
		catch (Exception e){
			ErrorReportTask reporting = new ErrorReportTask(context);
			String[] report = {"splash install webservice", e.toString(), "Splash"};
			if (Build.VERSION.SDK_INT >= 11)
				reporting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
			else
				reporting.execute(report);
			e.printStackTrace();
		}
		return null;
	}
}
