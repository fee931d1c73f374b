/*
 * set_identity stores a token both here and in AppConfig.identity, which the ad requests send as
 * token_identity.
 */
package com.pelrovan.noti_queue;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.AppConfig;

public class Noti_Queue {
	Context context;
	public static String identity = "";

	public Noti_Queue(Context context) {
		this.context = context;
	}

	public void set_identity(String new_identity) {
		AppConfig.identity = new_identity;
		identity = new_identity;
	}
}
