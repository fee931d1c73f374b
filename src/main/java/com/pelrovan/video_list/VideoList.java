/*
 * Entry point for host code. The constructor prepares AdData and starts AdListLoader in the
 * background, set_identity stores the user identity, and Display opens MainActivity with that
 * identity. Call set_identity before Display, or the identity will not reach the reports.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppConfig;

public class VideoList {

    Context context;
    static int index;
    public static String identity = "";

    public VideoList(Context context) {
        this.context = context;
        index = 0;

        new AdData(context);
        AdData.appContext = context;

        AdListLoader task = new AdListLoader(context,1);

        //Execute the async task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            task.execute();
        }

    }

    public void set_identity(String m_identity){
        AppConfig.identity = m_identity;
        identity = m_identity;
    }

    public final void Display() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("img_name", "list_ad/img"+index+".jpg");
        intent.putExtra("xml_name", "xml"+index+".xml");
        intent.putExtra("identity",identity);
        // Needed because the stored context need not be an Activity, and starting an activity from
        // a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
