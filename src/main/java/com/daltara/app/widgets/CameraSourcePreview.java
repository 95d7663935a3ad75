/*
 * Holds one SurfaceView sized to this view and starts a CameraSource on its holder. start stores
 * the source and marks a pending request, and the surface callback tracks whether the surface
 * exists. startIfReady runs after either changes, starts the source only when both hold, and then
 * clears the request so one call starts the source once. stop and release act on the stored
 * source; release also drops it, so a later start needs a source passed again.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the preview of a {@link CameraSource} on a SurfaceView that fills this view. The source is
 * started as soon as both a start was asked for and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Calling this before the surface exists only marks the request; the source then starts from
     * surfaceCreated, where an IOException is logged instead of thrown.
     */
    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // Cleared only after start returns; if start throws, the request stays pending and the
            // next surfaceCreated tries again.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child fills this view from its own origin, so bounds from 10 to 730 across and 0 to
        // 1280 down give a 720 by 1280 surface.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A start asked for after this waits until the next surfaceCreated.
            surfaceAvailable = false;
        }
    }
}
