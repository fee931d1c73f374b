/*
 * Fetches a visibility code for the host package once through VisibilityClient and caches it in
 * static fields shared by all instances. Three methods answer yes/no questions from that code, and
 * clear() resets the cache so the next query fetches again.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.ErrorReportTask;
import com.pelrovan.com.pelrovan.gen.VisibilityClient;

public class Visiblity {
	static VisibilityClient adad_banner_ClickYab_vis;
	static String result = "";
	static Boolean FirstTime = true;
	static Boolean wait = false;

	public static void clear() {
		result = "";
		FirstTime = true;
		adad_banner_ClickYab_vis = null;
		wait = false;
	}

	/**
	 * Waits for up to five 2-second sleeps while another caller's fetch has wait set, then fetches
	 * only if no fetch has yet succeeded. On failure, result becomes "0" and FirstTime stays true,
	 * so the next call tries again.
	 */
	private void getResult(Context context) {
		try {
			for (int i = 0; i < 5 && wait; i++)
				Thread.sleep(2000);
		} catch (Exception e) {

		}
		if (FirstTime) {

			adad_banner_ClickYab_vis = new VisibilityClient(context);
			try {
				wait = true;
				result = adad_banner_ClickYab_vis.fetchVisibility(context.getPackageName());
				wait = false;

				FirstTime = false;
			} catch (Exception exp) {
				result = "0";
				wait = false;
				ErrorReportTask task = new ErrorReportTask(context);
				String[] params = { "Checking Visibility For Banner",
						exp.toString(), "banner" };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				else
					task.execute(params);

			}
		}
	}

	public Boolean isAdadVisible(Context context) {
		getResult(context);
		// A one-character code sets two flags at once: "0" gives true here and false for the
		// banner, "1" true for both, "2" the reverse of "0", and "3" false for both.
		if (result.length() == 1) {
			if (result.equals("3"))
				return false;
			else if (result.equals("2"))
				return false;
			else if (result.equals("0"))
				return true;
			else if (result.equals("1"))
				return true;
		} else if (result.length() == 3) {
			String adVisibility = result.subSequence(1, 2).toString();
			if (adVisibility.equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}

	public Boolean isBannerVisible(Context context) {
		getResult(context);
		if (result.length() == 1) {
			if (result.equals("3"))
				return false;
			else if (result.equals("2"))
				return true;
			else if (result.equals("0"))
				return false;
			else if (result.equals("1"))
				return true;
		} else if (result.length() == 3) {
			// A three-character code holds one flag per position: "101" gives true here, false for
			// the method above and true for the method below.
			String adVisibility = result.subSequence(0, 1).toString();
			if (adVisibility.equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}

	public Boolean isClickyabVisible(Context context) {
		getResult(context);
		if (result.length() == 1)
			return false;
		else if (result.length() == 3) {
			String adVisibility = result.subSequence(2, 3).toString();
			if (adVisibility.equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}
}
