/*
 * The share prompt is built from an inflated layout, and setShareContent fills its text view from
 * a settings store. A click reports one of three codes to RatelGameSDK.setShareResult: 1 when the
 * chooser was started, 2 with the exception text when starting it threw, and 3 for the other
 * button. setShareContent must run before the share button is pressed, because onClick reads
 * shareContent.
 */
package com.dorrofen.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.MapStores;
import com.dorrofen.sdk.minterface.RatelGameSDK;

/**
 * Share screen for logins other than Facebook: shows the share text and hands it to the apps that
 * accept plain text. The keys are the ones FacebookShare reads.
 */
public class ShareDialog2 extends Dialog implements View.OnClickListener {
    private Activity activity;
    private MapStores.SettingsStore shareContent;
    private TextView contentView;

    public ShareDialog2(Context context, Activity activity) {
        super(context, R.style.login_dialog);
        this.activity = activity;
        View rootView = View.inflate(context, R.layout.gasdk_dialog_share, null);
        contentView = rootView.findViewById(R.id.tv_1);
        rootView.findViewById(R.id.share_button_2).setOnClickListener(this);
        rootView.findViewById(R.id.share_imagebutton_1).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    public void setShareContent(MapStores.SettingsStore shareContent) {
        this.shareContent = shareContent;
        // The on-screen text shows the title and content on two lines; the URL appears only in the
        // text sent to other apps.
        contentView.setText(shareContent.get("share_info_title") + "\n" + shareContent.get("share_info_content"));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.share_button_2) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.get("share_info_title"));
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.get("share_info_content") + " " + shareContent.get("share_content_url"));
            try {
                activity.startActivity(Intent.createChooser(intent, shareContent.get("share_info_title")));
                // Result 1 only means the chooser opened; which app was picked, or whether the
                // user backed out of the chooser, is not reported.
                RatelGameSDK.setShareResult(1, null);
            } catch (Exception e) {
                RatelGameSDK.setShareResult(2, e.toString());
            }
        } else {
            RatelGameSDK.setShareResult(3, null);
        }
    }
}
