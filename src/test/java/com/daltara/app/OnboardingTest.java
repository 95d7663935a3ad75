/*
 * Drives the onboarding screens in Robolectric against the test backend and checks where each step
 * leads. Each screen is launched through helpers inherited from AppTestCase, clicks go to real
 * views, and each activity or service a click starts is then read from the shadow application's
 * queue. The tour_slide extra is followed from the tour, through the limited-registration and
 * registration screens, into sign-up. Network replies come back on other threads, so the tests
 * poll with waitFor and read what was sent through requests and waitForRequest. Robolectric does
 * not run started services, so where a step waits on the database service, its intent is captured
 * and run by hand.
 */
package com.daltara.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltara.app.activities.JoinWaitingListActivity;
import com.daltara.app.activities.LimitedRegistrationActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.PrivacyPolicyActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.activities.TermsOfUseActivity;
import com.daltara.app.activities.TourActivity;
import com.daltara.app.fragments.phone.PhoneVerificationFragment;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.account.PhoneVerification;
import com.daltara.app.utils.PreferenceHelper;
import com.google.gson.JsonObject;
import com.ourcartapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTestCase {

    @Test
    public void tourShowsThreePagesAndSignUpPassesTheSlide() {
        TourActivity tour = launch(TourActivity.class);
        ViewPager pager = tour.findViewById(R.id.vp_registration);
        // The adapter must hold three pages, and the indicator one dot per page. Only the dot at
        // the pager's current index may be enabled, so after moving to index 1 the first and third
        // dots must be disabled.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ViewGroup dots = tour.findViewById(R.id.lyt_indicator);
        assertEquals(3, dots.getChildCount());
        assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled() && !dots.getChildAt(2).isEnabled());

        // With the pager at index 1, sign-up is expected to carry tour_slide 2 and to finish the
        // tour.
        tour.findViewById(R.id.btn_sign_up).performClick();
        Intent next = nextStartedActivity();
        assertEquals(LimitedRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tour_slide", 0));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void limitedRegistrationOffersTheWaitingListAndRegistration() {
        // The incoming tour_slide, 3 here, must reach the registration screen unchanged. Each
        // nextStartedActivity call takes one intent, so the two intents are read in click order.
        LimitedRegistrationActivity limited = launch(LimitedRegistrationActivity.class,
                new Intent(app, LimitedRegistrationActivity.class).putExtra("tour_slide", 3));
        limited.findViewById(R.id.btn_notify_me).performClick();
        assertEquals(JoinWaitingListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        limited.findViewById(R.id.btn_proceed).performClick();
        Intent next = nextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("tour_slide", 0));
    }

    @Test
    public void waitingListSendsTheTrimmedForm() {
        // A device account of type com.google is registered before launch, so the screen can fill
        // the email field from it when it opens.
        shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account("dana@example.com", "com.google"));
        JoinWaitingListActivity activity = launch(JoinWaitingListActivity.class);
        assertEquals("dana@example.com", text(activity, R.id.edt_email));
        ((EditText) activity.findViewById(R.id.edt_email)).setText("dana@example.com ");
        ((EditText) activity.findViewById(R.id.edt_full_name)).setText(" Dana Cohen");
        // One field has a trailing space and the other a leading space. The body the server
        // records must have both trimmed.
        activity.findViewById(R.id.btn_submit).performClick();

        // The reply arrives off the main thread, so the test waits for the screen to finish before
        // it reads the first recorded waiting-list body. The toast uses a typographic apostrophe
        // (U+2019), which must match exactly.
        waitFor("the waiting list reply", () -> activity.isFinishing());
        JsonObject sent = server.waitingList().get(0);
        assertEquals("Dana Cohen", sent.get("fullName").getAsString());
        assertEquals("dana@example.com", sent.get("email").getAsString());
        assertEquals("You\u2019re on the waiting list!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitingListRefusesAnEmptyOrBadField() {
        JoinWaitingListActivity activity = launch(JoinWaitingListActivity.class);
        ((EditText) activity.findViewById(R.id.edt_email)).setText("dana@example.com");
        // Only the email is filled in, so the submit must be refused with the full-name message.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.please_enter_full_name), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_full_name)).setText("Dana Cohen");
        ((EditText) activity.findViewById(R.id.edt_email)).setText("dana@");
        // With a name present, an email with nothing after the @ must be refused with the email
        // message.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.please_enter_valid_email_address), ShadowToast.getTextOfLatestToast());
        // Neither refusal may send the form or close the screen.
        assertTrue(requests("POST", "/accounts/JoinWaitingList").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void phoneRegistrationVerifiesAndGoesOnToSignUp() throws Exception {
        RegistrationActivity activity = launch(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra("tour_slide", 2));
        // Launching the screen starts the database service. Its intent is kept here and run by
        // hand once the code has been verified.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DatabaseService.class.getName(), service.getComponent().getClassName());

        // The number is typed with a leading 0, but the server sees it without one, so 05551112222
        // becomes 5551112222 both in the code lookup and in the stored account.
        enterPhone(activity, "05551112222");
        waitFor("the code", () -> server.codeFor("5551112222") != null);
        // The test relies on 61 s of main-looper time to bring up the resend button. The click on
        // it must then issue a second getCode request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        View resend = activity.findViewById(R.id.btn_resend);
        assertTrue(shown(resend));
        resend.performClick();
        waitFor("the second code", () -> requests("POST", "/accounts/phoneVerification/getCode").size() == 2);

        ((EditText) activity.findViewById(R.id.edt_code)).setText(server.codeFor("5551112222"));
        // The latest code the server issued for this number is typed in and sent.
        activity.findViewById(R.id.btn_done).performClick();
        waitForRequest("POST", "/accounts/phoneVerification/verifyCode");
        // The database service is run only after the verifyCode request has been seen, and then
        // the screen is awaited to finish. The stored account must be marked verified and must
        // hold the number without its leading 0.
        runDatabaseService(service);
        waitFor("sign-up", () -> activity.isFinishing());

        Intent next = nextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tour_slide", 0));
        Account stored = PreferenceHelper.getInstance(app).getObject(R.string.pref_account, Account.class);
        assertTrue(stored.isVerified());
        assertEquals("5551112222", stored.getPhoneNumber());
    }

    @Test
    public void phoneRegistrationWithAnEmailGoesToTheMainScreen() throws Exception {
        // The server already holds an account with a name and an email for this number. After
        // verification the flow is expected to skip sign-up, request the settings and open the
        // main screen.
        server.addAccount("5551112222", "Dana Cohen", "dana@example.com");
        RegistrationActivity activity = launch(RegistrationActivity.class);
        runDatabaseService(shadowOf(app).getNextStartedService());
        enterPhone(activity, "5551112222");
        waitFor("the code", () -> server.codeFor("5551112222") != null);
        ((EditText) activity.findViewById(R.id.edt_code)).setText(server.codeFor("5551112222"));
        activity.findViewById(R.id.btn_done).performClick();

        waitFor("the main screen", () -> activity.isFinishing());
        waitForRequest("GET", "/settings");
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneRegistrationErrors() {
        RegistrationActivity activity = launch(RegistrationActivity.class);
        // Next with an empty phone field shows the mobile-number toast and must not add the
        // verification fragment.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PhoneVerificationFragment.TAG));
        enterPhone(activity, "5551112222");
        ((EditText) activity.findViewById(R.id.edt_code)).setText("1234");
        // The next verifyCode call fails with this code. The screen is expected to show the
        // enter-code toast, empty the code field and hide the loading layout, leaving the user on
        // the same step.
        server.failNext("POST", "/accounts/phoneVerification/verifyCode", 40914, "Wrong code");
        activity.findViewById(R.id.btn_done).performClick();
        waitFor("the wrong-code toast",
                () -> app.getString(R.string.please_enter_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity, R.id.edt_code));
        assertFalse(shown(activity.findViewById(R.id.lyt_loading)));

        ((EditText) activity.findViewById(R.id.edt_code)).setText("1234");
        // A different failure code brings up the error view with the server's own message instead,
        // and its retry button finishes the screen.
        server.failNext("POST", "/accounts/phoneVerification/verifyCode", 40916, "Try later");
        activity.findViewById(R.id.btn_done).performClick();
        waitFor("the error dialog", () -> activity.isErrorShown());
        assertEquals("Try later", text(activity, R.id.txt_message));
        activity.findViewById(R.id.btn_retry).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpWithAnInviteCodeSendsTheProfileAndTheMainScreenClaimsTheReward() {
        // addAccount returns a key, which server.account uses below to read the inviter's invite
        // code.
        String inviter = server.addAccount("5559990000", "Lee Park", null);
        // The stored account is the one the registration screen leaves after verification, so
        // sign-up opens as it would for a new, verified user.
        verifiedPhone();
        SignUpActivity activity = launch(SignUpActivity.class);
        ((EditText) activity.findViewById(R.id.edt_full_name)).setText(" Dana Cohen");
        ((EditText) activity.findViewById(R.id.edt_email)).setText("dana@example.com ");
        // The birthday field opens a DialogFragment found under tag "e". The main looper is idled
        // first so that the fragment transaction has run.
        activity.findViewById(R.id.edt_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("e")).getDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(1990, 4, 15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((Spinner) activity.findViewById(R.id.edt_gender)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.edt_household)).setSelection(2);
        ((EditText) activity.findViewById(R.id.edt_ref_code)).setText(server.account(inviter).get("inviteCode").getAsString());
        ((CheckBox) activity.findViewById(R.id.chk_terms)).setChecked(true);
        // Spinner positions map to the sent values checked below: gender position 1 is sent as
        // FEMALE, and household position 2 as householdSize 3.
        activity.findViewById(R.id.btn_sign_up).performClick();

        waitForRequest("POST", "/accounts/mine/upgrade");
        // peekNextStartedActivity leaves the intent in the queue, so it can be taken again below
        // to launch the main screen.
        waitFor("the main screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        JsonObject sent = signUpBody();
        assertEquals("Dana Cohen", sent.get("fullName").getAsString());
        assertEquals("dana@example.com", sent.get("email").getAsString());
        assertEquals("FEMALE", sent.get("gender").getAsString());
        assertEquals(3, sent.get("householdSize").getAsInt());
        assertEquals(642729600000L, sent.get("birthDate").getAsLong());
        assertEquals("dana@example.com",
                PreferenceHelper.getInstance(app).getObject(R.string.pref_account, Account.class).getEmail());

        // The main screen is launched with the very intent sign-up started. It is expected to
        // claim the invite reward, show the 50-coin toast and display 50 in the coin counter.
        MainActivity main = launch(MainActivity.class, shadowOf(activity).getNextStartedActivity());
        waitForRequest("POST", "/inviteFriend/referred");
        waitFor("the message", () -> "You got 50 coins for joining with a friend's invite".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the coins", () -> "50".equals(text(main, R.id.txt_coins)));
    }

    @Test
    public void signUpReferralCodeAndTermsLink() {
        verifiedPhone();
        // A stored install referrer hides the manual referral-code field when the screen opens.
        PreferenceHelper.getInstance(app).put(R.string.key_referrer, "invite-nobody");
        SignUpActivity activity = launch(SignUpActivity.class);
        EditText code = activity.findViewById(R.id.edt_ref_code);
        assertFalse(shown(code));

        ((EditText) activity.findViewById(R.id.edt_full_name)).setText("Dana Cohen");
        ((EditText) activity.findViewById(R.id.edt_email)).setText("dana@example.com");
        // Request code 1 with EXTRA_DATE sets the birthday directly, without the date dialog.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATE", 883612800000L));
        ((Spinner) activity.findViewById(R.id.edt_gender)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.edt_household)).setSelection(0);
        ((CheckBox) activity.findViewById(R.id.chk_terms)).setChecked(true);
        // Text put into the hidden field must not survive. After sign-up the field is shown again
        // and empty, while the body carries the stored referrer as installReferrer.
        code.setText("stale");
        activity.findViewById(R.id.btn_sign_up).performClick();
        waitFor("the referral field", () -> shown(code));
        assertEquals("", code.getText().toString());
        assertEquals("invite-nobody", signUpBody().get("installReferrer").getAsString());

        // The terms check box is a TextView whose text holds a ClickableSpan, and clicking the
        // first span must open the terms screen.
        TextView terms = activity.findViewById(R.id.chk_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(TermsOfUseActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsOfUseLoadsSettingsThenTheEula() {
        TermsOfUseActivity activity = launch(TermsOfUseActivity.class);
        // The terms text comes from the backend, and exactly one eula request may be made for it.
        waitFor("the terms", () -> text(activity, R.id.txt_content).startsWith("Terms of use"));
        assertEquals(1, requests("GET", "/settings/eula").size());
    }

    @Test
    public void privacyPolicyShowsTheDocument() {
        // Settings are loaded first here, and the privacy screen is expected to show the same
        // document text.
        loadSettings();
        PrivacyPolicyActivity activity = launch(PrivacyPolicyActivity.class);
        waitFor("the policy", () -> text(activity, R.id.txt_content).startsWith("Terms of use"));
    }

    private void enterPhone(RegistrationActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
        activity.findViewById(R.id.btn_next).performClick();
        // Idling lets the fragment transaction commit, so the verification fragment can be found
        // by its tag right after Next.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PhoneVerificationFragment.TAG));
    }

    /** A new user's phone verified (112 gives no account yet), as the registration screen stores it. */
    private void verifiedPhone() {
        // The server knows the number, but with no name and no email.
        server.addAccount("5551112222", null, null);
        // The stored account is what PhoneVerification.buildUser gives for the same number.
        PreferenceHelper.getInstance(app).put(R.string.pref_account, new PhoneVerification("5551112222").buildUser());
    }

    private static JsonObject signUpBody() {
        // The recorded POSTs are scanned for the one whose path is exactly /accounts, skipping any
        // other path the lookup returns. A null result means no sign-up body was sent.
        for (BackendServer.Recorded r : requests("POST", "/accounts")) {
            if (r.path.equals("/accounts")) return GSON.fromJson(r.body(), JsonObject.class);
        }
        return null;
    }

    /** Runs the database service with the intent the app started it with, as the system would. */
    private void runDatabaseService(Intent intent) throws Exception {
        // onHandleIntent is protected, so it is reached by reflection on a service that
        // Robolectric builds and creates. The call runs on the test thread and returns when the
        // service's work is done.
        DatabaseService service = Robolectric.buildIntentService(DatabaseService.class, intent).create().get();
        Method handle = DatabaseService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
