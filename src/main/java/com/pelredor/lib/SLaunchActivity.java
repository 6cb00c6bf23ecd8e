/*
 * Android entry activity for the game: it waits out or hands over to an already running launcher
 * or SNativeActivity, shows the launch screen, and then on a worker thread installs the bundled
 * data, runs the native updater and finally starts SNativeActivity. onCreate settles the task
 * situation and binds the views; the first window focus plays the logo video and calls
 * excLauncher, which lays out the views and starts accRunnable on accThread. The worker reports to
 * the screen by posting Messages to `handler` or through runOnUiThread, and blocks on dialogs with
 * SComMessage.waitSel. The splash mini game starts only once bUIPrepared, bScreenPrepared and
 * bGamePrepared are all true. The "global" SharedPreferences keep install state between runs:
 * FirstRun, DataPath, LibPath, LogPath, FullInstalled, UpdateApk and DumpURL.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataren.ab.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SLaunchActivity extends Activity {
	/**
	 * Upper bound for the retry counter in onCreate; each round of that loop sleeps 100 ms, so 20
	 * rounds wait roughly two seconds before the launcher forces a hand-over.
	 */
	final public int SAT_LAUNCH_MSG_LIMIT = 20;
	/**
	 * Compared with SUtility.getTotalMemory() in chkSupport; 0x40000 is 262144. A device below
	 * this total and below SAT_MIN_MEM_NEED_LOWLINE of available memory only gets the limit_mem
	 * notice; chkSupport still goes on to the screen and GL checks.
	 */
	final public int SAT_LOW_MEM_LINE_KB = 0x40000;
	/**
	 * 48 * 1024 * 1024 = 50331648 bytes, compared with ActivityManager.MemoryInfo.availMem, which
	 * is in bytes.
	 */
	final public int SAT_MIN_MEM_NEED_LOWLINE = 48 * 1024 * 1024;
	/**
	 * 100 MiB in bytes; launchGame shows limit_warning and waits an extra 3 s after the server
	 * list download when availMem is below it.
	 */
	final public long SAT_MIN_MEM_WORNING_LOWLINE = 100 * 1024 * 1024;
	final public long SAT_MIN_MEM_INSTALL_LOWLINE = 0xbd000;
	/**
	 * chkSupport accepts the display when either side reaches 160 pixels, so a 120x240 screen
	 * passes and only a 120x150 one fails.
	 */
	final public int SAT_MIN_SCREEN_SIZE = 160;
	
	/**
	 * Message codes switched on in handler.handleMessage; each value has to stay distinct from the
	 * others in this group or two requests would take the same branch.
	 */
	final public int SAT_LAUNCH_MSG_UPDATEPROCESS = 0;
    final public int SAT_LAUNCH_MSG_SHOW_DLG = 1;
    final public int SAT_LAUNCH_MSG_QUIT = 2;
    final public int SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT = 3;
    final public int SAT_LAUNCH_MSG_COMMENT_VISIBLE = 4;
    final public int SAT_LAUNCH_MSG_UPDATE_COMMENT_MSG = 5;
    final public int SAT_SHUTDOWN_CHKVIEW = 6;
    final public int SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS = 7;
    final public int SAT_LAUNCH_MSG_LAUNCHSHOW = 8;
    final public int SAT_LAUNCH_MSG_LAUNCHGAME = 9;
    final public int SAT_LAUNCH_MSG_PRELOAD = 10;
    final public int SAT_LAUNCH_HIDE_VERSIONTXT = 11;
    
    /**
     * The three result groups below are separate numbering spaces: the same integer means
     * different things depending on which method returned it.
     */
    final public int SAT_LAUNCH_UPDATE_VERSION_STARTUPFAILED = 0;
    final public int SAT_LAUNCH_UPDATE_VERSION_STARTUPSUCESS = 1;
    final public int SAT_LAUNCH_UPDATE_VERSION_NONEEDUPDATE = 2;
    
    /**
     * chkUpdate results read by accRunnable: NEEDLAUNCH restarts the launcher, SUCESS refreshes
     * filter.ini and launches the game, FAILED shows the error dialog.
     */
    final public int SAT_LAUNCH_UPDATE_RESULT_FAILED = 0;
    final public int SAT_LAUNCH_UPDATE_RESULT_SUCESS = 1;
    final public int SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH = 2;
    
    /**
     * processUpdateEvent results; GOON keeps chkUpdateRoutine polling, the other three end its
     * loop.
     */
    final public int SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON = 1;
    final public int SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED = 0;
    final public int SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF = 2;
    final public int SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE = 3;
    
    /**
     * Type and subtype codes of native updater events. Download subtypes (2, 3, 4) overlap
     * numerically with update subtypes, so a subtype only has meaning together with its type from
     * getLatestUpdateEventType.
     */
    final public int SAT_UPDATER_DOWNLOAD_EVENT = 0;
	final public int SAT_UPDATER_UPDATE_EVENT = 1;
	final public int SAT_UPDATER_EVENT_FAILED = 0;
	final public int SAT_UPDATER_EVENT_START = 1;
	final public int SAT_UPDATER_EVENT_FILESTART = 2;	
	final public int SAT_UPDATER_EVENT_UPDATE_SELF = 3;
	final public int SAT_UPDATER_EVENT_SUCESS = 4;
	final public int SAT_UPDATER_EVENT_USERABOART = 5;
	final public int SAT_UPDATER_EVENT_DOWNLOADWAIT = 6;
	final public int SAT_DOWNLOAD_FILESTAT = 2;
	final public int SAT_DOWNLOAD_EVENT_PROCESS = 3;
	final public int SAT_DOANLOAD_EVENT_FILE_END = 4;
	/**
	 * 800 MiB in bytes; chkInstall prefers the first candidate install directory with more free
	 * space than this.
	 */
	final public int SAT_MIN_KEEP_INSTALL_SPACE = 800 * 1024 * 1024;
	
	/**
	 * When true, both the QUIT message and onDestroy end the process with System.exit(0). onCreate
	 * sets it on a normal start; launchGame, launchSelf and the reinstall path clear it so the
	 * activity they start keeps running in this process.
	 */
	private boolean needexit;
	/**
	 * Set by launchGame; while false, onPause reports the user leaving through
	 * SUtility.handleEnterLeave.
	 */
	private boolean launchedgame;
	final private int SAT_PROGRESS_TIMER_INTERVAL = 50;
	/**
	 * Time the pending progress runnable was posted; moveProcess subtracts the elapsed time from
	 * its 100 ms reset delay.
	 */
	private long currunabletime = 0;
	private int lastP;
	private boolean fristRun;
	/**
	 * Target of the stepped progress animation; -1 means none, and exeMoveProcess returns at once
	 * on a negative target.
	 */
	private int progressdest;
	/**
	 * Step added per animation tick; every assignment sets 1, so the bar moves one percent per
	 * tick.
	 */
	private int progressrate;
	Thread accThread;
	GLSurfaceView chkerView;
	/**
	 * Whole launch sequence, run on accThread: a pending reinstall APK wins, then device support,
	 * install, update and game launch. While offline it loops, asking the user to retry or quit;
	 * every online outcome returns, so only that dialog repeats.
	 */
	private Runnable accRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The system installer was started; needexit is cleared so quit only finishes this
			// activity instead of killing the process.
			if (chkReinstall())
			{
				needexit = false;
				quit();
			}
			else
			{	
				SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Resetting the counter here means chkReinstall's UpdateApk only counts installer
				// attempts made in consecutive launches.
				editor.putInt("UpdateApk", 0);
				editor.commit();
				// chkSupport has already posted its own limit_* text, so the worker just stops and
				// the screen keeps showing it.
				if (!chkSupport())
				{
					SUtility.GEnterWriteError("not support");
					return;
				}
				else
				{
					prepare();
					{
						pref = getSharedPreferences("global", MODE_PRIVATE);
						boolean bfst = pref.getBoolean("FirstRun", true);
						
						// chkInstall returns false only on a failure it has already reported with
						// updateUIProgress; the else branch turns that last text into a dialog.
						if (chkInstall())
						{
							try
							{
								if (!SUtility.GEnterIsDone())
								{
									JSONObject info = new JSONObject();
									info.put("event", "install done");
									SUtility.GEnterWriteLog(SUtility.enter_event_copydone, info);
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							catch (Error err)
							{
								err.printStackTrace();
							}
							
							// Reloaded after chkInstall because a fresh install has just copied
							// launcher.cfg and gamesettings.ini into the data path.
							reloadLauncherCfg();
							preLog();
							SUtility.chkUploadingDmp();
							int result = SAT_LAUNCH_UPDATE_RESULT_SUCESS;
							updateUIProgress("prepareupdate_process", 0, null, 0, false);
							// Each pass checks the network; only the offline branch can loop back,
							// after the user picks retry.
							while (true)
							{
								if (SUtility.getNetState() != SUtility.SNET_NULL)
								{
									result = chkUpdate();
									try
									{
										if (!SUtility.GEnterIsDone())
										{
											JSONObject info = new JSONObject();
											info.put("event", "update done");
											info.put("finalres", result);
											SUtility.GEnterWriteLog(SUtility.enter_event_updatedone, info);
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
									catch (Error err)
									{
										err.printStackTrace();
									}
									if (SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH == result)
									{
										launchSelf();
										return;
									}
									else if (SAT_LAUNCH_UPDATE_RESULT_SUCESS == result)
									{
										// A successful update on a non-default ABI now counts as a
										// full install, so chkFullInstalled lets a later "no
										// update needed" answer skip the update run.
										if (!SUtility.isDefaultABI())
										{
											editor = getSharedPreferences("global", MODE_PRIVATE).edit();
											editor.putBoolean("FullInstalled", true);
											editor.commit();
										}
										try
										{
											// filter.ini is refreshed through the native
											// chkUpdateCfg; any failure is only logged and the
											// game is launched regardless.
											String filterLocalPath = SUtility.getDataPath() + File.separator + "filter.ini";
											chkUpdateCfg("filter.ini", 
													filterLocalPath, 
													FilterURL, 
													FilterURLCRC, 
													"filter.ini.crc", 0);
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
											SUtility.appendLog(ex.toString());
										}
										catch (Error err)
										{
											err.printStackTrace();
											SUtility.appendLog(err.toString());
										}
										launchGame();
										return;
									}
									else if (SAT_LAUNCH_UPDATE_RESULT_FAILED == result)
									{
										// Reports are uploaded only over wifi or while the entry
										// tracking is not yet done.
										if (SUtility.getNetState() == SUtility.SNET_WIFI || !SUtility.GEnterIsDone())
										{
											SUtility.UploadReport();
										}
										
										// bForce is true so the error text replaces what is shown
										// even though progress goes to 0.
										updateUIProgress("str_error", 0, null, 0, true);
										if (SUtility.gNoticeView != null && 
												SUtility.gNoticeView.getText().length() > 0)
										{
											showComMsg("str_commit", null, "commsg_errortitle", SLanguageUtil.getString("str_error"));
										}
										// Blocks until the dialog is dismissed; the worker then
										// returns and the activity stays on the error screen.
										SComMessage.waitSel();
									}
									return;
								}
								else
								{
									Context ctx = getApplicationContext();
									if (ctx == null)
										return;
									// Busy-waits until neither the video nor the logo screen is
									// showing so the no-network dialog is not hidden behind them.
									while ((vLogo != null && vLogo.isShowing()) || 
											(logo != null && logo.isShowing()))
									{
										Thread.yield();
									}
									showComMsg("commsg_try", "commsg_quit", "commsg_errortitle", SLanguageUtil.getString("commsg_nonetwork"));
									SComMessage.waitSel();
									// Cancel ends the process; any other choice falls through and
									// the loop checks the network again.
									if (SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL)
									{
										SUtility.GEnterWriteError("user net cancel");
										needexit = true;
										quit();
										return;
									}
								}
							}
						}
						else
						{
							// On install failure the dialog repeats the title of the last
							// updateUIProgress call; e.g. a failed res copy leaves
							// "str_uncompressfailed" in nLastProcStrName.
							SUtility.UploadReport();
							
							if (nLastProcStrName != null)
								showComMsg("str_commit", null, "commsg_errortitle", SLanguageUtil.getString(nLastProcStrName));
							
							SComMessage.waitSel();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Cap on curTotalshowdownload in processUpdateEvent.
	 */
	private int SAT_MAX_SHOW_DOWNLOAD = 1;

	public SLangSelScreen languageScreen;
	/**
	 * Volatile because the UI thread sets it after showing the language screen while the worker
	 * spins on it.
	 */
	volatile boolean sLangScreenShowed;

	public SurfaceView vPreinitSurface = null;
	/**
	 * The worker in preInitEngine spins while this is true; the UI thread clears it 300 ms after
	 * adding vPreinitSurface.
	 */
	public volatile boolean bPreiniting = false;
	public boolean bMultiInstFailed = false;
	
	/**
	 * launchGame spins until this is false so the native activity is started while the launcher is
	 * in the foreground.
	 */
	protected volatile boolean isPausing = false;
	
	private TextView mainText;
	private TextView smallprogressText;
	private TextView commonText;
	private ProgressBar progress;
	private TextView versionText;

	private STinyGame shower;
	private SLogoScreen logo;
	public SVedioScreen vLogo = null;
	
	/**
	 * The three flags are set on the UI thread at different times (first focus, logo end,
	 * LAUNCHSHOW message); prepareShow checks all of them.
	 */
	public boolean bUIPrepared = false;
	public boolean bScreenPrepared = false;
	public boolean bGamePrepared = false;
	
    /**
     * Reference size of the launch background; PrepareLauncher letterboxes the show area to this
     * 16:9 ratio.
     */
    public int SAT_BACK_WIDTH = 1280;
    public int SAT_BACK_HEIGHT = 720;
    
    public int SAT_DEFAULT_WAITTIME = 5000;//millsecond
    public int SAT_MAX_WAITTIME = 3600000;
	
	/**
	 * Runs when the welcome video finishes. Builds the SLogoScreen once, on the parent activity
	 * when this one is embedded, and its completion marks the screen side ready and calls
	 * prepareShow.
	 */
	public void preLogoScreen()
	{

		if (logo == null)
		{
			Activity showav = getParent();
			if (showav == null)
				showav = this;
			logo = new SLogoScreen(showav, 1, 0, true, 
					new Runnable()
					{
						@Override
						public void run()
						{
							boolean bUserStoped = getSharedPreferences("global", MODE_PRIVATE).getBoolean("UsrVedioCancel", false);
							
							bUserStoped = true;
							if (!bUserStoped)
							{
								// Would play the raw cg video; its first runnable does the same
								// screen-ready steps as the else branch, the second stores
								// UsrVedioCancel = true.
								String szCGVedio = "android.resource://" + getPackageName() + "/" + R.raw.cg;
								vLogo = new SVedioScreen(SUtility.gCurActivity, new Runnable()
								{
									@Override
									public void run()
									{
										bScreenPrepared = true;
										bForgroundLogoDone = true;
										prepareShow();
									}
								}, szCGVedio, true, new Runnable()
								{
									@Override
									public void run()
									{
										SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("UsrVedioCancel", true);
										editor.commit();
									}
								});
								vLogo.show();
							}
							else
							{
								// Marks the screen ready; prepareShow still waits until
								// bUIPrepared and bGamePrepared are also true.
								bScreenPrepared = true;
								bForgroundLogoDone = true;
								prepareShow();
							}
						}
					});
		}
		
		if (logo != null)
		{
			logo.show();
		}
	}
	public String FilterURL = "";
	public String FilterURLCRC = "";
	public String UpdateTipsURL = "";
	public String UpdateTips = "";
	public String PkgName = "";
	/**
	 * Reads tips/t0 from updatetips.ini in the data path into UpdateTips; on any failure
	 * UpdateTips keeps its previous value and the error is logged.
	 */
	void refreshUpdateTips()
	{
		try
		{
			String updateTipsLocalPath = SUtility.getDataPath() + File.separator + "updatetips.ini";
			
			SIniReader reader = new SIniReader(updateTipsLocalPath, SSDK.Language);
			UpdateTips = EncodingUtils.getString(reader.getValue("tips", "t0").getBytes(), "utf-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
	}
	/**
	 * Copies DumpURL from gamesettings.ini into preferences, storing "" when the file cannot be
	 * read, then loads the filter, filter CRC, update tips and OpName entries of launcher.cfg into
	 * the public fields.
	 */
	void reloadLauncherCfg()
	{
		try 
		{
			SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			String dmpURL = "";
			try 
			{
				SIniReader reader = new SIniReader(SUtility.getDataPath() + File.separator + "gamesettings.ini", SSDK.Language);
				dmpURL = reader.getValue("Game", "DumpURL");
			} 
			catch (IOException e) 
			{
				Log.d("SOG Exception", "dmpURL failed");
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch (Error err)
			{
				Log.d("SOG Exception", "dmpURL failed");
				err.printStackTrace();
				SUtility.appendLog(err.toString());
			}
			editor.putString("DumpURL", dmpURL);
			editor.commit();
			
			String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
			SIniReader reader = new SIniReader(cfgPath, SSDK.Language);
			// If launcher.cfg cannot be read, the exception skips all four assignments and the
			// fields keep their previous values.
			FilterURL = reader.getValue("Cfg", "Filter");
			FilterURLCRC = reader.getValue("Cfg", "FilterCRC");
			UpdateTipsURL = reader.getValue("Cfg", "UpdateTips");
			PkgName = reader.getValue("Cfg", "OpName");
			// PkgName is passed to native prepareUpdate, so null is turned into "".
			if (PkgName == null)
				PkgName = "";
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
	}
	/**
	 * An install counts as complete when every entry directly under the assets folder res/paks
	 * exists under <data>/paks and paklist.txt exists. For example, assets a.pak and b.pak with
	 * only a.pak on disk returns false.
	 */
	public boolean chkInstallComplete()
	{
		boolean bInstalled = false;
		
		try
		{
			AssetManager assetManager = getAssets();
			String szPath = "res" + File.separator + "paks";
			String[] files = assetManager.list(szPath);
			
			if (files.length > 0)
			{
				for (String name : files)
				{
					String szToPath = SUtility.getDataPath() + File.separator + "paks" + File.separator + name;
					File chker = new File(szToPath);
					if (!chker.exists())
						return false;
				}
			}
			
			// With no pak assets the result rests on paklist.txt alone.
			String szPathPakList = SUtility.getDataPath() + File.separator + "paklist.txt";
			File chker = new File(szPathPakList);
			if (chker.exists())
				return true;
			return bInstalled;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error err)
		{
			err.printStackTrace();
		}
		
		// The check is treated as passed when the assets cannot be listed
		return true;
	}
	
	/**
	 * Sets SUtility.SAT_DEFAULT_ABI to the given ABI, then copies libcompress.so and
	 * libgnustl_shared.so from the APK's native library directory into the lib path. Returns true
	 * only if both copies succeed; a null nativeLibraryDir returns false without copying.
	 */
	public boolean chkABIFull(String szABI)
	{
		boolean bres = false;
		
		SUtility.SAT_DEFAULT_ABI = szABI;
		ApplicationInfo info = getApplicationInfo();
		String srcLibPath = info.nativeLibraryDir;
		if (srcLibPath != null)
		{
			try
			{
				File LibDir = new File(SUtility.getLibPath());
				if (!LibDir.exists())
				{
					LibDir.mkdirs();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Error err)
			{
				err.printStackTrace();
			}
			
			// The second library is only copied when the first copy succeeded.
			boolean succ = copyLibFile("libcompress.so", SUtility.getLibPath() + File.separator + "libcompress.so");
			if (!succ)
			{
				updateUIProgress("str_preparefailed", 0, null, 0, true);
				Log.d("SOG Exception", "copyLIBFile failed:libcompress.so");
				SUtility.appendLog("copyLIBFile failed:libcompress.so");
			}
			else
			{
				succ = copyLibFile("libgnustl_shared.so", SUtility.getLibPath() + File.separator + "libgnustl_shared.so");
				if (!succ)
				{
					updateUIProgress("str_preparefailed", 0, null, 0, true);
					Log.d("SOG Exception", "copyLIBFile failed:libgnustl_shared.so");
					SUtility.appendLog("copyLIBFile failed:libgnustl_shared.so");
				}
				else
				{	
					bres = true;
				}
			}
		}
		
		return bres;
	}
	/**
	 * Copies a file byte for byte after deleting the target. It reads through the shared
	 * SUtility.buffer, so it must not run at the same time as another copy that uses that buffer.
	 * Returns false on any exception, and streams are closed in finally either way.
	 */
	protected boolean safeCopyFile(String from, String to)
	{
		boolean bres = false;

		int bytesum = 0;
		int byteread = 0;
		InputStream inStream = null;
		OutputStream fs = null;
		try
		{
			// The target is removed first so a failed copy leaves no old file under that name.
			SUtility.safeDeleteFile(to);
			File oldfile = new File(to);
			Context ctx = getApplicationContext();
			if (ctx != null)
			{
				inStream = new FileInputStream(from);
				fs = new BufferedOutputStream(new FileOutputStream(to));
				// read returns -1 only at end of file; each chunk writes just the byteread bytes
				// that were filled.
				while ((byteread = inStream.read(SUtility.buffer)) != -1)
				{
					bytesum += byteread; // 字节数 文件大小
					fs.write(SUtility.buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				bres = true;
			}
			else
			{
				Log.d("Safe Copy file", "From:" + from + " To:" + to + " failed!");
				SUtility.appendLog("Copy lib file From:" + from + " To:" + to + " failed!");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Safe Copy failed", "From:" + from + " To:" + to + " failed!");
			SUtility.appendLog("Copy assetfaile From:" + from + " To:" + to + " failed!");
			SUtility.appendLog(e.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
			SUtility.appendLog(err.toString());
		}
		finally
		{
			SLanguageUtil.closeStream(inStream, fs);
		}
		return bres;
	}
	/**
	 * Same copy as safeCopyFile, but the source name is resolved inside
	 * getApplicationInfo().nativeLibraryDir.
	 */
	protected boolean copyLibFile(String from, String to)
	{
		boolean bres = false;

		int bytesum = 0;
		int byteread = 0;
		InputStream inStream = null;
		OutputStream fs = null;
		try
		{
			SUtility.safeDeleteFile(to);
			File oldfile = new File(to);
			Context ctx = getApplicationContext();
			if (ctx != null)
			{
				// `from` is a bare file name such as "libcompress.so", not a path.
				inStream = new FileInputStream(getApplicationInfo().nativeLibraryDir + File.separator + from);
				fs = new BufferedOutputStream(new FileOutputStream(to));
				while ((byteread = inStream.read(SUtility.buffer)) != -1)
				{
					bytesum += byteread; // 字节数 文件大小
					fs.write(SUtility.buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				bres = true;
			}
			else
			{
				Log.d("Copy lib file", "From:" + from + " To:" + to + " failed!");
				SUtility.appendLog("Copy lib file From:" + from + " To:" + to + " failed!");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
			SUtility.appendLog("Copy assetfaile From:" + from + " To:" + to + " failed!");
			SUtility.appendLog(e.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			Log.d("Copy assetfaile", "From:" + from + " To:" + to + " failed!");
			SUtility.appendLog(err.toString());
		}
		finally
		{
			SLanguageUtil.closeStream(inStream, fs);
		}
		return bres;
	}
	/**
	 * Uploads each file in /system/fonts to the dump URL; every failure, including a null
	 * directory listing, is silently swallowed.
	 */
	private void chkFont()
	{
		try
		{
			String uploadUrl = SUtility.getDumpURL(SUtility.gCurActivity);
			File dmpDirOper = new File("/system/fonts");
			Log.d("SOG", String.format("Uploading:%s", uploadUrl));
			File[] files = dmpDirOper.listFiles();
			
			if (files.length != 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					Log.d("SOG", files[i].getPath());
					SUtility.httpUpload(files[i].getPath(), uploadUrl);
				}
			}
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
	}
	/**
	 * Dismisses the logo screen right away but finishes the activity only 3 s later, after
	 * SNativeActivity has been started.
	 */
	public void delayFinish()
	{
		try
		{
			if (logo != null)
			{
				logo.dismiss();
				logo = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 3000);
	}
	/**
	 * Sets the Java security property networkaddress.cache.ttl to 3, so successful DNS lookups are
	 * cached for only 3 seconds during update downloads.
	 */
	public void prepare()
	{
		try
		{
			Security.setProperty("networkaddress.cache.ttl", String.valueOf(3));
		}
		catch (Exception ex)
		{
			
		}
		catch (Error err)
		{
			
		}
	}
	/**
	 * Called from the logo completion, the LAUNCHSHOW message and the video runnable; only the
	 * call that finds all three flags set gets through, and a non-null shower stops a second
	 * start.
	 */
	public void prepareShow()
	{
		if (shower != null || !bGamePrepared || !bUIPrepared || !bScreenPrepared)
			return;
		shower = new STinyGame();
		shower.Prepare(SLaunchActivity.this, getWindow(), (RelativeLayout)getWindow().findViewById(R.id.show), commonText);
		shower.Start();
		chkShowProgress();
		
		// The main frame, hidden in onCreate, is revealed 200 ms after the mini game starts.
		handler.postDelayed(new Runnable() {
			public void run() {
				findViewById(R.id.mainframe).setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	public boolean bForgroundLogoDone = false;
	/**
	 * Runs on the worker thread and returns true only on Gingerbread or later with OpenGL ES 2
	 * support and a usable display; the low-memory test only warns. Any exception returns false
	 * after logging.
	 */
	public boolean chkSupport()
	{
		boolean res = false;
		try 
		{
			ActivityManager activityManager = (ActivityManager)SUtility.gCurActivity.getSystemService (SUtility.gCurActivity.ACTIVITY_SERVICE);
			if (activityManager != null)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				{
					updateUIProgress("limit_system", -1, null, 0, true);
					return false;
				}
				else
				{
					ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(outInfo);
					Log.d("SOG_Check", String.format("TotalMem:%d AveMem:%d", SUtility.getTotalMemory(),  outInfo.availMem));
					long ntotalmem = SUtility.getTotalMemory();
					long nAvemem = outInfo.availMem;
					// Example: total 200000 below 262144 and availMem 40 MiB below 48 MiB shows
					// limit_mem; an unknown (0) value on either side skips the warning.
					if (ntotalmem > 0 && ntotalmem < SAT_LOW_MEM_LINE_KB && 
						nAvemem > 0 && outInfo.availMem < SAT_MIN_MEM_NEED_LOWLINE)
					{
						updateUIProgress("limit_mem", -1, null, 0, true);
						SUtility.appendLog(String.format("TotalMem:%d AveMem:%d memory to low", SUtility.getTotalMemory(),  outInfo.availMem));
					}
					
					DisplayMetrics dm = new DisplayMetrics();
					final WindowManager windowMgr = getWindowManager();
					if (windowMgr != null)
					{
						final Display display = windowMgr.getDefaultDisplay();
						if (display != null)
						{
							display.getMetrics(dm);
							// Either side of at least 160 pixels passes, e.g. 120x240.
							if (dm.widthPixels >= SAT_MIN_SCREEN_SIZE || dm.heightPixels >= SAT_MIN_SCREEN_SIZE)
							{
								final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
								if (configurationInfo != null)
								{
									// reqGlEsVersion holds the major version in its upper 16 bits,
									// so 0x20000 means OpenGL ES 2.0.
									boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
									if (supportsEs2)
									{
										res = true;
									}
									else
									{
										Log.d("GLESSupport", "ES2 Failed");
										updateUIProgress("limit_graphic", -1, null, 0, true);
									}
								}
								else
									updateUIProgress("limit_normal", -1, null, 0, true);
							}
							else
							{
								updateUIProgress("limit_normal", -1, null, 0, true);
							}
						}
						else
						{
							updateUIProgress("limit_normal", -1, null, 0, true);
						}
						
					}
					else
					{
						updateUIProgress("limit_normal", -1, null, 0, true);
					}
				}
			}
			else
			{
				updateUIProgress("limit_normal", -1, null, 0, true);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
		return res;
	}
	/**
	 * Swallows the back key so the user cannot leave the launcher during install or update.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is consumed; repeated events from holding the key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) 
				&& event.getRepeatCount() == 0)
		{
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called once from the first window focus: the views are laid out on the UI thread, then the
	 * launch sequence starts on its own thread.
	 */
	public void excLauncher()
	{
		Log.d("SOG", String.format("excLauncher begin"));
		PrepareLauncher();
		
		accThread = new Thread(accRunnable);
		accThread.start();
	}
	/**
	 * Fits the 1280x720 show area into the screen and places the progress widgets inside it.
	 * Example: a 2400x1080 screen (ratio 2.22 ≥ 1.78) gets height 1080, width 1080*1280/720 = 1920
	 * and X = (2400-1920)/2 = 240. A 1280x1024 screen gets width 1280, height 720 and Y =
	 * (1024-720)/2 = 152.
	 */
	public void PrepareLauncher()
	{
		try
		{		
			// Resets the animation state so no earlier target is continued.
			progressdest = -1;
			progressrate = 1;
			progresstimer = null;
			
			
			smallprogressText.setVisibility(View.VISIBLE);
			
			View base = findViewById(R.id.mainframe);
			DisplayMetrics dm = BottomUtil.getScreenOriginalWidthHeight(this);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			SUtility.chgViewWidth(base, screenWidth);
			SUtility.chgViewHight(base, screenHeight);
			// measure(0, 0) passes an UNSPECIFIED spec, which gives measured sizes before the
			// first layout pass; the getMeasuredWidth/Height calls below depend on it.
			base.measure(0, 0);
			
			View sublayout = findViewById(R.id.show);
			
			int nShowX = 0;
			int nShowY = 0;
			int nShowWidth = 0;
			int nShowHeight = 0;
			// Wider than 16:9 pins the height and centres horizontally; narrower pins the width
			// and centres vertically.
			if ((float)screenWidth / (float)screenHeight >= (float)SAT_BACK_WIDTH / (float)SAT_BACK_HEIGHT)
			{
				nShowHeight = screenHeight;
				nShowWidth = (nShowHeight * SAT_BACK_WIDTH / SAT_BACK_HEIGHT);
				nShowY = 0;
				nShowX = (screenWidth - nShowWidth) / 2;
			}
			else
			{
				nShowWidth = screenWidth;
				nShowHeight = (SAT_BACK_HEIGHT * nShowWidth / SAT_BACK_WIDTH);
				nShowX = 0;
				nShowY = (screenHeight - nShowHeight) / 2;
			}
			SUtility.chgViewWidth(sublayout, nShowWidth);
			SUtility.chgViewHight(sublayout, nShowHeight);
			sublayout.measure(0, 0);
			SUtility.chgViewRXY(sublayout, nShowX, nShowY);
			
			Log.d("SOG", String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d", nShowWidth, nShowHeight, screenWidth, screenHeight, nShowX, nShowY));
			
			View pSmallProgTxt = findViewById(R.id.smallprogress);
			
			// Side margins are 1.5 times the small progress text width, leaving room for that text
			// to the right of the bar.
			int nSmallPrgWidth = (int)(1.5 * pSmallProgTxt.getMeasuredWidth());
			View pCommentTxt = findViewById(R.id.commentTxt);
			int nCommonTxtHight = pCommentTxt.getMeasuredHeight();
			
			// The comment line sits at 552/575 of the show height, e.g. 691 for a 720 height; if
			// the 29 px left below it is less than the text height, it is pulled up to fit.
			int nTxtPosPre = nShowHeight * 552 / 575;
			if (nShowHeight - nTxtPosPre < nCommonTxtHight)
			{
				nTxtPosPre = nShowHeight - nCommonTxtHight;
			}
			
			SUtility.chgViewWidth(pCommentTxt, nShowWidth - 2 * nSmallPrgWidth);
			int nCommonTxtPosX = nSmallPrgWidth;
			SUtility.chgViewRXY(pCommentTxt, nShowX + nCommonTxtPosX, nShowY + nTxtPosPre);
			
			Log.d("SOG", String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d", nTxtPosPre, nCommonTxtPosX));
			
			View pProgress = findViewById(R.id.process);
			int nProgressHight = pProgress.getMeasuredHeight();
			
			// The progress bar sits one comment-text height above the comment line.
			int nProcesssY = nTxtPosPre - nCommonTxtHight;
			int nProgressWidth = nShowWidth - 2 * nSmallPrgWidth;
			SUtility.chgViewWidth(pProgress, nProgressWidth);
			int nProgressX = nSmallPrgWidth;
			SUtility.chgViewRXY(pProgress, nShowX + nProgressX, nShowY + nProcesssY);
			
			// The small progress text goes immediately right of the bar, inside the right margin.
			SUtility.chgViewRXY(pSmallProgTxt, nShowX + nProgressX + nProgressWidth, nShowY + nProcesssY);

			TextView pNoticText = (TextView)findViewById(R.id.mainTxt);
			pNoticText.setText(SLanguageUtil.getString("normalwait"));
			SUtility.chgViewWidth(pNoticText, nShowWidth - 2 * nSmallPrgWidth);
			// The main notice text goes one bar height above the bar.
			SUtility.chgViewRXY(pNoticText, nShowX + nCommonTxtPosX, nShowY + nProcesssY - nProgressHight);
			
			Log.d("SOG", String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d", nProgressX, nProcesssY, nProgressWidth, nSmallPrgWidth));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
	}
	/**
	 * Stops the splash game and, when needexit is set, ends the whole process.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();


		if (shower != null)
		{
			shower.Stop();
			shower = null;
		}
		
		// needexit is false when the game, a self-relaunch or the installer has been started, so
		// the process is kept for them.
		if (needexit)
		{
			SUtility.appendLog("safe out");
			Log.d("sog_debug", "SOG Safe out");
			System.exit(0);
		}
		
		
	}
	/**
	 * Before any UI work, loops over this package's running tasks: a live SNativeActivity is
	 * brought to front instead of launching again, and another launcher in a different task is
	 * waited for. Normal startup sets needexit, initialises SUtility and binds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("sog_debug", String.format("launcher launched ProcessId: %d", android.os.Process.myPid()));
		// Counts retry rounds across loop passes; compared with SAT_LAUNCH_MSG_LIMIT.
		int nTryChkRunTimes = 0;
		// Wait for another launcher of this package to go away, or hand over to a running native activity
		while (true)
		{
			boolean bSafeStartup = true;
			
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Each pass re-reads the task list because the other launcher or native task may have
			// ended during the 100 ms sleep.
			List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(256);
			for (RunningTaskInfo taskInfo : runningTasks)
			{
				if (taskInfo.topActivity.getPackageName().equals(getPackageName())
				|| taskInfo.baseActivity.getPackageName().equals(getPackageName()))
				{
					// A native activity task of this package exists: the launcher never starts a
					// second game instance.
					if (taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity") || 
							taskInfo.baseActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
					{
						// The native task still has running activities: this launch's intent,
						// extras included, is redirected to SNativeActivity with REORDER_TO_FRONT
						// and this launcher finishes.
						if (taskInfo.numRunning >= 1)
						{
							Log.d("sog_debug", "SOGActivity:Relaunch native");
	
							Intent initint = getIntent();
							if (initint != null)
							{
								initint.setClass(SLaunchActivity.this, SNativeActivity.class);
							}
							else
							{
								initint = new Intent(SLaunchActivity.this, SNativeActivity.class);
							}
							
							initint.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(initint);
							finish();
							return;
						}
						else
						{
							// The native task has no running activities yet; retry until the
							// limit, then start SNativeActivity anyway.
							if (++nTryChkRunTimes < SAT_LAUNCH_MSG_LIMIT)
							{
								bSafeStartup = false;
								continue;
							}
							Log.d("sog_debug", "SOGActivity:Relaunch native try time out");
							Intent initint = new Intent(SLaunchActivity.this, SNativeActivity.class);
							initint.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(initint);
							finish();
							return;
						}
					}
					else if (taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SLaunchActivity"))
					{
						// Another launcher runs in a different task: wait, and after the limit
						// bring a launcher to the front and finish this one.
						if (getTaskId() != taskInfo.id && taskInfo.numRunning >= 1)
						{
							bSafeStartup = false;
							++nTryChkRunTimes;
							if (nTryChkRunTimes >= SAT_LAUNCH_MSG_LIMIT)
							{
								Log.d("sog_debug", "SOGActivity:Relaunch duplicate");
								Intent initint = new Intent(SLaunchActivity.this, SLaunchActivity.class);
								initint.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(initint);
								finish();
								return;
							}
						}
					}
				}
			}
			// No conflicting task was found on this pass, so startup proceeds and the loop ends.
			if (bSafeStartup)
			{
				Log.d("sog_debug", "SOGActivity launcher normally startup");
				needexit = true;
				
				// The native side has already been entered in this process, so setup is skipped
				// and the activity stays without content.
				if (SUtility.bNativeEntered)
				{
					Log.d("sog_debug", "SOGActivity launcher dumplicated");
					return;
				}
					
				// SUtility setup and the uncaught-exception handler come before any view work so
				// failures below are logged through SUtility.
				SUtility.setup(this);
				SUtility.bStopDetail = false;
				SUtility.setupUnhandledException();
				SUtility.GEnterApp();
				try
				{
					try
					{
						Window win = getWindow();
						
						try
						{
							View main = win.getDecorView();
							// The decor view and later the main frame and progress bar use
							// software layers on Honeycomb and later.
							if (main != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					            main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						}
						catch (Exception exlv)
						{
							exlv.printStackTrace();
						}
						catch (Error errlv)
						{
							errlv.printStackTrace();
						}
						
						// setContentView must precede every findViewById below.
						setContentView(R.layout.launcher);
						
						BottomUtil.setAutoHideBottom(this, 2000);
						
						// Set here directly; SUnityRender's onSurfaceCreated would also set it.
						GPUInfoReady = true;
						View base = findViewById(R.id.mainframe);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				            base.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						// The main frame stays invisible until prepareShow or the PRELOAD message
						// reveals it.
						base.setVisibility(View.INVISIBLE);
						setVolumeControlStream(AudioManager.STREAM_MUSIC);
						progress = (ProgressBar)findViewById(R.id.process);
						progress.setVisibility(View.INVISIBLE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						mainText = (TextView)findViewById(R.id.mainTxt);
						mainText.setVisibility(View.INVISIBLE);
						smallprogressText = (TextView)findViewById(R.id.smallprogress);
						smallprogressText.setVisibility(View.INVISIBLE);
						mainText = (TextView)findViewById(R.id.mainTxt);
						mainText.setVisibility(View.INVISIBLE);
						versionText = (TextView)findViewById(R.id.versionTxt);
						commonText = (TextView)findViewById(R.id.commentTxt);
						SUtility.gCommentView = commonText;
						SUtility.gNoticeView = mainText;
						
						// Sensor landscape is requested only when the system auto-rotate setting
						// is on.
						int flag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							if(flag == 1)
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						SUtility.appendLog(ex.toString());
					}
					catch (Error err)
					{
						err.printStackTrace();
						SUtility.appendLog(err.toString());
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					SUtility.appendLog(ex.toString());
				}
				catch (Error err)
				{
					err.printStackTrace();
					SUtility.appendLog(err.toString());
				}
				break;
			}
			
			try
			{
				// Polling interval of the retry loop; an interruption finishes the activity.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
				finish();
				return;
			}
			catch (Error err)
			{
				err.printStackTrace();
				SUtility.appendLog(err.toString());
				finish();
				return;
			}
		}
	}
	/**
	 * On the first focus gain only, plays the welcome logo video and starts the launch sequence in
	 * parallel; when the video ends, preLogoScreen shows the logo screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// bUIPrepared doubles as the run-once guard, since focus can change many times.
		if (hasFocus && !bUIPrepared)
		{
			bUIPrepared = true;
			
			if (vLogo == null)
			{
				String szWelcomeVedio = "android.resource://" + getPackageName() + "/" + R.raw.logo;
				vLogo = new SVedioScreen(SLaunchActivity.this, new Runnable()
				{
					@Override
					public void run()
					{
						preLogoScreen();
					}
				}, szWelcomeVedio, false, null);
				vLogo.show();
			}

			// Started right away, so install and update run while the logo video plays.
			excLauncher();
		}
		
	}
	/**
	 * Not created anywhere; PrepareLauncher only resets it to null.
	 */
	private Timer progresstimer;
	/**
	 * Hook called with every progress value, including 0 and 100 on a reset; empty here.
	 */
	public void resetImageProgress(int percent)
	{
	}
	/**
	 * Moves the bar towards `to`. A negative target hides it; a step back of under 10 is ignored;
	 * a larger step back fills to 100, then about 100 ms later resets to 0 and animates forward
	 * again. Forward moves with interval 0 jump; otherwise one percent per tick, e.g. 0 to 100
	 * over 20000 gives 200 ms ticks.
	 */
	public void moveProcess(int to, int interval)
	{
		Log.d("SOG", String.format("Moveto %d interval:%d", to, interval));

		if (to < 0)
		{
			progress.setVisibility(View.INVISIBLE);
		}
		else
		{
			int cur = progress.getProgress();
			
			int nTotal = to - cur;
			
			// Example: 80 to 75 stays at 80; 80 to 20 shows 100, then 0, then climbs to 20.
			if ( cur > to)
			{		
				if ( cur - to < 10 )
				{
					;
				}
				else
				{
					// Showing 100 first makes a new phase look like the bar completed rather than
					// jumped backwards.
					progress.setProgress(100);
					resetImageProgress(100);
					final int cmdTo = to;
					final int cmdInterval = interval;
					long curDelayTime = 0;
					if (curunable != null)
					{
						handler.removeCallbacks(curunable);
						curunable = null;
						curDelayTime = System.currentTimeMillis() - currunabletime;
					}
					progress.invalidate();		
					curunable = new Runnable()
					{
						@Override
						public void run()
						{
							progress.setProgress(0);
							resetImageProgress(0);
							moveProcess(cmdTo, cmdInterval);
						}
					};
					// A reset already pending is replaced and the 100 ms delay shortened by the
					// time it has already waited; a delay reaching 0 becomes 1 ms.
					long nDelayTime = 100 - curDelayTime;
					if (nDelayTime <= 0)
						nDelayTime = 1;
					handler.postDelayed(curunable, nDelayTime);
					currunabletime = System.currentTimeMillis();
				}
			}
			else if (nTotal > 0)
			{
				// Equal positions give nTotal 0 and do nothing.
				if (interval == 0)
				{
					if (curunable != null)
					{
						handler.removeCallbacks(curunable);
						curunable = null;
					}
					progress.setProgress(to);
					resetImageProgress(to);
					progress.invalidate();
				}
				else
				{
					progressrate = 1;
					progressdest = to;
					// Tick length is interval divided by the distance, e.g. 50 ms for 5 to 15
					// gives 5 ms; it is at least 1 ms.
					int nDefFrames = interval / nTotal;
					if (nDefFrames == 0)
						nDefFrames = 1;
					exeMoveProcess(progressdest, nDefFrames);
				}				
			}
		}
	}

	/**
	 * Moves one step and, if the target is not reached, posts itself again after nTimerInterval
	 * ms. The parameter shadows the field of the same name, and curunable holds only one pending
	 * step, so a new animation replaces an old one.
	 */
	public void exeMoveProcess(int progressdest, int nTimerInterval)
	{
		if (progressdest < 0)
			return;
		int curprocess = progress.getProgress();
		int nto = curprocess + progressrate;
		// The last step clamps to the target so the bar never overshoots.
		if (nto >= progressdest)
		{
			nto = progressdest;
			setProgressRate(nto);
		}
		else
		{
			setProgressRate(nto);
			
			if (curunable != null)
			{
				handler.removeCallbacks(curunable);
				curunable = null;
			}
			
			// Any pending reset or step is removed first so only one chain drives the bar.
			curunable = new Runnable()
			{
				@Override
				public void run()
				{
					exeMoveProcess(progressdest, nTimerInterval);
				}
			};				
			handler.postDelayed(curunable, nTimerInterval);
			currunabletime = System.currentTimeMillis();
		}
	}

	/**
	 * Truncates the log file when it is missing or at least GLOG_CLEAN_LINE (256 KB) long; I/O
	 * failures are ignored and the method always returns true.
	 */
	public boolean preLog()
	{
		try
		{
			File fOld = new File(SUtility.getLogPath());
			// Example: a 300 KB log is emptied, a 100 KB log is kept.
			if (fOld != null &&
					fOld.exists() && fOld.length() < GLOG_CLEAN_LINE)
			{
				;
			}
			else
			{
				FileOutputStream log = new FileOutputStream(SUtility.getLogPath());
				log.flush();
				log.close();
			}
		}
		catch (IOException e)
		{

		}
		catch (Error err)
		{

		}
		return true;
	}

	public int GLTryMaxr = 16;
	/**
	 * Size limit in bytes used by preLog.
	 */
	public int GLOG_CLEAN_LINE = 256 * 1024;
	/**
	 * Download size in KB from which a non-wifi update asks the user first; chkUpdatePrepare
	 * replaces it with a positive Warningline from launcher.cfg.
	 */
	public int GUPDATE_WARNING_LINE = 10;
	/**
	 * Shows the bar only; its value is left as is.
	 */
	protected void chkShowProgress()
	{
		if (progress != null)
		{
			progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the bar directly without animation and tells the image hook.
	 */
	protected void setProgressRate(int nRate)
	{
		progress.setProgress(nRate);
		resetImageProgress(nRate);
		progress.invalidate();
		Log.d("SOG", String.format("setProgressRate:%d", nRate));
	}

	/**
	 * Delegates to SUtility with the current activity; its install steps check the boolean result.
	 */
	public boolean extractAssetData(String assetPath, String targetDir)
	{
		return SUtility.extractAssetData(SUtility.gCurActivity, assetPath, targetDir);
	}
	
	protected boolean copyAssetFile(String from, String to) 
	{
		return SUtility.copyAssetFile(SUtility.gCurActivity, from, to);
	}

	/**
	 * Recursively copies an asset tree to a directory. AssetManager.list returns an empty array
	 * for a file, so an empty listing is treated as a file to copy and a non-empty one as a
	 * directory. Example: res/paks/a.pak goes to <to>/paks/a.pak. The first failed entry stops the
	 * walk with false; an exception also returns false.
	 */
	protected boolean copyAssetDir(String fromDir, String toDir)
	{
		try
		{
			AssetManager assetManager = getAssets();
			String[] files = assetManager.list(fromDir);
			
			// An empty asset directory cannot be told apart from a file here, so it goes to
			// copyAssetFile, whose result decides.
			if (files.length > 0)
			{
				for (String name : files)
				{
					String szSrcPath = fromDir + File.separator + name;
					String szToPath = toDir + File.separator + name;
					
					boolean bres = copyAssetDir(szSrcPath, szToPath);
					if (!bres)
						return false;
				}
				return true;
			}
			else 
			{
				// The parent directory of the target file is created before copying.
				int nFinalIdx = toDir.lastIndexOf(File.separator);
				if (nFinalIdx >= 0)
				{
					String szTargetDir = toDir.substring(0, nFinalIdx);
					
					File dir = new File(szTargetDir);
					if (!dir.exists())
						dir.mkdirs();
				}
				
				Log.d("DBM", String.format("asset copy from %s to %s", fromDir, toDir));
				return copyAssetFile(fromDir, toDir);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Error err)
		{
			err.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears isPausing, which lets launchGame continue, and resumes the logo video.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		isPausing = false;
		if (vLogo != null)
			vLogo.resume();
	}
	
	/**
	 * Sets isPausing so launchGame waits, and suspends the video.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		isPausing = true;
		if (vLogo != null)
			vLogo.suspend();
		// Leaving is reported only before the game was launched and while entry tracking is not
		// done.
		if (!launchedgame)
		{
			if (!SUtility.GEnterIsDone())
				SUtility.handleEnterLeave(3000);
		}
	}
	/**
	 * Download accounting for processUpdateEvent: bytes of finished files plus the size of the
	 * file in progress, against the total from the download-wait event.
	 */
	private long currentDownloadingFileSize = 0;
	private long currentBaseUpdateSize = 0;
	private long maxUpdatesize;
	/**
	 * Title key of the latest updateUIProgress call; static, so it is shared by all instances of
	 * the activity.
	 */
	public static String nLastProcStrName = "";
	public static int nLastProcStrId = 0;
	/**
	 * Thread-safe way to show a localized status line plus progress: the title key travels in the
	 * Bundle, the target percent in arg2 and the extra text and animation time in a
	 * ProgressAppendMsg, all applied on the UI thread by the handler.
	 */
	public void updateUIProgress(String title, int nProgress, String append,  int nInterval, boolean bForce)
	{
		nLastProcStrName = title;
		ProgressAppendMsg data = new ProgressAppendMsg();
		data.appendtxt = append;
		data.progressinterval = nInterval;
		data.bForce = bForce;
		
		// Messages are handled in the order sent, so consecutive calls such as 0 then 100 over
		// 1000 ms reset the bar and then animate it.
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_UPDATEPROCESS;
		msg.arg2 = nProgress;
		msg.obj = data;
		
		Bundle data2 = new Bundle();
		data2.putString("title", title);
		msg.setData(data2);
		lastP = nProgress;
		handler.sendMessage(msg);
	}
	
	public String CurCommentTxt = "";
	
	public void cmdComment(int nShow)
	{
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_COMMENT_VISIBLE;
		msg.arg1 = nShow;
		handler.sendMessage(msg);
	}
	
	public void updateVersionTxt(String txt)
	{
		Message msg = new Message();
		msg.what = SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT;
		msg.obj = txt;
		handler.sendMessage(msg);
	}
	
	public void hideVersionTxt()
	{
		Message msg = new Message();
		msg.what = SAT_LAUNCH_HIDE_VERSIONTXT;
		handler.sendMessage(msg);
	}
	
	public void updateSmallProTxt(String txt)
	{
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS;
		msg.obj = txt;
		handler.sendMessage(msg);
	}

	/**
	 * Posts LAUNCHSHOW; the handler sets bGamePrepared on the UI thread and tries prepareShow.
	 */
	public void launchShow()
	{
		Log.d("SOG", "Ready to show Game");
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_LAUNCHSHOW;
		handler.sendMessage(msg);
	}
	
	/**
	 * Reveals the main frame and progress bar early, used before the ABI library download.
	 */
	public void launchPreShow()
	{
		Log.d("SOG", "Ready to PreShow Game");
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_PRELOAD;
		handler.sendMessage(msg);
	}
	
	/**
	 * The dialog builder is built on the calling thread, but create and show happen on the UI
	 * thread through SAT_LAUNCH_MSG_SHOW_DLG. Callers follow it with SComMessage.waitSel to block
	 * for the choice.
	 */
	public void showComMsg(String szOkid, String szCancelid, String szTitleid, String szMsg)
	{
		Context ctx = SComMessage.getShowableContex(this);
		if (ctx != null)
		{
			AlertDialog.Builder builder = SComMessage.showComMessage(this, szOkid, szCancelid, szTitleid, szMsg, false);
			// Not cancelable, so the user must choose one of the buttons.
			builder.setCancelable(false);
			
			Message msg = new Message();
			msg.what = SAT_LAUNCH_MSG_SHOW_DLG;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj = builder;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Finishing goes through the handler so the worker thread can request it.
	 */
	public void quit()
	{
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_QUIT;
		handler.sendMessage(msg);
	}

	/**
	 * Installs the bundled data when needed. On first run it picks and stores data, lib and log
	 * paths, then compares the bundled version.ini with the installed one. It unpacks the
	 * libraries and assets, and writes version.ini last. Returns false only after reporting a
	 * fatal error; a true result with no install still posts launchShow.
	 */
	public boolean chkInstall()
	{
		Log.i("Language", "Log test show Log");
		SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
		boolean bfst = pref.getBoolean("FirstRun", true);
		SUtility.bStopDetail = false;
		
		String dataPath;
		// Install directory priority: app external files dir with more than 800 MiB free, then
		// <external SD>/Android/data/<package>, then internal files dir, each needing more than
		// 800 MiB; after that external if present, else internal.
		if (bfst)
		{
			fristRun = true;
			Log.i("Language", "frist run: Member Variable  fristRun=" + fristRun);
			cmdComment(1);
			updateUIProgress("firstrun_prepare", 5, null, 50, false);
			String externPath = "";
			try
			{
				File defExternPath = getExternalFilesDir(null);
				if (defExternPath != null)
				{
					externPath = defExternPath.getPath();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			catch(Error e)
			{
				e.printStackTrace();
				SUtility.appendLog(e.toString());
			}
			SUtility.appendLog("Install:externPath:" + externPath);
			if (externPath.length() > 0)
			{
				try
				{
					File chker = new File(externPath);
					if (!chker.exists())
					{
						chker.mkdirs();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					SUtility.appendLog(ex.toString());
				}
				catch (Error err)
				{
					err.printStackTrace();
					SUtility.appendLog(err.toString());
				}
			}
			
			long nExternalStorageSize = SUtility.getExternalStorageSize();
			String internelPath = "";
			try
			{
				internelPath = getFilesDir().getPath();				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				SUtility.appendLog(ex.toString());
			}
			catch (Error err)
			{
				err.printStackTrace();
				SUtility.appendLog(err.toString());
			}
			Log.d("Install:externPath:", externPath + String.format("Size:%d", nExternalStorageSize));
			SUtility.appendLog("Install:internelPath:" + internelPath);
			
			long nInternalStorageSize = SUtility.getAvailableStorePath(internelPath);
			Log.d("Install:internelPath:", internelPath + String.format("Size:%d", nInternalStorageSize));
			
			// An empty result means no external SD card, and that candidate is skipped.
			String outerSD = SUtility.getExternalSDPath();
			if (outerSD.length() > 0)
			{
				outerSD = outerSD + File.separator + "Android" + 
						File.separator + "data" + File.separator + getPackageName();
				try
				{
					File chker = new File(outerSD);
					if (!chker.exists())
					{
						chker.mkdirs();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					SUtility.appendLog(ex.toString());
					outerSD = null;
				}
				catch (Error err)
				{
					err.printStackTrace();
					SUtility.appendLog(err.toString());
					outerSD = null;
				}
			}
			long nOuterSDSize = SUtility.getAvailableStorePath(outerSD);
			Log.d("DBM", "Install:outerSD:" + outerSD + String.format("Size:%d", nOuterSDSize));
				
			// Example: external 500 MiB, no SD card, internal 2 GiB chooses internal; all three
			// under 800 MiB falls back to external.
			if (externPath != null && externPath.length() > 0 && nExternalStorageSize > SAT_MIN_KEEP_INSTALL_SPACE)
			{
				dataPath = externPath;
			}
			else if (outerSD != null && outerSD.length() > 0 && nOuterSDSize > SAT_MIN_KEEP_INSTALL_SPACE)
			{
				dataPath = outerSD;
			}
			else if (internelPath != null && internelPath.length() > 0 && nInternalStorageSize > SAT_MIN_KEEP_INSTALL_SPACE)
			{
				dataPath = internelPath;
			}	
			else if (externPath != null && externPath.length() > 0)
			{
				dataPath = externPath;
			}
			else
				dataPath = internelPath;
			
			Log.d("DBM", "FinalInstall Path:" + dataPath);
			SUtility.appendLog("Install path:" + dataPath);
			
			// Libraries go under the internal files dir whenever it exists, even when data goes to
			// external storage.
			String libDefPath = dataPath;
			if (getFilesDir() != null)
				libDefPath = getFilesDir().getPath();
			
			String libPath = libDefPath + File.separator + "libs";
			
			String logPath = dataPath + File.separator + "gameclient.log";
			
			// Stored with commit so the SUtility getters used below see the chosen paths.
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putString("DataPath", dataPath);
			editor.putString("LibPath", libPath);
			editor.putString("LogPath", logPath);
			editor.commit();
		}
		
		// From here on, first run or not, paths come from SUtility.
		dataPath = SUtility.getDataPath();
		String libPath = SUtility.getLibPath();
		
		int localVMajor = 0;
		int localVMinor = 0;
		int localVRevision = 0;
		int localVBuild = 0;
		
		boolean bCurInstalled = false;
		// A missing or unreadable version.ini leaves all four parts at 0 and bCurInstalled false.
		try
		{
			String path = dataPath + File.separator + "version.ini";
			File version = new File(path);
			bCurInstalled = version.exists();
			SIniReader reader = new SIniReader(path, SSDK.Language);
			localVMajor = Integer.parseInt(reader.getValue("Version", "AppVersionMajor"));
			localVMinor = Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
			localVRevision = Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
			localVBuild = Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
		}
		catch (Exception ex)
		{
			
		}
		catch (Error err)
		{
			
		}
		
		int buddleVMajor = 0;
		int buddleVMinor = 0;
		int buddleVRevision = 0;
		int buddleVBuild = 0;

		int instVMajor = 0;
		int instVMinor = 0;
		int instVRevision = 0;
		int instVBuild = 0;

		boolean bCurIsUpdatePkg = false;
		// Any missing or non-numeric key in the bundled version.ini marks this APK as an update
		// package: no install, just launchShow.
		try
		{
			InputStream inStream = getApplicationContext().getResources().getAssets().open("version.ini");
			SIniReader reader = new SIniReader(inStream);
			buddleVMajor = Integer.parseInt(reader.getValue("Version", "AppVersionMajor"));
			buddleVMinor = Integer.parseInt(reader.getValue("Version", "AppVersionMinor"));
			buddleVRevision = Integer.parseInt(reader.getValue("Version", "AppVersionRevision"));
			buddleVBuild = Integer.parseInt(reader.getValue("Version", "AppVersionBuild"));
			
			instVMajor = Integer.parseInt(reader.getValue("Version", "MajorVersion"));
			instVMinor = Integer.parseInt(reader.getValue("Version", "MinorVersion"));
			instVRevision = Integer.parseInt(reader.getValue("Version", "RevisionVersion"));
			instVBuild = Integer.parseInt(reader.getValue("Version", "BuildVersion"));
		}
		catch (Exception ex)
		{
			bCurIsUpdatePkg = true;
		}
		catch (Error err)
		{
			bCurIsUpdatePkg = true;
		}

		// No version to compare against, so the installed data is used as is.
		if (bCurIsUpdatePkg)
		{
			launchShow();
			return true;
		}
		else
		{
			boolean buddleBigger = true;
			if (buddleVMajor > localVMajor)
				buddleBigger = true;
			else if (buddleVMajor < localVMajor)
				buddleBigger = false;
			else if (buddleVMinor > localVMinor)
				buddleBigger = true;
			else if (buddleVMinor < localVMinor)
				buddleBigger = false;
			else if (buddleVRevision > localVRevision)
				buddleBigger = true;
			else if (buddleVRevision < localVRevision)
				buddleBigger = false;
			else if (buddleVBuild > localVBuild)
				buddleBigger = true;
			else
				buddleBigger = false;
				
			// Old-style paks are recognised by a launcher.cfg without GameResUrl; only checked
			// when this is not the first run.
			boolean bOldStylePak = false;
			if (!bfst)
			{
				try
				{
					String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
					SIniReader reader = new SIniReader(cfgPath, SSDK.Language);
					String webres = reader.getValue("Cfg", "GameResUrl");
					if (webres == null || webres.length() == 0)
					{
						bOldStylePak = true;
					}
				}
				catch (Exception exini)
				{
					exini.printStackTrace();
				}
				catch (Error errini)
				{
					errini.printStackTrace();
				}
			}
			if (!bOldStylePak)
			{
				Log.d("DBM", "new style pak used");
			}
			else
			{
				Log.d("DBM", "old style pak used");
			}
			boolean needInstall = false;
			// Installs on first run, when version.ini is missing, or when a newer bundle meets
			// old-style paks.
			if (bfst || (buddleBigger && bOldStylePak) || !bCurInstalled)
			{
				needInstall = true;
			}
			
			// Otherwise an install with missing pak files is reinstalled after the user confirms
			// the broken-files dialog.
			if (!needInstall)
			{
				boolean bInComplete = false;
				if (bCurInstalled)
				{
					if (!chkInstallComplete())
						bInComplete = true;
					else
						bInComplete = false;
					if (bInComplete)
					{
						showComMsg("str_commit", null, "str_broken", SLanguageUtil.getString("str_filefailed"));
						SComMessage.waitSel();
					}
				}
				
				if (bInComplete)
				{
					needInstall = true;
				}
			}

			if (needInstall)
			{
				SUtility.appendLog("InstallBegin");
				{
					// A previous install is wiped except the "users" entry, then the directory is
					// recreated after a one-second pause.
					if (bCurInstalled)
					{
						File forder = new File(dataPath);
						if (forder.exists())
						{
							SUtility.deleteDirectory(forder, "users", false);
							try
							{
								Thread.sleep(1000);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						
						if (!forder.exists())
						{
							forder.mkdirs();
						}
					}
					
					String szLocalLauncherPath = dataPath + File.separator + "launcher.cfg";
					if (new File(szLocalLauncherPath).exists())
					{
					}
					
					// launcher.cfg is copied first because prepareABI reads BaseUrl from it.
					if (!copyAssetFile("launcher.cfg", szLocalLauncherPath))
					{
						SUtility.appendLog("launcher.cfg copy failed");
						updateUIProgress("str_basefailed", 0, null, 0, true);
						SUtility.GEnterWriteError("launcher.cfg copy failed");
						return false;
					}
					
					//ABI
					String szABI = SUtility.getABIPerfix();
					String szTargetV = String.format("%d.%d.%d.%d", instVMajor, instVMinor, instVRevision, instVBuild);
					Log.d("ABI1:", Build.CPU_ABI);
					Log.d("ABI2:", Build.CPU_ABI2);
					Log.d("Choose ABI:", szABI);
					
					// A non-default ABI downloads its libraries in prepareABI; the default ABI
					// unpacks lib.spk further down.
					boolean bDefaultABI = szABI.equals(SUtility.SAT_DEFAULT_ABI);
					if (!bDefaultABI)
					{
						launchPreShow();
						if (!prepareABI(dataPath, szABI, libPath, szTargetV))
						{
							SUtility.appendLog("prepareABI failed");
							updateUIProgress("abierror", 5, null, 50, true);
							SUtility.GEnterWriteError("prepareABI failed");
							return false;
						}
					}
					
					// gnustl_shared is loaded before compress, the same order chkUpdate uses; each
					// prefers a copy in the lib path.
					boolean succ = fixLoadLibrary("gnustl_shared");
					if (!succ)
					{
						Log.d("SOG Exception", "Load gnustl_shared");
						SUtility.appendLog("gnustl_shared failed");
						SUtility.GEnterWriteError("gnustl_shared failed");
						updateUIProgress("str_modulefailed", 5, null, 50, true);
						return false;
					}
					
					succ = fixLoadLibrary("compress");
					if (!succ)
					{
						Log.d("SOG Exception", "Load compress");
						SUtility.appendLog("Load compress failed");
						SUtility.GEnterWriteError("Load compress failed");
						updateUIProgress("str_modulefailed", 5, null, 50, true);
						return false;
					}
					
				
					Log.i("Language", "prepare unzip");

					// A failed resbase extraction is only logged; the install continues.
					succ = extractAssetData("base/resbase.spk", dataPath);
					if (!succ)
					{
						Log.d("SOG Exception", "Load asset" + dataPath);
						SUtility.appendLog("copy resbase assets failed");
					}

					Log.i("Language", "unzip success");
					
					try{
					// On first run with more than one language, waits for the logos, shows the
					// language screen on the UI thread and spins until it has been shown; the
					// choice itself is not awaited.
					if (fristRun)
					{
						Log.i("Language", "wait logo finish");
						// wait logo finish
						final ArrayList<String> languageList = new ArrayList<String>();
						SLanguageUtil.addLanguage(languageList);
						if (languageList.size() > 1)
						{	
							while ((vLogo != null && vLogo.isShowing()) ||
									(logo != null && logo.isShowing())) 
							{
								Thread.yield();
							}
							Log.i("Language", "logo end");
							Log.i("Language", "logo: " 
									+ (logo == null ? "null" :  "not null logo.isShowing(): " + (logo.isShowing() ? "true" : "false")));
							
							
							
							// run on ui thread and wait finish
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (languageScreen == null)
									{
						                
										languageScreen = new  SLangSelScreen(SUtility.gCurActivity, 
												new Runnable()
												{
													@Override
													public void run()
													{
														fristRun = false;
													}
												}, languageList);
										Log.i("Language", " languageScreen create success");
									}
									languageScreen.show();
									sLangScreenShowed = true;
									
									Log.i("Language", " languageScreen show success");
								}
								
								
							});
							Log.i("Language", "wait languageScreen finish");
							while (!sLangScreenShowed)
							{
								Thread.yield();
							}
							
							
						}
					}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					catch(Error e)
					{
						e.printStackTrace();
					}
					updateUIProgress("firstrun_prepare", 15, null, 100, false);
					launchShow();
					
					// The default ABI takes its libraries from lib.spk, and failure there is
					// fatal, while libbase.spk failures are only logged.
					if (bDefaultABI)
					{
						succ = extractAssetData("lib.spk", libPath);
						if (!succ)
						{	
							Log.d("SOG Exception", "Load asset" + libPath);
							SUtility.appendLog("copy lib assets failed");
							SUtility.GEnterWriteError("copy lib assets failed");
							updateUIProgress("str_modulefailed", 0, null, 0, true);
							return false;
						}

						succ = extractAssetData("libbase.spk", libPath);
						if (!succ)
						{	
							Log.d("SOG Exception", "Load asset" + libPath);
							SUtility.appendLog("copy libbase assets failed");
						}
					}
					
					
					
					updateUIProgress("firstrun_prepare", 20, null, 500, false);
					try
					{
						File TargetDir = new File(dataPath);
						if (!TargetDir.exists())
					        TargetDir.mkdirs();

						// The bar animates towards 95 over 10 s while the res tree copies, since
						// the copy itself reports no progress.
						updateUIProgress("firstrun_prepare", 95, null, 10000, false);
						
						long uTotalMem = SUtility.getTotalMemory();

						Log.d("sog", String.format("Inst prepare for TotalMem:%d KB", uTotalMem));
						// Assets under res/ land directly in the data path, e.g. res/paks/a.pak
						// becomes <data>/paks/a.pak.
						if (!copyAssetDir("res", dataPath))
						{
							updateUIProgress("str_uncompressfailed", 0, null, 0, true);
							SUtility.GEnterWriteError("copy assetdata failed");
							return false;
						}
					}
					catch (Exception ex)
					{
						Log.d("SOG Exception", "uncompress failed");
						ex.printStackTrace();
						SUtility.appendLog(ex.toString());
						updateUIProgress("str_uncompressfailed", 0, null, 0, true);
						return false;
					}
					catch (Error err)
					{
						Log.d("SOG Exception", "uncompress failed");
						err.printStackTrace();
						SUtility.appendLog(err.toString());
						updateUIProgress("str_uncompressfailed", 0, null, 0, true);
						return false;
					}
					
					// version.ini is written last: an interrupted install leaves no version.ini,
					// bCurInstalled is false on the next run and the install repeats.
					succ = copyAssetFile("version.ini", dataPath + File.separator + "version.ini");

					if (!succ)
					{
						updateUIProgress("str_preparefailed", 0, null, 0, true);
						Log.d("SOG Exception", "copyAssetFile failed:version.ini");
						SUtility.appendLog("copyAssetFile failed:version.ini");
						SUtility.GEnterWriteError("copyAssetFile failed:version.ini");
						return false;
					}
					Log.d("SOG Exception", "reinstall version done");
					updateUIProgress("firstrun_prepare", 98, null, 2000, true);
					
					// FirstRun is cleared only after every fatal step has passed; FullInstalled is
					// set here only for the default ABI.
					SharedPreferences.Editor editor = pref.edit();
					if (bDefaultABI)
						editor.putBoolean("FullInstalled", true);
					editor.putBoolean("FirstRun", false);
					String dmpURL = "";
					try 
					{
						SIniReader reader = new SIniReader(dataPath + File.separator + "gamesettings.ini", SSDK.Language);
						dmpURL = reader.getValue("Game", "DumpURL");
					} 
					catch (IOException e) 
					{
						Log.d("SOG Exception", "dmpURL failed");
						e.printStackTrace();
						SUtility.appendLog(e.toString());
					}
					catch (Error err)
					{
						Log.d("SOG Exception", "dmpURL failed");
						err.printStackTrace();
						SUtility.appendLog(err.toString());
					}
					editor.putString("DumpURL", dmpURL);
					editor.commit();
					Log.d("SOG Exception", "reinstall commit settings done");
					updateUIProgress("firstrun_prepare", 100, null, 0, false);
					cmdComment(0);
				}
			}
			else
			{
				launchShow();				
			}
		}

		return true;
	}
	
	/**
	 * Loads the engine's native modules, then gives the native preinit a Surface from a 1x1
	 * SurfaceView added on the UI thread. Any exception records the error and skips the
	 * engine-done event. Runs on the worker thread because it spins while waiting for the UI
	 * thread.
	 */
	protected void preInitEngine()
	{
		try
		{
			LinkedList<String> lModuleList = new LinkedList<String>();
			lModuleList.add(new String("gnustl_shared"));
			lModuleList.add(new String("openal"));
			lModuleList.add(new String("compress"));
			lModuleList.add(new String("script"));
			lModuleList.add(new String("iconv"));
			lModuleList.add(new String("ogg"));
			lModuleList.add(new String("vorbis"));
			lModuleList.add(new String("vorbisfile"));
			lModuleList.add(new String("curl"));
			lModuleList.add(new String("autoupdater"));
			lModuleList.add(new String("speex"));
			lModuleList.add(new String("mqdb"));
			// Each module is loaded from the lib path when a lib<name>.so exists there, else from
			// the APK; the list order is the load order.
			Iterator autovitr = lModuleList.iterator();
			while (autovitr.hasNext())
			{
				String lCurModule = (String) autovitr.next();
				String lTryModule = new String(SUtility.getLibPath() + File.separator + 
						"lib" + lCurModule + ".so");
				
				File file = new File(lTryModule);
				if (!file.exists())
				{
					System.loadLibrary(lCurModule);
				}
				else
					System.load(lTryModule);
			}
			System.loadLibrary("mqdb");
			bPreiniting = true;
			
			// The surface view goes into the show layout; bPreiniting is cleared 300 ms after it
			// becomes visible.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					vPreinitSurface = new SurfaceView(SUtility.gCurActivity);
					vPreinitSurface.setBackgroundColor(Color.TRANSPARENT);
					RelativeLayout vg = (RelativeLayout)getWindow().findViewById(R.id.show);
					vg.addView(vPreinitSurface);
					
					SUtility.chgViewWidth(vPreinitSurface, 1);
					SUtility.chgViewHight(vPreinitSurface, 1);
					SUtility.chgViewRXY(vPreinitSurface, 0, 0);
					
					vPreinitSurface.setVisibility(View.VISIBLE);
					Handler hlder = new Handler();
					hlder.postDelayed(new Runnable() {
						public void run() {
							bPreiniting = false;
						}
					}, 300);
				}
			});
			// The worker waits here until that delayed runnable clears the flag.
			while (bPreiniting)
			{
				Thread.yield();
			}
			SurfaceHolder holder = vPreinitSurface.getHolder();
			Surface surface = holder.getSurface();
			// The surface is read only after the wait, once the view has been attached.
			SUtility.preInitEngine(SUtility.getDataPath(), surface, SUtility.getTotalMemLow());
			
		}
		catch (Exception ex)
		{
			SUtility.GEnterWriteError("preinit engine failed");
			ex.printStackTrace();
            return;
		}
		catch (Error err)
		{
			SUtility.GEnterWriteError("preinit engine failed");
			err.printStackTrace();
            return;
		}
		
		try
		{
			if (!SUtility.GEnterIsDone())
			{
				JSONObject info = new JSONObject();
				info.put("event", "exc engine done");
				SUtility.GEnterWriteLog(SUtility.enter_event_enginedone, info);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Error err)
		{
			err.printStackTrace();
		}
	}
	
	protected boolean prepareABI(String szDataPath, String szABIPerfix, String szLibPath, String szTargetVersion)
	{
		String szLocalLauncherCfg = szDataPath + File.separator + "launcher.cfg";
		try
		{
			updateSmallProTxt("0/4");
			SIniReader reader = new SIniReader(szLocalLauncherCfg, SSDK.Language);
			String baseURL = reader.getValue("Cfg", "BaseUrl");
			
			String verName = szTargetVersion.replace('.', '_');
			String libURL = baseURL + verName + "/" + szABIPerfix + "/";
			Log.d("ABIPrepare", libURL);
			
			boolean succ = true;
			
			try
			{
				File Dir = new File(szLibPath);
				Dir.mkdirs();
			}
			catch(Exception e)
			{
			}
			catch(Error e)
			{
			}
			
			// Before each download the bar resets to 0 and then animates to 100 over one second.
			updateUIProgress("update_abi_prepare", 0, null, 50, false);	
			updateUIProgress("update_abi_prepare", 100, null, 1000, false);
			succ = SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libcompress.so.zp");
			if (!succ)
			{
				return false;
			}
			updateSmallProTxt("1/4");
			
			updateUIProgress("update_abi_prepare", 0, null, 50, false);	
			updateUIProgress("update_abi_prepare", 100, null, 1000, false);
			succ = SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libcurl.so.zp");
			if (!succ)
			{
				return false;
			}
			updateSmallProTxt("2/4");
			
			updateUIProgress("update_abi_prepare", 0, null, 50, false);	
			updateUIProgress("update_abi_prepare", 100, null, 1000, false);
			succ = SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libautoupdater.so.zp");
			if (!succ)
			{
				return false;
			}
			updateSmallProTxt("3/4");
			
			updateUIProgress("update_abi_prepare", 0, null, 50, false);	
			updateUIProgress("update_abi_prepare", 100, null, 1000, false);
			succ = SUtility.tryhttpDownloadExtractTo(szLibPath, libURL + "libgnustl_shared.so.zp");
			if (!succ)
			{
				return false;
			}
			updateSmallProTxt("4/4");
		}
		catch (Exception ex)
		{
			Log.d("SOG_DEBUG", "Prepare ABI Failed");
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
			return false;
		}
		catch (Error err)
		{
			Log.d("SOG_DEBUG", "Prepare ABI Failed");
			err.printStackTrace();
			SUtility.appendLog(err.toString());
			return false;			
		}
		
		updateUIProgress("update_abi_prepare", 3, null, 50, false);	
		updateSmallProTxt("");
		return true;
	}
	
	/**
	 * Default ABI installs are always complete; others depend on FullInstalled, set after a
	 * successful install or update.
	 */
	protected boolean chkFullInstalled()
	{
		if (SUtility.isDefaultABI())
			return true;
		
		SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
		return pref.getBoolean("FullInstalled", false);
	}
	/**
	 * True when any running task's top activity is SNativeActivity, from any package.
	 */
	protected boolean chkGameRunning()
	{
		boolean bRunning = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(256);
		for (RunningTaskInfo taskInfo : runningTasks)
		{
			if (taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity"))
			{
				bRunning = true;
				break;
			}
		}
		
		return bRunning;
	}
	/**
	 * Starts the system installer for <data>/reinstall.apk when it is a valid archive with a
	 * different, non-zero version code. Invalid or stale files are deleted. The UpdateApk counter
	 * allows two launches of the installer in a row: the third finds a count of 2, deletes the
	 * file and returns false.
	 */
	protected boolean chkReinstall()
	{
		boolean bLaunchApk = false;
    	try
    	{
			String path = SUtility.getDataPath() + File.separator + "reinstall.apk";
			File apkFile = new File(path);
			if (apkFile.exists())
			{
				// Both the zip check and the package manager must accept the file, or it is
				// deleted.
				if (!SUtility.zipChkValid(path) || getPackageManager().getPackageArchiveInfo(path, 0) == null)
				{
					Log.d("SOG", "SOGReinstall invalid apk file!");
					apkFile.delete();
				}
				else
				{
					int nCursVc = SUtility.getVersionCode(this);
					
					int nThats = getPackageManager().getPackageArchiveInfo(path, 0).versionCode;
					
					// Version code 0 or equal to the running app means nothing to install.
					if (nThats == 0 || nThats == nCursVc)
					{
						apkFile.delete();
					}
					else
					{
						try
						{
							SharedPreferences pref = getSharedPreferences("global", MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							// Counts 0 and 1 are incremented and go on; accRunnable resets the
							// counter whenever no installer is launched.
							int nCurUpdateTimes = pref.getInt("UpdateApk", 0);
							if (nCurUpdateTimes > 1)
							{
								apkFile.delete();
								return false;
							}
							else
							{
								editor.putInt("UpdateApk", nCurUpdateTimes + 1);
								editor.commit();
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						catch (Error err)
						{
							err.printStackTrace();
						}
						String internelPath = "";
						try
						{
							internelPath = getFilesDir().getPath();				
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							SUtility.appendLog(ex.toString());
						}
						catch (Error err)
						{
							err.printStackTrace();
							SUtility.appendLog(err.toString());
						}
						// When the data path is the app's private files dir, the APK is copied to
						// the external cache dir for the installer; if that copy fails,
						// ChmodReinstall opens the original's permissions instead.
						if (internelPath.equals(SUtility.getDataPath()))
						{
							try
							{
								String tmpPath = getExternalCacheDir() + File.separator + "reinstall.apk";
								File fTmp = new File(tmpPath);
								if (fTmp.exists())
									fTmp.delete();
								if (safeCopyFile(path, tmpPath))
									apkFile = new File(tmpPath);
								else
									ChmodReinstall();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								SUtility.appendLog(ex.toString());
								ChmodReinstall();
							}
							catch (Error err)
							{
								err.printStackTrace();
								SUtility.appendLog(err.toString());
								ChmodReinstall();
							}
						}
						
						// ACTION_VIEW with the package-archive MIME type opens the system package
						// installer.
						Intent intent = new Intent(Intent.ACTION_VIEW);  
				    	intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
				    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    	startActivity(intent);
				    	bLaunchApk = true;
					}					
				}				
			}
		}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		SUtility.appendLog(ex.toString());
    	}
    	catch (Error err)
    	{
    		err.printStackTrace();
    		SUtility.appendLog(err.toString());
    	}
		return bLaunchApk;
	}
	/**
	 * Stops SService if running, then starts it fresh; failures are only recorded.
	 */
	protected void launchService()
	{
		try
		{
			Intent iE = new Intent();
			iE.setClass(getApplicationContext(), SService.class);
			stopService(iE);
			
			Intent iS = new Intent();
			iS.setClass(getApplicationContext(), SService.class);
			startService(iS);
		}
		catch (Exception ex)
		{
			SUtility.GEnterWriteError("launch service failed");
			ex.printStackTrace();
		}
		catch (Error err)
		{
			SUtility.GEnterWriteError("launch service failed");
			err.printStackTrace();
		}
	}
	/**
	 * Runs on the worker after a successful update. It pre-inits the engine, waits until the
	 * launcher is resumed and the logos are gone, then starts the service and downloads the server
	 * list. It clears needexit and asks the handler to start SNativeActivity.
	 */
	protected void launchGame()
	{
		launchedgame = true;
		Log.d("sog_debug", "initing Engine");
		Log.d("DBM", String.format("CurSetup space:%d\n", SUtility.getAvailableStorePath(SUtility.getDataPath())));
		preInitEngine();
		Log.d("sog_debug", "init Engine done");
		// Spins while paused, so the game is launched only from the foreground.
		while (isPausing)
			Thread.yield();
		while ((vLogo != null && vLogo.isShowing()) ||
				(logo != null && logo.isShowing())) 
		{
			Thread.yield();
		}
		Log.d("sog_debug", "launch service");
		launchService();
		
		Log.d("sog_debug", "launch game");
		// Progress resets and then creeps to 100 over 20 s while the server list downloads.
		updateUIProgress("welcome", 0, null, 100, false);
		updateUIProgress("welcome", 100, null, 20000, false);
		boolean bNeedWait = false;
		ActivityManager activityManager = (ActivityManager)SUtility.gCurActivity.getSystemService (SUtility.gCurActivity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		
		// Below 100 MiB available, a warning is shown and an extra 3 s wait follows the download
		// so it can be read.
		if (outInfo.availMem < SAT_MIN_MEM_WORNING_LOWLINE)
		{
			updateUIProgress("limit_warning", 100, null, 0, true);
			bNeedWait = true;
		}
		
		Log.d("sog_debug", "start downloading svrlist ");
		try
		{
			downloadSvrList();
			if (bNeedWait)
				Thread.sleep(3000);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
		
		Log.d("sog_debug", "end downloading svrlist ");
		// Cleared so finishing the launcher later does not end the process the game runs in.
		needexit = false;
		try
		{
			if (!SUtility.GEnterIsDone())
			{
				JSONObject info = new JSONObject();
				info.put("event", "download svrlist done");
				SUtility.GEnterWriteLog(SUtility.enter_event_downloadsvrlist, info);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error err)
		{
			err.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = SAT_LAUNCH_MSG_LAUNCHGAME;
		handler.sendMessage(msg);
	}
	/**
	 * Runs "chmod 777" on <data>/reinstall.apk through su and logs its output; any failure,
	 * including no su, is only printed, and the su process is always destroyed.
	 */
	protected void ChmodReinstall()
	{
		String path = SUtility.getDataPath() + File.separator + "reinstall.apk";
		File apkFile = new File(path);
		if (apkFile.exists())
		{
			Process su = null;
			try 
			{
				// The command is written to su's stdin, followed by exit so the shell ends and the
				// output read loop reaches -1.
				su = Runtime.getRuntime().exec("su");
				String cmd = "chmod 777 " + path + "\n" + "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				Thread.sleep(1000);
				byte[] re = new byte[1024];
				InputStream in = su.getInputStream();
				int nLen = in.read(re, 0, 1024);
				String result = "";
				while (nLen != -1)
				{
					result += new String(re, 0, nLen);
					nLen = in.read(re, 0, 1024);
				}
				Log.d("Sog_debug", "chmod result:" + result);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Error err)
			{
				err.printStackTrace();
			}
			finally
			{
				if (su != null)
					su.destroy();
			}
		}
	}
	/**
	 * Starts a fresh launcher in a new task without history, then finishes this one; needexit is
	 * cleared so the process is not killed.
	 */
	protected void launchSelf()
	{
		needexit = false;
		updateUIProgress("update_launchself", 100, null, 0, false);
		Intent intent = new Intent(getApplicationContext(), SLaunchActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		quit();
	}
	/**
	 * Loads lib<name>.so from the lib path when it exists there, otherwise the APK's bundled copy.
	 * Returns false instead of throwing when loading fails.
	 */
	protected boolean fixLoadLibrary(String libName)
	{
		boolean loaded = false;
		try
		{
			String libAlterPath = SUtility.getLibPath() + File.separator + "lib" + libName + ".so";
			
			File file = new File(libAlterPath);
			boolean exists = file.exists();
		
			if (exists)
			{
				System.load(libAlterPath);
				Log.d("SOG_DEBUG", "Loading liberary from path:" + libAlterPath);
			}
			else
			{
				System.loadLibrary(libName);
				Log.d("SOG_DEBUG", "Loading liberary from inner " + libName);
			}
			loaded = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SUtility.appendLog(ex.toString());
		}
		catch (Error err)
		{
			err.printStackTrace();
			SUtility.appendLog(err.toString());
		}
		
		return loaded;
	}
	/**
	 * Loads the updater's native dependencies in order, stopping at the first failure, then runs
	 * the update routine once. Returns FAILED when any library or preparation step fails.
	 */
	protected int chkUpdate()
	{
		int result = SAT_LAUNCH_UPDATE_RESULT_FAILED;
		
		updateUIProgress("prepareupdate_process", 0, null, 0, false);
		{
			boolean bPreloadSuc = true;
			
			bPreloadSuc = fixLoadLibrary("gnustl_shared");
			if (bPreloadSuc)
			{
				bPreloadSuc = fixLoadLibrary("compress");
			}
			
			if (bPreloadSuc)
			{
				bPreloadSuc = fixLoadLibrary("curl");
			}
			
			if (bPreloadSuc)
			{
				bPreloadSuc = fixLoadLibrary("autoupdater");
			}
			
			if (bPreloadSuc)
			{	
				bPreloadSuc = chkUpdatePrepare();
			}
			
			if (bPreloadSuc)
			{
				// The static flag guards against a second concurrent run; a re-entry ends the
				// process.
				if (updating)
				{
					Log.d("sog_debug", "ReEnter Updating!");
					needexit = true;
					quit();
					return result;
				}
				else
					updating = true;
				
				// doneUpdate follows every routine run before the flag is cleared.
				result = chkUpdateRoutine();
				doneUpdate();
				
				updating = false;		
				updateUIProgress("update_done", 100, null, 0, false);
			}			
		}
		
		return result;
	}
	
	/**
	 * Initialises the native updater with paths, package name, ABI and version code, then reads a
	 * positive Warningline from launcher.cfg. A missing or bad entry leaves GUPDATE_WARNING_LINE
	 * unchanged.
	 */
	protected boolean chkUpdatePrepare()
	{
		boolean ok = false;
		if (!prepareUpdate(SUtility.getDataPath(), 
				SUtility.getLibPath(), 
				SUtility.getLogPath(),
				PkgName, 
				SUtility.getABIPerfix(), 
				SUtility.getVersionCode(SUtility.gCurActivity)))
		{
			SUtility.GEnterWriteError("prepare update failed");
		}
		else
		{
			Context ctx = getApplicationContext();
			if (ctx != null)
			{
				String s = SLanguageUtil.getString("version_cur", "") + ":" + SUtility.getVersion(SUtility.gCurActivity);
			}
			ok = true;
			try
			{
				String cfgPath = SUtility.getDataPath() + File.separator + "launcher.cfg";
				SIniReader reader = new SIniReader(cfgPath, SSDK.Language);
				String warnningline = reader.getValue("Cfg", "Warningline");
				// A null entry throws here and is swallowed by the empty catch.
				if (warnningline.length() != 0)
				{
					int nW = Integer.parseInt(warnningline);
					if (nW > 0)
						GUPDATE_WARNING_LINE = nW;
				}
			}
			catch (Exception ex)
			{
			}
			catch (Error err)
			{
			} 
		}
		return ok;
	}

	/**
	 * Asks the native side whether an update is needed and drives the update to completion by
	 * polling events. An exception in chkNeedUpdate leaves chkres 0, which returns FAILED.
	 */
	protected int chkUpdateRoutine()
	{				
		int updateResult = SAT_LAUNCH_UPDATE_RESULT_FAILED;
		int chkres = 0;
		try
		{
			chkres = chkNeedUpdate();
			SUtility.gSupperVersion = isSupperVersion();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Error err)
		{
			err.printStackTrace();
		}
		switch(chkres)
		{
		case 0:
			break;
		// 2 with a full install returns SUCESS without updating.
		case 2:
			if (chkFullInstalled())
			{
				updateUIProgress("update_version_ok", 100, null, 0, true);
				return SAT_LAUNCH_UPDATE_RESULT_SUCESS;
			}
			// not fully installed yet: run the update as well
		default:
		{
			try
			{
				String updateTipsLocalPath = SUtility.getDataPath() + File.separator + "updatetips.ini";
				
				SIniReader reader = new SIniReader(updateTipsLocalPath, SSDK.Language);
				UpdateTips = EncodingUtils.getString(reader.getValue("tips", "t0").getBytes(), "utf-8");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				SUtility.appendLog(ex.toString());
			}
			catch (Error err)
			{
				err.printStackTrace();
				SUtility.appendLog(err.toString());
			}
			Context ctx = getApplicationContext();
			
			cmdComment(1);
			Log.d("SOG", "Start update ..");
			// A partial install asks the updater to fetch more than the delta.
			if (startUpdate(!chkFullInstalled()))
			{
				// Busy-polls the native event queue; only FAILED, UPDATESELF or COMPLETE from
				// processUpdateEvent ends it.
				while (true)
				{
					if (peekUpdateEvent())
					{
						int result = processUpdateEvent();
						if (result == SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED)
						{
							SUtility.GEnterWriteError("update process failed");
							cmdComment(0);
							break;
						}
						else if (result == SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF)
						{
							cmdComment(0);
							updateResult = SAT_LAUNCH_UPDATE_RESULT_NEEDLAUNCH;
							break;
						}
						else if (result == SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE)
						{
							cmdComment(0);
							updateResult = SAT_LAUNCH_UPDATE_RESULT_SUCESS;
							break;
						}
					}
					else
						Thread.yield();
				}
			}
			else
			{
				SUtility.GEnterWriteError("start update failed");
			}
		}
		}
		return updateResult;
	}
	/**
	 * Handles the latest native updater event. Download events update the size text, percent and
	 * speed; update events record totals, ask the user before large downloads off wifi, or map to
	 * one of the outcome codes. Returns GOON for events that need nothing more.
	 */
	protected int processUpdateEvent()
	{
		int nRestul = SAT_LAUNCH_UPDATE_PROCESS_EVENT_GOON;
		
		int nEventType = getLatestUpdateEventType();
		int nEventSubType = getLatestUpdateEventSubType();
		long nEventParam0 = getLatestUpdateEventParam(0);
		long nEventParam1 = getLatestUpdateEventParam(1);
		long nEventParam2 = getLatestUpdateEventParam(2);
		
		Log.i("DBM", "nEventType:" + nEventType + " nEventSubType:" + nEventSubType + " nEventParam0:" +
		nEventParam0 + " nEventParam1:" + nEventParam1 + " nEventParam2:" + nEventParam2);
		
		Context ctx = getApplicationContext();
		String szWaitPopBox = SLanguageUtil.getString("commsg_updatedownload");
		
		switch (nEventType)
		{
		case SAT_UPDATER_DOWNLOAD_EVENT:
			int nP;
			// A new file starts: the previous file's size is added to the finished bytes and this
			// file's size becomes current.
			if (nEventSubType == SAT_DOWNLOAD_FILESTAT)
			{
				if (curProcessSpeed == 0)
					curProcessSpeed = 1;
				
				int fPercent;
				
				// Example: 3 MiB already finished plus 512 KiB of the current file against 7 MiB
				// total gives (100 * 3.5 MiB) / 7 MiB = 50%.
				if (currentDownloadingFileSize >= 0)
					currentBaseUpdateSize += currentDownloadingFileSize;
				Log.i("DBM", "currentDownloadingFileSize: " + currentDownloadingFileSize);
				Log.i("DBM", "currentBaseUpdateSize: " + currentBaseUpdateSize);
				currentDownloadingFileSize = nEventParam1;
				long currentSizeL = currentBaseUpdateSize + (nEventParam0 < 0 ? 0 : nEventParam0);
				long maxSizeL = maxUpdatesize;
				
				if (maxSizeL == 0)
				{
					fPercent = 0;
				}
				else
				{
					// Multiplying by 100 before dividing keeps the integer percent precise;
					// maxSizeL 0 gives 0%.
					fPercent = (int)((100 * currentSizeL) / maxSizeL);
				}
				
				nP = fPercent;
				
				String currentSize = fileSizeFormat(currentSizeL, 1);
				String maxSize = fileSizeFormat(maxSizeL, 1);
				
				String s = String.format("(%s/%s %d%%)", currentSize, maxSize, fPercent);
				boolean bFocus = false;
				updateUIProgress("update_downloading", nP, s, 0, bFocus);
				updateVersionTxt(String.format("%dKB/s", curProcessSpeed));
				
				Log.d("sog_debug", String.format("Sog downloading %d Display:%d", (int)curProcessSpeed, curProcessSpeed));
				if (curProcessDownload < curTotaldownload + 1)
					curProcessDownload++;
			}
			else if (nEventSubType == SAT_DOWNLOAD_EVENT_PROCESS)
			{
				// A progress event without a speed value is skipped entirely.
				if (nEventParam2 == 0)
					break;

				// param2 is bytes per second, shown in KB/s with at least 1; e.g. 150000 gives
				// 146.
				curProcessSpeed = nEventParam2 / 1024;
				if (nEventParam2 != 0 && curProcessSpeed == 0)
					curProcessSpeed = 1;
				int fPercent;
				currentDownloadingFileSize = nEventParam1;
				long currentSizeL = currentBaseUpdateSize + (nEventParam0 < 0 ? 0 : nEventParam0);
				long maxSizeL = maxUpdatesize;
				if (maxSizeL == 0)
				{
					fPercent = 0;
				}
				else
				{
					fPercent = (int)((100 * currentSizeL) / maxSizeL);
				}
				
				String currentSize = fileSizeFormat(currentSizeL, 1);
				String maxSize = fileSizeFormat(maxSizeL, 1);
				
				updateUIProgress("update_downloading", fPercent, String.format("(%s/%s %d%%)", currentSize, maxSize, fPercent), 1000, false);
				
				updateVersionTxt(String.format("%dKB/s", curProcessSpeed));
				
				Log.d("sog_debug", String.format("Sog downloading %d Display:%d", (int)nEventParam2, curProcessSpeed));
			}
			
			
			break;
		case SAT_UPDATER_UPDATE_EVENT:
			// Download-wait: param0 is the number of files and param1 the total bytes. The answer
			// is written back through param 2 as a pointer: 1 to continue, 0 to cancel. On wifi or
			// below the warning line the download continues without asking.
			if (nEventSubType == SAT_UPDATER_EVENT_DOWNLOADWAIT)
			{
				curTotaldownload = (int)nEventParam0;
				maxUpdatesize = nEventParam1;
				Log.i("DBM", "maxUpdatesize: " + maxUpdatesize);
				if (curTotaldownload < SAT_MAX_SHOW_DOWNLOAD)
					curTotalshowdownload = curTotaldownload;
				else
					curTotalshowdownload = SAT_MAX_SHOW_DOWNLOAD;
				
				Log.i("DBM", "curTotaldownload:" + curTotaldownload + " curTotalshowdownload:" + curTotalshowdownload);
				
				// The show count is forced to 1, so curPerline becomes the file count plus 1.
				curTotalshowdownload = 1;
				curPerline = curTotaldownload / curTotalshowdownload + 1;
				curProcessDownload = 0;
				
				// 0 means the native side gave nothing to write the decision into.
				int nAsPointer = getLatestUpdateEventParam(2);
				Log.d("sog_debug", String.format("SAT_UPDATER_EVENT_DOWNLOADWAIT %d", nAsPointer));
				if (nAsPointer != 0)
				{
					int nNetState = SUtility.getNetState();
					if (nNetState == SUtility.SNET_WIFI)
					{
						modifyLatestUpdateEventParamAsPointer(2, 1);
						break;
					}
					
					try
					{
						// Example: 5242880 bytes is 5120 KB, at least the default 10 KB, so the
						// user is asked.
						if (ctx != null && nEventParam1 / 1024 >= GUPDATE_WARNING_LINE)
						{
							while ((vLogo != null && vLogo.isShowing()) ||
									(logo != null && logo.isShowing())) 
							{
								Thread.yield();
							}
							
							// Under 1 MiB the tip shows KB; larger sizes use the MB variant.
							if (nEventParam1 < 1048576)
							{
								showComMsg("commsg_continue", "commsg_quit", "commsg_notice", String.format(SLanguageUtil.getString("update_tips"), (nEventParam1 / 1024)));
							}
							else
							{
							    
								// Dividing to whole KB first, then by 1024: 1572864 bytes gives
								// 1536 KB and 1.5 MB.
								float fMb = (float)(nEventParam1 / 1024);
								showComMsg("commsg_continue", "commsg_quit", "commsg_notice", String.format(SLanguageUtil.getString("update_tips_mb"), fMb / 1024));
							}
							
							SComMessage.waitSel();

							// Cancel writes 0 back, ends the process and reports FAILED; any other
							// choice continues.
							if (SComMessage.selresult == SComMessage.SAT_COMMSG_SEL_CANCEL)
							{
								modifyLatestUpdateEventParamAsPointer(2, 0);
								SUtility.appendLog("User canceld update!");
								Log.d("sog_debug", "User canceld update!");
								needexit = true;
								quit();
								return SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
							}
							else
							{
								modifyLatestUpdateEventParamAsPointer(2, 1);
							}
						}
						else
							modifyLatestUpdateEventParamAsPointer(2, 1);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						SUtility.appendLog(ex.toString());
					}
					catch (Error err)
					{
						err.printStackTrace();
						SUtility.appendLog(err.toString());
					}
				}
			}
			else if (nEventSubType == SAT_UPDATER_EVENT_FAILED)
			{
				nRestul = SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;
			}
			else if (nEventSubType == SAT_UPDATER_EVENT_START)
			{

				
			}
			else if (nEventSubType == SAT_UPDATER_EVENT_FILESTART)
			{
				// While files are applied the bar resets and then creeps to 65 over 10 s.
				updateUIProgress("update_doupdate", 0, null, 1000, false);
				updateUIProgress("update_doupdate", 65, null, 10000, false);
				updateSmallProTxt("");
				hideVersionTxt();
			}
			else if (nEventSubType == SAT_UPDATER_EVENT_UPDATE_SELF)
			{
				nRestul = SAT_LAUNCH_UPDATE_PROCESS_EVENT_UPDATESELF;

			}
			else  if (nEventSubType == SAT_UPDATER_EVENT_SUCESS)
			{

				updateUIProgress("update_doupdate", 90, null, 200, false);

				nRestul = SAT_LAUNCH_UPDATE_PROCESS_EVENT_COMPLETE;

			}
			else  if (nEventSubType == SAT_UPDATER_EVENT_USERABOART)
			{

				nRestul = SAT_LAUNCH_UPDATE_PROCESS_EVENT_FAILED;

			}
			break;
		}
		
		return nRestul;
	}
	//Variables For downloading
	private String curload = "";
	private int curTotaldownload = 0;
	private int curTotalshowdownload = 0;
	private int curPerline = 0;
	private int curProcessDownload = 0;
	private long curProcessSpeed = 0L;

	/**
	 * Counts entries named cpu0 to cpu9 under /sys/devices/system/cpu; names like cpu10 do not
	 * match. Falls back to 1 when the directory cannot be listed.
	 */
	private  int getNumCores() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }
	    }
	    int coreCount = 1;
	    try
	    {
		    //Get directory containing CPU info
		    File dir = new File("/sys/devices/system/cpu/");
		    //Filter to only list the devices we care about
		    File[] files = dir.listFiles(new CpuFilter());
		    //Return the number of cores (virtual CPU devices)
		    coreCount = files.length;
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    	SUtility.appendLog(ex.toString());
	    }
	    catch(Error err)
	    {
	    	err.printStackTrace();
	    	SUtility.appendLog(err.toString());
	    }
	    return coreCount;
	}

	/**
	 * Formats a byte count with the largest binary unit below it. Example: 1536000 with 1 decimal
	 * is 1536000 / 1048576 = 1.46, shown as "1.5MB". Negatives fall in the byte branch, and the
	 * decimal mark follows the default locale.
	 */
	public static String fileSizeFormat(long fileSize, int decimals)
	{
		try
		{
			long b = 1;
			long kb = 1024 * b;
			long mb = 1024 * kb;
			long gb = 1024 * mb;
			long tb = 1024 * gb;
			String unit;
			float resultSize;
			// Each branch uses the unit below the next threshold, so exactly 1024 bytes prints
			// "1.0KB".
			if (fileSize < kb)
			{
				unit = "B";
				resultSize = fileSize * 1.0f / b;
			}
			else if (fileSize < mb)
			{
				unit = "KB";
				resultSize = fileSize * 1.0f / kb;
			}
			else if (fileSize < gb)
			{
				unit = "MB";
				resultSize = fileSize * 1.0f / mb;
			}
			else if (fileSize < tb)
			{
				unit = "GB";
				resultSize = fileSize * 1.0f / gb;
			}
			else
			{
				unit = "TB";
				resultSize = fileSize * 1.0f / tb;
			}
			// decimals becomes part of the format pattern, e.g. 1 gives "%.1f%s".
			return String.format("%." + decimals + "f%s", resultSize, unit);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Error err)
		{
			err.printStackTrace();
		}
		return "unknown";
	}

    /**
     * GL renderer that captures the GPU renderer and vendor strings on surface creation, posts
     * SAT_SHUTDOWN_CHKVIEW to the handler and then sets GPUInfoReady.
     */
    class SUnityRender  implements GLSurfaceView.Renderer
	{

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			try
			{
				// Runs on the GL thread; the strings are read while the context is current.
				GPURender = gl.glGetString (GL10.GL_RENDERER);  
				GPUVender = gl.glGetString (GL10.GL_VENDOR);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
		    	SUtility.appendLog(ex.toString());
			}
			catch(Error err)
			{
				err.printStackTrace();
		    	SUtility.appendLog(err.toString());
			}
			
			try
			{
				Message msg = new Message();
				msg.what = SAT_SHUTDOWN_CHKVIEW;
				handler.sendMessage(msg);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
		    	SUtility.appendLog(ex.toString());
			}
			catch(Error err)
			{
				err.printStackTrace();
		    	SUtility.appendLog(err.toString());
			}
        
			// Set even if the strings could not be read.
			GPUInfoReady = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			// Only clears the colour buffer each frame.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}

	}

    /**
     * The single pending progress runnable; moveProcess and exeMoveProcess remove it before
     * posting a new one, so progress changes never overlap.
     */
    public Runnable curunable;
	/**
	 * Created while the activity is constructed on the main thread, so every message from the
	 * worker is handled on the UI thread.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SAT_LAUNCH_MSG_UPDATEPROCESS:
			{
				// The payload carries the extra text, animation time and force flag set by
				// updateUIProgress.
				ProgressAppendMsg appendMsg =  (ProgressAppendMsg)msg.obj;
				boolean bForce = appendMsg.bForce;
				if (appendMsg != null)
				{
					String appendtxt = appendMsg.appendtxt;
					int interval = appendMsg.progressinterval;
					String title = null;
					Bundle data = msg.getData();
					title = data.getString("title");
					
					if (title != null)
					{
						// A title with no localized string skips both the text and the progress
						// move.
						String str = SLanguageUtil.getString(title);
						
						if (str != null)
						{									
							if (appendtxt != null)
								str = str + " " + appendtxt;
							
							// The notice text changes only when it differs from the current one
							// and is not empty; the bar moves either way.
							if (str.length() != 0 && !str.equals(CurCommentTxt))
							{
								CurCommentTxt = str;
								
								if (SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
									SUtility.gNoticeView.setVisibility(View.VISIBLE);
								SUtility.gNoticeView.setText(str);
							}
							// arg2 is the target percent; negative hides the bar.
							moveProcess(msg.arg2, interval);
						}
					}
				}
				break;
			}
			case SAT_LAUNCH_MSG_SHOW_DLG:
				try
				{
					// The builder comes from showComMsg; a failure to show is only logged, and the
					// waiting worker depends on SComMessage for its release.
					AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
					if (builder != null)
					{
						AlertDialog dlg = builder.create();
						dlg.show();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					SUtility.appendLog(ex.toString());
				}
				catch (Error err)
				{
					err.printStackTrace();
					SUtility.appendLog(err.toString());
				}
				
				break;
			case SAT_LAUCNCH_MSG_UPDATE_VERSIONTXT:
				versionText.setText((String)msg.obj);
				break;
			case SAT_LAUNCH_HIDE_VERSIONTXT:
				versionText.setVisibility(View.INVISIBLE);
				break;
			case SAT_LAUNCH_MSG_UPDATE_SMALLPROGRESS:
				smallprogressText.setText((String)msg.obj);
				break;
			// Marks the game side ready; prepareShow starts the splash only once UI and screen are
			// ready too.
			case SAT_LAUNCH_MSG_LAUNCHSHOW:
				bGamePrepared = true;
				prepareShow();
				break;
			// Shows the frame and bar without starting the splash game.
			case SAT_LAUNCH_MSG_PRELOAD:
				findViewById(R.id.mainframe).setVisibility(View.VISIBLE);
				chkShowProgress();

				break;
			// The splash game is stopped first so it is never left running after the activity
			// ends.
			case SAT_LAUNCH_MSG_QUIT:
				if (shower != null)
				{
					shower.Stop();
					shower = null;
				}
				
				// needexit is true when no later activity needs this process, so it is ended
				// outright.
				if (needexit)
				{
					SUtility.appendLog("SAT_LAUNCH_MSG_QUIT safe out");
					Log.d("sog_debug", "SAT_LAUNCH_MSG_QUIT SOG Safe out");
					System.exit(0);
				}
				
				finish();
				break;
			// Hands over to SNativeActivity in a new task without animation, carrying all of this
			// launch's extras and the logo state.
			case SAT_LAUNCH_MSG_LAUNCHGAME:
			{
				if (shower != null)
				{
					shower.Stop();
					shower = null;
				}
				
				Intent initint = new Intent(getApplicationContext(), SNativeActivity.class);
				
				initint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				initint.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				initint.setAction(Intent.ACTION_MAIN);
				initint.addCategory(Intent.CATEGORY_LAUNCHER);						
				// putExtras(Intent) copies the launch intent's extras, e.g. what the system or a
				// notification passed in.
				initint.putExtras(getIntent());
				// With no logo or logo state 2, LogoShow is 0; otherwise the state and
				// milliseconds since logo.startTime go along.
				if (logo == null || logo.curState == 2)
					initint.putExtra("LogoShow", 0);
				else
				{
					initint.putExtra("LogoShow", 1);
					initint.putExtra("LogoState", logo.curState);
					initint.putExtra("LogoTime", (System.currentTimeMillis() - logo.startTime));
					Log.d("PelreDor", String.format("Post Logotime:%d", (System.currentTimeMillis() - logo.startTime)));
				}
				startActivity(initint);
				// The launcher finishes three seconds after the start request.
				delayFinish();

                break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Payload of SAT_LAUNCH_MSG_UPDATEPROCESS messages.
	 */
	class ProgressAppendMsg
	{
		public int progressinterval;
		public String appendtxt;
		public boolean bForce;
	}
	
	/**
	 * Native updater interface; it resolves only after a library that defines these functions has
	 * been loaded. chkUpdate loads gnustl_shared, compress, curl and autoupdater before calling
	 * any of them.
	 */
	static native boolean startUpdate(boolean bTryMulSedownload);
	static native boolean chkUpdateCfg(String filteName, String urlAdurl, String localPath, String urlpath, String urlCrcAd, int nForceUpdate);
	/**
	 * True when an event is waiting; getLatestUpdateEvent* then read that event's fields.
	 */
	static native boolean peekUpdateEvent();
	
	static native int getLatestUpdateEventType();
	static native int getLatestUpdateEventSubType();
	static native int getLatestUpdateEventParam(int nIdx);
	/**
	 * Writes a value through the event parameter at nIdx, which the native side treats as a
	 * pointer; processUpdateEvent uses index 2 for the continue (1) or cancel (0) answer.
	 */
	static native void modifyLatestUpdateEventParamAsPointer(int nIdx, int target);
	static native String getLatestUpdateEventDesc();
	
	/**
	 * Called after every chkUpdateRoutine run, whatever its result.
	 */
	static native void doneUpdate();
	/**
	 * Must succeed before chkNeedUpdate or startUpdate are used; chkUpdatePrepare passes
	 * launcher.cfg's OpName as pkgName.
	 */
	static native boolean prepareUpdate(String szDataPath, String szLibPath, String szLogPath, String pkgName,  String szABI, int nVersionCode);
    static native String getlocalVersion();
	static native String getLatestVersion();
	static native boolean isSupperVersion();
	/**
	 * chkUpdateRoutine treats 0 as failure, 2 as no update needed when fully installed, and any
	 * other value as an update to run.
	 */
	static native int chkNeedUpdate();
	static native boolean isUpdateStoped();
	static native boolean stopUpdate();
	/**
	 * Called from launchGame on the worker thread after the engine pre-init.
	 */
	static native void downloadSvrList();
	
	private static String initSSDK = SSDK.Language;
	
	/**
	 * Static, so the re-entry guard in chkUpdate covers every instance in the process.
	 */
	public static boolean updating = false;
	
	/**
	 * Filled by SUnityRender when its surface is created.
	 */
	public boolean GPUInfoReady = false;
	public String GPUVender = "";
	public String GPURender = "";
}
