/*
 * Both buttons are wired to this dialog as their click listener. Each click first closes the
 * dialog, and only the yes button then finishes the activity passed in.
 */
package com.dorrofen.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorrofen.sdk.lib.R;

/**
 * Asks whether to leave the game: yes closes the game's activity, back only closes the dialog.
 */
public class ExitGameDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    public ExitGameDialog(Context context, Activity activity) {
        super(context, R.style.login_dialog);
        this.activity = activity;
        View rootView = View.inflate(context, R.layout.gasdk_dialog_exit_game, null);
        rootView.findViewById(R.id.dialog_exit_yes_btn).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_exit_back_btn).setOnClickListener(this);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        // This runs for either button, so the back button needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.dialog_exit_yes_btn) {
            activity.finish();
        }
    }
}
