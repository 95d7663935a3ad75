package com.daltara.app.init;

import android.support.v4.app.h;

/**
 * Listener contracts that hand over the fragment object itself; tag meaning is caller-defined.
 */
public interface FragmentCallbacks {
	public interface OnFragmentChangedListener{
        void onFragmentChanged(h fragment, int tag);
	}

	public interface OnFragmentListener{
		void onFragmentAttached(h fragment);
	}
}
