// Stand-in for HoloEverywhere's Dialog (the library is not served): the framework's AlertDialog.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class Dialog extends android.app.AlertDialog {
	protected Dialog(Context context) {
		super(context);
	}
}
