/*
 * Sets up the list when constructed and later opens MainActivity in online or offline mode. The
 * constructor initialises AppData, records whether the device is online, starts the offline and
 * online loaders in the background if it is, and always parses the offline XML on the calling
 * thread. Display compares connectivity now with connectivity at construction to pick the mode.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;
import com.pelrovan.list.OfflineList.OfflineDataLoader;
import com.pelrovan.list.OfflineList.OfflineStore;

public class AppList {
    /**
     * Static and reset to 0 by each constructor, so Display builds the names list_ad/img0.jpg and
     * xml0.xml unless other code changes it.
     */
    static int index;
    Context context;
    public AppList(Context context) {
        this.context=context;
        index=0;
        //Always fill AppData class first
        new  AppData(context);
        AppData.context=context;
        AppData.init();
        //Check if there is internet connection on initialization
        WasOnlineFirst=new NetworkChecker().isConnected(context);
        // On API 11 and later the loaders go to THREAD_POOL_EXECUTOR, so they can run in parallel
        // instead of queuing on AsyncTask's serial default executor.
        if(WasOnlineFirst) {
            //always retrieve offline lists for further use
            this.GetOfflineThings();
            //get online lists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new OnlineListLoader(context, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new OnlineListLoader(context, 1).execute();
        }
        //parse offline lists
        this.ParsOfflineXML();
    }

    private void DisplayOfflineList() {
        Intent intt = new Intent(context, MainActivity.class);
        intt.putExtra("identity", identity);
        intt.putExtra("Offline_List",true);
        // Needed because context may not be an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from any other context.
        intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intt);
    }
    private void GetOfflineThings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new OfflineDataLoader(context, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new OfflineDataLoader(context, 1).execute();
    }
    private void ParsOfflineXML(){
        new OfflineStore(context);
        OfflineStore.parseItems();
        OfflineStore.parseImages();
    }
    static public String identity="";
    static public Boolean WasOnlineFirst=false;

    /**
     * Call before Display, since Display sends the static identity as the "identity" extra.
     */
    public void set_identity(String id) {
        AppConfig.identity=id;
        identity=id;
    }

    public final  void  Display() {
        Boolean CurrentOnlineEnv= new NetworkChecker().isConnected(context);
        // Online mode needs both checks: if the device was offline at construction, the online
        // loader never started, so a later connection still shows the offline list.
        if (CurrentOnlineEnv && WasOnlineFirst) {
            Intent intt = new Intent(context, MainActivity.class);
            intt.putExtra("img_name", "list_ad/img" + index + ".jpg");
            intt.putExtra("xml_name", "xml" + index + ".xml");
            intt.putExtra("identity", identity);
            intt.putExtra("Offline_List",false);
            intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intt);
        } else {
            this.DisplayOfflineList();
        }
    }
}
