/*
 * Builds a Facebook link share from SettingsStore keys and shows it. It reuses the ShareDialog
 * made by FacebookLogin.init, so init must have run, and the result goes to the share callback
 * registered there. The title, description, image and link are each read from their own setting
 * key.
 */
package com.dorrofen.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrofen.sdk.minterface.RatelGameSDK;

public class FacebookShare {
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private String extra = "";
    private String contentUrl = "";

    private Context context;
    private Activity activity;

    public void share(com.dorrofen.sdk.minterface.MapStores.SettingsStore setting, Context context, Activity activity) {
        this.activity = activity;
        this.context = context;

        this.title = setting.get("share_info_title");
        this.description = setting.get("share_info_content");
        this.imageUrl = setting.get("share_img_url");
        this.contentUrl = setting.get("share_content_url");
        this.extra = setting.get("extra");
        // A null or empty content URL falls back to a fixed link, so Uri.parse always receives a
        // URL.
        if (this.contentUrl == null || this.contentUrl.equals(""))
                this.contentUrl = "http://developers.facebook.com/docs/android";
        ShareLinkContent shareLinkContent = null;
        // The image is set only when share_img_url is non-empty; otherwise the same content is
        // built without an image.
        if (this.imageUrl != null && !this.imageUrl.equals(""))
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(this.title)
                    .setContentDescription(this.description)
                    .setImageUrl(Uri.parse(this.imageUrl))
                    .setContentUrl(Uri.parse(this.contentUrl))
                    .build();
        else
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(this.title)
                    .setContentDescription(this.description)
                    .setContentUrl(Uri.parse(this.contentUrl))
                    .build();
        // Using the login's dialog sends the share result through the callback manager that
        // FacebookLogin.handleActivityResult feeds.
        ShareDialog shareDialog = RatelGameSDK.getFbLogin().shareDialog;
        shareDialog.show(shareLinkContent);
    }

}
