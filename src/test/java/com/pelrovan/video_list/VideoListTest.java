/*
 * Checks the video list. VideoList fetches the list for an identity into AdData.ads, and Display
 * starts MainActivity. Each row holds a title button and an action button that downloads the video
 * and then plays it once the file is in AppConfig.videoDir. A list answer is a site= line, then
 * one line per video: id|title|URL|log text. The tests cover the view, click and play reports, the
 * log line written after a download, the reset after a failed download, and the tap that reloads
 * an unreachable or empty list.
 */
package com.pelrovan.video_list;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.AdServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Rule public AdServerRule ad = new AdServerRule();

    /**
     * Two videos with ids 7 and 8; the download test serves only a.mp4, so the b.mp4 download
     * fails.
     */
    static final String LIST = "site=1\n7|First|http://webservice1.pelrovan.com/v/a.mp4|a seen\n"
            + "8|Second|http://webservice1.pelrovan.com/v/b.mp4|b seen\n";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * File of the first row's download; clean deletes both files so each test starts with nothing
     * downloaded.
     */
    final File video = new File(AppConfig.videoDir, "a.mp4");

    @Before
    public void clean() {
        video.delete();
        new File(AppConfig.videoDir, "b.mp4").delete();
    }

    /**
     * Sets the identity to start the fetch, waits for the caller's condition, then builds
     * MainActivity from the intent Display started.
     */
    MainActivity show(BooleanSupplier loaded) {
        VideoList videoList = new VideoList(app);
        videoList.set_identity("me");
        AdServerRule.await(loaded);
        videoList.Display();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Also waits for both view reports, one per row, so they are all in before the asserts read
     * them.
     */
    MainActivity showList() throws Exception {
        ad.serve("ads.svc/videolist", LIST);
        MainActivity activity = show(() -> AdData.ads.size() == 2);
        AdServerRule.await(() -> ad.server.requests("vlavi").size() == 2);
        return activity;
    }

    /**
     * parent's first child wraps the list; in a row, index 0 is the title button and index 1 is
     * the action button.
     */
    static Button button(MainActivity activity, int row, int index) {
        ListView list = (ListView) ((ViewGroup) activity.parent.getChildAt(0)).getChildAt(0);
        return (Button) ((ViewGroup) list.getChildAt(row)).getChildAt(index);
    }

    @Test
    public void showsRowsCaptionAndViewReports() throws Exception {
        MainActivity activity = showList();
        assertEquals("First", button(activity, 0, 0).getText().toString());
        assertEquals("Second", button(activity, 1, 0).getText().toString());
        // Before the file exists, the action button shows this caption, which a failed download
        // brings back.
        assertEquals("دانلود", button(activity, 1, 1).getText().toString());
        // The view reports carry the ids as adId in any order, carry the identity, and go over a
        // secure connection.
        assertEquals(Set.of("7", "8"), ad.server.requests("vlavi").stream()
                .map(r -> r.field("adId")).collect(Collectors.toSet()));
        assertEquals("me", ad.server.requests("vlavi").get(0).field("token_identity"));
        assertTrue(ad.server.requests("vlavi").get(0).secure);

        // parent's second child is the caption; it shows the app name and opens the site.
        TextView caption = (TextView) activity.parent.getChildAt(1);
        assertEquals(AppConfig.appName, caption.getText().toString());
        caption.performClick();
        assertEquals(AppConfig.siteUrl, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadsLogsAndPutsBackAFailedOne() throws Exception {
        ad.serve("v/a.mp4", "VIDEO");
        MainActivity activity = showList();
        Button first = button(activity, 0, 1);
        // The download writes the served text to a.mp4 and appends the row's log text plus a
        // newline to the log file. It sends a click report with id 7 and switches the button to
        // the caption a present file shows.
        first.performClick();
        AdServerRule.await(() -> first.getText().toString().equals("پخش"));
        assertEquals("VIDEO", Files.readString(video.toPath()));
        assertEquals("a seen\n", Files.readString(new File(app.getFilesDir(), AppConfig.logFileName).toPath()));
        AdServerRule.await(() -> ad.server.requests("vlaci").size() == 1);
        assertEquals("7", ad.server.requests("vlaci").get(0).field("adId"));

        Button second = button(activity, 1, 1);
        // b.mp4 is not served, so its download fails after at least one request: the button
        // returns to its first caption and no file is left behind.
        second.performClick();
        AdServerRule.await(() -> second.getText().toString().equals("دانلود")
                && !new File(AppConfig.videoDir, "b.mp4").exists() && ad.server.requests("b.mp4").size() > 0);
    }

    @Test
    public void viewReportsStillPendingAtAClickStayViews() throws Exception {
        ad.serve("ads.svc/videolist", LIST);
        VideoList videoList = new VideoList(app);
        videoList.set_identity("me");
        AdServerRule.await(() -> AdData.ads.size() == 2);
        List<Runnable> held = new ArrayList<>();
        // View report tasks are held until after the download tap; once released, the two of them
        // are still sent as views beside one click report.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        videoList.Display();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        button(activity, 0, 1).performClick();
        // Setting the executor back to null restores normal running, and the held tasks are handed
        // to the thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        AdServerRule.await(() -> ad.server.requests("vlavi").size() == 2 && ad.server.requests("vlaci").size() == 1);
    }

    @Test
    public void playsADownloadedVideo() throws Exception {
        video.getParentFile().mkdirs();
        Files.writeString(video.toPath(), "VIDEO");
        MainActivity activity = showList();
        Button first = button(activity, 0, 1);
        assertEquals("پخش", first.getText().toString());
        first.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getDataString());
        assertEquals("video/*", play.getType());
        AdServerRule.await(() -> ad.server.requests("adi").size() == 1);
        assertEquals("12", ad.server.requests("adi").get(0).field("status"));
        assertEquals("7", ad.server.requests("adi").get(0).field("adId"));
    }

    @Test
    public void saysUnreachableOrEmptyAndLoadsAgainOnTap() throws Exception {
        // Nothing is served, so after one failed fetch parent's first child holds the unreachable
        // message.
        MainActivity activity = show(() -> ad.server.requests("videolist").size() == 1);
        TextView error = (TextView) activity.parent.getChildAt(0);
        assertEquals("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید", error.getText().toString());

        // After a list with no videos is served, tapping the message finishes the activity and
        // starts it again, and the new screen shows the empty message.
        ad.serve("ads.svc/videolist", "site=1\n");
        error.performClick();
        AdServerRule.await(activity::isFinishing);
        Intent again = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        error = (TextView) activity.parent.getChildAt(0);
        assertEquals("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.", error.getText().toString());
    }
}
