/*
 * Birthday picker dialog. It shows a spinner-style date picker capped at the start of 2005, opens
 * on either the given date or 1998-01-01, and returns the choice as GMT midnight in epoch
 * milliseconds. The result goes to onActivityResult on the target fragment, using the target
 * request code, or else on a SignUpActivity host with request code 1. Each of the two show methods
 * does nothing while a dialog with the same tag is already attached.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.ourcartapp.R;
import com.daltara.app.activities.SignUpActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BirthdayDialog extends DialogFragment implements DatePicker.OnDateChangedListener {

    /**
     * Fragment tag that both show methods check to avoid a second copy.
     */
    private static final String TAG = "e";
    /**
     * Epoch milliseconds read from the arguments, where 0 means no date was given; it is
     * overwritten when the user confirms.
     */
    private long selectedDate;

    public static void showFromFragment(Fragment fragment, long date) {
        if (fragment.getFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("EXTRA_DATE", date);
            BirthdayDialog dialog = new BirthdayDialog();
            dialog.setArguments(arguments);
            // Request code 1 comes back to the target fragment through getTargetRequestCode.
            dialog.setTargetFragment(fragment, 1);
            dialog.show(fragment.getFragmentManager(), TAG);
        }
    }

    public static void showFromActivity(FragmentActivity activity, long date) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("EXTRA_DATE", date);
            BirthdayDialog dialog = new BirthdayDialog();
            dialog.setArguments(arguments);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDate = getArguments().getLong("EXTRA_DATE");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.birthday)
                .setPositiveButton(R.string.done, null);

        final DatePicker picker = new DatePicker(getContext(), null, android.R.style.Widget_Holo_DatePicker);

        picker.setCalendarViewShown(false);

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // set(year, month, day) keeps the current time of day, so the maximum date is 1 January
        // 2005 GMT at the current hour and minute.
        calendar.set(2005, 0, 1);
        picker.setMaxDate(calendar.getTimeInMillis());

        // The stored milliseconds are split into fields in GMT, the same zone used to build them,
        // so the day shown matches the day saved.
        if (selectedDate != 0) {
            final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            current.setTimeInMillis(selectedDate);
            picker.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), this);
        } else {
            // Months are zero-based, so 0 means January.
            picker.init(1998, 0, 1, this);
        }

        builder.setPositiveButton(R.string.done, null);

        final AlertDialog dialog = builder.create();
        // the click listener is set on show so the dialog does not close by itself
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is attached in onShow.
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The GMT calendar is reused, and its time fields are zeroed so that the
                        // result is midnight. For example, 15 March 1990 gives 637459200000.
                        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        selectedDate = calendar.getTimeInMillis();

                        // A target fragment takes priority. Without one, only a SignUpActivity
                        // host receives the date, and other hosts get nothing, although the dialog
                        // still closes.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent()
                                    .putExtra("EXTRA_DATE", calendar.getTimeInMillis()));

                        } else if (getActivity() instanceof SignUpActivity) {
                            ((SignUpActivity) getActivity()).onActivityResult(1, Activity.RESULT_OK, new Intent()
                                    .putExtra("EXTRA_DATE", calendar.getTimeInMillis()));
                        }

                        dismiss();
                    }
                });
            }
        });

        dialog.setView(picker);
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        // The title shows the picker's current date in the default locale's long format and is
        // refreshed on every change.
        String title = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(datePicker.getCalendarView().getDate());
        getDialog().setTitle(title);
    }
}
