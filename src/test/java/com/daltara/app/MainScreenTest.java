/*
 * Robolectric scenarios for the main screen and the screens it opens: coin display, tab switching,
 * the drawer, the sweepstakes pager with its countdown, images and tooltip, buying entries,
 * cashing out, level-up and history. Each test signs in, shapes the server's data (coins, level,
 * end times, injected failures) and launches activities. It then waits on view text or on requests
 * the server recorded, because answers arrive on Volley's threads. Activities started by a screen
 * are only recorded: a test takes the started intent and launches or answers it itself, as with
 * the entries screen, whose result is fed back to the main screen. Helpers move sweepstake end
 * times by reflection on the server and call its HTTP API directly as the signed-in account.
 */
package com.daltara.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.MyReceiptsActivity;
import com.daltara.app.activities.PrivacyPolicyActivity;
import com.daltara.app.activities.SweepstakesActivity;
import com.daltara.app.dialogs.UpdateAccountDialog;
import com.daltara.app.fragments.CashOutFragment;
import com.daltara.app.fragments.SweepstakesPagerFragment;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.widgets.TooltipView;
import com.google.gson.JsonObject;
import com.ourcartapp.R;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    @Test
    public void mainScreenShowsCoinsTabsFabDrawerAndUnlockDialogOnce() {
        String key = signIn();
        server.setCoins(key, 120);
        // Makes the next account-state request fail; the error check further down waits for the
        // message this produces, while the coins must still show 120.
        server.failNext("GET", "/accounts/state", 50000, "Down for maintenance");
        MainActivity main = launch(MainActivity.class);
        waitFor("the coins", () -> "120".equals(text(main, R.id.txt_coins)));
        // The unlock-rewards preference is still unset on this first launch, so the BasicDialog is
        // expected; the relaunch at the end expects none.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BasicDialog"));

        main.findViewById(R.id.tv_bar_cashout).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lyt_frame) instanceof CashOutFragment);
        main.findViewById(R.id.tv_bar_sweepstakes).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lyt_frame) instanceof SweepstakesPagerFragment);

        main.findViewById(R.id.btn_fab).performClick();
        // The floating button starts another activity, which Robolectric records without running.
        assertNotNull(nextStartedActivity());

        ListView navigation = main.findViewById(R.id.v_navigation);
        // Row 0 of the navigation adapter is the account header, which shows the signed-in
        // account's name.
        assertEquals("Dana Cohen", ((TextView) navigation.getAdapter().getView(0, null, navigation)).getText().toString());
        waitFor("the error", main::isErrorShown);
        main.getDrawerLayout().openDrawer(GravityCompat.START, false);
        // Back presses are handled in order: the first hides the error but leaves the drawer open,
        // and the second closes the drawer. Neither press finishes the activity.
        main.onBackPressed();
        assertFalse(main.isErrorShown());
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Closing the drawer is animated; a second of looper time plus computeScroll lets it
        // settle before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getDrawerLayout().computeScroll();
        idle();
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        MainActivity again = launch(MainActivity.class);
        // A second MainActivity launched in the same test must not open the dialog again.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("BasicDialog"));
    }

    @Test
    public void dashboardShowsSweepstakesByEndTimeWithImagesCountdownAndTooltip() {
        signIn();
        // sw-1 now ends 5 × 60000 ms = five minutes from now, so its timer reads 00:04:xx or
        // 00:05:xx depending on elapsed time, which the regex below allows.
        endSoon("sw-1", 5 * 60000);
        // The controller is kept so the activity can be recreated at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pv_sweepstakes);
        // Pages carry the tag "sweepstakes:" plus their position. Waiting for position 1 ensures
        // two pages exist, and sw-1, ending soonest, is expected at position 0.
        waitFor("the pages", () -> pager.findViewWithTag("sweepstakes:1") != null);
        View first = pager.findViewWithTag("sweepstakes:0");
        assertEquals("Gift basket", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Headphones", ((TextView) pager.findViewWithTag("sweepstakes:1").findViewById(R.id.txt_title)).getText().toString());
        assertEquals(main.getString(R.string.cost_number, 10), ((TextView) first.findViewById(R.id.txt_cost)).getText().toString());
        assertEquals("120", ((TextView) first.findViewById(R.id.txt_participants)).getText().toString());
        assertEquals("0", ((TextView) first.findViewById(R.id.txt_ticket)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.txt_timer)).getText().toString().matches("Time left: 00:0[45]:\\d\\d"));
        // Volley's ImageLoader hands images over 100 ms after they arrive.
        waitFor("the prize image", () -> {
            // Each pass advances the looper clock by 100 ms, so the ImageLoader's delayed
            // hand-over can run; a plain idle would not move time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) ((ImageView) first.findViewById(R.id.img_prize)).getDrawable()).getBitmap() != null;
        });
        // Checked before the clock moves 30 s, so the texts asserted above come from the first
        // load and not from a refresh.
        assertTrue("shown before any refresh redraws the page", requests("GET", "/sweepstakes/active/counts").isEmpty());

        // The counts refresh comes 30 s later; the pages drawn by then anchor the first-run tooltip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Advancing 30 s makes the counts refresh fire; the tooltip is looked for only after the
        // server has seen that request.
        waitForRequest("GET", "/sweepstakes/active/counts");
        Fragment pagerFragment = main.getSupportFragmentManager().findFragmentById(R.id.lyt_frame);
        waitFor("the tooltip", () -> pagerFragment.getChildFragmentManager().findFragmentByTag("Tooltip") != null);
        // The dimmed background view must be visible while the tooltip is up.
        assertTrue(shown(main.findViewById(R.id.v_background)));
        // Taken off its frame, the tooltip no longer hears the frame's touches.
        ViewGroup frame = (ViewGroup) ((DialogFragment) pagerFragment.getChildFragmentManager().findFragmentByTag("Tooltip")).getView();
        TooltipView tooltip = (TooltipView) frame.getChildAt(0);
        boolean[] outside = {false};
        // The array records whether the listener fired; it must stay false once the tooltip is
        // detached from the frame.
        tooltip.setOnTouchOutsideListener(() -> outside[0] = true);
        frame.removeView(tooltip);
        // A down event at 5000,5000 in the frame's coordinates, outside the tooltip, which would
        // count as an outside touch if the tooltip still listened.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        assertFalse(outside[0]);

        // Both sweepstakes now ended a second ago. Five minutes of looper time lets the screen
        // reload, after which a sweepstake titled Tablet takes position 0.
        endSoon("sw-1", -1000);
        endSoon("sw-2", -1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor("the reload", () -> "Tablet".equals(((TextView) pager.findViewWithTag("sweepstakes:0").findViewById(R.id.txt_title)).getText().toString()));
        // The second page outlives the shorter list: a prize image loaded now passes it by.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.ourcartapp.ACTION_PRIZE_IMAGE_LOADED")
                .putExtra("com.ourcartapp.EXTRA_PRIZE_IMAGE_URL", "prize.png"));
        // Delivers the broadcast; the test passes only if nothing throws while pages of the
        // shorter list handle it.
        idle();

        // Rotated: the tooltip comes back before the pages it points at.
        controller.recreate();
        idle();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentById(R.id.lyt_frame);
        // The pager fragment restored after recreation must still hold its Tooltip child fragment.
        assertNotNull(restored.getChildFragmentManager().findFragmentByTag("Tooltip"));
    }

    @Test
    public void enteringASweepstakeSpendsCoinsAndShowsTheFirstPurchaseDialog() {
        String key = signIn();
        server.setCoins(key, 100);
        // Marking the unlock dialog as seen keeps the BasicDialog tag free for the congratulations
        // dialog looked up at the end.
        PreferenceHelper.getInstance(app).put(R.string.pref_seen_unlock_rewards_dialog, true);
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pv_sweepstakes);
        waitFor("the pages", () -> pager.findViewWithTag("sweepstakes:0") != null && "100".equals(text(main, R.id.txt_coins)));
        pager.findViewWithTag("sweepstakes:0").performClick();
        // The tap starts SweepstakesActivity for a result. The recorded intent is launched by hand
        // and later answered with receiveResult.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        SweepstakesActivity entries = launch(SweepstakesActivity.class, open);
        assertEquals("100", text(entries, R.id.txt_coins));
        assertEquals("Gift basket", text(entries, R.id.txt_title));
        View plus = entries.findViewById(R.id.btn_plus);
        // At 10 coins per entry, a cost of 90 after nine plus taps and one minus implies the count
        // starts at 1. At 10 entries the cost equals the 100 coins held, so plus is disabled.
        for (int i = 0; i < 9; i++) plus.performClick();
        assertFalse(plus.isEnabled());
        entries.findViewById(R.id.btn_minus).performClick();
        assertTrue(plus.isEnabled());
        assertEquals(entries.getString(R.string.cost_number, 90), text(entries, R.id.txt_cost));
        entries.findViewById(R.id.btn_get_entries).performClick();
        // Get entries only sets the result and finishes; the purchase is made by MainActivity once
        // it receives that result.
        assertTrue(entries.isFinishing());

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(entries).getResultIntent());
        BackendServer.Recorded entry = waitForRequest("POST", "/sweepstakes/sw-1/entries");
        assertTrue(entry.body().contains("\"quantity\":9"));
        waitFor("the entries", () -> "9".equals(((TextView) pager.findViewWithTag("sweepstakes:0").findViewById(R.id.txt_ticket)).getText().toString()));
        // 100 coins − 90 for nine entries = 10.
        assertEquals("10", text(main, R.id.txt_coins));
        Fragment congratulations = main.getSupportFragmentManager().findFragmentByTag("BasicDialog");
        assertEquals(main.getString(R.string.congratulations),
                ((TextView) congratulations.getView().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void getEntriesWarnsWhenCoinsAreShortOrTheSweepstakeIsClosed() {
        String key = signIn();
        // 15 coins cover one 10-coin entry but not two.
        server.setCoins(key, 15);
        MainActivity main = launch(MainActivity.class);
        waitFor("the coins", () -> "15".equals(text(main, R.id.txt_coins)));
        // The extra is the sweepstake as returned by the dashboard endpoint, passed through
        // SweepstakePOJO and back to JSON.
        SweepstakePOJO sweepstake = GSON.fromJson(sweepstakeJson("sw-1"), SweepstakePOJO.class);
        SweepstakesActivity entries = launch(SweepstakesActivity.class,
                new Intent(app, SweepstakesActivity.class).putExtra("sweepstakes", GSON.toJson(sweepstake)));
        // One tap raises the order to 2 entries, or 20 coins, above the 15 held, so the warning
        // dialog tagged "k" appears and the screen stays open.
        entries.findViewById(R.id.btn_plus).performClick();
        entries.findViewById(R.id.btn_get_entries).performClick();
        idle();
        assertNotNull(entries.getSupportFragmentManager().findFragmentByTag("k"));
        assertFalse(entries.isFinishing());

        JsonObject closed = sweepstakeJson("sw-1");
        // endsOn is set as a string of epoch millis one second in the past; get entries then shows
        // the closed snackbar instead of buying.
        closed.addProperty("endsOn", String.valueOf(System.currentTimeMillis() - 1000));
        SweepstakesActivity ended = launch(SweepstakesActivity.class,
                new Intent(app, SweepstakesActivity.class).putExtra("sweepstakes", closed.toString()));
        ended.findViewById(R.id.btn_get_entries).performClick();
        idle();
        assertEquals(ended.getString(R.string.this_sw_closed), text(ended, android.support.design.R.id.snackbar_text));
        assertFalse(ended.isFinishing());
    }

    @Test
    public void cashOutWithACompleteProfileAsksToConfirmTheEmail() {
        String key = signIn();
        // The prize costs 1000 coins, so 1500 leaves the 500 awaited at the end.
        server.setCoins(key, 1500);
        // With every profile field filled, convert goes straight to the email confirmation instead
        // of the profile dialog used in the next test.
        completeProfile();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tv_bar_cashout).performClick();
        waitFor("the convert form", () -> shown(main.findViewById(R.id.btn_convert)));
        assertEquals("$10 gift card", text(main, R.id.txt_prize));
        assertEquals(main.getString(R.string.convert_7500_stars_into_a, 1000), text(main, R.id.txt_cost));

        ((TextView) main.findViewById(R.id.edt_email)).setText("dana@example.com");
        main.findViewById(R.id.btn_convert).performClick();
        // The latest dialog is the email confirmation; its positive button sends the cash-out
        // request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendServer.Recorded cashOut = waitForRequest("POST", "/cashout");
        assertTrue(cashOut.body().contains("dana@example.com"));
        waitFor("the got-it dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_gotit_text) != null);
        assertEquals(main.getString(R.string.finish_convert_coins_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gotit_text)).getText().toString());
        waitFor("the coins", () -> "500".equals(text(main, R.id.txt_coins)));
    }

    @Test
    public void cashOutWithAnIncompleteProfileAsksForTheMissingFields() {
        String key = signIn();
        server.setCoins(key, 1500);
        // No completeProfile here, so convert opens UpdateAccountDialog, tagged "o" in the
        // cash-out fragment's child manager.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tv_bar_cashout).performClick();
        waitFor("the convert form", () -> shown(main.findViewById(R.id.btn_convert)));
        ((TextView) main.findViewById(R.id.edt_email)).setText("dana@example.com");
        main.findViewById(R.id.btn_convert).performClick();
        idle();
        Fragment cashOut = main.getSupportFragmentManager().findFragmentById(R.id.lyt_frame);
        UpdateAccountDialog dialog = (UpdateAccountDialog) cashOut.getChildFragmentManager().findFragmentByTag("o");
        View form = dialog.getView();
        ((TextView) form.findViewById(R.id.edt_zip)).setText("10001");
        // Hands the dialog a date result directly, as if request code 1 had returned the millis in
        // EXTRA_DATE.
        dialog.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATE", 631152000000L));
        ((Spinner) form.findViewById(R.id.edt_gender)).setSelection(1);
        ((Spinner) form.findViewById(R.id.edt_household)).setSelection(2);
        // The assertions below expect gender index 1 to be sent as FEMALE and household index 2 as
        // a size of 3, with the cash-out request also made.
        form.findViewById(R.id.btn_next).performClick();

        assertTrue(waitForRequest("POST", "/cashout").body().contains("dana@example.com"));
        String profile = waitForRequest("PATCH", "/accounts/mine").body();
        assertTrue(profile, profile.contains("\"zipCode\":\"10001\"") && profile.contains("FEMALE") && profile.contains("\"householdSize\":3"));
        waitFor("the coins", () -> "500".equals(text(main, R.id.txt_coins)));
    }

    /** A purchase takes the user from level 1 to 2: the bar fills and the level-up dialog opens. */
    private ActivityController<MainActivity> mainAtLevelUp() {
        String key = signIn();
        server.setCoins(key, 100);
        // Puts the account at level 1, close enough that a single entry reaches level 2, as the
        // tests using this helper assert.
        server.setLevel(key, 1, 95);
        PreferenceHelper.getInstance(app).put(R.string.pref_seen_unlock_rewards_dialog, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("the dashboard", () -> main.findViewById(R.id.pv_sweepstakes).findViewWithTag("sweepstakes:0") != null
                && "100".equals(text(main, R.id.txt_coins)));
        // Enters once directly, skipping the entries screen; coins go from 100 to 90.
        main.enterSweepstakes("sw-1", 1, PurchaseEntriesResp.PurchaseType.REGULAR);
        waitFor("the purchase", () -> "90".equals(text(main, R.id.txt_coins)));
        // Six seconds of looper time let the bar animation finish and the level-up dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return controller;
    }

    @Test
    public void levelUpAnimatesTheBarAndShowsItsBonus() {
        MainActivity main = mainAtLevelUp().get();
        Fragment experience = main.getSupportFragmentManager().findFragmentById(R.id.fragment_experience);
        // The level-up dialog is tagged "i" in the experience fragment's child manager; the levels
        // dialog below is tagged "l" there.
        Fragment levelUp = experience.getChildFragmentManager().findFragmentByTag("i");
        assertEquals(main.getString(R.string.level_number, 2), text(main, R.id.txt_level));
        assertEquals(main.getString(R.string.number_coins, 25), ((TextView) levelUp.getView().findViewById(R.id.txt_bonus)).getText().toString());
        levelUp.getView().findViewById(R.id.btn_claim).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Claiming adds the 25-coin bonus to the 90 left: 115.
        assertEquals("115", text(main, R.id.txt_coins));

        experience.getView().performClick();
        idle();
        // Tapping the experience bar opens the levels dialog, which must report 195 points to the
        // next level.
        Fragment levels = experience.getChildFragmentManager().findFragmentByTag("l");
        assertEquals(main.getString(R.string.number_experience_points_left_to_next_level, 195),
                ((TextView) levels.getView().findViewById(R.id.txt_description)).getText().toString());
    }

    @Test
    public void mainScreenClosesUnderAnOpenLevelUpDialog() {
        ActivityController<MainActivity> controller = mainAtLevelUp();
        Fragment experience = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_experience);
        assertNotNull(experience.getChildFragmentManager().findFragmentByTag("i"));
        // OK on an upload's result closes the task (finishAffinity), this screen with it.
        controller.pause().stop().destroy();
        // Tearing down the activity while the level-up dialog is shown, then running whatever
        // teardown queued, must not throw.
        idle();
    }

    @Test
    public void historyRowOfASweepstakeWithoutAWinnerShowsNoWinner() {
        signIn();
        // sw-1 now ended a second ago, so history lists it with no winner drawn.
        endSoon("sw-1", -1000);  // ended, no winner drawn yet
        HistoryActivity history = launch(HistoryActivity.class);
        ListView list = history.findViewById(R.id.lst_history);
        waitFor("the rows", () -> list.getAdapter().getCount() >= 2);
        // Row 1 is built first and then passed as the convert view for row 0, so row 0 must clear
        // the winner and entries texts left from row 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Dana", ((TextView) row.findViewById(R.id.txt_winner)).getText().toString());
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_winner)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.txt_entries)).getText().toString());
    }

    @Test
    public void drawerOpensReceiptsHistoryPolicyHelpAndContactEmail() {
        String key = signIn();
        // The won prize makes the first history row show "Me" as winner in the second part of this
        // test.
        server.addWonPrize(key, "sw-4");
        MainActivity main = launch(MainActivity.class);
        ListView navigation = main.findViewById(R.id.v_navigation);
        Class<?>[] screens = {MyReceiptsActivity.class, HistoryActivity.class, SupportActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Items 1 to 4 open the four screens in array order after the header at 0. Each click
            // records one started intent, which nextStartedActivity consumes.
            navigation.performItemClick(null, i + 1, navigation.getAdapter().getItemId(i + 1));
            assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
        }
        navigation.performItemClick(null, 5, navigation.getAdapter().getItemId(5));
        // Item 5 starts an intent that wraps the email intent in EXTRA_INTENT; the email carries
        // the account's address in its text and a logcat file as its stream.
        Intent email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("dana@example.com"));
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("photos/logcat.txt"));

        HistoryActivity history = launch(HistoryActivity.class);
        ListView list = history.findViewById(R.id.lst_history);
        // History loads a second page: two requests to the ended-sweepstakes endpoint must yield
        // three rows.
        waitFor("the second page", () -> list.getAdapter().getCount() == 3);
        assertEquals(2, requests("GET", "/sweepstakes/ended/mine").size());
        assertEquals("Me", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_winner)).getText().toString());
        // The stand-in leaves out the count of sweepstakes entered by a winner without an account.
        assertEquals("Entered 0 sweepstakes", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_entries)).getText().toString());
    }

    /** Robolectric keeps statics between tests: pages of finished tests must not hear this test's broadcasts. */
    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, unlike the
        // idleFor calls used where time must pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's sweepstakes end days away: this one ends (or ended) millis from now instead. */
    private static void endSoon(String id, long millis) {
        // Reads the server's private sweeps map by reflection and sets the sweepstake's endsOn to
        // now plus millis; negative millis make it already ended.
        Object sweep = ((java.util.Map<?, ?>) ReflectionHelpers.getField(server, "sweeps")).get(id);
        ReflectionHelpers.setField(sweep, "endsOn", System.currentTimeMillis() + millis);
    }

    private JsonObject sweepstakeJson(String id) {
        // Scans the dashboard's sweepstakes array for a matching sweepstakeId and returns that
        // object, or null when the id is absent.
        for (com.google.gson.JsonElement s : call("GET", "/sweepstakes/dashboard", null).getAsJsonArray("sweepstakes")) {
            if (id.equals(s.getAsJsonObject().get("sweepstakeId").getAsString())) return s.getAsJsonObject();
        }
        return null;
    }

    private void completeProfile() {
        // Saves the profile through the API, then replaces the stored account with the server's
        // copy, so the app sees the completed fields.
        call("PATCH", "/accounts/mine", "{\"zipCode\":\"10001\",\"birthDate\":631152000000,\"gender\":\"MALE\",\"householdSize\":2}");
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        String apiKey = prefs.getObject(R.string.pref_account, Account.class).getApiKey();
        prefs.put(R.string.pref_account, GSON.fromJson(server.account(apiKey), Account.class));
    }

    /** A call to the stand-in's API as the signed-in account. */
    private JsonObject call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            // PATCH is sent as POST, with the real method in X-HTTP-Method-Override, which is set
            // for every method. The API key is read from the stored account, so signIn must have
            // run first.
            c.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            c.setRequestProperty("X-HTTP-Method-Override", method);
            c.setRequestProperty("X-Api-Key", PreferenceHelper.getInstance(app).getObject(R.string.pref_account, Account.class).getApiKey());
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (java.io.InputStream in = c.getInputStream()) {
                // For an error status, getInputStream throws an IOException, which the catch below
                // turns into an AssertionError; a successful body is parsed as one JSON object.
                return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
