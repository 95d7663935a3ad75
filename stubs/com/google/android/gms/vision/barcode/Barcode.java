// Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Play services Mobile
// Vision). The real barcode reader needs the Play services app and a camera; this is the plain
// result object, with the real public fields and format constants the app uses.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;

    /** The barcode format, one of the format constants above. */
    public int format;
    /** The value exactly as encoded in the barcode. */
    public String rawValue;

    public Barcode() {
    }
}
