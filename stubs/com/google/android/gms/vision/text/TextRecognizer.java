// Stand-in for com.google.android.gms.vision.text.TextRecognizer (Google Play services Mobile
// Vision). The real recognizer needs the Play services app and its downloaded OCR model. The
// stand-in hands the frame's picture to Debian's tesseract-ocr (its command line, TSV output) and
// is operational when tesseract runs.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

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
        try {
            return new ProcessBuilder("tesseract", "--version").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /** One block per block tesseract finds (level 2 of its TSV), holding its lines (4) and words (5). */
    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        List<String[]> rows = new ArrayList<>();
        try {
            File picture = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(picture)) {
                Matrix rotation = new Matrix();
                rotation.postRotate(90 * frame.getRotation());
                Bitmap bitmap = frame.getBitmap();
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, false)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "tsv").start();
            try (BufferedReader tsv = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), "UTF-8"))) {
                tsv.readLine();
                for (String row; (row = tsv.readLine()) != null; ) {
                    rows.add(row.split("\t", -1));
                }
            }
            tesseract.waitFor();
            picture.delete();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0].equals("2")) {
                blocks.append(blocks.size(), item(rows, i));
            }
        }
        return blocks;
    }

    /** The block, line or word of row i; its parts are the rows after it, up to one of its level or above. */
    private static TextBlock item(List<String[]> rows, int i) {
        String[] row = rows.get(i);
        int level = Integer.parseInt(row[0]);
        List<TextBlock> parts = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int j = i + 1; j < rows.size() && Integer.parseInt(rows.get(j)[0]) > level; j++) {
            if (Integer.parseInt(rows.get(j)[0]) == (level == 2 ? 4 : 5)) {
                parts.add(item(rows, j));
                values.add(parts.get(parts.size() - 1).getValue());
            }
        }
        int left = Integer.parseInt(row[6]);
        int top = Integer.parseInt(row[7]);
        int right = left + Integer.parseInt(row[8]);
        int bottom = top + Integer.parseInt(row[9]);
        Point[] corners = {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
        return new TextBlock(level == 5 ? row[11] : String.join(level == 2 ? "\n" : " ", values), corners, parts);
    }
}
