package com.dorrofen.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorrofen.sdk.lib.R;

/**
 * Waiting dialog shown while a request runs. It cannot be cancelled by the user; whoever gets the
 * request's result dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class LoadingDialogBuilder {
        private Context context;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.login_dialog);
            dialog.setContentView(View.inflate(context, R.layout.gasdk_dialog_ing, null));
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
