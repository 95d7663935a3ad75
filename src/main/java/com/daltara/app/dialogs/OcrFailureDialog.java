/*
 * Reports a failed receipt or product snapshot in a dialog that back press can't close, so the
 * user must pick one of its two buttons. Dialog type 0 is the invalid-snapshot form with Retry.
 * Type 1 swaps the icon and texts for a problem report with Report. Each button tells the host,
 * when it implements OnFragmentChangedListener, which button was chosen, then logs an analytics
 * event named after the type and closes the dialog. Cancel also finishes the host activity's task
 * affinity.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.init.FragmentCallbacks.OnFragmentChangedListener;
import com.daltara.app.utils.AnalyticsTracker;

public class OcrFailureDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Used both to show the dialog and to look it up, so a second failure doesn't open another
     * copy while one is registered.
     */
    private static final String TAG = "g";

    /**
     * Copied from the arguments in onCreate; any value other than 0 is treated as the report form
     * in onClick.
     */
    private int dialogType;

    public static void showInvalidSnapshot(FragmentActivity activity, int type) {

        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            Bundle args = new Bundle();
            args.putInt("dialog_type", type);
            OcrFailureDialog dialog = new OcrFailureDialog();
            dialog.setArguments(args);
            // The style is set before show so it applies when the dialog is created.
            // setCancelable(false) blocks back press and touches outside.
            dialog.setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onClick(View v) {
        String action = "";
        switch (v.getId()) {
            case R.id.btn_cancel:
                action = "Close";
                if (getActivity() instanceof OnFragmentChangedListener) {
                    ((OnFragmentChangedListener) getActivity()).onFragmentChanged(this, DialogInterface.BUTTON_NEGATIVE);
                }
                // finishAffinity closes the host and the activities below it in the task that
                // share its affinity, after the host has been told of the negative choice.
                getActivity().finishAffinity();
                break;
            case R.id.btn_retry:
                // The logged action names the button as the user saw it: Retry for type 0, Report
                // for any other type.
                action = dialogType == 0 ? "Retry" : "Report";
                if (getActivity() instanceof OnFragmentChangedListener) {
                    ((OnFragmentChangedListener) getActivity()).onFragmentChanged(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            default:
                action = "";
                break;
        }

        AnalyticsTracker.track(dialogType == 0 ? "OCR Invalid Dialog Viewed" : "Report OCR Failure Dialog Viewed",
                "Action Taken", action);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, not in onCreateView, so onClick has it. Only the invalid-snapshot type bumps
        // the profile counter.
        dialogType = getArguments().getInt("dialog_type");

        if (dialogType == 0) {
            AnalyticsTracker.incrementProfileProperty("OCR Invalid Dialog Viewed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invalid_snapshot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.cancelButton.setOnClickListener(this);
        viewHolder.retryButton.setOnClickListener(this);

        Bundle bundle = getArguments();

        // Type 1 replaces the layout's default texts and icon; other types keep the layout as
        // inflated.
        if (bundle.getInt("dialog_type") == 1) {
            viewHolder.retryButton.setText(R.string.report);
            viewHolder.iconImage.setImageResource(R.drawable.ic_report_problem);
            viewHolder.titleText.setText(R.string.report_problem);
            viewHolder.messageText.setText(R.string.report_problem_message);
        }
    }

    /**
     * Looks up the dialog's views once so onViewCreated can wire and relabel them.
     */
    static public class ViewHolder {

        private final View cancelButton;
        private final TextView titleText;
        private final TextView messageText;
        private final ImageView iconImage;
        private final Button retryButton;

        private ViewHolder(View view) {
            cancelButton = view.findViewById(R.id.btn_cancel);
            titleText = (TextView)view.findViewById(R.id.txt_title);
            messageText = (TextView)view.findViewById(R.id.txt_message);
            iconImage = (ImageView)view.findViewById(R.id.img_icon);
            retryButton = (Button)view.findViewById(R.id.btn_retry);
        }
    }
}
