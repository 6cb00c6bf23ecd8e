/*
 * Robolectric test that starts WebViewActivity with title and URL extras. It checks the shown
 * title, the first page loaded, where a clicked link is loaded, and that the back button ends the
 * activity.
 */
package com.dorrofen.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brataren.ab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTitleLoadsPageAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webtitle", "Terms")
                .putExtra("openUrl", "http://127.0.0.1:18088/terms");
        // setup runs create, start and resume, so the views exist before they are read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Terms", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
        WebView web = activity.findViewById(R.id.webView1);
        assertEquals("http://127.0.0.1:18088/terms", shadowOf(web).getLastLoadedUrl());
        // a followed link stays inside this WebView
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18088/next"));
        // The last-loaded URL shows that the client itself loaded the link into this same WebView.
        assertEquals("http://127.0.0.1:18088/next", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.webview_img_button_back).performClick();
        // isFinishing becomes true once finish has been called.
        assertTrue(activity.isFinishing());
    }
}
