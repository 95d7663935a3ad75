/*
 * Hosts a multi-step prize claim flow inside a non-cancelable dialog with a striped background.
 * Each step is a ClickDelegateFragment added to the fmt_won_prize container through the child
 * fragment manager. showFragment can push a step onto the back stack, and navigateBack pops one
 * step, or dismisses when the stack is empty. onKey routes the back key to navigateBack, and
 * onCreateView starts the flow with a YouWonFragment when the arguments ask for it.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ourcartapp.R;
import com.daltara.app.fragments.ClickDelegateFragment;
import com.daltara.app.fragments.YouWonFragment;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.widgets.StripePatternDrawable;

public class WonPrizeDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    public static final String TAG = "r";

    public void showFragment(ClickDelegateFragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Steps are added, not replaced, so earlier steps stay in the container underneath. Only steps
     * added with addToStack can be undone by navigateBack.
     */
    public void showFragment(ClickDelegateFragment fragment, boolean addToStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fmt_won_prize, fragment);

        if (addToStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void navigateBack() {
        // With nothing on the back stack, back closes the whole dialog.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            dismiss();
        } else {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new StripePatternDrawable(getContext()));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_won_prize, container, false);

        ClickDelegateFragment fragment = null;
        // A child fragment is added only when the "tag" argument equals YouWonFragment.TAG;
        // otherwise the container stays empty. A dialog restored after a configuration change gets
        // its steps back from the child fragment manager, so nothing is added or tracked again.
        if (savedInstanceState == null && YouWonFragment.TAG.equals(getArguments().getString("tag"))) {
            fragment = new YouWonFragment();
            SweepstakePOJO sweepstake = (SweepstakePOJO) getArguments().getSerializable("mSweepstake");

            String prizeName = null;
            // Without a sweepstake argument, the event is tracked with a null prize name.
            if (sweepstake != null) {
                prizeName = sweepstake.getPrize().getTitle();
            }
            AnalyticsTracker.track("Claim Prize Started", "Prize Name", prizeName);
            AnalyticsTracker.track("Claim Prize Started");

        }

        if (fragment != null) {
            // The child step gets the same arguments bundle as the dialog, sweepstake included.
            fragment.setArguments(getArguments());
            showFragment(fragment);
        }

        // Touches outside do not close the dialog, and the back key is handled by onKey instead.
        setCancelable(false);
        return view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Acting only on ACTION_UP runs navigateBack once per press. The matching ACTION_DOWN
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            navigateBack();
            return true;
        }
        return false;
    }
}
