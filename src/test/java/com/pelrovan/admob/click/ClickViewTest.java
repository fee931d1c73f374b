/*
 * Robolectric tests for the ClickView banner, run against the server that AdServerRule provides.
 * Each test inflates a plain activity with the banner layout, lets the view's update thread fetch
 * or load an ad, and polls with AdServerRule.await until the expected state appears. tearDown
 * stops that thread and empties its handler, so no work from one test reaches the next. The tests
 * cover the online ad request and sizing, the click report and target launch, offline banners
 * saved on Wi-Fi and chosen by show count, a saved banner without its image, and the empty offline
 * case.
 */
package com.pelrovan.admob.click;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovan.admob.click.Offline_Banner.OfflineFileInfo;
import com.pelrovan.admob.click.Offline_Banner.OfflineStore;
import com.selberio.motahari5.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.AdServer;
import stubs.AdServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClickViewTest {
    @Rule
    public AdServerRule ad = new AdServerRule();
    /**
     * Closes the field before it and adds the image URL prefix for offline lines; each line
     * appends its own file name.
     */
    static final String IMG = "|http://webservice1.adnetwork.example/img/";
    Application app = RuntimeEnvironment.getApplication();
    ClickView view;

    // a host activity whose layout holds the banner (res/layout/banner_example.xml)
    void inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.banner_example);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout root is content's first child and the banner is that root's first child, so
        // the layout must keep ClickView in first place.
        view = (ClickView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    void stopUpdates() throws InterruptedException {
        // The flag is cleared and the thread interrupted and joined before the handler queue is
        // emptied, so a message the thread posts while stopping is removed as well.
        view.running.set(false);
        view.updateThread.interrupt();
        view.updateThread.join();
        view.updateHandler.removeCallbacksAndMessages(null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // view stays null when a test fails before inflate, and there is then no thread to stop.
        if (view != null)
            stopUpdates();
    }

    void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    void tap() {
        // A DOWN then an UP at (0,0), both at time 0 with no meta state, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    String shown() {
        // The HTML most recently passed to loadDataWithBaseURL on the banner.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    void serveBanner() throws Exception {
        // The ad body is key=value lines: adId, the link a tap opens, and the banner HTML.
        ad.serve("/ad.aspx", "adId=42\nlink=http://target.example/\nhtml=<img src=\"banner42.jpg\">\n");
    }

    @Test
    public void onlineBannerShowsTheAnswerAt320x48dp() throws Exception {
        serveBanner();
        // The operator name holds an ampersand, so the check on field c shows it reaches the
        // server intact.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Rightel & Co");
        inflate();
        // Robolectric loads no pages, so the success callbacks are fired by hand before waiting
        // for the banner to show.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        AdServerRule.await(() -> "42".equals(view.adId) && view.getVisibility() == View.VISIBLE);
        AdServer.Request request = ad.server.requests("ad.aspx").get(0);
        assertEquals("host-token", request.field("token"));
        assertEquals(app.getPackageName(), request.field("pn"));
        assertEquals("Rightel & Co", request.field("c"));
        assertTrue(request.secure);
        assertTrue(shown().contains("banner42.jpg"));
        float density = app.getResources().getDisplayMetrics().density;
        // The banner must size itself to 320x48 dp; at density 1.5 that is 480x72 px after the int
        // cast.
        assertEquals((int) (320 * density), view.getLayoutParams().width);
        assertEquals((int) (48 * density), view.getLayoutParams().height);
    }

    @Test
    public void tapReportsTheClickAndOpensTheTarget() throws Exception {
        serveBanner();
        inflate();
        AdServerRule.await(() -> "42".equals(view.adId));
        tap();
        // Polls until exactly one click report has reached the server before reading it.
        AdServerRule.await(() -> ad.server.requests("pbaci").size() == 1);
        AdServer.Request click = ad.server.requests("pbaci").get(0);
        assertEquals("POST webservice1.adnetwork.example/ads.svc/pbaci/", click.method + " " + click.host + click.path);
        assertTrue(click.secure);
        assertEquals("42", click.field("adId"));
        assertEquals(app.getPackageName(), click.field("packageName"));
        assertEquals("host-token", click.field("token_identity"));
        // phoneId1 is checked only by length: 36 characters, the length of a hyphenated UUID
        // string.
        assertEquals(36, click.field("phoneId1").length());
        assertEquals("application/json", click.headers.get("Accept"));
        // The tap must also start an activity whose data is the ad's link.
        assertEquals("http://target.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedOnWifiTheLeastShownBannerShowsOfflineAndRunsItsAction() throws Exception {
        // The list is static, so it is cleared first, or an earlier test's entries could satisfy
        // the size check below.
        OfflineStore.urls.clear();
        // Wi-Fi is the connection under which this test expects the offline banners to be saved.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two offline lines: d1 with action call and a number, d2 with action view and a package
        // name.
        ad.serve("/offline.aspx", "d1|call|111" + IMG + "b1.jpg|image|||1|0|t1\n"
                + "d2|view|com.example.app" + IMG + "b2.jpg|image|||1|0|t2\n");
        ad.serve("/img/b1.jpg", "1");
        ad.serve("/img/b2.jpg", "2");
        // Giving d1 one earlier show makes d2 the least shown, so d2 is the banner expected
        // offline.
        new OfflineFileInfo(app, "d1").increaseShowCount();
        inflate();
        // With the update thread stopped, only the message sent by hand below drives the offline
        // display.
        stopUpdates();
        // Waits until both banner URLs are recorded; the list file and an image must then be on
        // disk.
        AdServerRule.await(() -> OfflineStore.urls.size() == 2);
        File dir = new File(app.getFilesDir(), "offline_banner");
        assertTrue(new File(dir, "banners.txt").exists() && new File(dir, "b1.jpg").exists());

        // With no active network, the next update must fall back to the saved banners.
        network(null);
        // An empty message with what 0 starts one update pass by hand.
        view.updateHandler.sendEmptyMessage(0);
        AdServerRule.await(() -> view.getVisibility() == View.VISIBLE);
        assertTrue(shown().contains("b2.jpg"));
        // Showing d2 raises its count from 0 to 1.
        assertEquals(1, new OfflineFileInfo(app, "d2").getShowCount());
        tap();
        // For a view action the tap opens the store details page for the package named in the
        // line.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineBannerWithoutItsImageIsDroppedForTheNext() throws Exception {
        network(null);
        File dir = new File(app.getFilesDir(), "offline_banner");
        dir.mkdirs();
        // Only b2.jpg is written, so d1 has no image on disk and must be dropped in favour of d2.
        Files.writeString(new File(dir, "banners.txt").toPath(), "d1|call|111" + IMG + "b1.jpg|image|||1|0|t1\n"
                + "d2|call|222" + IMG + "b2.jpg|image|||1|0|t2\n");
        Files.writeString(new File(dir, "b2.jpg").toPath(), "2");
        inflate();
        AdServerRule.await(() -> view.getVisibility() == View.VISIBLE);
        // After d1 is discarded, only d2 remains in the stored list.
        assertEquals(List.of("d2"), OfflineStore.descriptions);
        assertTrue(shown().contains("b2.jpg"));
    }

    @Test
    public void offlineWithNoneSavedStaysHidden() {
        network(null);
        inflate();
        AdServerRule.await(() -> true);
        // With no network and nothing saved, the banner must end up GONE.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void updateThreadLoadsTheBannerAgain() throws Exception {
        serveBanner();
        inflate();
        // A second ad request shows the update thread fetched again after the first load.
        AdServerRule.await(() -> ad.server.requests("ad.aspx").size() == 2);
    }
}
