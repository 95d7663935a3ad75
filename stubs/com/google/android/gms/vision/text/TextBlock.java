// Stand-in for com.google.android.gms.vision.text.TextBlock (Google Play services Mobile Vision).
// The real text recognizer needs the Play services app. The stand-in recognizer makes its blocks,
// and their lines and words, of this class from tesseract's output.
package com.google.android.gms.vision.text;

import android.graphics.Point;

import java.util.Collections;
import java.util.List;

public class TextBlock implements Text {

    private final String value;
    private final Point[] cornerPoints;
    private final List<? extends Text> components;

    TextBlock(String value, Point[] cornerPoints, List<? extends Text> components) {
        this.value = value;
        this.cornerPoints = cornerPoints;
        this.components = components != null ? components : Collections.<Text>emptyList();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    @Override
    public List<? extends Text> getComponents() {
        return components;
    }
}
