package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a clip full screen. When the clip ends (or cannot be played) the screen closes and the
 * done callback runs; closing the screen any other way runs it as well. With bSkip a tap ends the
 * clip early and runs the user-cancel callback first.
 */
public class SVedioScreen extends Dialog
{
	VideoView vVideo;
	String szUri;
	boolean bSkip;
	Runnable rUserCancel;

	public SVedioScreen(Activity av, final Runnable done_cb, String uri, boolean skip, Runnable usr_cancel_cb)
	{
		super(av, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		szUri = uri;
		bSkip = skip;
		rUserCancel = usr_cancel_cb;
		setOwnerActivity(av);
		setCancelable(false);
		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (done_cb != null)
					done_cb.run();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(getContext());
		vVideo = new VideoView(getContext());
		root.addView(vVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);
		vVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				dismiss();
			}
		});
		vVideo.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				dismiss();
				return true;
			}
		});
		if (bSkip)
		{
			root.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (rUserCancel != null)
						rUserCancel.run();
					dismiss();
				}
			});
		}
		vVideo.setVideoURI(Uri.parse(szUri));
		vVideo.start();
	}

	public void suspend()
	{
		if (vVideo != null && isShowing())
			vVideo.pause();
	}

	public void resume()
	{
		if (vVideo != null && isShowing())
			vVideo.start();
	}
}
