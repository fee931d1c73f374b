// Starts the app as a user would, with Robolectric as its host: the manifest's launcher activity with
// its Application, the ad-server stand-in serving the sample ad folder stubs/sample-ads. Prints the
// captions the menu shows. Not one of the tests: run it with
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(new File("stubs/sample-ads")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Started " + launcher.getName() + " in " + app.getClass().getName() + "; the menu shows:");
            print(menu.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
