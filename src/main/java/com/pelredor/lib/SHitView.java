/*
 * Shows a hit counter as images, with the digits followed by a "hit" label, in a horizontal
 * LinearLayout added to a given RelativeLayout. init must run before triggerHit or hide. It loads
 * hit.png and the ten digit images n_0 to n_9 from a resbase folder under SUtility's data path,
 * and reserves a minimum size. triggerHit rebuilds the row for a number, shakes each digit and
 * shows the row. Through the shared Handler it starts a 400 ms fade after 1500 ms and makes the
 * row invisible 1000 ms later.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brataren.ab.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

class SHitView
{
	public LinearLayout ll;
	Context curCxt;
	Window curWin;
	Drawable[] vDigit;
	public Handler hitCtrol;
	ImageView vHitTxt;
	/**
	 * Holds the pending delayed step, so a new hit can cancel the fade or hide that an earlier hit
	 * scheduled.
	 */
	Runnable curRunable;
	 
	
	/**
	 * Set in init to fScale * fTotalScale and used only for the digits; the label image is scaled
	 * by fScale alone.
	 */
	public float scale;
	public float fTotalScale = 1.5f;
	public float fDigitScale = 2.5f;

	RelativeLayout parent;
	SHitView()
	{
		curRunable = null;
	}
	
	public void init(Context ctx, Window win, Handler handle, RelativeLayout ly, float fScale)
	 {
		parent = ly;
		ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ly.addView(ll);
		hitCtrol = handle;
		
		curCxt = ctx;
		curWin = win;
		scale = fScale * fTotalScale;

		int nMinWidth = 0;
		int nMinHight = 0;
		
		String szBaseDir = SUtility.getDataPath() + File.separator + "resbase" + File.separator + "hit.png";
		Drawable tmp = getLoacalBitmap(szBaseDir);

		if( null != tmp )
		{
			ImageView img = new ImageView(curCxt);
			img.setImageDrawable(tmp);
			int nImageWidth = img.getDrawable().getIntrinsicWidth();
			int nImageHight = img.getDrawable().getIntrinsicHeight();

			// Matrix scaling does not change how big the view measures, so the minimum width and
			// height are set to the scaled size to reserve room for it.
			int nScaledWidth = (int)( nImageWidth * fScale );
			int nScaledHight = (int)( nImageHight * fScale );
			
			img.setScaleType(ImageView.ScaleType.MATRIX );
			Matrix pMatrix = new Matrix();
			pMatrix.setScale(fScale, fScale);
			img.setImageMatrix(pMatrix);

			img.setMinimumWidth(nScaledWidth);
			img.setMinimumHeight(nScaledHight);

			vHitTxt = img;
			nMinWidth += nScaledWidth;
			if( nScaledHight > nMinHight ) nMinHight = nScaledHight;		
		}
		
		// The array is indexed by digit value, so triggerHit can look up an image with nHit % 10.
		vDigit = new Drawable[10];
		for( int nIdx=0; nIdx<10; nIdx++)
		{
			szBaseDir = SUtility.getDataPath() + File.separator + "resbase" + File.separator + "digit" + File.separator + 
							String.format("n_%d.png", nIdx );
			Drawable pDrawable = getLoacalBitmap(szBaseDir);
			vDigit[nIdx] = pDrawable;			
		}

		// Room is reserved for three digits. For example, a 20 px digit with fScale 1 adds 20 * 3
		// * 1 * 2.5 = 150. The compound assignment narrows the float result back to int.
		nMinWidth += vDigit[0].getIntrinsicWidth() * 3 * fScale * fDigitScale;
		if( vDigit[0].getIntrinsicHeight() * fScale * fDigitScale > nMinHight )
			nMinHight = (int)( vDigit[0].getIntrinsicHeight() * fScale * fDigitScale );
		ll.setMinimumWidth(nMinWidth);
		ll.setMinimumHeight(nMinHight);
		Log.d("LenerLayoutParams", String.format("MinWidth:%d MinHight:%d", nMinWidth, nMinHight));
	}
	
	/**
	 * Clears the row as well as hiding it; the next triggerHit rebuilds it.
	 */
	public void hide()
	{
		ll.setVisibility(View.INVISIBLE);
		ll.removeAllViews();
	}
	public void triggerHit( int nHit )
	{
		// Setting the layout params again asks for a new layout pass before the row is rebuilt.
		ViewGroup.LayoutParams p = ll.getLayoutParams();
		ll.setLayoutParams(p);
		
		ll.setVisibility(View.VISIBLE);
		ll.removeAllViews();
		LinkedList<ImageView> ls = new LinkedList<ImageView>();

		ls.add(vHitTxt);
		// Digits are taken least significant first; for a hit count of 0 the loop does not run and
		// only the label is shown.
		for( ; 0 != nHit; nHit = nHit / 10  )
		{
			int nDigit = nHit % 10;
			ImageView v = new ImageView(curCxt);
			v.setImageDrawable(vDigit[nDigit]);
			
			int nImageWidth = v.getDrawable().getIntrinsicWidth();
			int nImageHight = v.getDrawable().getIntrinsicHeight();

			int nScaledWidth = (int)( nImageWidth * scale *fDigitScale);
			int nScaledHight = (int)( nImageHight * scale *fDigitScale);
			
			v.setScaleType(ImageView.ScaleType.MATRIX );
			Matrix pMatrix = new Matrix();
			pMatrix.setScale(scale * fDigitScale, scale * fDigitScale);
			v.setImageMatrix(pMatrix);

			v.setMinimumWidth(nScaledWidth);
			v.setMinimumHeight(nScaledHight);

			ls.add(v);
			Animation shake = AnimationUtils.loadAnimation(curCxt, R.anim.shake);
			v.startAnimation(shake);
		}


		// Adding in reverse turns [label, 3, 2, 1] for 123 into 1, 2, 3, label, so the digits read
		// in order before the label.
		int nSize = ls.size();
		for( int n=nSize-1; n>=0; n-- )
		{
			ImageView v = ls.get(n);
			ll.addView(v);
		}


		// The earlier fade-out used fillAfter, which leaves the row drawn at alpha 0. A 1 ms
		// animation to full opacity brings it back.
		if( SUtility.getAPILevel() > Build.VERSION_CODES.HONEYCOMB )
		{
			AlphaAnimation aas = new AlphaAnimation(ll.getAlpha(), 1.0f );
			aas.setFillEnabled(true);
			aas.setFillAfter(true);
			aas.setDuration(1);
			
			ll.startAnimation(aas);			
		}
		else
		{
			ll.setVisibility(View.VISIBLE);
		}

		ll.setVisibility(View.VISIBLE);
		
		// Cancels a fade or hide still pending from the previous hit, so a fast run of hits keeps
		// the counter on screen.
		if( null != curRunable )
		{
			hitCtrol.removeCallbacks(curRunable);
		}
		curRunable = new Runnable() 
		{
			@Override
			public void run() 
			{
				if( SUtility.getAPILevel() > Build.VERSION_CODES.HONEYCOMB )
				{
					AlphaAnimation aas = new AlphaAnimation(1.0f, 0.0f );
					aas.setFillEnabled(true);
					aas.setFillAfter(true);
					aas.setDuration(400);
					ll.startAnimation(aas);
				}
				if( null != curRunable )
				{
					hitCtrol.removeCallbacks(curRunable);
				}
				// The follow-up runnable replaces curRunable, so a later triggerHit cancels the
				// hide step as well.
				curRunable = new Runnable() 
				{
					 @Override
					 public void run() 
					 {
						 ll.setVisibility(View.INVISIBLE);
					 }
				 };
				 hitCtrol.postDelayed(curRunable, 1000);

			}
		};
		hitCtrol.postDelayed(curRunable, 1500);
	}
	/**
	 * Returns null if the file cannot be opened or read. try-with-resources closes the stream on
	 * both paths.
	 */
	public BitmapDrawable getLoacalBitmap(String url) 
   {
		BitmapDrawable bmp = null;
		try (FileInputStream fis = new FileInputStream(url))
	 	{
	 		bmp = new BitmapDrawable(curCxt.getResources(), BitmapFactory.decodeStream(fis));
	 	} 
	 	catch (Exception e) 
	 	{
	 		e.printStackTrace();
	 	}
    	return bmp;
   }
}
