// Stand-in for com.google.android.gms.vision.Frame (Google Play services Mobile Vision). The
// real vision library needs the Play services app and a camera; a Frame here is a bitmap plus
// its rotation, handed to a Detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    public static class Builder {
        private Bitmap bitmap;
        private int rotation;

        public Builder setBitmap(Bitmap image) {
            this.bitmap = image;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call setBitmap to specify the image");
            }
            return new Frame(bitmap, rotation);
        }
    }

    private final Bitmap bitmap;
    private final int rotation;

    private Frame(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in shortcut for getMetadata().getRotation(). */
    public int getRotation() {
        return rotation;
    }
}
