// Stand-in for HoloEverywhere's AlertDialog (the library is not served): its Builder sets up a
// framework AlertDialog, whose buttons call the listeners with BUTTON_POSITIVE and BUTTON_NEGATIVE.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends Dialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final AlertDialog dialog;

		public Builder(Context context) {
			dialog = new AlertDialog(context);
		}

		public Builder setTitle(CharSequence title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(dialog.getContext().getText(messageId));
		}

		public Builder setView(View view) {
			dialog.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		/**
		 * Gives back the one dialog built in the constructor, so every call returns the same
		 * object; Android's AlertDialog.Builder makes a new dialog on each create().
		 */
		public AlertDialog create() {
			return dialog;
		}

		public AlertDialog show() {
			dialog.show();
			return dialog;
		}
	}
}
