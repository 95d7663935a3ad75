/*
 * Asks the user for the account fields that are still missing, plus an email, and sends them to
 * the server. onCreate reads the stored account from preferences. onViewCreated shows only the
 * inputs whose stored value is null or zero, and the next button copies only those inputs into
 * editedAccount before sending. The birthday field opens BirthdayDialog, whose result arrives in
 * onActivityResult as milliseconds that are kept in birthDateMillis and shown formatted.
 * showForEmail puts the email in the arguments and shows the dialog in the parent fragment's child
 * fragment manager.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ourcartapp.R;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.widgets.HintSpinnerAdapter;
import com.daltara.app.widgets.StripePatternDrawable;

import il.co.taldatro.infrastructure.activity.NetworkActivity;

import java.text.DateFormat;
import java.util.Locale;

public class UpdateAccountDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    private static final String TAG = "o";

    private UpdateAccountViews views;

    private Account account;
    /**
     * Collects only the fields that account lacks, and it is the object sent with UPDATE_ACCOUNT.
     */
    private Account editedAccount = new Account();

    /**
     * Stays 0 until a date is picked, so if the birthday is missing and never chosen, 0 is written
     * into editedAccount.
     */
    private long birthDateMillis;
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    public static void showForEmail(Fragment parentFragment, String email) {
        // Both the lookup and show use the parent's child fragment manager, so the duplicate check
        // applies per parent fragment.
        if (parentFragment.getChildFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_EMAIL, email);

            UpdateAccountDialog dialog = new UpdateAccountDialog();
            dialog.setArguments(arguments);
            dialog.show(parentFragment.getChildFragmentManager(), TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK updates the date, and a missing EXTRA_DATE reads as
        // 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            birthDateMillis = data.getLongExtra("EXTRA_DATE", 0);
            views.birthdayField.setText(dateFormat.format(birthDateMillis));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                try {
                    // Update or initialize the account object
                    if (account.getZipCode() == null)
                        editedAccount.setZipCode(views.zipField.getText().toString().trim());

                    if (account.getBirthDate() == 0)
                        editedAccount.setBirthDate(birthDateMillis);

                    if (account.getGender() == null)
                        editedAccount.setGender(views.genderSpinner.getSelectedItem().toString());

                    // If the selected text is not a number, parseInt throws and the generic catch
                    // below shows an error toast without dismissing.
                    if (account.getHouseholdSize() == null)
                        editedAccount.setHouseholdSize(Integer.parseInt(views.householdSpinner.getSelectedItem().toString()));

                    // The email is sent as its own Account through CLAIM_CASH_OUT_PRIZE before the
                    // profile goes out as UPDATE_ACCOUNT. If the host is not a NetworkActivity,
                    // nothing is sent but the dialog still dismisses.
                    if (getActivity() instanceof NetworkActivity) {
                        Account emailHolder = new Account(views.emailField.getText().toString().trim());
                        ((NetworkActivity) getActivity()).executeRequest(RequestCodes.CLAIM_CASH_OUT_PRIZE, null, emailHolder);

                        ((NetworkActivity) getActivity()).executeRequest(RequestCodes.UPDATE_ACCOUNT, null, editedAccount);
                    }

                    // Reached only if nothing above threw, so a failed step keeps the user's
                    // entries on screen.
                    dismiss();
                } catch (CodedException e) {
                    // The toast shows whatever getCode returns. Anything else thrown in the block
                    // falls through to the general error message.
                    Toast.makeText(getActivity(), e.getCode(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.edt_birthday:
                // Passes the current birthDateMillis, which is 0 until a date has been chosen.
                BirthdayDialog.showFromFragment(this, birthDateMillis);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the view exists. onViewCreated and onClick both dereference it, so the
        // preference must hold an account.
        account = PreferenceHelper.getInstance(getContext()).getObject(R.string.pref_account, Account.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // getWindow can return null, so the striped background is set only when a window exists.
        if (window != null)
            window.setBackgroundDrawable(new StripePatternDrawable(getContext()));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new UpdateAccountViews(view);

        // Initializes the email always
        views.emailField.setText(getArguments().getString(EXTRA_EMAIL));

        views.zipField.setVisibility(account.getZipCode() == null ? View.VISIBLE : View.GONE);
        views.birthdayField.setVisibility(account.getBirthDate() == 0 ? View.VISIBLE : View.GONE);
        views.birthdayField.setOnClickListener(this);

        views.genderSpinner.setVisibility(account.getGender() == null ? View.VISIBLE : View.GONE);
        views.genderSpinner.setAdapter(new HintSpinnerAdapter(getContext(), R.layout.list_item_spinner,
                getResources().getStringArray(R.array.genders)));
        // The starting selection is the adapter's count, one past the last index the adapter
        // reports. The household spinner below does the same.
        views.genderSpinner.setSelection(views.genderSpinner.getAdapter().getCount());

        views.householdSpinner.setVisibility(account.getHouseholdSize() == null ? View.VISIBLE : View.GONE);
        views.householdSpinner.setAdapter(new HintSpinnerAdapter(getContext(), R.layout.list_item_spinner,
                getResources().getStringArray(R.array.household_sizes)));
        views.householdSpinner.setSelection(views.householdSpinner.getAdapter().getCount());

        views.nextButton.setOnClickListener(this);
    }

    private class UpdateAccountViews {
        private final TextView birthdayField;
        private final Spinner genderSpinner;
        private final Spinner householdSpinner;
        private final EditText zipField;
        private final EditText emailField;
        private final View nextButton;

        public UpdateAccountViews(View view) {
            emailField = (EditText) view.findViewById(R.id.edt_email);
            zipField = (EditText) view.findViewById(R.id.edt_zip);
            // AllCaps upper-cases the zip as it is typed, so lowercase letters are stored in upper
            // case.
            zipField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            birthdayField = (TextView) view.findViewById(R.id.edt_birthday);
            householdSpinner = (Spinner) view.findViewById(R.id.edt_household);
            genderSpinner = (Spinner) view.findViewById(R.id.edt_gender);
            nextButton = view.findViewById(R.id.btn_next);
        }
    }
}
