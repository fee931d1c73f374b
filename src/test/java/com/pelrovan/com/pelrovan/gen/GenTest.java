/*
 * Checks the shared helpers against the rule's local server. Visibility codes served by the server
 * map to banner, adad and clickyab flags, and a failed fetch still answers and posts an error
 * report in the background. Store links open in an installed store or fall back to the web page,
 * and the network checker tells Wi-Fi, mobile and no network apart. Visiblity.clear() is a static
 * call, so cleared state is not tied to one instance; each test starts from it, and the visibility
 * helper clears again before every fetch.
 */
package com.pelrovan.com.pelrovan.gen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrovan.admob.click.Visiblity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubs.AdServer;
import stubs.AdServerRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenTest {
    /**
     * Serves answers on paths for each test and records the requests made to them; the tests read
     * ad.server to check what was asked.
     */
    @Rule public AdServerRule ad = new AdServerRule();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Path the visibility answer is served on; requests(visibilityPath) reads back the fetches
     * made to it.
     */
    String visibilityPath = "/ads.svc/visibility/com.selberio.motahari5";

    @Before
    public void clearVisibility() {
        Visiblity.clear();
    }

    /**
     * Serves the code plus a newline, clears earlier state so this code is the one read, and
     * returns the banner, adad and clickyab flags in that order.
     */
    boolean[] visibility(String code) throws Exception {
        ad.serve(visibilityPath, code + "\n");
        Visiblity.clear();
        Visiblity visiblity = new Visiblity();
        return new boolean[]{visiblity.isBannerVisible(app), visiblity.isAdadVisible(app), visiblity.isClickyabVisible(app)};
    }

    @Test
    public void visibilityAnswersFromTheServersCode() throws Exception {
        // Single digits give one case each: 2 is banner only, 0 is adad only and 3 is none. A
        // three-digit code sets flags by position, so 101 gives banner and clickyab, and 010 gives
        // the same flags as 0.
        assertArrayEquals(new boolean[]{true, false, false}, visibility("2"));
        assertArrayEquals(new boolean[]{false, true, false}, visibility("0"));
        assertArrayEquals(new boolean[]{false, false, false}, visibility("3"));
        assertArrayEquals(new boolean[]{true, false, true}, visibility("101"));
        assertArrayEquals(new boolean[]{false, true, false}, visibility("010"));
        // The first recorded fetch names the expected host, not the local address the rule answers
        // on.
        assertEquals("webservice1.pelrovan.com", ad.server.requests(visibilityPath).get(0).host);
    }

    @Test
    public void aFailedFetchCountsAsZeroAndPostsAnErrorReport() {
        // Nothing is served, so the fetch fails with a 404; banner reads false and adad reads
        // true, as with code 0.
        Visiblity visiblity = new Visiblity();
        assertFalse(visiblity.isBannerVisible(app));
        // The second check must return within five seconds, so a failed fetch does not make the
        // following checks wait.
        long start = System.currentTimeMillis();
        assertTrue(visiblity.isAdadVisible(app));
        assertTrue("the next check waited", System.currentTimeMillis() - start < 5000);
        // The report is posted in the background, so the test waits until the error path has a
        // request before reading it.
        AdServerRule.await(() -> !ad.server.requests("/ads.svc/error/").isEmpty());
        AdServer.Request report = ad.server.requests("/ads.svc/error/").get(0);
        assertEquals("POST", report.method);
        assertEquals("Checking Visibility For Banner", report.field("where"));
        // The error field carries the 404 status, and module names the banner check that failed.
        assertTrue(report.field("error").contains("404"));
        assertEquals("banner", report.field("module"));
    }

    @Test
    public void anErrorReportToAnUnreachableServerDoesNotThrow() throws Exception {
        // With the server stopped and HTTPS sent to a local proxy on port 9, the report cannot be
        // delivered; get() waits for the task, and the test passes as long as nothing is thrown.
        ad.server.stop();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        new ErrorReportTask(app).execute("where", "error", "module").get();
    }

    @Test
    public void storeLinksOpenInAnInstalledStoreElseOnTheWeb() {
        MarketLinkBuilder markets = new MarketLinkBuilder();
        markets.initialize(app);
        // One intent is passed in an array; buildMarketUrl may set its package, which the test
        // reads back.
        Intent[] intents = {new Intent(Intent.ACTION_VIEW)};
        // With no store installed, the result is the web details URL, the intent gets no package
        // and getMarkets returns an empty string.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", markets.buildMarketUrl(intents, "com.example.game"));
        assertNull(intents[0].getPackage());
        assertEquals("", markets.getMarkets(app));

        // Installing a known store package switches the next build to the market: scheme, aims the
        // intent at that store and makes getMarkets name it.
        PackageInfo store = new PackageInfo();
        store.packageName = "ir.mservices.market";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertEquals("market://details?id=com.example.game", markets.buildMarketUrl(intents, "com.example.game"));
        assertEquals("ir.mservices.market", intents[0].getPackage());
        assertEquals("ir.mservices.market", markets.getMarkets(app));
    }

    @Test
    public void networkCheckerTellsWifiMobileAndNoneApart() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkChecker checker = new NetworkChecker();
        // Types and expected rows go in step: Wi-Fi gives connected and Wi-Fi both true, while
        // mobile gives connected but not Wi-Fi.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        boolean[][] expected = {{true, true}, {true, false}};
        for (int i = 0; i < types.length; i++) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i][0], checker.isConnected(app));
            assertEquals(expected[i][1], checker.isWifiConnected(app));
        }
        // A null active network makes both checks false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(checker.isConnected(app));
        assertFalse(checker.isWifiConnected(app));
    }
}
