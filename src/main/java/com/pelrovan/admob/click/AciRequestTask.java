/*
 * Sends one report to the ad server in the background. doInBackground gathers device, network, app
 * and banner identifiers from the ClickView it was built with and sends them as name/value pairs
 * through a new HttpClient, which it also stores on that view. The response is not read and the
 * task returns null. Any exception from building the address or from the request goes to
 * ErrorReportTask and is printed instead of being thrown.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AppConfig;
import com.pelrovan.com.pelrovan.gen.DeviceIdentifier;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.AdvertisingIdProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AciRequestTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the context for every system lookup and the adId that names the banner in the
     * report.
     */
    final ClickView clickView;

    AciRequestTask(ClickView clickView) {
        this.clickView = clickView;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The view's client is replaced on every run, so the client left on the view is the one
        // from the latest task.
        clickView.httpClient = new HttpClient();

        String googleId = new AdvertisingIdProvider(clickView.getContext()).getAdvertisingId();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        DeviceIdentifier id = new DeviceIdentifier(clickView.getContext());
        String androidId = id.getDeviceId();
        String networkType = clickView
                .getNetworkTypeName(clickView.getContext());
        TelephonyManager manager = (TelephonyManager) clickView.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String deviceName = android.os.Build.DEVICE;
        String version = android.os.Build.PRODUCT;
        String projectVersion = DeviceInfo.getAppVersion(clickView.getContext());
        String screenSize = DeviceInfo.getScreenSize(clickView.getContext());
        String sdkVersion = android.os.Build.VERSION.SDK;
        String packageName = clickView.getContext().getPackageName();
        String androidPackageId = Settings.Secure.getString(clickView
                        .getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Accept is the only header; every other value is passed as a parameter, in the order they
        // are added below.
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        param.add(new BasicNameValuePair("phoneId1", androidId));
        param.add(new BasicNameValuePair("phoneId2", googleId));
        param.add(new BasicNameValuePair("packageName", clickView.getContext()
                .getPackageName()));
        param.add(new BasicNameValuePair("adId", clickView.adId));
        param.add(new BasicNameValuePair("ip", ""));
        param.add(new BasicNameValuePair("networkType", networkType));
        param.add(new BasicNameValuePair("carrierName", carrierName));
        param.add(new BasicNameValuePair("manufacturer", manufacturer));
        param.add(new BasicNameValuePair("model", model));
        param.add(new BasicNameValuePair("device", deviceName));
        param.add(new BasicNameValuePair("product", version));
        param.add(new BasicNameValuePair("Version", projectVersion));
        param.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        param.add(new BasicNameValuePair("latitude", "" + 1));
        param.add(new BasicNameValuePair("longitude", "" + 1));
        // identityToken is static, so every ClickView and every report share the value last read
        // from an identity attribute.
        param.add(new BasicNameValuePair("token_identity", ClickView.identityToken));
        param.add(new BasicNameValuePair("screenSize", screenSize));
        try {
            // The server number is read inside the try, so a failure there is reported the same
            // way as a failed request.
            String mainUrl = "https://webservice" + AppConfig.getServerNumber(clickView.getContext())
                    + ".adnetwork.example/ads.svc/pbaci/";
            clickView.httpClient.request(HttpMethod.POST, mainUrl,
                    headers, param);
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(clickView.getContext());
            String[] reportParams = { "aci webservice", e.toString(), "banner" };
            // From API 11 on, the thread pool lets the error report run beside this still-running
            // task, where plain execute would queue it serially.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportParams);
            else
                task.execute(reportParams);
            e.printStackTrace();
        }
        return null;
    }

}
