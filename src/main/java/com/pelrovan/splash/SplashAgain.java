/*
 * Full-screen activity that rebuilds a stored ad screen from intent extras and runs an install
 * step for a downloaded package. onCreate reads the image name, XML name, identity, try count and
 * display state, then loads AppConfig from that XML. It then builds the whole view tree in code:
 * either a decoded image or a title and body layout. On top sits a dimmed overlay with a message
 * and a continue button. Clicks on the button, the name label and the corner area go to listener
 * objects given this activity. Install attempts hand a fixed APK path to the system installer and
 * report result codes through InstallResultTask. Any failure while building the screen is
 * reported, and the screen closes.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.MarketLinkBuilder;

import java.io.File;
import java.io.FileInputStream;

public class SplashAgain extends Activity{
	/**
	 * Static, so the value from the latest onCreate is shared; pixel sizes are divided by it to
	 * get the scaled units that setTextSize expects.
	 */
	static float density = 1;
	String xml_name = "";
	String img_name = "";
	String identity = "";
	LinearLayout linear;
	RelativeLayout progressLayout;
	RelativeLayout relative;
	RelativeLayout rootLayout;
	MarketLinkBuilder markets;
	TextView percent_txt, weight_txt;
	String View_Click = "View";
	/**
	 * Set from the image brightness in image mode; it chooses the colour of the app-name label.
	 */
	Boolean Back_Dark = true;
	/**
	 * Becomes "1" once an image screen is built and "0" for a text layout.
	 */
	String View_Mode = "0";
	/**
	 * Read from the "conter" extra; it is 0 when that extra is absent.
	 */
	int install_tries = 0;
	
	
	
	/**
	 * Left empty so the back key does nothing; the screen is left only through its own controls or
	 * finish calls.
	 */
	@Override
	public void onBackPressed() { 
		
	}
	
	
	
	/**
	 * Samples one pixel 10 px in from the bottom-right corner and weighs its channels by 0.299,
	 * 0.587 and 0.114 into a luma value; below 150 counts as dark. Example: grey 128,128,128 gives
	 * 128, which is dark; white gives 255, which is light. A bitmap under 10 px wide or high makes
	 * getPixel throw, and onCreate's outer catch handles that.
	 */
	private Boolean Dark(Bitmap img){
		int points = 0;
		int pixel = img.getPixel(img.getWidth()-10,img.getHeight()-10);

		double red = 0.299*Color.red(pixel);
		double green = 0.587*Color.green(pixel);
		double blue = 0.114*Color.blue(pixel);
		points = (int)(red + green + blue);

		if (points < 150)
			return true;
		
		return false;
	}
	
	
	/**
	 * The intent is built every time but started only when AppConfig.visitEnabled is true; the URL
	 * comes from the gen AppConfig's siteUrl.
	 */
	final void goToVisitsaz() {
		Intent intent_view = new Intent(Intent.ACTION_VIEW);
		intent_view.setData(Uri.parse(com.pelrovan.com.pelrovan.gen.AppConfig.siteUrl));
		if (AppConfig.visitEnabled)
			startActivity(intent_view);
	}
	
	
	/**
	 * Passes Msg as the single parameter of an InstallResultTask; within this class only "3" is
	 * sent, when the installer launch throws.
	 */
	final void install_result(String Msg){
		InstallResultTask install_info = new InstallResultTask(this, getApplicationContext());
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			install_info.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Msg);
		else
			install_info.execute(Msg);
	}
	
	
	/**
	 * Hands the APK at a fixed external-storage path to the package installer, where the user
	 * still has to confirm. If startActivity returns normally, checkResult schedules a delayed
	 * runnable and finishes. If it throws, result code "3" is reported and the activity stays
	 * open.
	 */
	final void start_intent(){
		try{		
			Intent I = new Intent(Intent.ACTION_VIEW);
			I.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/Download/update.apk")),"application/vnd.android.package-archive");
			I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(I);
			
			checkResult();
		}
		catch (Exception e){
			install_result("3");
		}
	}
	
	
	
	/**
	 * Posts DelayedFinishRunnable 30 s (30 * 1000 ms) later on a Handler bound to the calling
	 * thread's looper, then finishes at once, so the runnable fires after this activity has begun
	 * finishing.
	 */
	protected void checkResult() {
		(new Handler()).postDelayed(new DelayedFinishRunnable(this), 30 * 1000);
		
		finish();
	}
	
	
	/**
	 * Same mapping as in Splash: each listed type code gets its label, NETWORK_TYPE_UNKNOWN gives
	 * "Unknown", and anything else gives "".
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
	 * True when PackageManager finds the named package, false on NameNotFoundException; the
	 * argument must be a package name.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to run before setContentView, which comes at the end of the layout building below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set density of the view
		density = getResources().getDisplayMetrics().density;
		
		TextView visit_txt;
		
		// Any of these can be null when the extra is missing; a null state makes the State.equals
		// check inside the try throw into the catch.
		img_name = getIntent().getStringExtra("img_name");
		xml_name = getIntent().getStringExtra("xml_name");
		identity = getIntent().getStringExtra("identity");
		install_tries = getIntent().getIntExtra("conter", 0);
		
		String State = getIntent().getStringExtra("state");
		
		markets = new MarketLinkBuilder();
		markets.initialize(getApplicationContext());
		
		// initialize resets the static settings, then load applies xml_name; every AppConfig value
		// read below depends on these calls running first.
		new AppConfig(SplashAgain.this);
		
		// initialize the default config
		AppConfig.initialize();
		
		// load config from xml
		AppConfig.load(xml_name);
		
		// All of the layout building sits in this one try; any exception is reported and closes
		// the screen.
		try{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int dpWidth = getResources().getDisplayMetrics().widthPixels;
		int dpHeight = getResources().getDisplayMetrics().heightPixels;
		// less ends up as the shorter screen side in pixels. Example: 1080x1920 gives 1080, so the
		// corner tap area below is 1080/4 by 1080/7, that is 270 by 154 px.
		int less = dpWidth; // for dynamic layout
		
		if (dpHeight > dpWidth)
			less = dpWidth;
		else
			less = dpHeight;
			
		rootLayout = new RelativeLayout(getApplicationContext());
		rootLayout.setBackgroundColor(Color.parseColor("#000000"));
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		relative = new RelativeLayout(getApplicationContext());
		relative.setLayoutParams(params2);

		LayoutParams params4= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		// Pixel margins of 20 on the left and bottom keep the label off the screen edge.
		params4.setMargins(20,0,0,20);

		visit_txt = new TextView(getApplicationContext());
		visit_txt.setLayoutParams(params4);
		
		visit_txt.setText(com.pelrovan.com.pelrovan.gen.AppConfig.appName);
		try {
			Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
			visit_txt.setTypeface(type);
		}
		catch (Exception e){
			
		}
		
		
		// A view with no background in the bottom-left corner, sized from less, that widens the
		// tap target around the app-name label; both get an ImageClickListener.
		View clickable_View = new View(getApplicationContext());
		RelativeLayout.LayoutParams params_cl = new RelativeLayout.LayoutParams(
				less / 4, less / 7);
		params_cl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params_cl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clickable_View.setLayoutParams(params_cl);
		
		if (State.equals("Image")){
			// The image is read from the app's private files directory under img_name; a missing
			// file throws into the outer catch.
			File imageFile = new File(getFilesDir(), img_name);
			FileInputStream imageStream = new FileInputStream(imageFile);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension and quarters the memory; a 1080x1920 file
			// decodes to 540x960.
			opt.inSampleSize = 2;
			opt.inJustDecodeBounds = false;
			// decodeStream returns null for data it cannot decode, and the getWidth call below
			// then throws into the outer catch.
			Bitmap bm = BitmapFactory.decodeStream(imageStream, null, opt);
			imageStream.close();
			int bm_width = bm.getWidth();
			int bm_height = bm.getHeight();

			// Square or taller images lock portrait, wider ones landscape; changing the requested
			// orientation can recreate the activity and run onCreate again.
			if (bm_height >= bm_width){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			ImageView image = new ImageView(getApplicationContext());
			image.setLayoutParams(params);
			image.setImageBitmap(bm); 

			if (Dark(bm))
				Back_Dark = true;
			else
				Back_Dark = false;
			
			// A light label on dark images and a black label on light ones keep the app name
			// readable over the corner that Dark sampled.
			if (Back_Dark)
				visit_txt.setTextColor(Color.parseColor("#eaebd9"));
			else
				visit_txt.setTextColor(Color.parseColor("#000000"));
			
			View_Mode = "1";
			relative.addView(image);
		}
		else{ // text layout when no image is shown
			// With both texts empty, finish is only requested; execution continues and still
			// builds the layout below.
			if (AppConfig.titleText.equals("") && AppConfig.bodyText.equals(""))
				finish(); // there was no title, subtitle and image. so the app doesn't have any data!
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			// layout definition
		
			RelativeLayout full_relative = new RelativeLayout(getApplicationContext());
			full_relative.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams full_relative_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			full_relative_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			if (!AppConfig.backgroundColor.equals(""))
				full_relative.setBackgroundColor(Color.parseColor(AppConfig.backgroundColor));

			full_relative.setLayoutParams(full_relative_params);
		
			View title_underline = new View(getApplicationContext());

			// The screen-based size is overwritten just below with an exact 40x40 px, so the
			// underline serves as a small centred anchor: the title sits above it and the subtitle
			// below it.
			LayoutParams ul_prams = new RelativeLayout.LayoutParams(
						dpWidth, dpHeight / 10);

				ul_prams.height = 40;
				ul_prams.width = 40;
				 title_underline.setMinimumHeight((dpHeight * 10 / 100));
				
				ul_prams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				title_underline.setLayoutParams(ul_prams);
				// Id 2 is what the ABOVE and BELOW rules refer to, so it has to be set before
				// those rules call getId.
				title_underline.setId(2);


				// Handling title
				TextView title = new TextView(getApplicationContext());	
				LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				title.setSingleLine(false);
				title.setLineSpacing(1,1.2f);
				title_params.addRule(RelativeLayout.ABOVE,title_underline.getId());
				title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				title.setGravity(Gravity.CENTER);
					
				title.setText(AppConfig.titleText);					
				// The title is 10% of the screen height in scaled units: 1920 px at density 3
				// gives 192 / 3 = 64.
				title.setTextSize(((dpHeight *10 / 100)/ density));		
				
				if(!AppConfig.titleColor.equals(""))
					title.setTextColor(Color.parseColor(AppConfig.titleColor));
	
					
				
					// apply font from assets
					try {
						Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
						title.setTypeface(type);
						
					}
					catch (Exception e){
						
					}
					
					title.setLayoutParams(title_params);


				// Handling subtitle
					TextView subtitle = new TextView(getApplicationContext());
					LayoutParams subtitle_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					subtitle.setSingleLine(false);
					subtitle.setLineSpacing(1,1.2f);
					subtitle_params.addRule(RelativeLayout.BELOW,title_underline.getId());
					subtitle_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					subtitle.setGravity(Gravity.CENTER);
					
					subtitle.setText(AppConfig.bodyText);
					// The subtitle is 4% of the height: 1920 px at density 3 gives 76 / 3, about
					// 25.3.
					subtitle.setTextSize(((dpHeight *4 / 100)/ density));
					
					if(!AppConfig.bodyColor.equals(""))
						subtitle.setTextColor(Color.parseColor(AppConfig.bodyColor));

					// apply font from assets
					try {
						Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
						subtitle.setTypeface(type);
						
					}
					catch (Exception e){
						
					}
					subtitle.setLayoutParams(subtitle_params);
					

					// apply font from assets
					try {
						Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
						title.setTypeface(type);
						subtitle.setTypeface(type);
						
					}
					catch (Exception e){
						
					}

					// Positions come from the ABOVE and BELOW rules; the order of addition only
					// sets the drawing order.
					full_relative.addView(title_underline,ul_prams);
					full_relative.addView(subtitle);
					full_relative.addView(title);
		
			// In text mode the label colour follows bodyColor when one is set; otherwise it keeps
			// the TextView default.
			if (!AppConfig.bodyColor.equals(""))
				visit_txt.setTextColor(Color.parseColor(AppConfig.bodyColor));
						
			View_Mode = "0";
			relative.addView(full_relative);
		}
		
		
		GradientDrawable buttonBackground = new GradientDrawable(); 
		buttonBackground.setColor(0xffeaebd9);
		buttonBackground.setCornerRadius(5);
		buttonBackground.setStroke(1, 0xFF000000); 
			
		Button btn_continue = new Button(getApplicationContext());

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params5.setMargins(5, 5, 10, 10);
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn_continue.setBackgroundColor(Color.parseColor("#000000"));
		btn_continue.setTextColor(Color.parseColor("#FFFFFF"));
		btn_continue.setText(AppConfig.buttonText);
			
			
		// apply font from assets
		try {
			Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
			btn_continue.setTypeface(type);
		}
		catch (Exception e){
			
		}
		

		// The button text uses the same 4%-of-height size as the subtitle.
		btn_continue.setTextSize(((dpHeight * 4/ 100)/ density));
		btn_continue.setLayoutParams(params5);
		btn_continue.setGravity(Gravity.CENTER);

	

		// The layout params give this spacer between the message and the button an exact 40x40 px
		// size.
		LayoutParams ul_prams = new RelativeLayout.LayoutParams(dpWidth, dpHeight / 10);

		ul_prams.height = 40;
		ul_prams.width = 40;
		View view = new View(getApplicationContext());
		view.setMinimumHeight((((dpHeight * 12) / 100)));
		view.setLayoutParams(ul_prams);
		
		
		TextView percent_txt = new TextView(getApplicationContext());

		RelativeLayout.LayoutParams percent_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		percent_params.addRule(RelativeLayout.CENTER_IN_PARENT);															
		percent_txt.setTextSize(((dpHeight *5/ 100)/density));
		
		// Without a title colour, the message copies the label's current colours, which by this
		// point reflect either the image brightness or bodyColor.
		if(!AppConfig.titleColor.equals(""))
			percent_txt.setTextColor(Color.parseColor(AppConfig.titleColor));
		else
			percent_txt.setTextColor(visit_txt.getTextColors());

		percent_txt.setGravity(Gravity.CENTER);
		percent_txt.setText("\u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0627\u0645\u0644 \u0634\u062f\u060c \u0628\u0631\u0627\u06cc \u0646\u0635\u0628 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f!");
		percent_txt.setLayoutParams(percent_params);
		
		// apply font from assets
		try {
			Typeface type = Typeface.createFromAsset(SplashAgain.this.getAssets(), "Font.ttf");
			percent_txt.setTypeface(type);
		}
		catch (Exception e){
			
		}	

		// The overlay fills the parent with black at alpha 0x70 (112/255, about 44%) and stacks
		// the message, spacer and button vertically, centred.
		LinearLayout linear = new LinearLayout(getApplicationContext());
			
		RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		linearParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(linearParam);
		linear.setBackgroundColor(Color.parseColor("#70000000"));
		linear.setGravity(Gravity.CENTER);
		linear.addView(percent_txt);	
		linear.addView(view);
		linear.addView(btn_continue);	
					
		// The label and the corner tap area are attached only when adType is exactly "image",
		// whatever State is; their listeners are set below either way.
		if (AppConfig.adType.equals("image")){
			relative.addView(clickable_View);
			relative.addView(visit_txt);				
		}
		
		// The overlay is added last, so it is drawn above the image or text layout.
		relative.addView(linear);	
		rootLayout.addView(relative);		
		setContentView(rootLayout);
	
		btn_continue.setOnClickListener(new ButtonClickListener(this));

		visit_txt.setOnClickListener(new ImageClickListener(this));
		
		clickable_View.setOnClickListener(new ImageClickListener(this));
		
		} catch (Exception e) {
			// Unless reporting is disabled, the failure is reported as "display", the exception
			// text and the tag "Splash_again"; the screen closes in both cases.
			ErrorReportTask errorTask = new ErrorReportTask(this.getApplicationContext());
			
			if (!AppConfig.reportDisabled){
				String[] params = {"display", e.toString(), "Splash_again"};
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			    	errorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				else
				    errorTask.execute(params);
			}
			
			finish();
			
			e.printStackTrace();
		}// end of catch
	} // end of On_Create
} // end of SplashAgain
