/*
 * Shows a what's-new message with a close button that dismisses it. onViewCreated records in
 * preferences that the message was shown before it binds the button and sets the message text. The
 * flag is therefore set as soon as the view is built, not when the user closes the dialog.
 */
package com.daltara.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.utils.PreferenceHelper;

public class WhatsNewDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "q";

    private Button closeButton;

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the style in onCreate, before the dialog is created, lets the no-title style
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_whats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PreferenceHelper.getInstance(getActivity()).put(R.string.pref_whats_new_v3_3, true);

        closeButton = (Button) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        TextView messageText = (TextView) view.findViewById(R.id.txt_message);
        messageText.setText(R.string.message_closing);
    }
}
