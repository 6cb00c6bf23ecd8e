package com.pelredor.lib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The navigation bar ("bottom"): the full screen size including it, and keeping it hidden.
 */
public class BottomUtil
{
	public static DisplayMetrics getScreenOriginalWidthHeight(Activity av)
	{
		DisplayMetrics dm = new DisplayMetrics();
		av.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	// Hides the navigation bar now and again nDelayMs after it comes back.
	public static void setAutoHideBottom(Activity av, final int nDelayMs)
	{
		final View decor = av.getWindow().getDecorView();
		hideBottom(decor);
		decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
				{
					decor.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							hideBottom(decor);
						}
					}, nDelayMs);
				}
			}
		});
	}

	static void hideBottom(View decor)
	{
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
