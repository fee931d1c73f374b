/*
 * Shows the list screen, built in code in onCreate, in online mode (AppData lists) or offline mode
 * (OfflineStore lists), chosen by the "Offline_List" intent extra, which defaults to offline.
 * Showing a list reports every item: online through one OnlineClickReporter task per title,
 * offline through Tracker.recordDisplay. Item taps go to ListItemClickListener.
 * start_Online_intent and start_Offline_intent turn an item's action type and value into an
 * intent, reporting the click first. Both index parallel lists by position, so those lists must
 * stay aligned, and both swallow exceptions thrown inside their try blocks, so a failed action
 * shows no visible effect.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.MarketLinkBuilder;
import com.pelrovan.com.pelrovan.gen.Tracker;
import com.pelrovan.list.OfflineList.OfflineStore;

public class MainActivity extends Activity {
    /**
     * Static screen density: 1 until the first onCreate sets it from display metrics, and shared
     * by every instance.
     */
    static float density=1;
    /**
     * View_Click is set to "Click" or "View" just before reporter tasks are started with this
     * activity.
     */
    String identity="",View_Click="View";
    /**
     * Created in onCreate. start_Online_intent relies on that instance, while start_Offline_intent
     * builds a new one on each call.
     */
    MarketLinkBuilder markets;
    Tracker report_store;
    /**
     * Stays true (offline mode) unless the launching intent says otherwise.
     */
    Boolean Offline_List=true;

    /**
     * Opens AppConfig.siteUrl only in online mode and only when AppData.visitEnabled is set;
     * otherwise the tap does nothing.
     */
    final void goToVisitsaz(){
        if(!Offline_List) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(AppConfig.siteUrl));
            if (AppData.visitEnabled)
                startActivity(i);
        }
    }
    /**
     * Reports one click for position as a background task. View_Click is switched first, so it
     * reads "Click" when the task is created.
     */
    private void  sendOnlineclickmessage(int position){
        View_Click="Click";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new OnlineClickReporter(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new OnlineClickReporter(this, position).execute();
    }
    /**
     * Starts one reporter per AppData title: five titles start five tasks, which run concurrently
     * on the thread pool from API 11 on.
     */
    private void sendOnlinedisplayallmessage(){
        View_Click="View";
        for(int i=0;i<AppData.titles.size();i++){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new OnlineClickReporter(this, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new OnlineClickReporter(this, i).execute();
        }
    }
    /**
     * Records the click before anything else, so the click is counted even when the action then
     * fails. The four OfflineStore lists are read at the same position before the try block, so an
     * index past any of them throws out of this method uncaught.
     */
    final void start_Offline_intent(int position){
        storeOfflineclick(position);
        markets=new MarketLinkBuilder() ;
        markets.initialize(getApplicationContext());
        String title=OfflineStore.titles.get(position);
        String actionType =OfflineStore.actionTypes.get(position);
        String actionValue = OfflineStore.actionValues.get(position);
        String extraText = OfflineStore.extraTexts.get(position);
        try {
            if (actionType.equals("view")) {
                Intent[] playIntent = new Intent[1];
                playIntent[0] = new Intent(Intent.ACTION_VIEW);
                // The intent is passed inside a one-element array, and the code then uses whatever
                // intent the array holds.
                String url = markets.buildMarketUrl(playIntent,actionValue);

                playIntent[0].setData(Uri.parse(url));
                // An empty actionValue builds the URL but launches nothing.
                if(!actionValue.equals("")) {
                    // NEW_TASK is set because the launch goes through the application context, not
                    // the activity.
                    playIntent[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(playIntent[0]);
                }
            }
            else if (actionType.equals("call")) {
                Intent i=new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("tel:"+ actionValue));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
            else if (actionType.equals("sms")) {
                Intent i=new Intent(Intent.ACTION_VIEW);
                i.setType("vnd.android-dir/mms-sms");
                i.putExtra("address",  actionValue);
                i.putExtra("sms_body", extraText + " " + title);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
            else if (actionType.equals("email")) {
                // extraText carries the subject and body joined by "##": "Hi##Body" gives subject
                // "Hi" and text "Body". Without "##", details[1] throws and the catch below drops
                // the email.
                String details []=extraText.split("##");
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {  actionValue });
                i.putExtra(Intent.EXTRA_SUBJECT, details[0]);
                i.putExtra(Intent.EXTRA_TEXT, details[1]);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent mailer = Intent.createChooser(i, "Send Email");
                mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(mailer);
            }
            else if (actionType.equals("edit")) {
                Intent i = new Intent(Intent.ACTION_EDIT);
                i.setData(Uri.parse( actionValue));
                if(!( actionValue).equals("") &&!isAppInstalled( actionValue.substring( actionValue.lastIndexOf("=")))){
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);
                }
            }
            else if (actionType.equals("app")) {
                // getLaunchIntentForPackage returns null when the package has no launch activity;
                // setFlags then throws into the catch, so nothing opens.
                Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(actionValue);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        }
        catch(Exception ex){

        }
    }
    /**
     * Reports the click first, then dispatches on the action type; an unknown type only reports.
     * Launches go through the activity itself, so no NEW_TASK flag is set. Any failure, such as no
     * app handling the intent, is swallowed by the catch.
     */
    final void start_Online_intent(int position){
        sendOnlineclickmessage(position);
        try {
            // A switch on a String: a null action type throws NullPointerException, which the
            // catch absorbs.
            switch (AppData.actionTypes.get(position)) {
                case "view":
                    Intent[] intent = new Intent[1];
                    intent[0] = new Intent(Intent.ACTION_VIEW);
                    String url = markets.buildMarketUrl(intent, AppData.actionValues.get(position));
                    intent[0].setData(Uri.parse(url));
                    startActivity(intent[0]);
                    break;
                case "video":
                    Intent intent_video = new Intent(Intent.ACTION_VIEW);
                    intent_video.setDataAndType(Uri.parse(AppData.actionValues.get(position)), "video/*");
                    startActivity(intent_video);
                    break;
                case "call":
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("tel:" + AppData.actionValues.get(position)));
                    startActivity(i);
                    break;
                case "sms":
                    Intent sms = new Intent(Intent.ACTION_VIEW);
                    sms.setType("vnd.android-dir/mms-sms");
                    sms.putExtra("address", AppData.actionValues.get(position));
                    sms.putExtra("sms_body", "درخواست اطلاعات بیشتر برای تبلیغ  " + AppData.titles.get(position));
                    sms.putExtra("sms_body", "درخواست اطلاعات بیشتر");
                    startActivity(sms);
                    break;
                case "email":
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppData.actionValues.get(position)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  " + AppData.titles.get(position));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "در خواست اطلاعات بیشتر");
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    break;
                case "edit":
                    Intent edit = new Intent(Intent.ACTION_EDIT);
                    edit.setData(Uri.parse(AppData.actionValues.get(position)));
                    // An empty value builds the intent but does not start it.
                    if (!AppData.actionValues.get(position).equals(""))
                        startActivity(edit);
                    break;
                case "download_install":
                    // AppDownloader runs in the background with the action value as its one
                    // parameter, on the thread pool from API 11 on.
                    AppDownloader appDownloader = new AppDownloader(this);
                    appDownloader.setActivity(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        appDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppData.actionValues.get(position));
                    else
                        appDownloader.execute(AppData.actionValues.get(position));
                    break;

            }
        }
        catch (Exception ex){

        }
    }
    /**
     * One recordDisplay per offline title: three titles record three displays.
     */
    private void storeOfflineDisplay(){
        for(int i=0;i< OfflineStore.titles.size();i++)
            report_store.recordDisplay(OfflineStore.titles.get(i));
    }
    private  void storeOfflineclick(int position){
        report_store.recordClick(OfflineStore.titles.get(position));
    }
    /**
     * Maps the telephony network type to a label, so NETWORK_TYPE_LTE gives "LTE"; any type not
     * listed returns an empty string.
     */
    public String get_network(Context context){
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = mTelephonyManager.getNetworkType();
        String result= "";
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result =  "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result= "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result= "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result= "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result= "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result= "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result= "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result= "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result= "Unknown";
                break;
        }
        return result;
    }
    /**
     * Expects one leading character before the package name, which substring(1) drops.
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that maps to false.
     */
    public boolean isAppInstalled(String uri) {
        String uriWithoutData=uri.substring(1);
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(uriWithoutData, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView at the end, since window features cannot be requested
        // once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = getResources().getDisplayMetrics().density;
        markets=new MarketLinkBuilder() ;
        markets.initialize(getApplicationContext());
        identity=getIntent().getStringExtra("identity");
        // A missing extra means offline mode, and only that mode resets OfflineStore below.
        Offline_List=getIntent().getBooleanExtra("Offline_List",true);
        if(Offline_List)
            OfflineStore.reset();
        // Must exist before storeOfflineDisplay below and before any offline tap, both of which
        // use it.
        report_store=new Tracker(getApplicationContext());
        final DisplayMetrics dMetr = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dMetr);
        int wid=getResources().getDisplayMetrics().widthPixels;
        int hei=getResources().getDisplayMetrics().heightPixels;
        // dimension is the shorter screen side in pixels and scales the layout. At 720x1280 it is
        // 720, which makes the divider and side padding 4*720/100 = 28 px.
        int dimension = (hei > wid) ? wid : hei;
        RelativeLayout.LayoutParams fullScreenParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams messageTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 30);
        messageTextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageTextParam.setMargins(20, 0, 0, 0);
        TextView messageText = new TextView(getApplicationContext());
        messageText.setLayoutParams(messageTextParam);
        messageText.setText(AppConfig.appName);
        messageText.setTextColor(Color.parseColor("#b2cb3b"));
        RelativeLayout fullLayout = new RelativeLayout(this);
        LinearLayout innerLayout = new LinearLayout(this);
        ListView list =new ListView(this);
        list.setLayoutParams(fullScreenParam);
        innerLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
        innerLayout.setGravity(Gravity.CENTER);
        fullLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
        fullLayout.setGravity(Gravity.CENTER);
        list.setBackgroundColor(Color.parseColor("#e5e5e5"));
        list.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
        list.setDividerHeight(4*dimension/100);
        RelativeLayout.LayoutParams ListPrevImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams innerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(4 * dimension / 100, 10, 4 * dimension / 100, 30);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL); innerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        innerLayout.setLayoutParams(innerLayoutParam);
        // Reads the theme's default list selector from listViewStyle; the TypedArray is recycled
        // once the drawable is taken.
        TypedArray styledAttributes = obtainStyledAttributes(null, new int[] { android.R.attr.listSelector }, android.R.attr.listViewStyle, 0);
        Drawable listSelector = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        list.setSelector(listSelector);
        Drawable divider= getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
        TextView noResult = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams noResultParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        noResult.setGravity(Gravity.CENTER);
        noResultParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        noResult.setTextColor(Color.parseColor("#333333"));
        // The size is computed in pixels, then divided by density, because setTextSize takes sp.
        // At 720 px and density 2, 6*720/100 is 43 by integer division, giving 21.5.
        noResult.setTextSize(6 * dimension / 100 / density);
        noResult.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");
        // One fixed message by default; another replaces it when OfflineStore.empty is set.
        if(OfflineStore.empty)
            noResult.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
        noResult.setLayoutParams(noResultParam);
        ImageView splash = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams splashParam = new RelativeLayout.LayoutParams(50, 50);
        splashParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        splash.setImageResource(android.R.drawable.spinner_background);
        splash.setLayoutParams(splashParam);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVisitsaz();
            }
        });
        // Tapping the message screen closes the activity.
        noResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Online mode with items reports a display for every title and shows the list with the
        // app-name footer, which opens the site when tapped. Offline mode with a non-empty store
        // records displays and shows the list without the footer. Every other case shows only the
        // message.
        if (!Offline_List && AppData.items.size()!=0) {
            sendOnlinedisplayallmessage();
            innerLayout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            fullLayout.addView(innerLayout);
            fullLayout.addView(messageText);
        }
        else {
            if(Offline_List && !OfflineStore.empty && OfflineStore.items.size()!=0){
                storeOfflineDisplay();
                innerLayout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                fullLayout.addView(innerLayout);
            }
            else
                fullLayout.addView(noResult, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // The adapter is set even when the list was not added to the layout.
        if(!Offline_List )
            list.setAdapter(new OnlineListAdapter(this, this));
        else
            list.setAdapter(new OfflineListAdapter(this, this));


        // Item taps are handed to ListItemClickListener together with this activity.
        list.setOnItemClickListener(new ListItemClickListener(this));
        setContentView(fullLayout)  ;

    }
}
