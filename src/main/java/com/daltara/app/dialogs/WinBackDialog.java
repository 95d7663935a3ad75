/*
 * Shows a short win-back popup with a value passed in by the caller and plays the win-back sound
 * when it is created. It closes itself 2000 ms after its view is built, or as soon as it pauses,
 * so it never outlives the screen that showed it. showWinBack has no tag check, so each call shows
 * a new popup.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.utils.SoundManager;

public class WinBackDialog extends BaseDialogFragment {

    public final static String TAG = "j";

    public static void showWinBack(FragmentManager fragmentManager, int value) {

        Bundle args = new Bundle();
        args.putInt("EXTRA_WIN_BACK_VALUE", value);

        DialogFragment winBackDialog = new WinBackDialog();
        winBackDialog.setArguments(args);

        winBackDialog.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The sound starts in onCreate, before the view exists, so it plays as the popup appears.
        SoundManager.getInstance(getContext()).playSound(R.raw.win_back);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for a window sized to its content in both directions, in place of the default
            // dialog width.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_losing_win_back, container, false);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Closing on pause means leaving the screen ends the popup instead of keeping it for when
        // the user comes back.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The value is written as a plain number, so 50 shows as "50".
        int winBackValue = getArguments().getInt("EXTRA_WIN_BACK_VALUE");

        TextView tvdWinBackValue = (TextView) view.findViewById(R.id.tvdLosingWinBackValue);
        tvdWinBackValue.setText(String.valueOf(winBackValue));

        // The timer is posted on the popup's own view and closes it after two seconds with no user
        // action.
        view.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {

                        dismiss();
                    }
                },
                2000
        );
    }
}
