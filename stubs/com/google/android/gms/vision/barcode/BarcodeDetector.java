// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Google Play services Mobile
// Vision). The real detector needs the Play services app and camera frames. This one decodes
// nothing from pixels (detect returns no items); barcodes reach its processor through
// deliverDetections, which, like the real detector, keeps only the formats it was built for.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public final class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {
        private final Context context;
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBarcodeFormats(int format) {
            this.formats = format;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        return new SparseArray<>();
    }

    @Override
    public void deliverDetections(SparseArray<Barcode> items) {
        SparseArray<Barcode> accepted = new SparseArray<>();
        for (int i = 0; i < items.size(); i++) {
            Barcode barcode = items.valueAt(i);
            if (barcode != null && (formats == Barcode.ALL_FORMATS || (formats & barcode.format) != 0)) {
                accepted.put(items.keyAt(i), barcode);
            }
        }
        super.deliverDetections(accepted);
    }
}
