package com.daltara.app.init;

import android.support.v4.app.DialogFragment;

/**
 * Listener contracts that hand over the fragment object itself; tag meaning is caller-defined.
 */
public interface FragmentCallbacks {
	public interface OnFragmentChangedListener{
        void onFragmentChanged(DialogFragment fragment, int tag);
	}

	public interface OnFragmentListener{
		void onFragmentAttached(DialogFragment fragment);
	}
}
