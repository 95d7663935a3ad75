package com.daltara.app.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Delegates all click events to the containing Activity by implementing {@link View.OnClickListener}
 */
public class ClickDelegateFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns the parent fragment if there is one, otherwise the activity.
     */
    public Object getClickTarget() {
        // A nested fragment targets its parent fragment, and a top-level one targets its activity.
        return getParentFragment() != null ? getParentFragment() : getActivity();
    }

    @Override
    public void onClick(View v) {
        // Clicks go to the activity only if it implements View.OnClickListener. Otherwise they are
        // dropped.
        if (getActivity() instanceof View.OnClickListener) {
            ((View.OnClickListener) getActivity()).onClick(v);
        }
    }
}
