/*
 * Congratulates the user on reaching a level and shows that level's coin bonus, taken from the
 * application settings. showLevelUp passes the level number and avoids showing a second copy while
 * one is registered. Dismissing the dialog in any way settles the level-up reward through the
 * session.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.BalanceManager;

public class LevelUpDialog extends BaseDialogFragment implements View.OnClickListener {

    public final static String TAG = "i";

    public static void showLevelUp(FragmentManager fm, int level) {
        if (fm.findFragmentByTag(TAG) == null) {
            Bundle args = new Bundle();
            args.putInt("level", level);
            LevelUpDialog dialog = new LevelUpDialog();
            dialog.setArguments(args);
            dialog.show(fm, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing here leads to onDismiss, which claims the reward.
        this.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_level_up, container, false);
        Bundle args = getArguments();
        MyApplication application = (MyApplication) getContext().getApplicationContext();
        Settings appPocketLotSettings = application.getSettings();

        // Settings levels are indexed from zero while level numbers start at one, so reaching
        // level 5 reads entry 4.
        Settings.Level level = appPocketLotSettings.getLevel(args.getInt("level") - 1);

        final TextView bonusText = (TextView) view.findViewById(R.id.txt_bonus);
        bonusText.setText(getString(R.string.number_coins, level.getBonus()));

        TextView txtLevel = (TextView) view.findViewById(R.id.txt_level);
        txtLevel.setText(getString(R.string.you_reached_level_number_and_earned, args.getInt("level")));

        view.findViewById(R.id.btn_claim).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Claims the level-up reward when the user dismisses the dialog, by the button or back
        // press alike. When the screen closes under the dialog, this runs after the dialog has
        // left its activity, and the reward stays pending for a later claim.
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getSession().settleAction(BalanceManager.RewardAction.LEVEL_UP);
        }
    }
}
