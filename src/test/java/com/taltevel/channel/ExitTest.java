/*
 * Checks the sample app's two exit paths: the plugin's TALTEVELExit call must not show any dialog,
 * while RatelGameSDK.onExit shows the SDK's exit dialog built on the game activity. The back
 * button closes the dialog and leaves the activity running; a second onExit reuses the same dialog
 * object, whose yes button closes it and finishes the activity.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.dorrofen.sdk.dialog.ExitGameDialog;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitOnlyLogsAndOnExitShowsTheExitDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears dialogs shown during activity setup, so getLatestDialog can only see one made by
        // the exit call.
        ShadowDialog.reset();
        PluginInterface.getInstance().TALTEVELExit(activity, new Listener.ExitListener() {
        });
        // Runs posted main-thread work, so a dialog shown later would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        RatelGameSDK.onExit();
        ExitGameDialog dialog = RatelGameSDK.getExitDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // the dialog was made with the game's activity as its context
        Activity game = (Activity) ((ContextWrapper) dialog.getContext()).getBaseContext();
        dialog.findViewById(R.id.dialog_exit_back_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        RatelGameSDK.onExit();
        dialog.findViewById(R.id.dialog_exit_yes_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
    }
}
