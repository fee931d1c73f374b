package com.pelrovan.com.pelrovan.gen;

public class Constants {
    /** The ad network's site, opened by the brand caption. */
    public static final String siteUrl = "http://www.pelrovan.com/";
    /** The brand caption shown bottom-left of every ad screen. */
    public static final String brandText = "Pelrovan Ads";
    /** Values of the splash ad's displayType. */
    public static final String layoutMode = "layout";
    public static final String webViewMode = "webview";
}
