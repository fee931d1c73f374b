// Plain stand-in: the advertising id comes from Google Play services, an ad service that is not
// rebuilt here, so there is none to give and the id is empty.
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;

public class AdvertisingIdProvider {
    Context context;

    public AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    public String getAdvertisingId() {
        return "";
    }
}
