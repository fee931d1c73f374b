/*
 * Runs the sayings app through its screens. The menu opens the list of all sayings and the
 * favourites list, and each row can star, share or copy its saying. Starring in one list changes
 * what the other shows, since both read the same database. Push broadcasts become notifications
 * whose tap opens a link or the menu, or nothing. Each test removes the database copy and the
 * static handle first, so one test's stars do not reach the next.
 */
package com.selberio.motahari5;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selberio.motahari5.Activitys.FavActivity;
import com.selberio.motahari5.Activitys.MainActivity;
import com.selberio.motahari5.Activitys.MenuActivity;
import com.selberio.motahari5.Sqlite.SqliteHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.sls.android.slspush.SLS;
import stubs.AdServerRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule public AdServerRule ad = new AdServerRule();
    Application app = RuntimeEnvironment.getApplication();

    /** As at a first start: the bundled database, no list screen opened yet. */
    @Before
    public void firstStart() {
        // Deleting the copied file and nulling the static handle makes the next list screen open
        // the database anew.
        new File(SqliteHelper.path_DB, SqliteHelper.DB_NAME).delete();
        MainActivity.database = null;
    }

    /**
     * Builds a fresh menu; tests that open several screens reuse one menu to start them.
     */
    MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Taps a menu entry and opens the screen it started. */
    <T extends Activity> T open(MenuActivity menu, int entry, Class<T> screen) {
        menu.findViewById(entry).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Fails early if the tapped entry started a different screen than the one expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Builds a row through the adapter with no recycled view, so any position can be read, shown
     * or not.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void menuShowsItsCaptionsInTheAssetFonts() {
        MenuActivity menu = menu();
        TextView first = menu.findViewById(R.id.txt1menu);
        assertEquals("Sayings", first.getText().toString());
        assertEquals("Favourites", ((TextView) menu.findViewById(R.id.txt2menu)).getText().toString());
        assertEquals("Apps", ((TextView) menu.findViewById(R.id.txt3menu)).getText().toString());
        // The bold typeface is static on MenuActivity and is the same object set on the first
        // caption.
        assertNotNull(MenuActivity.typefaceBold);
        assertSame(MenuActivity.typefaceBold, first.getTypeface());
    }

    @Test
    public void sentencesListEveryRowWithItsStar() {
        ListView list = open(menu(), R.id.lnEnter, MainActivity.class).findViewById(R.id.lstcontent);
        // Five sayings. Row 1 has subject Knowledge, number 2 and star tag 1, meaning starred; row
        // 0 has tag 0.
        assertEquals(5, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("Knowledge", ((TextView) row.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals("Knowledge grows when it is shared.", ((TextView) row.findViewById(R.id.txtText)).getText().toString());
        assertEquals("1", row.findViewById(R.id.imgFav).getTag());
        assertEquals("0", row(list, 0).findViewById(R.id.imgFav).getTag());
    }

    @Test
    public void favouritesListTheStarredRows() {
        ListView list = open(menu(), R.id.lnFav, FavActivity.class).findViewById(R.id.lstFav);
        // Two starred rows, the second being Gratitude.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gratitude", ((TextView) row(list, 1).findViewById(R.id.txtSubject)).getText().toString());
    }

    @Test
    public void starFromFavouritesKeepsItsStateAndReachesBothLists() {
        MenuActivity menu = menu();
        ListView favs = open(menu, R.id.lnFav, FavActivity.class).findViewById(R.id.lstFav);
        View row = row(favs, 0);
        // Unstarring from favourites sets the tag to 0. Building row 0 again with the old view as
        // convertView keeps 0, so the adapter's data changed too.
        row.findViewById(R.id.imgFav).performClick();
        assertEquals("0", row.findViewById(R.id.imgFav).getTag());
        View again = favs.getAdapter().getView(0, row, favs);
        assertEquals("0", again.findViewById(R.id.imgFav).getTag());

        // Reopened favourites shows one row, and the full list shows Knowledge unstarred; starring
        // it there brings favourites back to two.
        assertEquals(1, ((ListView) open(menu, R.id.lnFav, FavActivity.class).findViewById(R.id.lstFav)).getAdapter().getCount());
        ListView all = open(menu, R.id.lnEnter, MainActivity.class).findViewById(R.id.lstcontent);
        View knowledge = row(all, 1);
        assertEquals("0", knowledge.findViewById(R.id.imgFav).getTag());
        knowledge.findViewById(R.id.imgFav).performClick();
        assertEquals(2, ((ListView) open(menu, R.id.lnFav, FavActivity.class).findViewById(R.id.lstFav)).getAdapter().getCount());
    }

    @Test
    public void shareOffersAChooserWithSubjectAndText() {
        MenuActivity menu = menu();
        ListView list = open(menu, R.id.lnEnter, MainActivity.class).findViewById(R.id.lstcontent);
        // Share starts a chooser around a send intent whose text is the subject, a spaced colon
        // and the saying.
        row(list, 2).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Work : A small task done today beats a great one planned for tomorrow.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsSubjectAndTextOnTheClipboard() {
        ListView list = open(menu(), R.id.lnEnter, MainActivity.class).findViewById(R.id.lstcontent);
        // Copy puts the subject, a colon without a leading space, and the saying on the clipboard,
        // then shows a toast.
        row(list, 3).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Friendship: A friend is known in the hour of need.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends a push as the push service does, and gives the notification it posted. */
    Notification push(String message) {
        // openedPushes holds the handled request ids; it is cleared so the wait below matches this
        // push.
        SLS.openedPushes.clear();
        // The message is comma separated: text, title, image URL, link and target.
        app.sendBroadcast(new Intent(SLS.ACTION_RECEIVE).putExtra("RequestId", 42L).putExtra("Message", message));
        AdServerRule.await(() -> SLS.openedPushes.contains(42L));
        AdServerRule.await(() -> shadowOf(notifications()).size() > 0);
        // The notification is read back by id 1.
        return shadowOf(notifications()).getNotification(1);
    }

    @Test
    public void pushPostsTheNotificationThatOpensItsData() throws Exception {
        // Bytes served for the icon path; the notification image must be set from them.
        ad.serve("/icon.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        Notification notification = push("Read today's saying,New saying,http://push.example/icon.png,http://push.example/s/7,View");
        // The image is fetched once, and the custom content view shows the title, the text and the
        // image.
        assertEquals(1, ad.server.requests("/icon.png").size());
        ViewGroup shown = (ViewGroup) notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("New saying", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Read today's saying", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.notification_image)).getDrawable());
        // Tapping the notification opens the link with ACTION_VIEW.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://push.example/s/7", tap.getDataString());
    }

    @Test
    public void pushOfTheAppOpensItAndAShortMessagePostsNothing() {
        // Target App with an empty link opens MenuActivity.
        Notification notification = push("Hello,Title,http://push.example/none.png,,App");
        assertEquals(MenuActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        notifications().cancelAll();
        SLS.openedPushes.clear();
        // A message with only three fields is still marked opened but posts no notification.
        app.sendBroadcast(new Intent(SLS.ACTION_RECEIVE).putExtra("RequestId", 43L).putExtra("Message", "Hello,Title,http://push.example/none.png"));
        AdServerRule.await(() -> SLS.openedPushes.contains(43L));
        assertEquals(0, shadowOf(notifications()).size());
        // An unknown target posts a notification with no tap intent.
        assertNull(push("Hello,Title,http://push.example/none.png,,Other").contentIntent);
    }
}
