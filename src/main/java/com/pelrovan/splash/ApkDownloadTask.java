/*
 * Progress goes to the activity's bar and two labels, and after a completed copy the task reports
 * install_result("3") once the installer is launched. attach rebinds the task to another
 * MainActivity instance, so later progress updates and the install intent reach that one. Setting
 * cancelled ends the copy after the current 1 KB chunk and stops the installer from opening.
 */
package com.pelrovan.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// downloads the ad's APK to the Download folder as update.apk, then opens the installer
class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
	MainActivity activity;
	boolean cancelled = false;
	File apk;
	
	ApkDownloadTask(MainActivity activity){
		this.activity = activity;
	}
	
	void attach(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(String... urls) {
		try{
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// getContentLength is -1 when the server sends no length; onProgressUpdate then shows
			// 0%.
			MainActivity.apk_size = connection.getContentLength();
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			folder.mkdirs();
			apk = new File(folder, "update.apk");
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[1024];
			int total = 0, len;
			while (!cancelled && (len = in.read(buffer)) != -1){
				out.write(buffer, 0, len);
				total += len;
				publishProgress(total);
			}
			out.close();
			in.close();
			return !cancelled;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... total) {
		// Multiplying as a long prevents int overflow: 30,000,000 bytes of a 60,000,000-byte file
		// gives 3,000,000,000 / 60,000,000 = 50%.
		int percent = MainActivity.apk_size > 0 ? (int) (total[0] * 100L / MainActivity.apk_size) : 0;
		activity.bar.setProgress(percent);
		activity.percent_txt.setText(String.format("%d", percent) + "%");
		activity.weight_txt.setText(String.format("%d KB/ %d KB", total[0] / 1024, MainActivity.apk_size / 1024));
	}
	
	@Override
	protected void onPostExecute(Boolean done) {
		// done is false after an exception or a cancel during the copy; the second check also
		// covers a cancel set after doInBackground returned.
		if (!done || cancelled)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(install);
		activity.install_result("3");
	}
}
