/*
 * Shows the player's level and experience in an ExperienceBar fed by the shared BalanceManager.
 * onViewCreated seeds the bar from the current balance, makes this fragment the manager's XP
 * listener and then calls grantAllActions for XP. Later values arrive through onValuesChanged,
 * which draws on the UI thread. Level-up dialogs are wired only between onResume and onPause, and
 * a tap on the bar opens the experience dialog.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ourcartapp.R;
import com.daltara.app.dialogs.ExperienceDialog;
import com.daltara.app.dialogs.LevelUpDialog;
import com.daltara.app.listeners.FiveValueListener;
import com.daltara.app.model.json.Balance;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.widgets.ExperienceBar;

public class ExperienceFragment extends Fragment implements View.OnClickListener, FiveValueListener {
    private BalanceManager experienceManager;
    private ExperienceHolder holder;

    @Override
    public void onClick(View view) {
        // The dialog is told which view was tapped by its id; only the bar has this fragment as
        // its click listener.
        ExperienceDialog.showExperience(getChildFragmentManager(), view.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        experienceManager = BalanceManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_experience_bar, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with setXpListener(this) in onViewCreated. Once the view is gone, balance
        // changes must stop reaching the bar.
        experienceManager.setXpListener(null);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cleared on pause so that no level-up dialog is requested through this listener while
        // paused; onResume sets it again.
        holder.bar.setOnLevelUpListener(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        holder.bar.setOnLevelUpListener(new ExperienceBar.LevelUpListener() {
            @Override
            public void onLevelUp(int level, int bonus) {
                LevelUpDialog.showLevelUp(getChildFragmentManager(), level);
            }
        });
    }

    /**
     * All five values go straight to the bar, including animate, so the bar decides whether to
     * animate.
     */
    @Override
    public void onValuesChanged(final int level, final int xp, final int xpMax, final int bonus, final boolean animate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.bar.updateExperience(level, xp, xpMax, bonus, animate);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Balance balance = experienceManager.getBalance();

        holder = new ExperienceHolder(view);
        holder.bar.setExperience(balance.getLevel(), balance.getXp(), balance.getXpMax());
        holder.bar.setOnClickListener(this);

        experienceManager.setXpListener(this);
        // Called after setXpListener, so any values it reports through that listener reach this
        // bar.
        experienceManager.grantAllActions(BalanceManager.RewardType.XP);
    }

    private class ExperienceHolder {
        ExperienceBar bar;

        public ExperienceHolder(View view) {
            bar = (ExperienceBar) view.findViewById(R.id.lyt_experience);
        }
    }
}
