/*
 * Shows one web page full screen under a title bar with a back button. The page address and title
 * come from the launching Intent's extras under "openUrl" and "webtitle". onCreate sets the layout
 * and header first, then configures the WebView and loads the address. Links clicked inside the
 * page open in the same WebView, and the back button closes the activity.
 */
package com.dorrofen.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.SdkLogger;

public class WebViewActivity extends Activity {
    String url;
    Context context = this;
    String title;
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gasdk_webview);
        SdkLogger.logInfo("in ProtocolActivity");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launcher must supply extras; getExtras() returns null when there are none, and a
        // missing key gives a null url or title.
        url = bundle.getString("openUrl");
        title = bundle.getString("webtitle");
        titleView = this.findViewById(R.id.webview_title);
        titleView.setText(title);
        backButton = this.findViewById(R.id.webview_img_button_back);
        backButton.setOnClickListener(backListener);

        webView =  findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Zoom and touch extras are all turned off, so the page shows at a fixed scale.
        webView.getSettings().setLightTouchEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 // Loading the link here and returning true keeps every navigation inside this
                 // WebView instead of handing it to another app.
                 view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The listener is attached only to backButton, but the id check keeps a stray reuse on
            // another view from closing the page.
            if (v.getId() == R.id.webview_img_button_back)
            {
                WebViewActivity.this.finish();
            }
        }
    };

}
