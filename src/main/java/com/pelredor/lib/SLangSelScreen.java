/*
 * Shows a full-screen dialog that cannot be cancelled, in which the user picks a language from a
 * list and confirms it with a button. The first time the window gains focus, it scales a
 * background image to fill the screen height and centres it. It then places the button and the
 * list at fixed fractions of the scaled image. The list entries come from the constructor or from
 * SLanguageUtil.addLanguage. Tapping a new row saves that choice through
 * SLanguageUtil.updateLanguageConfig and moves the highlight, which the inner adapter reads from
 * the shared clickPosition. The OK button reloads the chosen language, reinitialises the game
 * singleton if one exists, and hides the dialog through triggerHide.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataren.ab.R;

import java.util.ArrayList;
import java.util.List;

public class SLangSelScreen extends Dialog {

	Activity ctx;
	Handler handler;
	/**
	 * Runnable that triggerHide posts to the UI thread before dismissing the dialog; it may be
	 * null.
	 */
	public Runnable rHideCallback;
	/**
	 * Set on the first focus gain, so the layout pass in onWindowFocusChanged runs only once for
	 * each dialog instance.
	 */
	boolean bConfigured = false;
	/**
	 * List size in pixels, set during layout. nListHeight must be set before the adapter is built,
	 * because the adapter's constructor derives the row height from it.
	 */
	int nListWidth;
	int nListHeight;
	/**
	 * Index of the highlighted row, shared with the adapter; its starting value of 0 highlights
	 * the first entry before any tap.
	 */
	int clickPosition = 0;
	private List<String> languageList;

	float fImageScale = 1;

	/**
	 * languageList may be null or empty; in that case it is filled from the language support file
	 * during layout.
	 */
	public SLangSelScreen(Activity av, Runnable hide_cb, List<String> languageList) {
		super(av, R.style.Translucent_NoTitle);
		ctx = av;
		rHideCallback = hide_cb;
		setOwnerActivity(av);
		this.languageList = languageList;
	}

	public SLangSelScreen(Activity av, Runnable hide_cb) {
		this(av, hide_cb, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is consumed, so Back cannot close the dialog, in line with
		// setCancelable(false) in onCreate; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.langsel);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// The owner is reset to the globally current activity, replacing the one set in the
			// constructor.
			setOwnerActivity(SUtility.gCurActivity);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Layout runs here, once, on the first focus gain; later focus changes only reach the
		// superclass.
		if (hasFocus && !bConfigured) {
			bConfigured = true;
			try {
				WindowManager wManager = (WindowManager) SUtility.gCurActivity.getSystemService(Context.WINDOW_SERVICE);
				 DisplayMetrics dm = SUtility.gCurActivity.getApplicationContext().getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;

				Log.i("Language", "screenWidth: " + screenWidth);
				Log.i("Language", "screenHeight: " + screenHeight);
				
				View parent = findViewById(R.id.lselframe);
				SUtility.chgViewWidth(parent, screenWidth);
				SUtility.chgViewHight(parent, screenHeight);
				parent.measure(0, 0);


				/**
				 * 背景
				 */
				ImageView base = (ImageView) findViewById(R.id.background);
				// measure(0, 0) passes an unspecified spec, so the image reports its unconstrained
				// size, and the scale below is based on that size.
				base.measure(0, 0);
				int backgroundWidth = base.getMeasuredWidth();
				int backgroundHeight = base.getMeasuredHeight();

				Log.i("Language", "backgroundWidth: " + backgroundWidth);
				Log.i("Language", "backgroundHeight: " + backgroundHeight);
				/**
				 * 为保证填满高度来设置scale倍率
				 */
				float fScale =  screenHeight / (float) backgroundHeight;
				Log.i("Language", "fScale: " + fScale);
				// The image is scaled evenly by screenHeight / backgroundHeight so that it fills
				// the height. For example, a 500x600 image on a 1920x1200 screen gives fScale 2.0
				// and a scaled size of 1000x1200.
				base.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix pMatrix = new Matrix();
				pMatrix.setScale(fScale, fScale);
				base.setImageMatrix(pMatrix);

				int nScaledWidth = (int) (backgroundWidth * fScale);
				int nScaledHight = (int) (backgroundHeight * fScale);
				Log.i("Language", "nScaledWidth: " + nScaledWidth);
				Log.i("Language", "nScaledHight: " + nScaledHight);

				/**
				 * 设置在屏幕的位置信息
				 */
				int nMainX = (screenWidth - nScaledWidth) / 2;
				// These offsets centre the scaled image; with the example above, nMainX = (1920 -
				// 1000) / 2 = 460 and nMainY = 0. A scaled width larger than the screen gives a
				// negative offset.
				int nMainY = (screenHeight - nScaledHight) / 2;
				//1.设置控件大小位置
				base.setMinimumWidth(nScaledWidth);
				base.setMinimumHeight(nScaledHight);

				// Minimum and maximum are both pinned to the scaled size, so the view keeps
				// exactly that size.
				base.setMaxWidth(nScaledWidth);
				base.setMaxHeight(nScaledHight);

				//2.设置兼容值
				SUtility.chgViewWidth(base, nScaledWidth);
				SUtility.chgViewHight(base, nScaledHight);
	
				Log.d("SOG", String.format("background width:%d height:%d scaledWidth:%d scaledHeight:%d screenWidth:%d screenHeight:%d x:%d y:%d", 
						backgroundWidth, backgroundHeight, nScaledWidth, nScaledHight, screenWidth, screenHeight, nMainX, nMainY));
				SUtility.chgViewRXY(base, nMainX, nMainY);

				/**
				 * 确认按钮
				 */
				int nButtonWidth = nScaledWidth * 159 / 574;
				// Button bounds are fixed fractions of the scaled background, multiplied before
				// dividing in integer math. For a 1000x1200 scaled image, the width is
				// 1000*159/574 = 277 and the height is 1200*55/612 = 107 pixels.
				int nButtonHeight = nScaledHight * 55 / 612;
				int nButtonX = nScaledWidth * 201 / 574;
				int nBuutonY = nScaledHight * 514 / 612;

				Button tb = (Button)findViewById(R.id.selOK);
				tb.setMinimumWidth(nButtonWidth);
				tb.setMinimumHeight(nButtonHeight);
				tb.setMaxWidth(nButtonWidth);
				tb.setMaxHeight(nButtonHeight);

				SUtility.chgViewWidth(tb, nButtonWidth);
				SUtility.chgViewHight(tb, nButtonHeight);
				// The button's offsets are measured from the image, so the background offset
				// nMainX/nMainY is added to place it on the screen.
				SUtility.chgViewRXY(tb, nMainX + nButtonX ,nMainY + nBuutonY);
				tb.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Confirming re-reads the choice that the list click already wrote to
						// lang.ini and drops the cached string reader, so later lookups use the
						// new language.
						SLanguageUtil.updateCurrentLanguage();

						/**
						 * 重新刷新类属信息
						 */
						if(STinyGame.singleton != null){
							STinyGame.singleton.Ginit();
						}
						
						// Besides dismissing, triggerHide also discards the loaded language map.
						triggerHide();
					}
				});
				Log.d("SOG", String.format("button width:%d height:%d x:%d y:%d", nButtonWidth, nButtonHeight, nButtonX, nBuutonY));
				/**
				 * 文本列表
				 */
				nListWidth = nScaledWidth * 350 / 574;
				// List bounds follow the same fractional scheme; for the example, nListHeight =
				// 1200*409/612 = 801, which gives the adapter rows of 200 pixels.
				nListHeight = nScaledHight * 409 / 612;
				int nListX = nScaledWidth * 112 / 574;
				int nListY = nScaledHight * 74 / 612;

				ListView ls = (ListView)findViewById(R.id.langls);
				ls.measure(0, 0);
				ls.setMinimumWidth(nListWidth);
				ls.setMinimumHeight(nListHeight);
				SUtility.chgViewWidth(ls, nListWidth);
				SUtility.chgViewHight(ls, nListHeight);
				SUtility.chgViewRXY(ls, nMainX + nListX, nMainY + nListY);
				Log.d("SOG", String.format("list width:%d height:%d x:%d y:%d", nListWidth, nListHeight, nListX, nListY));
				int nItemWidth = nScaledWidth * 311 / 574;
				int nItemHeight = nScaledHight * 97 / 612;
				// A null or empty list is filled from the support file. A non-empty list from the
				// caller skips addLanguage, so the language map may still be unloaded;
				// updateLanguageConfig handles that by loading the map itself.
				if (languageList == null) {
					languageList = new ArrayList<String>();
				}
				if (languageList.size() == 0) {
					SLanguageUtil.addLanguage(languageList);
				}
				// The adapter reads nListHeight in its constructor, so it must be created after
				// nListHeight is set above.
				final SLangListAdapter adapter = new SLangListAdapter(getLayoutInflater(), languageList);
				adapter.nItemWidth = nItemWidth;
				adapter.nItemHeight = nItemHeight;

				ls.setAdapter(adapter);
				ls.setDividerHeight(0);
				ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						// Tapping a different row saves that language to lang.ini at once and
						// repaints the list so the highlight moves; it does not hide the dialog.
						if (position != clickPosition) {
							clickPosition = position;
							boolean result = SLanguageUtil.updateLanguageConfig(languageList.get(position));
							if (result) {

							}
							adapter.notifyDataSetChanged();
						} else {
							if (view instanceof TextView) {
								TextView tv = (TextView) view;
								tv.setTextSize(currentSize--);
								tv.setTextColor(Color.BLACK);
								if (currentSize <= 0) {
									currentSize = 40;
								}
								adapter.notifyDataSetChanged();
								Log.i("Language", "currentSize: " + currentSize);
							}
						}
					}
				});

				ls.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置textview 字体大小测试
	 */
	public final int black = Color.BLACK;
	public final int white = Color.WHITE;
	public int currentSize = 20;

	/**
	 * Runs the hide callback on the UI thread (runOnUiThread runs it at once when already on that
	 * thread), then discards the language map and dismisses the dialog.
	 */
	public void triggerHide() {
		if (rHideCallback != null) {
			SUtility.gCurActivity.runOnUiThread(rHideCallback);
		}
		SLanguageUtil.clear();
		dismiss();
	}


	/**
	 * Renders each language name as a list row, using the outer clickPosition to choose between
	 * highlighted and normal styling.
	 */
	public class SLangListAdapter extends BaseAdapter {

		private List<String> mData;
		private LayoutInflater mInflater;
		/**
		 * Row height in pixels, a quarter of the list height rounded: 801 / 4 + 0.5 = 200.75,
		 * truncated to 200.
		 */
		public int itemHeight;
		public int nItemWidth = 0;
		public int nItemHeight = 0;
		public float originalTextSize = 15f;
		/**
		 * Text size in pixels. It is computed once, on the first inflated row, and then shared by
		 * every row; zero means it has not been computed yet.
		 */
		private float mTextSizePx;


		public SLangListAdapter(LayoutInflater inflater, List<String> list) {
			mInflater = inflater;
			mData = list;
			itemHeight = (int) (nListHeight / 4f + 0.5f);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the string; the display names are read from mData
			// and languageList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup viewGroup) {

			ViewHolder holder = null;

			// New rows are inflated and tagged with a ViewHolder; recycled rows get their holder
			// back from the tag.
			if (convertview == null) {
				try {
					holder = new ViewHolder();
					holder.root = (RelativeLayout) mInflater.inflate(R.layout.seltextview, null);
					// Each row gets a fixed height of itemHeight inside the list, and padding is
					// cleared on both the row and its text view.
					holder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
					Log.i("Language", String.format("root padding left: %d top: %d right: %d bottom: %d", holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(), holder.root.getPaddingBottom()));
					holder.root.setPadding(0, 0, 0, 0);
					convertview = holder.root;
					// The text view is taken as the first child of the inflated row layout.
					holder.view = (TextView) holder.root.getChildAt(0);
					Log.i("Language", String.format("textView padding left: %d top: %d right: %d bottom: %d", holder.view.getPaddingLeft(), holder.view.getPaddingTop(), holder.view.getPaddingRight(), holder.view.getPaddingBottom()));
					holder.view.setPadding(0, 0, 0, 0);


					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.CENTER_VERTICAL);

					holder.view.setLayoutParams(params);
					holder.view.setGravity(Gravity.CENTER);
					holder.view.setTextSize(originalTextSize);
					Log.i("Language", "textSize:" + holder.view.getTextSize());

					// The scale is the target height (a quarter of the row) divided by the
					// measured text height, plus 0.5, and it is reduced by 0.1 when applied. For
					// example, itemHeight 200 gives a target of 50; a measured height of 25 gives
					// mScale 2.5; 15 sp at scaledDensity 2 is 30 px; so mTextSizePx = 30 * 2.4 =
					// 72.
					if (mTextSizePx == 0) {
						holder.view.measure(0, 0);
						int textViewHeight = holder.view.getMeasuredHeight();
						Log.i("test", "textViewHeight: " + textViewHeight);
						int tagerHeight = itemHeight / 4;
						float mScale = ((float) tagerHeight / (float) textViewHeight + 0.5f);
						Log.i("Language", String.format("textView scale: %d", (int)mScale));
						mTextSizePx = SLanguageUtil.sp2px(ctx, originalTextSize);
						mTextSizePx = mTextSizePx * (mScale - 0.1f);

					}
					holder.view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
					convertview.setTag(holder);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			} else {
				holder = (ViewHolder) convertview.getTag();
			}

			String szText = mData.get(position);
			// Background and colour are set on every bind, because a recycled row may still carry
			// the other state.
			if (clickPosition == position) {
				holder.root.setBackgroundResource(R.drawable.langsel_hilight);
				holder.view.setTextColor(Color.BLACK);
			} else {
				holder.root.setBackgroundResource(R.drawable.langsel_normal);
				holder.view.setTextColor(Color.WHITE);
			}

			holder.view.setText(szText);
			Log.i("Language", "TextViewColor: " + holder.view.getCurrentTextColor());
			return convertview;
		}

		class ViewHolder {
			RelativeLayout root;
			TextView view;
		}
	}
}
