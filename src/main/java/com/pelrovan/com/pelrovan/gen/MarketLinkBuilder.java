package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MarketLinkBuilder {
    /** The store apps an ad link can open in, first found first used. */
    static final String[] stores = {"com.farsitel.bazaar", "ir.mservices.market", "com.android.vending"};
    Context context;

    public void initialize(Context context) {
        this.context = context;
    }

    /** The installed stores, comma separated; like initialize, it keeps the context for buildMarketUrl. */
    public String getMarkets(Context context) {
        this.context = context;
        StringBuilder markets = new StringBuilder();
        for (String store : stores) {
            if (isInstalled(context, store)) {
                if (markets.length() > 0)
                    markets.append(",");
                markets.append(store);
            }
        }
        return markets.toString();
    }

    /** The link of app pkg in an installed store, aiming intents[0] at that store; else its web address. */
    public String buildMarketUrl(Intent[] intents, String pkg) {
        for (String store : stores) {
            if (isInstalled(context, store)) {
                if (intents != null && intents.length > 0 && intents[0] != null)
                    intents[0].setPackage(store);
                return "market://details?id=" + pkg;
            }
        }
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }

    private boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
