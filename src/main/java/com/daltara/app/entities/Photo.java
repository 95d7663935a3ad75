/*
 * Sugar ORM record for one image file that keeps its path and owning PhotoGroup, and reads the
 * image's EXIF orientation from disk on each call.
 */
package com.daltara.app.entities;

import android.media.ExifInterface;
import android.support.annotation.Keep;

import com.orm.SugarRecord;

import java.io.IOException;

@Keep
public class Photo extends SugarRecord {
    private String path;
    private PhotoGroup photoGroup;

    /**
     * Falls back to ORIENTATION_NORMAL both when the tag is missing and when the file cannot be
     * read.
     */
    public int getOrientation() {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(this.path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch(IOException e) {
            // do nothing
        }

        return orientation;
    }


    public String getPath() {
        return this.path;
    }

    public void setGroup(PhotoGroup photoGroup) {
        this.photoGroup = photoGroup;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
