// Stand-in for the Facebook SDK's ShareDialog. Nothing is posted to Facebook: the share page is
// answered "cancelled" unless a test sets testShareSucceeds. Every shown content is kept in shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareDialog {
    /** Request code of the share page's result. */
    public static final int REQUEST_CODE = 0xFB02;
    /** Test switch: true makes the share page report a posted share. */
    public static boolean testShareSucceeds;
    public static final List<ShareLinkContent> shown = new ArrayList<ShareLinkContent>();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        shown.add(content);
        if (testShareSucceeds) {
            Intent data = new Intent().putExtra("post_id", UUID.randomUUID().toString());
            CallbackManager.returnResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
        } else {
            CallbackManager.returnResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
