package com.pelredor.lib;

// Plain stand-in for the game engine's background service (the engine is not part of this
// build): it runs until stopped and offers no binding.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
