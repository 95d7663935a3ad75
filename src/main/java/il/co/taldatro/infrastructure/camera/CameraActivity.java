package il.co.taldatro.infrastructure.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import il.co.taldatro.infrastructure.R;
import il.co.taldatro.infrastructure.activity.BaseActivity;

/**
 * A camera screen. The subclass sets a layout holding a SurfaceView (preview_surface_view) inside
 * a frame (preview_frame), a FocusIndicator (focus) over it and a ShutterButton (snap). Touching
 * the preview focuses; the shutter focuses, takes the picture and saves it as a JPEG under
 * {@link Storage#getDirectory}. Then onImageCaptured, onPictureSaved and onCaptureFinished run, and
 * the extras carry "file", the saved path.
 */
public abstract class CameraActivity extends BaseActivity
        implements SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener, View.OnTouchListener {

    private static final String TAG = "CameraActivity";
    private static final int CAMERA_ID = 0;
    private static final int RC_CAMERA_PERMISSION = 1;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private FocusIndicator focusIndicator;
    private boolean capturing;
    private boolean permissionRequested;
    private byte[] pictureData;

    private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusIndicator.onFocusSucceeded(true);
            } else {
                focusIndicator.onFocusFailed(true);
            }
        }
    };

    private final Camera.AutoFocusCallback shotCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusCallback.onAutoFocus(success, camera);
            camera.takePicture(null, null, pictureCallback);
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            pictureData = data;
            Bundle extras = new Bundle();
            onImageCaptured(extras);
            pictureData = null;
            if (extras.getString("file") == null) {
                // Saving failed: back to the preview for another try.
                capturing = false;
                camera.startPreview();
                return;
            }
            onPictureSaved();
            onCaptureFinished(extras);
        }
    };

    /**
     * Called at the end of onCreate.
     */
    protected void onCameraCreate(Bundle savedInstanceState) {
    }

    /**
     * Called with the picture just taken: writes it to a JPEG file and puts its path in the
     * extras under "file" (left out when writing fails).
     */
    protected void onImageCaptured(Bundle extras) {
        String path = Storage.getDirectory(this) + System.currentTimeMillis() + ".jpeg";
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(pictureData);
            } finally {
                out.close();
            }
            extras.putString("file", path);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the picture", e);
        }
    }

    /**
     * Called after the picture was saved: the preview runs again and the shutter works again.
     */
    protected void onPictureSaved() {
        capturing = false;
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Called last, with the extras holding "file", the saved picture's path.
     */
    protected void onCaptureFinished(Bundle extras) {
    }

    /**
     * Called once the camera screen is shown, to tell the user that touching focuses.
     */
    protected void showFocusHint() {
    }

    /**
     * Releases the camera.
     */
    protected void closeCamera() {
        releaseCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCameraCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass has set its layout in onCreate by now.
        focusIndicator = (FocusIndicator) findViewById(R.id.focus);
        ((SurfaceView) findViewById(R.id.preview_surface_view)).getHolder().addCallback(this);
        ((ShutterButton) findViewById(R.id.snap)).setOnShutterButtonListener(this);
        findViewById(R.id.preview_frame).setOnTouchListener(this);
        showFocusHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the camera this screen has nothing to show.
        if (requestCode == RC_CAMERA_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(CAMERA_ID, info);
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            int displayOrientation = (info.orientation - degrees + 360) % 360;

            camera = Camera.open(CAMERA_ID);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(displayOrientation);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
            releaseCamera();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start the preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        capturing = false;
    }

    /**
     * Focuses, showing the focus indicator at the given point of the preview frame.
     */
    private void focusAt(float x, float y) {
        focusIndicator.setCenter((int) x, (int) y);
        focusIndicator.startFocus();
        camera.autoFocus(focusCallback);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null && !capturing) {
            focusAt(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void onShutterPressed(boolean pressed) {
    }

    @Override
    public void onShutterClick() {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        // Focus first; the picture is taken when focusing ends.
        focusIndicator.startFocus();
        camera.autoFocus(shotCallback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
