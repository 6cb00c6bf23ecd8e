package com.pelredor.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The tiny game played while the launcher works: each tap on the show area counts a hit, taps
 * less than 1.5 s apart build a combo, shown by SHitView. Its hint text, a language string, goes
 * to the given text view and is reloaded by Ginit when the language changes.
 */
public class STinyGame
{
	public static STinyGame singleton = null;

	final static long COMBO_MS = 1500;
	final static float BACK_HEIGHT = 720f;

	Activity ctx;
	Window win;
	RelativeLayout layout;
	TextView tipView;
	SHitView hitView;
	Handler handler;
	int nCombo = 0;
	long lastHitTime = 0;

	public void Prepare(Activity av, Window w, RelativeLayout ly, TextView tip)
	{
		ctx = av;
		win = w;
		layout = ly;
		tipView = tip;
		handler = new Handler();
		singleton = this;
		Ginit();
	}

	public void Ginit()
	{
		if (tipView != null)
			tipView.setText(SLanguageUtil.getString("tinygame_tip", ""));
	}

	public void Start()
	{
		try
		{
			float fScale = layout.getHeight() > 0 ? layout.getHeight() / BACK_HEIGHT : 1f;
			hitView = new SHitView();
			hitView.init(ctx, win, handler, layout, fScale);
			layout.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						hit();
					return true;
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
	}

	void hit()
	{
		long now = SystemClock.uptimeMillis();
		nCombo = (now - lastHitTime <= COMBO_MS) ? nCombo + 1 : 1;
		lastHitTime = now;
		hitView.triggerHit(nCombo);
	}

	public void Stop()
	{
		if (layout != null)
			layout.setOnTouchListener(null);
		if (hitView != null)
			hitView.hide();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (singleton == this)
			singleton = null;
	}
}
