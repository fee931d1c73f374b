/*
 * Drives the app list screen against the rule's server. AppList fetches the list and its images
 * once an identity is set, and Display then starts MainActivity. The tests check the rows, the tap
 * actions, the view and click reports, the saved offline copy used with no network, and the
 * message shown for an empty or unreachable list. A list answer is a visit= line followed by one
 * item per line, with fields split by '|': title, image URL, action and its data, and an extra
 * message text for sms.
 */
package com.pelrovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.list.OfflineList.OfflineStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.AdServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Image URL shared by every item; serveList serves three bytes at its path.
     */
    static final String IMG = "http://webservice1.pelrovan.com/img/a.png";
    @Rule public AdServerRule ad = new AdServerRule();
    Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;

    /**
     * Serves the list with a visit=1 header line, plus the shared image.
     */
    void serveList(String items) throws Exception {
        ad.serve("/ads.svc/list", "visit=1\n" + items);
        ad.serve("/img/a.png", new byte[]{1, 2, 3});
    }

    /** MenuActivity's start and third entry; the screen Display opened once loaded holds. */
    ViewGroup open(BooleanSupplier loaded) {
        // Setting the identity starts the load. The fetch runs in the background, so the caller's
        // condition says when data is ready, and only then does Display see the loaded items.
        AppList appList = new AppList(app);
        appList.set_identity("1");
        AdServerRule.await(loaded);
        appList.Display();
        // Display starts an activity instead of drawing, so the started intent is taken and
        // MainActivity is built from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The list is the first child of the screen's first child; the caption is the screen's second
     * child, which the first test taps.
     */
    static ListView list(ViewGroup screen) {
        return (ListView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
    }

    /**
     * In a row, index 0 is the image and index 1 is the title. The image loads in the background,
     * so the method waits until a drawable is set.
     */
    static void awaitRow(ListView list, int position, String title) {
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        assertEquals(title, ((TextView) row.getChildAt(1)).getText().toString());
        AdServerRule.await(() -> ((ImageView) row.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void onlineListShowsRowsCaptionAndReportsViews() throws Exception {
        serveList("A|" + IMG + "|view|com.a\nB|" + IMG + "|call|123\n");
        ViewGroup screen = open(() -> AppData.items.size() == 2);
        // The item image is stored by file name under list_ad in the files directory.
        assertTrue(new File(app.getFilesDir(), "list_ad/a.png").exists());
        assertEquals(2, list(screen).getAdapter().getCount());
        awaitRow(list(screen), 1, "B");
        // One view report is sent per shown row, two here, each carrying the identity set in open.
        AdServerRule.await(() -> ad.server.requests("/ads.svc/list_view/").size() == 2);
        assertEquals("1", ad.server.requests("/ads.svc/list_view/").get(0).field("token_identity"));
        // Tapping the caption opens AppConfig.siteUrl.
        screen.getChildAt(1).performClick();
        assertEquals(AppConfig.siteUrl, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void itemTapRunsActionAndReportsClick() throws Exception {
        // The download_install item fetches this path, so the saved file is the three bytes of the
        // text APK.
        ad.serve("/app.apk", "APK");
        serveList("A|" + IMG + "|view|com.a\nB|" + IMG + "|download_install|http://webservice1.pelrovan.com/app.apk\n"
                + "Club|" + IMG + "|sms|300076543|Join the club\n");
        ListView list = list(open(() -> AppData.items.size() == 3));
        // performItemClick with a null view still runs the item's action: view opens the web store
        // page for its package, and sms puts the number in the address extra.
        list.performItemClick(null, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.a", shadowOf(app).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        assertEquals("300076543", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        // The download runs in the background, so the test waits for the install intent; it has
        // the package archive type and points at the saved three-byte file.
        list.performItemClick(null, 1, 1);
        AdServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() == 3);
        // Each of the three taps sends one click report.
        AdServerRule.await(() -> ad.server.requests("/ads.svc/list_click/").size() == 3);
    }

    @Test
    public void offlineListShowsSavedListRunsActionAndCounts() throws Exception {
        serveList("A|" + IMG + "|call|123\n");
        // Loading while online writes the offline copy, list_ad/offline.txt, and the test waits
        // until that file exists.
        new AppList(app).set_identity("1");
        File saved = new File(app.getFilesDir(), "list_ad/offline.txt");
        AdServerRule.await(saved::exists);
        // a saved item whose image was never written: its row's load ends, with no image
        Files.write(saved.toPath(), "B|http://webservice1.pelrovan.com/img/gone.png|call|456\n".getBytes(), StandardOpenOption.APPEND);
        // With no active network, the screen is built from the saved file rather than the server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListView list = list(open(() -> true));
        awaitRow(list, 0, "A");
        // Waits until no pool task is active, so every row load has ended before the tap,
        // including the one whose image fails.
        AdServerRule.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        list.performItemClick(null, 0, 0);
        assertEquals("tel:123", shadowOf(app).getNextStartedActivity().getDataString());
        // Offline displays and clicks are counted per title in pelrovan_tracker under display_ and
        // click_ keys; A is shown once and tapped once.
        SharedPreferences counts = app.getSharedPreferences("pelrovan_tracker", 0);
        assertEquals(1, counts.getInt("display_A", 0));
        assertEquals(1, counts.getInt("click_A", 0));
    }

    @Test
    public void emptyOrUnreachableSaysSoAndTapCloses() throws Exception {
        // Nothing is served, so both list requests fail; the screen's first child is then the
        // unreachable message.
        TextView message = (TextView) open(() -> ad.server.requests("/ads.svc/list").size() == 2).getChildAt(0);
        assertTrue(message.getText().toString().startsWith("ارتباط با سرور"));
        // A list with only the header line leads to the empty message once OfflineStore.empty is
        // set.
        ad.serve("/ads.svc/list", "visit=1\n");
        message = (TextView) open(() -> OfflineStore.empty).getChildAt(0);
        assertTrue(message.getText().toString().startsWith("در حال حاضر این لیست خالی است"));
        // Tapping the message finishes the activity.
        message.performClick();
        assertTrue(activity.isFinishing());
    }
}
