/*
 * Shows the outcome of an upload: the success layout for type 0, and the failure layout for any
 * other type, with type 2 replacing the failure message text. showResult stores the type in the
 * arguments and sets the style before showing. onCreateView reads the type and picks the layout,
 * and onViewCreated wires the ok button, which dismisses. On dismiss, the host activity is
 * notified through onDialogDismissed if it implements OnFragmentListener.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.init.FragmentCallbacks.OnFragmentListener;

public class UploadResultDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "p";

    private int dialogType;

    public static void showResult(FragmentActivity activity, int dialogType) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("dialog_type", dialogType);

            UploadResultDialog dialog = new UploadResultDialog();
            dialog.setArguments(arguments);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so onViewCreated can check for type 2. Because it comes from the
        // arguments, it is read again when the dialog is recreated.
        dialogType = getArguments().getInt("dialog_type");

        return inflater.inflate(getArguments().getInt("dialog_type") == 0 ?
                R.layout.dialog_upload_sucess : R.layout.dialog_upload_fail, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A host that does not implement the listener gets no callback.
        if (getActivity() instanceof OnFragmentListener) {
            ((OnFragmentListener) getActivity()).onDialogDismissed(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UploadResultViews viewHolder = new UploadResultViews(view);
        //Add ok button listener
        viewHolder.okButton.setOnClickListener(this);
        // Only type 2 changes the text. Other failure types keep the layout's own message.
        if (dialogType == 2) {
            viewHolder.messageText.setText(R.string.receipt_validation_check_fail);
        }
    }

    public static class UploadResultViews {

        private final TextView messageText;
        private final View okButton;

        private UploadResultViews(View view) {
            okButton = view.findViewById(R.id.btn_ok);
            messageText = (TextView) view.findViewById(R.id.txt_message);
        }
    }
}
