/*
 * Acts as the entry menu: it loads three asset fonts into static fields for other screens, creates
 * the splash, app-list and notification-queue helpers once per process, and sends taps to
 * MainActivity, FavActivity or the app list. Leaving with Back shows the splash and drops it, so
 * the next launch builds a new one.
 */
package com.selberio.motahari5.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrovan.list.AppList;
import com.pelrovan.noti_queue.Noti_Queue;
import com.pelrovan.splash.Splash;
import com.selberio.motahari5.R;

public class MenuActivity extends Activity {
    /**
     * These are filled in onCreate, so any code that reads them before this menu has been created
     * gets null.
     */
    public static Typeface typeface, typefaceBold,typefacenumber;
    public static Context contextMenu;
    Intent intent;
    static AppList applist;
    static Splash splash;
    static Noti_Queue noti_queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        contextMenu = this;
        typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fontb.ttf");
        typefacenumber = Typeface.createFromAsset(getAssets(), "fontyeakn.ttf");

        // The static null checks keep one instance of each helper when this activity is created
        // again, for example after a rotation, instead of building a new one each time.
        if (splash == null) {
            splash = new Splash(this);
            splash.set_identity("1");
        }

        if (applist == null) {
            applist = new AppList(this);
            applist.set_identity("1");
        }

        if (noti_queue == null) {
            noti_queue = new Noti_Queue(this);
            noti_queue.set_identity("1");
        }

        ((TextView)findViewById(R.id.txt1menu)).setTypeface(typefaceBold);
        ((TextView)findViewById(R.id.txt2menu)).setTypeface(typefaceBold);
        ((TextView)findViewById(R.id.txt3menu)).setTypeface(typefaceBold);

        // Each tap starts a new MainActivity on top of this menu; the intent field is simply
        // overwritten.
        findViewById(R.id.lnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MenuActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.lnFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MenuActivity.this,FavActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.lnApplist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applist.Display();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing this activity; setting splash to null
        // makes the next onCreate create and configure a fresh Splash.
        splash.Display();
        splash = null;
    }
}
