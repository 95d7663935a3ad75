/*
 * Warns the user about barcodes that were not validated and offers to review them or close. The
 * caller creates an instance and calls showWarning, which does nothing if a fragment with the same
 * tag is already attached. The close button also sends a back press to the host activity before
 * the dialog dismisses.
 */
package com.daltara.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;

public class UnvalidatedBarcodesWarningDialog extends DialogFragment implements View.OnClickListener {

    private String tag = UnvalidatedBarcodesWarningDialog.class.getSimpleName();

    public void showWarning(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // The style is set before show, so it is in place when the dialog is built.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onClick(View v) {
        // Review only dismisses the dialog, while close also backs out of the host activity.
        if (v.getId() == R.id.btn_close) {
            getActivity().onBackPressed();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_unvalidated_barcodes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View reviewButton = view.findViewById(R.id.btn_review);
        reviewButton.setOnClickListener(this);

        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        TextView messageText = (TextView) view.findViewById(R.id.txt_message);
        messageText.setText(R.string.dialog_unvalidated_barcodes_msg);
    }
}
