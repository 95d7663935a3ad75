// Stand-in for com.google.android.gms.vision.text.Text (Google Play services Mobile Vision).
// The real text recognizer needs the Play services app; this is the common interface of
// recognized text (block, line, word).
package com.google.android.gms.vision.text;

import android.graphics.Point;

import java.util.List;

public interface Text {
    String getValue();

    Point[] getCornerPoints();

    List<? extends Text> getComponents();
}
