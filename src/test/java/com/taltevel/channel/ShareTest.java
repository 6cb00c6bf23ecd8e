/*
 * Tests RatelGameSDK.share using the settings filled in by setUp. After a guest login, the SDK
 * shows its own share dialog and shares through a started intent that wraps the send intent. After
 * a Facebook login, it hands a ShareLinkContent to Facebook's ShareDialog instead. Every callback
 * appends success, cancel or fail with its message to results, so the one test sees the outcomes
 * of all three shares in order. tearDown resets the Facebook test user and the share outcome and
 * logs out.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brataren.server.GameServer;
import com.dorrofen.sdk.dialog.ShareDialog2;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.MapStores;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;
    /**
     * Key-value settings from which the SDK reads the share title, text, image URL and link.
     */
    private final MapStores.SettingsStore settings = new MapStores.SettingsStore();

    @Before
    public void setUp() {
        GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.put("share_info_title", "My game");
        settings.put("share_info_content", "Come and play");
        settings.put("share_img_url", "http://127.0.0.1:18088/share.png");
        settings.put("share_content_url", "http://127.0.0.1:18088/game");
    }

    @After
    public void tearDown() {
        LoginManager.testUserId = null;
        ShareDialog.testShareSucceeds = false;
        RatelGameSDK.logoutA(RuntimeEnvironment.getApplication());
    }

    /**
     * Every callback() writes to this one list, so the results of successive shares append in
     * order.
     */
    private final List<String> results = new ArrayList<String>();

    private RatelGameSDK.shareCallback callback() {
        return new RatelGameSDK.shareCallback() {
            public void shareSuccess() {
                results.add("success");
            }

            public void shareFail(String errorMsg) {
                results.add("fail " + errorMsg);
            }

            public void shareCancel() {
                results.add("cancel");
            }
        };
    }

    // One test for both logins: the SDK keeps its Facebook helpers, made at the first init, for the process.
    @Test
    public void sharesInTheShareDialogElseOnFacebookForAFacebookLogin() throws Exception {
        LifecycleTest.loginAsGuest(activity);
        RatelGameSDK.share(settings, callback());
        ShareDialog2 dialog = RatelGameSDK.getShareDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text is the title and the content joined by a newline.
        assertEquals("My game\nCome and play", ((TextView) dialog.findViewById(R.id.tv_1)).getText().toString());
        dialog.findViewById(R.id.share_button_2).performClick();
        // The started intent wraps the send intent as EXTRA_INTENT. Its text is the content, a
        // space and the content URL.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play http://127.0.0.1:18088/game", send.getStringExtra(Intent.EXTRA_TEXT));
        // The guest share reports success straight after the click, without a looper run.
        assertEquals(List.of("success"), results);

        LifecycleTest.loginWithFacebook(activity);
        // shown is the count before this share, so the new content sits at index shown.
        int shown = ShareDialog.shown.size();
        RatelGameSDK.share(settings, callback());
        assertEquals(shown + 1, ShareDialog.shown.size());
        ShareLinkContent content = ShareDialog.shown.get(shown);
        assertEquals("My game", content.getContentTitle());
        assertEquals("Come and play", content.getContentDescription());
        assertEquals("http://127.0.0.1:18088/share.png", content.getImageUrl().toString());
        assertEquals("http://127.0.0.1:18088/game", content.getContentUrl().toString());
        // Facebook's result arrives on the main looper. With testShareSucceeds off it is a cancel,
        // appended after the guest share's success.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success", "cancel"), results);

        // With the success switch on, the third share appends success. tearDown switches it off
        // again.
        ShareDialog.testShareSucceeds = true;
        RatelGameSDK.share(settings, callback());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success", "cancel", "success"), results);
    }
}
