/*
 * Sends one ad event report (view, click or status) for a single ad to a web service on a
 * background thread. The report kind is fixed when the task is built, taken from the activity's
 * mode field, and the ad is picked by its index into AdData.adIds. doInBackground gathers device,
 * network and app details into form parameters, picks the endpoint for the kind and posts them. A
 * failure is passed on as a separate error report rather than thrown.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AdRequestTask extends AsyncTask<String, Void, Void> {

    final MainActivity activity;
    DeviceIdentifier deviceIdHelper;
    /**
     * Index of the ad in AdData.adIds whose id is sent.
     */
    private int position;
    // the report's kind (View, Click or Status) as the screen set it when it asked for the report
    private String mode;

    public AdRequestTask(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
        // Read now, on the constructing thread, because MainActivity sets this field just before
        // each construction; a later change to the field does not alter this task's kind.
        mode = activity.View_Click;
        deviceIdHelper = new DeviceIdentifier(activity.getApplicationContext());
    }

    /**
     * The single varargs value is the status code for a Status report; View and Click reports pass
     * an empty string that is not sent.
     */
    protected Void doInBackground(String... adIds) {

        HttpClient httpClient = new HttpClient();

        // nameValuePairs holds only an Accept pair and postParameters holds the report fields;
        // both lists go to HttpClient.request.
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        String phoneId1 = deviceIdHelper.getDeviceId();
        String phoneId2 = new AdvertisingIdProvider(activity.getApplicationContext()).getAdvertisingId();
        String networkType = activity.get_network(activity.getApplicationContext());
        // The carrier name comes from the telephony service, alongside build fields that describe
        // the device model and OS level.
        TelephonyManager manager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = DeviceInfo.getScreenSize(activity);
        String Version_Name = DeviceInfo.getAppVersion(activity.getApplicationContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = activity.getPackageName();

        nameValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        postParameters.add(new BasicNameValuePair("phoneId1", phoneId1));
        postParameters.add(new BasicNameValuePair("phoneId2", phoneId2));
        postParameters.add(new BasicNameValuePair("packageName", packageName));
        postParameters.add(new BasicNameValuePair("adId", AdData.adIds.get(position)));
        // ip is sent empty, and latitude and longitude are sent as the fixed value "1".
        postParameters.add(new BasicNameValuePair("ip", ""));
        postParameters.add(new BasicNameValuePair("networkType", networkType));
        postParameters.add(new BasicNameValuePair("carrierName", carrierName));
        postParameters.add(new BasicNameValuePair("manufacturer", manufacturer));
        postParameters.add(new BasicNameValuePair("model", model));
        postParameters.add(new BasicNameValuePair("device", device));
        postParameters.add(new BasicNameValuePair("product", product));
        postParameters.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        postParameters.add(new BasicNameValuePair("latitude", "1"));
        postParameters.add(new BasicNameValuePair("longitude", "1"));
        postParameters.add(new BasicNameValuePair("token_identity", activity.identity));
        postParameters.add(new BasicNameValuePair("screenSize", screenSize));

        try {
            // The server number is placed in the host name, so the report goes to the web service
            // host for that number.
            String server = AppConfig.getServerNumber(activity);
            // View and Click send the app version as Version, while Status sends it as
            // packageVersion together with the status value; a mode matching none of the three
            // posts nothing.
            if (mode == "View") {
                postParameters.add(new BasicNameValuePair("Version", Version_Name));
                httpClient.request(HttpMethod.POST, "https://webservice" + server + ".pelrovan.com/ads.svc/vlavi/", nameValuePairs, postParameters);
            } else if (mode == "Click") {
                postParameters.add(new BasicNameValuePair("Version", Version_Name));
                httpClient.request(HttpMethod.POST, "https://webservice"+server+".pelrovan.com/ads.svc/vlaci/", nameValuePairs, postParameters);
            } else if (mode == "Status") {
                postParameters.add(new BasicNameValuePair("status", adIds[0]));
                postParameters.add(new BasicNameValuePair("packageVersion", Version_Name));
                httpClient.request(HttpMethod.POST, "https://webservice" + server +".pelrovan.com/ads.svc/adi/", nameValuePairs, postParameters);
            }
        } catch (Exception e) {
            // Errors from the server lookup or the request go to an ErrorReportTask. Its three
            // parameters name the services, carry the exception text and tag the source as
            // VideoList, and it runs on the thread pool from Honeycomb on.
            ErrorReportTask errTask = new ErrorReportTask(activity.getApplicationContext());
            String[] params = new String[]{"vlavi or vlaci or adi webservices", e.toString(), "VideoList"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                errTask.execute(params);
            }

            e.printStackTrace();
        }
        return null;
    }
}
