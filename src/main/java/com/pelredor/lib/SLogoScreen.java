package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the app's logo (its icon on black) for nSeconds, then closes and runs the hide callback.
 * curState: the state given to the constructor until shown, 1 while showing, 2 once the time is
 * up. startTime is when it was shown. Closed early (dismiss) it runs no callback.
 */
public class SLogoScreen extends Dialog
{
	public int curState;
	public long startTime;
	int nSeconds;
	boolean bFullScreen;
	Runnable rHideCallback;
	Handler handler = new Handler();

	public SLogoScreen(Activity av, int seconds, int state, boolean fullScreen, Runnable hide_cb)
	{
		super(av, android.R.style.Theme_Black_NoTitleBar);
		setOwnerActivity(av);
		nSeconds = seconds;
		curState = state;
		bFullScreen = fullScreen;
		rHideCallback = hide_cb;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (bFullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView img = new ImageView(getContext());
		img.setBackgroundColor(Color.BLACK);
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setImageDrawable(getContext().getApplicationInfo().loadIcon(getContext().getPackageManager()));
		setContentView(img);
	}

	@Override
	public void show()
	{
		super.show();
		curState = 1;
		startTime = System.currentTimeMillis();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isShowing())
					return;
				curState = 2;
				dismiss();
				if (rHideCallback != null)
					rHideCallback.run();
			}
		}, nSeconds * 1000L);
	}
}
