/*
 * Accumulates Annotation objects in insertion order in a package-visible list that starts empty.
 */
package com.daltara.app.model;

import java.util.ArrayList;

public class Annotations {
    ArrayList<Annotation> annotations = new ArrayList<>();

    public void addAnnotation(Annotation annotation){
        annotations.add(annotation);
    }

}
