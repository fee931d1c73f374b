/*
 * Fetches count splash ads in the background, each request carrying the device id, package name,
 * app version and identity token. Each ad's text is saved to files/ and then parsed through
 * AppConfig, whose static fields are reset and reloaded for every ad; if that ad's adType is
 * "image", its picture is downloaded as well. Any failure ends the loop and, unless the loaded
 * config disables reports, starts an error report.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AdLoadTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Static, so after a full loop it reflects the last ad loaded, which is xml0.
	 */
	static boolean imageMode = false;
	final Context context;
	final int count;
	
	AdLoadTask(Context context, int count){
		this.context = context;
		this.count = count;
	}
	
	// ad i: xml<i>.xml (AppConfig's key=value lines) and, for an image ad, img<i>.jpg, saved under the same names in files/
	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("phoneId1", new DeviceIdentifier(context).getDeviceId()));
		param.add(new BasicNameValuePair("packageName", context.getPackageName()));
		param.add(new BasicNameValuePair("Version", DeviceInfo.getAppVersion(context)));
		param.add(new BasicNameValuePair("token_identity", com.pelrovan.com.pelrovan.gen.AppConfig.identity));
		String server = "https://webservice" + com.pelrovan.com.pelrovan.gen.AppConfig.getServerNumber(context) + ".pelrovan.com/ads.svc/splash/";
		
		try{
			for (int i = count - 1; i >= 0; i--){ // xml0 is loaded last: it is the one shown
				String ad = new HttpClient().request(HttpMethod.GET, server + "xml" + i + ".xml", headers, param);
				FileOutputStream xml = new FileOutputStream(new File(context.getFilesDir(), "xml" + i + ".xml"));
				xml.write(ad.getBytes("UTF-8"));
				xml.close();
				
				// Resetting first makes keys absent from this ad's file read as defaults rather
				// than values left from the previous ad.
				AppConfig.initialize();
				AppConfig.load("xml" + i + ".xml");
				imageMode = AppConfig.adType.equals("image");
				
				if (imageMode){
					HttpClient.download(server + "img" + i + ".jpg", new File(context.getFilesDir(), "splash_ad/img" + i + ".jpg"));
				}
			}
		}
		catch (Exception e){
			// reportDisabled holds whatever the last loaded ad set; a failure before the first
			// load reads the value from before this task ran.
			if (!AppConfig.reportDisabled){
				ErrorReportTask reporting = new ErrorReportTask(context);
				String[] report = {"splash ad load", e.toString(), "Splash"};
				// executeOnExecutor exists from Honeycomb on; older platforms fall back to
				// execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					reporting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
				else
					reporting.execute(report);
			}
			e.printStackTrace();
		}
		return null;
	}
}
