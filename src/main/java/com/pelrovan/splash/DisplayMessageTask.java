/*
 * Sends splash ad reports to the web service. Either constructor captures the report kind,
 * identity token and network type from a Splash or a MainActivity on the calling thread, and
 * doInBackground sends them later. adParameters and post are static, and InstallResultTask calls
 * them as well, adding a status field and posting to another endpoint.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// the view or click report (View_Click of the caller) of the ad AppConfig holds
class DisplayMessageTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	final String View_Click, identity, networkType;
	
	DisplayMessageTask(Splash splash, Context context){
		this.context = context;
		View_Click = splash.View_Click;
		// This constructor reads identity from Splash's static field, while the MainActivity one
		// reads it from the instance.
		identity = Splash.identity;
		networkType = splash.get_network(context);
	}
	
	DisplayMessageTask(MainActivity activity, Context context){
		this.context = context;
		View_Click = activity.View_Click;
		identity = activity.identity;
		networkType = activity.get_network(context);
	}
	
	/**
	 * Builds the form fields for the ad that AppConfig.adCode names, so load must have run for the
	 * intended ad before this is called.
	 */
	static ArrayList<NameValuePair> adParameters(Context context, String identity, String networkType){
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		postParameters.add(new BasicNameValuePair("phoneId1", new DeviceIdentifier(context).getDeviceId()));
		postParameters.add(new BasicNameValuePair("phoneId2", new AdvertisingIdProvider(context).getAdvertisingId()));
		postParameters.add(new BasicNameValuePair("packageName", context.getPackageName()));
		postParameters.add(new BasicNameValuePair("adId", AppConfig.adCode));
		postParameters.add(new BasicNameValuePair("networkType", networkType));
		// Reports the carrier of the registered network, which can be empty when there is no
		// network.
		postParameters.add(new BasicNameValuePair("carrierName", manager.getNetworkOperatorName()));
		postParameters.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
		postParameters.add(new BasicNameValuePair("model", Build.MODEL));
		postParameters.add(new BasicNameValuePair("sdkVersion", "" + Build.VERSION.SDK_INT));
		postParameters.add(new BasicNameValuePair("screenSize", DeviceInfo.getScreenSize(context)));
		postParameters.add(new BasicNameValuePair("Version", DeviceInfo.getAppVersion(context)));
		postParameters.add(new BasicNameValuePair("token_identity", identity));
		return postParameters;
	}
	
	// posts a report to ads.svc/splash/<report>; a failure becomes an error report
	static void post(Context context, String report, ArrayList<NameValuePair> postParameters, String where){
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		// The header list asks for JSON, but the response is never read.
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		try{
			String server = com.pelrovan.com.pelrovan.gen.AppConfig.getServerNumber(context);
			new HttpClient().request(HttpMethod.POST, "https://webservice" + server + ".pelrovan.com/ads.svc/splash/" + report, headers, postParameters);
		}
		catch (Exception e){
			// Each failure starts its own ErrorReportTask tagged with the caller's where text and
			// the "Splash" section.
			ErrorReportTask reporting = new ErrorReportTask(context);
			String[] error = {where, e.toString(), "Splash"};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				reporting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
			else
				reporting.execute(error);
			e.printStackTrace();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Only an exact "Click" selects click/; any other value, including "click", posts to
		// view/, and a null View_Click throws here.
		post(context, View_Click.equals("Click") ? "click/" : "view/", adParameters(context, identity, networkType), "splash view or click webservice");
		return null;
	}
}
