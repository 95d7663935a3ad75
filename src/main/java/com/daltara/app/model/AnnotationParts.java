/*
 * Collects Annotations groups in the order they are added, together with a file name; neither
 * value has a getter in this class.
 */
package com.daltara.app.model;

import java.util.ArrayList;

public class AnnotationParts {
    private String fileName;
    private ArrayList<Annotations> annotationParts = new ArrayList<>();

    public void addAnnotations(Annotations annotations){
        annotationParts.add(annotations) ;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
