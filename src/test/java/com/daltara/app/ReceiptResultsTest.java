/*
 * Robolectric tests that drive the app against a local BackendServer. Each test uploads a snapshot
 * over HTTP, has the server analyse or invalidate it, and runs the IntentService the app started
 * on a worker thread. It then opens screens and checks their dialogs, notifications, recorded
 * requests and stored snapshot state. The helpers share the static server and the app context, so
 * each step must run in the order the test gives, because the later steps read what the earlier
 * ones left.
 */
package com.daltara.app;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.MyReceiptsActivity;
import com.daltara.app.activities.ReceiptActivity;
import com.daltara.app.activities.ScannerActivity;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.dialogs.ReceiptAnalyzedDialog;
import com.daltara.app.fcm.MyFcmListenerService;
import com.daltara.app.model.realm.SnapshotHistory;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.ReceiptService;
import com.daltara.app.widgets.ReceiptView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.messaging.RemoteMessage;
import com.ourcartapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: receipt results, claiming, barcode scanning and my receipts. */
@Config(qualifiers = "h1000dp")
public class ReceiptResultsTest extends AppTestCase {

    /**
     * With the main screen already open when the result is fetched, the analysed dialog shows the
     * reward and no notification is posted. Its scan button opens the scanner for that snapshot.
     */
    @Test
    public void resultReachesTheOpenMainScreenFirst() throws Exception {
        String snapshotId = upload(signIn(), "r1.jpg");
        // analyse needs the id returned by the upload, so it always follows it.
        server.analyse(snapshotId, "Grocer", "Milk");
        MainActivity main = launch(MainActivity.class);
        // The activity is launched before the service runs, so the result lands while the screen
        // is in front.
        runService(SnapshotService.class);
        waitFor("the analysed dialog", () -> dialog(main) != null);
        assertTrue(notifications().isEmpty());
        View dialog = dialog(main).getView();
        assertEquals("You earned 20 coins", ((TextView) dialog.findViewById(R.id.txt_subtitle)).getText().toString());
        dialog.findViewById(R.id.btn_scan).performClick();
        Intent scanner = nextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(snapshotId, scanner.getStringExtra("snapshot"));
    }

    /**
     * A push arriving with no screen open leads to a notification. Opening the main screen then
     * shows the dialog and claims the receipt by itself, with no tap.
     */
    @Test
    public void pushedResultIsNotifiedThenClaimedOnTheMainScreen() throws Exception {
        String snapshotId = upload(signIn(), "r1.jpg");
        server.analyse(snapshotId, "Grocer", "Milk");
        // The message carries only a messageId entry. The listener is created and called directly
        // instead of through Firebase.
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("messageId", "5").build());
        // runService fails its assertNotNull unless something, here the push handler, has started
        // SnapshotService.
        runService(SnapshotService.class);
        assertEquals(1, notifications().size());

        MainActivity main = launch(MainActivity.class);
        assertNotNull(dialog(main));
        waitForRequest("PUT", "/receipts/" + snapshotId);
        waitFor("the claimed coins", () -> BalanceManager.getInstance(app).getBalance().getCoins() == 20);
        // last returns positions in the server's request log, so this holds only once a state GET
        // is recorded after the claim PUT.
        waitFor("the state reload", () -> last("GET /accounts/state") > last("PUT /receipts/" + snapshotId));
        assertEquals(3, SnapshotController.findByPublicId(snapshotId).getStatus());
    }

    /**
     * A claim answered with error code 42000 leaves the snapshot at status 3 and adds no coins.
     */
    @Test
    public void claimTimeoutCancelsTheSnapshot() throws Exception {
        String snapshotId = receivedSnapshot("Milk");
        // failNext makes the next matching request fail with this code and message.
        server.failNext("PUT", "/receipts/", 42000, "Receipt checks timed out");
        launch(MainActivity.class);
        waitFor("the cancelled snapshot", () -> SnapshotController.findByPublicId(snapshotId).getStatus() == 3);
        assertEquals(0, BalanceManager.getInstance(app).getBalance().getCoins());
    }

    @Test
    public void scanningBarcodesOfTheReceiptItems() throws Exception {
        // An item written as name=code carries a barcode, as the later bracodeMatch for Bread and
        // 123 shows. Eggs has none.
        String snapshotId = receivedSnapshot("Milk=111", "Bread=123", "Eggs");
        ScannerActivity scanner = openScanner(snapshotId);
        RecyclerView list = scanner.findViewById(R.id.r_items);
        assertEquals(3, list.getChildCount());
        assertEquals("Bread", ((TextView) row(list, 1).findViewById(R.id.txt_description)).getText().toString());

        // Row 1 is Bread, whose item id ends in -item-2, so item ids count from 1. A single read
        // only shows no progress. The second identical read is what sends the scan.
        row(list, 1).performClick();
        waitFor("the ticked item", () -> ticked(list, 1));
        read(scanner, "999");
        assertFalse(shown(scanner.findViewById(R.id.progress)));
        read(scanner, "999");
        BackendServer.Recorded scan = waitForRequest("POST", "/receipts/scan");
        assertTrue(scan.body().contains("\"itemId\":\"" + snapshotId + "-item-2\""));
        waitFor("the barcode on the row", () -> "999".equals(barcodeOf(list, 1)));

        // Scanning a row that already holds a barcode sends a PUT to that item's scan instead of a
        // new POST.
        row(list, 1).performClick();
        read(scanner, "123");
        read(scanner, "123");
        waitForRequest("PUT", "/receipts/scan/" + snapshotId + "-item-2");
        waitFor("the new barcode", () -> "123".equals(barcodeOf(list, 1)));

        // Closing the Eggs row removes it from the adapter, 3 to 2 rows. The done report later
        // lists it as removed.
        row(list, 2).findViewById(R.id.btn_close).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        scanner.findViewById(R.id.action_done).performClick();
        assertTrue(scanner.isFinishing());

        // The coin counter's view: an account state answered before the reward may land after it.
        List<Integer> coins = new java.util.ArrayList<>();
        // The listener keeps every new coin value, so a later stale value cannot hide the reward.
        BalanceManager.getInstance(app).addListener((was, now) -> coins.add(now));
        launch(MainActivity.class);
        // Opening the main screen sends the done report. It holds each item's barcode, whether it
        // was removed and whether the barcode matched.
        String done = waitForRequest("POST", "/receipts/scan/" + snapshotId + "/done").body();
        assertTrue(done, done.contains("\"barcode\":\"123\",\"removed\":false,\"bracodeMatch\":true"));
        assertTrue(done, done.contains("\"desc\":\"Eggs\",\"removed\":true"));
        waitFor("the coins of the matched item", () -> coins.contains(5));
    }

    /**
     * A failing scan POST clears the selection and progress and brings back the hint. Then a
     * second scanner whose camera is denied finishes once its alert is confirmed.
     */
    @Test
    public void failedScanReleasesTheItemAndDeniedCameraCloses() throws Exception {
        String snapshotId = receivedSnapshot("Milk");
        ScannerActivity scanner = openScanner(snapshotId);
        RecyclerView list = scanner.findViewById(R.id.r_items);
        // Error code 50000 fails the first scan POST.
        server.failNext("POST", "/receipts/scan", 50000, "Server error");
        row(list, 0).performClick();
        read(scanner, "111");
        read(scanner, "111");
        waitFor("the released item", () -> !shown(scanner.findViewById(R.id.progress)) && !ticked(list, 0));
        assertTrue(shown(scanner.findViewById(R.id.txt_scan)));
        assertEquals("Tap an item to select", text(scanner, R.id.txt_scan));

        ScannerActivity denied = launch(ScannerActivity.class, new Intent(app, ScannerActivity.class).putExtra("snapshot", snapshotId));
        // The request code is taken from the last permission request, so the denial answers the
        // scanner's own request.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, which is what finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
    }

    /**
     * Bread in row 1 is selected, then Milk above it is removed, so the selection must follow the
     * item and not its position. Four frames of 555 then reach the detector before the screen
     * handles any of them.
     */
    @Test
    public void theSelectedItemKeepsItsScanWhenARowAboveGoesAndFramesQueueUp() throws Exception {
        String snapshotId = receivedSnapshot("Milk", "Bread", "Eggs");
        ScannerActivity scanner = openScanner(snapshotId);
        RecyclerView list = scanner.findViewById(R.id.r_items);
        row(list, 1).performClick();
        row(list, 0).findViewById(R.id.btn_close).performClick();
        read(scanner, "555", 4);
        BackendServer.Recorded scan = waitForRequest("POST", "/receipts/scan");
        // item-2 is still Bread, so the scan went to the selected item despite the shifted row.
        assertTrue(scan.body(), scan.body().contains("\"itemId\":\"" + snapshotId + "-item-2\""));
        // Four queued frames still give exactly one scan POST.
        assertEquals(1, requests("POST", "/receipts/scan").size());
    }

    /**
     * Every item gets barcode 9, which matches none of 1, 2 or 3. The first done shows the warning
     * and marks the receipt. The second done finishes without warning again.
     */
    @Test
    public void tooManyUnvalidatedBarcodesWarnOnce() throws Exception {
        String snapshotId = receivedSnapshot("Milk=1", "Bread=2", "Eggs=3");
        ScannerActivity scanner = openScanner(snapshotId);
        RecyclerView list = scanner.findViewById(R.id.r_items);
        for (int i = 0; i < 3; i++) {
            final int position = i;
            row(list, i).performClick();
            read(scanner, "9");
            read(scanner, "9");
            waitFor("barcode " + i, () -> "9".equals(barcodeOf(list, position)));
        }
        scanner.findViewById(R.id.action_done).performClick();
        // The warning fragment is added through posted work, so the looper is idled before looking
        // it up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        assertNotNull(scanner.getSupportFragmentManager().findFragmentByTag("UnvalidatedBarcodesWarningDialog"));
        assertTrue(SnapshotController.findByPublicId(snapshotId).getReceipt().isUnvalidatedBarcodes());
        scanner.findViewById(R.id.action_done).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void lastScanIsSentAgainUntilItSucceeds() throws Exception {
        String snapshotId = receivedSnapshot("Milk");
        // Leaving the scanner by back leaves a scan to send. MainActivity then sends it during
        // setup.
        openScanner(snapshotId).onBackPressed();
        server.failNext("POST", "/receipts/scan/", 50000, "Server error");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // isRequestDone is polled with 504 until MainActivity reports the failed send.
        waitFor("the failed send", () -> main.get().isRequestDone(504));
        // After the failure, the snapshot id stays stored as the last scan to send.
        assertEquals(snapshotId, PreferenceHelper.getInstance(app).getString(R.string.key_last_scan_snap_id, null));

        // Pausing and resuming sends the stored scan again. Success clears the key, for two POSTs
        // in all.
        main.pause().resume();
        waitFor("the second send", () -> PreferenceHelper.getInstance(app).getString(R.string.key_last_scan_snap_id, null) == null);
        assertEquals(2, requests("POST", "/receipts/scan/").size());
    }

    /**
     * The receipts list shows one row per receipt, newest first. A reload replaces each row's
     * status instead of adding rows. Only a valid receipt offers scanning, and its screen shows
     * the thumbnail.
     */
    @Test
    public void myReceiptsListsEachReceiptOnceWithItsLatestStatus() throws Exception {
        String apiKey = signIn();
        String older = upload(apiKey, "r1.jpg");
        Thread.sleep(5);  // the list orders by upload time, to the millisecond
        String newer = upload(apiKey, "r2.jpg");
        // r1 is the older upload, so its files are the ones the Validated row will show.
        putFile("/files/receipts/r1.jpg", jpeg(40, 80));
        putFile("/files/receipts/r1_thumbnail.jpg", jpeg(20, 40));

        ActivityController<MyReceiptsActivity> controller = Robolectric.buildActivity(MyReceiptsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.r_snapshots);
        // Before any result both uploads are listed as pending rows.
        waitFor("the pending receipts", () -> list.getChildCount() == 2);
        // Analysed later, both come again from the newer inbox level and replace their rows.
        server.analyse(older, "Grocer", "Milk");
        // Row 0 is the newer upload, so it takes Invalid and row 1 takes Validated.
        server.invalidate(newer, "Not a receipt");
        SnapshotService.start(app);
        runService(SnapshotService.class);
        controller.pause().resume();
        waitFor("the new statuses", () -> "Validated".equals(((TextView) row(list, 1).findViewById(R.id.txt_status)).getText().toString()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Invalid", ((TextView) row(list, 0).findViewById(R.id.txt_status)).getText().toString());
        assertFalse(shown(row(list, 0).findViewById(R.id.btn_scan)));
        assertTrue(shown(row(list, 1).findViewById(R.id.btn_scan)));
        // Asked again from the newest inbox level, nothing comes twice.
        controller.pause().resume();
        // The second resume must ask the inbox from level 4.0. The row count staying at 2 shows no
        // result was added twice.
        waitForRequest("GET", "/inbox/check?level=4.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 1).performClick();
        ReceiptActivity receipt = launch(ReceiptActivity.class, nextStartedActivity());
        assertEquals("Valid receipt", ((android.support.v7.widget.Toolbar) receipt.findViewById(R.id.toolbar)).getTitle());
        runService(ReceiptService.class);
        // ReceiptService must have asked for the thumbnail.
        assertTrue(last("HEAD /files/receipts/r1_thumbnail.jpg") >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(receipt.findViewById(R.id.txt_progress)));
        ReceiptView image = receipt.findViewById(R.id.img_receipt);
        // Width 20 is the thumbnail's, against 40 for the full image, so the screen shows the
        // thumbnail.
        assertEquals(20, ((ImageView) image.getChildAt(0)).getDrawable().getIntrinsicWidth());

        // The row's scan button opens the scanner and records the receipt's history as SCANNED.
        row(list, 1).findViewById(R.id.btn_scan).performClick();
        assertEquals(ScannerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(SnapshotHistory.ItemStatus.SCANNED, SnapshotHistoryController.findBySnapshotId(older).getItemStatus());
    }

    // ---------------------------------------------------------------- helpers

    /** Posts a snapshot (route 200) as SendingImageService does after its upload; returns its id. */
    private static String upload(String apiKey, String filename) throws Exception {
        // The id comes from server.lastSnapshotId and not from the response body, so uploads must
        // not overlap.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/snapshots").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The API key goes in the X-Api-Key header, and the body is JSON holding only the
        // filename.
        c.setRequestProperty("X-Api-Key", apiKey);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"filename\":\"" + filename + "\"}").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        return server.lastSnapshotId();
    }

    /** An analysed receipt the app has fetched and stored (SnapshotService). */
    private String receivedSnapshot(String... items) throws Exception {
        // signIn supplies the API key for the upload.
        String snapshotId = upload(signIn(), "r1.jpg");
        server.analyse(snapshotId, "Grocer", items);
        // runService only finds services already started, so start must come first.
        SnapshotService.start(app);
        runService(SnapshotService.class);
        return snapshotId;
    }

    /** Runs the service the app started last of this class, on a worker thread as the system does. */
    private void runService(Class<? extends android.app.IntentService> type) throws Exception {
        Intent intent;
        // Started intents are taken in order until one of the wanted class turns up. Intents of
        // other classes taken on the way are dropped. Running out fails with the class name.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(type.getSimpleName() + " started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        final Intent started = intent;
        final android.app.IntentService service = Robolectric.buildIntentService(type, started).create().get();
        // onHandleIntent is protected, so it is called by reflection, on its own thread as the
        // system would.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, started)));
        worker.start();
        waitFor(type.getSimpleName(), () -> !worker.isAlive());
        // Idling afterwards runs any main-thread work the service posted, such as dialogs or list
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScannerActivity openScanner(String snapshotId) {
        ScannerActivity scanner = launch(ScannerActivity.class,
                new Intent(app, ScannerActivity.class).putExtra("snapshot", snapshotId));
        // The scanner must ask for the camera first. Its request code is then answered with a
        // grant.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        return scanner;
    }

    /** The camera reads a barcode: the scanner's detector gets it as a detection. */
    private static void read(ScannerActivity scanner, String value) throws InterruptedException {
        read(scanner, value, 1);
    }

    /** As many frames read the barcode, on the camera's thread, before the screen handles the first. */
    private static void read(ScannerActivity scanner, String value, int frames) throws InterruptedException {
        // The detector is reached by reflection through the views and cameraSource fields, so
        // renaming those fields breaks every scan.
        Object source = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "views"), "cameraSource");
        Detector<Barcode> detector = ReflectionHelpers.getField(source, "detector");
        Barcode barcode = new Barcode();
        // Each frame holds one EAN-13 barcode under key 1.
        barcode.format = Barcode.EAN_13;
        barcode.rawValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(1, barcode);
        // Every frame is delivered and the thread joined before the main looper idles. So with
        // frames greater than 1 all detections queue up before the screen handles the first.
        Thread camera = new Thread(() -> {
            for (int i = 0; i < frames; i++) {
                detector.deliverDetections(items);
            }
        });
        camera.start();
        camera.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Position of the last request that reads "METHOD path...", or -1. */
    private static int last(String request) {
        List<BackendServer.Recorded> all = server.requests();
        // Searching from the end gives the latest match. Callers compare the positions to check
        // the order of requests.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).toString().startsWith(request)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, which makes this
        // throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's checkbox shows the tick (level 1 of ic_checkbox). */
    private static boolean ticked(RecyclerView list, int position) {
        // The checkbox drawable's current layer is a BitmapDrawable only when the row is ticked.
        return ((ImageView) row(list, position).findViewById(R.id.img_checkbox)).getDrawable().getCurrent() instanceof BitmapDrawable;
    }

    private static String barcodeOf(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_barcode)).getText().toString();
    }

    private static ReceiptAnalyzedDialog dialog(FragmentActivity activity) {
        // Returns null while the dialog is not shown, which the waits in the tests poll for.
        return (ReceiptAnalyzedDialog) activity.getSupportFragmentManager().findFragmentByTag(ReceiptAnalyzedDialog.TAG);
    }

    private List<android.app.Notification> notifications() {
        // Lists every notification posted so far, so an empty list means the result did not go
        // through a notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is compressed as JPEG at quality 90. Only its width and height matter to
        // the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Stores a file on the file host, as the receipt upload does. */
    private static void putFile(String path, byte[] data) throws Exception {
        // The PUT sends the raw bytes with no API key header.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        assertEquals(200, c.getResponseCode());
    }
}
