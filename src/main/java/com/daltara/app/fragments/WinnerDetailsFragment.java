/*
 * Collects a prize winner's contact details, along with any profile fields the saved account still
 * lacks, and hands both to the confirmation step. onCreate loads the stored account and winner
 * from preferences. onViewCreated fills the form from the winner and shows the birthday, gender
 * and household inputs only where the account has no value. The next button runs validateAndFill
 * before submit: the form is written back into the winner, and only the missing account fields go
 * into updatedAccount. The birthday is picked in a dialog whose result arrives in onActivityResult
 * and is kept in birthdayMillis.
 */
package com.daltara.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ourcartapp.R;
import com.daltara.app.dialogs.BirthdayDialog;
import com.daltara.app.dialogs.WonPrizeDialog;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.model.json.Winner;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.widgets.HintSpinnerAdapter;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Locale;

public class WinnerDetailsFragment extends ClickDelegateFragment implements View.OnClickListener {
    public static final String TAG = "f";
    private Winner winner;
    private Account account;
    /**
     * Holds only the account fields this form supplies; it starts empty and is passed on empty
     * when the account already had every value.
     */
    private Account updatedAccount = new Account();
    private WinnerDetailsViews views;

    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    /**
     * Zero means no birthday has been chosen yet.
     */
    private long birthdayMillis;

    /**
     * The sweepstake id travels in the arguments so submit can hand it to the confirmation
     * fragment.
     */
    public static ClickDelegateFragment newInstance(String currentSweepstakeId) {
        ClickDelegateFragment fragment = new WinnerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("com.daltara.app.EXTRA_SWEEPSTAKE_ID", currentSweepstakeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_winner_details, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new WinnerDetailsViews(view);

        // Falls back to the account email when the winner record has none.
        views.email.setText(winner.getEmail() == null ? account.getEmail() : winner.getEmail());
        views.fullName.setText(winner.getName());
        views.address.setText(winner.getStreet());
        views.house.setText(winner.getApt());
        views.city.setText(winner.getCity());
        final String[] states = getResources().getStringArray(R.array.usa_states);
        // indexOf gives -1 when the winner's state is missing or not in the list.
        int pos = Arrays.asList(states).indexOf(winner.getState());
        views.state.setAdapter(new HintSpinnerAdapter(getContext(), R.layout.list_item_spinner, states));
        // With no match, the selection goes to the adapter's count, the position past its last
        // reported item, instead of a real state.
        views.state.setSelection(pos == -1 ? views.state.getAdapter().getCount() : pos);
        views.zip.setText(winner.getZip());
        views.phone.setText(winner.getTel());
        views.notes.setText(winner.getNotes());


        // Restores the date text when the view is rebuilt while the fragment still holds a chosen
        // birthday.
        if (birthdayMillis != 0)
            views.birthday.setText(dateFormat.format(birthdayMillis));
        // Each optional input is visible only when the account lacks that value; validateAndFill
        // tests the same conditions, so only visible inputs are copied into updatedAccount.
        views.birthday.setVisibility(account.getBirthDate() == 0 ? View.VISIBLE : View.GONE);
        views.birthday.setOnClickListener(this);

        views.gender.setVisibility(account.getGender() == null ? View.VISIBLE : View.GONE);
        views.gender.setAdapter(new HintSpinnerAdapter(getContext(), R.layout.list_item_spinner, getResources().getStringArray(R.array.genders)));
        // Starts on the position past the last reported item, as the state spinner does when
        // nothing matches.
        views.gender.setSelection(views.gender.getAdapter().getCount());

        views.household.setVisibility(account.getHouseholdSize() == null ? View.VISIBLE : View.GONE);
        views.household.setAdapter(new HintSpinnerAdapter(getContext(), R.layout.list_item_spinner, getResources().getStringArray(R.array.household_sizes)));
        views.household.setSelection(views.household.getAdapter().getCount());


        views.nextButton.setOnClickListener(this);
    }

    //instantiated in onViewCreated()
    private class WinnerDetailsViews {
        private final EditText fullName;
        private final EditText email;
        private final EditText address;
        private final EditText house;
        private final EditText city;
        private final Spinner state;
        private final EditText zip;
        private final EditText phone;
        private final EditText notes;
        private final TextView birthday;
        private final Spinner household;
        private final Spinner gender;
        private final View nextButton;

        private WinnerDetailsViews(View view) {
            fullName = (EditText) view.findViewById(R.id.edt_full_name);
            email = (EditText) view.findViewById(R.id.edt_email);
            address = (EditText) view.findViewById(R.id.edt_address);
            house = (EditText) view.findViewById(R.id.edt_house);
            city = (EditText) view.findViewById(R.id.edt_city);
            state = (Spinner) view.findViewById(R.id.edt_state);
            zip = (EditText) view.findViewById(R.id.edt_zip);
            zip.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            phone = (EditText) view.findViewById(R.id.edt_phone);
            notes = (EditText) view.findViewById(R.id.edt_notes);
            birthday = (TextView) view.findViewById(R.id.edt_birthday);
            household = (Spinner) view.findViewById(R.id.edt_household);
            gender = (Spinner) view.findViewById(R.id.edt_gender);
            nextButton = view.findViewById(R.id.btn_next);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Submits only when every step of filling finished without an exception.
                if (validateAndFill()) {
                    submit();
                }
                break;
            case R.id.edt_birthday :
                // Opens the picker at the current choice; its result comes back through
                // onActivityResult.
                BirthdayDialog.showFromFragment(this, birthdayMillis);
                break;
        }
    }

    private void submit() {
        // Nothing happens unless the click target is a WonPrizeDialog, since that dialog is what
        // shows the next fragment.
        if (getClickTarget() instanceof WonPrizeDialog) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the confirmation fragment replaces this form.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            final String sweepstakeId = getArguments().getString("com.daltara.app.EXTRA_SWEEPSTAKE_ID");
            ((WonPrizeDialog)getClickTarget()).showFragment(WinnerConfirmationFragment.newInstance(sweepstakeId, winner, updatedAccount), true);
        }
    }

    private boolean validateAndFill() {
        // Fields set before an exception stay on the winner, so a failed attempt can leave it
        // partly updated.
        boolean valid = true;
        try {
            winner.setName(views.fullName.getText().toString().trim());
            winner.setEmail(views.email.getText().toString().trim());
            winner.setStreet(views.address.getText().toString().trim());
            winner.setApt(views.house.getText().toString().trim());
            winner.setCity(views.city.getText().toString().trim());
            // The selected spinner item is stored as its text, whatever entry is selected.
            winner.setState(views.state.getSelectedItem().toString());
            winner.setZip(views.zip.getText().toString().trim());
            winner.setTel(views.phone.getText().toString().trim());
            winner.setNotes(views.notes.getText().toString().trim());
            // Country is the same for every winner; the state choices come from the usa_states
            // array.
            winner.setCountry("USA");

            if (this.account.getBirthDate() == 0) {
                updatedAccount.setBirthDate(birthdayMillis);
            }
            if (this.account.getGender() == null) {
                updatedAccount.setGender(views.gender.getSelectedItem().toString());
            }
            if (this.account.getHouseholdSize() == null) {
                // Positions are zero-based, so the first entry (position 0) is saved as household
                // size 1, the second as 2.
                updatedAccount.setHouseholdSize(Integer.valueOf(views.household.getSelectedItemPosition() + 1));
            }
            if (this.account.getZipCode() == null) {
                // Reuses the zip just typed for the winner, as the form has no separate account
                // zip input.
                updatedAccount.setZipCode(winner.getZip());
            }

        } catch (CodedException ex) {
            // A CodedException shows its own code; any other exception shows the general error
            // message instead.
            Toast.makeText(getActivity(), ex.getCode(), Toast.LENGTH_LONG).show();
            valid = false;
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects are read here before any view exists; onViewCreated uses them without null
        // checks, so both must already be stored.
        PreferenceHelper preferences = PreferenceHelper.getInstance(getContext());
        this.account = preferences.getObject(R.string.pref_account, Account.class);
        this.winner = preferences.getObject(R.string.pref_winner, Winner.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 is handled; results for any other code are ignored.
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    // The picked date arrives in milliseconds under EXTRA_DATE, defaulting to 0,
                    // the not-chosen value.
                    this.birthdayMillis = data.getLongExtra("EXTRA_DATE", 0);
                    views.birthday.setText(dateFormat.format(this.birthdayMillis));
                }
                break;
            default:
                break;
        }
    }
}
