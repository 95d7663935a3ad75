/*
 * Tells the user they lack coins, in a window 80% as wide as the display and placed at the bottom
 * centre. It shows at most one copy per fragment manager, and its single button closes it.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ourcartapp.R;

public class NotEnoughCoinsDialog extends BaseDialogFragment implements View.OnClickListener {

    public final static String TAG = "k";

    public static void showNotEnoughCoins(FragmentManager fragmentManager) {

        // Showing is skipped while a dialog with this tag is registered, so repeated taps don't
        // stack popups.
        if (fragmentManager.findFragmentByTag(NotEnoughCoinsDialog.TAG) == null) {

            NotEnoughCoinsDialog dialog = new NotEnoughCoinsDialog();
            dialog.show(fragmentManager, NotEnoughCoinsDialog.TAG);
        }
    }

    @Override
    public void onClick(View view) {

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        final Window window = dialog.getWindow();
        if (window != null) {
            final Point point = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(point);

            // The width comes from the display size: a 1080 px wide display gives 864 px, with the
            // height following the content.
            window.setLayout((int) (point.x * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_not_enough_coins, container, false);

        final View btnGotIt = view.findViewById(R.id.btn_got_it);
        btnGotIt.setOnClickListener(this);
        btnGotIt.setActivated(true);

        return view;
    }

}
