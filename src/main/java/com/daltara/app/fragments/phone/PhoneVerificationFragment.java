/*
 * Shows the code entry step of phone verification, with the phone number in bold and a countdown
 * before a new code can be requested. showIn passes the phone in the arguments and adds the step
 * to the back stack. onViewCreated starts a CountDownTimer from secondsLeft, and each tick stores
 * the remaining seconds. onSaveInstanceState keeps that value and onCreate restores it after
 * recreation, and when the count ends the timer text gives way to the resend button. getCode reads
 * the typed code and drops one leading zero.
 */
package com.daltara.app.fragments.phone;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ourcartapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class PhoneVerificationFragment extends Fragment {
    public static final String TAG = "b";
    private PhoneVerificationViews views;
    private CountDownTimer timer;
    /**
     * Remaining wait in seconds; 60 on a fresh start.
     */
    private int secondsLeft = 60;

    public static PhoneVerificationFragment showIn(FragmentActivity parent, String phone) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        fragment.setArguments(args);
        // Because this step is on the back stack, pressing back brings back what lyt_coordinator
        // held before.
        parent.getSupportFragmentManager().beginTransaction().replace(R.id.lyt_coordinator, fragment, TAG).addToBackStack(null).commit();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Lets the countdown resume where it stopped; for example, 42 seconds saved starts a
            // 42000 ms timer.
            this.secondsLeft = savedInstanceState.getInt("seconds");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false);
    }

    private String stripLeadingZero(String code) {
        // Same rule as the phone field: one leading zero is removed, so "0123" gives "123"; an
        // empty string would throw, which getCode guards against.
        return code.charAt(0) == '0' ? code.substring(1, code.length()) : code;
    }

    public String getCode() {
        if (getView() == null)
            return "";

        TextView codeView = (TextView) getView().findViewById(R.id.edt_code);
        String code = codeView.getText().toString();
        if (code.isEmpty())
            return "";
        return stripLeadingZero(code);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks from writing to views that are being destroyed.
        this.timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("seconds", this.secondsLeft);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.views = new PhoneVerificationViews(view);
        // Defaults to "" when no phone was passed.
        final String phone = getArguments().getString("phone", "");
        String sentToText = getString(R.string.your_code_has_been_sent_to_x_please_enter_it_below_to_complete_verification, phone);
        SpannableStringBuilder sendToBold = new SpannableStringBuilder(sentToText);
        final Typeface boldFont = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.montserrat_bold));
        // The bold span covers the phone's first occurrence in the message; with an empty phone,
        // indexOf returns 0 and the span has zero length.
        sendToBold.setSpan(new CalligraphyTypefaceSpan(boldFont), sentToText.indexOf(phone), sentToText.indexOf(phone) + phone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        views.phoneText.setText(sendToBold);
        views.codeInput.requestFocus();
        // The total time is secondsLeft in milliseconds, so 60 s gives 60000 ms, with one tick
        // every 1000 ms.
        this.timer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 59400 ms left shows 59.
                secondsLeft = (int) (millisUntilFinished / 1000);
                views.timerText.setText(getString(R.string.get_a_new_code_in_n_sec, secondsLeft));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the timer text is hidden and the resend button is
                // shown.
                views.timerText.setVisibility(View.GONE);
                views.resendButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private static class PhoneVerificationViews {
        private final TextView phoneText, timerText;
        /**
         * Cast to EditText in the constructor but stored as a TextView, since only focus is
         * requested on it here.
         */
        private final TextView codeInput;
        private final View resendButton;

        private PhoneVerificationViews(View view) {
            phoneText = (TextView) view.findViewById(R.id.txt_phone);
            timerText = (TextView) view.findViewById(R.id.txt_timer);
            codeInput = (EditText) view.findViewById(R.id.edt_code);
            resendButton = view.findViewById(R.id.btn_resend);
        }
    }
}
