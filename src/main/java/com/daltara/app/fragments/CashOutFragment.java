/*
 * Shows the cash-out prize and its coin cost and, when the coin balance covers that cost, an email
 * form whose confirmation sends a claim request through the host NetworkActivity. onCreate gathers
 * the balance manager, application settings, stored account and prize. onViewCreated builds the
 * view holder, renders once and then registers with the balance manager, which onDestroyView
 * undoes. Callbacks from the balance manager (onIntPair) and a fetched prize (onResponse) both
 * re-render through refreshView. refreshView reads the holder, so it relies on onViewCreated
 * having run. The prize is carried across recreation as JSON in the saved state.
 */
package com.daltara.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.dialogs.UpdateAccountDialog;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.listeners.IntPairListener;
import com.daltara.app.model.json.CashOutPrizePOJO;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.FormValidator;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.activity.NetworkActivity;

public class CashOutFragment extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener, Response.Listener<CashOutPrizePOJO>, IntPairListener {
    public static final String TAG = "b";

    private CashOutHolder holder;
    private BalanceManager balanceManager;
    private Settings settings;
    private Account account;
    private CashOutPrizePOJO prize;

    /**
     * Re-renders from the current prize, settings and balance. A null prize leaves the prize text
     * as it was, while the cost text is refreshed on every call. The convert button gets this
     * fragment as its click listener only in the branch that shows the form.
     */
    void refreshView() {
        if (prize != null) {
            holder.prizeText.setText(prize.getTitle());
        }

        // The cost shown is the cash-out value from the settings' coin menu, the same value the
        // balance is compared against below.
        holder.costText.setText(getString(R.string.convert_7500_stars_into_a, settings.getCoinMenu().getCashOut()));

        // Exactly as many coins as the cost are enough: with a cost of 100 and 100 coins, the
        // convert form is shown.
        if (balanceManager.getBalance().getCoins() >= settings.getCoinMenu().getCashOut()) {
            holder.convertLayout.setVisibility(View.VISIBLE);
            holder.convertButton.setOnClickListener(this);
            holder.descriptionText.setText(R.string.enter_your_email_and_press_convert_to_receive_your_gift_card);
            holder.descriptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            holder.descriptionText.setText(R.string.dont_have_enuogh_stars_yet);
            holder.descriptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_red));
            holder.convertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both coin values are ignored because refreshView re-reads the balance itself. runOnUiThread
     * runs the update at once when already on the UI thread and posts it otherwise, since views
     * may only be changed there.
     */
    @Override
    public void onIntPair(int storedCoins, int newCoins) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    /**
     * Keeping the response in the prize field also means onSaveInstanceState will store it.
     */
    @Override
    public void onResponse(CashOutPrizePOJO response) {
        prize = response;
        refreshView();
    }

    /**
     * Validates the trimmed email. A CodedException shows its code in a short toast and yields
     * false; any other exception also yields false, without a message.
     */
    protected boolean validateEmail() {
        try {
            FormValidator.validateEmail(holder.emailInput.getText().toString().trim());
            return true;
        } catch (CodedException ce) {
            Toast.makeText(getActivity(), ce.getCode(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends CLAIM_CASH_OUT_PRIZE with the trimmed email. Cancel does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((NetworkActivity) getActivity()).executeRequest(RequestCodes.CLAIM_CASH_OUT_PRIZE, null, new Account(holder.emailInput.getText().toString().trim()));
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the convert button, and only after the email validates. An incomplete
        // profile opens the account update dialog with the untrimmed text. Otherwise a
        // confirmation dialog shows the text, and both of its buttons come back to
        // onClick(DialogInterface, int).
        if (v.getId() == R.id.btn_convert && validateEmail()) {
            if (account.isProfileIncomplete()) {
                UpdateAccountDialog.showForEmail(this, holder.emailInput.getText().toString());
            } else {
                //lets ask the user to confirm is email ids
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setPositiveButton(R.string.confirm, this);
                builder.setNegativeButton(R.string.cancel, this);
                builder.setTitle(R.string.confirm_email);
                builder.setMessage(holder.emailInput.getText());
                builder.create().show();

            }
            // Tracked as soon as the email validates, whichever dialog opens, so this counts
            // started attempts rather than confirmed claims.
            AnalyticsTracker.track("Cash Out Started", new Object[0]);
            AnalyticsTracker.track("Cash Out Started");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceHelper prefs = PreferenceHelper.getInstance(getContext());
        balanceManager = BalanceManager.getInstance(getContext());
        settings = ((MyApplication) getContext().getApplicationContext()).getSettings();
        account = prefs.getObject(R.string.pref_account, Account.class);

        // A restored fragment reads the JSON that onSaveInstanceState wrote under "prize"; a fresh
        // one starts from the settings' cash-out prize.
        prize = (savedInstanceState != null) ? JsonHelper.fromJson(savedInstanceState.getString("prize"), CashOutPrizePOJO.class) : settings.getCashoutPrize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cashout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        balanceManager.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("prize", JsonHelper.toJson(prize));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        holder = new CashOutHolder(view);

        refreshView();
        // Registered after the holder is built and the first render is done, so a balance callback
        // has a holder to draw into. onDestroyView removes the registration.
        balanceManager.addListener(this);
    }

    /**
     * Looks up the fragment_cashout views once per created view, so refreshView and the click
     * handlers reuse them.
     */
    private static class CashOutHolder {
        private final TextView costText;
        private final TextView descriptionText;
        private final TextView prizeText;
        private final View convertButton;
        private final View convertLayout;
        private final EditText emailInput;

        public CashOutHolder(View root) {
            costText = (TextView) root.findViewById(R.id.txt_cost);
            descriptionText = (TextView) root.findViewById(R.id.txt_description);
            prizeText = (TextView) root.findViewById(R.id.txt_prize);
            emailInput = (EditText) root.findViewById(R.id.edt_email);
            convertButton = root.findViewById(R.id.btn_convert);
            convertLayout = root.findViewById(R.id.lyt_convert);
        }
    }
}
