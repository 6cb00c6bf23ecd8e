/*
 * Catches uncaught Java exceptions for the whole process, and native crashes too when its native
 * library loads, and reports each crash two ways. One path writes a key=value text report with
 * device info and the cause chain to cacheDir/buginfor, uploads it on a background thread, then
 * deletes it. The other builds a field map with Base64-encoded crash type and stack text and posts
 * it to the crash interface URL from the shared config. init must run before any crash so the
 * context is set. After a Java crash is reported, the previous default handler is reinstated and
 * called.
 */
package com.taltevel.helper.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static String mSubmitUrl = "http://203.0.113.10:8081/uploadLog";
	/**
	 * Read from BaseApplication.okconfig once, when this class is initialized. Because mInstance
	 * is created at that same moment, first touching CrashHandler fixes this value for the rest of
	 * the process.
	 */
	private static final String mCrashInterfaceUrl = BaseApplication.okconfig.getProperty("crash.interface.url");

	/**
	 * The handler that was installed before init. It is kept so the platform's normal crash
	 * handling still runs after reporting.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * These type codes choose the branch in collectInfo: a Throwable for Java crashes, logcat text
	 * for native ones.
	 */
	public final static int TYPE_JAVA = -1;
	public final static int TYPE_JNI = -2;

	private Context mContext;

	/**
	 * Set only as a side effect of getDeviceInfo. Both report paths call that method before
	 * saveInfoToLocal builds the file name from this field.
	 */
	private String mDeviceId;

	private String mGameId;

	private String mVersion;

	/**
	 * Eager singleton; the private constructor runs during class initialization.
	 */
	private static CrashHandler mInstance = new CrashHandler();

	private boolean SoLoadSucc = false;

	public static CrashHandler getInstance() {
		return mInstance;
	}

	private CrashHandler() {
		try {
			if (!SoLoadSucc) {
				// UnsatisfiedLinkError is an Error, not an Exception, so it is caught explicitly.
				// On failure SoLoadSucc stays false and init skips jniInit.
				System.loadLibrary("CrashHandler");
				SoLoadSucc = true;
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

	}

	public void init(Context mContext) {
		this.mContext = mContext;
		// Captures whatever handler is installed at this moment, so init is meant to run once; a
		// second call would record this handler as the previous one.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		if(SoLoadSucc){
			jniInit();
		}
	}

	public void init(Context context, String gameId, String version) {
		// The game id feeds the gameId field and the file-name prefix; the version adds an
		// SDKVersion line to the file report.
		this.init(context);
		mGameId = gameId;
		mVersion = version;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		if (mDefaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
			// The previous handler is reinstalled before it is called, so further uncaught
			// exceptions go to it directly.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public boolean handleException(Throwable ex) {
		if (ex == null) {
			// A null throwable yields false with nothing reported; otherwise both reports run on
			// the calling thread and the method returns true.
			return false;
		}
		submitInformation(mContext, ex);
		collectInfo(mContext, TYPE_JAVA, ex);
		return true;
	}
	

	private void collectInfo(Context mContext, int type, Object obj) {

		HashMap<String, String> infos = new HashMap<String, String>();

		infos.put("operSystem", "Android");
		infos.put("operSystemVersion", android.os.Build.VERSION.RELEASE);
		infos.put("equipId", DeviceUtils.id(mContext));
		infos.put("cpuType", Build.CPU_ABI);
		infos.put("equipMentVersion", android.os.Build.MODEL);

		infos.put("gameId", mGameId);
		infos.put("gameVersion", AppUtils.getAppVersion(mContext));
		infos.put("gamePackageName", mContext.getPackageName());
		infos.put("passportName", User.userId);
		infos.put("networkType", AppUtils.getNetworkType(mContext));
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date crashTime = new Date();
		infos.put("crashTime", sf.format(crashTime));

		switch (type) {
		case TYPE_JAVA:
			Throwable ex = (Throwable) obj;
			Writer mWriter = new StringWriter();
			PrintWriter mPrintWriter = new PrintWriter(mWriter);
			ex.printStackTrace(mPrintWriter);
			ex.printStackTrace();
			Throwable mCause = ex.getCause();
			// printStackTrace already prints the "Caused by" sections, so this loop appends each
			// cause's trace again, separated by CRLF.
			while (mCause != null) {
				mCause.printStackTrace(mPrintWriter);
				mPrintWriter.append("\r\n");
				mCause = mCause.getCause();
			}
			mPrintWriter.close();
			String mResult = mWriter.toString();
			String crashType = ex.getClass()+": "+ex.getMessage();
			try {
				// Base64.DEFAULT breaks the output into 76-character lines and adds a trailing
				// newline, so the receiver must accept wrapped Base64.
				infos.put("crashType", Base64.encodeToString(crashType.getBytes("utf-8"), Base64.DEFAULT));
				infos.put("crashContent", Base64.encodeToString(mResult.getBytes("utf-8"), Base64.DEFAULT));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Here obj is logcat text. With no break, control falls into default, which only breaks.
		case TYPE_JNI:
			String exception = (String) obj;
			try {
				infos.put("crashType", Base64.encodeToString("Native Crash".getBytes("utf-8"), Base64.DEFAULT));
				infos.put("crashContent", Base64.encodeToString(exception.getBytes("utf-8"), Base64.DEFAULT));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		default:
			break;
		}

		saveAndRequestServer(mContext,infos);
	}

	private void saveAndRequestServer(Context mContext, HashMap<String, String> infos) {
		// HashMap iteration order is unspecified, so the order of the request parameters varies.
		Iterator<String> it = infos.keySet().iterator();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		while (it.hasNext()) {
			String str = it.next();
			params.add(new BasicNameValuePair(str, infos.get(str)));
		}
		UpdateLog.requestServer(mCrashInterfaceUrl, params);
	}

	public HashMap<String, String> getDeviceInfo(Context mContext) {
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("ApplicationPackageName", mContext.getPackageName());
		infos.put("ApplicationVersion", AppUtils.getAppVersion(mContext));
		infos.put("ApplicationName", AppUtils.getAppName(mContext));
		Date d = new Date();
		long longtime = d.getTime();
		infos.put("Time", longtime + "");
		infos.put("PhoneModel", android.os.Build.BRAND + android.os.Build.PRODUCT);
		infos.put("PhoneOs", android.os.Build.VERSION.RELEASE);
		try {
			// Also stores the id in mDeviceId for the file name built later in saveInfoToLocal.
			mDeviceId = DeviceUtils.id(mContext);
			infos.put("PhoneUnique", mDeviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		infos.put("PhoneCpu", Build.CPU_ABI);

		return infos;
	}

	private void submitInformation(Context mContext, Throwable mThrowable) {
		HashMap<String, String> infos = getDeviceInfo(mContext); // 获取手机唯一标示和游戏版本号包名

		StringBuffer mStringBuffer = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = infos.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value + "\r\n");
		}
		// getMessage can be null, which appends the text "null".
		mStringBuffer.append("CrashReason=" + mThrowable.getMessage() + "\r\n");

		Writer mWriter = new StringWriter();
		PrintWriter mPrintWriter = new PrintWriter(mWriter);
		mThrowable.printStackTrace(mPrintWriter);
		mThrowable.printStackTrace();
		Throwable mCause = mThrowable.getCause();
		while (mCause != null) {
			mCause.printStackTrace(mPrintWriter);
			mPrintWriter.append("\r\n");
			mCause = mCause.getCause();
		}
		mPrintWriter.close();
		String mResult = mWriter.toString();
		mStringBuffer.append("ErrorLog=" + mResult + "\r\n");

		if (mVersion != null) {
			mStringBuffer.append("SDKVersion=" + mVersion + "\r\n");
		}
		saveInfoToLocal(mContext, infos, mStringBuffer.toString());
	}

	private void submitException(Context mContext, String exception) {
		HashMap<String, String> infos = getDeviceInfo(mContext);

		StringBuffer mStringBuffer = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = infos.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			mStringBuffer.append(key + "=" + value + "\r\n");
		}
		mStringBuffer.append("CrashReason=Native Crash\r\n");
		mStringBuffer.append("ErrorLog=" + exception + "\r\n");
		if (mVersion != null) {
			mStringBuffer.append("SDKVersion=" + mVersion + "\r\n");
		}
		saveInfoToLocal(mContext, infos, mStringBuffer.toString());
	}

	private void saveInfoToLocal(Context mContext, HashMap<String, String> infos, String input) {

		String mFileName = "";
		// For example, game id "g1", package "com.x", version "1.0", device id "abc" and time
		// 1700000000000 give "g1_com.x_1.0_abc_1700000000000.txt". Without a game id, the app name
		// takes the first slot.
		if (mGameId != null && mGameId.length() > 0) {
			mFileName = mGameId + "_" + infos.get("ApplicationPackageName") + "_" + infos.get("ApplicationVersion")
					+ "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
		} else {
			mFileName = infos.get("ApplicationName") + "_" + infos.get("ApplicationPackageName") + "_"
					+ infos.get("ApplicationVersion") + "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
		}
		try {
			File mDirectory = new File(mContext.getCacheDir() + "/buginfor");
			if (!mDirectory.exists()) {
				mDirectory.mkdirs();
			}

			// The file is written as UTF-8. The upload path is handed off only after both streams
			// close, so the uploader reads a complete file.
			FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
			OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8");
			mOutputStreamWriter.write(input);
			mOutputStreamWriter.close();
			mFileOutputStream.close();
			createHttpRequest(mDirectory.getAbsolutePath() + "/" + mFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createHttpRequest(final String filePath) {

		// The upload runs on a new thread, so the crashing thread is not held up by the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadFile(new File(filePath));
			}
		}).start();
	}

	private String getUploadCrashUrl(Context context) {
		String key = "upload.crash.url";
		String uploadCrashUrl = BaseApplication.okconfig.getProperty(key);
		// Falls back to the built-in URL when the config key is missing or empty.
		if(TextUtils.isEmpty(uploadCrashUrl)){
			uploadCrashUrl = mSubmitUrl;
		}
		return uploadCrashUrl;
	}

	/**
	 * 上传文件
	 * 
	 * @param textFile
	 */
	private void uploadFile(File textFile) {
		Log.d("CrashHandler", "开始上传文件：" + textFile.getName());
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", "file");
			UpdateLog.Response response = UpdateLog.uploadFile(getUploadCrashUrl(mContext), params, textFile.getName(), textFile);
			Log.d("CrashHandler", "上传文件状态：" + response.statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("CrashHandler", "开始上传文件出错：" + e.toString());
		}
		// The file is deleted whether the upload succeeded or threw, so a failed report is not
		// kept for retry.
		if (textFile != null) {
			textFile.delete();
		}
	}

	private static String getLogcat() {
		String logcat = "";
		try {
			// -d dumps the buffer and exits, -t 300 keeps the last 300 lines, and "-v threadtime"
			// with "*:V" lists every tag at verbose level with thread and time columns.
			Process process = Runtime.getRuntime()
					.exec(new String[] { "logcat", "-d", "-t", "300", "-v", "threadtime", "*:V" });
			StringBuffer sb = new StringBuffer();
			InputStream is = process.getInputStream();
			byte[] bt = new byte[10240];
			int nums = 0;
			// Reads until read returns a non-positive count. Each chunk is decoded separately with
			// the platform charset.
			while ((nums = is.read(bt)) > 0) {
				sb.append(new String(bt, 0, nums));
			}
			is.close();
			process.destroy();
			logcat = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logcat;
	}

	public static void onNativeCrashed() {
		Log.d("CrashHandler", "onNativeCrashed!");
		try {
			Intent intent = new Intent();
			// NEW_TASK is required because mContext may not be an activity. If startActivity
			// throws, the report is sent from here instead, and any error from that fallback is
			// discarded.
			intent.setClass(mInstance.mContext, CrashHandlerProxy.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mInstance.mContext.startActivity(intent);
		} catch (Exception e) {
			try {
				mInstance.submitException(mInstance.mContext);
			} catch (Exception mE) {

			}
		}
	}

	public void submitException(Context context) {
		Log.d("CrashHandler", "jni crash!");
		// Each getLogcat call runs logcat again, so the file report and the server report each
		// carry their own snapshot.
		mInstance.submitException(context, getLogcat());
		collectInfo(mContext, TYPE_JNI, getLogcat());
	}

	/**
	 * Called only from init, and only after the native library has loaded.
	 */
	private native void jniInit();
}
