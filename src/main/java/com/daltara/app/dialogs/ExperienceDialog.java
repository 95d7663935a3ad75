/*
 * Shows a popup under a given anchor view with the user's current level, the experience points
 * still needed for the next one, and one row per scoring action. Each row has a proportional bar,
 * and the rows are sorted from the highest value down. showExperience passes the anchor's view id
 * in the arguments, and onCreateDialog uses it to place the window. onCreateView reads the balance
 * from the session and the action values from the application settings. It hands the settings to
 * fillExperienceList, which ranks them with sortByValue and labels them with getActionLabel.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.Settings;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExperienceDialog extends BaseDialogFragment implements View.OnClickListener {

    public final static String TAG = "l";

    /**
     * Skips showing when a fragment with this tag is already registered, so repeated calls don't
     * stack copies of the popup.
     */
    public static void showExperience(FragmentManager fragmentManager, int anchor) {

        if (fragmentManager.findFragmentByTag(ExperienceDialog.TAG) == null) {
            Bundle args = new Bundle();
            args.putInt("anchor", anchor);
            ExperienceDialog experienceDialog = new ExperienceDialog();
            experienceDialog.setArguments(args);
            experienceDialog.show(fragmentManager, ExperienceDialog.TAG);
        }
    }

    @Override
    public void onClick(View v) {

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            Point size = new Point();
            int[] location = {0, 0};
            window.getWindowManager().getDefaultDisplay().getSize(size);
            // The anchor id must name a view in the host activity's layout, because its position
            // and height drive the placement.
            final View headerView = getActivity().findViewById(getArguments().getInt("anchor"));
            headerView.getLocationOnScreen(location);
            final int width = size.x;
            final int height = headerView.getHeight();
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.x = 0;
            // Puts the window's top edge just under the anchor: an anchor whose top is at 200 px
            // on screen and which is 120 px tall gives y = 320.
            wmlp.y = location[1] + height; //y position
            // This second gravity replaces the one set above, so the window ends up at the top and
            // centred horizontally, with x left at 0.
            wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The width is 80% of the display width, so a 1080 px display gives 864 px.
            wmlp.width = (int) (width * 0.8);
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(wmlp);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_experience, container, false);

        Balance balance = getSession().getBalance();

        // Any exception while building the action rows is swallowed here, so the title and
        // remaining-points text are still filled in below.
        try {
            MyApplication application = (MyApplication) getContext().getApplicationContext();
            Settings appPocketLotSettings = application.getSettings();
            fillExperienceList(appPocketLotSettings, view);
        } catch (Exception e) {

        }

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);

        txtTitle.setText(this.getString(R.string.your_current_level_is_number, balance.getLevel()));
        // Points left are xpMax minus xp: with 350 of 500 the text shows 150.
        txtDescription.setText(getString(R.string.number_experience_points_left_to_next_level,
                balance.getXpMax() - balance.getXp()));

        view.findViewById(R.id.btn_got_it).setOnClickListener(this);

        return view;
    }

    /**
     * Rebuilds the rows inside lyt_content from scratch, so calling it again never duplicates
     * rows.
     */
    private void fillExperienceList(Settings pocketLotSettings, View view) {

        ViewGroup experienceList = (ViewGroup) view.findViewById(R.id.lyt_content);
        experienceList.removeAllViews();

        int maxScore = 0;
        int minScore = 0;
        HashMap<String, Integer> xpSettings = pocketLotSettings.getXpMenu();

        // maxScore is the scale for every bar, because a row's bar grows in proportion to its
        // value against the largest one.
        for (Integer score : xpSettings.values()) {
            maxScore = Math.max(maxScore, score);
            minScore = Math.min(minScore, score);
        }

        Resources resources = getResources();
        int maxXPBarWidth = resources.getDimensionPixelSize(R.dimen.width_experience_popup_bar_max);
        int minXPBarWidth = resources.getDimensionPixelSize(R.dimen.width_experience_popup_bar_min);

        Map<String, Integer> sortedMap = sortByValue(xpSettings);

        for (Map.Entry<String, Integer> actionScore : sortedMap.entrySet()) {
            ViewGroup row = (ViewGroup) this.getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_item_experience, experienceList, false);

            TextView actionLabel = (TextView) row.findViewById(R.id.txt_action);
            actionLabel.setText(this.getActionLabel(actionScore.getKey()));
            TextView valueLabel = (TextView) row.findViewById(R.id.txt_experience);
            valueLabel.setText(this.getString(R.string.number_xp, actionScore.getValue()));

            View bar = row.findViewById(R.id.v_bar);
            ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
            // Multiplies before dividing so the integer result keeps precision. With a 20 px
            // minimum, a 100 px maximum and a largest value of 50, a value of 25 gives 20 + 25 *
            // 100 / 50 = 70 px, and the top row gets 120 px.
            layoutParams.width = minXPBarWidth + actionScore.getValue() * maxXPBarWidth / maxScore;
            experienceList.addView(row);
        }
    }

    /**
     * Turns the known action keys from settings into localized labels, and shows any other key as
     * it is.
     */
    private String getActionLabel(String rawData) {

        switch (rawData) {
            case "receipt":
                return getString(R.string.snap_a_receipt);
            case "product":
                return getString(R.string.snap_a_product);
            case "sweepstake":
                return getString(R.string.enter_a_sweepstake);
            case "dailyBonus":
                return getString(R.string.daily_bonus);
            default:
                return rawData;
        }
    }

    /**
     * Orders entries by value, largest first. Entries are copied into a LinkedHashMap, whose
     * insertion order keeps the sorted order when the caller iterates it, even though the declared
     * type is HashMap.
     */
    private static HashMap<String, Integer> sortByValue(HashMap<String, Integer> unsortedMap) {

        // 1. Convert Map to List of Map
        List<Map.Entry<String, Integer>> list = new LinkedList<>(unsortedMap.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator (descending by value)
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
                return (o1.getValue() > o2.getValue() ? -1 : 1);
            }
        });

        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        HashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
}
