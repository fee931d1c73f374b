/*
 * Object an app creates to set up and show a splash ad. The constructor passes the context to
 * AppConfig and resets its defaults. Only if the device is online at that moment does it start an
 * AdLoadTask in the background. Display later checks the network, the download_install case and a
 * static show counter. It then either fires a device intent chosen by AppConfig.action or starts
 * MainActivity with the image and XML names for the current index. Each intent launch that does
 * not throw starts a DisplayMessageTask; identity and index are static, so every instance shares
 * them.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.pelrovan.admob.click.Visiblity;
import com.pelrovan.com.pelrovan.gen.MarketLinkBuilder;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;

public class Splash {
	Context context;
	/**
	 * count is fixed at 1 and passed to AdLoadTask; index is static, so each new Splash resets it
	 * to 0 for all instances, and Display uses it both as a one-shot gate and as a file-name
	 * suffix.
	 */
	final int count; static int index;
	public static String identity = "";
	/**
	 * Static and overwritten by every construction, so it holds the network state seen by the most
	 * recently built instance.
	 */
	public static Boolean WasOnlineFirst = false;
	String View_Click = "View";
	
	public Splash(Context cx){
		context = cx;
		count = 1;
		index = 0;
		AppConfig.context = cx;
		
		// initialize the default config
		AppConfig.initialize();
		
		// Ad state depends on the first network state, is it online or offline?
		WasOnlineFirst = (new NetworkChecker()).isConnected(cx);
		
		if (WasOnlineFirst){ // online in the first place
			AdLoadTask adLoader = new AdLoadTask(cx, count);
			
			// On API 11 and up, the thread-pool executor lets this task run alongside other
			// AsyncTasks; older releases only offer execute.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				adLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				adLoader.execute();
		}
	}
	
	private void senddisplaymessage() {
		
		// View_Click goes back to "View" each time, before a new DisplayMessageTask is created
		// with this instance and the context.
		View_Click = "View";
		DisplayMessageTask impressions = new DisplayMessageTask(this, context);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			impressions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			impressions.execute();
		
	}
	
	
	/**
	 * Builds and starts one intent based on AppConfig.action, aimed at AppConfig.actionData. A
	 * view report follows only when startActivity returned normally, because the report call comes
	 * after it and every exception, including no matching app, is swallowed by the catch below.
	 */
	private void start_intent() {
		MarketLinkBuilder markets = new MarketLinkBuilder();
		
		markets.initialize(context);
		String Type = AppConfig.adType;
		
		try{
			switch(AppConfig.action){
				case "video":
				Intent intent_video = new Intent(Intent.ACTION_VIEW);
				intent_video.setDataAndType(Uri.parse(AppConfig.actionData), "video/*");
				context.startActivity(intent_video);	
				senddisplaymessage();
				break;
		
				case "call":
				Intent intent_call = new Intent(Intent.ACTION_VIEW);
				// actionData is taken as a bare number and gets the tel: scheme added here;
				// ACTION_VIEW with a tel: URI, unlike ACTION_CALL, does not dial by itself.
				intent_call.setData(Uri.parse("tel:"+AppConfig.actionData));
				context.startActivity(intent_call);	
				senddisplaymessage();
				break;
					
				case "sms":
				Intent intent_sms = new Intent(Intent.ACTION_VIEW);
				intent_sms.setType("vnd.android-dir/mms-sms");
				// Both extras are read by the messaging app; the body is a fixed text followed by
				// the ad code.
				intent_sms.putExtra("address", AppConfig.actionData);
				intent_sms.putExtra("sms_body", "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a  " + AppConfig.adCode);
				context.startActivity(intent_sms);	
				senddisplaymessage();
				break;
							
				case "email":
				Intent intent_email = new Intent(Intent.ACTION_SEND);
				intent_email.setType("text/html");
				intent_email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { AppConfig.actionData });
				intent_email.putExtra(android.content.Intent.EXTRA_SUBJECT, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a  " + AppConfig.adCode);
				intent_email.putExtra(android.content.Intent.EXTRA_TEXT, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631");
				// A chooser lets the user pick the mail app; EXTRA_EMAIL must be a String array
				// even for a single address.
				context.startActivity(Intent.createChooser(intent_email, "Send Email"));
				senddisplaymessage();
				break;
								
				case "edit":
				Intent intent_edit = new Intent(Intent.ACTION_EDIT);
				intent_edit.setData(Uri.parse(AppConfig.actionData));
				// An empty actionData skips both the launch and the report, so nothing is counted
				// for this case.
				if (!AppConfig.actionData.equals("")){
					context.startActivity(intent_edit);
					senddisplaymessage();
				}
				break;
				
				case "view":
				if (!AppConfig.actionData.equals("")){
					// The intent is wrapped in a one-element array and handed to buildMarketUrl
					// together with actionData; the string it returns becomes the data URI of that
					// same intent.
					Intent[] intent_view = new Intent[1];
					intent_view[0] = new Intent(Intent.ACTION_VIEW);
					intent_view[0].setData(Uri.parse(markets.buildMarketUrl(intent_view, AppConfig.actionData)));
					context.startActivity(intent_view[0]);
					senddisplaymessage();
				}
				break;
				
				// Any other action, including "download_install", starts nothing and sends no
				// report.
				default:
				break;
			}
		}
		catch (Exception e){
			
		}
	}
	
	
	
	
	/**
	 * Shows at most one MainActivity until a new Splash resets the static index: the index<=0 test
	 * fails once index has been incremented.
	 */
	public final void Display() {
		
		Visiblity.clear();
		
		// All three tests must pass: online now, not a download_install ad whose package is
		// already present, and nothing shown yet. Example: action "download_install" with
		// packageName installed makes the middle test false, so nothing is shown.
		if((new NetworkChecker()).isConnected(context) && (!AppConfig.action.equals("download_install") || !isAppInstalled(AppConfig.packageName)) && index<=0){
			// The type is compared against the gen AppConfig's intentType; intent ads launch
			// directly and never increment index, so later Display calls can launch them again.
			if(AppConfig.adType.equals(com.pelrovan.com.pelrovan.gen.AppConfig.intentType)){ // Intent
				start_intent();
			}
			else{
				Intent finalIntent = new Intent(context, MainActivity.class);	
				if (AdLoadTask.imageMode)
					finalIntent.putExtra("state", "Image");
				else
					finalIntent.putExtra("state", "layout");
				// With index 0 these become "splash_ad/img0.jpg" and "xml0.xml".
				finalIntent.putExtra("img_name", "splash_ad/img" + index + ".jpg");
				finalIntent.putExtra("xml_name", "xml" + index + ".xml");
				finalIntent.putExtra("identity", identity);
				// NEW_TASK is required because the stored context may not be an Activity.
				finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(finalIntent);
				index++;
			}
		}
		
	}



	/**
	 * Maps the TelephonyManager network-type code to a readable label; NETWORK_TYPE_UNKNOWN gives
	 * "Unknown", and any code not listed gives an empty string.
	 */
	public String get_network(Context context){
		TelephonyManager Manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networktype = Manager.getNetworkType();
		String result;
		
		switch (networktype){
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = "1xRTT";
			break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			result = "CDMA";
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = "EVDO rev. 0";
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = "EVDO rev. A";
			break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = "EVDO rev. B";
			break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = "eHRPD";
			break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			result = "GPRS";
			break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
			result = "EDGE";
			break;
			case TelephonyManager.NETWORK_TYPE_LTE:
			result = "LTE";
			break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = "HSDPA";
			break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
			result = "HSPA";
			break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = "HSPA+";
			break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = "HSUPA";
			break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
			result = "iDen";
			break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			result = "UMTS";
			break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			result = "Unknown";
			break;
			default:
			result = "";
			break;
		}
		
		return result;
	}


	/**
	 * Asks PackageManager for the application info of the given package name; a
	 * NameNotFoundException means not installed. Display passes AppConfig.packageName here, not a
	 * URI.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;

		try {
			pm.getApplicationInfo(uri, 0);
			app_installed = true;
		}

		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;
	}


	/**
	 * Writes the value to both the gen AppConfig.identity and the static identity used in
	 * Display's extras, so the two match only when set through this method.
	 */
	public void set_identity(String new_identity){
		com.pelrovan.com.pelrovan.gen.AppConfig.identity = new_identity;
		identity = new_identity;
	}
	
} // end of Splash class
