/*
 * Runs the receipt camera screen, and launchCamera decides whether it may open at all. A new or
 * restored photo group is resolved before super.onCreate, so isFirstPhoto is ready when
 * setContentView chooses the first-photo or next-photo layout. The light and gravity sensors are
 * registered in onResume and unregistered in onPause. Their readings drive onSensorChanged, which
 * sets the lighting and skew flags and shows the matching overlay warnings. onImageCaptured stores
 * the latest gravity vector on the group's first photo and reports both flags to analytics.
 */
package com.daltara.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.dialogs.BasicDialog;
import com.daltara.app.dialogs.CameraHelpDialog;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.widgets.PhoneGravityView;

import java.util.ArrayList;
import java.util.List;

public class ReceiptCameraActivity extends BaseCameraActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor lightSensor;
    private Sensor gravitySensor;
    /**
     * Latest gravity reading as x, y, z. It starts at zeros and is overwritten in place on each
     * gravity event.
     */
    float[] gravityValues = new float[]{0, 0, 0};
    private CameraOverlay overlayViews;
    private boolean lightingProblem;
    private boolean skewProblem;
    /**
     * True when the group had no photos as resolved in initPhotoGroup. It selects the layout and
     * decides whether gravity is stored on capture.
     */
    protected boolean isFirstPhoto;

    public static void launchCamera(MainActivity activity) {
        // When the upload limit is reached, only an informational dialog is shown and no activity
        // starts.
        boolean isLimit = activity.getAccountState().isReceiptUploadLimitReached();
        if (isLimit) {
            Settings settings = ((MyApplication) activity.getApplicationContext()).getSettings();
            new BasicDialog.Builder(activity)
                    .setTitle(R.string.receipt_limit_title)
                    .setMessage(activity.getString(R.string.receipt_limit_message,
                            settings.getReceiptUploadLimit(), settings.getReceiptUploadPeriod()))
                    .setPositiveButton(R.string.ok)
                    .show();
        } else {
            PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
            List<Intent> intents = new ArrayList<Intent>();

            intents.add(new Intent(activity, ReceiptCameraActivity.class));

            // The tutorial flag is set before launching, so the tutorial is queued only on the
            // very first launch.
            boolean isFirstTime = !preferences.getBoolean(R.string.key_receipt_tutorial, false);
            if (isFirstTime) {
                preferences.put(R.string.key_receipt_tutorial, true);
                intents.add(new Intent(activity, CameraTutorialActivity.class));
            } else {
                // Counts launches after the tutorial. Stored values 0, 1 and 2 add the "remember"
                // extra and are raised to 1, 2 and 3; from 3 on, no reminder is added.
                int remind = preferences.getInt(R.string.key_receipt_remember_warning, 0);
                if (remind < 3) {
                    preferences.put(R.string.key_receipt_remember_warning, remind + 1);
                    intents.get(0).putExtra("remember", true);
                }
            }

            Intent[] array = new Intent[intents.size()];
            // startActivities puts the last intent on top, so on a first launch the tutorial is
            // shown above the camera, which appears when the tutorial closes.
            activity.startActivities(intents.toArray(array));
            AnalyticsTracker.track("Camera Opened");
            AnalyticsTracker.track("Camera Opened", "Camera Slide Tour Presented", isFirstTime);
        }
    }

    public void initPhotoGroup(Bundle savedInstanceState) {
        long groupId = readGroupId(savedInstanceState);
        AppLog.info("ReceiptCameraActivity", "Initializing group, ID: " + groupId);
        // An id of 0 is treated as no existing group. A new in-progress group is created with the
        // elapsed time from the intent, defaulting to 0, and saved immediately.
        if (groupId == 0) {
            long elapsedTime = getIntent().getLongExtra("com.daltara.app.EXTRA_ELAPSED_TIME", 0l);
            photoGroup = new PhotoGroup(elapsedTime, true);
            photoGroup.setStatus(PhotoGroup.IN_PROGRESS);
            photoGroup.save();
        } else {
            photoGroup = PhotoGroup.findById(PhotoGroup.class, groupId);
        }
        isFirstPhoto = (photoGroup.getPhotosSize() == 0);
    }

    @Override
    protected void onHelpClicked() {
        super.onHelpClicked();
        CameraHelpDialog.showHelp(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
                gravityValues[0] = event.values[0];
                gravityValues[1] = event.values[1];
                gravityValues[2] = event.values[2];
                // Skew means the x or y gravity component is 0.5 or more in magnitude. For
                // example, (0.3, -0.6, 9.7) fails on y and flags skew, while (0.2, 0.1, 9.8) does
                // not.
                skewProblem = !(0.5f > gravityValues[0] && gravityValues[0] > -0.5f &&
                        0.5f > gravityValues[1] && gravityValues[1] > -0.5f);
                if (skewProblem) {
                    overlayViews.gravityView.setVisibility(View.VISIBLE);
                    overlayViews.gravityView.setValues(gravityValues[0], gravityValues[1], gravityValues[2]);
                } else {
                    overlayViews.gravityView.setVisibility(View.GONE);
                }
                break;
            case Sensor.TYPE_LIGHT:
                // Light sensor values are in lux, and readings below 20 count as too dark.
                lightingProblem = event.values[0] < 20;
                overlayViews.lightingView.setVisibility(lightingProblem ? View.VISIBLE : View.GONE);
                break;
        }

        // Each flag keeps its last value between events, so a gravity event still shows a lighting
        // warning raised earlier.
        if (lightingProblem || skewProblem) {
            String text = null;
            // These assignments run in order, so later ones win: skew overrides lighting, and both
            // together override either.
            text = lightingProblem ? "Improve lighting" : text;
            text = skewProblem ? "Hold phone level to surface" : text;
            text = (lightingProblem && skewProblem) ? "Improve lighting and\nhold phone level to surface" : text;
            overlayViews.errorView.setVisibility(View.VISIBLE);
            overlayViews.messageText.setVisibility(View.VISIBLE);
            overlayViews.messageText.setText(text);
        } else {
            overlayViews.errorView.setVisibility(View.GONE);
            overlayViews.messageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that isFirstPhoto is already set whenever setContentView
        // is called.
        initPhotoGroup(savedInstanceState);
        previewCropRatio = 0;
        super.onCreate(savedInstanceState);
        // The "remember" extra is set by launchCamera during the first three launches after the
        // tutorial.
        boolean remember = getIntent().getBooleanExtra("remember", false);
        if (remember) {
            Settings settings = ((MyApplication) getApplicationContext()).getSettings();
            new BasicDialog.Builder(this)
                    .setTitle(R.string.uploading_a_receipt)
                    .setMessage(getString(R.string.remember_text,
                            settings.getReceiptUploadLimit(), settings.getReceiptUploadPeriod()))
                    .setPositiveButton(R.string.ok)
                    .show();
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // The overlay looks views up in the current layout, so it is built after super.onCreate.
        // It must exist before any sensor event arrives in onResume.
        overlayViews = new CameraOverlay(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onImageCaptured(Bundle extras) {
        // Gravity is stored only for the group's first photo, and only when a gravity sensor
        // exists; otherwise the values would still be the initial zeros.
        if (isFirstPhoto && gravitySensor != null) {
            photoGroup.setPhoneGravity(gravityValues);
        }
        super.onImageCaptured(extras);
        AnalyticsTracker.track("Image Captured", "Lighting Problem", lightingProblem, "Skew Problem", skewProblem);
        AnalyticsTracker.track("Image Captured");
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout id is ignored, and the layout is chosen by isFirstPhoto alone.
        super.setContentView(isFirstPhoto ?
                R.layout.activity_receipt_first_photo :
                R.layout.activity_receipt_next_photo);
    }

    @Override
    protected void showFocusHint() {
        View textView = findViewById(R.id.tvaTakeFirstPhotoTapToFocus);
        textView.setVisibility(View.VISIBLE);
        // The hint stays fully visible for 3000 ms and then fades to transparent.
        textView.animate().alpha(0).setStartDelay(3000).start();
    }

    /**
     * Holds the overlay views that onSensorChanged toggles. Every lookup goes through the
     * activity's current layout.
     */
    private static class CameraOverlay {
        private PhoneGravityView gravityView;
        private View lightingView;
        private View errorView;
        public TextView messageText;

        private CameraOverlay(Activity activity) {
            lightingView = activity.findViewById(R.id.txt_lighting);
            errorView = activity.findViewById(R.id.v_error);
            gravityView = (PhoneGravityView) activity.findViewById(R.id.img_gravity);
            messageText = (TextView) activity.findViewById(R.id.txt_message);
        }
    }
}
