/*
 * Shows the receipt parts captured so far for one photo group and lets the user retake the last
 * part, capture another, or submit the receipt. onCreate loads the group and the current photo,
 * merges all the group's photos into one image on a worker thread, and shows it scrolled to the
 * bottom. Done records the location, time and OCR status, then either runs SnapshotValidationTask,
 * which reads words with the text recognizer and posts them for a server check, or sends the
 * photos directly. Time on screen between resume and pause is added to the group's total.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.View;

import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.init.FragmentCallbacks;
import com.daltara.app.dialogs.OcrFailureDialog;
import com.daltara.app.dialogs.UploadResultDialog;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.listeners.SnapshotValidationListener;
import com.daltara.app.model.Annotation;
import com.daltara.app.model.AnnotationParts;
import com.daltara.app.model.Annotations;
import com.daltara.app.model.SnapshotValidation;
import com.daltara.app.ui.photo.location.LocationFragment;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.network.request.ApiRequest;
import com.daltara.app.widgets.ReceiptView;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.imaging.ImageResult;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This activity shows the captured parts of the receipt.
 * From this activity we can:
 *      retake the picture
 *      capture the next part of the receipt
 *      finish the receipt and send it
 */
public class VerifyActivity extends BaseActivity implements FragmentCallbacks.OnFragmentChangedListener, FragmentCallbacks.OnFragmentListener, SnapshotValidationListener {

    /**
     * The photo this screen was opened for; retake deletes it.
     */
    private Photo photo;
    private PhotoGroup group;

    /**
     * Clock time of the last onResume, which starts the interval currently being counted.
     */
    private long resumedAt;
    /**
     * Time counted but not yet added to the group's total.
     */
    private long elapsedMillis;

    private VerifyViews views;

    /**
     * The running validation, kept so onPause can detach and cancel it.
     */
    private SnapshotValidationTask validationTask;

    /**
     * Takes the photo id from saved state first, then from the intent's photo extra. With no id, a
     * new Photo is made from the file extra, linked to group and saved, so group must be loaded
     * before this runs.
     */
    private void loadPhoto(Bundle state) {
        long photoId = 0;
        if (state == null) {
            if ((getIntent() != null) && (getIntent().getExtras() != null)) {
                photoId = getIntent().getExtras().getLong("photo");
                if (photoId != 0) {
                    state = getIntent().getExtras();
                    photoId = state.getLong("photo");
                }
            }
        } else {
            photoId = state.getLong("photo");
        }

        // Because onSaveInstanceState stores the id, a recreated activity reloads this photo
        // instead of saving another new one.
        if (photoId == 0) {
            photo = new Photo();
            photo.setGroup(group);
            photo.setPath(getIntent().getStringExtra("file"));
            photo.save();
        } else {
            photo = Photo.findById(Photo.class, photoId);
        }
    }

    private void setButtonsEnabled(final boolean enabled) {
        views.doneButton.setEnabled(enabled);
        views.nextButton.setEnabled(enabled);
        views.retakeButton.setEnabled(enabled);
    }

    /**
     * Reuses the LocationFragment found by its tag and adds a new one only if it is missing.
     * Returns whatever location that fragment currently holds, which the caller checks for null.
     */
    private Location getCurrentLocation() {
        LocationFragment fragment = (LocationFragment)getSupportFragmentManager()
                .findFragmentByTag(LocationFragment.TAG);
        if (fragment == null) {
            fragment = new LocationFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, LocationFragment.TAG)
                    .commit();
        }
        return fragment.getCurrentLocation();
    }

    private void startValidation() {
        // The loading view stays up until onSnapshotValidated hides it.
        showLoading();
        validationTask = new SnapshotValidationTask(this);
        validationTask.setListener(this);
        // Only the group id is passed, and the task loads the group again itself.
        validationTask.execute(group.getId());
    }

    private void sendPhotos() {
        // The group is saved as READY before LoadingActivity opens and the upload service starts
        // for the same group id.
        group.setStatus(PhotoGroup.READY);
        group.save();

        LoadingActivity.startForGroup(this, group.getId());

        SendingImageService.start(this, group.getId());
    }

    @Override
    public void onFragmentChanged(final DialogFragment fragment, final int which) {
        if (fragment instanceof OcrFailureDialog) {
            if (which == Dialog.BUTTON_POSITIVE) {
                // On the positive button, a group that cannot be reported is replaced by a fresh
                // group and a new capture, while a group that can be reported is sent as it is;
                // any other button closes the task's activities.
                if (!group.canReport()) {
                    PhotoGroup newGroup = new PhotoGroup(true);
                    newGroup.save();

                    // Closes this task's activities first, then opens the camera for the new
                    // group.
                    finishAffinity();
                    startActivity(new Intent(this, ReceiptCameraActivity.class)
                                    .putExtra("group", newGroup.getId())
                    );
                } else {
                    group.setStatus(PhotoGroup.READY);
                    group.save();

                    LoadingActivity.startForGroup(this, group.getId());

                    SendingImageService.start(this, group.getId());
                }
            } else {
                finishAffinity();
            }
        }
    }

    @Override
    public void onDialogDismissed(final DialogFragment fragment) {
        // Buttons disabled by onDoneClick come back once an upload result dialog is dismissed.
        if (fragment instanceof UploadResultDialog) {
            setButtonsEnabled(true);
        }
    }

    @Override
    public void onSnapshotValidated(final SnapshotValidation snapshotValidation) {
        hideLoading();
        if (snapshotValidation == null) {
            // A null result means validation could not be completed, so the result dialog is shown
            // instead of sending.
            UploadResultDialog.showResult(this, 2);
        } else if (snapshotValidation.isValid()) {
            sendPhotos();
        } else {
            // The dialog gets attempt 1 when the group can still be reported, otherwise 0.
            int attempt = !group.canReport() ? 0 : 1;
            OcrFailureDialog.showInvalidSnapshot(this, attempt);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts as retake only while the buttons are enabled, so it is ignored while a submit
        // or next-part step has them disabled.
        if (views.retakeButton.isEnabled()) {
            onRetakeClick(null);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // The group id extra is required; the Crashlytics log below only records which id found no
        // group.
        long groupId = getIntent().getExtras().getLong("group");
        group = PhotoGroup.findById(PhotoGroup.class, groupId);

        if (group == null) {
            Crashlytics.log(" groupId = " +groupId);
        }
        // Must run after group is loaded, since a new photo is attached to it.
        loadPhoto(savedInstanceState);

        final List<Photo> photos = group.getPhotos();

        views = new VerifyViews(this);

        // The combined image is built off the main thread, and every view change is posted back to
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = "GROUP_" + group.getId();

                    // Merges all group photos into one image file named after the group id and
                    // resized to the resize_width resource.
                    ImageResult.Builder builder = new ImageResult.Builder(VerifyActivity.this)
                            .setWidth(getResources().getInteger(R.integer.resize_width))
                            .setFileName(path);

                    for (Photo photo : photos) {
                        builder.addSourcePath(photo.getPath());
                    }

                    final ImageResult result = builder.build();

                    views.receiptView.post(new Runnable() {
                        @Override
                        public void run() {
                            views.receiptView.setImageFile(result.path);
                            // Posted again so that the scroll runs after the new image has been
                            // laid out and its height is known.
                            views.receiptView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls to the bottom to show the newest part; for example,
                                    // content 3000 px tall in a 1200 px view gives a scroll of
                                    // 1800.
                                    int offset = views.receiptView.getChildAt(0).getHeight() -
                                            views.receiptView.getHeight();
                                    views.receiptView.scrollTo(0, offset);

                                    views.progressView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    // On any failure the progress view is still hidden, leaving the receipt view
                    // without an image.
                    views.progressView.post(new Runnable() {
                        @Override
                        public void run() {
                            views.progressView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
        elapsedMillis = 0;

        // Added here so that getCurrentLocation normally finds it by tag instead of creating one.
        getSupportFragmentManager().beginTransaction()
                .add(new LocationFragment(), LocationFragment.TAG)
                .commit();

        // The next-part button is hidden once the group has four or more parts; with three photos
        // it still allows a fourth.
        views.nextButton.setVisibility(photos.size() < 4 ? View.VISIBLE : View.GONE);
    }

    public void onDoneClick(final View view) {
        // The buttons stay disabled through validation or sending; onPause or a dismissed result
        // dialog turns them back on.
        setButtonsEnabled(false);

        Location location = getCurrentLocation();

        // Without a location, the group keeps any coordinates it already had.
        if (location != null) {
            group.setLat(location.getLatitude());
            group.setLon(location.getLongitude());
        }

        long timestamp = MyApplication.getInstance().getClock().getCurrentTimeMillis();

        // The status is saved as OCR before validation starts, and sendPhotos later changes it to
        // READY.
        group.setSnapshotCaptureTs(timestamp);
        group.setStatus(PhotoGroup.OCR);
        group.save();

        // The ocr_enable resource decides whether the submission is checked first or sent straight
        // away.
        if (getResources().getBoolean(R.bool.ocr_enable)) {
            startValidation();
        } else {
            sendPhotos();
        }
    }

    public void onNextPartClick(final View view) {
        // Need to save info about group
        setButtonsEnabled(false);

        // Adds the time since the last resume to elapsedMillis, then adds the whole accumulated
        // value to the group's total; onPause and later clicks count only the time after this.
        long offset = MyApplication.getInstance().getClock().getCurrentTimeMillis() - resumedAt;
        // Example: resumed at 1000 ms and clicked at 4000 ms with 2000 ms already counted. Then
        // 5000 ms is added to the group, elapsedMillis returns to 0 and resumedAt becomes 4000, so
        // a pause at 6000 counts 2000.
        elapsedMillis += offset;

        group.incTotalTime(elapsedMillis);
        group.save();
        elapsedMillis = 0;
        resumedAt += offset;

        // The camera is opened with this activity's extras, so it gets the same group id.
        startActivity(new Intent(this, ReceiptCameraActivity.class).putExtras(getIntent().getExtras()));
    }

    @Override
    protected void onPause() {
        long offset = MyApplication.getInstance().getClock().getCurrentTimeMillis() - resumedAt;
        // Only accumulates the time; the group's total is updated by next part and retake.
        elapsedMillis += offset;

        if (validationTask != null) {
            // The listener is cleared first so the cancelled task cannot call back into this
            // activity; the buttons disabled by Done are then enabled again.
            validationTask.setListener(null);
            validationTask.cancel(true);
            validationTask = null;

            setButtonsEnabled(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = MyApplication.getInstance().getClock().getCurrentTimeMillis();
        // Next part disables the buttons; closing the camera it opened comes back here.
        setButtonsEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Relies on photo being set, which loadPhoto does in onCreate.
        outState.putLong("photo", photo.getId());
        super.onSaveInstanceState(outState);
    }

    public void onRetakeClick(final View view) {
        // Need to delete current photo
        setButtonsEnabled(false);

        // Adds the time since the last resume and saves the total on the group before the photo is
        // deleted and the screen closes.
        long offset = MyApplication.getInstance().getClock().getCurrentTimeMillis() - resumedAt;
        elapsedMillis += offset;

        group.incTotalTime(elapsedMillis);
        group.save();

        photo.delete();
        AnalyticsTracker.track("Image Retaken");
        AnalyticsTracker.incrementProfileProperty("Image Retaken");
        finish();
    }

    private static class VerifyViews {
        private ReceiptView receiptView;
        private View progressView;
        private View doneButton;
        private View nextButton;
        private View retakeButton;

        public VerifyViews(final Activity activity) {
            doneButton = activity.findViewById(R.id.btn_done);
            nextButton = activity.findViewById(R.id.btn_next);
            retakeButton = activity.findViewById(R.id.btn_retake);
            receiptView = (ReceiptView)activity.findViewById(R.id.v_receipt);
            progressView = activity.findViewById(R.id.lyt_progress);
        }
    }

    /**
     * Runs OCR validation of a group off the main thread and hands the result to a listener on the
     * main thread; a null result means the check could not be completed.
     */
    public class SnapshotValidationTask extends AsyncTask<Long, Void, SnapshotValidation> {

        private Context context;
        private SnapshotValidationListener listener;

        SnapshotValidationTask(final Context context) {
            // Keeps the application context for the recognizer and the network request.
            this.context = context.getApplicationContext();
        }

        private void setListener(final SnapshotValidationListener listener) {
            this.listener = listener;
        }

        @Override
        protected SnapshotValidation doInBackground(Long... groupId) {
            return validate(groupId);
        }

        /**
         * Blocks the background thread. Words are read from each photo, collected into one
         * AnnotationParts named after the group's snapshot name, and sent as VALIDATE_SNAPSHOT;
         * future.get then waits for the server's answer.
         */
        protected SnapshotValidation validate(Long... groupId) {
            try {
                AppLog.info("SnapshotValidation", "Starting decoding");
                AnnotationParts ocrReceipt = new AnnotationParts();

                PhotoGroup group = PhotoGroup.findById(PhotoGroup.class, groupId[0]);
                AppLog.info("SnapshotValidation", "Group id: " + group.getId());

                List<Photo> photos = group.getPhotos();
                AppLog.info("SnapshotValidation", "Got " + photos.size() + " receipt parts.");

                ocrReceipt.setFileName(group.getSnapshotName());
                AppLog.info("SnapshotValidation", "Receipt filename: " +group.getSnapshotName());

                TextRecognizer detector = new TextRecognizer.Builder(context).build();

                // When the recognizer cannot run, validation is skipped with a valid result, so
                // onSnapshotValidated still sends the receipt.
                if (detector.isOperational()) {
                    AppLog.info("SnapshotValidation", "OCR recognizer is operational");

                    for (Photo photo : photos) {
                        Annotations annotations = AnnotationExtractor.extractAnnotations(detector, photo);
                        ocrReceipt.addAnnotations(annotations);
                    }
                    // The detector is released once all photos are read, and the other branch
                    // releases it as well.
                    detector.release();

                    AppLog.info("SnapshotValidation", "Sending the OCR result to the server");
                    RequestFuture future = RequestFuture.newFuture();
                    ApiRequest.execute(
                                    context,
                                    RequestCodes.VALIDATE_SNAPSHOT,
                                    null,
                                    ocrReceipt,
                                    future
                            );

                    // The cast relies on the VALIDATE_SNAPSHOT response being parsed as a
                    // SnapshotValidation.
                    return (SnapshotValidation) future.get();
                } else {
                    AppLog.info("SnapshotValidation", "OCR recognizer not operational");
                    detector.release();
                    AnalyticsTracker.track("OCR Library Not Available");
                    return new SnapshotValidation(true);
                }
            } catch (InterruptedException | ExecutionException e) {
                // Failures while waiting for the server and any other exception both end in the
                // null return below.
                AppLog.debug("SnapshotValidation", "Sending the OCR result to the server failed, " +
                        "Error: " + e.getCause());
            } catch (Exception e) {
                AppLog.info("SnapshotValidation", "General error occurred, " +
                        "Error: " + e.getCause());
                Crashlytics.logException(new Exception("Can't decode images, " +
                        "Class: " + e.getCause() + ", Error: " + e.getMessage()));
            }

            return null;
        }

        protected void deliverResult(final SnapshotValidation snapshotValidation) {
            AppLog.info("SnapshotValidation", "Snapshot validation result: " +
                    (snapshotValidation == null ? "Not result" :
                        snapshotValidation.isValid() ? "Valid snapshot" : "Invalid snapshot"));
            // The listener is null after onPause, so a late result is only logged.
            if (listener != null) {
                listener.onSnapshotValidated(snapshotValidation);
            }
        }

        @Override
        protected void onPostExecute(final SnapshotValidation snapshotValidation) {
            // onPostExecute runs on the main thread, so the listener can update views.
            deliverResult(snapshotValidation);
        }
    }

    /**
     * Turns one photo into word-level annotations.
     */
    private static class AnnotationExtractor {
        private static Annotations extractAnnotations(final TextRecognizer detector, final Photo photo) {
            Annotations annotations = new Annotations();

            // Map the EXIF orientation to the rotation of the frame
            int rotation = 0;
            int orientation = photo.getOrientation();

            // Normal or flipped orientations keep rotation 0, while 1, 2 and 3 are quarter turns
            // of the frame.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 1;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 2;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 3;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            SparseArray<TextBlock> detections =
                    detector.detect(new com.google.android.gms.vision.Frame.Builder()
                            .setBitmap(bitmap)
                            .setRotation(rotation)
                            .build());
            // The bitmap is recycled as soon as detection returns, since only the detections are
            // used afterward.
            bitmap.recycle();

            if (detections.size() > 0) {
                // Walks the text blocks, then their lines, then their words, adding one annotation
                // per word with its corner points and text; with no detections, the Annotations
                // stays empty.
                for (int i = 0; i < detections.size(); i++) {
                    List<?extends Text> textBlock = detections.valueAt(i).getComponents();

                    for (int j = 0; j < textBlock.size(); j++) {
                        List<?extends Text> textLine = textBlock.get(j).getComponents();

                        for (int k = 0; k < textLine.size(); k++) {
                            Text textWord = textLine.get(k);
                            Annotation annotation = new Annotation(
                                    textWord.getCornerPoints(),
                                    textWord.getValue()
                            );
                            annotations.addAnnotation(annotation);
                        }
                    }
                }
            }
            return annotations;
        }
    }
}
