// Stand-in for com.google.android.gms.vision.CameraSource (Google Play services Mobile Vision).
// The real camera source opens the device camera, which a JVM run does not have. This one keeps
// the builder settings and the started/stopped state; it delivers no frames (see
// Detector.deliverDetections to hand detections in). release() also releases the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int previewWidth = 1024;
        private int previewHeight = 768;
        private float fps = 30.0f;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.context = context;
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            this.previewWidth = width;
            this.previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocus = autoFocusEnabled;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }

    private final Object lock = new Object();
    private final Context context;
    private final Detector<?> detector;
    private final int facing;
    private boolean started;
    private boolean released;

    private CameraSource(Builder builder) {
        this.context = builder.context;
        this.detector = builder.detector;
        this.facing = builder.facing;
    }

    /** Starts the (absent) camera preview on holder. Starting a started source does nothing. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (lock) {
            if (released) {
                throw new IOException("Camera source was released");
            }
            started = true;
            return this;
        }
    }

    public void stop() {
        synchronized (lock) {
            started = false;
        }
    }

    /** Stops the source and releases its detector. */
    public void release() {
        synchronized (lock) {
            stop();
            if (!released) {
                released = true;
                detector.release();
            }
        }
    }

    public int getCameraFacing() {
        return facing;
    }
}
