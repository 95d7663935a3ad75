/*
 * Drives the app's request layer through Robolectric screens against a backend server object that
 * records each request and can be told, with failNext, to fail the next matching one with an API
 * error code. Tests launch screens or call the request helpers directly, wait for the recorded
 * traffic or the UI to settle, then check loading and error views, retries, cancellation on stop,
 * headers, error-code handling and the one-time upgrade and push-token calls. Holding the server's
 * monitor with synchronized stalls its answers, so a test can look at or stop a screen while a
 * request is still open. The app and server fields and the helpers such as signIn, launch, waitFor
 * and requests come from AppTestCase.
 */
package com.daltara.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.JoinWaitingListActivity;
import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.activities.TermsOfUseActivity;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.Snapshot;
import com.daltara.app.model.json.SweepstakeHistoryPOJO;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.realm.Survey;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.HashUtils;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.request.ApiRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.orm.SugarRecord;
import com.ourcartapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import io.realm.Realm;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestsTest extends AppTestCase {

    /** Terms of use that records what onStop reports, since no real screen overrides onRequestCancelled. */
    public static class StoppedTermsActivity extends TermsOfUseActivity {
        /**
         * Collects, in order, each request code the base screen reports through
         * onRequestCancelled; tests read it after pause and stop.
         */
        final List<Integer> cancelled = new ArrayList<>();

        @Override
        protected void onRequestCancelled(int requestCode) {
            cancelled.add(requestCode);
        }
    }

    @Test
    public void requestShowsLoadingDeliversResultAndIsDone() {
        signIn();
        final TermsOfUseActivity terms;
        synchronized (server) {  // the backend answers only once the screen is up
            terms = launch(TermsOfUseActivity.class);
            // The loading view is checked inside the block because, once the monitor is released,
            // the answer can arrive and hide it.
            assertTrue(shown(terms.findViewById(R.id.lyt_loading)));
        }
        waitFor("the terms", () -> text(terms, R.id.txt_content).contains("Terms of use"));
        assertFalse(shown(terms.findViewById(R.id.lyt_loading)));
        // A successful request counts as done: both codes the terms screen issues report done once
        // its content is shown.
        assertTrue(terms.isRequestDone(107));
        assertTrue(terms.isRequestDone(9100));
    }

    @Test
    public void apiErrorShowsTheErrorViewAndOtherErrorsASnackbarWithRetry() {
        final JoinWaitingListActivity join = launch(JoinWaitingListActivity.class);
        // Code 40900 comes back as an API error with a message, which this screen shows in its
        // full error view rather than in a snackbar.
        server.failNext("POST", "/accounts/JoinWaitingList", 40900, "This email is already on the list");
        submitWaitingList(join);
        waitFor("the error view", () -> shown(join.findViewById(R.id.lyt_error)));
        assertEquals("Server error", text(join, R.id.txt_title));
        assertEquals("This email is already on the list", text(join, R.id.txt_message));
        join.findViewById(R.id.btn_retry).performClick();
        // Retry on the error view hides it at once; the test does not wait for a second answer.
        assertFalse(join.isErrorShown());

        signIn();
        // Two failures are queued, so the first load and the snackbar retry both fail and the
        // connectivity broadcast starts a third fetch that succeeds. That gives three recorded
        // fetches of eula.html against one of /settings/eula, so only the failed request is
        // repeated.
        server.failNext("GET", "/files/eula.html", 40400, "gone");
        server.failNext("GET", "/files/eula.html", 40400, "gone");
        final TermsOfUseActivity terms = launch(TermsOfUseActivity.class);
        waitFor("the snackbar", () -> shown(terms.findViewById(R.id.snackbar_action)));
        assertEquals("Server error", text(terms, R.id.snackbar_text));
        assertEquals("Retry", text(terms, R.id.snackbar_action));
        terms.findViewById(R.id.snackbar_action).performClick();
        // Waiting until 9100 is done makes sure the retry's failed answer has come back before
        // connectivity is signalled.
        waitFor("the retry to fail", () -> terms.isRequestDone(9100));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the terms", () -> text(terms, R.id.txt_content).contains("Terms of use"));
        assertEquals(3, requests("GET", "/files/eula.html").size());
        assertEquals(1, requests("GET", "/settings/eula").size());
    }

    @Test
    public void stoppingAScreenCancelsItsQueuedRequests() {
        signIn();
        ActivityController<StoppedTermsActivity> controller = Robolectric.buildActivity(StoppedTermsActivity.class);
        synchronized (server) {
            // setup runs create, start and resume, so the screen queues its settings request; the
            // held monitor keeps it unanswered while waitForRequest confirms it reached the
            // server.
            controller.setup();
            waitForRequest("GET", "/settings/eula");
            controller.pause().stop();
        }
        // Stopping while that request is open must report exactly the one code 107; no code may be
        // reported twice.
        assertEquals(Collections.singletonList(107), controller.get().cancelled);
    }

    @Test
    public void stoppingAScreenLeavesAnotherOfItsKindItsRequests() {
        signIn();
        ActivityController<StoppedTermsActivity> first = Robolectric.buildActivity(StoppedTermsActivity.class).setup();
        waitFor("the first terms", () -> text(first.get(), R.id.txt_content).contains("Terms of use"));
        ActivityController<StoppedTermsActivity> second = Robolectric.buildActivity(StoppedTermsActivity.class);
        // The first screen has already shown its terms; the second screen's settings request, the
        // second one recorded, is held open before the first screen is stopped.
        synchronized (server) {
            second.setup();
            waitFor("the second settings", () -> requests("GET", "/settings/eula").size() == 2);
            first.pause().stop();
        }
        // Stopping one instance cancels nothing that belongs to another instance of the same
        // class: the first reports no cancellations and the second still gets its terms.
        assertTrue(first.get().cancelled.isEmpty());
        waitFor("the second terms", () -> text(second.get(), R.id.txt_content).contains("Terms of use"));
    }

    @Test
    public void retryingAFailedRequestSendsItsArgumentsAgain() {
        signIn();
        // A single 50000 failure makes the first history fetch fail; retryRequest(303) resends it
        // and the next answer is normal.
        server.failNext("GET", "/sweepstakes/ended/mine", 50000, "Try later");
        HistoryActivity history = launch(HistoryActivity.class);
        waitFor("the failure", () -> history.isRequestDone(303));
        history.retryRequest(303);
        waitFor("the retry", () -> requests("GET", "/sweepstakes/ended/mine").size() >= 2);
        // Recorded paths include the query string, so equal paths show that the retry reused the
        // original URL arguments, such as the page value.
        assertEquals(requests("GET", "/sweepstakes/ended/mine").get(0).path, requests("GET", "/sweepstakes/ended/mine").get(1).path);
    }

    @Test
    public void requestsCarryTheirHeaders() {
        String apiKey = signIn();
        // For a signed-in user the splash screen sends the upgrade, push-token and settings calls;
        // the waiting-list post comes from a separate screen.
        launch(SplashScreenActivity.class);
        BackendServer.Recorded upgrade = waitForRequest("POST", "/accounts/mine/upgrade");
        BackendServer.Recorded token = waitForRequest("PUT", "/accounts/mine/pushToken");
        BackendServer.Recorded settings = waitForRequest("GET", "/settings");
        JoinWaitingListActivity join = launch(JoinWaitingListActivity.class);
        submitWaitingList(join);
        BackendServer.Recorded waiting = waitForRequest("POST", "/accounts/JoinWaitingList");

        assertEquals(apiKey, upgrade.header("X-Api-Key"));
        assertEquals(apiKey, token.header("X-Api-Key"));
        assertEquals(apiKey, settings.header("X-Api-Key"));
        // The API key goes with the upgrade, push-token and settings calls but not with the
        // waiting-list post, and the SHA-512 base64 hash of "device-1" goes only with upgrade and
        // push token.
        assertNull(waiting.header("X-Api-Key"));
        assertEquals(HashUtils.sha512Base64("device-1"), upgrade.header("X-Device-Id"));
        assertEquals(upgrade.header("X-Device-Id"), token.header("X-Device-Id"));
        assertNull(settings.header("X-Device-Id"));
        assertNull(waiting.header("X-Device-Id"));
        // Country and API version headers go on all four requests, whatever their other headers.
        for (BackendServer.Recorded r : new BackendServer.Recorded[]{upgrade, token, settings, waiting}) {
            assertEquals("US", r.header("X-Country"));
            assertEquals("5", r.header("X-Api-Ver"));
        }
    }

    @Test
    public void apiErrorCodesLeadTheUserOn() {
        signIn();
        JoinWaitingListActivity join = launch(JoinWaitingListActivity.class);

        // 41000 opens the update dialog; its update button must start the store page built from
        // this app's package name.
        server.failNext("POST", "/accounts/JoinWaitingList", 41000, "Update required");
        submitWaitingList(join);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bdNewVersionUpdate).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStartedActivity().getData());

        // After 40100 the screen finishes, the splash screen starts and the stored account keeps
        // no API key.
        server.failNext("POST", "/accounts/JoinWaitingList", 40100, "Unknown API key");
        submitWaitingList(join);
        Intent splash = waitForActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(join.isFinishing());
        assertNull(PreferenceHelper.getInstance(app).getObject(R.string.pref_account, Account.class).getApiKey());
    }

    @Test
    public void blockingRequestFillsTheRoutePathWithItsUrlArguments() {
        signIn();
        RequestFuture<SweepstakeHistoryPOJO> future = RequestFuture.newFuture();
        // With a RequestFuture as the listener the result can be awaited; the URL argument "1"
        // fills the route, so code 303 reaches the server as /sweepstakes/ended/mine?page=1.
        ApiRequest.execute(app, 303, new String[]{"1"}, null, future);
        waitFor("the answer", future::isDone);
        assertEquals("/sweepstakes/ended/mine?page=1", waitForRequest("GET", "/sweepstakes/ended/mine").path);
    }

    @Test
    public void fraudAndRejectedSnapshotsUpdateTheirPhotoGroup() {
        signIn();
        // Both groups are saved so each has an id to look up after the answers; only the second
        // gets a snapshot id, the one the validate body names.
        PhotoGroup fraud = new PhotoGroup(false);
        fraud.save();
        PhotoGroup rejected = new PhotoGroup();
        rejected.setSnapshotId("snap-7");
        rejected.save();
        final JoinWaitingListActivity screen = launch(JoinWaitingListActivity.class);

        server.failNext("POST", "/snapshots", 40905, "Fraud");
        // Request 200 with a snapshot built from the fraud group's name fails with 40905, which
        // must set the static fraud flag on LoadingActivity and mark that group as fraud.
        screen.executeRequest(200, null, new Snapshot(fraud.getSnapshotName(), null, 1, 0, false));
        waitFor("the fraud flag", () -> LoadingActivity.fraudDetected);
        // The flag is static, so it is cleared here to keep it from carrying into later tests.
        LoadingActivity.fraudDetected = false;
        assertTrue(SugarRecord.findById(PhotoGroup.class, fraud.getId()).isFraud());

        server.failNext("POST", "/snapshots/validate", 40907, "Snapshot rejected");
        // Request 204 with a raw JSON body naming snap-7 fails with 40907; the group holding that
        // snapshot id is deleted, and no error view appears for this code.
        screen.executeRequest(204, null, "{\"snapshotId\":\"snap-7\"}");
        waitFor("the deletion", () -> SugarRecord.findById(PhotoGroup.class, rejected.getId()) == null);
        assertFalse(screen.isErrorShown());
    }

    @Test
    public void settingsVersionAndPushTokenAreSentOnce() {
        String apiKey = server.addAccount("5551234567", "Dana Cohen", "dana@example.com");
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        prefs.put(R.string.pref_account, GSON.fromJson(server.account(apiKey), Account.class));
        launch(SplashScreenActivity.class);
        // The first start is complete once two settings fetches are recorded, the
        // push-registration flag is set and settings are loaded; waiting on all three lets the
        // checks below read the results without racing them.
        waitFor("the second settings", () -> requests("GET", "/settings").size() == 2
                && prefs.getBoolean(R.string.key_is_gcm_registered, false) && app.getSettings() != null);

        // The settings from the server carry survey 1, which must be stored in Realm.
        assertNotNull(Realm.getDefaultInstance().where(Survey.class).equalTo("id", 1).findFirst());
        String version = AppUtils.getAppVersion(app);
        assertTrue(requests("POST", "/accounts/mine/upgrade").get(0).body().contains("\"appVersion\":\"" + version + "\""));
        assertEquals(version, prefs.getString(R.string.pref_current_application_version, null));
        assertTrue(requests("PUT", "/accounts/mine/pushToken").get(0).body().contains(FirebaseInstanceId.getInstance().getToken()));

        // With the version stored and the registration flag set, a second start fetches settings
        // once more (three in all) but sends neither upgrade nor push token again.
        launch(SplashScreenActivity.class);
        waitFor("the settings", () -> requests("GET", "/settings").size() == 3);
        assertEquals(1, requests("POST", "/accounts/mine/upgrade").size());
        assertEquals(1, requests("PUT", "/accounts/mine/pushToken").size());
    }

    @Test
    public void openingFromANotificationClearsItAndScreensUseTheAppFont() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        // The "from" = "notification" extra makes the screen clear posted notifications and remove
        // that extra from its intent.
        Intent intent = new Intent(app, JoinWaitingListActivity.class).putExtra("from", "notification");
        JoinWaitingListActivity join = launch(JoinWaitingListActivity.class, intent);
        assertFalse(join.getIntent().hasExtra("from"));
        assertEquals(0, shadowOf(notifications).size());
        // assertSame needs the very instance TypefaceUtils caches for this font, not merely an
        // equal typeface.
        assertSame(TypefaceUtils.load(app.getAssets(), "fonts/Montserrat-Regular.ttf"),
                ((TextView) join.findViewById(R.id.btn_submit)).getTypeface());
    }

    /**
     * Fills both form fields and clicks submit, which is what sends POST /accounts/JoinWaitingList
     * in these tests.
     */
    private static void submitWaitingList(Activity join) {
        ((EditText) join.findViewById(R.id.edt_full_name)).setText("Dana Cohen");
        ((EditText) join.findViewById(R.id.edt_email)).setText("dana@example.com");
        join.findViewById(R.id.btn_submit).performClick();
    }

    private Intent waitForActivity() {
        // A one-element array carries the result out of the lambda, which cannot assign a local;
        // polling stops at the first non-null started intent and returns it.
        final Intent[] next = new Intent[1];
        waitFor("an activity", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }
}
