/*
 * Shows the phone number entry screen and returns the typed number. The layout is picked from
 * AnalyticsTracker's phone screen count, and getPhoneNumber reads the field and drops one leading
 * zero.
 */
package com.daltara.app.fragments.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.utils.AnalyticsTracker;

public class PhoneNumberFragment extends Fragment {
    public static final String TAG = "a";

    public static PhoneNumberFragment showIn(FragmentActivity parent) {
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        // Replaces whatever fills lyt_coordinator without adding to the back stack.
        parent.getSupportFragmentManager().beginTransaction().replace(R.id.lyt_coordinator, fragment, TAG).commit();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;
        // A count of 1 gives the image layout, 2 the keyboard layout, and any other value the
        // plain one.
        switch (AnalyticsTracker.getPhoneNumberScreenCount()) {
            case 1:
                layout = R.layout.fragment_phone_number_with_image;
                break;
            case 2:
                layout = R.layout.fragment_phone_number_with_keyboard;
                break;
            default:
                layout = R.layout.fragment_phone_number;
                break;
        }
        return inflater.inflate(layout, container, false);
    }

    private String stripLeadingZero(String phoneNumber) {
        // Drops only one zero, so "00123" becomes "0123"; the string must be non-empty, since
        // charAt(0) throws on "".
        return phoneNumber.charAt(0) == '0' ? phoneNumber.substring(1, phoneNumber.length()) : phoneNumber;
    }

    public String getPhoneNumber() {
        // Returns "" before the view exists or after it is gone; the empty check below keeps
        // stripLeadingZero from reading a first character that isn't there.
        if (getView() == null)
            return "";
        TextView phoneView = (TextView) getView().findViewById(R.id.edt_phone);
        String phoneNumber = phoneView.getText().toString();
        if (phoneNumber.isEmpty())
            return "";
        return stripLeadingZero(phoneNumber);
    }
}
