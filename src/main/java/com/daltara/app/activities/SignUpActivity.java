/*
 * Collects sign-up details (name, email, birthday, gender, household size, an optional referral
 * code and agreement to the terms), validates them, and sends a sign-up request that reuses the
 * stored account's phone number. Validation failures surface as toasts. On sign-up success the
 * returned account is saved as verified, registration time and analytics are recorded, and
 * checkAppVersion runs. An UPGRADE success retries the settings request, and the settings success
 * that follows opens MainActivity as a fresh task. A sign-up error with API code 40911 reveals an
 * empty referral code field.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.ourcartapp.R;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.dialogs.BirthdayDialog;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.AccountHelper;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.FormValidator;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.widgets.HintSpinnerAdapter;
import com.daltara.app.widgets.StripePatternDrawable;

import il.co.taldatro.infrastructure.models.ApiError;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SignUpActivity
        extends BaseActivity
{

  /**
   * Number of requests that must still succeed before MainActivity opens; set to 1 on UPGRADE
   * success and decremented on each SETTINGS success.
   */
  private int pendingRequests;

  private SignUpViews views;

  /**
   * Loaded from preferences in onCreate to supply the phone number; replaced by the server's
   * account on sign-up success.
   */
  private Account account;

  private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG,
                                                             Locale.getDefault());

  /**
   * Chosen birthday in epoch millis, 0 until one is picked; passed to the birthday dialog and sent
   * with sign-up.
   */
  private long birthdayMillis;

  /**
   * The slide count travels as the "tour_slide" extra and is reported with the sign-up completed
   * event.
   */
  public static void start(Activity sender, int slides)
  {
    sender.startActivity(new Intent(sender 
                                    ,
                                    SignUpActivity.class).putExtra("tour_slide", slides));
  }

  private static class SignUpViews
  {

    private final Spinner householdSpinner;
    private final Spinner genderSpinner;
    private EditText fullNameField;
    private EditText emailField;
    private final TextView birthdayView;
    private EditText referralCodeField;
    private CheckBox termsCheckbox;

    public SignUpViews(Activity activity)
    {
      fullNameField = (EditText) activity.findViewById(R.id.edt_full_name);
      emailField = (EditText) activity.findViewById(R.id.edt_email);
      referralCodeField = (EditText) activity.findViewById(R.id.edt_ref_code);
      termsCheckbox = (CheckBox) activity.findViewById(R.id.chk_terms);
      birthdayView = (TextView) activity.findViewById(R.id.edt_birthday);
      householdSpinner = (Spinner) activity.findViewById(R.id.edt_household);
      genderSpinner = (Spinner) activity.findViewById(R.id.edt_gender);
    }
  }

  /**
   * Reads the form into a new Account. Household size is the spinner position plus one, so
   * position 0 gives 1.
   */
  private Account buildSignUpAccount()
          throws CodedException
  {
    Account req = new Account();
    req.setPhoneNumber(account.getPhoneNumber());
    req.setEmail(views.emailField.getText().toString().trim());
    req.setFullName(views.fullNameField.getText().toString().trim());
      req.setBirthDate(birthdayMillis);
      req.setGender(views.genderSpinner.getSelectedItem().toString());
      req.setHouseholdSize(views.householdSpinner.getSelectedItemPosition() + 1);

      String referredBy;
      // A visible referral field takes precedence: a non-empty code gets the "invite-" prefix, so
      // "ab12" becomes "invite-ab12". A hidden field falls back to the stored referrer.
      if (views.referralCodeField.getVisibility() == View.VISIBLE) {
          referredBy = views.referralCodeField.getText().toString();
          if (!referredBy.isEmpty()) {
              referredBy = "invite-" + referredBy;
          }


        } else {
          referredBy = preferences.getString(R.string.key_referrer, null);
        }

        // A null or empty referrer leaves the install referrer unset.
        if (referredBy != null && !referredBy.isEmpty()) {
          req.setInstallReferrer(referredBy);
        }

        return req;
      }

  @Override
  public <T> void onRequestError(int requestCode, VolleyError error, String[] args, T payload)
  {
    // On API error 40911 for sign-up, the referral field is shown and emptied so a code can be
    // entered; super still handles the error.
    if (requestCode == RequestCodes.SIGN_UP && error instanceof ApiError &&
        40911 == ((ApiError) error).getErrorCode()) {
      views.referralCodeField.setVisibility(View.VISIBLE);
      views.referralCodeField.setText("");
    }

    super.onRequestError(requestCode, error, args, payload);
  }

  @Override
  public <T> void onRequestSuccess(int requestCode, T result)
  {
    switch (requestCode) {
      case RequestCodes.SIGN_UP:
        // The server's account is stored as verified, and the key_is_gcm_registered flag is reset
        // to false.
        account = (Account) result;
        account.setVerified(true);
        preferences.put(R.string.pref_account, account);
        preferences.put(R.string.key_is_gcm_registered, false);

        long now = Calendar.getInstance().getTimeInMillis();
        // Registration time is written into the stored user activity object and saved back.
        UserActivity userActivity = preferences.getObject(R.string.pref_user_activity,
                                                          UserActivity.class);
        userActivity.setRegisterTime(now);
        preferences.put(R.string.pref_user_activity, userActivity);

        Date currentDate = new Date();
        AnalyticsTracker.track("Sign Up Completed", "Slides Viewed",
                               getIntent().getIntExtra("tour_slide", 0),
                               "Date", currentDate);

        AnalyticsTracker.identifyUser(this);
        AnalyticsTracker.setProfileProperty("Sign Up Date", currentDate);
        AnalyticsTracker.registerSuperProperty("Sign Up Date", currentDate);
          AppEventsLogger.newLogger(this)
            .logEvent("Registered");

          checkAppVersion();
        break;

      case RequestCodes.SETTINGS: {
        pendingRequests--;
        // MainActivity opens only when no requests are still pending, and it replaces the
        // whole task.
        if (pendingRequests == 0) {
          Intent intent = new Intent(this, MainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                          Intent.FLAG_ACTIVITY_CLEAR_TASK);
          intent.putExtra("first_time", true);
          startActivity(intent);
        }
      }
        break;

      case RequestCodes.UPGRADE: {
        // This case is last in the switch and has no break. Every request code still reaches
        // super.onRequestSuccess below.
        retryRequest(RequestCodes.SETTINGS);
        // Set after the retry so that the one SETTINGS success that follows opens MainActivity.
        pendingRequests = 1;
      }
    }
    super.onRequestSuccess(requestCode, result);
  }

  public void onActivityResult(int requestCode, int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Request code 1 with RESULT_OK carries a date in millis as EXTRA_DATE; other codes and
      // cancelled results leave the birthday unchanged.
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          birthdayMillis = data.getLongExtra("EXTRA_DATE", 0);
          views.birthdayView.setText(dateFormat.format(birthdayMillis));
        }
    }
  }

  public void onBirthdayClick(View view)
  {
    BirthdayDialog.showFromActivity(this, birthdayMillis);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The striped background is set before super.onCreate and before the content view is set.
    getWindow().setBackgroundDrawable(new StripePatternDrawable(this));

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_signup);

    account = preferences.getObject(R.string.pref_account, Account.class);

    views = new SignUpViews(this);

    String referrer = preferences.getString(R.string.key_referrer, null);
    // If the stored referrer already starts with "invite-", the field is hidden, so
    // buildSignUpAccount sends that stored value.
    if (referrer != null && referrer.startsWith("invite-")) {
      views.referralCodeField.setVisibility(View.GONE);
    }

    // The email field is prefilled from AccountHelper's Google account name.
    views.emailField.setText(AccountHelper.getGoogleAccountName(this));

    String agreeToTermsOfUse = getString(R.string.read_and_agree_to_the_terms_of_use);
    SpannableStringBuilder termsSpan = new SpannableStringBuilder(agreeToTermsOfUse);

    // The clickable span runs from index 29 to the end of the string and opens TermsOfUseActivity;
    // LinkMovementMethod makes the span respond to taps.
    termsSpan.setSpan(new ClickableSpan()
                      {
                        @Override
                        public void onClick(View widget)
                        {
                          startActivity(new Intent(SignUpActivity.this, TermsOfUseActivity.class));
                        }
                      },
                      29,
                      agreeToTermsOfUse.length(),
                      0);

    views.termsCheckbox.setText(termsSpan);
    views.termsCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

    views.genderSpinner.setAdapter(new HintSpinnerAdapter(this,
      R.layout.list_item_spinner,
      getResources().getStringArray(R.array.genders)));
      views.genderSpinner.setSelection(views.genderSpinner.getAdapter().getCount());

      views.householdSpinner.setAdapter(new HintSpinnerAdapter(this, 
R.layout.list_item_spinner,
getResources().getStringArray(R.array.household_sizes)));
views.householdSpinner.setSelection(views.householdSpinner.getAdapter().getCount());
          }

          /**
           * Checks the name and email, builds the account, then checks the terms; the first
           * CodedException shows its code as a toast, and any other exception shows a general
           * error.
           */
          public void onSignUpClick(View view)
          {
      Toast mToast;
      try {
            String fullName = views.fullNameField.getText().toString().trim();
            FormValidator.validateFullName(fullName);
            String email = views.emailField.getText().toString().trim();
            FormValidator.validateEmail(email);
            Account req = buildSignUpAccount();
                FormValidator.validateTermsAgreed(views.termsCheckbox.isChecked());
            // return skips the toast once the request has been sent.
            executeRequest(RequestCodes.SIGN_UP, null, req);
            return;
        } catch (CodedException e) {
mToast = Toast.makeText(this, e.getCode(), Toast.LENGTH_LONG);
        } catch (Exception e) {
mToast = Toast.makeText(this, getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG);
                }
                mToast.show();

        }

      }
