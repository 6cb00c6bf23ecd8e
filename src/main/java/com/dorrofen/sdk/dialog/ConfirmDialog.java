/*
 * Builds a confirm dialog from a layout resource. The nested Builder collects a message and up to
 * two button labels with their listeners, each given as a resource id, and create() inflates the
 * layout and wires each button to call its listener with the dialog and a BUTTON_NEGATIVE or
 * BUTTON_POSITIVE code. create() hides any button whose label was never set. Setters return the
 * builder so calls can chain, and create() uses whatever has been set by the time it runs.
 */
package com.dorrofen.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.sdk.lib.R;

public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields stay null until their setter runs, and create() treats null as not set.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource id is resolved to text when this setter is called, not later in create().
		 */
		public Builder setMessage(int messageRid) {
			this.message = (String) context.getText(messageRid);
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public ConfirmDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is final so the anonymous click listeners below can hand this same
			// instance to the caller's listener.
			final ConfirmDialog dialog = new ConfirmDialog(context, R.style.login_dialog);
			View layout = inflater.inflate(R.layout.gasdk_dialog_normal, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A label set with a null listener still shows the button, but a click on it runs
			// nothing from this code. A click never dismisses the dialog here, so a listener must
			// do that itself if needed.
			if (negativeText != null) {
				((TextView) layout.findViewById(R.id.dialog_del_no)).setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(R.id.dialog_del_no).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.dialog_del_no).setVisibility(View.GONE);
			}

			if (positiveText != null) {
				((TextView) layout.findViewById(R.id.dialog_del_yes)).setText(positiveText);
				if (positiveListener != null) {
					layout.findViewById(R.id.dialog_del_yes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.dialog_del_yes).setVisibility(View.GONE);
			}

			// The message takes precedence over contentView; if both are null, the layout's own
			// text in that view is left as inflated.
			if (message != null) {
				// set the message
				((TextView) layout.findViewById(R.id.dia_tv)).setText(message);
			} else if (contentView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
