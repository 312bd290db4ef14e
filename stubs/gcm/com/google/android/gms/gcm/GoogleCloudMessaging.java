/*
 * Stand-in for the push service's registration client, which is not served here. It is compiled
 * into the app from this folder and hands out a random id for this install; no messages arrive.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) {
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
