/*
 * Shows the ad video list, built entirely in code, and sends the ad event reports for it. onCreate
 * reads the caller's identity and lays out a list backed by VideoListAdapter with a footer label.
 * When AdData holds ads, it sends one View report per ad; with no ads it shows a message view
 * instead. The View_Click field is the handoff to AdRequestTask: each send method sets it and then
 * builds the task, which copies it in its constructor. exist, fileName and Corrupt map a video URL
 * to a file in the shared video folder by its last path segment.
 */
package com.pelrovan.video_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppConfig;

import java.io.File;

public class MainActivity extends Activity {

    /**
     * Set in onCreate from the launching intent's identity extra and sent as token_identity;
     * getStringExtra gives null when the extra is absent.
     */
    String identity = "";
    /**
     * Report kind read by each new AdRequestTask. Each send method sets it and builds the task on
     * the same thread, so the task keeps the value set just before its construction.
     */
    String View_Click = "View";
    /**
     * Root view kept so onConfigurationChanged can set the same tree again instead of rebuilding
     * it.
     */
    RelativeLayout parent;

    /**
     * Joins the name to videoDir directly, so videoDir must end with a separator to reach the same
     * file that exist checks; deleting a missing file just returns false.
     */
    final void Corrupt(String Video){
        new File(AppConfig.videoDir+Video).delete();
    }

    /**
     * The site opens only when AdData.siteEnabled is true; otherwise the call does nothing.
     */
    final void goToVisitsaz() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.siteUrl));
        if(AdData.siteEnabled)
            startActivity(intent);
    }

    /**
     * Sets the View mode once, then starts one report for each index in AdData.adIds, each with an
     * empty parameter; from Honeycomb on they run in parallel on the thread pool.
     */
    private void senddisplayallmessage(){
        View_Click = "View";
        String[] params = new String[]{""};

        for (int i = 0; i < AdData.adIds.size(); i++) {
            AdRequestTask task = new AdRequestTask(this, i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params); } else {
                task.execute(params);
            }
        }
    }


    /**
     * Creates the video folder if needed, as a side effect, then checks for the file named by
     * fileName inside it.
     */
    Boolean exist(String videoUrl) {

        String path = AppConfig.videoDir;
        File videoFolder = new File(path);
        videoFolder.mkdirs();

        File videoFile = new File(videoFolder,fileName(videoUrl));
        return videoFile.exists();
    }

    /**
     * Keeps the text after the last slash, so "media/ads/clip.mp4" gives "clip.mp4". With no
     * slash, lastIndexOf gives -1 and the whole string is returned, and any query string stays in
     * the name.
     */
    String fileName(String videoUrl){
        return videoUrl.substring(videoUrl.lastIndexOf('/')+1 , videoUrl.length());
    }

    /**
     * Maps the telephony network type constant to a short label; a type not listed leaves the
     * empty string.
     */
    public String get_network(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        int networkType = telephonyManager.getNetworkType();
        String typeString = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                typeString = "Unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeString = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeString = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeString = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeString = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeString = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeString = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeString = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeString = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeString = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeString = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeString = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeString = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeString = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeString = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeString = "HSPA+";
                break;
            default:
                break;
        }
        return typeString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform requires window features to be
        // requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent m_intent = this.getIntent();
        identity = m_intent.getStringExtra("identity");

        RelativeLayout.LayoutParams layoutParamsframe = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Footer label, 30 pixels high, pinned to the bottom-left with a 20-pixel left margin and
        // showing the app name; tapping it goes through VisitClickListener.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 30);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(20, 0, 0, 0);

        TextView textview = new TextView(getApplicationContext());
        textview.setLayoutParams(layoutParams);
        textview.setText(AppConfig.appName);
        textview.setTextColor(Color.parseColor("#f1eeee"));

        parent = new RelativeLayout(this);

        LinearLayout linear = new LinearLayout(this);

        ListView lv = new ListView(this);
        lv.setLayoutParams(layoutParamsframe);
        linear.setBackgroundColor(Color.parseColor("#000000"));
        parent.setBackgroundColor(Color.parseColor("#000000"));
        lv.setBackgroundColor(Color.parseColor("#000000"));
        lv.setDivider(new ColorDrawable(Color.parseColor("#ede7e7")));
        lv.setDividerHeight(1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsframe2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        linear.setGravity(Gravity.CENTER);
        linear.setPadding(0, 5, 0, 30);
        linear.setOrientation(LinearLayout.VERTICAL);

        layoutParamsframe2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsframe2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        linear.setLayoutParams(layoutParamsframe2);

        // Takes the list selector drawable from the theme's list view style and gives it to the
        // list; the TypedArray is recycled once read.
        int[] attrs = new int[]{ android.R.attr.listSelector };
        TypedArray ta = obtainStyledAttributes(null, attrs, android.R.attr.listViewStyle, 0);
        Drawable listSelector = ta.getDrawable(0);
        ta.recycle();
        lv.setSelector(listSelector);

        Drawable divider = getResources().getDrawable(android.R.drawable.divider_horizontal_dark);

        VideoListAdapter adapter = new VideoListAdapter(this, this);
        lv.setAdapter(adapter);

        TextView textviewError = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams_Error = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textviewError.setGravity(Gravity.CENTER);
        layoutParams_Error.addRule(RelativeLayout.CENTER_IN_PARENT);
        textviewError.setTextSize(20);
        // The first text is the default, and AdData.isEmpty swaps in the second; tapping the view
        // goes through RetryClickListener.
        textviewError.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");
        if(AdData.isEmpty){
            textviewError.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
        }

        textviewError.setLayoutParams(layoutParams_Error);

        ImageView image = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams_image = new RelativeLayout.LayoutParams(50, 50);
        layoutParams_image.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setImageResource(android.R.drawable.spinner_background);
        image.setLayoutParams(layoutParams_image);

        textview.setOnClickListener(new VisitClickListener(this));
        textviewError.setOnClickListener(new RetryClickListener(this));

        // View reports go out only when the list is shown, one per ad; with no ads, only the
        // message view is added, filling the parent.
        if (AdData.ads.size() != 0) {
            senddisplayallmessage();
            linear.addView(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(linear);
            parent.addView(textview);
        } else {
            parent.addView(textviewError, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(parent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-attaches the tree built in onCreate, so the adapter and list keep their state across
        // the change.
        setContentView(parent);
    }

    /**
     * Sets the Click mode before building the task so that the task copies that kind; the
     * parameter is empty because click reports carry no status.
     */
    public void sendclickmessage(int id) {
        View_Click = "Click";
        String[] params = new String[]{""};

        AdRequestTask task = new AdRequestTask(this, id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    /**
     * The status text travels as the task's single parameter and is sent as the status field, for
     * example "12" after a replay tap.
     */
    public void sendstatus(int id, String status) {
        View_Click = "Status";
        String[] params = new String[]{status};

        AdRequestTask task = new AdRequestTask(this, id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
