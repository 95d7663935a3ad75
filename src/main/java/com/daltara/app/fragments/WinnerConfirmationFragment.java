/*
 * Shows the final step of a prize claim: the winner's entered details plus any account fields that
 * are set, as read-only text. Winner, account and sweepstake id arrive as arguments, the first two
 * as JSON built by newInstance, and are parsed in onCreate. The finish button stores the winner in
 * preferences, sends an account update when the profile is not empty and then the claim request,
 * dismisses the enclosing dialog and records analytics. The back button asks the enclosing
 * WonPrizeDialog to step back. Both buttons reach that dialog through the ClickDelegateFragment
 * click target.
 */
package com.daltara.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.dialogs.WonPrizeDialog;
import com.daltara.app.model.json.Winner;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.activity.NetworkActivity;

import java.text.DateFormat;
import java.util.Locale;

public class WinnerConfirmationFragment extends ClickDelegateFragment implements View.OnClickListener {

    public static final String TAG = "e";

    private Winner winner;

    private Account account;

    private String sweepstakeId;

    private PreferenceHelper preferences;

    /**
     * Hides the soft keyboard for this fragment's window; getView is set here because onCreateView
     * always inflates a layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Builds one "label: value" line per field, with street and apartment on one line joined by a
     * comma. The seven winner lines are always added, so there is always a final newline for
     * deleteCharAt to remove. When birth date is 0 and gender and household size are null, the
     * text ends with the phone line.
     */
    private String buildDetailsText() {
        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.full_name)).append(": ").append(winner.getName()).append("\n");
        sb.append(getString(R.string.email)).append(": ").append(winner.getEmail()).append("\n");
        sb.append(getString(R.string.address)).append(": ").append(winner.getStreet()).append(", ").append(winner.getApt()).append("\n");
        sb.append(getString(R.string.city)).append(": ").append(winner.getCity()).append("\n");
        sb.append(getString(R.string.state)).append(": ").append(winner.getState()).append("\n");
        sb.append(getString(R.string.zip_code)).append(": ").append(winner.getZip()).append("\n");
        sb.append(getString(R.string.phone_number)).append(": ").append(winner.getTel()).append("\n");

        // A birth date of 0 counts as unset; otherwise the long value is boxed and DateFormat
        // formats it as milliseconds since the epoch, in the long style of the default locale.
        if (account.getBirthDate() != 0) {
            DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            sb.append(getString(R.string.birthday)).append(": ").append(format.format(account.getBirthDate())).append("\n");
        }

        if (account.getGender() != null) {
            sb.append(getString(R.string.gender)).append(": ").append(account.getGender()).append("\n");
        }

        if (account.getHouseholdSize() != null) {
            sb.append(getString(R.string.household_size)).append(": ").append(account.getHouseholdSize()).append("\n");
        }


        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (getClickTarget() instanceof WonPrizeDialog) {
                    ((WonPrizeDialog)getClickTarget()).navigateBack();
                }
                break;

            case R.id.btn_finish:
                // The button is disabled at once, so a second tap cannot send the requests again.
                v.setEnabled(false);

                // The winner is stored in preferences before any request is sent.
                preferences.put(R.string.pref_winner, winner);

                if (getActivity() instanceof NetworkActivity) {

                    // Both requests go out only when the host is a NetworkActivity; the account
                    // update comes first and is skipped when the profile is empty.
                    if (!account.isProfileEmpty()) {
                        ((NetworkActivity)getActivity()).executeRequest(RequestCodes.UPDATE_ACCOUNT, null, account);
                    }

                    ((NetworkActivity)getActivity()).executeRequest(RequestCodes.CLAIM_PRIZE, new String[] { sweepstakeId }, winner);
                }

                // The dialog is dismissed whether or not the requests were sent.
                if (getClickTarget() instanceof WonPrizeDialog) {
                    ((WonPrizeDialog)getClickTarget()).dismiss();
                }

                AnalyticsTracker.track("Claim Prize Completed");
                AnalyticsTracker.incrementProfileProperty("Claim Prize Completed");
                AnalyticsTracker.registerSuperProperty("Used Claim Prize", true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read without null checks, so this fragment must be created through
        // newInstance.
        String winnerJson = getArguments().getString("EXTRA_WINNER");
        winner = JsonHelper.fromJson(winnerJson, Winner.class);

        String accountJson = getArguments().getString("EXTRA_ACCOUNT");
        account = JsonHelper.fromJson(accountJson, Account.class);

        sweepstakeId = getArguments().getString("com.daltara.app.EXTRA_SWEEPSTAKE_ID");

        preferences = PreferenceHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_winner_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConfirmationViewHolder views = new ConfirmationViewHolder(view);

        views.finishButton.setOnClickListener(this);
        views.backButton.setOnClickListener(this);

        views.detailsText.setText(buildDetailsText());
    }

    private static class ConfirmationViewHolder {

        private final View backButton;

        private final View finishButton;

        private final TextView detailsText;

        private ConfirmationViewHolder(View v) {
            backButton = v.findViewById(R.id.btn_back);
            finishButton = v.findViewById(R.id.btn_finish);
            detailsText = (TextView) v.findViewById(R.id.txt_details);
        }
    }

    /**
     * Winner and account are stored as JSON strings and parsed back in onCreate; the sweepstake id
     * is passed as given.
     */
    public static ClickDelegateFragment newInstance(String sweepstakeId, Winner winner, Account account) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ACCOUNT", JsonHelper.toJson(account));
        args.putString("EXTRA_WINNER", JsonHelper.toJson(winner));
        args.putString("com.daltara.app.EXTRA_SWEEPSTAKE_ID", sweepstakeId);

        WinnerConfirmationFragment fragment = new WinnerConfirmationFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
