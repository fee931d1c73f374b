/*
 * Builds a full-screen promotional screen at runtime from settings that AppConfig loads from the
 * XML file named in the launching intent, then acts on what the user taps. In layout mode it shows
 * either a saved image or a title and body text block, with either a tap-anywhere area or install
 * and retry buttons, plus a download-progress overlay that is built but not yet shown; in web-view
 * mode it loads AppConfig.actionData in a WebView. Tapping the main control leads to start_intent,
 * which turns AppConfig.action into an outgoing intent or an ApkDownloadTask, and then sends a
 * click report. Display reports, click reports, install results, error reports and install
 * reminders run as AsyncTasks or scheduled InstallRetryTask objects. onCreate must run first,
 * because it fills the layouts, markets and textsize that the other methods use.
 */
package com.pelrovan.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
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
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.Constants;
import com.pelrovan.com.pelrovan.gen.MarketLinkBuilder;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;

import java.io.File;
import java.io.FileInputStream;

public class MainActivity extends Activity {
	/**
	 * xml_name, img_name, identity and State are read from the launching intent in onCreate, and
	 * tryAgain passes them on to SplashAgain; View_Click is set to "View" or "Click" just before
	 * each DisplayMessageTask is created.
	 */
	String xml_name = "", img_name = "", identity = "", View_Click = "View";
	/**
	 * True when the sampled image pixel is dark, which selects a light caption colour.
	 */
	Boolean Back_Dark = true;
	/**
	 * View_Mode becomes "1" once an image is shown and "0" once the text block is shown; State
	 * equal to "Image" selects the image branch in onCreate.
	 */
	String View_Mode = "0", State = "";
	/**
	 * Set to AppConfig.insistCount in install_result and counted down once for each reminder
	 * scheduled there.
	 */
	int insist_counter = 1;
	/**
	 * rootLayout holds relative from the start; progressLayout is attached to rootLayout only when
	 * start_intent begins a download.
	 */
	RelativeLayout relative, progressLayout, rootLayout;
	/**
	 * Holds the install, spacer and retry views in button mode; start_intent hides it when a
	 * download starts.
	 */
	LinearLayout linear;
	ApkDownloadTask apkDownload;
	ProgressBar bar;
	TextView weight_txt, percent_txt;
	static long apk_size = 0l;
	com.pelrovan.com.pelrovan.gen.MarketLinkBuilder markets;
	WebView webView;
	/**
	 * First_WebView_Load is true only on a fresh web-view start and is cleared in onPause unless
	 * Clicked_on_WebView is set; onBackPressed uses the default back handling only once
	 * Back_Locked is false.
	 */
	Boolean First_WebView_Load = false, Clicked_on_WebView = false, Back_Locked = true;
	/**
	 * Static, so it keeps its value across activity instances; onBackPressed resets it to -1 in
	 * web-view mode.
	 */
	static int webview_first_orienation = -1;
	/**
	 * Static screen density, refreshed in each onCreate and used to turn pixel-based sizes into
	 * values for setTextSize.
	 */
	static float density = 1.0f;
	/**
	 * Three percent of the longer screen side divided by density; it stays 0 unless the
	 * layout-mode path runs.
	 */
	float textsize = 0f;
	/**
	 * Delays in milliseconds: 30 seconds, 5 minutes and 60 minutes; install_result uses index 1
	 * for the first reminder and multiples of index 2 after that.
	 */
	int delay_install_insist[] ={30000, 5*60000, 60*60000 };

	/**
	 * Decides darkness from a single pixel rather than the whole image, so one sample near the
	 * corner sets the caption colour.
	 */
	private Boolean Dark(Bitmap bmp) 
	{
		// The sample lies 10 pixels in from the bottom-right corner, so the bitmap must be at
		// least 11 pixels in each direction or getPixel throws, which the caller's catch handles.
		int colours = bmp.getPixel(bmp.getWidth()-10,  bmp.getHeight()-10);

		// Weighted luma on a 0 to 255 scale, with green counted most and blue least.
		double red = Color.red(colours) * 0.299;
		double green = Color.green(colours) * 0.587;
		double blue = Color.blue(colours) * 0.114;
		double isDark = red + green + blue;

		// Example: white (255,255,255) gives 255, which is not dark; mid grey (100,100,100) gives
		// 100, which is dark; pure green (0,255,0) gives about 149.7, which is just dark.
		if(isDark < 150) {
			return true;
		} else {
			return false;
		}
	}

	private void View_Explicit(String file) 
	{
		Intent intent = new Intent();
		ComponentName name = new ComponentName("the.package.name", "com.bla.ble.bli.SomeActivity");
		intent.setComponent(name);
		startActivity(intent);
	}

	/**
	 * Checks the permission for either the calling process or this app and returns true only when
	 * it is granted.
	 */
	final boolean checkWriteExternalPermission()
    {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = this.getApplicationContext().checkCallingOrSelfPermission(permission);

        return (res == PackageManager.PERMISSION_GRANTED);
    }


	/**
	 * Opens Constants.siteUrl in a viewer only while AppConfig.visitEnabled is true; otherwise the
	 * intent is built and dropped.
	 */
	final void goToVisitsaz()
	{
		Intent site = new Intent(Intent.ACTION_VIEW);
		site.setData(Uri.parse(Constants.siteUrl));
		if(AppConfig.visitEnabled)
			startActivity(site);
	}

	/**
	 * Status "3" schedules a series of install reminders and closes the activity; any other status
	 * goes to InstallResultTask on a background thread.
	 */
	final void install_result(String status)
	{
		// Result "3": schedule repeated install reminders with growing delays
		if(status.equals("3")) {
			// Example with insistCount 3: reminders (3, 300000 ms), (2, 3600000 ms) and (1,
			// 7200000 ms) are scheduled, and the loop stops when the counter reaches 0.
			insist_counter = AppConfig.insistCount;
			int interval = delay_install_insist[1];
			int counter2 = 1;
			// The first reminder uses the 5-minute delay; after that the delay is counter2 hours.
			while(insist_counter != 0)
			{
				InstallRetryTask retryTask = new InstallRetryTask(MainActivity.this,insist_counter, interval );
				retryTask.schedule();
				insist_counter--;
				interval = delay_install_insist[2]*counter2;
				// 3600000 times 597 exceeds the int range and wraps to a negative value, so at
				// most 597 reminders are scheduled however large the count.
				if(interval < 0)
					break;
				counter2++;
			}

			// finish is reached only on the reminder path; the return keeps InstallResultTask from
			// running for status "3".
			finish();
			return;
		}
		InstallResultTask resultTask = new InstallResultTask(MainActivity.this, getApplicationContext());
		// executeOnExecutor exists only from API 11, so older releases fall back to execute; the
		// thread pool lets these tasks run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
		} else
			resultTask.execute(status);
	}

	/**
	 * Sets the report kind to "Click" before the task is created, then starts the report off the
	 * main thread.
	 */
	private void sendclickmessage()
	{	
		View_Click = "Click";
		DisplayMessageTask reportTask = new DisplayMessageTask(MainActivity.this, getApplicationContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
			reportTask.execute();
	}

	/**
	 * Same as sendclickmessage, but it marks the report as "View"; onCreate calls it after the
	 * screen is set, unless AppConfig.reportDisabled.
	 */
	final void senddisplaymessage()
	{	
		View_Click = "View";
		DisplayMessageTask reportTask = new DisplayMessageTask(MainActivity.this, getApplicationContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
			reportTask.execute();
	}

	/**
	 * Maps AppConfig.action to a code and starts the matching intent. Any exception, such as no
	 * app handling the intent, is swallowed here, which also skips the click report.
	 */
	final void start_intent()
	{

		try {

			Uri uri = null;
			Intent intent;
			int what = -1;
			String y = AppConfig.action;

			// An action missing from this list leaves what at -1; no case then matches, and only
			// the click report runs.
			switch (y) {
			case "video":
				what = 1;
				break;
			case "call":
				what = 2;
				break;
			case "sms":
				what = 3;
				break;
			case "email":
				what = 4;
				break;
			case "edit":
				what = 5;
				break;
			case "download_install":
				what = 6;
				break;
			case "view":
				what = 0;
				break;
			default:
				break;
			}
			switch (what) {
			// An empty actionData returns early, without opening anything and without a report.
			case 0:
				if(AppConfig.actionData.equals(""))
					return;
				// The intent goes to buildMarketUrl in a one-element array together with
				// actionData, and the string it returns becomes the intent's data URI.
				Intent[] intents = { new Intent(Intent.ACTION_VIEW) };
				intents[0].setData(Uri.parse(markets.buildMarketUrl(intents,AppConfig.actionData)));
				startActivity(intents[0]);
				finish();
				break;

			case 1:

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(AppConfig.actionData), "video/*");
				startActivity(intent);
				finish();
				break;

			case 2:

				intent = new Intent(Intent.ACTION_VIEW);
				// The tel: scheme gives the dialer the number, which the user still has to
				// confirm.
				uri = Uri.parse("tel:" + AppConfig.actionData);
				intent.setData(uri);
				startActivity(intent);
				finish();
				break;
			case 3:


				intent = new Intent(Intent.ACTION_VIEW);
				// The SMS body is a fixed Persian request text followed by AppConfig.adCode.
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("address", AppConfig.actionData);
				intent.putExtra("sms_body","درخواست اطلاعات بیشتر برای تبلیغ  "+AppConfig.adCode);
				startActivity(intent);
				finish();
				break;

			case 4:

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { AppConfig.actionData });
				intent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  "+AppConfig.adCode);
				intent.putExtra(Intent.EXTRA_TEXT, "درخواست اطلاعات بیشتر");
				// The chooser lets the user pick the mail app; the subject carries the same
				// request text and ad code as the SMS case.
				startActivity(Intent.createChooser(intent, "Send Email"));
				finish();
				break;

			case 5:
				intent = new Intent(Intent.ACTION_EDIT);
				intent.setData(Uri.parse(AppConfig.actionData));
				// The intent is built before this check, but an empty actionData still returns
				// before startActivity and before the report.
				if(AppConfig.actionData.equals(""))
					return;
				startActivity(intent);
				finish();
				break;
			case 6:

				// rootLayout, progressLayout and linear exist only after the layout-mode path of
				// onCreate. Unlike the other cases, this one keeps the activity open so the
				// progress overlay stays visible.
				rootLayout.addView(progressLayout);
				linear.setVisibility(View.INVISIBLE);
				apkDownload = new ApkDownloadTask(this);
				// attach gives the task this activity, and terminate later sets the task's
				// cancelled flag through apkDownload.
				apkDownload.attach(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					apkDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.actionData);
				} else
					apkDownload.execute(AppConfig.actionData);
				break;
			}

			// finish only queues the close and does not end this method, so cases 0 to 5 still
			// send the click report.
			sendclickmessage();
		} catch (Exception e) {

		}

	}
	/**
	 * If no download was started, apkDownload is null; the exception is swallowed, so finish still
	 * runs.
	 */
	final void terminate()
	{
		try {
			apkDownload.cancelled= true;
		} catch (Exception e) {
			
		}
		finish();
	}
	/**
	 * Starts SplashAgain with the same extras and a counter one lower than con, under the key
	 * "conter"; this activity is not finished here.
	 */
	final void tryAgain(int con)
	{			Intent intent = new Intent(MainActivity.this,
				SplashAgain.class);
		intent.putExtra("img_name", img_name);
		intent.putExtra("xml_name", xml_name);
		intent.putExtra("identity", identity);
		intent.putExtra("conter", con - 1);
		intent.putExtra("state", State);
		startActivity(intent);
	}

	/**
	 * Shows an exit question (in Persian) as a custom title at textsize. The positive button goes
	 * to DialogInstallListener, and the negative one, labelled to continue the download in the
	 * background, goes to DialogFinishListener.
	 */
	public void cancelDialog()
	{
		GradientDrawable sd = new GradientDrawable();
		sd.setColor(0xffeaebd9);
		sd.setCornerRadius(5); // Sets the radius that the corners are rounded
		// to.
		sd.setStroke(1, 0xff000000); // Sets the border and color.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LinearLayout listing = new LinearLayout(this);
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listing.setOrientation(LinearLayout.VERTICAL);
		listing.setBackgroundColor(Color.parseColor("#074755"));
		listing.setLayoutParams(lay);
		listing.setGravity(Gravity.CLIP_VERTICAL);
		listing.setPadding(2, 2, 2, 2);
		TextView tv = new TextView(this);
		tv.setText("آیا تمایل به خروج دارید؟");
		tv.setPadding(40, 40, 40, 40); 
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(textsize);

		// The empty dark-teal listing layout is the dialog's only content view.
		builder.setView(listing);
		builder.setTitle("آیا تمایل به خروج دارید؟");
		builder.setCustomTitle(tv);
		builder.setPositiveButton("بله", new DialogInstallListener(this))
		.setNegativeButton("ادامه دانلود در پس زمینه ", new DialogFinishListener(this));
		builder.show();

	}

	/**
	 * Maps the telephony network type to a short label; any type not listed, including newer ones,
	 * gives an empty string.
	 */
	public String get_network(Context cxt)
	{
		String message = "";
		TelephonyManager mTelephonyManager = (TelephonyManager)
		        cxt.getSystemService(Context.TELEPHONY_SERVICE);
		 int data =  mTelephonyManager.getNetworkType();
		 switch (data)
		 {
			case TelephonyManager.NETWORK_TYPE_CDMA:
				message = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				message = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				message = "EVDO rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				message = "EVDO rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				message = "EVDO rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				message = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				message = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				message = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				message = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				message = "iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				message = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				message = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				message = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				message = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				message = "Unknown";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				message = "UMTS";
				break;
		 }
		 return message;
	}
	

	/**
	 * The argument is a package name; getApplicationInfo throws NameNotFoundException when it is
	 * absent, which gives false.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getApplicationInfo(uri, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * In web-view mode, stops loading and resets the first-load state even while back is locked;
	 * default back handling runs only once Back_Locked is false.
	 */
	@Override
	public void onBackPressed() {
		if(AppConfig.displayType.equals(Constants.webViewMode))
		{
			webview_first_orienation = -1;
			First_WebView_Load = false;
			webView.stopLoading();
		}
		if(!Back_Locked)
			super.onBackPressed();
	}

	/**
	 * Reads the intent extras, loads AppConfig from xml_name and builds markets before any
	 * AppConfig field is read. Everything after that sits in one try block: any exception sends an
	 * error report (unless reporting is disabled) and closes the activity.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		density  = getResources().getDisplayMetrics().density;
		// A missing extra leaves these fields null; a null State makes State.equals throw below,
		// which the outer catch handles.
		img_name = getIntent().getStringExtra("img_name");
		xml_name = getIntent().getStringExtra("xml_name");
		identity = getIntent().getStringExtra("identity");
		State = getIntent().getStringExtra("state");
		AppConfig appconfig = new AppConfig(this);
		appconfig.initialize();
		AppConfig.load(xml_name);
		markets = new MarketLinkBuilder();		
		markets.initialize(getApplicationContext());
		try {

			if(AppConfig.displayType.equals(Constants.layoutMode)) {		
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = getResources ().getDisplayMetrics ().widthPixels;
				int height =  getResources ().getDisplayMetrics ().heightPixels;
				int a,b;
				// a becomes the longer screen side and b the shorter, whatever the current
				// orientation.
				if(height < width)
				{
					a = width;
					b = height;
				}
				else
				{
					a = height;
					b = width;
				}
				// Example: a = 1920 and density 3 give 1920*3 = 5760, then integer /100 = 57, then
				// /3 = 19.0.
				textsize = (a*3)/100/density;
				// Since a is never below b, side always ends up equal to b; the bottom-left click
				// area is then side/4 by side/7, for example 270 by 154 for b = 1080.
				int side = a;
				if(side>b)
					side= b;
				rootLayout = new RelativeLayout(getApplicationContext());
				rootLayout.setBackgroundColor(Color.parseColor("#000000"));
				RelativeLayout.LayoutParams t = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				t.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				relative = new RelativeLayout(getApplicationContext());
				relative.setLayoutParams(t);

				//(Bottom-left caption)
				TextView titlee = new TextView(getApplicationContext());
				RelativeLayout.LayoutParams b1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				b1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				b1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				b1.setMargins(20, 0, 0, 20);			
				titlee.setLayoutParams(b1);
				titlee.setText(Constants.brandText);

				//(Bottom-left click area)
				View visit = new View(getApplicationContext());
				RelativeLayout.LayoutParams v = new RelativeLayout.LayoutParams(
						side/4,side/7);
				v.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				v.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				visit.setLayoutParams(v);

				if(State.equals("Image"))
				{
					File filesDir = this.getFilesDir();
					FileInputStream ims = null;
					// The image is read from the app's private files directory under img_name.
					File img = new File (filesDir , img_name );
					ims = new FileInputStream(img);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half the width and half the height, a quarter of
					// the pixels.
					options.inSampleSize = 2;
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(ims, null, options);
					ims.close();
					// A square image counts as portrait.
					if(bitmap.getHeight() >= bitmap.getWidth())
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else

						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					RelativeLayout.LayoutParams bb = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					bb.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView i = new ImageView(getApplicationContext());
					i.setLayoutParams(bb);
					i.setImageBitmap(bitmap);
					// A dark image gets the light caption colour and a light image gets black.
					if(Dark(bitmap))
						Back_Dark = true;
					else
						Back_Dark = false;
					if(Back_Dark) {
						titlee.setTextColor(Color.parseColor("#eaebd9"));
					}
					else {
						titlee.setTextColor(Color.parseColor("#000000"));
					}
					View_Mode = "1";
					relative.addView(i);
				}
				else {

					// finish only queues the close; the text layout below is still built and
					// shown.
					if(AppConfig.titleText.equals("")&&AppConfig.bodyText.equals(""))
						finish();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					RelativeLayout base = new RelativeLayout(getApplicationContext());
					base.setGravity(Gravity.CENTER);
					// The text box is b by a pixels, the portrait shape that matches the
					// orientation requested above.
					RelativeLayout.LayoutParams base_lay = new RelativeLayout.LayoutParams(b, a);
					base_lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					if(!AppConfig.backgroundColor.equals(""))
						base.setBackgroundColor(Color.parseColor(AppConfig.backgroundColor));
					base.setLayoutParams(base_lay);
					View ll = new View(getApplicationContext());
					// The params start at b by a/10, but width and height are then set to 40
					// pixels; the view's minimum height is a tenth of a. Title and body are placed
					// above and below this spacer through id 1.
					RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams( b, a/10);
					l.height=40;
					l.width=40;
					ll.setMinimumHeight(a*10/100);
					l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					ll.setLayoutParams(l);
					ll.setId(1);
					TextView title = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams change_m = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					title.setSingleLine(false);
					title.setLineSpacing(1.0f, 1.2f);
					change_m.addRule(RelativeLayout.ABOVE, ll.getId());
					change_m.addRule(RelativeLayout.CENTER_HORIZONTAL);
					title.setGravity(Gravity.CENTER);
					title.setText(AppConfig.titleText);
					// Title text is 8 percent of a over density and body text 4 percent; with a =
					// 1920 and density 3 that is 51 and about 25.3.
					title.setTextSize((a*8)/100/density);
					if(!AppConfig.titleColor.equals(""))
						title.setTextColor(Color.parseColor(AppConfig.titleColor));

					// If the Font.ttf asset is missing, createFromAsset throws, and the catch
					// keeps the default typeface.
					try {
						Typeface typeFace = Typeface.createFromAsset(getAssets(),"Font.ttf");
						title.setTypeface(typeFace);
					}catch(Exception e)
					{}
					title.setLayoutParams(change_m);
					TextView body = new TextView(getApplicationContext());
					RelativeLayout.LayoutParams change_r = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);	
					body.setSingleLine(false);
					body.setLineSpacing(1.0f, 1.2f);

					change_r.addRule(RelativeLayout.BELOW, ll.getId());
					change_r.addRule(RelativeLayout.CENTER_HORIZONTAL);
					body.setGravity(Gravity.CENTER);
					body.setText(AppConfig.bodyText);
					body.setTextSize((a*4)/100/density);
					if(!AppConfig.bodyColor.equals(""))
						body.setTextColor(Color.parseColor(AppConfig.bodyColor));
					try {
						Typeface typeFace = Typeface.createFromAsset(getAssets(),"Font.ttf");
						body.setTypeface(typeFace);
					}catch(Exception e)
					{}
					body.setLayoutParams(change_r);
					try {
						Typeface typeFace = Typeface.createFromAsset(getAssets(),"Font.ttf");
						title.setTypeface(typeFace);
						body.setTypeface(typeFace);
					}catch(Exception e)
					{}
					// ll is added with l so its 40 pixel size applies; the title and body rules
					// refer to its id.
					base.addView(ll,l);
					base.addView(body);
					base.addView(title);
					// The bottom-left caption takes the body colour when one is set; otherwise it
					// keeps the default text colour.
					if(!AppConfig.bodyColor.equals(""))
						titlee.setTextColor(Color.parseColor(AppConfig.bodyColor));
					View_Mode = "0";
					relative.addView(base);
				}

				//(Button background)
				GradientDrawable sd = new GradientDrawable();
				sd.setColor(0xffeaebd9);
				sd.setCornerRadius(5); // Sets the radius that the corners are
				// rounded to.
				sd.setStroke(1, 0xff000000); // Sets the border and color.

				//(Linear.HORIZONTAL to store Install Button & Retry Button)
				linear = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				linear.setGravity(Gravity.CENTER);	
				linear.setPadding(0, 5, 0, 30);				linear.setOrientation(LinearLayout.HORIZONTAL);
				temp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				temp.addRule(RelativeLayout.LEFT_OF);
				linear.setLayoutParams(temp);

				View space = new View(getApplicationContext());
				RelativeLayout.LayoutParams vv = new RelativeLayout.LayoutParams(
						30,30);
				vv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				vv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
				space.setLayoutParams(vv);

				//(Retry Button)
				Button retry = new Button(getApplicationContext());
				RelativeLayout.LayoutParams temp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				temp2.setMargins(5, 5, 10, 10);
				temp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				retry.setBackgroundDrawable(sd);
				retry.setTextColor(Color.parseColor("#000000"));
				retry.setText(AppConfig.rightButtonText);
				retry.setLayoutParams(temp2);
				retry.setGravity(Gravity.CENTER);

				//(Install Button)
				Button install = new Button(getApplicationContext());
				RelativeLayout.LayoutParams in = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				in.setMargins(10, 5, 5, 10);
				in.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				install.setBackgroundDrawable(sd);
				install.setTextColor(Color.parseColor("#000000"));
				install.setText(AppConfig.leftButtonText);
				install.setLayoutParams(in);
				install.setGravity(Gravity.CENTER);

				//(Start X)
				Button cl = new Button(getApplicationContext());
				RelativeLayout.LayoutParams xx = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				xx.setMargins(10, 5, 5, 10);
				xx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				xx.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				cl.setBackgroundColor(Color.parseColor("#80000000"));
				cl.setTextColor(Color.parseColor("#80ffffff"));
				cl.setText("X");
				cl.setLayoutParams(xx);
				cl.setGravity(Gravity.CENTER);

				//Download progress layout
				progressLayout = new RelativeLayout(getApplicationContext());
				RelativeLayout.LayoutParams pg = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				pg.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressLayout.setBackgroundColor(Color.parseColor("#80595757"));
				progressLayout.setLayoutParams(pg);
				bar = new ProgressBar(this, null , android.R.attr.progressBarStyleHorizontal);
				// Id 1 is also used by ll, but that view has a different parent, so the ABOVE and
				// BELOW rules in progressLayout resolve against bar.
				bar.setId(1);
				RelativeLayout.LayoutParams loading = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				loading.addRule(RelativeLayout.CENTER_IN_PARENT);
				loading.setMargins(10, 10, 40, 40);
				bar.setLayoutParams(loading);

				TextView loading_message = new TextView(getApplicationContext());
				loading_message.setText("در حال دانلود ...");
				RelativeLayout.LayoutParams loading_messages = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				loading_messages.addRule(RelativeLayout.BELOW, bar.getId());
				loading_messages.addRule(RelativeLayout.CENTER_HORIZONTAL);
				loading_message.setTextColor(Color.parseColor("#FFFFFF"));
				loading_message.setTextSize(textsize);
				loading_messages.setMargins(10, 40, 40, 10);
				loading_message.setLayoutParams(loading_messages);

				// weight_txt and percent_txt are kept in fields, unlike the other labels, so they
				// can still be reached after onCreate; they start at 0 KB of 0 KB and 0%.
				weight_txt = new TextView(getApplicationContext());
				weight_txt.setText(String.format("%d KB/ %d KB", 0 ,0));
				RelativeLayout.LayoutParams weight_txts = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				weight_txts.addRule(RelativeLayout.ABOVE, bar.getId());
				weight_txts.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				weight_txt.setTextColor(Color.parseColor("#FFFFFF"));
				weight_txt.setTextSize(textsize);
				weight_txts.setMargins(20, 20, 20, 20);
				weight_txt.setLayoutParams(weight_txts);

				percent_txt = new TextView(getApplicationContext());
				percent_txt.setText(String.format("%d", 0)+"%");
				RelativeLayout.LayoutParams percent_txts = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				percent_txts.addRule(RelativeLayout.ABOVE, bar.getId());
				percent_txts.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
				percent_txt.setTextSize(textsize);
				percent_txts.setMargins(20, 20, 20, 20);
				percent_txt.setLayoutParams(percent_txts);



				LinearLayout buttonBar = new LinearLayout(getApplicationContext());
				RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				buttonBar.setGravity(Gravity.CENTER);
				buttonBar.setLayoutParams(buttonBarParams);

				Button backgroundButton = new Button(getApplicationContext());
				RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				backgroundParams.setMargins(10, 10, 10, 10);
				backgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				backgroundButton.setBackgroundDrawable(sd);
				backgroundButton.setTextColor(Color.parseColor("#000000"));
				backgroundButton.setText("دانلود در پس زمینه");
				backgroundParams.setMargins(10, 10, 40, 40);
				backgroundButton.setGravity(Gravity.CENTER);
				backgroundButton.setLayoutParams(temp2);
				backgroundButton.setOnClickListener(new FinishClickListener(this));

				Button cancelButton = new Button(getApplicationContext());
				RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				cancelParams.setMargins(10, 5, 5, 10);
				cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				cancelButton.setBackgroundColor(Color.parseColor("#80000000"));
				cancelButton.setTextColor(Color.parseColor("#80ffffff"));
				cancelButton.setText("X");
				cancelButton.setLayoutParams(xx);
				cancelButton.setGravity(Gravity.CENTER);
				cancelButton.setOnClickListener(new CancelDialogListener(this));
				buttonBar.addView(backgroundButton);
				progressLayout.addView(bar);
				progressLayout.addView(buttonBar);
				progressLayout.addView(percent_txt);
				progressLayout.addView(weight_txt);
				progressLayout.addView(cancelButton);
				progressLayout.addView(loading_message);
				if(AppConfig.displayType.equals(Constants.layoutMode)) {
					relative.addView(visit);
					relative.addView(titlee);
				}
				// In tap-anywhere mode the whole area starts the action and the X closes the
				// screen; otherwise only the install button starts it, retry has its own listener,
				// and the caption and corner area go to the site listener.
				if(AppConfig.clickAnywhere )
				{
					relative.addView(cl);
					rootLayout.addView(relative);
					setContentView(rootLayout);
					// The display report starts only after setContentView, so it follows a screen
					// that was built without error.
					if(!AppConfig.reportDisabled)
						senddisplaymessage();
					cl.setOnClickListener(new FinishClickListener(this));
					relative.setOnClickListener(new StartIntentClickListener(this));
				}
				else {
					linear.addView(install);
					linear.addView(space);
					linear.addView(retry);
					relative.addView(linear);
					rootLayout.addView(relative);

					setContentView(rootLayout);
					if(!AppConfig.reportDisabled)
						senddisplaymessage();
					install.setOnClickListener(new StartIntentClickListener(this));
					retry.setOnClickListener(new StartIntentRetryListener(this));
					titlee.setOnClickListener(new VisitSiteClickListener(this));
					visit.setOnClickListener(new VisitSiteClickListener(this));
				}
			}
			else if(AppConfig.displayType.equals(Constants.webViewMode))
			{
				// finish only queues the close; the WebView is still created below.
				if(AppConfig.actionData.equals("")) {
					finish();
				}
				First_WebView_Load = false;
				// A saved state means the activity is being recreated, so only a fresh start
				// counts as the first load.
				if(savedInstanceState == null)
					First_WebView_Load = true;
				RelativeLayout layout = new RelativeLayout(getApplicationContext());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(layoutParams);
				String webViewURL = AppConfig.actionData;
				ProgressBar progressBar  = new ProgressBar(getApplicationContext());
				RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(progressParams);


				webView = new WebView(getApplicationContext());
				RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				webView.setLayoutParams(webViewParams);
				layout.addView(webView);
				layout.addView(progressBar);
				setContentView(layout);
				NetworkChecker netcheck = new NetworkChecker();
				// Without a connection the activity closes instead of loading.
				if(netcheck.isConnected(getApplicationContext()))
				{
					// A fresh start loads the URL and sets JavaScript, DOM storage and file
					// access; a recreation restores the page from the saved bundle.
					if (savedInstanceState == null) {
						webView.loadUrl(webViewURL );
						WebSettings webSettings = webView.getSettings();
						webSettings.setLoadsImagesAutomatically(true);
						webSettings.getDefaultTextEncodingName();
						webSettings.setJavaScriptEnabled(true);
						webSettings.setAllowFileAccess(true);
						webSettings.setDomStorageEnabled(true);
						webView.getSettings().setAllowFileAccess(true);
						webView.setVerticalScrollBarEnabled(true);
						webView.setLongClickable(true);

					} else {
						webView.restoreState(savedInstanceState);
					}
				}
				else
					finish();
				// The client receives the spinner created above so it can work with it while pages
				// load.
				webView.setWebViewClient(new ProgressWebViewClient(this,progressBar));
			}
			else
				finish();
		}catch (Exception e) 
		{
			com.pelrovan.com.pelrovan.gen.ErrorReportTask errorTask = new com.pelrovan.com.pelrovan.gen.ErrorReportTask(getApplicationContext());
			// The report parameters are the event kind "display", the exception text and the
			// screen name "Splash".
			String reportParams[] = {"display", e.toString(), "Splash"};
			if(!AppConfig.reportDisabled) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					errorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportParams);
				else
					errorTask.execute(reportParams);  
			}
			finish();
			e.printStackTrace();
		}
	}

	/**
	 * Leaving the screen clears the first-load flag unless the WebView was clicked.
	 */
	@Override
	protected void onPause() {
		if(!Clicked_on_WebView)
			First_WebView_Load = false;
		super.onPause();
	}


}
