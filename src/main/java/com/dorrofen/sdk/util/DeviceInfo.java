/*
 * Reads device, package and display facts for the SDK. The identifier getters keep their first
 * non-null answer in static fields, so later calls skip the system lookup. getDeviceId builds on
 * getAndroidId and getSerial, and getSerialNo goes through getSystemProperty, which reaches
 * android.os.SystemProperties by reflection. The screen helpers read the display metrics of the
 * context's resources, and dpToPx scales by their density.
 */
package com.dorrofen.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorrofen.sdk.minterface.SdkLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
				// The pair splits at its first "=", so "c=x=y" maps c to "x=y"; values are not
				// URL-decoded and a repeated name keeps its last value.
				map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * Caches shared by every caller; a getter that got null stores null, so it asks the system
	 * again on the next call.
	 */
	private static String serialNo = null;
	private static String imei = null;
	private static String androidId = null;
	private static String serial = null;
	private static String deviceId = null;

	public static String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		} else {
			// A null piece joins as the text "null"; the hash is then kept for the life of the
			// process.
			String nid = getAndroidId(context) + getSerial() + NetworkUtil.getMacAddress(context);
			deviceId = Md5Util.md5(nid);
			return deviceId;
		}
	}

	public static String getImei(Context context) {
		if (imei != null) {
			return imei;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Any failure is logged and leaves imei null, so the next call tries again.
				imei = telephonyManager.getDeviceId();
			} catch (Exception e) {
				SdkLogger.logError(e.getMessage());
			}
			return imei;
		}
	}

	public static String getAndroidId(Context context) {
		if (androidId != null) {
			return androidId;
		} else {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId;
		}

	}

	public static String getSerial() {
		if (serial != null) {
			return serial;
		} else {
			serial = Build.SERIAL;
			return serial;
		}
	}

	/**
	 * 获取SerialNo
	 */
	public static String getSerialNo() {
		if (serialNo != null) {
			return serialNo;
		} else {
			// 系统信息
			String value = getSystemProperty("ro.serialno");
			// A missing value is stored as "", so unlike the other getters the property is not
			// read again.
			if (value == null) {
				serialNo = "";
			} else {
				serialNo = value;
			}

			return serialNo;
		}
	}

	/**
	 * 获取某系统属性
	 */
	public static String getSystemProperty(String propName) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", new Class[] {
				String.class, String.class});
			// The method is static, so the receiver passed to invoke is ignored; the "" default
			// makes a missing property come back as "", and null reaches the caller through the
			// catch branches.
			Object value = get.invoke(c, new Object[] {
				propName, ""});
			return (String) value;
		} catch (ClassNotFoundException e) {
			Log.w("DeviceUtils", e.toString());
		} catch (NoSuchMethodException e) {
			Log.w("DeviceUtils", e.toString());
		} catch (IllegalArgumentException e) {
			Log.w("DeviceUtils", e.toString());
		} catch (IllegalAccessException e) {
			Log.w("DeviceUtils", e.toString());
		} catch (InvocationTargetException e) {
			Log.w("DeviceUtils", e.toString());
		}

		return null;
	}

	public static int getMinScreenSide(Context context) {// screen pixel
		int result = 0;
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The shorter side, e.g. 1080 for a 1080 by 2340 display in either orientation.
		result = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		return result;
	}

	public static int getMaxScreenSide(Context context) {// screen pixel
		int result = 0;
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		result = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
		return result;
	}

	public static float getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = getDensity(context);
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dp * scale + 0.5f);
	}
}
