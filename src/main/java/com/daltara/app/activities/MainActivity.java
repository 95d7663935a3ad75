/*
 * Runs the app's main screen: a sweepstakes tab and a cash-out tab, a toolbar coin counter and a
 * navigation drawer. Server results arrive through onRequestError and onRequestSuccessWithArgs,
 * keyed by request code. They update the shared sweepstakes map, the account state and the session
 * balance. Each new account state re-runs the daily-bonus check and rebuilds a queue of
 * notification dialogs, which are shown one at a time in a fixed order. onResume registers the
 * receipt receiver and the coin listener, and onPause removes the receiver. onStart resumes photo
 * uploads and loads the dashboard when the map is empty. The map and account state survive
 * recreation as JSON in the saved bundle.
 */
package com.daltara.app.activities;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ourcartapp.R;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.SnapshotService;
import com.daltara.app.init.FragmentCallbacks;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.controllers.SurveyController;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.dialogs.BasicDialog;
import com.daltara.app.dialogs.DailyBonusDialog;
import com.daltara.app.dialogs.FriendJoinedDialog;
import com.daltara.app.dialogs.ReceiptAnalyzedDialog;
import com.daltara.app.dialogs.WhatsNewDialog;
import com.daltara.app.dialogs.WonPrizeDialog;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.fragments.CashOutFragment;
import com.daltara.app.fragments.SweepstakesPagerFragment;
import com.daltara.app.fragments.YouWonFragment;
import com.daltara.app.listeners.IntPairListener;
import com.daltara.app.listeners.SweepstakeListener;
import com.daltara.app.listeners.SweepstakeMapListener;
import com.daltara.app.model.Rating;
import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.BalanceItemPOJO;
import com.daltara.app.model.json.DailyBonus;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.SnapshotsHistory;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.account.Bonuses;
import com.daltara.app.model.json.account.MySweepstakesResult;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.model.json.invite.InviteReward;
import com.daltara.app.model.json.invite.ReferredReward;
import com.daltara.app.model.json.sweepstake.SpinWheelPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.model.realm.Snapshot;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.ui.sweepstake.SweepstakeDialogFragment;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.SoundManager;
import com.daltara.app.utils.StoragePaths;
import com.daltara.app.utils.ToastHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.widgets.DrawerMenuAdapter;

import il.co.taldatro.infrastructure.activity.NetworkActivity;
import il.co.taldatro.infrastructure.models.ApiError;
import il.co.taldatro.infrastructure.network.RequestQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the activity role, it serves as the listener for tab and fab clicks, prize image loads,
 * dialog dismissals and results, coin balance changes and sweepstake selection. It also forwards
 * the sweepstakes map to one registered SweepstakeMapListener.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ImageLoader.ImageListener, BaseDialogFragment.DismissListener, FragmentCallbacks.OnFragmentChangedListener, FragmentCallbacks.OnFragmentListener, IntPairListener, SweepstakeListener, SweepstakeMapListener {

    private static final String TAG = "MainActivity";
    private static final String DIALOG_TAG_WHATS_NEW = "whats_new";
    private static final String DIALOG_TAG_PRIZE = "prize";
    private static final String DIALOG_TAG_DAILY = "daily";
    private static final String DIALOG_TAG_INVITE = "inviteReward";
    private static final String DIALOG_TAG_LOSING = "losing";
    private static final String DIALOG_TAG_SURVEY = "SURVEY_DIALOG";
    private static final String DIALOG_TAG_TOOLTIP = "Tooltip";

    private static final String DIALOG_TAG_RATE_US = "RATE_US_DIALOG";
    private static final String STATE_SELECTED_TAB_ID = ".STATE_SELECTED_TAB_ID";
    private static final String STATE_RATE_US_CLICKED = ".STATE_RATE_US_CLICKED";
    private static final String STATE_SWEEPSTAKES = "sweepstakes";
    private static final String STATE_ACCOUNT = "state";

    private static final String ACTION_RECEIPT_ANALYZED = "com.ourcartapp.RECEIPT_ANALYZED";
    private static final String EXTRA_SNAPSHOT_ID = "com.ourcartapp.SNAPSHOT_ID";
    private static final String ACTION_PRIZE_IMAGE_LOADED = "com.ourcartapp.ACTION_PRIZE_IMAGE_LOADED";
    private static final String EXTRA_PRIZE_IMAGE_URL = "com.ourcartapp.EXTRA_PRIZE_IMAGE_URL";

    // api error codes
    private static final int ERROR_RECEIPT_CHECKS_TIMEOUT = 42000;
    private static final int ERROR_NO_SPINS = 40909;

    /**
     * Survey id passed to SurveyController and SurveyActivity, and logged with the survey
     * analytics events.
     */
    private static final int SURVEY_ID = 1;

    /**
     * Set when the user taps the positive button of the rate-us dialog, so that its later
     * dismissal is not logged as "Closed". It is kept across recreation in the saved bundle.
     */
    private boolean rateUsClicked;

    private Settings settings;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private FragmentManager fragmentManager;

    // coins
    private SoundManager soundPlayer;
    private View coinsView;
    /**
     * Id of the last selected bottom tab view; selectTab writes it and onSaveInstanceState saves
     * it.
     */
    private int selectedTabId;

    // tab icons
    private TextView sweepstakesTab;
    private TextView cashOutTab;
    private View fab;
    /**
     * Receives every sweepstakes map update from onSweepstakes; while it is null, updates are
     * dropped.
     */
    private SweepstakeMapListener listener;

    // dialog queue and state
    private final ArrayList<String> shownDialogTags = new ArrayList<>();
    /**
     * Dialogs waiting to be shown, keyed by queue tag. A null value means the dialog is built on
     * demand by showDialogByTag, which is how the survey entry is stored.
     */
    private final HashMap<String, DialogFragment> pendingDialogs = new HashMap<>();
    /**
     * Sweepstakes keyed by sweepstake id. The dashboard response rebuilds it, and purchase and
     * participant refreshes only update the entry counts of ids already present.
     */
    private HashMap<String, SweepstakePOJO> sweepstakes = new HashMap<>();
    /**
     * True while a queued dialog is on screen; it blocks showNextDialog, and resetDialogs(false)
     * leaves the queue alone while it is set.
     */
    private boolean dialogShown = false;
    /**
     * Once the fraud warning has been shown, refreshDialogs stops queueing the other dialogs for
     * the life of this activity.
     */
    private boolean fraudDialogShown = false;
    /**
     * Tag of the dialog shown last; showNextDialog starts its search here, so the queue resumes
     * after it rather than from the start.
     */
    private String lastDialogTag = "";
    /**
     * Counts shown dialogs modulo 3 and is reset in onStop.
     */
    private int cycleCount = 0;
    private AccountState accountState = new AccountState();
    /**
     * Index 0 holds the sweepstakes fragment and index 1 the cash-out fragment, filled once in
     * onCreate.
     */
    private SparseArray<Fragment> tabFragments = new SparseArray<>();
    /**
     * Prize bitmaps keyed by the URL they were loaded from, filled by onResponse and read by
     * getPrizeImage.
     */
    private HashMap<String, Bitmap> prizeImages = new HashMap<>();

    /**
     * Back first closes an error view, then an open drawer, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isErrorShown())
            hideError();
        else if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_fab:
                ReceiptCameraActivity.launchCamera(MainActivity.this);
                break;
            case R.id.tv_bar_sweepstakes:
                sweepstakesTab.setSelected(true);
                cashOutTab.setSelected(false);
                selectTab(view.getId());
                break;
            case R.id.tv_bar_cashout:
                sweepstakesTab.setSelected(false);
                cashOutTab.setSelected(true);
                selectTab(view.getId());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init fragment manager
        fragmentManager = getSupportFragmentManager();

        // On a first start savedInstanceState is null, so getString throws and the catch keeps the
        // empty map and the new AccountState. onSweepstakes runs here before any listener is set,
        // so it has no effect at this point.
        try {
            sweepstakes = new Gson().fromJson(savedInstanceState.getString(STATE_SWEEPSTAKES),
                    new TypeToken<HashMap<String, SweepstakePOJO>>() {
                    }.getType());
            accountState = new Gson().fromJson(savedInstanceState.getString(STATE_ACCOUNT), AccountState.class);
            onSweepstakes(sweepstakes, false);
        } catch (Exception exp) {
            // missing data
            // the next request will fill empty data
        }

        setContentView(R.layout.activity_main);

        // init sound player
        soundPlayer = SoundManager.getInstance(this);

        // Defaults to false when there is no saved bundle.
        rateUsClicked = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RATE_US_CLICKED);

        // The fragments are looked up by class name first, so after recreation the instances
        // restored by the fragment manager are reused instead of duplicated.
        tabFragments.put(0, findOrCreateFragment(SweepstakesPagerFragment.class));
        tabFragments.put(1, findOrCreateFragment(CashOutFragment.class));

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.main);
        coinsView = findViewById(R.id.action_coins);
        // This restored value is replaced a few lines below, when onClick(sweepstakesTab) calls
        // selectTab and stores the sweepstakes tab id.
        selectedTabId = savedInstanceState != null ? savedInstanceState.getInt(STATE_SELECTED_TAB_ID) : R.id.menu_brands;

        // init tabs
        sweepstakesTab = (TextView) findViewById(R.id.tv_bar_sweepstakes);
        sweepstakesTab.setOnClickListener(this);
        tintDrawables(sweepstakesTab, R.color.bg_bar_button);
        cashOutTab = (TextView) findViewById(R.id.tv_bar_cashout);
        cashOutTab.setOnClickListener(this);
        // tint cashOutTab drawables
        tintDrawables(cashOutTab, R.color.bg_bar_button);

        // Select the selected tab
        onClick(sweepstakesTab);

        // set fab listener
        fab = findViewById(R.id.btn_fab);
        fab.setOnClickListener(this);

        // update coins on UI
        Balance balance = session.getBalance();
        // Passing the same value as start and end skips the coin animation and just writes the
        // number, as updateCoinsView only animates increases.
        updateCoinsView(coinsView, balance.getCoins(), balance.getCoins());

        // init drawer menu
        drawerLayout = (DrawerLayout) findViewById(R.id.lyt_drawer);
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this);
        ListView navigation = (ListView) findViewById(R.id.v_navigation);
        TextView header = (TextView) LayoutInflater.from(this).inflate(R.layout.navigation_header, navigation, false);
        // The header shows the display name of the account stored in preferences; this line
        // expects that object to be present.
        header.setText(preferences.getObject(R.string.pref_account, Account.class).getDisplayName());
        navigation.addHeaderView(header);
        navigation.setOnItemClickListener(adapter);
        navigation.setAdapter(adapter);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // settings supplies the coin and ticket amounts used by the invite dialogs and the
        // shared-sweepstake entry.
        settings = ((MyApplication) getApplicationContext()).getSettings();

        showUnlockRewardsDialog();
    }

    @Override
    protected void onPause() {

        // unregister receipt ready receiver
        unregisterReceiver(receiptAnalyzedReceiver);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // sync the drawer indicator
        drawerToggle.syncState();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The account state is only requested while one of the tab fragments is resumed, since the
        // dialogs its response queues need that host.
        if (isDialogHostResumed())
            retryRequest(RequestCodes.ACCOUNT_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        handleLastScan();
        handleSharedSweepstake();

        // register receipt ready receiver
        IntentFilter filter = new IntentFilter(ACTION_RECEIPT_ANALYZED);
        // With priority 2, this receiver is asked before lower-priority receivers of the ordered
        // broadcast, which it then aborts.
        filter.setPriority(2);
        registerReceiver(receiptAnalyzedReceiver, filter);

        // start snapshot service
        SnapshotService.start(this);

        // listen to coin updates
        session.addListener((IntPairListener) this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_SWEEPSTAKES, new Gson().toJson(sweepstakes));
        outState.putString(STATE_ACCOUNT, new Gson().toJson(accountState));
        outState.putInt(STATE_SELECTED_TAB_ID, selectedTabId);
        outState.putBoolean(STATE_RATE_US_CLICKED, rateUsClicked);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        MyApplication application = MyApplication.getInstance();
        if (application.isInBackground())
            application.setInBackground(false);

        handleAction();
        session.grantAllActions(BalanceManager.RewardType.COINS);
        handleFirstTime();
        syncPhotos();

        // If we have a receipt to show the user, do so now
        Snapshot snapshot = SnapshotController.findValidSnapshot();
        if (snapshot != null) {
            ReceiptAnalyzedDialog.showForSnapshot(this, snapshot.getPublicId());
        }

        // load sweepstakes if needed
        if (sweepstakes.size() == 0)
            retryRequest(RequestCodes.DASHBOARD_NEW);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop listening to coins balance updates
        session.removeListener(this);

        // Resetting here makes the dialog cycle count start from zero on every visit.
        cycleCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cleanup runs before the resume so only READY groups that are not marked as fraud are left
     * for the sending service.
     */
    private void syncPhotos() {

        // remove old groups
        cleanupPhotoGroups();

        // resume sending
        resumeSendingPhotos();
    }

    /**
     * Nothing starts while the sending service is already running. Otherwise one start call is
     * made per READY group.
     */
    private void resumeSendingPhotos() {

        // fetch unsent groups
        List<PhotoGroup> groups = PhotoGroup.find(PhotoGroup.class, "STATUS=?", String.valueOf(PhotoGroup.READY));
        if (groups != null && !SendingImageService.isRunning(this)) {

            // start sending service
            for (PhotoGroup pg : groups) {
                SendingImageService.start(this, pg.getId(), true);
            }
        }
    }

    /**
     * The query selects every group whose status is not READY or whose fraud flag is "1". Each one
     * loses its photos first and then its own record.
     */
    private void cleanupPhotoGroups() {

        // fetch groups with another status or marked as fraud
        List<PhotoGroup> groups = PhotoGroup.find(PhotoGroup.class, "STATUS<>? OR IS_FRAUD=?",
                String.valueOf(PhotoGroup.READY), "1");
        for (PhotoGroup pg : groups) {
            pg.deleteAllPhotos();
            pg.delete();
        }
    }

    /**
     * Maps a tab view id to its fragment index and swaps that fragment into the frame. Any other
     * id falls back to index 0. The fragment's class name is used as its tag, which
     * findOrCreateFragment relies on after recreation. It returns true on every call.
     */
    public boolean selectTab(int selectedMenuItemId) {
        int tabIdx = 0;
        switch (selectedMenuItemId) {
            case R.id.tv_bar_sweepstakes:
                tabIdx = 0;
                break;
            case R.id.tv_bar_cashout:
                tabIdx = 1;
                break;
        }

        Fragment fragment = tabFragments.get(tabIdx);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace //
                    (R.id.lyt_frame, fragment, fragment.getClass().getSimpleName()).commit();
        }

        selectedTabId = selectedMenuItemId;
        return true;
    }

    /**
     * Keeps the count in the range 0 to 2: starting from 2, one call gives 3, which wraps to 0.
     */
    public void advanceCycle() {
        cycleCount++;
        if (cycleCount == 3)
            cycleCount = 0;
    }

    /**
     * Dialogs are shown only while the sweepstakes or the cash-out fragment is resumed. This
     * method expects both entries of tabFragments to be present.
     */
    private boolean isDialogHostResumed() {
        return tabFragments.get(0).isResumed() || tabFragments.get(1).isResumed();
    }

    @Override
    public void onDismissed() {
        dialogShown = false;
        showNextDialog(lastDialogTag);
    }

    /**
     * Rebuilds the dialog queue from the current account state and preferences, then shows the
     * first dialog in order. Nothing is queued once the fraud warning has been shown.
     */
    public void refreshDialogs() {

        resetDialogs(false);

        if (!fraudDialogShown) {
            //Check if it transitions from non-fraudster to Fraudster
            boolean prefIsFrauder = preferences.getBoolean(R.string.pref_is_frauder, false);
            // The stored flag is overwritten on every refresh, so the warning fires only on a
            // change from false to true, not on every refresh while the account stays flagged.
            boolean accountIsFrauder = accountState.isFrauder();
            preferences.put(R.string.pref_is_frauder, accountIsFrauder);
            if (accountIsFrauder && !prefIsFrauder) {
                showFraudWarning();
            }
        }

        // check if there are new dialogs to display
        if (!fraudDialogShown) {

            // The what's-new dialog is queued until this preference is set to true.
            if (!preferences.getBoolean(R.string.pref_whats_new_v3_3, false)) {
                WhatsNewDialog dialog = new WhatsNewDialog();
                dialog.setDismissListener(this);
                pendingDialogs.put(DIALOG_TAG_WHATS_NEW, dialog);
            }

            // Only the first won sweepstake is passed to the prize dialog.
            MySweepstakesResult result = accountState.getSweepstakes();
            if (result != null && result.getWonSweepstakes() != null &&
                    result.getWonSweepstakes().size() != 0) {
                Bundle args = new Bundle();
                args.putString("tag", YouWonFragment.TAG);
                args.putSerializable("mSweepstake", (Serializable) result.getWonSweepstakes().get(0));
                BaseDialogFragment dialog = new WonPrizeDialog();
                dialog.setDismissListener(this);
                dialog.setArguments(args);
                pendingDialogs.put(DIALOG_TAG_PRIZE, dialog);
            }

            // show survey dialog if needed
            if (SurveyController.shouldShowSurvey(SURVEY_ID))
                pendingDialogs.put(DIALOG_TAG_SURVEY, null);

            if (preferences.getBoolean(R.string.pref_daily_bonus_changed, false)) {
                BaseDialogFragment dialog = new DailyBonusDialog();
                dialog.setDismissListener(this);
                pendingDialogs.put(DIALOG_TAG_DAILY, dialog);
            }

            List<InviteReward> inviteRewards = accountState.getInvites();
            if (inviteRewards != null && inviteRewards.size() > 0) {
                // Invites are added only while fewer than two dialogs are pending, which keeps the
                // index at 0 or 1. Those are the only invite tags nextDialogTag knows. For
                // example, with the what's-new and daily dialogs already pending, no invite dialog
                // is queued.
                for (int i = 0; i < inviteRewards.size() && pendingDialogs.size() < 2; i++) {
                    InviteReward inviteReward = inviteRewards.get(i);
                    FriendJoinedDialog dialog =
                            FriendJoinedDialog.newInstance(inviteReward.getInviteId(), inviteReward.getReferredName(), settings.getCoinMenu().getInviteFriend());
                    dialog.setDismissListener(this);
                    pendingDialogs.put(DIALOG_TAG_INVITE + i, dialog);

                }
            }

            // A spin count other than zero queues the spin dialog under the "losing" tag, which
            // the spin-wheel request handlers later look up.
            if (accountState.getSweepstakes() != null &&
                    accountState.getSweepstakes().getSpins() != 0) {

                BaseDialogFragment dialog = new SweepstakeDialogFragment();
                dialog.setDismissListener(this);
                pendingDialogs.put(DIALOG_TAG_LOSING, dialog);
            }

            if (!fraudDialogShown) {
                showNextDialog(lastDialogTag);
            }
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            // Add loaded image to prize images map;
            prizeImages.put(response.getRequestUrl(), response.getBitmap());
            android.support.v4.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(ACTION_PRIZE_IMAGE_LOADED)
                            .putExtra(EXTRA_PRIZE_IMAGE_URL, response.getRequestUrl()));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Without force, the queue is kept while a dialog is still showing, so a refresh during a
     * dialog cannot clear it.
     */
    private void resetDialogs(boolean force) {
        if (force || !dialogShown) {
            pendingDialogs.clear();
            shownDialogTags.clear();
            dialogShown = false;
            lastDialogTag = "";
        }
    }

    // shows the next pending dialog in a fixed order, at most two per refresh
    private void showNextDialog(String fromTag) {
        String tag = fromTag;
        // Also returns once two dialogs have been shown since the last reset, or when no tab
        // fragment is resumed.
        if (dialogShown || pendingDialogs.size() <= 0 || shownDialogTags.size() >= 2 || !isDialogHostResumed())
            return;

        // Walks the fixed order from the given tag until it finds a pending tag not yet shown. If
        // the walk runs off the end of the order, tag becomes null and nothing is shown.
        do {
            if (pendingDialogs.containsKey(tag) && !shownDialogTags.contains(tag))
                break;
            tag = nextDialogTag(tag);
        } while (tag != null);


        if (tag != null) {
            DialogFragment fragment = pendingDialogs.get(tag);

            // A pending dialog fragment is shown under its tag, and a null entry is built by
            // showDialogByTag.
            if (fragment != null)
                fragment.show(getSupportFragmentManager(), tag);
            else
                showDialogByTag(tag);

            // The shown tag moves from pending to shown and becomes the starting point for the
            // next call from onDismissed.
            advanceCycle();
            lastDialogTag = tag;
            dialogShown = true;
            shownDialogTags.add(tag);
            pendingDialogs.remove(tag);
        }
    }

    /**
     * Defines the display order: what's new, prize, daily bonus, invite 0, invite 1, losing,
     * survey. The empty string starts the order, and the survey tag or any unknown tag ends it
     * with null.
     */
    private String nextDialogTag(String tag) {
        String nextTag;

        // NOTE: each case must have a matching tag value
        switch (tag) {
            case "":
                nextTag = DIALOG_TAG_WHATS_NEW;
                break;
            case DIALOG_TAG_WHATS_NEW:
                nextTag = DIALOG_TAG_PRIZE;
                break;
            case DIALOG_TAG_PRIZE:
                nextTag = DIALOG_TAG_DAILY;
                break;
            case DIALOG_TAG_DAILY:
                nextTag = DIALOG_TAG_INVITE + "0";
                break;
            case DIALOG_TAG_INVITE + "0":
                nextTag = DIALOG_TAG_INVITE + "1";
                break;
            case DIALOG_TAG_INVITE + "1":
                nextTag = DIALOG_TAG_LOSING;
                break;
            case DIALOG_TAG_LOSING:
                nextTag = DIALOG_TAG_SURVEY;
                break;
            default:
                nextTag = null;
        }

        return nextTag;
    }

    /**
     * Builds dialogs that are queued without an instance; the survey tag is the only case.
     */
    private void showDialogByTag(String tag) {
        switch (tag) {

            case DIALOG_TAG_SURVEY:
                showSurveyDialog();
                break;
        }
    }

    private void showSurveyDialog() {
        // The survey dialog carries the survey tag, so its button result and dismissal reach
        // onFragmentChanged and onDialogDismissed.
        new BasicDialog.Builder(this)
                .setTitle(R.string.take_survey_title)
                .setMessage(R.string.take_survey_message)
                .setPositiveButton(R.string.take_survey)
                .setNegativeButton(R.string.no_thanks)
                .setIcon(R.drawable.ic_survey)
                .setTag(DIALOG_TAG_SURVEY)
                .show();
    }

    /**
     * Registered in onResume and removed in onPause.
     */
    BroadcastReceiver receiptAnalyzedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is shown for the snapshot id carried in the intent extra.
            if (ACTION_RECEIPT_ANALYZED.equals(intent.getAction())) {

                // show receipt dialog and keep lower-priority receivers from handling it
                ReceiptAnalyzedDialog.showForSnapshot(MainActivity.this, intent.getStringExtra(EXTRA_SNAPSHOT_ID));
                abortBroadcast();
            }
        }
    };

    /**
     * The preference is set right after the dialog is shown, so it appears on the first onCreate
     * only.
     */
    private void showUnlockRewardsDialog() {
        // Show the "Unlock Rewards" dialog until it has been seen once
        if (!preferences.getBoolean(R.string.pref_seen_unlock_rewards_dialog, false)) {
            new BasicDialog.Builder(this)
                    .setTitle(R.string.unlock_rewards_title)
                    .setMessage(R.string.unlock_rewards_message)
                    .setIcon(R.drawable.ic_unlock_reward)
                    .setPositiveButton(R.string.got_it)
                    .show();
            preferences.put(R.string.pref_seen_unlock_rewards_dialog, true);
        }
    }

    /**
     * The dialog appears only when the tutorial step is 1, and the step is set to 2 first so later
     * purchases skip it.
     */
    private void showFirstPurchaseDialog() {
        // advance the tutorial from step 1 to step 2
        if (preferences.getInt(R.string.key_tutorial_step, 0) == 1) {
            preferences.put(R.string.key_tutorial_step, 2);
            new BasicDialog.Builder(MainActivity.this) //
                    .setIcon(R.drawable.ic_first_purchase) //
                    .setTitle(R.string.congratulations) //
                    .setMessage(R.string.first_sweepstakes_purchase_message) //
                    .setPositiveButton(R.string.cool).show();
        }
    }

    /**
     * Stores the new state, then runs the daily-bonus check before the general balance update, so
     * a bonus change is recorded under the DAILY action first. refreshDialogs comes last because
     * it reads both the new state and the daily-bonus flag set here.
     */
    private void applyAccountState(AccountState accountState) {

        // save state
        this.accountState = accountState;

        checkDailyBonus(this.accountState);
        awardBalance(this.accountState.getBalance(), BalanceManager.RewardAction.STATE);
        // Grant all actions
        session.grantAllActions(BalanceManager.RewardType.COINS);

        // refresh notification dialogs
        refreshDialogs();
    }

    /**
     * Returns what session.updateBalance reports. PURCHASE and RECEIPT_ANALYZED then grant both
     * coin and XP actions, and the cash-out, referral and barcode actions grant coin actions only.
     * Any other action only updates the balance.
     */
    private boolean awardBalance(Balance balance, BalanceManager.RewardAction action) {

        boolean updated = session.updateBalance(balance, action);
        switch (action) {
            case PURCHASE:
            case RECEIPT_ANALYZED:
                session.grantAllActions(BalanceManager.RewardType.COINS);
                session.grantAllActions(BalanceManager.RewardType.XP);
                break;
            case CASH_OUT:
            case REFERRED_REWARD:
            case REFERRER_REWARD:
            case SCAN_BARCODE:
                session.grantAllActions(BalanceManager.RewardType.COINS);
                break;
        }
        return updated;
    }

    /**
     * Compares the server's daily bonus with the copy stored in preferences. With no stored copy,
     * the default "{}" parses to an object with unset fields, so a server bonus with a streak
     * counts as a change. While the changed flag is already set, the check is skipped.
     */
    private void checkDailyBonus(AccountState state) {

        // check if daily bonus changed
        Bonuses bonuses = state.getBonuses();
        if (bonuses != null && !preferences.getBoolean(R.string.pref_daily_bonus_changed, false)) {
            DailyBonus old = new Gson().fromJson(preferences.getString(R.string.pref_daily_bonus, "{}"), DailyBonus.class);
            if (old.getStreakStartDate() != bonuses.getDailyBonus().getStreakStartDate() || old.getStreak() != bonuses.getDailyBonus().getStreak()) {

                // save state and show dialog
                preferences.put(R.string.pref_daily_bonus, new Gson().toJson(bonuses.getDailyBonus()));
                // The changed flag, which queues the daily-bonus dialog, is set only when the
                // balance update reports a change.
                if (awardBalance(state.getBalance(), BalanceManager.RewardAction.DAILY)) {

                    // mark as changed
                    preferences.put(R.string.pref_daily_bonus_changed, true);
                }
            }
        }
    }

    /**
     * Parses the time as epoch milliseconds and compares it with the app clock: an end of "1500"
     * against a clock of 1000 leaves 500, so the result is true. A value that is not a number
     * throws NumberFormatException.
     */
    private boolean isAfterNow(String time) {
        long millis = MyApplication.getInstance().getClock().getCurrentTimeMillis();
        return Long.parseLong(time) - millis > 0;
    }

    /**
     * Shows a non-cancelable warning whose only button opens the fraud explanation screen and
     * finishes this activity.
     */
    private void showFraudWarning() {
        if (!fraudDialogShown) {

            // The flag is set before the dialog is built, so refreshDialogs stops queueing from
            // this point on.
            fraudDialogShown = true;

            AlertDialog.Builder fraudWarning = new AlertDialog.Builder(this);
            fraudWarning.setTitle(R.string.fraud_level_dialog_title_3);
            fraudWarning.setCancelable(false);
            fraudWarning.setMessage(R.string.fraud_level_dialog_msg_3);
            fraudWarning.setNeutralButton(R.string.see_why, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GeneralFragmentContainerActivity.start(MainActivity.this, GeneralFragmentContainerActivity.WarningType.FRAUD_LEVEL_WARNING);
                    finish();
                }
            });

            AlertDialog alertDialog = fraudWarning.create();
            alertDialog.show();
        }
    }

    /**
     * Retries the reward for the last barcode scan whose id is still stored. The id is cleared
     * here when the snapshot is no longer in the database, and on success in the
     * SCAN_BARCODE_COMPLETED handler.
     */
    private void handleLastScan() {

        // skip if empty
        String snapshotId = preferences.getString(R.string.key_last_scan_snap_id, null);
        if (TextUtils.isEmpty(snapshotId))
            return;

        // load snapshot from database
        Snapshot snapshot = SnapshotController.findByPublicId(snapshotId);
        if (snapshot != null) {
            executeRequest(RequestCodes.SCAN_BARCODE_COMPLETED, new String[]{snapshotId}, snapshot.getReceipt());
        } else {
            preferences.put(R.string.key_last_scan_snap_id, null);
        }
    }

    /**
     * Enters a sweepstake shared from another screen, using the ticket quantity from the settings'
     * ticket menu. The flag is cleared before the end-time check, so an expired sweepstake is
     * dropped rather than retried.
     */
    private void handleSharedSweepstake() {
        // handle share from sw
        if (preferences.getBoolean(R.string.key_is_share_from_sw, false)) {
            preferences.put(R.string.key_is_share_from_sw, false);
            SweepstakePOJO sweepstake = preferences.getObject(R.string.key_share_sw, SweepstakePOJO.class);
            if (isAfterNow(sweepstake.getEndsOn()))
                enterSweepstakes(sweepstake.getSweepstakeId(), settings.getTicketMenu().getInviteFromSweepstakes(), PurchaseEntriesResp.PurchaseType.SHARE_INVITE);
        }
    }

    /**
     * A launch intent with first_time set to true claims the referred-user reward; the result is
     * handled under CLAIM_REFERRED_REWARD.
     */
    private void handleFirstTime() {

        if (getIntent().getBooleanExtra("first_time", false)) {
            retryRequest(RequestCodes.CLAIM_REFERRED_REWARD);
        }
    }

    /**
     * A launch intent with action "snap" opens the receipt camera.
     */
    private void handleAction() {

        try {
            String action = getIntent().getStringExtra("action");
            if (action != null && action.equals("snap")) {
                ReceiptCameraActivity.launchCamera(this);
                // Once only: onStart runs again each time the user comes back to this screen.
                getIntent().removeExtra("action");
            }
        } catch (Exception exp) {
            Log.e(TAG, "Can't preform the action. Exception: " + exp.getMessage());
        }
    }

    /**
     * Only an increase animates: from 100 to 150 it plays the coin sound, spins the icon and
     * counts up. A drop or an unchanged value just writes the new number.
     */
    private void updateCoinsView(View coinsView, int animateFrom, int animateTo) {

        // get views
        ImageView gift = (ImageView) coinsView.findViewById(R.id.img_coins);
        TextView coins = (TextView) coinsView.findViewById(R.id.txt_coins);

        // show animations
        if (animateFrom < animateTo) {

            // play coins sound
            soundPlayer.playSound(R.raw.coins);

            // animate
            spinImage(gift);
            animateCoinCount(coins, animateFrom, animateTo);
        } else {
            coins.setText(String.valueOf(animateTo));
        }
    }

    /**
     * Turns the image once around its vertical axis in 2000 ms; a repeat count of 2 gives three
     * turns, about six seconds in total.
     */
    private void spinImage(final ImageView image) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(image, "rotationY", 0f, 360f);
        oa.setDuration(2000);
        oa.setRepeatCount(2);
        oa.start();
    }

    /**
     * Reuses a fragment found under the class's simple name, the same tag selectTab uses, or
     * creates a new one by reflection. A failed creation returns null, which selectTab skips.
     */
    private <T extends Fragment> Fragment findOrCreateFragment(Class<T> clazz) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
            return fragment == null ? clazz.newInstance() : fragment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * launches activity in a new top task.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    /**
     * getCompoundDrawables returns the start, top, end and bottom drawables. Each one is mutated
     * before tinting so the tint does not spread to other views that share the same drawable
     * state.
     */
    private void tintDrawables(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {

            // some drawables may be missing
            if (drawable == null)
                continue;

            // tint drawables
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable.mutate()),
                    android.support.v4.content.ContextCompat.getColorStateList(this, color));
        }
    }

    /**
     * Counts the number shown from the start value to the end value over 4000 ms.
     */
    private void animateCoinCount(final TextView textView, int from, int to) {

        ObjectAnimator oa = ObjectAnimator.ofObject(textView, "Text", new TypeEvaluator<String>() {
            // Works from the fraction of the animation done. From "100" to "150" at 0.5: start
            // 100, delta 50, current 25, giving "125".
            public String evaluateText(float v, String startValue, String endValue) {
                int start = Integer.parseInt(startValue);
                int delta = Integer.parseInt(endValue) - start;
                int current = (int) (v * delta);
                return String.valueOf(start + current);
            }

            @Override
            public String evaluate(float v, String s, String e) {
                return evaluateText(v, s, e);
            }
        }, Integer.toString(from), Integer.toString(to));

        oa.setDuration(4000);
        // The listener writes each animated value into the target's text on every frame.
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((TextView) ((ObjectAnimator) animator).getTarget()).setText(animator.getAnimatedValue().toString());
            }
        });
        oa.start();
    }

    /**
     * Returns null until onResponse has cached a bitmap for that URL.
     */
    public Bitmap getPrizeImage(String imageUrl) {
        return prizeImages.get(imageUrl);
    }

    @Override
    public void onRequestStarted(int requestCode) {
        // history and sweepstakes refresh requests are not passed to the base activity
        if (requestCode != RequestCodes.GET_SNAPSHOTS && requestCode != RequestCodes.REFRESH_PARTICIPANTS)
            super.onRequestStarted(requestCode);
    }

    @Override
    public void onIntPair(final int previousValue, final int updatedValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCoinsView(coinsView, previousValue, updatedValue);
            }
        });
    }

    @Override
    public <T> void onRequestError(int requestCode, VolleyError error, String[] parameters, T payload) {

        switch (requestCode) {
            case RequestCodes.SPIN_WHEEL:
                // With no spins left, a visible spin dialog is reset and the base handler is
                // skipped.
                if (error instanceof ApiError && ((ApiError) error).getErrorCode() == ERROR_NO_SPINS) {
                    SweepstakeDialogFragment dialog =
                            (SweepstakeDialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG_LOSING);
                    if (dialog != null && dialog.isVisible())
                        dialog.reset();
                    hideLoading();
                    return;
                }
                // After a connection failure or a timeout, the spin request is marked done and a
                // visible spin dialog stops its animations and redraws. A toast then asks the user
                // to try later.
                if (error instanceof NoConnectionError || error instanceof TimeoutError || error instanceof NetworkError) {
                    setRequestStatus(RequestCodes.SPIN_WHEEL, NetworkActivity.RequestStatus.DONE);
                    SweepstakeDialogFragment dialog =
                            (SweepstakeDialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG_LOSING);
                    if (dialog != null && dialog.isVisible()) {
                        dialog.stopAnimations();
                        dialog.updateViews();
                    }
                    ToastHelper.makeText(this, R.string.error_internet_try_later, Toast.LENGTH_LONG).show();
                    hideLoading();
                    return;
                }

                break;
            case RequestCodes.CLAIM_RECEIPT_STARS:

                // The receipt-checks timeout cancels the snapshot whose token is the request's
                // first parameter. Every receipt-stars error ends here without the base handler.
                if (error instanceof ApiError && ((ApiError) error).getErrorCode() == ERROR_RECEIPT_CHECKS_TIMEOUT) {
                    final String token = parameters[0];
                    SnapshotController.cancelSnapshot(token);
                }
                hideLoading();
                return;
        }
        super.onRequestError(requestCode, error, parameters, payload);
    }

    @Override
    public <Z, T> void onRequestSuccessWithArgs(int requestCode, String[] parameters, Z payload, T response) {
        super.onRequestSuccessWithArgs(requestCode, parameters, payload, response);

        switch (requestCode) {
            case RequestCodes.ACCOUNT_STATE:
                applyAccountState((AccountState) response);

                String lastKey = SnapshotHistoryController.findLatestInboxLevel();
                // The snapshot history is requested only when the latest stored inbox level is
                // "-1", and that value is sent as the parameter.
                if ("-1".equals(lastKey))
                    executeRequest(RequestCodes.GET_SNAPSHOTS, new String[]{lastKey}, null);

                break;
            case RequestCodes.DASHBOARD_NEW: {
                DashboardPOJO dashboardPOJO = (DashboardPOJO) response;
                // The map is cleared and refilled from the dashboard. A prize image is requested
                // only when its path is not cached yet, and onResponse stores it under the same
                // URL.
                sweepstakes.clear();
                for (SweepstakePOJO sweepstake : dashboardPOJO.getSweepstakes()) {
                    sweepstakes.put(sweepstake.getSweepstakeId(), sweepstake);
                    String path = StoragePaths.getFilePath(this, sweepstake.getPrize().getImage());
                    if (!prizeImages.containsKey(path)) {
                        RequestQueue.getInstance(this).getImageLoader().get(path, this);
                    }
                }

                // Listeners get the new map with isFromNetwork set to true before the account
                // state is applied.
                onSweepstakes(sweepstakes, true);
                applyAccountState(dashboardPOJO.getAccountState());
                break;
            }
            case RequestCodes.GET_SNAPSHOTS:
                SnapshotHistoryController.saveHistory((SnapshotsHistory) response);
                break;
            case RequestCodes.PURCHASE_ENTRIES: {
                PurchaseEntriesResp purchaseEntriesResp = (PurchaseEntriesResp) response;

                // update global sweepstakes map
                for (SweepstakePOJO sweepstake : purchaseEntriesResp.getSweepstakes()) {
                    // Only entry counts change, and only for sweepstakes already in the map;
                    // others in the response are ignored.
                    if (sweepstakes.containsKey(sweepstake.getSweepstakeId()))
                        sweepstakes.get(sweepstake.getSweepstakeId()).setCounts(sweepstake.getCounts());
                }

                // update sweepstakes fragment
                onSweepstakes(sweepstakes, false);

                // Update balance
                awardBalance(purchaseEntriesResp.getBalances(), BalanceManager.RewardAction.PURCHASE);

                // show congratulation dialog
                showFirstPurchaseDialog();

                // notify about tickets received for a tweet or a share
                if (purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.TWEET || purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.SHARE_INVITE) {
                    // Tweet purchases and share-invite purchases each toast their ticket quantity.
                    // A share invite also copies the share flag into the account state, which
                    // onSweepstake passes to the sweepstake screen.
                    String message;
                    if (purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.TWEET)
                        message = getString(R.string.received_tweet_tickets_msg, purchaseEntriesResp.getQuantity());
                    else {
                        accountState.setShareFromSW(purchaseEntriesResp.getShareFromSW());

                        message = getString(R.string.received_sw_share_tickets_msg, purchaseEntriesResp.getQuantity());
                    }

                    soundPlayer.playSound(R.raw.experience_up);
                    // show toast
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }
            case RequestCodes.CLAIM_CASH_OUT_PRIZE: {
                final BalanceItemPOJO cashOut = (BalanceItemPOJO) response;

                // Create our Dialog
                final Dialog dialog = new Dialog(MainActivity.this);
                // requestFeature has to come before setContentView, since Android rejects window
                // features requested after content is added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.box_gotit);

                TextView text = (TextView) dialog.findViewById(R.id.tv_gotit_text);
                text.setText(R.string.finish_convert_coins_msg);

                final View dialogButton = dialog.findViewById(R.id.b_gotit);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Back cannot close the dialog; only the got-it button does.
                dialog.setCancelable(false);
                dialog.show();

                // Award balance
                awardBalance(cashOut.getBalances(), BalanceManager.RewardAction.CASH_OUT);

                // tracking events
                AnalyticsTracker.track("Cash Out Completed");
                AnalyticsTracker.incrementProfileProperty("Cash Out Completed");
                AnalyticsTracker.registerSuperProperty("Used Cash Out", true);
                break;
            }
            case RequestCodes.REFRESH_PARTICIPANTS: {
                // Updates only the entry counts of known sweepstakes and notifies listeners with
                // isFromNetwork set to false.
                DashboardPOJO dashboardPOJO = (DashboardPOJO) response;

                // update entry counts of known sweepstakes
                for (SweepstakePOJO sweepstake : dashboardPOJO.getSweepstakes()) {
                    if (sweepstakes.containsKey(sweepstake.getSweepstakeId()))
                        sweepstakes.get(sweepstake.getSweepstakeId()).setCounts(sweepstake.getCounts());
                }

                onSweepstakes(sweepstakes, false);
                break;
            }
            case RequestCodes.SPIN_WHEEL:
                SpinWheelPOJO spinWheelResp = (SpinWheelPOJO) response;

                // show loser
                SweepstakeDialogFragment dialog =
                        (SweepstakeDialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG_LOSING);
                // The spin result reaches the spin dialog only while it is visible; the balance is
                // updated either way.
                if (dialog != null && dialog.isVisible())
                    dialog.onSpinResult(spinWheelResp.getWin());

                // update balance
                awardBalance(spinWheelResp.getBalances(), BalanceManager.RewardAction.SPIN);

                break;
            case RequestCodes.CLAIM_REFERRED_REWARD:
                ReferredReward referredReward = (ReferredReward) response;
                String text = referredReward.getMessage();
                // Both the toast and the balance update depend on the response carrying a message.
                if (text != null) {
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();

                    // Award balance
                    awardBalance(referredReward.getBalances(), BalanceManager.RewardAction.REFERRED_REWARD);
                }
                break;
            case RequestCodes.UPDATE_ACCOUNT:
                // The server's account is merged into the stored account, which is then saved back
                // under the same key.
                Account modified = preferences.getObject(R.string.pref_account, Account.class);
                modified.mergeFrom((Account) response);
                preferences.put(R.string.pref_account, modified);
                break;
            case RequestCodes.CLAIM_PRIZE:
                String message = "Thank you! Your prize will be shipped shortly.";
                // Emptying the won list keeps the next refresh from queueing the prize dialog
                // again.
                accountState.getSweepstakes().setWonSweepstakes(Collections.emptyList());
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                break;
            case RequestCodes.CLAIM_RECEIPT_STARS:
                final Receipt receipt = (Receipt) response;

                // The snapshot named by the first parameter is cancelled, the reward is applied,
                // and the account state is fetched again.
                SnapshotController.cancelSnapshot(parameters[0]);
                awardBalance(receipt.getBalances(), BalanceManager.RewardAction.RECEIPT_ANALYZED);
                retryRequest(RequestCodes.ACCOUNT_STATE);
                break;
            case RequestCodes.SCAN_BARCODE_COMPLETED:
                awardBalance(((BalanceItemPOJO) response).getBalances(), BalanceManager.RewardAction.RECEIPT_ANALYZED);
                // Clearing the stored id keeps handleLastScan from sending the reward request
                // again.
                preferences.put(R.string.key_last_scan_snap_id, null);
                break;
            case RequestCodes.CLAIM_REFERRER_REWARD: {
                ClaimReferrerReward claimReferrerReward = (ClaimReferrerReward) response;

                // Award balance
                awardBalance(claimReferrerReward.getBalances(), BalanceManager.RewardAction.REFERRER_REWARD);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with RESULT_OK enters the returned sweepstake; missing entries default to
        // 0.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            enterSweepstakes(data.getStringExtra("sweepstakes"),
                    data.getIntExtra("entries", 0),
                    (PurchaseEntriesResp.PurchaseType) data.getSerializableExtra("type")
            );
        }
    }

    public void setListener(SweepstakeMapListener listener) {
        this.listener = listener;
    }

    // sweepstakes listener
    @Override
    public void onSweepstake(SweepstakePOJO sweepstake) {
        SweepstakesActivity.launch(this, sweepstake, accountState.isShareFromSW());

        // Tracking events
        AnalyticsTracker.incrementProfileProperty("Sweepstakes Opened");
        AnalyticsTracker.track("Sweepstakes Opened",
                "Sweepstakes Name", sweepstake.getPrizeTitle(),
                "Sweepstakes Cost", sweepstake.getCost());
    }

    /**
     * Sends the quantity and purchase type as a JSON string payload; the PURCHASE_ENTRIES handler
     * applies the result. A JSONException is only printed, and the request is sent anyway.
     */
    public void enterSweepstakes(String sweepstakesId, int quantity, PurchaseEntriesResp.PurchaseType purchaseType) {
        final JSONObject extras = new JSONObject();
        try {
            extras.put("quantity", quantity);
            extras.put("purchaseType", purchaseType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executeRequest(RequestCodes.PURCHASE_ENTRIES, new String[]{sweepstakesId}, extras.toString());
        // The analytics call reads the prize and cost from the map, which is still empty when a
        // shared sweepstake is entered on a fresh start; the entry request has been sent by then.
        SweepstakePOJO sweepstake = sweepstakes.get(sweepstakesId);

        if (sweepstake != null)
            AnalyticsTracker.track("Sweepstakes Entered",
                    "Sweepstakes Name", sweepstake.getPrize().getTitle(),
                    "Sweepstakes Cost", sweepstake.getCost(),
                    "# Entries", quantity);

        AnalyticsTracker.incrementProfileProperty("Sweepstakes Entered");
        AnalyticsTracker.registerSuperProperty("Used Sweepstakes Entry", true);
    }

    @Override
    public void onSweepstakes(HashMap<String, SweepstakePOJO> sweepstakes, boolean isFromNetwork) {
        if (listener != null)
            listener.onSweepstakes(sweepstakes, isFromNetwork);
    }

    public AccountState getAccountState() {
        return accountState;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onFragmentChanged(DialogFragment fragment, int resultCode) {

        switch (fragment.getTag()) {
            case DIALOG_TAG_RATE_US: {

                // A positive answer marks the stored rating as rated, opens the Play Store and
                // sets rateUsClicked so the dismissal is not logged as closed.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Rating rating = preferences.getObject(R.string.pref_rate_us, Rating.class);
                    rating.setRated(true);
                    preferences.put(R.string.pref_rate_us, rating);
                    AppUtils.openPlayStore(this);
                    rateUsClicked = true;
                    AnalyticsTracker.track("Play Store Ratings Dialog Viewed", "Action Taken", "Rated");
                }
                break;
            }
            case DIALOG_TAG_SURVEY:
                // Opting in opens the survey and records value 2 for the survey; opting out
                // records value 1.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    SurveyActivity.start(MainActivity.this, SURVEY_ID);
                    SurveyController.updateSurveyValue(SURVEY_ID, 2);

                    AnalyticsTracker.track("Survey Opt-In Dialog Viewed", "Action Taken", "Opted In", "Survey Name", SURVEY_ID);
                    AnalyticsTracker.incrementProfileProperty("Surveys Taken");
                } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                    SurveyController.updateSurveyValue(SURVEY_ID, 1);

                    AnalyticsTracker.track("Survey Opt-In Dialog Viewed", "Action Taken", "Opted Out", "Survey Name", SURVEY_ID);
                }
                break;
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment fragment) {
        switch (fragment.getTag()) {
            case DIALOG_TAG_RATE_US: {
                if (!rateUsClicked)
                    AnalyticsTracker.track("Play Store Ratings Dialog Viewed", "Action Taken", "Closed");
                break;
            }
            case DIALOG_TAG_TOOLTIP:
                if (findViewById(R.id.v_background).getVisibility() == View.VISIBLE)
                    findViewById(R.id.v_background).setVisibility(View.GONE);

                break;
            case DIALOG_TAG_SURVEY:
                onDismissed();
                break;
        }
    }
}
