/*
 * Shows one sweepstake, passed in as JSON, and lets the user pick how many entries to buy with
 * coins. launch serialises the sweepstake into the intent and starts this screen for a result, and
 * onCreate parses it back and fills the views. The plus and minus handlers keep entryCount and the
 * shown cost in step, and enable or disable the plus button against the coin balance.
 * onGetEntriesClick checks the choice, returns the sweepstake id, entry count and purchase type to
 * the caller, and finishes without making a purchase request itself.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ourcartapp.R;
import com.daltara.app.dialogs.NotEnoughCoinsDialog;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.StoragePaths;
import com.daltara.app.widgets.StripePatternDrawable;
import com.daltara.app.widgets.TicketCutoutDrawable;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.network.RequestQueue;

/**
 * This activity shows a sweepstake and lets the user choose how many entries to get.
 */
public class SweepstakesActivity extends BaseActivity {

    private SweepstakePOJO sweepstake;

    private SweepstakeViews views;

    /**
     * Starts at 1, and onMinusClick never lowers it below 1.
     */
    private int entryCount = 1;

    static void launch(final FragmentActivity activity, final SweepstakePOJO sweepstake, final boolean showShare) {
        Intent intent = new Intent(activity, SweepstakesActivity.class);
        intent.putExtra("sweepstakes", JsonHelper.toJson(sweepstake));
        intent.putExtra("share", showShare);
        // Request code 1 marks this screen's result for the calling activity, which receives the
        // extras set in onGetEntriesClick.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new StripePatternDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweepstakes);

        sweepstake = JsonHelper.fromJson(getIntent().getStringExtra("sweepstakes"), SweepstakePOJO.class);
        views = new SweepstakeViews(this);
        views.toolbar.setTitle(R.string.get_entries);

        setSupportActionBar(views.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        views.coinsText.setText(String.valueOf(session.getBalance().getCoins()));
        views.titleText.setText(sweepstake.getPrizeTitle());
        views.descriptionText.setText(sweepstake.getPrizeDesc());
        views.descriptionText.setMovementMethod(new ScrollingMovementMethod());
        views.prizeImage.setDefaultImageResId(R.drawable.default_image);
        views.prizeImage.setImageUrl(
                StoragePaths.getFilePath(this, sweepstake.getPrizeImage()),
                RequestQueue.getInstance(this).getImageLoader());
        // The first cost shown is the cost of one entry, matching the starting entryCount of 1.
        views.costText.setText(getString(R.string.cost_number, sweepstake.getCost()));
        views.amountText.setText(String.valueOf(entryCount));
        views.sweepstakesLayout.setBackground(new TicketCutoutDrawable(this));
        // The share button keeps its layout visibility unless the launcher passed share as true.
        if (getIntent().getBooleanExtra("share", false)) {
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the sweepstake for the invite dialog, which the answer to 703 opens in share mode.
     */
    public void onShareClick(final View view) {
        preferences.put(R.string.key_share_sw, sweepstake);
        executeRequest(RequestCodes.GET_MY_INVITE_CODE, null, "{\"requestSource\":\"Sweepstakes\"}");
    }

    public void onGetEntriesClick(final View view) {
        if (entryCount <= 0) {
            return;
        }
        // The checks run in this order before anything is returned: a non-positive count is
        // ignored, a closed sweepstake shows a snackbar, and a total above the balance opens the
        // not-enough-coins dialog.
        if (sweepstake.getTimeRemaining() <= 0) {
            Snackbar.make(views.coordinatorLayout, R.string.this_sw_closed, Snackbar.LENGTH_LONG).show();
            return;
        }
        // Example: with a cost of 50, 3 entries need 150 coins, so a balance of 120 opens the
        // dialog and nothing is returned.
        if (entryCount * sweepstake.getCost() > session.getBalance().getCoins()) {
            NotEnoughCoinsDialog.showNotEnoughCoins(getSupportFragmentManager());
            return;
        }
        // Disabling the button stops a second tap from returning a second result while the
        // activity finishes.
        view.setEnabled(false);

        preferences.put(R.string.key_tutorial_step, 1);

        Intent intent = new Intent();
        intent.putExtra("sweepstakes", sweepstake.getSweepstakeId());
        intent.putExtra("entries", entryCount);
        intent.putExtra("type", PurchaseEntriesResp.PurchaseType.REGULAR);
        // The caller gets the sweepstake id rather than the whole object, along with the entry
        // count and the REGULAR purchase type.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public void onMinusClick(final View view) {
        if (entryCount > 1) {
            entryCount--;
            views.amountText.setText(String.valueOf(entryCount));
            views.costText.setText(getString(R.string.cost_number, entryCount * sweepstake.getCost()));
            // Re-enables plus if one more entry than the new count is affordable. Example with
            // cost 50 and balance 120: going from 2 to 1 checks 2 × 50 = 100 ≤ 120, so plus turns
            // back on.
            if ((entryCount+1) * sweepstake.getCost() <= session.getBalance().getCoins()) {
                findViewById(R.id.btn_plus).setEnabled(true);
            }
        }
    }

    public void onPlusClick(final View view) {
        entryCount++;
        views.amountText.setText(String.valueOf(entryCount));
        views.costText.setText(getString(R.string.cost_number, entryCount * sweepstake.getCost()));
        // Disables plus once the next entry would go over the balance. Example with cost 50 and
        // balance 120: going from 1 to 2 checks 3 × 50 = 150 > 120, so plus turns off at 2.
        if ((entryCount+1) * sweepstake.getCost() > session.getBalance().getCoins()) {
            view.setEnabled(false);
        }
    }

    /**
     * Looks up each view once from the activity layout, so it must be built after setContentView.
     */
    private static class SweepstakeViews {

        private final Toolbar toolbar;
        private final TextView coinsText;
        private final TextView titleText;
        private final TextView descriptionText;
        private final NetworkImageView prizeImage;
        private final TextView costText;
        private final TextView amountText;
        private final View coordinatorLayout;
        private final View sweepstakesLayout;

        public SweepstakeViews(final Activity activity) {
            toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
            coinsText = (TextView)activity.findViewById(R.id.txt_coins);
            titleText = (TextView)activity.findViewById(R.id.txt_title);
            descriptionText = (TextView)activity.findViewById(R.id.txt_description);
            prizeImage = (NetworkImageView)activity.findViewById(R.id.img_prize);
            costText = (TextView)activity.findViewById(R.id.txt_cost);
            amountText = (TextView)activity.findViewById(R.id.txt_amount);
            coordinatorLayout = activity.findViewById(R.id.lyt_coordinator);
            sweepstakesLayout = activity.findViewById(R.id.lyt_sweepstakes);
        }
    }


}
