package com.pelredor.lib;

// Plain stand-in for the game engine's activity (the engine itself is not part of this build):
// it marks the engine as entered while it runs and shows the data path it was given.

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SUtility.bNativeEntered = true;
		TextView tv = new TextView(this);
		tv.setText(getSharedPreferences("global", MODE_PRIVATE).getString("DataPath", ""));
		setContentView(tv);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SUtility.bNativeEntered = false;
	}
}
