/*
 * Checks SHitView's combo counter. triggerHit fills the ll row with one digit image per decimal
 * digit, most significant first, followed by the hit text view. After a hit of 0, the row stays
 * visible past 2.4 s and is invisible by 2.6 s. The view needs SUtility set up and base resources
 * extracted from resbase.spk before init.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SHitViewTest {

    @Test
    public void comboShowsDigitsMostSignificantFirstThenFades() {
        Activity av = Robolectric.buildActivity(Activity.class).setup().get();
        SUtility.setup(av);
        SUtility.extractAssetData(av, "base/resbase.spk", av.getFilesDir().getPath());
        SHitView hit = new SHitView();
        hit.init(av, av.getWindow(), new Handler(Looper.getMainLooper()), new RelativeLayout(av), 1f);

        // 120 gives digit images 1, 2 and 0 plus the text view, four children in all.
        hit.triggerHit(120);
        int[] digits = {1, 2, 0};
        assertEquals(4, hit.ll.getChildCount());
        for (int i = 0; i < digits.length; i++)
            assertSame(hit.vDigit[digits[i]], ((ImageView) hit.ll.getChildAt(i)).getDrawable());
        assertSame(hit.vHitTxt, hit.ll.getChildAt(3));

        // 0 leaves one child and restarts the visible period.
        hit.triggerHit(0);
        assertEquals(1, hit.ll.getChildCount());
        assertEquals(View.VISIBLE, hit.ll.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(View.VISIBLE, hit.ll.getVisibility());
        // The extra 200 ms crosses the point where the row is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, hit.ll.getVisibility());
    }
}
