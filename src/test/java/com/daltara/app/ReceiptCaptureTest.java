/*
 * Exercises receipt capture under Robolectric with a test backend: the camera button, stitching of
 * the parts, text validation and upload. Helpers build what each stage needs. jpeg writes test
 * photos; newGroup and readyGroup create PhotoGroup rows in the states that the camera and Done
 * leave them in. openCamera fakes the device camera, its permission and its sensors, and runUpload
 * plays the upload service's queued intents on a worker thread while it collects the progress the
 * service broadcasts. Main-looper time moves with spend and idle, and work on other threads is
 * awaited with waitFor. In these tests, status 2 marks a group still being taken, 1 a group handed
 * to upload, and 3 a group the upload is done with.
 */
package com.daltara.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltara.app.activities.CameraTutorialActivity;
import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.ReceiptCameraActivity;
import com.daltara.app.activities.VerifyActivity;
import com.daltara.app.dialogs.OcrFailureDialog;
import com.daltara.app.dialogs.UploadResultDialog;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.receivers.ScheduleManager;
import com.daltara.app.ui.photo.location.LocationFragment;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.NtpClock;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.widgets.ReceiptView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.ourcartapp.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiptCaptureTest extends AppTestCase {

    @After
    public void forgetLocation() {
        // The mock location is cleared after each test, so a location set in one test is not seen
        // by the next.
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    /** A photo as the camera saves it: a 300x400 JPEG of one colour, with the lines in big black letters. */
    private String jpeg(String name, int colour, String... lines) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(48);
        for (int line = 0; line < lines.length; line++) {
            // Paint's default colour is black. Baselines sit 80 px apart starting at y = 80, so a
            // 400 px tall picture fits five lines.
            canvas.drawText(lines[line], 20, 80 + 80 * line, paint);
        }
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is saved as a JPEG at quality 90 inside the app's files directory, and
            // its path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** A group as the camera screen makes it. */
    private static PhotoGroup newGroup() {
        PhotoGroup group = new PhotoGroup(0, true);
        group.setStatus(2);
        group.save();
        return group;
    }

    /** A group of two parts that Done has handed to the upload (status 1). */
    private PhotoGroup readyGroup() throws IOException {
        PhotoGroup group = newGroup();
        // Each part is a separate plain white picture saved as a Photo row tied to the group.
        // Location and capture time are filled in before status 1 is set.
        for (int part = 1; part <= 2; part++) {
            Photo photo = new Photo();
            photo.setGroup(group);
            photo.setPath(jpeg("part" + part + ".jpeg", Color.WHITE));
            photo.save();
        }
        group.setLat(32.08);
        group.setLon(34.78);
        group.setSnapshotCaptureTs(System.currentTimeMillis());
        group.setStatus(1);
        group.save();
        return group;
    }

    /** The upload screen as the app opens it, with the upload service started along. */
    private LoadingActivity uploadScreen(PhotoGroup group) {
        return uploadScreenController(group).get();
    }

    private ActivityController<LoadingActivity> uploadScreenController(PhotoGroup group) {
        // The running-service list is set before the screen is built, so the screen sees the
        // upload service as running when it starts.
        uploadRunning(true);
        return Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)
                .putExtra("com.daltara.app.EXTRA_GROUP_ID", group.getId())).setup();
    }

    /** Whether the system lists the upload service as running. */
    private void uploadRunning(boolean running) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, SendingImageService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(service) : Collections.emptyList());
    }

    /**
     * Runs the upload service with the intents the app started it with, one after the other in
     * one instance on a worker thread, as the system does; returns the progress it broadcast.
     */
    private List<Integer> runUpload() {
        List<Intent> intents = new ArrayList<>();
        // Every queued started service is drained, and only the intents aimed at the upload
        // service are kept, in start order. At least one must be there.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(SendingImageService.class.getName())) {
                intents.add(intent);
            }
        }
        assertFalse(intents.isEmpty());
        List<Integer> progress = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only PROGRESS events are collected. Enum constants keep their identity through a
                // Serializable extra, so == against the constant works.
                if (intent.getSerializableExtra("com.daltara.app.EXTRA_TYPE") == LoadingActivity.UploadEventType.PROGRESS) {
                    progress.add(intent.getIntExtra("com.daltara.app.PROGRESS", 0));
                }
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("UPLOAD_LISTENER"));
        // One service instance, built from the first intent, handles every intent in turn.
        // onHandleIntent is protected and reached by reflection, on a worker thread as the system
        // would run it, while the test thread polls for that thread's end.
        SendingImageService service = Robolectric.buildIntentService(SendingImageService.class, intents.get(0)).create().get();
        Thread worker = new Thread(() -> {
            for (Intent intent : intents) {
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
            }
        });
        worker.start();
        waitFor("the upload", () -> !worker.isAlive());
        // Local broadcasts sent from the worker are delivered through the main looper, so it is
        // idled before the receiver is removed. Without this, late progress values would be lost.
        idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return progress;
    }

    private VerifyActivity verify(PhotoGroup group, String file) {
        VerifyActivity verify = launch(VerifyActivity.class, new Intent(app, VerifyActivity.class)
                .putExtra("group", group.getId()).putExtra("file", file));
        // The verify screen counts as ready once its progress layout is hidden.
        waitFor("the stitched picture", () -> !shown(verify.findViewById(R.id.lyt_progress)));
        return verify;
    }

    private MainActivity mainScreen() {
        MainActivity main = launch(MainActivity.class);
        // The dashboard counts as loaded once the account state has a balance.
        waitFor("the dashboard", () -> main.getAccountState().getBalance() != null);
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once synchronised, the app's clock runs on elapsed time, which spend moves on. */
    private NtpClock syncClock() {
        NtpClock clock = app.getClock();
        // getElapsedSinceSync returns Long.MAX_VALUE until the clock has synchronised, so the wait
        // ends at the first NTP answer.
        waitFor("the NTP answer", () -> clock.getElapsedSinceSync() != Long.MAX_VALUE);
        return clock;
    }

    private static void spend(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The shutter takes a picture; returns the verify screen it opens. */
    private Intent shoot(ReceiptCameraActivity camera) {
        camera.findViewById(R.id.snap).performClick();
        // The activity's private camera field holds the shadowed device. Reporting a successful
        // autofocus is what lets the picture be taken and the verify screen start.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        return nextStartedActivity();
    }

    /** The device's camera (back, sensor turned 90 degrees), its permission and its sensors. */
    private ReceiptCameraActivity openCamera(Intent intent) {
        return openCameraController(intent).get();
    }

    private ActivityController<ReceiptCameraActivity> openCameraController(Intent intent) {
        // Camera 0 is registered with its sensor turned 90 degrees, and the preview's display
        // orientation must then match that value.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Light and gravity sensors are added before the screen is built, so that the screen can
        // register listeners on them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        ActivityController<ReceiptCameraActivity> camera = Robolectric.buildActivity(ReceiptCameraActivity.class, intent).setup();
        SurfaceView surface = (SurfaceView) camera.get().findViewById(R.id.preview_surface_view);
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback is told surfaceCreated by hand. That call is what the preview checks depend on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    private static void sense(ReceiptCameraActivity camera, int type, float... values) {
        SensorManager sensors = (SensorManager) camera.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        // The event is built for the default sensor of the given type, the one openCamera added,
        // and is sent to every listener on that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void cameraButtonShowsTheTutorialOnceThenTheReminderThreeTimes() {
        signIn();
        MainActivity main = mainScreen();
        View fab = main.findViewById(R.id.btn_fab);

        fab.performClick();
        // Both at once, the tutorial over the camera.
        assertEquals(CameraTutorialActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(ReceiptCameraActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Opens 2 to 4 carry remember=true and open 5 carries false, so the reminder is asked for
        // three times. No tutorial may start after the first open.
        for (int open = 2; open <= 5; open++) {
            fab.performClick();
            Intent camera = nextStartedActivity();
            assertEquals(ReceiptCameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(open <= 4, camera.getBooleanExtra("remember", false));
            assertNull(nextStartedActivity());
        }

        CameraTutorialActivity tutorial = launch(CameraTutorialActivity.class);
        TextView next = (TextView) tutorial.findViewById(R.id.btn_next);
        // Two Next clicks reach the last step, whose button shows the let's-go text. Only the
        // third click closes the tutorial.
        next.performClick();
        next.performClick();
        assertEquals(tutorial.getString(R.string.let_s_go), next.getText().toString());
        assertFalse(tutorial.isFinishing());
        next.performClick();
        assertTrue(tutorial.isFinishing());

        ReceiptCameraActivity camera = openCamera(new Intent(app, ReceiptCameraActivity.class).putExtra("remember", true));
        idle();
        // With remember set, the camera shows the BasicDialog. The help button then adds the
        // fragment tagged "c".
        assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("BasicDialog"));
        camera.findViewById(R.id.btn_help).performClick();
        idle();
        assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("c"));

        View message = camera.findViewById(R.id.txt_message);
        // A light reading of 5 shows the lighting icon and message. A tilted gravity reading (x
        // 0.3, y -0.6) then joins both hints in one message.
        sense(camera, Sensor.TYPE_LIGHT, 5);
        assertTrue(shown(camera.findViewById(R.id.txt_lighting)));
        assertEquals("Improve lighting", text(camera, R.id.txt_message));
        sense(camera, Sensor.TYPE_GRAVITY, 0.3f, -0.6f, 9.7f);
        assertTrue(shown(camera.findViewById(R.id.img_gravity)));
        assertEquals("Improve lighting and\nhold phone level to surface", text(camera, R.id.txt_message));
        idle();
        // The shutter must stay visible on screen while the hints are up.
        assertTrue(camera.findViewById(R.id.snap).getGlobalVisibleRect(new Rect()));
        // Bright light and a near-level gravity reading must clear both hints.
        sense(camera, Sensor.TYPE_LIGHT, 200);
        sense(camera, Sensor.TYPE_GRAVITY, 0.1f, 0.2f, 9.8f);
        assertFalse(shown(message));
        assertFalse(shown(camera.findViewById(R.id.img_gravity)));
    }

    @Test
    public void tutorialAndVerifyKeepTheirStepAndPhotoWhenThePhoneTurns() throws IOException {
        signIn();
        ActivityController<CameraTutorialActivity> tutorial = Robolectric.buildActivity(CameraTutorialActivity.class).setup();
        tutorial.get().findViewById(R.id.btn_next).performClick();
        // Each recreate acts as a rotation, and the step reached before it must survive. The first
        // click after the first recreate therefore already reaches the last step.
        tutorial.recreate();
        tutorial.get().findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.let_s_go), text(tutorial.get(), R.id.btn_next));
        tutorial.recreate();
        tutorial.get().findViewById(R.id.btn_next).performClick();
        assertTrue(tutorial.get().isFinishing());

        PhotoGroup group = newGroup();
        ActivityController<VerifyActivity> verify = Robolectric.buildActivity(VerifyActivity.class, new Intent(app, VerifyActivity.class)
                .putExtra("group", group.getId()).putExtra("file", jpeg("part1.jpeg", Color.WHITE))).setup();
        // Recreating the verify screen must not save its photo a second time.
        verify.recreate();
        assertEquals(1, group.getPhotos().size());
    }

    @Test
    public void cameraAndVerifyCountEachSpanOnTheScreenOnce() throws IOException {
        signIn();
        NtpClock clock = syncClock();
        long opened = clock.getCurrentTimeMillis();
        ActivityController<ReceiptCameraActivity> camera = openCameraController(new Intent(app, ReceiptCameraActivity.class));
        // Timeline: 10 s on the camera, 5 s paused under verify, then 10 s more, and only the 20 s
        // on screen may count. If nothing else passes, opened-to-now is 25000 ms, so the upper
        // bound is 25000 - 5000 = 20000 and the total must be exactly 20000.
        spend(10);
        long groupId = shoot(camera.get()).getLongExtra("group", 0);
        camera.pause();  // under the verify screen
        spend(5);
        camera.resume();  // retake
        spend(10);
        shoot(camera.get());
        assertOnScreen(PhotoGroup.findById(PhotoGroup.class, groupId), clock.getCurrentTimeMillis() - opened - 5000);

        PhotoGroup group = newGroup();
        opened = clock.getCurrentTimeMillis();
        ActivityController<VerifyActivity> verify = Robolectric.buildActivity(VerifyActivity.class, new Intent(app, VerifyActivity.class)
                .putExtra("group", group.getId()).putExtra("file", jpeg("part1.jpeg", Color.WHITE))).setup();
        spend(10);
        // The same pattern runs on the verify screen. Next leaves the screen paused under the
        // camera for 5 s, and after resume Next must be usable again.
        verify.get().findViewById(R.id.btn_next).performClick();
        verify.pause();  // under the camera
        spend(5);
        verify.resume();  // the camera closed
        assertTrue(verify.get().findViewById(R.id.btn_next).isEnabled());
        spend(10);
        verify.get().findViewById(R.id.btn_next).performClick();
        assertOnScreen(PhotoGroup.findById(PhotoGroup.class, group.getId()), clock.getCurrentTimeMillis() - opened - 5000);
    }

    /** The group's time is the time its screen was shown: the 20 s spent, and what showing it took. */
    private static void assertOnScreen(PhotoGroup group, long shown) {
        assertTrue(group.getTotalTime() + " of " + shown, group.getTotalTime() >= 20000 && group.getTotalTime() <= shown);
    }

    @Test
    public void retakeDropsThePartJustTaken() throws IOException {
        signIn();
        PhotoGroup group = newGroup();
        String first = jpeg("part1.jpeg", Color.WHITE);
        verify(group, first);
        // Retake on the second part finishes that screen and removes only its photo, so the first
        // part's path is left.
        VerifyActivity second = verify(group, jpeg("part2.jpeg", Color.GRAY));
        second.findViewById(R.id.btn_retake).performClick();
        assertTrue(second.isFinishing());
        assertEquals(1, group.getPhotos().size());
        assertEquals(first, group.getPhotos().get(0).getPath());
    }

    @Test
    public void cameraButtonShowsOnlyTheLimitDialogWhenTheLimitIsReached() {
        String key = signIn();
        // With the server reporting the limit as reached, the camera button shows the dialog and
        // starts no activity.
        server.setReceiptLimitReached(key, true);
        MainActivity main = mainScreen();
        main.findViewById(R.id.btn_fab).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BasicDialog"));
        assertNull(nextStartedActivity());
    }

    @Test
    public void shutterTakesAPictureIntoANewGroupAndOpensVerify() {
        signIn();
        ReceiptCameraActivity camera = openCamera(new Intent(app, ReceiptCameraActivity.class));
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
        // Display orientation 90 follows from the camera info added in openCamera.
        assertEquals(90, shadowOf(device).getDisplayOrientation());
        // The gravity reading sent before the shot is stored with the group: y = 0.2 lands at
        // index 1.
        sense(camera, Sensor.TYPE_GRAVITY, 0.1f, 0.2f, 9.8f);

        camera.findViewById(R.id.snap).performClick();
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Intent verify = nextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        File photo = new File(verify.getStringExtra("file"));
        assertTrue(photo.exists());
        assertTrue(photo.getPath().startsWith(app.getFilesDir().getPath()));
        PhotoGroup group = PhotoGroup.findById(PhotoGroup.class, verify.getLongExtra("group", 0));
        assertEquals(2, group.getStatus());
        assertEquals(0.2f, group.getPhoneGravity()[1], 0.001f);
        // Taking the picture creates the group at status 2, but no Photo row exists yet.
        assertEquals(0, Photo.count(Photo.class));
    }

    @Test
    public void aRotatedVerifyScreenDropsTheErrorDialogAndEndsItsDecodeThread() throws IOException {
        signIn();
        PhotoGroup group = newGroup();
        ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(app, VerifyActivity.class).putExtra("group", group.getId()).putExtra("file", jpeg("part1.jpeg", Color.WHITE))).setup();
        waitFor("the stitched picture", () -> !shown(controller.get().findViewById(R.id.lyt_progress)));
        ReceiptView receipt = controller.get().findViewById(R.id.v_receipt);
        // The decode thread is the looper thread behind the receipt view's private decodeHandler.
        // It is captured before rotation so that its end can be awaited.
        Thread decoder = ((Handler) ReflectionHelpers.getField(receipt, "decodeHandler")).getLooper().getThread();
        // Play services fail: their error dialog is up when the screen is rotated.
        LocationFragment location = (LocationFragment) controller.get().getSupportFragmentManager().findFragmentByTag(LocationFragment.TAG);
        location.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        idle();

        controller.recreate();
        idle();
        // After recreation only LocationFragment instances may remain, so no dialog fragment is
        // carried over. The old screen's decode thread must also end.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            assertTrue(fragment instanceof LocationFragment);
        }
        waitFor("the old decode thread to end", () -> !decoder.isAlive());
    }

    @Test
    public void verifyShowsTheStitchedPartsAndDoneSendsTheGroup() throws IOException {
        signIn();
        PhotoGroup group = newGroup();
        VerifyActivity first = verify(group, jpeg("part1.jpeg", Color.WHITE, "MILK", "BREAD"));
        first.findViewById(R.id.btn_next).performClick();
        Intent camera = nextStartedActivity();
        assertEquals(ReceiptCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(group.getId().longValue(), camera.getLongExtra("group", 0));

        VerifyActivity second = verify(group, jpeg("part2.jpeg", Color.WHITE, "TOTAL"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the stitched file. One 300x400 part alone
        // gives 400/300 ≈ 1.33, so a height over 1.9 times the width needs both parts, one above
        // the other (300x800 gives 2.67).
        BitmapFactory.decodeFile(app.getFilesDir() + "/photos/GROUP_" + group.getId() + ".jpeg", size);
        assertEquals(2, group.getPhotos().size());
        assertTrue(size.outHeight > 1.9 * size.outWidth);

        Location here = new Location("");
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        // The mock location set here is what Done is expected to store as the group's latitude.
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        second.findViewById(R.id.btn_done).performClick();
        waitFor("the upload screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoadingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        String words = requests("POST", "/snapshots/validate").get(0).body();
        // The validate request must carry every word drawn on the two parts.
        assertTrue(words, words.contains("\"MILK\"") && words.contains("\"BREAD\"") && words.contains("\"TOTAL\""));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SendingImageService.class.getName(), upload.getComponent().getClassName());
        assertEquals(group.getId().longValue(), upload.getLongExtra("com.daltara.app.EXTRA_GROUP_ID", 0));
        PhotoGroup sent = PhotoGroup.findById(PhotoGroup.class, group.getId());
        assertEquals(1, sent.getStatus());
        assertEquals(32.08, sent.getLat(), 1e-9);
        assertTrue(sent.getSnapshotCaptureTs() > 0);
    }

    @Test
    public void aPhotoTurnedBy270DegreesIsStitchedUpright() throws IOException {
        signIn();
        // Stored sideways: black on the left, white on the right; shown turned a quarter left.
        String turned = new File(app.getFilesDir(), "turned.jpeg").getPath();
        Bitmap sideways = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        sideways.eraseColor(Color.WHITE);
        // A default Paint fills black, so the left half (x 0 to 200) is black and the right half
        // is white.
        new Canvas(sideways).drawRect(0, 0, 200, 300, new Paint());
        try (FileOutputStream out = new FileOutputStream(turned)) {
            sideways.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(turned);
        // ORIENTATION_ROTATE_270 means the image is turned 270° clockwise for display, which is a
        // quarter turn left, so its left edge becomes the bottom. The upright result is 300 wide
        // and 400 tall with white on top. The pixel a quarter of the way down must be near white
        // (red above 200), and the one three quarters down near black (red below 50).
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        PhotoGroup group = newGroup();
        verify(group, turned);
        Bitmap stitched = BitmapFactory.decodeFile(app.getFilesDir() + "/photos/GROUP_" + group.getId() + ".jpeg");
        assertTrue(Color.red(stitched.getPixel(stitched.getWidth() / 2, stitched.getHeight() / 4)) > 200);
        assertTrue(Color.red(stitched.getPixel(stitched.getWidth() / 2, stitched.getHeight() * 3 / 4)) < 50);
    }

    @Test
    public void doneTakesTheLatestLocation() throws IOException {
        signIn();
        Location before = new Location("");
        before.setLatitude(40.71);
        // The earlier location is set before the verify screen opens. The later one is set just
        // before Done, and that is the one that must be stored.
        LocationServices.FusedLocationApi.setMockLocation(null, before);
        PhotoGroup group = newGroup();
        VerifyActivity verify = verify(group, jpeg("part1.jpeg", Color.WHITE));
        Location here = new Location("");
        here.setLatitude(32.08);
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        idle();
        verify.findViewById(R.id.btn_done).performClick();
        assertEquals(32.08, PhotoGroup.findById(PhotoGroup.class, group.getId()).getLat(), 1e-9);
        // After Done, the test also waits for the dialog tagged "g" to appear.
        waitFor("the failure dialog", () -> verify.getSupportFragmentManager().findFragmentByTag("g") != null);
    }

    @Test
    public void aGroupWithoutAPictureToSendStaysInProgress() throws Exception {
        signIn();
        PhotoGroup other = readyGroup();
        // One group is marked as not a receipt, and the other cannot have its stitched file
        // written. Both are started for upload, and both must fall back to status 2 with no image
        // path and nothing uploaded.
        other.setReceipt(false);
        other.save();
        PhotoGroup unwritable = readyGroup();
        // The stitched picture's file cannot be made: a folder has its name.
        assertTrue(new File(app.getFilesDir() + "/photos/GROUP_" + unwritable.getId() + ".jpeg").mkdirs());
        SendingImageService.start(app, other.getId());
        SendingImageService.start(app, unwritable.getId());
        runUpload();
        for (PhotoGroup group : new PhotoGroup[]{other, unwritable}) {
            PhotoGroup stored = PhotoGroup.findById(PhotoGroup.class, group.getId());
            assertEquals(2, stored.getStatus());
            assertNull(stored.getImagePath());
        }
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void uploadSendsTheStitchedReceiptAndItsThumbnailThenShowsSuccess() throws Exception {
        signIn();
        UserActivity registered = new UserActivity();
        // Sign-up is placed 50 hours back: 50 × 3600 × 1000 ms.
        registered.setRegisterTime(System.currentTimeMillis() - 50 * 3600 * 1000L);
        PreferenceHelper.getInstance(app).put(R.string.pref_user_activity, registered);
        PhotoGroup group = readyGroup();
        LoadingActivity loading = uploadScreen(group);
        // The upload screen must show a fun fact while it waits.
        assertFalse(text(loading, R.id.txt_fun_fact).isEmpty());
        SendingImageService.start(app, group.getId());
        runUpload();

        String name = group.getSnapshotName();
        assertNotNull(server.file("/files/receipts/" + name));
        // The thumbnail is stored under the receipt's name with .jpg replaced by _thumbnail.jpg.
        assertNotNull(server.file("/files/receipts/" + name.replace(".jpg", "_thumbnail.jpg")));
        assertTrue(requests("POST", "/snapshots").get(0).body().contains("\"filename\":\"" + name + "\""));
        PhotoGroup sent = PhotoGroup.findById(PhotoGroup.class, group.getId());
        // A successful upload leaves status 3, the snapshot id the server returned and the
        // uploaded flag. It also gives 50 XP in the balance, a full progress bar and result dialog
        // type 0.
        assertEquals(3, sent.getStatus());
        assertEquals(server.lastSnapshotId(), sent.getSnapshotId());
        assertTrue(sent.isUploadedToS3());
        assertEquals(50, BalanceManager.getInstance(app).getBalance().getXp());
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.view_progress)).getProgress());
        UploadResultDialog result = (UploadResultDialog) loading.getSupportFragmentManager().findFragmentByTag("p");
        assertEquals(0, result.getArguments().getInt("dialog_type"));

        // two days after sign-up the daily alarm has no snap reminder for a user who snapped
        app.sendBroadcast(new Intent(app, ScheduleManager.class));
        // Idling lets the broadcast reach ScheduleManager before the notification is looked up.
        idle();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void uploadFailuresShowTheFailureAndFraudShowsTheWarning() throws Exception {
        String key = signIn();
        PhotoGroup group = readyGroup();
        // The failure is set up for the receipt file upload. Result type 1 must follow, no
        // snapshot may be posted, and the group must stay at status 1.
        server.failNext("PUT", "/files/receipts/", 40300, "Access denied");
        LoadingActivity failed = uploadScreen(group);
        SendingImageService.start(app, group.getId());
        runUpload();
        assertEquals(1, ((UploadResultDialog) failed.getSupportFragmentManager().findFragmentByTag("p")).getArguments().getInt("dialog_type"));
        assertTrue(requests("POST", "/snapshots").isEmpty());
        assertEquals(1, PhotoGroup.findById(PhotoGroup.class, group.getId()).getStatus());

        // With fraud flagged for this user, the upload opens the fragment container screen and
        // closes the upload screen, and the group is marked as fraud.
        server.setFraud(key, true);
        LoadingActivity fraud = uploadScreen(group);
        SendingImageService.start(app, group.getId());
        runUpload();
        Intent warning = nextStartedActivity();
        assertEquals(GeneralFragmentContainerActivity.class.getName(), warning.getComponent().getClassName());
        assertTrue(fraud.isFinishing());
        assertTrue(PhotoGroup.findById(PhotoGroup.class, group.getId()).isFraud());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the upload screen shows result type 1 by itself, without any
        // upload being run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoadingActivity offline = uploadScreen(group);
        idle();
        assertEquals(1, ((UploadResultDialog) offline.getSupportFragmentManager().findFragmentByTag("p")).getArguments().getInt("dialog_type"));
    }

    @Test
    public void uploadScreenPausedMeanwhileStillShowsTheResult() throws Exception {
        signIn();
        PhotoGroup group = readyGroup();
        ActivityController<LoadingActivity> waiting = uploadScreenController(group);
        // The screen is paused and resumed, and then 61 s pass with no answer. Result type 1 must
        // be shown after that.
        waiting.pause().resume();  // screen off and on, and no answer comes
        spend(61);
        assertEquals(1, ((UploadResultDialog) waiting.get().getSupportFragmentManager().findFragmentByTag("p")).getArguments().getInt("dialog_type"));
        waiting.pause().stop();

        ActivityController<LoadingActivity> paused = uploadScreenController(group);
        // The upload completes while this screen is paused, and the service is then listed as not
        // running. On resume the screen must still show the success type, 0.
        paused.pause();
        SendingImageService.start(app, group.getId());
        runUpload();
        uploadRunning(false);
        paused.resume();
        idle();
        assertEquals(0, ((UploadResultDialog) paused.get().getSupportFragmentManager().findFragmentByTag("p")).getArguments().getInt("dialog_type"));
    }

    @Test
    public void unsentGroupsResumeWhenTheMainScreenStarts() throws Exception {
        signIn();
        PhotoGroup first = readyGroup();
        PhotoGroup second = readyGroup();
        // On start, the main screen removes the status 2 group that has no photos and queues both
        // status 1 groups for upload.
        PhotoGroup abandoned = newGroup();
        mainScreen();
        assertNull(PhotoGroup.findById(PhotoGroup.class, abandoned.getId()));
        List<Integer> progress = runUpload();
        assertEquals(3, PhotoGroup.findById(PhotoGroup.class, first.getId()).getStatus());
        assertEquals(3, PhotoGroup.findById(PhotoGroup.class, second.getId()).getStatus());
        assertEquals(2, requests("POST", "/snapshots").size());
        // Each upload counts its own bytes, so none goes past 100%.
        assertTrue(progress.toString(), Collections.max(progress) == 100);
    }

    @Test
    public void aResumedGroupWhosePictureIsGoneIsDoneWith() throws Exception {
        signIn();
        PhotoGroup group = readyGroup();
        // The image path points at a file that does not exist. The upload marks the group as done
        // (status 3) without sending anything, and the next main-screen start deletes it.
        group.setImagePath(app.getFilesDir() + "/photos/gone.jpeg");
        group.save();
        mainScreen();
        runUpload();
        assertEquals(3, PhotoGroup.findById(PhotoGroup.class, group.getId()).getStatus());
        assertTrue(server.uploads().isEmpty());
        mainScreen();
        assertNull(PhotoGroup.findById(PhotoGroup.class, group.getId()));
    }

    @Test
    public void aFailedTextCheckOffersRetryThenReport() throws Exception {
        signIn();
        PhotoGroup group = newGroup();
        VerifyActivity verify = verify(group, jpeg("part1.jpeg", Color.WHITE));
        // Done is disabled by hand and onSnapshotValidated(null) is called directly, which brings
        // up the check-failed message. OK on that dialog must enable Done again.
        verify.findViewById(R.id.btn_done).setEnabled(false);
        verify.onSnapshotValidated(null);
        idle();
        UploadResultDialog checkFailed = (UploadResultDialog) verify.getSupportFragmentManager().findFragmentByTag("p");
        assertEquals(verify.getString(R.string.receipt_validation_check_fail),
                ((TextView) checkFailed.getView().findViewById(R.id.txt_message)).getText().toString());
        checkFailed.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(verify.findViewById(R.id.btn_done).isEnabled());

        verify.findViewById(R.id.btn_done).performClick();
        waitFor("the failure dialog", () -> verify.getSupportFragmentManager().findFragmentByTag("g") != null);
        OcrFailureDialog retry = (OcrFailureDialog) verify.getSupportFragmentManager().findFragmentByTag("g");
        assertEquals("Retry", ((TextView) retry.getView().findViewById(R.id.btn_retry)).getText().toString());
        // Retry reopens the camera for a group that must be marked as reported.
        retry.getView().findViewById(R.id.btn_retry).performClick();
        Intent camera = nextStartedActivity();
        assertEquals(ReceiptCameraActivity.class.getName(), camera.getComponent().getClassName());
        PhotoGroup reported = PhotoGroup.findById(PhotoGroup.class, camera.getLongExtra("group", 0));
        assertTrue(reported.isReported());

        VerifyActivity again = verify(reported, jpeg("part2.jpeg", Color.WHITE));
        again.findViewById(R.id.btn_done).performClick();
        waitFor("the report dialog", () -> again.getSupportFragmentManager().findFragmentByTag("g") != null);
        // On the reported group the failure dialog's button shows the report text instead.
        // Pressing it sends the group to upload at status 1, and the snapshot body must have
        // reported set to true.
        OcrFailureDialog report = (OcrFailureDialog) again.getSupportFragmentManager().findFragmentByTag("g");
        assertEquals(again.getString(R.string.report), ((TextView) report.getView().findViewById(R.id.btn_retry)).getText().toString());
        report.getView().findViewById(R.id.btn_retry).performClick();
        assertEquals(LoadingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(1, PhotoGroup.findById(PhotoGroup.class, reported.getId()).getStatus());
        runUpload();
        assertTrue(requests("POST", "/snapshots").stream().anyMatch(r -> r.body().contains("\"reported\":true")));
    }
}
