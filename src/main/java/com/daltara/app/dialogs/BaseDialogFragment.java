/*
 * Base dialog that applies the shared no-title style, shows only one dialog per tag, gives access
 * to the host's balance session and calls an optional listener after each dismissal.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ourcartapp.R;
import com.daltara.app.activities.BaseActivity;
import com.daltara.app.utils.BalanceManager;

public class BaseDialogFragment extends DialogFragment {

    private DismissListener dismissListener;

    public BalanceManager getSession() {
        // Works only when the host is a BaseActivity; any other host makes the cast fail.
        return ((BaseActivity) getActivity()).getSession();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener runs after the base class has handled the dismissal, and only if one was
        // set.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When a fragment with this tag is already attached, the call does nothing, so repeated
        // calls never stack duplicate dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    public interface DismissListener {
        void onDismissed();
    }
}
