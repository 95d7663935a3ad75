/*
 * Daily bonus dialog. It reads the stored DailyBonus JSON from preferences and the Settings from
 * the application object, and works out the stars for each day from the settings' bonus menu. It
 * draws a five-day window around the current streak, with the days reached so far highlighted. Any
 * dismissal clears the stored changed flag and settles the DAILY reward through the host's balance
 * session.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.DailyBonus;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.PreferenceHelper;

import java.util.Collections;
import java.util.HashMap;

public class DailyBonusDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "d";
    private DailyBonus bonus;
    private Settings settings;

    // days missing from the menu get the stars of the highest listed day
    private int getStarsForDay(int day) {
        HashMap<Integer, Integer> menu = settings.getDailyBonusMenu();
        // Example: with the menu {1:5, 2:10, 5:20}, day 2 gives 10 and day 3 gives 20, the value
        // of the highest key. An empty menu makes Collections.max throw.
        int defaultStars = menu.get(Collections.max(menu.keySet()));
        return menu.containsKey(day) ? menu.get(day) : defaultStars;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);

        PreferenceHelper preferences = PreferenceHelper.getInstance(getActivity());

        settings = ((MyApplication) getContext().getApplicationContext()).getSettings();
        bonus = new Gson().fromJson(preferences.getString(R.string.pref_daily_bonus, ""), DailyBonus.class);

        // Tracked once per fragment creation, using the star count for the current streak day.
        AnalyticsTracker.track("Daily Bonus Viewed", "Stars Amount", getStarsForDay(bonus.getStreak()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_bonus, container, false);

        view.findViewById(R.id.btn_claim).setOnClickListener(this);

        int streak = bonus.getStreak();

        // Example: streak 7 gives level (6 % 5) = 1 and a first day of (6 / 5) * 5 + 1 = 6, so
        // days 6 to 10 are shown with the first two highlighted.
        int currentLevel = (streak - 1) % 5;
        int firstDayOfWeek = (((streak - 1) / 5) * 5) + 1;

        ((TextView) view.findViewById(R.id.txt_coins))
                .setText(getString(R.string.number_coins, getStarsForDay(streak)));

        ViewGroup daysLayout = (ViewGroup) view.findViewById(R.id.lyt_days);
        ((LevelListDrawable) daysLayout.getBackground()).setLevel(currentLevel);

        // i is the child's position among all children of lyt_days, not only the day cells, so the
        // day number and highlight depend on where each day cell sits.
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            View child = daysLayout.getChildAt(i);

            if (child.getId() == R.id.lyt_day) {
                int accentColor = ContextCompat.getColor(getContext(), R.color.primary);
                TextView dayTextView = (TextView) child.findViewById(R.id.txt_day);
                // Cells at or before the current level are drawn in white, and later ones use the
                // primary color.
                dayTextView.setTextColor(currentLevel >= i ? Color.WHITE : accentColor);

                int day = firstDayOfWeek + i;
                dayTextView.setText(getString(R.string.day_number, day));

                TextView starsTextView = (TextView) child.findViewById(R.id.txt_stars);
                starsTextView.setText(String.valueOf(getStarsForDay(day)));
                starsTextView.setTextColor(currentLevel >= i ? Color.WHITE : accentColor);
            }
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including back and outside taps, so the reward is settled
        // however the dialog closes.
        PreferenceHelper.getInstance(getActivity()).put(R.string.pref_daily_bonus_changed, false);
        getSession().settleAction(BalanceManager.RewardAction.DAILY);
    }
}
