/*
 * One-button help dialog for the camera screen, shown at most once per tag with the shared dialog
 * theme; pressing OK dismisses it.
 */
package com.daltara.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ourcartapp.R;

public class CameraHelpDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "c";

    public static void showHelp(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            CameraHelpDialog fragment = new CameraHelpDialog();
            // The style is set before show so that the no-title theme applies to the dialog
            // window.
            fragment.setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
            fragment.show(activity.getSupportFragmentManager(), TAG);
        }
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_camera_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The holder is used only to find the OK button, whose click goes to this fragment's
        // onClick.
        new OkButtonHolder(view).okButton.setOnClickListener(this);
    }

    public static class OkButtonHolder {
        private final View okButton;

        private OkButtonHolder(View v) {
            okButton = v.findViewById(R.id.btn_ok);
        }
    }
}
