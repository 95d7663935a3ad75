/*
 * Read-only barcode, item id and match flag; the flag is a Boolean, so getBarcodeMatch may return
 * null.
 */
package com.daltara.app.model.json;

public class BarcodeScanResp {

    private String barcode;
    private String itemId;
    private Boolean barcodeMatch;

    public String getBarcode() {
        return barcode;
    }

    public String getItemId() {
        return itemId;
    }

    public Boolean getBarcodeMatch() {
        return barcodeMatch;
    }
}
