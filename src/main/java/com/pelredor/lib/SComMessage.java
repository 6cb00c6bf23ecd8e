package com.pelredor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The launcher's message box: title and buttons from the language strings, the message as given.
 * A worker thread builds it, the UI thread shows it, and waitSel holds the worker until the user
 * has chosen; selresult then tells which button it was.
 */
public class SComMessage
{
	public static final int SAT_COMMSG_SEL_NONE = -1;
	public static final int SAT_COMMSG_SEL_CANCEL = 0;
	public static final int SAT_COMMSG_SEL_OK = 1;

	public static volatile int selresult = SAT_COMMSG_SEL_NONE;
	static volatile boolean bWaiting = false;

	// The activity when a dialog can still be shown on it, else null.
	public static Context getShowableContex(Activity av)
	{
		if (av == null || av.isFinishing())
			return null;
		return av;
	}

	/**
	 * szCancelid null gives a single button. With bShow the dialog is shown at once (UI thread
	 * only); otherwise the caller shows it.
	 */
	public static AlertDialog.Builder showComMessage(Activity av, String szOkid, String szCancelid, String szTitleid, String szMsg, boolean bShow)
	{
		selresult = SAT_COMMSG_SEL_NONE;
		bWaiting = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(av);
		builder.setTitle(SLanguageUtil.getString(szTitleid));
		builder.setMessage(szMsg);
		builder.setPositiveButton(SLanguageUtil.getString(szOkid), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				select(SAT_COMMSG_SEL_OK);
			}
		});
		if (szCancelid != null)
		{
			builder.setNegativeButton(SLanguageUtil.getString(szCancelid), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					select(SAT_COMMSG_SEL_CANCEL);
				}
			});
		}
		if (bShow)
			builder.create().show();
		return builder;
	}

	static void select(int nSel)
	{
		selresult = nSel;
		bWaiting = false;
	}

	// Returns at once when no message is waiting for a choice.
	public static void waitSel()
	{
		while (bWaiting)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
