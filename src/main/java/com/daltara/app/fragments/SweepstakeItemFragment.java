/*
 * Shows one page of the sweepstakes pager: the sweepstake at this page's position in the parent
 * pager fragment's array, with its cost, counts, prize title and image, and a countdown to its
 * end. The position comes from the arguments, and the data is read from the parent through
 * getSweepstake. onResume fills the views through onComplete, sets the fraud button's visibility,
 * starts the countdown and registers a local receiver for finished prize image loads. onPause
 * cancels the timer and unregisters the receiver. The parent's adapter also calls onComplete when
 * its data changes, and clicks on the page go to the hosting activity.
 */
package com.daltara.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.init.ActionCallback;
import com.daltara.app.listeners.SweepstakeListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.StoragePaths;

public class SweepstakeItemFragment extends ClickDelegateFragment implements View.OnClickListener, ActionCallback {

    /**
     * Built in onViewCreated, which runs before onResume, so the view holder exists whenever
     * onComplete, applyFraudVisibility or the receiver touch it.
     */
    private SweepstakeViewHolder views;
    /**
     * At most one live timer is kept, because startCountdown cancels the old one before it makes a
     * new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set in onCreate by casting the parent fragment, so this page works only when it is hosted by
     * SweepstakesPagerFragment through its child fragment manager.
     */
    private SweepstakesPagerFragment parentFragment;
    /**
     * Null until onComplete finds an entry at this position, and null again whenever the parent's
     * array is shorter than position + 1.
     */
    private SweepstakePOJO sweepstake;
    private int position;

    /**
     * The position is kept in the arguments, so a recreated page reads the same index back in
     * onCreate.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        SweepstakeItemFragment fragment = new SweepstakeItemFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads a boolean preference that defaults to false, so the button stays hidden unless the
     * flag was stored as true.
     */
    private void applyFraudVisibility() {
        boolean isFrauder = PreferenceHelper.getInstance(getActivity()).getBoolean(R.string.pref_is_frauder, false);
        views.fraudButton.setOnClickListener(this);
        views.fraudButton.setVisibility(isFrauder ? View.VISIBLE : View.GONE);
    }

    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (sweepstake != null) {
            // getEndsOn holds a millisecond count as text; it is compared with the app clock's
            // current milliseconds.
            long end = Long.parseLong(sweepstake.getEndsOn());
            long now = MyApplication.getInstance().getClock().getCurrentTimeMillis();

            long timeLeft = end - now;

            // When the end has already passed, no timer is started and the text keeps the zeros
            // that onComplete set.
            if (timeLeft >= 0) {
                countDownTimer = new CountDownTimer(timeLeft, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: 3,725,000 ms gives 3725 s and 62 min, so 1 h; the remainders
                        // are then 2 min and 5 s, which shows "Time left: 01:02:05". Hours do not
                        // wrap at 24, so two days shows 48 hours.
                        int seconds = (int) (millisUntilFinished / 1000L);
                        int minutes = seconds / 60;
                        int hours = minutes / 60;

                        minutes = minutes % 60;
                        seconds = seconds % 60;

                        views.timerText.setText(String.format("Time left: %02d:%02d:%02d", hours, minutes, seconds));
                    }

                    // Nothing happens at the end, so the text keeps whatever the last tick wrote.
                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        }
    }

    // Shows the prize image once its download has finished
    private BroadcastReceiver prizeImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the loaded file path with this page's own, so only the page showing that
            // prize updates. A page past the end of the list shows no prize.
            if (sweepstake == null) return;
            final String file = StoragePaths.getFilePath(getActivity(), sweepstake.getPrize().getImage());

            // The broadcast must carry this extra, because equals is called on it; the value is
            // compared with the full storage path, not with the remote image name.
            if (intent.getStringExtra("com.ourcartapp.EXTRA_PRIZE_IMAGE_URL").equals(file)) {
                // Bitmaps are looked up only from MainActivity, so under any other host the image
                // view is left as it is.
                if (getActivity() instanceof MainActivity) {
                    Bitmap prizeImage = ((MainActivity)getActivity()).getPrizeImage(file);
                    views.prizeImage.setImageBitmap(prizeImage);
                }
            }
        }
    };

    /**
     * Runs from onResume and from the parent adapter's getItemPosition after a data change. When
     * there is no sweepstake at this position it returns at once, and the views keep what they
     * showed before.
     */
    @Override
    public void onComplete() {
        sweepstake = parentFragment.getSweepstake(position);

        if (sweepstake != null) {
            // The parent finds this tag with findViewWithTag to anchor its first-sweepstake
            // tooltip on the current page.
            views.layout.setTag("sweepstakes:" + position);
            views.costText.setText(getString(R.string.cost_number, sweepstake.getCost()));
            views.participantsText.setText(String.valueOf(sweepstake.getCounts().getParticipants()));
            views.ticketText.setText(String.valueOf(sweepstake.getCounts().getMyEntries()));

            // The footer's activated state and its call to action switch between first entry and
            // an extra entry.
            if (sweepstake.getCounts().getMyEntries() > 0) {
                views.footer.setActivated(true);
                views.enterText.setText(R.string.increase_your_chances);
            } else {
                views.footer.setActivated(false);
                views.enterText.setText(R.string.enter_sweepstakes);
            }

            views.titleText.setText(sweepstake.getPrize().getTitle());
            // Zeros stay in place only until the countdown's first tick, and they remain when the
            // sweepstake has already ended.
            views.timerText.setText(String.format("%02d:%02d:%02d", 0, 0, 0));

            final String file = StoragePaths.getFilePath(getActivity(), sweepstake.getPrize().getImage());

            if (getActivity() instanceof MainActivity) {
                // The receiver repeats this same lookup when a load broadcast for this file
                // arrives.
                Bitmap prizeImage = ((MainActivity)getActivity()).getPrizeImage(file);
                views.prizeImage.setImageBitmap(prizeImage);
            }

            // onResume calls startCountdown again right after this; each call cancels the previous
            // timer, so one timer is left running.
            startCountdown();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the fraud button has its own case. The page root also uses this listener and falls
        // to default, which passes the current sweepstake to the host; that value can be null.
        switch (v.getId()) {
            case R.id.img_fraud:
                GeneralFragmentContainerActivity.start(getActivity(), GeneralFragmentContainerActivity.WarningType.FRAUD_LEVEL_WARNING);
                break;

            default:
                FragmentActivity activity = getActivity();

                if (activity instanceof SweepstakeListener) {
                    ((SweepstakeListener)activity).onSweepstake(sweepstake);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentFragment = ((SweepstakesPagerFragment) getParentFragment());

        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sweepstake_item_new, container, false);
    }

    @Override
    public void onPause() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Pairs with the registration in onResume, so no image updates reach this page while it is
        // paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(prizeImageReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onComplete runs first so that sweepstake is set before the countdown reads its end time.
        onComplete();
        applyFraudVisibility();
        startCountdown();

        // Registered after the views are filled, so only loads that finish from now on are applied
        // by the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(prizeImageReceiver,
                new IntentFilter("com.ourcartapp.ACTION_PRIZE_IMAGE_LOADED"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new SweepstakeViewHolder(view);
        // Clicks anywhere on the page go to the default branch of onClick.
        view.setOnClickListener(this);

        // Pages start at 90% scale. The parent adapter's setPrimaryItem sets them back to full size
        // while the pager is idle.
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setAlpha(1.0f);
    }

    private static class SweepstakeViewHolder {

        private final View layout;

        private final TextView timerText;

        private final TextView titleText;

        private final TextView participantsText;

        private final TextView costText;

        private final ImageView prizeImage;

        private final TextView ticketText;

        private final View footer;

        private final TextView enterText;

        private final View fraudButton;

        private SweepstakeViewHolder(View v) {
            // This root layout receives the "sweepstakes:<position>" tag in onComplete.
            layout = v.findViewById(R.id.lyt_sweepstakes);
            timerText = (TextView) v.findViewById(R.id.txt_timer);
            titleText = (TextView) v.findViewById(R.id.txt_title);
            participantsText = (TextView) v.findViewById(R.id.txt_participants);
            costText = (TextView) v.findViewById(R.id.txt_cost);
            prizeImage = (ImageView) v.findViewById(R.id.img_prize);
            ticketText = (TextView) v.findViewById(R.id.txt_ticket);
            footer = v.findViewById(R.id.lyt_footer);
            enterText = (TextView) v.findViewById(R.id.txt_enter);
            fraudButton = v.findViewById(R.id.img_fraud);
        }
    }
}
