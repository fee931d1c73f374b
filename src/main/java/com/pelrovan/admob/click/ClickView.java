/*
 * Shows a 320 by 48 dp banner in a WebView and keeps it refreshed. Each constructor prepares the
 * offline store, marks the view running, hides it, starts an UpdateThread and calls loadBanner.
 * loadBanner sends a server request through BannerRequestTask when a connection exists; without
 * one it renders the least-shown cached image. OfflineStore's static lists are parallel, so one
 * index names the same banner in every list. The running flag and updateHandler tie the view to
 * its UpdateThread, and window focus stops and restarts that thread.
 */
package com.pelrovan.admob.click;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrovan.admob.click.Offline_Banner.OfflineDownloadTask;
import com.pelrovan.admob.click.Offline_Banner.OfflineFileInfo;
import com.pelrovan.admob.click.Offline_Banner.OfflineStore;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.MarketLinkBuilder;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;
import com.pelrovan.com.pelrovan.gen.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("SetJavaScriptEnabled")
public class ClickView extends WebView {
	OfflineStore offlineStore;
	/**
	 * Static, so the last constructed view that has an identity attribute sets the token every
	 * view sends; it is also copied into AppConfig.identity.
	 */
	public static String identityToken;
	MarketLinkBuilder urlHelper;
	static int attemptCount = 0;
	static boolean initialized = true;
	public String adId;
	String baseUrl = "";
	HttpClient httpClient;
	Context context;
	Tracker statsTracker;
	private Handler handler;
	/**
	 * UpdateThread flips this to remember whether it has already posted an update while on Wi-Fi.
	 */
	protected Boolean isVisible = true;
	AttributeSet attrs;
	Context context2;
	/**
	 * onWindowFocusChanged replaces this thread rather than restarting it, because a Thread can be
	 * started only once.
	 */
	protected UpdateThread updateThread = new UpdateThread(this);
	/**
	 * Atomic because the UI thread writes it and UpdateThread reads it on every loop pass.
	 */
	protected AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Receives the empty-object messages that UpdateThread posts, and the one loadOfflineBanner
	 * posts when a cached file is missing.
	 */
	protected Handler updateHandler = new BackgroundDownloadListener(this);

	/**
	 * running must be set before updateThread starts, or its loop would read false and end at
	 * once; the offline store is prepared before loadBanner so the offline path has entries to
	 * choose from.
	 */
	public ClickView(Context context) {
		super(context);
		this.context = context;
		statsTracker = new Tracker(this.getContext());

		if (attrs != null) {
			identityToken = attrs.getAttributeValue(null, "identity");
			AppConfig.identity = identityToken;
		}
		getOfflineThings();
		context2 = context;
		attrs = null;
		running.set(true);
		this.setVisibility(View.GONE);
		this.updateThread.start();
		loadBanner();
	}

	public ClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		statsTracker = new Tracker(this.getContext());

		if (attrs != null) {
			identityToken = attrs.getAttributeValue(null, "identity");
			AppConfig.identity = identityToken;
		}
		getOfflineThings();
		context2 = context;
		this.attrs = attrs;
		running.set(true);
		this.setVisibility(View.GONE);
		this.updateThread.start();
		loadBanner();
	}

	public ClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		statsTracker = new Tracker(this.getContext());

		if (attrs != null) {
			identityToken = attrs.getAttributeValue(null, "identity");
			AppConfig.identity = identityToken;
		}
		getOfflineThings();
		context2 = context;
		this.attrs = attrs;
		running.set(true);
		this.setVisibility(View.GONE);
		this.updateThread.start();
		loadBanner();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ClickView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		statsTracker = new Tracker(getContext());

		if (attrs != null) {
			identityToken = attrs.getAttributeValue(null, "identity");
			AppConfig.identity = identityToken;
		}
		getOfflineThings();
		context2 = context;
		this.attrs = attrs;
		running.set(true);
		this.setVisibility(View.GONE);
		this.updateThread.start();
		loadBanner();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ClickView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		this.context = context;
		statsTracker = new Tracker(getContext());

		if (attrs != null) {
			identityToken = attrs.getAttributeValue(null, "identity");
			AppConfig.identity = identityToken;
		}
		getOfflineThings();
		context2 = context;
		this.attrs = attrs;
		running.set(true);
		this.setVisibility(View.GONE);
		this.updateThread.start();
		loadBanner();

	}

	/**
	 * Carries out the offline banner at bannerId. It reads the description, action, value and
	 * title from the same index of each OfflineStore list, records a click under the description,
	 * then starts an activity that depends on the action. Any exception, such as a missing app or
	 * a malformed value, is swallowed, so the click does nothing beyond being recorded.
	 */
	void performAction(int bannerId) {
		String description = OfflineStore.descriptions.get(bannerId);
		String action = OfflineStore.actions.get(bannerId);
		String value = OfflineStore.values.get(bannerId);
		String title = OfflineStore.titles.get(bannerId);

		urlHelper = new MarketLinkBuilder();
		urlHelper.getMarkets(getContext());
		Tracker tracker = new Tracker(getContext());
		tracker.recordClick(description);
		try {
			if (action.equals("view")) {
				Intent[] intents = { new Intent(Intent.ACTION_VIEW) };
				intents[0].setData(Uri.parse(urlHelper.buildMarketUrl(intents, value)));
				// The market intent is started only when the banner's value is non-empty.
				if (!value.equals("")) {
					intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intents[0]);
				}
			} else if (action.equals("call")) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:" + value));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(callIntent);
			} else if (action.equals("sms")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("address", value);
				sendIntent.putExtra("sms_body", title + " " + description);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(sendIntent);
			} else if (action.equals("email")) {
				// Subject and body share the title, split on "##": "Hi##Body" gives subject "Hi"
				// and body "Body". A title without "##" throws on split[1] and is caught below.
				String[] split = title.split("##");
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { value });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, split[0]);
				emailIntent.putExtra(Intent.EXTRA_TEXT, split[1]);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent sendIntent1 = Intent
						.createChooser(emailIntent, "Send Email");
				sendIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(sendIntent1);
			} else if (action.equals("edit")) {
				Intent editIntent = new Intent(Intent.ACTION_EDIT);
				editIntent.setData(Uri.parse(value));
				if (!value.equals("")) {
					// lastIndexOf keeps the "=" itself, and isPackageInstalled strips it: for a
					// value ending in "id=com.a.b" the check is on com.a.b, and the edit intent
					// starts only if that package is absent.
					if (!isPackageInstalled(value.substring(value
							.lastIndexOf("=")))) {
						editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(editIntent);

					}
				}
			} else if (action.equals("app")) {
				// getLaunchIntentForPackage returns null for a package that is not installed, so
				// setFlags then throws and the catch ends the click.
				Intent LaunchIntent = getContext().getPackageManager()
						.getLaunchIntentForPackage(value);
				LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(LaunchIntent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Picks the online or offline path by current connectivity; the online path and a found
	 * offline banner each install a matching touch listener.
	 */
	final void loadBanner() {
		NetworkChecker nc = new NetworkChecker();
		Boolean hasConnection = nc.isConnected(getContext());
		if (hasConnection) {
			urlHelper = new MarketLinkBuilder();
			urlHelper.getMarkets(getContext());
			// Clearing the cache here, together with LOAD_NO_CACHE below, makes every online load
			// fetch fresh content.
			super.clearCache(true);
			DeviceIdentifier id = new DeviceIdentifier(getContext());
			final WebViewClient webViewClient = new BannerWebViewClient(this,
					this);
			this.setWebViewClient(webViewClient);
			this.setFocusable(false);
			this.setFocusableInTouchMode(false);
			this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.getSettings().setJavaScriptEnabled(true);
			handler = new Handler();
			String networkType = getNetworkTypeName(getContext());
			final TelephonyManager manager = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String deviceName = android.os.Build.DEVICE;
			String version = android.os.Build.PRODUCT;
			// Build.VERSION.SDK is the API level as a string, which is why the check below parses
			// it with Integer.valueOf.
			String android_version = android.os.Build.VERSION.SDK;
			String packageName = getContext().getPackageName();
			String tried = "";
			// hidden below API 12 and on API 13
			if (Integer.valueOf(android_version) >= Build.VERSION_CODES.HONEYCOMB_MR1
					&& Integer.valueOf(android_version) != Build.VERSION_CODES.HONEYCOMB_MR2) {

			} else {
				super.setVisibility(View.INVISIBLE);
			}
			String androidId = id.getDeviceId();
			String googleId = new AdvertisingIdProvider(getContext()).getAdvertisingId();
			String projectVersion = DeviceInfo.getAppVersion(getContext());
			String screenSize = DeviceInfo.getScreenSize(getContext());
			String allMarkets = new MarketLinkBuilder().getMarkets(getContext());
			// Free-text values pass through Uri.encode; the sdk value, the package name and tried,
			// which is always empty here, are added unencoded.
			final String requestUrl = "https://webservice"
					+ AppConfig.getServerNumber(getContext())
					+ ".adnetwork.example/ad.aspx?n="
					+ Uri.encode(networkType) + "&c=" + Uri.encode(carrierName) + "&m=" + Uri.encode(manufacturer)
					+ "&md=" + Uri.encode(model) + "&pv=" + Uri.encode(projectVersion) + "&sdk="
					+ android_version + "&token=" + Uri.encode(identityToken) + "&pn="
					+ packageName + "&id=" + tried + "&dev=" + Uri.encode(deviceName)
					+ "&pr=" + Uri.encode(version) + "&pid1=" + Uri.encode(androidId) + "&pid2="
					+ Uri.encode(googleId) + "&ss=" + Uri.encode(screenSize) + "&markets="
					+ Uri.encode(allMarkets) + "&version=" + Uri.encode(AppConfig.version);

			// The view ends this path GONE; nothing in this method makes it visible.
			super.setVisibility(View.INVISIBLE);
			List<String> tokens = new ArrayList<String>();
			List<String> lastDownloadedBanners = new ArrayList<String>();
			this.setVisibility(View.GONE);
			String[] params = { requestUrl };
			BannerRequestTask task = new BannerRequestTask(this);
			// From API 11 on, the thread pool lets the request run beside other AsyncTasks, where
			// plain execute would queue it serially.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else
				task.execute(params);
			this.setOnTouchListener(new ClickTouchListener(this));
		}
		else{
			// -1 means the offline store is empty, so nothing is shown.
			int index=findBestOfflineIndex();
			if(index==-1)
				this.setVisibility(View.GONE);
			else
			{
				loadOfflineBanner(index);
				this.setOnTouchListener(new OfflineTouchListener(this, index));
			}
		}
	}


	/**
	 * Shows the cached image at index if its file exists under the offline directory with non-zero
	 * length, then records a display and raises the show count that findBestOfflineIndex ranks by.
	 * A missing or empty file instead drops the entry from every list and posts an update message.
	 */
	private void loadOfflineBanner(int index)
	{
		String offlineHtml = buildOfflineHtml(index);
		String url = OfflineStore.urls.get(index);
		String fileName = fileNameFromUrl(url);
		File file=new File(context
				.getFilesDir() + AppConfig.offlineDir, fileName);
		long size = file.length();
		if(!file.exists()||size==0){
			this.setVisibility(View.GONE);
			removeOfflineEntry(index);
			Message message = updateHandler.obtainMessage();
			message.obj="";
			updateHandler.sendMessage(message);
		}
		else
		{
			this.setVisibility(View.VISIBLE);
			this.loadDataWithBaseURL("", offlineHtml, "text/html", "UTF-8", "");
			statsTracker.recordDisplay(OfflineStore.descriptions.get(index));
			new OfflineFileInfo(getContext(), OfflineStore.descriptions.get(index))
					.increaseShowCount();

		}
	}
	/**
	 * Removes index i from all ten parallel lists so the remaining indexes still line up across
	 * them.
	 */
	private void removeOfflineEntry(int i)
	{
		try{
		OfflineStore.descriptions.remove(i);
		OfflineStore.actions.remove(i);
		OfflineStore.values.remove(i);
		OfflineStore.urls.remove(i);
		OfflineStore.types.remove(i);
		OfflineStore.startDates.remove(i);
		OfflineStore.endDates.remove(i);
		OfflineStore.priorities.remove(i);
		OfflineStore.counts.remove(i);
		OfflineStore.titles.remove(i);
		}
		catch (Exception e) {
		}
	}
	/**
	 * On Wi-Fi a download task refreshes the offline banners in the background; otherwise the
	 * saved entries and images are loaded from storage straight away.
	 */
	private void getOfflineThings() {
		offlineStore = new OfflineStore(this.getContext());
		NetworkChecker checker = new NetworkChecker();
		if (checker.isWifiConnected(getContext())) {
			OfflineDownloadTask task = new OfflineDownloadTask(getContext(), 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				task.execute();
		} else {
			OfflineStore.loadSaved();
			OfflineStore.loadImages();
		}

	}
	// picks the offline banner that has been shown the fewest times
	int findBestOfflineIndex()
	{
		int best=-1;
		if(OfflineStore.descriptions.size()<1)
		{
			best=-1;
		}
		else
		{
			int minSize=new OfflineFileInfo(getContext(), OfflineStore.descriptions.get(0)).getShowCount();
			best=0;
			for(int i=0;i<OfflineStore.descriptions.size();i++)
			{
				int size=new OfflineFileInfo(getContext(), OfflineStore.descriptions.get(i)).getShowCount();
				if(minSize>size)
				{
					minSize=size;
					best=i;
				}
			}
		}
		return best;
	}
	/**
	 * Builds a page with no margins whose only content is the banner's local image, sized 48 by
	 * 320 pixels in CSS.
	 */
	String buildOfflineHtml(int i)
	{
		String url = OfflineStore.urls.get(i);
		String fileName = fileNameFromUrl(url);
		File directory = new File(context
				.getFilesDir() + AppConfig.offlineDir);
		String baseUrl = "file://" + directory.getAbsolutePath();
		String html = "<html><head><title>" + "test1" + "</title>"
				+ "<style>body{margin:0px; padding:0px;}</style></head>"
				+

				"<body><img src=\"" + baseUrl + "/" + fileName
				+ "\" style=\"height:48px; width: 320px;\"></body></html>";
		return html;
	}
	/**
	 * Maps the telephony network type code to a display name; a code not listed here, such as
	 * NETWORK_TYPE_NR, returns an empty string.
	 */
	public String getNetworkTypeName(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = mTelephonyManager.getNetworkType();
		String NETWORK_TYPE = "";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			NETWORK_TYPE = "Unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			NETWORK_TYPE = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			NETWORK_TYPE = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			NETWORK_TYPE = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			NETWORK_TYPE = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			NETWORK_TYPE = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			NETWORK_TYPE = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			NETWORK_TYPE = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			NETWORK_TYPE = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			NETWORK_TYPE = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			NETWORK_TYPE = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			NETWORK_TYPE = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			NETWORK_TYPE = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			NETWORK_TYPE = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			NETWORK_TYPE = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			NETWORK_TYPE = "HSPA+";
			break;
		default:
			break;
		}
		return NETWORK_TYPE;

	}

	/**
	 * The first character is dropped because the caller passes the text from the last "=" onward.
	 * Returns true when PackageManager finds the package and false when it throws
	 * NameNotFoundException.
	 */
	public boolean isPackageInstalled(String package_name) {
		package_name = package_name.substring(1);
		try {
			getContext().getPackageManager().getApplicationInfo(package_name, 0);

			return true;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/**
	 * Returns everything after the last "/": "a/b/banner.png" gives "banner.png", and text with no
	 * "/" comes back whole because lastIndexOf gives -1.
	 */
	String fileNameFromUrl(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}
	/**
	 * Forces the layout to 320 by 48 dp: at density 2.0 that is 640 by 96 pixels. If anything
	 * throws, such as null layout params, the error is reported and logged and a
	 * ViewLayoutListener is added to the view tree.
	 */
	@Override
	protected void onAttachedToWindow() {
		try {

			super.onAttachedToWindow();
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			float pxRatio = getContext().getResources().getDisplayMetrics().density;
			layoutParams.width = (int) (320 * pxRatio);
			layoutParams.height = (int) (48 * pxRatio);
			setMeasuredDimension(layoutParams.width, layoutParams.height);
			setLayoutParams(layoutParams);
		} catch (Exception e) {
			ErrorReportTask task = new ErrorReportTask(getContext());
			String[] params = { " onAttachedToWindow", e.toString(), "banner" };
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else
				task.execute(params);
			Log.e("Click Client", "Error while calling onAttachedToWindow()", e);
			this.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewLayoutListener(this));
		}
	}

	@Override
	@Deprecated
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(parent, child);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		Log.d("pause zzt", "paused");
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.d("zzt visibility state", "" + visibility);

	}

	/**
	 * Losing focus clears running, so UpdateThread exits after its current sleep. Regaining focus
	 * sets running and starts a new thread only when the old one has ended; one still sleeping
	 * will read true and keep looping.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d("zzt focuse state", "" + hasWindowFocus);
		if (!hasWindowFocus)
			running.set(false);
		else {
			running.set(true);
			if (!this.updateThread.isAlive()) {
				this.updateThread = new UpdateThread(this);
				this.updateThread.start();
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * JavaScript is switched off whenever the window is not visible; in this class loadBanner is
	 * where it is switched on.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != WebView.VISIBLE) {
			this.getSettings().setJavaScriptEnabled(false);
		 super.getSettings().setJavaScriptEnabled(false);
		}
	}


}
