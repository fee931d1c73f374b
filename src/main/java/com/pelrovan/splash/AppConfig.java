/*
 * Holds one splash ad's settings in static fields that every class of the package reads. The
 * constructor only stores the Context that load opens files through, so an instance must exist
 * before load is called, or the lookup of the files directory fails and is caught. Callers reset
 * with initialize and then load one file, and load overwrites only the keys that file contains.
 */
package com.pelrovan.splash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AppConfig {
	static Context context;
	public static String adType, action, actionData, packageName, adCode, displayType;
	public static String titleText, bodyText, titleColor, bodyColor, backgroundColor;
	public static String leftButtonText, rightButtonText, buttonText;
	public static boolean clickAnywhere, reportDisabled, visitEnabled;
	public static int insistCount;
	
	public AppConfig(Context cx){
		context = cx;
	}
	
	// default config: no ad
	public static void initialize(){
		adType = action = actionData = packageName = adCode = displayType = "";
		titleText = bodyText = titleColor = bodyColor = backgroundColor = "";
		leftButtonText = rightButtonText = buttonText = "";
		clickAnywhere = reportDisabled = visitEnabled = false;
		insistCount = 0;
	}
	
	// the ad file AdLoadTask saved in files/: key=value lines, the keys named as the fields
	public static void load(String xmlName){
		try{
			Properties ad = new Properties();
			// The reader fixes the charset at UTF-8, where Properties.load on a raw stream would
			// assume ISO-8859-1.
			InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), xmlName)), "UTF-8");
			ad.load(reader);
			reader.close();
			// Each lookup falls back to the field's current value, so an absent key keeps what
			// initialize or an earlier load set.
			adType = ad.getProperty("adType", adType);
			action = ad.getProperty("action", action);
			actionData = ad.getProperty("actionData", actionData);
			packageName = ad.getProperty("packageName", packageName);
			adCode = ad.getProperty("adCode", adCode);
			displayType = ad.getProperty("displayType", displayType);
			titleText = ad.getProperty("titleText", titleText);
			bodyText = ad.getProperty("bodyText", bodyText);
			titleColor = ad.getProperty("titleColor", titleColor);
			bodyColor = ad.getProperty("bodyColor", bodyColor);
			backgroundColor = ad.getProperty("backgroundColor", backgroundColor);
			leftButtonText = ad.getProperty("leftButtonText", leftButtonText);
			rightButtonText = ad.getProperty("rightButtonText", rightButtonText);
			buttonText = ad.getProperty("buttonText", buttonText);
			// parseBoolean is true only for "true" in any letter case; "1" or "yes" reads as
			// false.
			clickAnywhere = Boolean.parseBoolean(ad.getProperty("clickAnywhere", "" + clickAnywhere));
			reportDisabled = Boolean.parseBoolean(ad.getProperty("reportDisabled", "" + reportDisabled));
			visitEnabled = Boolean.parseBoolean(ad.getProperty("visitEnabled", "" + visitEnabled));
			// A non-numeric insistCount throws into the catch below, and every field assigned
			// above keeps its new value.
			insistCount = Integer.parseInt(ad.getProperty("insistCount", "" + insistCount));
		}
		catch (Exception e){
			// A missing or unreadable file is only logged, leaving the fields as they were.
			e.printStackTrace();
		}
	}
}
