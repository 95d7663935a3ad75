package com.daltara.app.init;

import android.support.v4.app.DialogFragment;

/**
 * Listener contracts that hand over the dialog fragment itself; which is the DialogInterface
 * button that was clicked.
 */
public interface FragmentCallbacks {
	public interface OnFragmentChangedListener{
        void onFragmentChanged(DialogFragment fragment, int which);
	}

	public interface OnFragmentListener{
		void onDialogDismissed(DialogFragment fragment);
	}
}
