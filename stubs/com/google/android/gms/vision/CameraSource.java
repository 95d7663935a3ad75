// Stand-in for com.google.android.gms.vision.CameraSource (Google Play services Mobile Vision).
// The real camera source opens the device camera, which a JVM run does not have. This one keeps
// nothing running and delivers no frames (see Detector.deliverDetections to hand
// detections in); the camera settings the builder takes have nothing to act on. release() also
// releases the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }

    private final Detector<?> detector;
    private boolean released;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Starts the (absent) camera preview on holder. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (released) {
            throw new IOException("Camera source was released");
        }
        return this;
    }

    public void stop() {
    }

    /** Stops the source and releases its detector. */
    public synchronized void release() {
        stop();
        if (!released) {
            released = true;
            detector.release();
        }
    }
}
