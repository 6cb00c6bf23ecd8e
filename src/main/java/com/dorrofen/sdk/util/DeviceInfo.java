package com.dorrofen.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Splits "a=1&b=2" into its pairs; a name without "=" maps to "".
	 */
	public static Map<String, Object> parseQuery(String query) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String pair : query.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return map;
	}
}
