package com.dorrofen.sdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services. Blocks, so call it off the main thread.
 */
public class AdIdProvider {

	public static AdIdResult fetch(Context context) throws Exception {
		return new AdIdResult(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
	}

	public static class AdIdResult {
		private final String id;

		public AdIdResult(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
