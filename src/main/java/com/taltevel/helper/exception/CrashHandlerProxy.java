package com.taltevel.helper.exception;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by CrashHandler after a native crash: reports it from a fresh activity, then closes.
 */
public class CrashHandlerProxy extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().submitException(this);
		finish();
	}
}
