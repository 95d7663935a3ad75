// Stand-in for com.google.android.gms.vision.text.TextRecognizer (Google Play services Mobile
// Vision). The real recognizer needs the Play services app and its downloaded OCR model. The
// stand-in has no OCR: it reports itself not operational (the app has a branch for that) and
// detect finds no text blocks.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public final class TextRecognizer extends Detector<TextBlock> {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    private TextRecognizer() {
    }

    @Override
    public boolean isOperational() {
        return false;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        return new SparseArray<>();
    }
}
