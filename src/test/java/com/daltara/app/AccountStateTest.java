/*
 * Robolectric tests of the main screen's account-state dialogs (what's new, survey, friend joined,
 * daily bonus, won prize, spin wheel), of sharing a sweepstake, and of the warning screen. Each
 * test signs in against the test server inherited from AppTestCase, arranges state there or in
 * preferences, and opens MainActivity. It then waits for a dialog by fragment tag, clicks inside
 * it, and checks the views, the local balance, preferences and the requests the server received.
 * The helpers at the end drive the main screen's lifecycle and wait for each dialog to settle
 * before it is used.
 */
package com.daltara.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.SurveyActivity;
import com.daltara.app.activities.SweepstakesActivity;
import com.daltara.app.controllers.SurveyController;
import com.daltara.app.dialogs.InviteFriendsDialog;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.model.realm.Survey;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.PreferenceHelper;
import com.ourcartapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountStateTest extends AppTestCase {

    /**
     * What's new, the survey and one friend-joined reward are all due on the first start; they
     * appear in that order one at a time, and after two the rest wait for the next return to the
     * screen.
     */
    @Test
    public void dialogsQueueOneAtATimeAndEachDismissalShowsTheNext() {
        String key = signIn();
        readySurvey();
        server.addFriendJoined(key, "Lee");
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();

        click(dialog(main.getSupportFragmentManager(), "whats_new"), R.id.btn_close);
        // Closing what's new stores its seen flag; the other tests set the same flag up front with
        // seenWhatsNew so the dialog does not show first.
        assertTrue(PreferenceHelper.getInstance(app).getBoolean(R.string.pref_whats_new_v3_3, false));
        click(dialog(main.getSupportFragmentManager(), "SURVEY_DIALOG"), R.id.btn_negative);
        // The negative button records action 1, while surveyOpensItsPageAndStoresTheAnswer expects
        // 2 after the close button.
        assertEquals(1, SurveyController.findSurvey(1).getAction());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("inviteReward0"));  // two per round

        // The new round of state loading brings up the friend-joined dialog that had to wait.
        comeBack(controller);
        dialog(main.getSupportFragmentManager(), "inviteReward0");
    }

    @Test
    public void newDailyStreakShowsTheBonusOnceAndItsClaimAwardsIt() {
        String key = signIn();
        seenWhatsNew();
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        // The first state load must finish before the server's streak changes, so the bonus comes
        // only from the reload in comeBack.
        waitFor("the state", () -> main.isRequestDone(110));

        server.setDailyStreak(key, 1, System.currentTimeMillis());
        server.setCoins(key, 5);  // the day's bonus
        comeBack(controller);
        DialogFragment daily = dialog(main.getSupportFragmentManager(), "daily");
        assertEquals("5 coins", ((TextView) daily.getView().findViewById(R.id.txt_coins)).getText().toString());
        // The bonus is shown but not credited until claimed: 0 coins in the local balance before
        // the click, 5 after.
        assertEquals(0, BalanceManager.getInstance(app).getBalance().getCoins());
        click(daily, R.id.btn_claim);
        assertEquals(5, BalanceManager.getInstance(app).getBalance().getCoins());

        // A second return with the same streak shows no daily dialog, so each streak day's bonus
        // is offered once.
        comeBack(controller);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("daily"));
    }

    @Test
    public void wonPrizeIsClaimedThroughDetailsAndConfirmation() {
        String key = signIn();
        seenWhatsNew();
        server.addWonPrize(key, "sw-4");
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        DialogFragment prize = dialog(main.getSupportFragmentManager(), "prize");
        View steps = prize.getView();
        assertEquals("Coffee maker", ((TextView) steps.findViewById(R.id.txt_prize)).getText().toString());
        click(prize, R.id.btn_claim);

        // Every field but the birthday is filled, and the zip starts one digit short so the first
        // Next fails on it.
        type(steps, R.id.edt_full_name, "Dana Cohen");
        type(steps, R.id.edt_address, "1 Main St");
        type(steps, R.id.edt_house, "2");
        type(steps, R.id.edt_city, "Springfield");
        ((Spinner) steps.findViewById(R.id.edt_state)).setSelection(3);
        type(steps, R.id.edt_phone, "5551234567");
        ((Spinner) steps.findViewById(R.id.edt_gender)).setSelection(1);
        ((Spinner) steps.findViewById(R.id.edt_household)).setSelection(2);
        type(steps, R.id.edt_zip, "1234");
        click(prize, R.id.btn_next);
        // Validation stops at the first problem: the four-digit zip is reported, then with five
        // digits the missing birthday is reported next.
        assertEquals(app.getString(R.string.please_enter_valid_zip_code), ShadowToast.getTextOfLatestToast());
        type(steps, R.id.edt_zip, "12345");
        click(prize, R.id.btn_next);
        assertEquals(app.getString(R.string.please_indicate_birthday), ShadowToast.getTextOfLatestToast());
        click(prize, R.id.edt_birthday);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(prize, R.id.btn_next);

        // The summary shows the state chosen at spinner position 3 as NY.
        assertTrue(((TextView) steps.findViewById(R.id.txt_details)).getText().toString().contains("State: NY"));
        click(prize, R.id.btn_finish);
        // Finishing sends two requests: an account update carrying the gender chosen at position
        // 1, and the prize claim carrying the zip.
        assertTrue(waitForRequest("PATCH", "/accounts/mine").body().contains("\"gender\":\"FEMALE\""));
        assertTrue(waitForRequest("POST", "/sweepstakes/sw-4/claim").body().contains("\"zip\":\"12345\""));
        waitFor("the claim", () -> main.isRequestDone(305));

        comeBack(controller);
        // The claimed prize is not offered again on the next return.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("prize"));
    }

    @Test
    public void friendsJoinedShowOneAfterTheOtherAndClaimTheirRewards() {
        String key = signIn();
        seenWhatsNew();
        String lee = server.addFriendJoined(key, "Lee");
        server.addFriendJoined(key, "Sam");
        MainActivity main = launch(MainActivity.class);
        // Each joined friend gets its own dialog, tagged inviteReward followed by its index, the
        // first for the first friend added.
        DialogFragment joined = dialog(main.getSupportFragmentManager(), "inviteReward0");
        assertEquals("Lee joined!", ((TextView) joined.getView().findViewById(R.id.friend_joined_title)).getText().toString());
        assertEquals("100 coins", ((TextView) joined.getView().findViewById(R.id.txt_friend_joined_coins)).getText().toString());
        click(joined, R.id.btn_claim);
        // The claim posts the id the server helper returned for that friend.
        assertTrue(waitForRequest("POST", "/inviteFriend").body().contains(lee));

        click(dialog(main.getSupportFragmentManager(), "inviteReward1"), R.id.btn_claim);
        // Each reward is 100 coins, so the balance reaches 200 only after both claims are
        // answered.
        waitFor("both rewards", () -> BalanceManager.getInstance(app).getBalance().getCoins() == 200);
    }

    @Test
    public void aRotatedPrizeDialogShowsItsFirstStepOnce() {
        String key = signIn();
        seenWhatsNew();
        server.addWonPrize(key, "sw-4");
        ActivityController<MainActivity> controller = openMain();
        dialog(controller.get().getSupportFragmentManager(), "prize");
        controller.recreate();
        DialogFragment prize = dialog(controller.get().getSupportFragmentManager(), "prize");
        // After recreation the restored dialog holds exactly one child fragment, so its first step
        // is not added a second time.
        assertEquals(1, prize.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aRotatedFriendJoinedDialogClaimsOnlyWhenClosed() {
        String key = signIn();
        seenWhatsNew();
        String lee = server.addFriendJoined(key, "Lee");
        ActivityController<MainActivity> controller = openMain();
        dialog(controller.get().getSupportFragmentManager(), "inviteReward0");
        controller.recreate();
        DialogFragment joined = dialog(controller.get().getSupportFragmentManager(), "inviteReward0");
        // Recreating the activity tears the first dialog down, yet no claim is sent; only the
        // claim button sends it.
        assertTrue(requests("POST", "/inviteFriend").isEmpty());
        click(joined, R.id.btn_claim);
        assertTrue(waitForRequest("POST", "/inviteFriend").body().contains(lee));
    }

    @Test
    public void spinWheelTurnsToTheResultAndResetsWhenSpinsRunOut() {
        String key = signIn();
        seenWhatsNew();
        server.addSpins(key, 2);
        // Every media source gets a 1000 ms duration and no preparation delay, so the wheel sound
        // can play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));  // the wheel sound
        MainActivity main = launch(MainActivity.class);
        DialogFragment wheel = dialog(main.getSupportFragmentManager(), "losing");
        TextView spin = (TextView) wheel.getView().findViewById(R.id.btn_spin);
        click(wheel, R.id.btn_spin);
        // The child dialog tagged "j" opens once the wheel has stopped.
        DialogFragment winBack = dialog(wheel.getChildFragmentManager(), "j");  // the wheel landed
        assertEquals("10", ((TextView) winBack.getView().findViewById(R.id.tvdLosingWinBackValue)).getText().toString());
        // A 10-coin result leaves the wheel at 45 degrees, and the count drops from the 2 spins
        // given to 1.
        assertEquals(45f, wheel.getView().findViewById(R.id.img_wheel).getRotation(), 0f);
        assertEquals("1 spins remaining", ((TextView) wheel.getView().findViewById(R.id.txt_spins)).getText().toString());

        // The next spin is refused with error 40909, after which the button is enabled again and
        // shows the get-your-coins text.
        server.failNext("POST", "/sweepstakes/spin", 40909, "No spins left");
        click(wheel, R.id.btn_spin);
        waitFor("the reset", () -> spin.isEnabled());
        assertEquals(app.getString(R.string.get_your_coins), spin.getText().toString());

        // A fresh start credits the win that was never shown and says so in a toast.
        MainActivity next = launch(MainActivity.class);  // the app opens again with the win not shown
        dialog(next.getSupportFragmentManager(), "losing");
        assertEquals("10 coins added to your account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyOpensItsPageAndStoresTheAnswer() {
        signIn();
        seenWhatsNew();
        readySurvey();
        MainActivity main = launch(MainActivity.class);
        click(dialog(main.getSupportFragmentManager(), "SURVEY_DIALOG"), R.id.btn_close);
        // Closing records action 2 and starts SurveyActivity, whose intent is taken and launched
        // next.
        assertEquals(2, SurveyController.findSurvey(1).getAction());

        Intent intent = nextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        WebView page = launch(SurveyActivity.class, intent).findViewById(R.id.v_web);
        assertEquals(server.baseUrl() + "/files/survey.html", shadowOf(page).getLastLoadedUrl());

        // Loading the settings again keeps survey 1 as one row with counter 5 from readySurvey and
        // answer 2.
        loadSettings();  // the settings come again: the survey keeps its one row, counter and answer
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(Survey.class).equalTo("id", 1).count());
        assertEquals(2, SurveyController.findSurvey(1).getAction());
        assertEquals(5, SurveyController.findSurvey(1).getCounter());
    }

    @Test
    public void sharingASweepstakeOpensTheInviteDialogAndEntersItForFreeOnReturn() {
        signIn();
        seenWhatsNew();
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        Account account = prefs.getObject(R.string.pref_account, Account.class);
        String code = account.getInviteCode();
        // The stored account loses its invite code; the check after the invite dialog opens shows
        // the code stored again.
        account.setInviteCode(null);
        prefs.put(R.string.pref_account, account);
        // Two share targets are installed, but the chooser below lists only one, WhatsApp.
        shareApp("com.whatsapp", "WhatsApp");
        shareApp("com.example.notes", "Notes");
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        View page = main.findViewById(R.id.pv_sweepstakes);
        // The test waits until the first sweepstake view exists and the account state marks
        // sharing from a sweepstake.
        waitFor("the dashboard", () -> page.findViewWithTag("sweepstakes:0") != null && main.getAccountState().isShareFromSW());
        page.findViewWithTag("sweepstakes:0").performClick();
        // The main screen is paused and stopped by hand, as it would be while the sweepstake
        // screen covers it.
        controller.pause().stop();
        SweepstakesActivity sweepstake = launch(SweepstakesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);

        sweepstake.findViewById(R.id.btn_share).performClick();
        DialogFragment invite = dialog(sweepstake.getSupportFragmentManager(), InviteFriendsDialog.TAG);
        assertEquals(code, prefs.getObject(R.string.pref_account, Account.class).getInviteCode());
        assertEquals(app.getString(R.string.invite_to_get_extra_entries),
                ((TextView) invite.getView().findViewById(R.id.btn_share_the_fun)).getText().toString());
        click(invite, R.id.btn_share_the_fun);
        ListView targets = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, targets.getAdapter().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(sweepstake).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        // The shared text carries the invite link built from the restored code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/invite/" + code));

        sweepstake.finish();
        // Returning to the main screen after the share sends a SHARE_INVITE entry of 5 and shows
        // the matching toast.
        controller.restart().start().resume().postResume();
        String entry = waitForRequest("POST", "/sweepstakes/sw-1/entries").body();
        assertTrue(entry, entry.contains("\"purchaseType\":\"SHARE_INVITE\"") && entry.contains("\"quantity\":5"));
        waitFor("the message", () -> main.getString(R.string.received_sw_share_tickets_msg, 5).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSweepstakeSharedBeforeTheAppRestartsIsEnteredOnItsStart() {
        signIn();
        seenWhatsNew();
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        // The saved share ends an hour from now, so it is still open; endsOn is written as a JSON
        // string of milliseconds.
        long endsOn = System.currentTimeMillis() + 3600 * 1000L;
        prefs.put(R.string.key_share_sw, GSON.fromJson("{\"sweepstakeId\":\"sw-1\",\"endsOn\":\"" + endsOn + "\"}", SweepstakePOJO.class));
        prefs.put(R.string.key_is_share_from_sw, true);
        openMain();
        // Opening the main screen alone, with no share made in this run, sends the saved
        // sweepstake's entry.
        String entry = waitForRequest("POST", "/sweepstakes/sw-1/entries").body();
        assertTrue(entry, entry.contains("\"purchaseType\":\"SHARE_INVITE\""));
    }

    @Test
    public void fraudAndGiftCardWarningsOpenTheWarningScreen() {
        String key = signIn();
        seenWhatsNew();
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        // Per the note, this request's answer is a gift card without the coins, which opens the
        // gift card warning.
        main.executeRequest(400, null, new Account("dana@example.com"));  // a gift card without the coins
        waitFor("the gift card warning", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.gift_card_warning_message), shownWarning());

        server.setFraud(key, true);
        comeBack(controller);
        waitFor("the fraud dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The neutral button finishes the main screen and opens the fraud level warning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the work the click posted before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(app.getString(R.string.fraud_level_dialog_msg_3), shownWarning());

        // The loading screen is started with a group id extra of 0.
        Intent upload = new Intent(app, LoadingActivity.class).putExtra("com.daltara.app.EXTRA_GROUP_ID", 0L);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, upload).setup();
        // An upload event of type FAIL_FRAUD opens the fraud warning.
        LoadingActivity.sendUploadEvent(app, LoadingActivity.UploadEventType.FAIL_FRAUD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fraud_warning_message), shownWarning());
        loading.pause().stop();
    }

    /** Like launch, keeping the controller so that the user can leave the screen and come back. */
    private static ActivityController<MainActivity> openMain() {
        // setup runs the activity through create, start, post-create and resume and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The user leaves the main screen and comes back: it loads the account state again (110). */
    private static void comeBack(ActivityController<MainActivity> controller) {
        // The state object is compared by reference: the reload counts as done once
        // getAccountState returns a different object.
        AccountState before = controller.get().getAccountState();
        controller.pause().resume();
        waitFor("the state", () -> controller.get().getAccountState() != before);
    }

    private void seenWhatsNew() {
        // Marks what's new as seen so it does not take the first dialog slot.
        PreferenceHelper.getInstance(app).put(R.string.pref_whats_new_v3_3, true);
    }

    /** An app on the device that takes shared text. */
    private void shareApp(String packageName, String label) {
        // The entry is registered for ACTION_SEND with text/plain, so queries for share targets
        // find this package under the given label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** Opens the warning screen the app started and gives its text. */
    private String shownWarning() {
        // The next started activity must be the warning screen; it is launched with that same
        // intent and its txt_message text returned.
        Intent intent = nextStartedActivity();
        assertEquals(GeneralFragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        return text(launch(GeneralFragmentContainerActivity.class, intent), R.id.txt_message);
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** As SendingImageService counts uploads: the survey from the settings is due after five. */
    private static void readySurvey() {
        // Five increments of survey 1's counter, so the survey test later reads a counter of 5.
        for (int i = 0; i < 5; i++) {
            SurveyController.incrementSurveyCounter(1);
        }
    }

    private static DialogFragment dialog(final FragmentManager fm, final String tag) {
        // A dialog counts as shown only once its fragment exists and is resumed; found but not
        // resumed keeps the wait going.
        waitFor(tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).isResumed());
        // The start asks for the state more than once; an answer still on its way lands first.
        long settled = System.currentTimeMillis() + 300;
        // The wait uses the wall clock, so a dialog seen at time t is returned no sooner than t
        // plus 300 ms.
        waitFor("answers on their way", () -> System.currentTimeMillis() > settled);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idling runs whatever the click posted, so the next dialog or request is underway before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
