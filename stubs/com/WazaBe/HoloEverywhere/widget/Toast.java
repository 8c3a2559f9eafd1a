// Stand-in for HoloEverywhere's Toast (the library is not served): the framework's Toast.
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}
}
