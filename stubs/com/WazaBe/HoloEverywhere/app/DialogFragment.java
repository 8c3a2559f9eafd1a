// Stand-in for HoloEverywhere's DialogFragment (the library is not served): support-v4's, plus replace().
package com.WazaBe.HoloEverywhere.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogFragment extends android.support.v4.app.DialogFragment {
	/** Shows this dialog in place of the one already shown under the same tag. */
	public void replace(FragmentManager fm) {
		String tag = getClass().getName();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment vecchio = fm.findFragmentByTag(tag);
		if (vecchio != null)
			ft.remove(vecchio);
		show(ft, tag);
	}
}
