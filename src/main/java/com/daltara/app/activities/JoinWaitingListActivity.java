/*
 * Collects a full name and an email and submits them to join the waiting list. A submit click runs
 * validateForm, and only if both fields pass is buildWaitingList serialized to JSON with Gson and
 * sent as the JOIN_WAITING_LIST request body. The success callback shows a confirmation and goes
 * back. Both methods read the trimmed field text, so the values checked are the values sent.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ourcartapp.R;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.model.json.account.WaitingList;
import com.daltara.app.utils.AccountHelper;
import com.daltara.app.utils.FormValidator;
import com.daltara.app.widgets.StripePatternDrawable;
import com.daltara.app.utils.network.RequestCodes;

/**
 * Display activity for user to join to waiting list
 */
public class JoinWaitingListActivity extends BaseActivity implements View.OnClickListener {

    /****IDs******************************************************************/
    private final FormViews views = new FormViews();

    /**
     * Returns true only when both validators return without throwing. A CodedException shows its
     * code in a toast and any other exception shows a general error; either case returns false.
     */
    private boolean validateForm() {
        try {
            FormValidator.validateFullName(views.nameField.getText().toString().trim());
            FormValidator.validateEmail(views.emailField.getText().toString().trim());
            return true;
        } catch (CodedException e) {
            Toast.makeText(this, e.getCode(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private WaitingList buildWaitingList() {
        WaitingList model = new WaitingList();
        model.setEmail(views.emailField.getText().toString().trim());
        model.setFullName(views.nameField.getText().toString().trim());
        return model;
    }

    @Override
    public <T> void onRequestSuccess(int requestId, T result) {
        super.onRequestSuccess(requestId, result);
        if (requestId == RequestCodes.JOIN_WAITING_LIST) {
            Toast.makeText(this, "You\u2019re on the waiting list!", Toast.LENGTH_LONG).show();
            // Leaves the form once the server has accepted the entry.
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (validateForm()) {
                // The request carries no URL arguments; the JSON string is the payload.
                executeRequest(RequestCodes.JOIN_WAITING_LIST, null, new Gson().toJson(buildWaitingList()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new StripePatternDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_waiting_list);
        views.nameField = (EditText) findViewById(R.id.edt_full_name);
        views.emailField = (EditText) findViewById(R.id.edt_email);
        // The email field is prefilled with the Google account name from AccountHelper; the user
        // can still edit it before validation.
        views.emailField.setText(AccountHelper.getGoogleAccountName(this));
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /****Static classes*******************************************************/
    private static class FormViews {
        public EditText nameField;
        public EditText emailField;
    }
}
