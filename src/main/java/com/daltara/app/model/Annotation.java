/*
 * Pairs an array of points with a description, storing the array reference exactly as passed.
 */
package com.daltara.app.model;

import android.graphics.Point;

public class Annotation {
    private String description;
    private Point[] vertices;

    public Annotation(Point[] vertices, String description){
        this.description = description;
        this.vertices = vertices;
    }
}
