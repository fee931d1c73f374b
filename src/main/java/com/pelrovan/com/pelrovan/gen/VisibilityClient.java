package com.pelrovan.com.pelrovan.gen;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;

/** Fetches the visibility code the ad server keeps for an app ("0".."3", or three digits banner/ad/clickyab). */
public class VisibilityClient {
    Context context;

    public VisibilityClient(Context context) {
        this.context = context;
    }

    public String fetchVisibility(String packageName) throws IOException {
        return new HttpClient().request(HttpMethod.GET, "https://webservice" + AppConfig.getServerNumber(context)
                + ".pelrovan.com/ads.svc/visibility/" + packageName, new ArrayList<NameValuePair>(),
                new ArrayList<NameValuePair>()).trim();
    }
}
