// Stand-in for com.google.android.gms.vision.Detector (Google Play services Mobile Vision). The
// real detectors need the Play services app and a camera. A detector passes what it detects to its
// Processor. With no camera, a test or a run hands detections in "as the camera would" with deliverDetections (a stand-in addition).
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private final Object processorLock = new Object();
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    /**
     * Stand-in addition: hands items to the processor as if they had been detected in a camera
     * frame (keys are tracking ids). Does nothing when no processor is set.
     */
    public void deliverDetections(SparseArray<T> items) {
        synchronized (processorLock) {
            if (processor == null) {
                return;
            }
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }
}
