/*
 * Exercises the splash ad. load serves an ad file of key=value lines and creates Splash for a host
 * activity; setting the identity fetches the file and parses it into AppConfig fields. show then
 * calls Display and builds the MainActivity it started. The tests cover loading only when online,
 * the layout, image, web and intent ad types, the buttons and click-anywhere, and the
 * download-install flow with its progress, later reminder and cancel. They also cover the error
 * report for a missing image. setUp makes background tasks run inline, so most asserts can follow
 * the calls directly, and two tests swap the executor to hold tasks back.
 */
package com.pelrovan.splash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubs.AdServerRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Rule public AdServerRule ad = new AdServerRule();
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * A plain activity acts as the host that creates Splash, built once per test instance.
	 */
	android.app.Activity menu = Robolectric.buildActivity(android.app.Activity.class).setup().get();
	/**
	 * Layout ad: text type, layout display, ad code 7, title and body texts in red, green and
	 * blue, two button captions, and a view action for a package.
	 */
	static final String LAYOUT = "adType=text\ndisplayType=layout\nadCode=7\ntitleText=Title\nbodyText=Body\ntitleColor=#ff0000\n"
			+ "bodyColor=#00ff00\nbackgroundColor=#0000ff\nleftButtonText=Get\nrightButtonText=More\naction=view\nactionData=com.example.app\n";
	/**
	 * Tests append keys such as action after this file, and the appended values are the ones their
	 * asserts expect.
	 */
	static final String IMAGE = LAYOUT.replace("adType=text", "adType=image");

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks run at once, in order
		// imageMode is static and is set by loading an image ad, so it is reset here to keep one
		// test's ad out of the next.
		AdLoadTask.imageMode = false;
	}

	Splash load(String adFile) throws Exception {
		// The ad file is always served as xml0.xml; with the inline executor, the fetch and parse
		// are done by the time set_identity returns.
		ad.serve("/ads.svc/splash/xml0.xml", adFile);
		Splash splash = new Splash(menu); // as MenuActivity: new Splash(this)
		splash.set_identity("1");
		return splash;
	}

	MainActivity show(String adFile) throws Exception {
		load(adFile).Display();
		// Display starts MainActivity rather than showing a view, so its intent is taken from the
		// application and the activity is built with it.
		return Robolectric.buildActivity(MainActivity.class, next()).setup().get();
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string. It checks the
	 * view itself before its children and returns null when nothing matches; buttons extend
	 * TextView, so they are found by caption too.
	 */
	static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static TextView find(android.app.Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Encodes a blank RGB image of the given size as JPEG; width against height decides the
	 * orientation asserted later.
	 */
	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Counts the reports of one kind, such as view, click or install, by their path.
	 */
	int reports(String kind) {
		return ad.server.requests("/ads.svc/splash/" + kind + "/").size();
	}

	@Test
	public void loadsTheAdOnlyWhenOnlineAtStart() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network, neither loading nor Display makes a request, starts an activity or
		// writes xml0.xml.
		shadowOf(cm).setActiveNetworkInfo(null);
		load(IMAGE).Display();
		assertTrue(ad.server.requests().isEmpty());
		assertNull(next());
		assertFalse(new File(app.getFilesDir(), "xml0.xml").exists());

		// Back online, loading saves xml0.xml, saves the image under splash_ad with the served
		// byte count and fills AppConfig; an image ad also turns imageMode on.
		shadowOf(cm).setActiveNetworkInfo(online);
		byte[] image = jpeg(80, 40);
		ad.serve("/ads.svc/splash/img0.jpg", image);
		load(IMAGE);
		assertTrue(new File(app.getFilesDir(), "xml0.xml").exists());
		assertEquals(image.length, new File(app.getFilesDir(), "splash_ad/img0.jpg").length());
		assertEquals("image", AppConfig.adType);
		assertEquals("Title", AppConfig.titleText);
		assertTrue(AdLoadTask.imageMode);
	}

	@Test
	public void layoutAdShowsTextColoursButtonsAndReportsTheView() throws Exception {
		MainActivity a = show(LAYOUT);
		// Expected colours are the file's hex colours with full alpha added, so #ff0000 becomes
		// 0xffff0000.
		assertEquals(0xffff0000, find(a, "Title").getCurrentTextColor());
		assertEquals(0xff00ff00, find(a, "Body").getCurrentTextColor());
		// The background colour is set on the title's parent.
		assertEquals(0xff0000ff, ((android.graphics.drawable.ColorDrawable) ((View) find(a, "Title").getParent()).getBackground()).getColor());
		assertNotNull(find(a, "Get"));
		assertNotNull(find(a, "More"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// One view report is sent, and it carries ad code 7 as adId.
		assertEquals(1, reports("view"));
		assertEquals("7", ad.server.requests("/splash/view/").get(0).field("adId"));

		// With reportDisabled set, the second show sends no view report, so the count stays at 1.
		show(LAYOUT + "reportDisabled=true\n");
		assertEquals(1, reports("view"));
	}

	@Test
	public void imageAdFillsTheScreenInItsOrientation() throws Exception {
		// An 80 by 40 image is wider than tall, so the screen turns landscape and the image spans
		// the width; the activity stays open because the image exists.
		ad.serve("/ads.svc/splash/img0.jpg", jpeg(80, 40));
		MainActivity a = show(IMAGE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		ImageView image = (ImageView) a.relative.getChildAt(0);
		assertNotNull(image.getDrawable());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
		assertFalse(a.isFinishing());
	}

	@Test
	public void buttonsRunTheActionReportTheClickAndClose() throws Exception {
		// visitEnabled adds a brand caption that opens the site. The right button runs the view
		// action, closes the ad and sends one click report.
		MainActivity a = show(LAYOUT + "visitEnabled=true\n");
		find(a, Constants.brandText).performClick();
		assertEquals(Constants.siteUrl, next().getDataString());
		find(a, "More").performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.app", next().getDataString());
		assertTrue(a.isFinishing());
		assertEquals(1, reports("click"));

		// With clickAnywhere and an sms action, X closes with no action and no report. A tap on
		// the layout opens the sms intent with the number as address and adds the second click
		// report.
		MainActivity b = show(LAYOUT + "clickAnywhere=true\naction=sms\nactionData=123\n");
		find(b, "X").performClick();
		assertTrue(b.isFinishing());
		assertNull(next());
		b.relative.performClick();
		Intent sms = next();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("123", sms.getStringExtra("address"));
		assertEquals(2, reports("click"));
	}

	@Test
	public void webAdLoadsItsPageAndReportsTheFirstLoad() throws Exception {
		// A web ad loads actionData in its web view and reports the view only when the page
		// finishes, not when it is shown.
		MainActivity a = show("adType=web\ndisplayType=webview\nactionData=http://ads.example/page\n");
		assertEquals("http://ads.example/page", shadowOf(a.webView).getLastLoadedUrl());
		assertEquals(0, reports("view"));
		WebViewClient client = shadowOf(a.webView).getWebViewClient();
		client.onPageFinished(a.webView, "http://ads.example/page");
		assertEquals(1, reports("view"));
		// The client takes over a tel link in the page: it returns true, starts the dial intent
		// and closes the ad.
		assertTrue(client.shouldOverrideUrlLoading(a.webView, "tel:123"));
		assertEquals("tel:123", next().getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void intentAdStartsItsActionAtOnce() throws Exception {
		// An intent ad starts its call action on Display without a screen, so exactly one activity
		// starts; its view report carries code 5.
		load("adType=intent\naction=call\nactionData=123\nadCode=5\n").Display();
		assertEquals("tel:123", next().getDataString());
		assertNull(next());
		assertEquals("5", ad.server.requests("/splash/view/").get(0).field("adId"));
	}

	@Test
	public void downloadOpensTheInstallerAndRemindsLater() throws Exception {
		// A 40 by 80 image is taller than wide, unlike the other image tests.
		ad.serve("/ads.svc/splash/img0.jpg", jpeg(40, 80));
		// 3000 bytes show as 2 KB in both parts of the weight text.
		ad.serve("/apk/app.apk", new byte[3000]);
		String download = IMAGE + "action=download_install\nactionData=http://webservice1.pelrovan.com/apk/app.apk\n"
				+ "packageName=com.example.app\ninsistCount=2\nbuttonText=Install\nvisitEnabled=true\n";
		MainActivity a = show(download);
		// Get starts the download and shows the progress layout; the first view of its second
		// child sends the download to the background.
		find(a, "Get").performClick();
		((ViewGroup) a.progressLayout.getChildAt(1)).getChildAt(0).performClick(); // download in background
		assertTrue(a.isFinishing());
		// Running the main looper lets the progress reach 100% and the installer intent start.
		ShadowLooper.idleMainLooper();
		assertEquals("100%", a.percent_txt.getText().toString());
		assertEquals("2 KB/ 2 KB", a.weight_txt.getText().toString());
		assertEquals("application/vnd.android.package-archive", next().getType());

		// After five minutes of looper time a reminder starts SplashAgain, which shows the app
		// name caption and a button captioned from buttonText.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
		Intent again = next();
		assertEquals(SplashAgain.class.getName(), again.getComponent().getClassName());
		SplashAgain s = Robolectric.buildActivity(SplashAgain.class, again).setup().get();
		find(s, com.pelrovan.com.pelrovan.gen.AppConfig.appName).performClick(); // caption of an image ad
		assertEquals(Constants.siteUrl, next().getDataString());
		find(s, "Install").performClick();
		assertEquals("application/vnd.android.package-archive", next().getType());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.app";
		// Once the package is installed, an install report with status 2 is sent within thirty
		// seconds of looper time.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("2", ad.server.requests("/splash/install/").get(0).field("status"));

		// With the package installed, Display of the same ad starts nothing.
		load(download).Display();
		assertNull(next());
	}

	@Test
	public void cancellingTheDownloadReportsAndStopsIt() throws Exception {
		ad.serve("/apk/app.apk", new byte[3000]);
		MainActivity a = show(LAYOUT + "action=download_install\nactionData=http://webservice1.pelrovan.com/apk/app.apk\n");
		// Tasks are collected in a list instead of running, so the download stays pending while
		// the cancel dialog is answered.
		java.util.List<Runnable> later = new java.util.ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(later::add); // the download waits till the user answered
		find(a, "Get").performClick();
		find(a, "X").performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Confirming the dialog cancels the download. The held tasks then run from a copy of the
		// list, since running them may add more tasks to it.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		new java.util.ArrayList<>(later).forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		// The cancel sends an install report with status 1, the activity closes and no installer
		// starts.
		assertEquals("1", ad.server.requests("/splash/install/").get(0).field("status"));
		assertTrue(a.isFinishing());
		assertNull(next());
	}

	@Test
	public void missingImageClosesAndReportsTheError() throws Exception {
		// An image ad with no image served closes at once. With reportDisabled no error report is
		// sent; without it, a report whose where field is display is sent.
		MainActivity a = show(IMAGE + "reportDisabled=true\n");
		assertTrue(a.isFinishing());
		assertTrue(ad.server.requests("/error/").isEmpty());

		MainActivity b = show(IMAGE);
		assertTrue(b.isFinishing());
		assertTrue(ad.server.requests("/error/").stream().anyMatch(r -> "display".equals(r.field("where"))));
	}
}
